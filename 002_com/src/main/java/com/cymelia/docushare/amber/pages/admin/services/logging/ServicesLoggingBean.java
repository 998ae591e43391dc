/*
 * Holds logging settings as a plain JavaBean: one string level for each server component, plus a
 * log directory, a maximum log file size kept as a string and a maximum backup index kept as an
 * int. Each getter returns exactly what its setter last stored, with no parsing, defaulting or
 * validation. String properties therefore read null and the backup index reads 0 until set. Each
 * get/set pair follows JavaBeans naming, so the property name comes from the accessor and not from
 * the field behind it.
 */
package com.cymelia.docushare.amber.pages.admin.services.logging;

public class ServicesLoggingBean {

    /**
     * Like every level field here, this is null until its setter runs, and the setter accepts any
     * string, null included.
     */
    private String mAdminLoggingLevel;

    private String mAuthenticationLoggingLevel;

    private String mConversionLoggingLevel;

    private String mDatabaseLoggingLevel;

    private String mDirectoryLoggingLevel;

    private String mMonitorLoggingLevel;

    private String mNotificationLoggingLevel;

    /**
     * Backs getRecordsManagementLoggingLevel and setRecordsManagementLoggingLevel; bean
     * introspection sees the property recordsManagementLoggingLevel, taken from those accessors
     * rather than from this field's name.
     */
    private String mRecordsManangementLoggingLevel;

    private String mScanLoggingLevel;

    private String mSearchLoggingLevel;

    private String mIndexLoggingLevel;

    private String mFullTextSearchLoggingLevel;

    private String mFullTextIndexLoggingLevel;

    private String mServerLoggingLevel;

    private String mTomcatLoggingLevel;

    private String mWebdavLoggingLevel;

    private String mSubscriptionLoggingLevel;

    private String mWorkflowLoggingLevel;

    private String mInteractLoggingLevel;

    private String mEmailAgentLoggingLevel;

    /**
     * Kept as text; nothing in this class reads a number or unit out of it.
     */
    private String mLoggingMaxFileSize;

    /**
     * Stored as given, with no check that the directory exists and no path normalization.
     */
    private String mLogDir;

    /**
     * The only primitive field, so it starts at 0 rather than null, and a caller cannot tell an
     * unset index from one set to 0.
     */
    private int mLoggingMaxBackupIndex;

    private String mArchiveLoggingLevel;

    private String mNXIndexLoggingLevel;

    private String mFinderLoggingLevel;
    
    private String mBackgroundJobLoggingLevel;
    
    private String mIngesterLoggingLevel;

    public String getAdminLoggingLevel()
    {
        // Returns null if setAdminLoggingLevel has never been called.
        return mAdminLoggingLevel;
    }

    /**
     * @param adminLogLevel
     */
    public void setAdminLoggingLevel( String adminLogLevel )
    {
        // Overwrites any earlier value without checking that it is a known level; passing null
        // clears it.
        mAdminLoggingLevel = adminLogLevel;
    }

    public String getAuthenticationLoggingLevel()
    {
        return mAuthenticationLoggingLevel;
    }

    /**
     * @param authenticationLogLevel
     */
    public void setAuthenticationLoggingLevel( String authenticationLogLevel )
    {
        // Each level is independent: setting X here leaves every other field unchanged, so
        // getAdminLoggingLevel still returns the admin value.
        mAuthenticationLoggingLevel = authenticationLogLevel;
    }

    public String getConversionLoggingLevel()
    {
        return mConversionLoggingLevel;
    }

    /**
     * @param conversionLogLevel
     */
    public void setConversionLoggingLevel( String conversionLogLevel )
    {
        mConversionLoggingLevel = conversionLogLevel;
    }

    public String getDatabaseLoggingLevel()
    {
        return mDatabaseLoggingLevel;
    }

    /**
     * @param databaseLogLevel
     */
    public void setDatabaseLoggingLevel( String databaseLogLevel )
    {
        mDatabaseLoggingLevel = databaseLogLevel;
    }

    public String getDirectoryLoggingLevel()
    {
        return mDirectoryLoggingLevel;
    }

    /**
     * @param directoryLogLevel
     */
    public void setDirectoryLoggingLevel( String directoryLogLevel )
    {
        mDirectoryLoggingLevel = directoryLogLevel;
    }

    public String getMonitorLoggingLevel()
    {
        // Same contract as the other level getters: null before setMonitorLoggingLevel runs,
        // otherwise the last value stored.
        return mMonitorLoggingLevel;
    }

    /**
     * @param monitorLoggingLevel
     */
    public void setMonitorLoggingLevel( String monitorLoggingLevel )
    {
        mMonitorLoggingLevel = monitorLoggingLevel;
    }

    /**
     * Set the Records Logging Level.
     * 
     * @param recLevel
     *            records log level
     */
    public void setRecordsManagementLoggingLevel( String recLevel )
    {
        // Declared before its getter; declaration order has no effect on the bean property.
        mRecordsManangementLoggingLevel = recLevel;
    }

    /**
     * @return String records log level
     */
    public String getRecordsManagementLoggingLevel()
    {
        return mRecordsManangementLoggingLevel;
    }

    /**
     * @return String scanLoggingLevel
     */
    public String getScanLoggingLevel()
    {
        return mScanLoggingLevel;
    }

    /**
     * @param scanLoggingLevel
     */
    public void setScanLoggingLevel( String scanLoggingLevel )
    {
        mScanLoggingLevel = scanLoggingLevel;
    }

    /**
     * @return String searchLoggingLevel
     */
    public String getSearchLoggingLevel()
    {
        return mSearchLoggingLevel;
    }

    /**
     * @param searchLoggingLevel
     */
    public void setSearchLoggingLevel( String searchLoggingLevel )
    {
        mSearchLoggingLevel = searchLoggingLevel;
    }

    /**
     * @return Returns the mIndexLoggingLevel.
     */
    public String getIndexLoggingLevel()
    {
        return mIndexLoggingLevel;
    }

    /**
     * @param indexLoggingLevel
     *            The mIndexLoggingLevel to set.
     */
    public void setIndexLoggingLevel( String indexLoggingLevel )
    {
        // Index and full-text index levels are separate fields, so setting this one does not
        // change getFullTextIndexLoggingLevel.
        mIndexLoggingLevel = indexLoggingLevel;
    }

    /**
     * @return Returns the mFullTextSearchLoggingLevel.
     */
    public String getFullTextSearchLoggingLevel()
    {
        return mFullTextSearchLoggingLevel;
    }

    /**
     * @param fullTextSearchLoggingLevel
     */
    public void setFullTextSearchLoggingLevel( String fullTextSearchLoggingLevel )
    {
        mFullTextSearchLoggingLevel = fullTextSearchLoggingLevel;
    }

    /**
     * @return Returns the mFullTextIndexLoggingLevel.
     */
    public String getFullTextIndexLoggingLevel()
    {
        return mFullTextIndexLoggingLevel;
    }

    /**
     * @param fullTextIndexLoggingLevel
     */
    public void setFullTextIndexLoggingLevel( String fullTextIndexLoggingLevel )
    {
        mFullTextIndexLoggingLevel = fullTextIndexLoggingLevel;
    }

    /**
     * @return String
     */
    public String getServerLoggingLevel()
    {
        return mServerLoggingLevel;
    }

    /**
     * @param serverLoggingLevel
     */
    public void setServerLoggingLevel( String serverLoggingLevel )
    {
        // Stores the reference as given; since strings are immutable, later changes elsewhere
        // cannot alter the stored level.
        mServerLoggingLevel = serverLoggingLevel;
    }

    /**
     * @return String
     */
    public String getSubscriptionLoggingLevel()
    {
        return mSubscriptionLoggingLevel;
    }

    /**
     * @param subscriptionLoggingLevel
     */
    public void setSubscriptionLoggingLevel( String subscriptionLoggingLevel )
    {
        mSubscriptionLoggingLevel = subscriptionLoggingLevel;
    }

    /**
     * @return String
     */
    public String getTomcatLoggingLevel()
    {
        return mTomcatLoggingLevel;
    }

    /**
     * @param tomcatLoggingLevel
     */
    public void setTomcatLoggingLevel( String tomcatLoggingLevel )
    {
        mTomcatLoggingLevel = tomcatLoggingLevel;
    }

    public String getWebdavLoggingLevel()
    {
        return mWebdavLoggingLevel;
    }

    /**
     * @param webdavLoggingLevel
     */
    public void setWebdavLoggingLevel( String webdavLoggingLevel )
    {
        mWebdavLoggingLevel = webdavLoggingLevel;
    }

    /**
     * @return String mWorkflowLoggingLevel
     */
    public String getWorkflowLoggingLevel()
    {
        return mWorkflowLoggingLevel;
    }

    /**
     * @param workflowLoggingLevel
     */
    public void setWorkflowLoggingLevel( String workflowLoggingLevel )
    {
        // Stores the workflow level only; the interact and email agent levels have their own
        // fields and setters.
        mWorkflowLoggingLevel = workflowLoggingLevel;
    }

    /**
     * @return String mInteractLoggingLevel
     */
    public String getInteractLoggingLevel()
    {
        return mInteractLoggingLevel;
    }

    /**
     * @param interactLoggingLevel
     */
    public void setInteractLoggingLevel( String interactLoggingLevel )
    {
        mInteractLoggingLevel = interactLoggingLevel;
    }

    /**
     * @return String mEmailAgentLoggingLevel
     */
    public String getEmailAgentLoggingLevel()
    {
        return mEmailAgentLoggingLevel;
    }

    /**
     * @param emailAgentLoggingLevel
     */
    public void setEmailAgentLoggingLevel( String emailAgentLoggingLevel )
    {
        mEmailAgentLoggingLevel = emailAgentLoggingLevel;
    }
    
    /**
     * @return String mArchiveLoggingLevel
     */
    public String getArchiveLoggingLevel()
    {
        return mArchiveLoggingLevel;
    }

    /**
     * @param logLevel
     */
    public void setArchiveLoggingLevel( String logLevel )
    {
        mArchiveLoggingLevel = logLevel;
    }

    /**
     * @return String mLoggingMaxFileSize
     */
    public String getLoggingMaxFileSize()
    {
        return mLoggingMaxFileSize;
    }

    /**
     * @param dspLoggingMaxFileSize
     *            The mLoggingMaxFileSize to set.
     */
    public void setLoggingMaxFileSize( String dspLoggingMaxFileSize )
    {
        // Any text is kept verbatim, an empty string or a non-numeric value included, because this
        // class never parses it.
        mLoggingMaxFileSize = dspLoggingMaxFileSize;
    }

    /**
     * @return int mLoggingMaxBackupIndex
     */
    public int getLoggingMaxBackupIndex()
    {
        // Returns 0 when the setter has never been called.
        return mLoggingMaxBackupIndex;
    }

    /**
     * @param dspLoggingMaxBackupIndex
     *            The mLoggingMaxBackupIndex to set.
     */
    public void setLoggingMaxBackupIndex( int dspLoggingMaxBackupIndex )
    {
        // Negative values are accepted and stored unchanged, since there is no range check.
        mLoggingMaxBackupIndex = dspLoggingMaxBackupIndex;
    }

    /**
     * @return Returns the mNXIndexLoggingLevel.
     */
    public String getNXIndexLoggingLevel()
    {
        // Under java.beans.Introspector naming, a name whose first two letters are capitals keeps
        // its case, so this pair forms the property NXIndexLoggingLevel rather than
        // nXIndexLoggingLevel.
        return mNXIndexLoggingLevel;
    }

    /**
     * @param nxLevel
     *            The mNXIndexLoggingLevel to set.
     */
    public void setNXIndexLoggingLevel( String nxLevel )
    {
        mNXIndexLoggingLevel = nxLevel;
    }

    /**
     * @return String finderLoggingLevel
     */
    public String getFinderLoggingLevel()
    {
        return mFinderLoggingLevel;
    }

    /**
     * @param finderLoggingLevel
     */
    public void setFinderLoggingLevel( String finderLoggingLevel )
    {
        mFinderLoggingLevel = finderLoggingLevel;
    }
    
    /**
     * @return String bgJobLoggingLevel
     */
    public String getBackgroundJobLoggingLevel()
    {
        return mBackgroundJobLoggingLevel;
    }

    /**
     * @param bgJobLoggingLevel
     */
    public void setBackgroundJobLoggingLevel( String bgJobLoggingLevel )
    {
        // Plain assignment with no synchronization, like every setter here; a bean shared across
        // threads needs the caller to coordinate access.
        mBackgroundJobLoggingLevel = bgJobLoggingLevel;
    }
    
    /**
     * @return String ingesterLoggingLevel
     */
    public String getIngesterLoggingLevel()
    {
        return mIngesterLoggingLevel;
    }
    
    /**
     * @param ingesterLoggingLevel
     */
    public void setIngesterLoggingLevel( String ingesterLoggingLevel )
    {
        // The last level pair in the class; nothing here is keyed by component name, so another
        // component needs its own field plus a matching get/set pair.
        mIngesterLoggingLevel = ingesterLoggingLevel;
    }
    
    public String getLogDir()
    {
        // Returns null until setLogDir is called; no default directory is supplied here.
        return mLogDir;
    }

    public void setLogDir( String logDir )
    {
        // Replaces the directory string as given; a trailing separator is not added and a relative
        // path is not resolved.
        mLogDir = logDir;
    }   

}
