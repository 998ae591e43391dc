package com.cymelia.docushare.impl.util;

/** What is known of a file from its content. */
public class DSFileInfo {

    private final String mimeType;

    public DSFileInfo(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
