package com.cymelia.docushare.db;

import java.io.Serializable;

/**
 * One object class as the server describes it: its name, the class it extends, its id in
 * handle ids and its property descriptors.
 */
public class DbClass implements Serializable
{
    static final long serialVersionUID = 1L;

    public String name;
    public String superClassName;
    public int classID;
    public DbPropDesc[] propDescs;

    public DbClass(String name, String superClassName, int classID, DbPropDesc[] propDescs)
    {
        this.name = name;
        this.superClassName = superClassName;
        this.classID = classID;
        this.propDescs = propDescs;
    }
}
