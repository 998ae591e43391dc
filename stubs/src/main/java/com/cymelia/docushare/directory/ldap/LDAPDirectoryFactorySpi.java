package com.cymelia.docushare.directory.ldap;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryFactory;
import com.cymelia.docushare.directory.DirectoryKeyedException;
import com.cymelia.docushare.directory.DirectoryServer;

import java.io.InputStream;
import java.util.Properties;

/**
 * STAND-IN for the LDAP directory provider (a sign-in service, not rebuilt here). It answers
 * authenticate and synchronize from its own small user list, users.properties beside this
 * class, for whatever domain it is asked about.
 */
public class LDAPDirectoryFactorySpi implements DirectoryFactory.DirectoryFactorySpi
{
    private final Properties users = new Properties();

    public LDAPDirectoryFactorySpi() throws Exception
    {
        try (InputStream in = LDAPDirectoryFactorySpi.class.getResourceAsStream("users.properties")) {
            users.load(in);
        }
    }

    public DirectoryServer createServer(final String sDomain)
    {
        return new DirectoryServer() {
            public boolean authenticate(String domain, String name, String password) {
                String stored = users.getProperty(name + ".password");
                return stored != null && stored.equals(password);
            }

            public void synchronize(String domain, String id) throws DirectoryException {
                synchronize(domain, id, "User");
            }

            public void synchronize(String domain, String id, String type) throws DirectoryException {
                if (users.getProperty(id + ".password") == null) {
                    throw DirectoryKeyedException.makeKeyedException("USER_NOT_FOUND", id, "");
                }
            }

            public void synchronize(String domain, DSHandle operator) throws DirectoryException {
                for (String key : users.stringPropertyNames()) {
                    if (key.endsWith(".password")) synchronize(domain, key.substring(0, key.length() - 9), "User");
                }
            }

            public void close() {
                // the list is read once; nothing is held open
            }
        };
    }
}
