package com.cymelia.docushare.db.jdbc;

/**
 * auditing events need a "rowid" to be used to
 * keep track of auditing events.
 * this is (a) the batch of events given to audit() and (b) which event
 * in the batch.
 */
public class EventID {
                     /**
                      * Two events are the same when both batch ID and sequence number match. Both
                      * hashCode and equals need a non-null batchID.
                      */
                     public String batchID;
                     public int sequenceNumber;
                     public EventID(String batchID, int sequenceNumber) {
                       this.batchID = batchID;
                       this.sequenceNumber = sequenceNumber;
                     }
                     /**
                      * Equal IDs give equal hashes. The fields are public, so changing one while
                      * the object is a hash key loses it in the map.
                      */
                     public int hashCode() {
                       return batchID.hashCode() * sequenceNumber;
                     }
                     public boolean equals(Object obj) {
                       if (!(obj instanceof EventID)) return false;
                       EventID other = (EventID)obj;
                       return (batchID.equals(other.batchID) && sequenceNumber==other.sequenceNumber);
                     }
                  }
