package com.cymelia.docushare.util;

/**
 * Base of the settings stores kept in XML files.
 */
public abstract class XMLBaseDatastore
{
}
