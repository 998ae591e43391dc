/*
 * Gives one record instance's rm instance handle and its display name.
 */
package com.cymelia.docushare.rm;

/**
 * One record instance.
 */
public interface DSRMObject
{
    public String get_rm_instance_handle();

    public String getDisplayName();
}
