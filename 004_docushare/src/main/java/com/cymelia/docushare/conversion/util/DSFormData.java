package com.cymelia.docushare.conversion.util;

import com.cymelia.docushare.DSContentElement;

import java.io.Serializable;

/**
 * The data of one cover sheet: what the paperui service read from a scanned sheet, with the
 * content scanned after it, or what is encoded into the mark of a new sheet (the two GUIDs and
 * the URL). noForm tells that no cover sheet was found, and isBadForm that one was found but could
 * not be read.
 */
public class DSFormData implements Serializable
{
    static final long serialVersionUID = 1L;

    private String guid1 = null;
    private String guid2 = null;
    private String url = null;
    private DSContentElement[] content = null;
    private boolean hasError = false;
    private boolean isBadForm = false;
    private boolean noForm = false;
    private String errorMessages = null;

    public DSFormData()
    {
    }

    /**
     * The data of a sheet with the GUIDs made by DSGuidGenerator and the DocuShare URL.
     */
    public DSFormData(String guid1, String guid2, String url)
    {
        this.guid1 = guid1;
        this.guid2 = guid2;
        this.url = url;
    }

    /**
     * Carries the server address, destination handle, validation string and flags; see
     * DSGuidGenerator.
     */
    public String getGUID1()
    {
        return guid1;
    }

    public void setGUID1(String guid1)
    {
        this.guid1 = guid1;
    }

    /**
     * Carries the user handle; see DSGuidGenerator.
     */
    public String getGUID2()
    {
        return guid2;
    }

    public void setGUID2(String guid2)
    {
        this.guid2 = guid2;
    }

    public String getURL()
    {
        return url;
    }

    public void setURL(String url)
    {
        this.url = url;
    }

    /**
     * The files scanned with the sheet; null when there are none.
     */
    public DSContentElement[] getContent()
    {
        return content;
    }

    public void setContent(DSContentElement[] content)
    {
        this.content = content;
    }

    public boolean getHasError()
    {
        return hasError;
    }

    public void setHasError(boolean hasError)
    {
        this.hasError = hasError;
    }

    public boolean getIsBadForm()
    {
        return isBadForm;
    }

    public void setIsBadForm(boolean isBadForm)
    {
        this.isBadForm = isBadForm;
    }

    /**
     * Whether the scanned input had no cover sheet.
     */
    public boolean noForm()
    {
        return noForm;
    }

    public void setNoForm(boolean noForm)
    {
        this.noForm = noForm;
    }

    /**
     * The messages of the errors met; null when there were none.
     */
    public String getErrorMessages()
    {
        return errorMessages;
    }

    public void setErrorMessages(String errorMessages)
    {
        this.errorMessages = errorMessages;
    }
}
