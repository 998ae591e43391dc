package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes a password for its trip to the server, which decodes it. A reversible encoding for the
 * protocol, not a secret.
 */
public class encodeUtility
{
    public String encodeThis(String password) throws DSException
    {
        if (password == null) throw new DSException(668, "No password to encode");
        return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    public String decodeThis(String encoded) throws DSException
    {
        try {
            return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            throw new DSException(668, "Not an encoded password", e);
        }
    }
}
