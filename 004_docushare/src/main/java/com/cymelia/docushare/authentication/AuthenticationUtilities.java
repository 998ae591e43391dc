package com.cymelia.docushare.authentication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Stores passwords as "salt$digest", the digest an SHA-256 of the salt, the user name and the
 * password; a changed user name therefore needs the password again.
 */
public class AuthenticationUtilities
{
    private static final SecureRandom random = new SecureRandom();

    public static String hashPassword(String password, String userName)
    {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        String s = hex(salt);
        return s + "$" + digest(s, userName, password);
    }

    /**
     * Whether the plain password is the one stored; a null on either side never matches.
     */
    public static boolean passwordEquals(String password, String storedPassword, String userName)
    {
        if (password == null || storedPassword == null) return false;
        int dollar = storedPassword.indexOf('$');
        if (dollar < 0) return false;
        String salt = storedPassword.substring(0, dollar);
        return MessageDigest.isEqual(digest(salt, userName, password).getBytes(StandardCharsets.UTF_8),
            storedPassword.substring(dollar + 1).getBytes(StandardCharsets.UTF_8));
    }

    private static String digest(String salt, String userName, String password)
    {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update((salt + ":" + userName + ":" + password).getBytes(StandardCharsets.UTF_8));
            return hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b)
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < b.length; i++) s.append(String.format("%02x", b[i] & 0xff));
        return s.toString();
    }
}
