package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URLConnection;

/** Looks at a file's content. */
public class DSFileUtil {

    /**
     * Guess the MIME type from the first bytes of the content.
     *
     * @return the file's info, or null if the type can't be told
     * @throws DSException if the content can't be read
     */
    public static DSFileInfo getFileInfo(DSContentElement content) throws DSException {
        try {
            content.open();
            try {
                String type = URLConnection.guessContentTypeFromStream(new BufferedInputStream(content));
                return type == null ? null : new DSFileInfo(type);
            } finally {
                content.close(false);
            }
        } catch (IOException e) {
            throw new DSException(e);
        }
    }
}
