/*
 * Checks how HandleHelper packs a handle into one long ID and how Prepster writes a handle list
 * into SQL: an IN list when the count is above the threshold, OR terms below it, and the Oracle
 * limit on IN lists. The last test binds the IDs against a PostgreSQL database and reads back the
 * logged query.
 */
package com.cymelia.docushare.db.jdbc;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DatabaseException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class PrepsterTest {

    static final DSHandle[] HANDLES = { new DSHandle("Document", 57), new DSHandle("User", 2),
        new DSHandle("Document", 3) };

    @BeforeClass
    public static void classes() {
        // idFromHandle needs a class mapping; these map Document to 12 and User to 1.
        ClassIDMapper.addClassMapping("Document", 12);
        ClassIDMapper.addClassMapping("User", 1);
    }

    static JDBCPropertyBean settings(int threshold, String provider) {
        JDBCPropertyBean b = new JDBCPropertyBean(new Properties());
        b.setHandleListThreshold(threshold);
        b.setProviderName(provider);
        return b;
    }

    @Test
    public void handleIdsPackIndexAndClass() throws Exception {
        // The ID is index × 10000 + class ID, so 57 × 10000 + 12 = 570012; getClassID and getIndex
        // split it back.
        assertEquals(570012L, HandleHelper.idFromHandle(HANDLES[0]));
        assertEquals(12, HandleHelper.getClassID(570012L));
        assertEquals(57L, HandleHelper.getIndex(570012L));
        assertEquals(HANDLES[0], HandleHelper.handleFromID(570012L));
        try {
            // An unmapped class name fails with error code 1105.
            HandleHelper.idFromHandle(new DSHandle("Nothing", 1));
            fail();
        } catch (DatabaseException e) {
            assertEquals(1105, e.errorCode);
        }
    }

    @Test
    public void inOrOrFormByCount() throws Exception {
        StringBuilder in = new StringBuilder();
        // Three handles against a threshold of 2 give an IN list with one placeholder each; the
        // return value is the number of placeholders.
        assertEquals(3, new Prepster(settings(2, "PostgreSQL")).appendHandleIDList(in, HANDLES, "h"));
        assertEquals("h IN ( ?,?,? ) ", in.toString());

        StringBuilder or = new StringBuilder();
        // Start 1 and end 3 select two handles, fewer than the threshold of 4, so they are joined
        // by OR.
        assertEquals(2, new Prepster(settings(4, "PostgreSQL")).appendHandleIDList(or, HANDLES, 1, 3, "h"));
        assertEquals(" ( h = ?  OR h = ?  ) ", or.toString());

        // Oracle takes at most 999 in an IN list
        StringBuilder oracle = new StringBuilder();
        new Prepster(settings(2, "Oracle")).appendHandleIDList(oracle, HANDLES, 0, 1000, "h");
        assertTrue(oracle.toString().startsWith(" ( h = ? "));

        StringBuilder pairs = new StringBuilder();
        Prepster p = new Prepster(settings(2, "PostgreSQL"));
        // appendHandleList writes a class and index column pair per handle, joined by AND within a
        // pair and OR between pairs.
        assertEquals(2, p.appendHandleList(pairs, HANDLES, 0, 2, "c", "i"));
        assertEquals(" ( c = ? AND i = ? )  OR  ( c = ? AND i = ? ) ", pairs.toString());
        try {
            // Once p has appended a list, appending another one throws.
            p.appendHandleIDList(new StringBuilder(), HANDLES, "h");
            fail();
        } catch (DatabaseException expected) {
        }
    }

    @Test
    public void bindsTheIdsItListed() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "")) {
            Prepster p = new Prepster(settings(2, "PostgreSQL"));
            // Of the three values only 570012 and 20001 match Document-57 and User-2, so the count
            // is 2.
            StringBuilder q = new StringBuilder("SELECT COUNT(*) FROM (VALUES (570012::bigint), (20001), (99)) v(h) WHERE ");
            p.appendHandleIDList(q, HANDLES, "h");
            PreparedStatement ps = p.prepareStatement(q.toString(), c);
            p.applyHandles(ps);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                assertEquals(2, rs.getInt(1));
            }
            // logQuery shows the bound IDs in place of the placeholders.
            assertTrue(p.logQuery().endsWith("h IN ( 570012,20001,30012 ) "));
        }
    }
}
