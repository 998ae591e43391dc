package com.cymelia.docushare.query;

import com.cymelia.docushare.DSSelectSet;

import java.io.Serializable;

/**
 * A query: a condition, the properties to read with each result, the scope, the classes to
 * look in, the order and the most results to return.
 */
public class DSQuery implements Serializable
{
    static final long serialVersionUID = 1L;

    private DSQueryExp expression;
    private DSSelectSet selectSet;
    private DSCollectionScope collectionScope;
    private DSLinkScope linkScope;
    private DSSpaceScope spaceScope;
    private String[] classNames;
    private DSSortSpec[] sortSpecs;
    private int limit;

    public DSQuery(DSQueryExp expression, DSSelectSet selectSet, DSCollectionScope scope,
                   String[] classNames, DSSortSpec[] sortSpecs, int limit)
    {
        this.expression = expression;
        this.selectSet = selectSet;
        this.collectionScope = scope;
        this.classNames = classNames;
        this.sortSpecs = sortSpecs;
        this.limit = limit;
    }

    public DSQuery(DSQueryExp expression, DSSelectSet selectSet, DSLinkScope scope,
                   String[] classNames, DSSortSpec[] sortSpecs, int limit)
    {
        this(expression, selectSet, (DSCollectionScope)null, classNames, sortSpecs, limit);
        this.linkScope = scope;
    }

    /**
     * The property's value matches the pattern, ignoring case; '*' stands for any run of
     * characters.
     */
    public static DSQueryExp matches(String propName, String pattern)
    {
        return new DSQueryExp(propName, pattern);
    }

    public static DSLogicalExp and(DSQueryExp a, DSQueryExp b)
    {
        return new DSLogicalExp(DSLogicalExp.AND, new DSQueryExp[] { a, b });
    }

    public static DSLogicalExp or(DSQueryExp[] expressions)
    {
        return new DSLogicalExp(DSLogicalExp.OR, expressions);
    }

    public DSQueryExp getExpression() { return expression; }
    public DSSelectSet getSelectSet() { return selectSet; }
    public void setSelectSet(DSSelectSet selectSet) { this.selectSet = selectSet; }
    public DSCollectionScope getCollectionScope() { return collectionScope; }
    public DSLinkScope getLinkScope() { return linkScope; }
    public DSSpaceScope getSpaceScope() { return spaceScope; }
    public void setSpaceScope(DSSpaceScope spaceScope) { this.spaceScope = spaceScope; }
    public String[] getClassNames() { return classNames; }
    public DSSortSpec[] getSortSpecs() { return sortSpecs; }
    public int getLimit() { return limit; }
    public void setLimit(int limit) { this.limit = limit; }
}
