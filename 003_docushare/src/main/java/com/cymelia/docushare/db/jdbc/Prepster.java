/*
 * Builds the handle-matching part of a SQL WHERE clause and records each bind value in the same
 * order as its "?" placeholder, so the finished query can be prepared and bound later. An instance
 * holds either a list of numeric handle ids or parallel lists of class ids and indexes; each
 * append method refuses to start if the other kind is already present. The expected sequence is
 * one or more append calls on a query buffer, then prepareStatement (which remembers the query),
 * then applyHandles to bind the recorded values, with logQuery rendering the remembered query with
 * those values filled in. Values accumulate across appends, so one instance serves one query.
 */
package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds prepared statements for a collection of DSHandles,
 * attempting to use "handle_id in ()" rather than individual
 * "handle_id" = comparisons.
 */
public class Prepster {

    /**
     * Supplies the IN-list threshold and the provider name that decide which clause form
     * appendHandleIDList writes.
     */
    private JDBCPropertyBean propertyBean = null;

    // Old style, handle id for each one.
    private ArrayList handleIDs = null;

    //New style in which each handle is broken down to 
    //class and index.
    private ArrayList classIDs = null;
    /**
     * Parallel to classIDs: entry i of each list belongs to the same handle and fills two
     * consecutive placeholders.
     */
    private ArrayList indexes = null;

    // Query that was prepared, we only support
    // a single one.
    private String theQuery = null;

    // Constructor
    public Prepster(JDBCPropertyBean propBean) {
        this.propertyBean = propBean;
    }

    public int appendHandleIDList(StringBuilder queryBuffer, AbstractCollection<DSHandle> handleList,
            int startFrom, int sufficient, String id)
            throws DatabaseException {
        // Converts the collection to an array so every overload ends in the array-based method.
        return this.appendHandleIDList(queryBuffer,
                (DSHandle[]) (DSHandle[]) handleList.toArray(new DSHandle[handleList.size()]),
                startFrom, sufficient, id);
    }

    public int appendHandleIDList(StringBuilder queryBuffer, DSHandle[] handleList, String id)
            throws DatabaseException {
        return this.appendHandleIDList(queryBuffer, handleList, 0,
                handleList.length, id);
    }

    public int appendHandleIDList(StringBuilder queryBuffer, List<DSHandle> handleList, String id, int startFrom, int sufficient)
            throws DatabaseException {
        // Unlike the other overloads, this one takes id before startFrom and sufficient.
        return this.appendHandleIDList(queryBuffer, (DSHandle[]) handleList.toArray(new DSHandle[handleList.size()]), startFrom, sufficient, id);
    }

    /**
     * Returns the number appended into the query.
     */
    public int appendHandleIDList(StringBuilder queryBuffer, DSHandle[] handleList,
            int startFrom, int sufficient, String id)
            throws DatabaseException {
        // Once class/index pairs have been recorded, adding plain ids would break the placeholder
        // order that applyHandles and logQuery rely on.
        if ((this.classIDs != null) || (this.indexes != null)) {
            throw new DatabaseException("Internal error in Prepser.appendHandleIDList: intermixing handle_ids and class/index pairs");
        }
        if (this.handleIDs == null) {
            this.handleIDs = new ArrayList<>();
        }
        int didThisMany = 0;
        int useInWithThisMany = this.propertyBean.getHandleListThreshold();
        // Clamps the range to the array's end; for example, startFrom 8, sufficient 5 and length
        // 10 give limit 10, so only two handles are appended and 2 is returned.
        int limit = (startFrom + sufficient) > handleList.length ? handleList.length :
                (startFrom + sufficient);
        // The choice uses the requested count, not the clamped one. With threshold 10, sufficient
        // 12 gives "id IN ( ?,? ... )"; on Oracle, sufficient 1200 exceeds 999 and falls back to
        // the OR form.
        if (sufficient >= useInWithThisMany &&
                ((!this.propertyBean.getProviderName().equals("Oracle")) || (sufficient <= 999))) {
            queryBuffer.append(id);
            queryBuffer.append(" IN ( ");
            boolean didOne = false;
            for (int i = startFrom; i < limit; i++) {
                if (didOne) {
                    queryBuffer.append(",");
                }
                queryBuffer.append("?");
                // Adds one Long per placeholder, in the same order the placeholders are written,
                // so bind position i+1 matches list entry i.
                this.handleIDs.add(new Long(HandleHelper.idFromHandle(handleList[i])));
                didThisMany++;
                didOne = true;
            }
            queryBuffer.append(" ) ");
        } else {
            // Writes "( id = ? OR id = ? ... )". The outer parentheses let the caller AND this
            // group with other conditions. An empty range appends nothing and returns 0.
            boolean didOne = false;
            for (int i = startFrom; i < limit; i++) {
                if (didOne) {
                    queryBuffer.append(" OR ");
                } else {
                    queryBuffer.append(" ( ");
                }
                queryBuffer.append(id);
                queryBuffer.append(" = ? ");
                this.handleIDs.add(new Long(HandleHelper.idFromHandle(handleList[i])));
                didThisMany++;
                didOne = true;
            }
            if (didOne) {
                queryBuffer.append(" ) ");
            }
        }
        return didThisMany;
    }

    public int appendHandleList(StringBuilder queryBuffer, AbstractCollection handleList,
            int startFrom, int sufficient, String classID,
            String index)
            throws DatabaseException {
        DSHandle[] handles = (DSHandle[]) handleList.toArray(new DSHandle[handleList.size()]);
        return this.appendHandleList(queryBuffer, handles, startFrom, sufficient, classID, index);
    }

   /**
    * Returns the number appended into the query.
    */
    public int appendHandleList(StringBuilder queryBuffer, DSHandle[] handleList,
            int startFrom, int sufficient, String classID,
            String index)
            throws DatabaseException {
        // This is the reverse check of the one in appendHandleIDList: pairs cannot follow plain
        // ids.
        if (this.handleIDs != null) {
            throw new DatabaseException("Internal error in Prepser.appendHandleIDList: intermixing handle_ids and class/index pairs");
        }
        if (this.classIDs == null) {
            this.classIDs = new ArrayList();
        }
        if (this.indexes == null) {
            this.indexes = new ArrayList();
        }
        int didThisMany = 0;
        boolean didOne;
        this.propertyBean.getHandleListThreshold();
        didOne = false;
        int limit = (startFrom + sufficient) > handleList.length ? handleList.length :
                (startFrom + sufficient);
        // Each handle becomes "( classID = ? AND index = ? )", joined by OR. No outer parentheses
        // wrap the group, so the caller must add them if it combines the group with other
        // conditions.
        for (int i = startFrom; i < limit; i++) {
            if (didOne) {
                queryBuffer.append(" OR ");
            }
            queryBuffer.append(" ( ");
            queryBuffer.append(classID);
            queryBuffer.append(" = ? AND ");
            queryBuffer.append(index);
            queryBuffer.append(" = ? ) ");
            // The class name is mapped to its numeric class id. The mapped id and the handle's
            // index are recorded as one pair for two placeholders.
            this.classIDs.add(new Integer(ClassIDMapper.fromClassName(handleList[i].getClassName())));
            this.indexes.add(new Long(handleList[i].getIndex()));
            didThisMany++;
            didOne = true;
        }
        return didThisMany;
    }

    /**
     * Not implemented; always throws a DatabaseException.
     */
    public String appendHandle(DSHandle h) throws DatabaseException {
        throw new DatabaseException("NOT IMPLEMENTED, SAM!");
    }

    /**
     * Not implemented; always throws a DatabaseException.
     */
    public String appendClassID(DSHandle h) throws DatabaseException {
        throw new DatabaseException("NOT IMPLEMENTED, SAM!");
    }

    /**
     * Not implemented; always throws a DatabaseException.
     */
    public String appendIndex(DSHandle h) throws DatabaseException {
        throw new DatabaseException("NOT IMPLEMENTED, SAM!");
    }

    /**
     * Prepare a statement for the query and remember the query.
     */
    public PreparedStatement prepareStatement(String query, Connection c)
            throws DatabaseException {
        try {
            // The query is stored before preparing, so logQuery can show it even if preparation
            // throws.
            this.theQuery = query;
            return c.prepareStatement(query);
        } catch (SQLException e) {
            throw new DatabaseException(1500,
                    "Preparing this query in Prepser.prepareStatement: " + query,
                    e);
        }
    }

    /**
     * Prepare a statement on the connection of the given statement.
     */
    public PreparedStatement prepareStatement(String query, Statement s)
            throws DatabaseException {
        try {
            // Delegates to the Connection overload so that this query is also remembered for
            // logQuery.
            return prepareStatement(query, s.getConnection());
        } catch (SQLException e) {
            throw new DatabaseException(1500,
                    "Getting connection from statement in Prepser.prepareStatement, about to prepare this query: " + query,
                    e);
        }
    }

    /**
     * Requires an earlier append call to have set one of the value lists. Parameter positions are
     * 1-based. For pairs, handle i binds its class id at 2i+1 and its index at 2i+2; for example,
     * i = 1 binds positions 3 and 4.
     */
    void applyHandles(PreparedStatement ps) throws DatabaseException {
        try {
            if (this.handleIDs != null) {
                for (int i = 0; i < handleIDs.size(); i++) {
                    ps.setLong(i + 1, ((Long) handleIDs.get(i)).longValue());
                }
            } else {
                for (int i = 0; i < classIDs.size(); i++) {
                    ps.setInt((i * 2) + 1, ((Integer) classIDs.get(i)).intValue());
                    ps.setLong((i * 2) + 2, ((Long) indexes.get(i)).longValue());
                }
            }
        } catch (SQLException err) {
            throw new DatabaseException(1500,
                    "Setting handles in Prepser.applyHandles",
                    err);
        }
    }

    /**
     * Requires prepareStatement to have run first, since it reads theQuery. Each "?" is replaced
     * by its recorded value. In pair mode, one loop pass consumes two placeholders, so "(c = ? AND
     * x = ?)" renders as "(c = 5 AND x = 42)".
     */
    public String logQuery() {
        int fromIndex = 0;
        int nextHandle = 0;
        StringBuilder logThis = new StringBuilder();
        int questionIndex = 0;
        while ((questionIndex = this.theQuery.indexOf("?", fromIndex)) != -1) {
            if (this.handleIDs != null) {
                logThis.append(this.theQuery.substring(fromIndex, questionIndex));
                logThis.append(this.handleIDs.get(nextHandle++));
            } else {
                logThis.append(this.theQuery.substring(fromIndex, questionIndex));
                logThis.append(this.classIDs.get(nextHandle));
                // Moves past the class-id placeholder to find the index placeholder of the same
                // pair.
                fromIndex = questionIndex + 1;
                questionIndex = this.theQuery.indexOf("?", fromIndex);
                logThis.append(this.theQuery.substring(fromIndex, questionIndex));
                logThis.append(this.indexes.get(nextHandle++));
            }
            fromIndex = questionIndex + 1;
        }
        // Copies whatever text follows the last placeholder.
        logThis.append(this.theQuery.substring(fromIndex));
        return logThis.toString();
    }
}
