package com.cymelia.docushare.impl.server;

/**
 * Names of the server's own commands, kept with a database connection while a command uses it.
 */
public class DSAPICommand
{
    public static final String BACKGROUND_JOB_THREAD = "BackgroundJobThread";
}
