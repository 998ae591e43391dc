/*
 * Client-side RMI stub for the notifier; as its remote interface declares no methods, it only
 * carries the remote reference handed to its constructor.
 */
package com.cymelia.docushare.db;

import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class SearchResultCloseNotifier_Stub
    extends RemoteStub 
    implements com.cymelia.docushare.db.ISearchResultCloseNotifier {
    private static final long serialVersionUID = 2;
    
    public SearchResultCloseNotifier_Stub(RemoteRef ref) {
	super(ref);
    }
    
}
