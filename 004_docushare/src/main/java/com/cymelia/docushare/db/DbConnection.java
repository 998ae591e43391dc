package com.cymelia.docushare.db;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.Serializable;

/**
 * One database connection and the SQL the server runs on it.
 */
public interface DbConnection
{
    /**
     * What one ACL or owner change did to one object: its entries before and after.
     */
    public static class LinkACLChangeReport implements Serializable
    {
        public DSHandle handle;
        public DSAclEntry[] before;
        public DSAclEntry[] after;

        public LinkACLChangeReport(DSHandle handle, DSAclEntry[] before, DSAclEntry[] after)
        {
            this.handle = handle;
            this.before = before;
            this.after = after;
        }
    }

    /**
     * Reads the selected properties of one object; a property the object lacks is left out of the
     * result. An object that doesn't exist throws DSException 3.
     */
    public DbResultItem loadProperties(DSHandle handle, DSSelectSet select, DbMembership membership)
        throws DSException;

    /**
     * Creates the tables of the schema that are missing.
     */
    public void createSchema() throws DSException;

    /**
     * Whether no object exists yet, as before the first start.
     */
    public boolean isEmpty() throws DSException;

    /**
     * Makes an object of the class with the properties; a null handle takes the class's next
     * index.
     */
    public DSHandle createObject(String className, java.util.Map properties, DSHandle handle)
        throws DSException;

    /**
     * Whether the object exists and is not in the trash.
     */
    public boolean exists(DSHandle handle) throws DSException;

    /**
     * Reads an object: the named properties (all when names is null), the destinations of the
     * link types, its access entries when acl is true, and the descriptors of the properties it
     * holds beyond its class's. An object that doesn't exist, or that is in the trash unless
     * deletedToo, gives DSException 3.
     */
    public DbResultItem loadItem(DSHandle handle, String[] names, String[] linkTypes, boolean acl,
                                 boolean deletedToo)
        throws DSException;

    /**
     * Sets the properties given; a null value removes one, an array becomes a multi-valued
     * property.
     */
    public void setProperties(DSHandle handle, java.util.Map properties) throws DSException;

    /**
     * The properties the object holds beyond its class's.
     */
    public DbPropDesc[] getInstancePropDescs(DSHandle handle) throws DSException;

    /**
     * Adds properties for the object to hold beyond its class's, replacing those of the same name.
     */
    public void addInstancePropDescs(DSHandle handle, DSPropDesc[] propDescs) throws DSException;

    /**
     * The destinations of the object's links of the type, or with destinations false the sources
     * of those that lead to it; objects in the trash are left out.
     */
    public DSHandle[] getLinks(DSHandle handle, String linkType, boolean destinations)
        throws DSException;

    public void addLink(DSHandle source, String linkType, DSHandle destination) throws DSException;

    public void removeLink(DSHandle source, String linkType, DSHandle destination) throws DSException;

    public DSAclEntry[] getAcl(DSHandle handle) throws DSException;

    public void setAcl(DSHandle handle, DSAclEntry[] acl) throws DSException;

    /**
     * The permissions the object's entries give to any of the principals, as one bit mask.
     */
    public int getPermissions(DSHandle handle, DSHandle[] principals) throws DSException;

    /**
     * The user of the domain with the user name, ignoring case, or null.
     */
    public DSHandle findUser(String domain, String username) throws DSException;

    /**
     * The groups the principal belongs to, directly or through other groups.
     */
    public DSHandle[] getGroups(DSHandle principal) throws DSException;

    /**
     * Replaces the object's files (order, name, path in the content folder, size).
     */
    public void setContent(DSHandle handle, DbContentElementInfo[] files) throws DSException;

    public DbContentElementInfo[] getContent(DSHandle handle) throws DSException;

    /**
     * Moves the object into the trash, noting who did it and when, or takes it out again.
     */
    public void setDeleted(DSHandle handle, boolean deleted, DSHandle by) throws DSException;

    /**
     * Removes the object with its properties, links and entries; returns its files' paths.
     */
    public String[] expunge(DSHandle handle) throws DSException;

    /**
     * Up to count objects of the class (out of the trash) whose index is above afterIndex, in
     * index order; with a filter property, only those holding one of the values.
     */
    public DSHandle[] getInstances(String className, long afterIndex, int count, String filterPropName,
                                   Object[] filterValues)
        throws DSException;

    /**
     * The highest index the class has given out, 0 when none.
     */
    public long getHighestIndex(String className) throws DSException;

    /**
     * How many links of the type run from the object (destinations) or to it (sources), not
     * counting objects in the trash.
     */
    public int countLinks(DSHandle handle, String linkType, boolean destinations) throws DSException;

    /**
     * The objects in the trash, last deleted first, with who deleted them and when
     * (deleted_by, deleted_date) besides the named properties, and their files' total size.
     */
    public DbResultItem[] getDeletedItems(String[] names) throws DSException;

    /**
     * The objects out of the trash that the query finds among the classes named (any when
     * null), in the query's order and up to its limit; a collection scope reaches everything
     * below its collections through the containment link types.
     */
    public DSHandle[] search(com.cymelia.docushare.query.DSQuery query, String[] classNames,
                             String[] containmentLinkTypes)
        throws DSException;

    /**
     * The queued jobs, newest first: only those queued or running when inProgressOnly is true,
     * and only the user's when user is not null.
     */
    public DSBackgroundJobID[] getBackgroundJobIDs(boolean inProgressOnly, DSHandle user)
        throws DSException;

    /**
     * Queues a job of the type for the user, with its parameters as XML.
     */
    public DSBackgroundJobID submitBackgroundJob(int jobType, DSHandle user, String detail)
        throws DSException;

    /**
     * Counts the user's jobs, only those queued or running when inProgressOnly is true.
     */
    public int countBackgroundJobs(DSHandle user, boolean inProgressOnly) throws DSException;

    /**
     * Removes a job that is not running; a running one gives DSException 8.
     */
    public void destroyBackgroundJob(DSBackgroundJobID id) throws DSException;

    public DSBackgroundJobInfo getBackgroundJobInfo(DSBackgroundJobID id) throws DSException;

    /**
     * Records a job's state (0 running, 1 queued, 2 done, 3 failed) and the message of the
     * exception that ended it, if any.
     */
    public void setJobState(DSBackgroundJobID id, int state, Throwable lastException)
        throws DSException;

    public int getJobStateDetail(DSBackgroundJobID id) throws DSException;

    /**
     * Drops the work rows of jobs that are no longer queued or running.
     */
    public void cleanupJobTempTable() throws DSException;

    /**
     * Checks the arguments of an ACL job before it starts: the target must exist and every
     * principal named must be a user or group that exists; otherwise DSException 3.
     */
    public void aclOpParameterCheck(DSHandle target, DSAclEntry[] entriesToAdd,
                                    DSAclEntry[] entriesToRemove, DSHandle[] principalsToRemove)
        throws DSException;
}
