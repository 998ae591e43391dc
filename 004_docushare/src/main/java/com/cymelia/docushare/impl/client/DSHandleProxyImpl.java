/*
 * Pairs an Integer sequence number with an optional DSHandle as a serializable proxy. Two proxies
 * are equal only when both parts match, with null matching only null, and hashCode combines
 * whichever parts are present.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSHandleProxy;

import java.io.Serializable;

public class DSHandleProxyImpl implements DSHandleProxy, Serializable {

	private Integer sequence;
	private DSHandle h;

	public DSHandleProxyImpl(Integer sequence) {
		this.sequence	= sequence;
		this.h			= null;
	}


	public DSHandleProxyImpl(Integer sequence, DSHandle h) {
		this.sequence	= sequence;
		this.h			= h;
	}


	public Integer getSequenceNumber() {
		return sequence;
	}


	public DSHandle getHandle() {
		return h;
	}


	public String toString() {

		return "seq: " + (sequence == null ? "null" : sequence.toString()) + 
			", handle: " + (h == null ? "null" : h.toString());

	}

	/**
	 * When both parts are set, the hashes are XORed: sequence 5 with a handle hashing to 3 gives
	 * 6. With one part set its hash is used alone, and with neither the result is 0, so equal
	 * proxies always hash alike.
	 */
	public int hashCode() {
		if (h != null) {
			if (sequence != null) {
				int hash1 = sequence.hashCode();
				int hash2 = h.hashCode();
				return (hash1 ^= hash2);
			} else {
				return h.hashCode();
			}
		} else {
			if (sequence != null) {
				return sequence.hashCode();
			} else {
				return 0;
			}
		}			

	}

	
	public boolean equals(Object o) {
		
		if (o == this) {
			return true;
		}
		
		if (!(o instanceof DSHandleProxyImpl)) {
			return false;
		}
		
		DSHandleProxyImpl p = (DSHandleProxyImpl)o;
		return ((this.h == null ? p.h == null : this.h.equals(p.h))
			&& (this.sequence == null ? p.sequence == null : this.sequence.equals(p.sequence)));
		
		
	}
		
	
}
