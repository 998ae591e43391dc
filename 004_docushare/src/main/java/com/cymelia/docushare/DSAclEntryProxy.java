package com.cymelia.docushare;

/**
 * An access control entry in a batch create, whose principal is a DSHandleProxy.
 */
public interface DSAclEntryProxy
{
}
