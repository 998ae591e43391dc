package com.cymelia.docushare.conversion.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

/**
 * Makes and reads the two GUID strings printed as a mark on a cover sheet. GUID1 is the Base64 of
 * the UTF-8 text "address|handle|validation|createVersion|isDraft", where address is this
 * server's IP address, handle the destination (such as "Document-12"), validation the
 * destination's cover sheet token, and the flags are "1" or "0". GUID2 is the Base64 of the user
 * handle (such as "User-5"). This is a data format, not a protection: the validation string is
 * what ties a sheet to its destination.
 */
public class DSGuidGenerator
{
    private static final String SEPARATOR = "|";

    private static final int GUID1_FIELDS = 5;

    public DSGuidGenerator()
    {
    }

    /**
     * GUID1 of a sheet for the destination handle, carrying this server's IP address. Null values
     * are written as empty fields.
     */
    public String encodeGUID1(String handle, String validation, boolean createVersion, boolean isDraft)
    {
        String text = getLocalAddress() + SEPARATOR + nonNull(handle) + SEPARATOR + nonNull(validation)
            + SEPARATOR + (createVersion ? "1" : "0") + SEPARATOR + (isDraft ? "1" : "0");
        return encode(text);
    }

    /**
     * GUID2 of a sheet for the user handle.
     */
    public String encodeGUID2(String user)
    {
        return encode(nonNull(user));
    }

    /**
     * The destination handle, or null when guid1 can't be read or its IP address is not an
     * address of this machine (a loopback address counts as this machine).
     */
    public String decodeHandle(String guid1)
    {
        String[] fields = decodeGUID1(guid1);
        if (fields == null || !isLocalAddress(fields[0])) return null;
        return fields[1];
    }

    /**
     * The user handle, or null when guid2 can't be read.
     */
    public String decodeUser(String guid2)
    {
        return decode(guid2);
    }

    /**
     * The validation string, or null when guid1 can't be read.
     */
    public String decodeStringHashcode(String guid1)
    {
        String[] fields = decodeGUID1(guid1);
        return fields == null ? null : fields[2];
    }

    /**
     * Whether a new version of the destination is made; false when guid1 can't be read.
     */
    public boolean decodeCreateVersion(String guid1)
    {
        String[] fields = decodeGUID1(guid1);
        return fields != null && fields[3].equals("1");
    }

    /**
     * Whether the content is filed as a draft; false when guid1 can't be read.
     */
    public boolean decodeIsDraft(String guid1)
    {
        String[] fields = decodeGUID1(guid1);
        return fields != null && fields[4].equals("1");
    }

    private static String nonNull(String s)
    {
        return s == null ? "" : s;
    }

    private static String encode(String text)
    {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The decoded text, or null when guid is null or not Base64.
     */
    private static String decode(String guid)
    {
        if (guid == null) return null;
        try {
            return new String(Base64.getDecoder().decode(guid.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String[] decodeGUID1(String guid1)
    {
        String text = decode(guid1);
        if (text == null) return null;
        String[] fields = text.split("\\" + SEPARATOR, -1);
        return fields.length == GUID1_FIELDS ? fields : null;
    }

    /**
     * This machine's address as others reach it: the host's address, or the first IPv4 address of
     * an interface that is up when the host name resolves to a loopback address.
     */
    private static String getLocalAddress()
    {
        try {
            InetAddress host = InetAddress.getLocalHost();
            if (!host.isLoopbackAddress()) return host.getHostAddress();
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address) return a.getHostAddress();
                }
            }
            return host.getHostAddress();
        } catch (Exception e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    private static boolean isLocalAddress(String address)
    {
        if (address == null || address.length() == 0) return false;
        try {
            InetAddress a = InetAddress.getByName(address);
            return a.isLoopbackAddress() || a.isAnyLocalAddress()
                || NetworkInterface.getByInetAddress(a) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
