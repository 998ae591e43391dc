/*
 * Checks that each DSCreateCommandDescImpl constructor sets its own command type, from 1 to 9, and
 * keeps the prototypes, ACLs and returned proxies it was given; also checks equality of handle
 * proxies and ACL entry proxies.
 */
package com.cymelia.docushare.impl.client;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSAclEntryProxy;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSHandleProxy;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import org.junit.Test;

public class DSCreateCommandDescImplTest {

    @Test
    public void constructorsSetTheirCommandTypes() throws Exception {
        DSProperties p = new DSProperties("Collection", new DSPropDesc[0]);
        DSHandleProxy parent = new DSHandleProxyImpl(null, new DSHandle("Collection-1"));
        DSHandleProxy made = new DSHandleProxyImpl(Integer.valueOf(1));
        DSAclEntryProxy[] acl = { new DSAclEntryProxyImpl(parent, 3) };
        DSContentElement[] none = new DSContentElement[0];
        DSHandleProxy[] back = new DSHandleProxy[3];

        // Type 1 holds one prototype and wraps the single returned proxy in an array.
        DSCreateCommandDescImpl c1 = new DSCreateCommandDescImpl(p, "containment", parent, null, acl, made);
        assertEquals(1, c1.getCommandType());
        assertEquals(1, c1.getPrototypes().length);
        assertSame(made, c1.getReturnedProxyHandles()[0]);
        assertEquals(2, new DSCreateCommandDescImpl(p, null, made).getCommandType());
        assertEquals(3, new DSCreateCommandDescImpl(p, "Local", "u", "pw", made).getCommandType());

        // The document form holds three prototypes and keeps the given ACL and returned-proxy
        // arrays by reference, as assertSame shows.
        DSCreateCommandDescImpl c4 = new DSCreateCommandDescImpl(p, p, p, none, "text/plain",
            "containment", parent, null, acl, back);
        assertEquals(4, c4.getCommandType());
        assertEquals(3, c4.getPrototypes().length);
        assertSame(acl, c4.getProxyRenditionACL());
        assertSame(back, c4.getReturnedProxyHandles());

        // Types 5 and 6 start from an existing proxy and set the link type to version and
        // rendition; getProxyVersionACL stays null for this type 5 command.
        DSCreateCommandDescImpl c5 = new DSCreateCommandDescImpl(made, p, p, none, acl, back);
        assertEquals(5, c5.getCommandType());
        assertEquals("version", c5.getLinkType());
        assertNull(c5.getProxyVersionACL());
        DSCreateCommandDescImpl c6 = new DSCreateCommandDescImpl(made, p, none, made);
        assertEquals(6, c6.getCommandType());
        assertEquals("rendition", c6.getLinkType());
        assertEquals(7, new DSCreateCommandDescImpl(p, "containment", parent, parent, null, acl, made).getCommandType());
        // Only the boolean separates type 8 from type 9.
        assertEquals(8, new DSCreateCommandDescImpl(parent, "containment", back, true).getCommandType());
        assertEquals(9, new DSCreateCommandDescImpl(parent, "containment", back, false).getCommandType());
    }

    @Test
    public void proxiesCompareByHandleAndSequence() {
        // Proxies with equal sequence numbers and handles are equal and hash alike; a proxy with
        // the sequence number alone is not equal to them.
        DSHandleProxyImpl a = new DSHandleProxyImpl(Integer.valueOf(2), new DSHandle("User-2"));
        DSHandleProxyImpl b = new DSHandleProxyImpl(Integer.valueOf(2), new DSHandle("User-2"));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertFalse(a.equals(new DSHandleProxyImpl(Integer.valueOf(2))));
        // ACL entry proxies compare by proxy and by their number.
        assertEquals(new DSAclEntryProxyImpl(a, 7), new DSAclEntryProxyImpl(b, 7));
        assertFalse(new DSAclEntryProxyImpl(a, 7).equals(new DSAclEntryProxyImpl(b, 3)));
    }
}
