package com.cymelia.docushare;

/**
 * Stands for an object in a batch create: either an existing handle or the sequence number of
 * an object that the batch creates.
 */
public interface DSHandleProxy
{
    public Integer getSequenceNumber();

    public DSHandle getHandle();
}
