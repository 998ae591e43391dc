package com.cymelia.docushare;

/**
 * A MIME type as the server's settings describe it (DSSession.getServerProperty("mimeTypes")).
 */
public interface DSMimeType
{
    public String getType();

    public String[] getExtensions();

    /**
     * The product that opens files of the type.
     */
    public String getProduct();

    /**
     * Whether the type's files can be converted to HTML.
     */
    public boolean canMakeHtml();

    /**
     * Whether the type's files are shown as HTML.
     */
    public boolean wantHtml();
}
