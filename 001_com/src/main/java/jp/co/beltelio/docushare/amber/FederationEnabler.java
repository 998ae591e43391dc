package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** A site's service that lets users of a federated site click through to it. */
public interface FederationEnabler extends Remote {

    /**
     * Let the given user of this site open the URL without logging in.
     *
     * @return the URL to send the user's browser to
     */
    public String setupClickthrough(DSHandle user, String url) throws RemoteException;
}
