/*
 * Decides whether a host name or address refers to this machine, finds a fully qualified name, and
 * resolves names within a time limit. InetAddress's isLoopbackAddress and getCanonicalHostName are
 * called by reflection through the shared inetAddressClass cache, with plainer fallbacks when a
 * call fails. Name resolution runs on its own thread in NSLookup, and the caller waits on that
 * object's monitor until a result is published or the timeout passes.
 */
package jp.co.beltelio.docushare.util;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

public class InetAddressUtil {
    /**
     * Filled on first use by isLoopbackAddress or getFQDN and shared by both.
     */
    static Class inetAddressClass;
    
    public static boolean isLoopbackAddress(InetAddress hostAddr) {
        if (hostAddr == null) throw new NullPointerException();
        // Looked up reflectively; falls back to a byte comparison if unavailable
        try {
            Class clazz = inetAddressClass;
            if (clazz == null) {
                clazz = inetAddressClass = classForName("java.net.InetAddress");
            }
            Method meth = clazz.getMethod("isLoopbackAddress", new Class[0]);
            if (((Boolean)meth.invoke(hostAddr, new Object[0])).booleanValue())
                return true;
        } catch (Exception e) {
        }
        // Reached when the reflective call fails or returns false; it matches only leading bytes
        // 127, 0, 0, 1.
        byte[] addr = hostAddr.getAddress();
        return  addr[0] == 127 && addr[1] == 0 && addr[2] == 0 && addr[3] == 1;
    }

    public static boolean isLocalAddress(String hostName) {
        if (hostName == null) throw new NullPointerException();
        // These literal names are accepted without any name service call.
        if (hostName.equals("localhost") || hostName.equals("127.0.0.1"))
            return true;
        InetAddress localAddr;
        try {
            localAddr = InetAddress.getLocalHost();
        } catch (UnknownHostException uhe) {
            return false;
        } catch (Exception e) {
            return false;
        }
        // Textual matches against this machine's own address and name are tried before a timed
        // lookup.
        if (hostName.equals(localAddr.getHostAddress()) ||
            hostName.equals(localAddr.getHostName()))
            return true;
        InetAddress hostAddr;
        try {
            // Null here means the name was unknown or did not resolve before the timeout.
            hostAddr = lookup(hostName);
            if (hostAddr == null) return false;
        } catch (Exception e) {
            return false;
        }
        return isLocalAddress(hostAddr);
    }

    public static boolean isLocalAddress(InetAddress hostAddr) {
        if (hostAddr == null) throw new NullPointerException();
        if (isLoopbackAddress(hostAddr)) return true;
        // The address is local if a server socket can be bound to it
        try {
            // Binding a server socket on port 0 with a backlog of 10 is taken as proof that the
            // address belongs to this machine; any exception counts as not local.
            new ServerSocket(0, 10, hostAddr).close();
            return true;
        } catch (IOException ioe) {
        } catch (SecurityException se) {
        } catch (Exception e) {
        }
        return false;
    }

    public static String getFQDN(InetAddress hostAddr) {
        if (hostAddr == null) throw new NullPointerException();
        String hostName = null;
        try {
            Class clazz = inetAddressClass;
            if (clazz == null) {
                clazz = inetAddressClass = classForName("java.net.InetAddress");
            }
            Method meth = clazz.getMethod("getCanonicalHostName",
                                          new Class[0]);
            hostName = (String)meth.invoke(hostAddr, new Object[0]);
        } catch (Exception e) {
            // ignore
        }
        // getHostName is used when the reflective call failed or gave nothing.
        if (hostName == null) hostName = hostAddr.getHostName();
        if (hostName.indexOf('.') < 0) {
            String hostAddress = hostAddr.getHostAddress();
            InetAddress revAddr = lookup(hostAddress);
            if (revAddr != null) hostName = revAddr.getHostName();
            if (hostName == null || hostName.indexOf('.') < 0)
               hostName = hostAddress;
        }
        return hostName;
    }
    
    public static InetAddress lookup(String hostName) {
        // The default wait is 50000 milliseconds.
        return lookup(hostName, 50000);
    }

    public static InetAddress lookup(String hostName, int nameServiceTimeOut) {
        if (hostName == null) throw new NullPointerException();
        NSLookup lookup = new NSLookup(hostName);
        try {
            Thread t = new Thread(lookup);
            // The thread starts while the caller holds the monitor, so its notify cannot come
            // before wait begins. wait ends on notify or after nameServiceTimeOut milliseconds,
            // and 0 waits with no limit.
            synchronized (lookup) {
                t.start();
                lookup.wait(nameServiceTimeOut);
            }
            // A lookup still running is interrupted and abandoned, and getAddress returns whatever
            // has been published so far, null if nothing.
            if (t.isAlive()) {
                t.interrupt();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's code can still see it.
            Thread.currentThread().interrupt();
        }
        return lookup.getAddress();
    }
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked exception is rethrown as an Error, so callers need no catch clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    private static class NSLookup implements Runnable {
        private String hostName;
        private InetAddress hostAddress;
    
        private NSLookup(String hostName) {
            if (hostName == null) throw new NullPointerException();
            this.hostName = hostName;
            this.hostAddress = null;
        }
    
        private synchronized InetAddress getAddress() {
            return hostAddress;
        }
    
        /**
         * An unknown host leaves addr null; the finally block publishes the result under the lock
         * and wakes the waiting caller in every case.
         */
        public void run() {
            InetAddress addr = null;
            try {
                addr = InetAddress.getByName(hostName);
            } catch (UnknownHostException uhe) {
            } finally {
                synchronized (this) {
                    this.hostAddress = addr;
                    notify();
                }
            }
        }
    }
}
