package com.cymelia.docushare;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * One file of content, read as a stream: a document's file, a converted rendition or a scanned
 * page. open() starts reading from the first byte.
 */
public abstract class DSContentElement extends InputStream implements Serializable
{
    static final long serialVersionUID = 1L;

    public abstract void open() throws IOException;

    /**
     * Ends reading; a temporary element's file is deleted as well when deleteTemporary is true.
     */
    public abstract void close(boolean deleteTemporary) throws IOException;

    public void close() throws IOException
    {
        close(false);
    }

    public abstract long getContentLength() throws IOException;

    /**
     * The path of the file on this machine, or null when the content is read from elsewhere.
     */
    public abstract String getLocalFileName();

    /**
     * The name the file should have for a user, without its folder.
     */
    public abstract String getPreferredFileName();
}
