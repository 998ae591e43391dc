package com.cymelia.docushare.content.impl;

public class ContentStorePropertyBeanXML {
}
