package com.cymelia.docushare.impl.server;

/**
 * Reads and writes the MIME-type settings.
 */
public interface IMimeTypesPropertyDatastore
{
    public MimeTypesBean getMimeTypesBean(Object args) throws Exception;

    public void setMimeTypesBean(Object args) throws Exception;
}
