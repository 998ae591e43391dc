package com.cymelia.docushare;

import java.io.Serializable;

/**
 * A MIME type with its rendition detail, for example "application/pdf" with "normal". Two
 * details are equal when both parts are.
 */
public class DSMimeDetail implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String mimeType;
    private final String detail;

    public DSMimeDetail(String mimeType, String detail)
    {
        this.mimeType = mimeType;
        this.detail = detail;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public String getDetail()
    {
        return detail;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof DSMimeDetail)) return false;
        DSMimeDetail m = (DSMimeDetail)o;
        return String.valueOf(mimeType).equals(String.valueOf(m.mimeType))
            && String.valueOf(detail).equals(String.valueOf(m.detail));
    }

    public int hashCode()
    {
        return String.valueOf(mimeType).hashCode() * 31 + String.valueOf(detail).hashCode();
    }
}
