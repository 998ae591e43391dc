package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;

/**
 * The classification data (presets) kept for one object.
 */
public interface DSClassificationHelper
{
    public DSClassificationData[] getAllData() throws DSException;

    /**
     * The data saved under the name, or null.
     */
    public DSClassificationData getData(String name) throws DSException;

    public DSClassificationData[] getDataByID(DSRMComponentID location, DSRMRecordType recordType)
        throws DSException;

    /**
     * Saves the data under the name; with replace false, data already under the name stays.
     */
    public void saveClassificationData(DSClassificationData data, String name, boolean replace)
        throws DSException;

    public void destroyClassificationData(String name) throws DSException;
}
