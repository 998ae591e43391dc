package com.cymelia.docushare.db;

/**
 * Database factory class to load a Database driver.
 * This class uses the Singleton pattern.
 *
 */

public final class DbFactory
{
    private static Database theDatabase = null;

    /**
     * Only the first successful call's class name counts; later calls return that instance
     * whatever name they pass. A failure leaves the field null, so the next call tries again.
     */
    public static synchronized Database getDatabase(String driverClassName) throws DatabaseException
    {
        if(theDatabase==null)
        {
            // Load the class
            try
            {
                // The class needs an accessible no-argument constructor; any failure is reported
                // as error 1512.
                theDatabase = (Database)Class.forName(driverClassName).newInstance();
            } catch(Exception e)
            {
                throw new DatabaseException(1512,
                                            "Loading " + driverClassName + " class",
                                            e);
            }
        }

        return theDatabase;
    }
}
