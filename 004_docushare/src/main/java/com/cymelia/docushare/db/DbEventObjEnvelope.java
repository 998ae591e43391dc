/*
 * Public holder of a queue name with arrays of batch IDs and sequence numbers, stored as given,
 * not copied.
 */
package com.cymelia.docushare.db;

public class DbEventObjEnvelope
{
    public String queueName = null;
    public String[] batchIDs = null;
    public int[] sequenceNumbers = null;

    public DbEventObjEnvelope(String queueName, String[] batchIDs, int[] sequenceNumbers)
    {
        this.queueName = queueName;
        this.batchIDs = batchIDs;
        this.sequenceNumbers = sequenceNumbers;
    }
}
