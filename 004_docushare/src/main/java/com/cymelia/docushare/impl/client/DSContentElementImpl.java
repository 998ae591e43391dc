package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.BackendSession;

import java.io.IOException;

/**
 * A file of an object kept by the server, read from it in chunks through a session.
 */
public class DSContentElementImpl extends DSContentElement
{
    static final long serialVersionUID = 1L;

    private static final int CHUNK = 64 * 1024;

    private final DSHandle handle;
    private final int order;
    private final String fileName;
    private final long length;
    /**
     * The session to read through; its stub travels with the element, so that whoever gets the
     * element, a conversion service say, reads it with the same rights.
     */
    private BackendSession bsession = null;
    private transient byte[] buffer = null;
    private transient int bufferPos = 0;
    private transient long position = 0;

    public DSContentElementImpl(DSHandle handle, int order, String fileName, long length)
    {
        this.handle = handle;
        this.order = order;
        this.fileName = fileName;
        this.length = length;
    }

    /**
     * The session to read through, set when the element reaches the client.
     */
    void setSession(BackendSession bsession)
    {
        this.bsession = bsession;
    }

    public void open()
    {
        buffer = null;
        bufferPos = 0;
        position = 0;
    }

    private boolean fill() throws IOException
    {
        if (buffer != null && bufferPos < buffer.length) return true;
        if (position >= length) return false;
        try {
            buffer = bsession.readContent(handle, order, position, CHUNK);
        } catch (DSException e) {
            throw new IOException(e.getMessage(), e);
        }
        bufferPos = 0;
        position += buffer.length;
        return buffer.length > 0;
    }

    public int read() throws IOException
    {
        return fill() ? buffer[bufferPos++] & 0xff : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0) return 0;
        if (!fill()) return -1;
        int n = Math.min(len, buffer.length - bufferPos);
        System.arraycopy(buffer, bufferPos, b, off, n);
        bufferPos += n;
        return n;
    }

    public void close(boolean deleteTemporary)
    {
        buffer = null;
    }

    public long getContentLength()
    {
        return length;
    }

    /**
     * None: the file is on the server.
     */
    public String getLocalFileName()
    {
        return null;
    }

    public String getPreferredFileName()
    {
        return fileName;
    }
}
