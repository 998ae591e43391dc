/*
 * Holds one access-control entry, a principal handle paired with an int permission value, as a
 * serializable value whose equals and hashCode both depend on the two public fields.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntryProxy;
import com.cymelia.docushare.DSHandleProxy;

import java.io.Serializable;

public class DSAclEntryProxyImpl implements DSAclEntryProxy, Serializable {

	public DSHandleProxy	principal;
	public int				permissions;


	public DSAclEntryProxyImpl(DSHandleProxy principal, int permissions) {
		this.principal   = principal;
		this.permissions = permissions;
	}


	public int hashCode() {
		// Any entry with permissions 0 hashes to 0; principal must be non-null here and in equals
		// or these calls throw NullPointerException.
		return (principal.hashCode() * permissions);
	}


	public boolean equals(Object obj) {
		if (!(obj instanceof DSAclEntryProxyImpl) ) {return false;}
		DSAclEntryProxyImpl ob = (DSAclEntryProxyImpl) obj;

		return (this.principal.equals(ob.principal) &&
			(this.permissions == ob.permissions) );
	}

}
