/*
 * A branch node of a query condition tree, made only inside the package by DSQuery's and, or and
 * fromXML.
 */
package com.cymelia.docushare.query;

/**
 * Conditions joined by AND or OR.
 */
public class DSLogicalExp extends DSQueryExp
{
    static final long serialVersionUID = 1L;

    public static final int AND = 0;
    public static final int OR = 1;

    private final int operator;
    private final DSQueryExp[] operands;

    DSLogicalExp(int operator, DSQueryExp[] operands)
    {
        // Passing nulls leaves it no property or pattern; DSQuery tells this kind apart by
        // instanceof, not by those values.
        super(null, null);
        this.operator = operator;
        this.operands = (DSQueryExp[])operands.clone();
    }

    public int getOperator()
    {
        return operator;
    }

    public DSQueryExp[] getOperands()
    {
        return (DSQueryExp[])operands.clone();
    }
}
