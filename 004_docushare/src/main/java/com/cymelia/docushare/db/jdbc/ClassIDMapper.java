package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  converts Strings to type codes for handles, and vice-versa.
 */
public class ClassIDMapper {
    
    /**
     * One static map shared by all callers. It is not synchronized, so concurrent additions and
     * lookups are not coordinated.
     */
    private static HashMap classIDMap = new HashMap();

    /**
     *  creates the mapping from className to a class ID integer.
     *
     *@param  className  name of the class
     *@param  classID    unique ID used to represent the class
     */
    public static void addClassMapping(String className, int classID) {
        // A second call with the same name replaces its ID. Two names given the same ID are not
        // detected.
        classIDMap.put(className, new Integer(classID));
    }
    
    /**
     *  lookup the class ID corresponding with a particular className
     *  by using a hash table
     *
     *@param  className  name of the class
     *@return            unique ID used to represent the class
     */
    public static int fromClassName(String className) throws DatabaseException {
        Integer classID = (Integer)classIDMap.get(className);
        if (classID==null) throw new DatabaseException(1105,
                                                "This class does not exist: "+className);
        else return classID.intValue();
    }
    
    /**
     *  the reverse of fromClassName - lookup this.
     *
     *@param  classID  unique ID used to represent the class
     *@return            name of the class. 
     */
    public static String toClassName(int classID) throws DatabaseException {
        // Linear scan over all entries. If several names share the ID, the first one the map
        // yields is returned.
        Iterator iter = classIDMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry nextEntry = (Map.Entry)iter.next();
            Integer nextID = (Integer)nextEntry.getValue();
            if (nextID.intValue() == classID) {
                return (String)nextEntry.getKey();
            }
        }
        throw new DatabaseException(9,
                                    "Temporary internal error: illegal class ID in toClassName call: "+classID);
    }
    
    /**
     * returns the internal classIDMap for this Class.
     *
     *@return    the classIDMap.
     */
    public static HashMap getClassIDMap() {
        // The live map is returned, so changes made through it affect every lookup.
        return classIDMap;
    }
}
