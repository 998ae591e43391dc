package com.cymelia.docushare.routing;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the routing (workflow) jobs that concern a document.
 */
public class DSRouting
{
    /**
     * The workflow jobs of the document, each as its attributes.
     */
    public ArrayList getWorkFlowAllJobsForDocument(String handle, Locale locale) throws RemoteException
    {
        throw new RemoteException("Workflows are not available");
    }
}
