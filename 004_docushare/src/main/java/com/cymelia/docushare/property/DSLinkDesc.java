package com.cymelia.docushare.property;

/**
 * Describes one link type.
 */
public interface DSLinkDesc
{
    public String getLinkType();
}
