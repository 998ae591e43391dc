package com.cymelia.docushare;

/**
 * One command of a batch create: what to create or link, described by its command type.
 */
public interface DSCreateCommandDesc
{
    public int getCommandType();
}
