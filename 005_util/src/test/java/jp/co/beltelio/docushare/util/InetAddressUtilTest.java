/*
 * Exercises InetAddressUtil's loopback and local-address checks, its FQDN lookup and its timed
 * lookup, using addresses whose outcome does not depend on the network.
 */
package jp.co.beltelio.docushare.util;

import static org.junit.Assert.*;

import java.net.InetAddress;

import org.junit.Test;

public class InetAddressUtilTest {

    @Test
    public void loopbackAndLocalChecks() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        assertTrue(InetAddressUtil.isLoopbackAddress(loopback));
        assertTrue(InetAddressUtil.isLocalAddress("localhost"));
        assertTrue(InetAddressUtil.isLocalAddress(InetAddress.getLocalHost()));
        // TEST-NET-1 is never bound on this machine
        assertFalse(InetAddressUtil.isLocalAddress(InetAddress.getByName("192.0.2.1")));
        assertNotNull(InetAddressUtil.getFQDN(loopback));

        assertEquals(loopback, InetAddressUtil.lookup("127.0.0.1", 5000));
        // The .invalid domain is reserved and never resolves, so lookup is expected to give null
        // rather than throw.
        assertNull(InetAddressUtil.lookup("no-such-host.invalid", 5000));
    }
}
