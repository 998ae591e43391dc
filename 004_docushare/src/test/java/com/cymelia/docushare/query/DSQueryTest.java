/*
 * Builds a query that uses every part of the XML form: nested and/or expressions, a pattern
 * containing '<', link, space and class scopes, two sort specs and a limit of 50. It checks that
 * the parsed copy writes the same XML, then inspects its parts.
 */
package com.cymelia.docushare.query;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSHandle;

import org.junit.Test;

/**
 * The XML form of a query reads back as the query written.
 */
public class DSQueryTest {

    @Test
    public void readsBackItsXML() throws Exception {
        DSQuery query = new DSQuery(DSQuery.and(DSQuery.matches("title", "*a<b*"),
            DSQuery.or(new DSQueryExp[] { DSQuery.matches("User.domain", "Local"), DSQuery.matches("classname", "group") })),
            null, new DSLinkScope(new DSHandle("Group-1"), "member"), new String[] { "User", "Group" },
            new DSSortSpec[] { new DSSortSpec("classname"), new DSSortSpec("Object.title", 1) }, 50);
        // The space scope holds an empty name beside "sales", and that empty entry must survive
        // the round trip.
        query.setSpaceScope(new DSSpaceScope(new String[] { "", "sales" }));
        String xml = query.toXML();
        DSQuery back = DSQuery.fromXML(xml);
        assertEquals(xml, back.toXML());
        DSLogicalExp and = (DSLogicalExp) back.getExpression();
        assertEquals(DSLogicalExp.AND, and.getOperator());
        assertEquals("*a<b*", and.getOperands()[0].getPattern());
        assertEquals(DSLogicalExp.OR, ((DSLogicalExp) and.getOperands()[1]).getOperator());
        assertEquals("member", back.getLinkScope().getLinkType());
        assertEquals(1, back.getSortSpecs()[1].getOrder());

        // A query with only a collection scope shows how absent parts read back: null class names
        // stay null, while a null sort list becomes an empty array.
        DSQuery scoped = DSQuery.fromXML(new DSQuery(null, null, new DSCollectionScope(new DSHandle[] { new DSHandle("Collection-3") }),
            null, null, 0).toXML());
        assertEquals(new DSHandle("Collection-3"), scoped.getCollectionScope().getCollections()[0]);
        assertNull(scoped.getClassNames());
        assertEquals(0, scoped.getSortSpecs().length);
    }
}
