package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSSelectSet;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class is a build in for the database layer. For the select set
 * that is passed to the database layer.
 */
public final class DbSelectSetFH {
    private DSSelectSet propsSet;
    private DSSelectSet linksSet;
    private boolean acl;

    private static final String delimiter = ",";


    /**
     * Default constructor with empty select sets and no acl.
     */
    public DbSelectSetFH() {
        this.propsSet = new DSSelectSet();
        this.linksSet = new DSSelectSet();
        this.acl = false;
    }


    /**
     * Constructor from comma separated property and link names.
     */
    public DbSelectSetFH(String commaSepStringProps, String commaSepStringLinks,
                         boolean acl) {
        // The property string must not be null, because the tokenizer would fail on it. A null
        // link string gives an empty links set through the array constructor.
        this(DbSelectSetFH.parseCommaSeparatedString( commaSepStringProps),
             commaSepStringLinks == null ? null
                     : DbSelectSetFH.parseCommaSeparatedString( commaSepStringLinks),
             acl);
    }


    /**
     * Constructor for the parameter
     */
    public DbSelectSetFH(String[] propNames, String[] linkNames, boolean acl) {
        // Null name arrays become empty select sets, so getters on objects built here never return
        // null.
        if (propNames != null) {
            this.propsSet = new DSSelectSet(propNames);
        } else {
            this.propsSet = new DSSelectSet();
        }
        if (linkNames != null) {
            this.linksSet = new DSSelectSet(linkNames);
        } else {
            this.linksSet = new DSSelectSet();
        }
        this.acl = acl;
    }


    /**
     * Constructor for the parameter
     */
    public DbSelectSetFH(DSSelectSet props, DSSelectSet links, boolean acl) {
        // Keeps the given sets as they are, so null here makes the getters return null.
        propsSet = props;
        linksSet = links;
        this.acl = acl;
    }


    /**
     * Get the properties select set.
     * @return The select set of the properties.
     */
    public DSSelectSet getPropsSelectSet() {
        return propsSet;
    }


    /**
     * Set the properties select set.
     * @param selectList The select set for the properties.
     */
    public void setPropsSelectSet(DSSelectSet selectList) {
        propsSet = selectList;
    }


    /**
     * Get the links select set.
     * @return The select set for the links.
     */
    public DSSelectSet getLinksSelectSet() {
        return linksSet;
    }


    /**
     * Set the links select set.
     * @param selectList The select set for the links.
     */
    public void setLinksSelectSet(DSSelectSet selectList) {
        linksSet = selectList;
    }


    /**
     * Gets the acl property.
     * @return A boolean indicating whether the acl property is to be
     * included.
     */
    public boolean getACL() {
        return acl;
    }


    /**
     * Sets the acl property.
     * @param acl A boolean indicating whether the acl property is to be
     * included.
     */
    public void setACL(boolean acl) {
        this.acl = acl;
    }

    private static String[] parseCommaSeparatedString( String comaSepString)
    {
        // Spaces, tabs and line breaks also split names, and empty tokens are dropped. For
        // example, "a, b" and "a,,b" both give [a, b], and an empty string gives a zero-length
        // array.
        StringTokenizer st = new StringTokenizer( comaSepString, ", \t\n\r\f", false);
        List list = new ArrayList();
        while ( st.hasMoreTokens())
        {
            list.add( st.nextToken());
        }
        return( (String[])list.toArray( new String[list.size()]));
    }
}
