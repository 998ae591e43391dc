package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSCredential;

/** Keeps the credentials of logged-in users by their web session id. */
public interface AmberCredentialMgr {

    public DSCredential getCredential(String sessionId);

    public void setCredential(String sessionId, DSCredential credential);

    public void removeCredential(String sessionId);
}
