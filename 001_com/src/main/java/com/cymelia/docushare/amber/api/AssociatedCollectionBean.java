package com.cymelia.docushare.amber.api;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSProperties;

import jp.co.beltelio.docushare.amber.AmberDSService;
import jp.co.beltelio.docushare.amber.DSSessionManager;

/**
 * Creates a user's personal collection (the "associated_collection" link of the user); the
 * web app exports one over RMI ("AssociatedCollectionBean") for the server's other clients.
 */
public class AssociatedCollectionBean implements AssociatedCollection {

    private boolean mRemote;

    public AssociatedCollectionBean() {
    }

    /**
     * @param remote whether the bean serves remote callers (see exportRMI)
     */
    public AssociatedCollectionBean(boolean remote) {
        mRemote = remote;
    }

    /**
     * Export a remote bean and bind it in the object server's registry.
     */
    public void exportRMI() {
        if (mRemote) {
            AmberDSService.export("AssociatedCollectionBean", this);
        }
    }

    /**
     * Create the personal collection of the credential's user, titled as the user, in the
     * given space (none if null).
     *
     * @return the new collection's handle
     */
    public DSHandle createAssociatedCollection(DSCredential credential, String space) throws DSException {
        DSSession dssession = DSSessionManager.getInstance().getDSServer().createSession(credential);
        try {
            if (space != null) {
                dssession.setSpace(space);
            }
            DSObject user = dssession.getObject(dssession.getLoginPrincipalHandle());
            DSProperties props = dssession.getDSClass("Collection").createPrototype();
            props.setPropValue("title", user.getTitle());
            return dssession.createObject(props, "associated_collection", user, null, null);
        } finally {
            dssession.close();
        }
    }
}
