/*
 * Lists the workflow jobs that route a given document by searching Workflow objects in a session
 * opened with the credential the server service issues for "DSRouting". Each match becomes a map
 * of subject, status, creation time, owner title and a report link. Any DSException or
 * MonitorException is rethrown as a RemoteException that names the handle.
 */
package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads the routing (workflow) jobs that concern a document.
 */
public class DSRouting
{
    /**
     * The workflow jobs of the document, each as its attributes: the workflows whose
     * "Documents" ({container=document, …}) route it, read with the server's own credential.
     */
    public ArrayList getWorkFlowAllJobsForDocument(String handle, Locale locale) throws RemoteException
    {
        ArrayList jobs = new ArrayList();
        try {
            // Gets the service only to obtain the credential, then opens a session on the
            // looked-up server under it.
            DSService service = (DSService)DSConnect.connect("DSServer", 1);
            DSSession session = DSFactory.createServer(DSConnect.lookup("DSServer", 0))
                .createSession(service.getCredential("DSRouting"), "DSRouting");
            try {
                // The two patterns let the handle appear either as the last entry of a Documents
                // value, just before the closing brace, or as an earlier one followed by a comma.
                DSQuery query = new DSQuery(DSQuery.or(new DSQueryExp[] {
                    DSQuery.matches("Documents", "*=" + handle + "}"),
                    DSQuery.matches("Documents", "*=" + handle + ",*") }),
                    new DSSelectSet(new String[] { "Subject", "status", "CreationTime", "Owner" }),
                    (DSCollectionScope)null, new String[] { "Workflow" }, null, Integer.MAX_VALUE);
                DSResultIterator workflows = session.search(query, 1, Integer.MAX_VALUE);
                while (workflows.hasNext()) {
                    DSObject workflow = workflows.nextObject().getObject();
                    // Owner holds a handle string; the owner object is read only for its title.
                    DSObject owner = session.getObject(new DSHandle((String)workflow.get("Owner")),
                        new DSSelectSet("title"));
                    HashMap job = new HashMap();
                    job.put("subject", workflow.get("Subject"));
                    job.put("routingStatus", workflow.get("status"));
                    job.put("creationDate", workflow.get("CreationTime"));
                    job.put("ownerName", owner.getTitle());
                    // The report link is relative and carries the index of the workflow's handle.
                    job.put("reportUrlStr", "dsweb/routing/report.jsp?workflow=" + workflow.getHandle().getIndex());
                    jobs.add(job);
                }
                workflows.close();
            } finally {
                // Closes the session even when the search or a read fails.
                session.close();
            }
        } catch (DSException | MonitorException e) {
            throw new RemoteException("Can't read the workflows of " + handle, e);
        }
        return jobs;
    }
}
