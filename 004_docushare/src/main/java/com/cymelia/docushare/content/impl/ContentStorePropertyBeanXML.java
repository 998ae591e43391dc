package com.cymelia.docushare.content.impl;

import java.io.Serializable;

/**
 * The settings of the content store ("ContentStore"): whether content is stored encrypted.
 */
public class ContentStorePropertyBeanXML implements Serializable
{
    static final long serialVersionUID = 1L;

    private boolean enableCryptoContent = false;

    public boolean getEnableCryptoContent() { return enableCryptoContent; }

    public void setEnableCryptoContent(boolean enable) { enableCryptoContent = enable; }
}
