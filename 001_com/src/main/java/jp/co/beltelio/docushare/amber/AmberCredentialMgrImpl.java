/*
 * Maps web session ids to their logged-in credentials in one synchronized HashMap shared by all
 * callers; entries never expire, so each stays until removeCredential drops it.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSCredential;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Keeps the credentials in memory. */
public class AmberCredentialMgrImpl implements AmberCredentialMgr {

    private final Map mCredentials = Collections.synchronizedMap(new HashMap());

    public DSCredential getCredential(String sessionId) {
        return (DSCredential) mCredentials.get(sessionId);
    }

    public void setCredential(String sessionId, DSCredential credential) {
        // A second put under the same id replaces the earlier credential.
        mCredentials.put(sessionId, credential);
    }

    public void removeCredential(String sessionId) {
        mCredentials.remove(sessionId);
    }
}
