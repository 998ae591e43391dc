/*
 * Reads content from a local file through a lazily opened stream: read opens the file on its first
 * call, open restarts the stream from the beginning, and close(true) also deletes the file when
 * the element is temporary. The stream field is transient, so a serialized element carries only
 * the path and the flag and opens the file again on its next read.
 */
package com.cymelia.docushare;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Content held in a file on this machine. A temporary element's file may be deleted when it is
 * closed.
 */
public class FileContentElement extends DSContentElement
{
    static final long serialVersionUID = 1L;

    private final String path;
    private final boolean temporary;
    private transient InputStream in = null;

    public FileContentElement(String path, boolean temporary)
    {
        this.path = new File(path).getPath();
        this.temporary = temporary;
    }

    /**
     * The file named fileName inside the folder directory.
     */
    public FileContentElement(String fileName, String directory, boolean temporary)
    {
        this(new File(directory, fileName).getPath(), temporary);
    }

    public void open() throws IOException
    {
        // Closing first, without deleting, drops any stream left from an earlier open, so reading
        // starts again from the file's first byte.
        close(false);
        in = new FileInputStream(path);
    }

    public int read() throws IOException
    {
        if (in == null) open();
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        if (in == null) open();
        return in.read(b, off, len);
    }

    public void close(boolean deleteTemporary) throws IOException
    {
        if (in != null) {
            in.close();
            in = null;
        }
        if (deleteTemporary && temporary) new File(path).delete();
    }

    public long getContentLength()
    {
        return new File(path).length();
    }

    public String getLocalFileName()
    {
        return path;
    }

    public String getPreferredFileName()
    {
        return new File(path).getName();
    }
}
