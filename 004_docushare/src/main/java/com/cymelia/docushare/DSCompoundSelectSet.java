package com.cymelia.docushare;

/**
 * A select set that also names objects linked to the selected ones, to read with them in one
 * call: link infos for linked objects, link count infos for counts. The server reads the
 * properties; linked objects are read when first asked for.
 */
public class DSCompoundSelectSet extends DSSelectSet
{
    static final long serialVersionUID = 1L;

    private final DSSelectLinkInfo[] linkInfos;
    private final DSSelectLinkCountInfo[] linkCountInfos;

    public DSCompoundSelectSet(DSSelectSet select, boolean withAcl, boolean withPermissions,
                               boolean withSpaces, DSSelectLinkInfo[] linkInfos,
                               DSSelectLinkCountInfo[] linkCountInfos)
    {
        this(select.getNames(), withAcl, withPermissions, withSpaces, linkInfos, linkCountInfos);
    }

    public DSCompoundSelectSet(String[] names, boolean withAcl, boolean withPermissions,
                               boolean withSpaces, DSSelectLinkInfo[] linkInfos,
                               DSSelectLinkCountInfo[] linkCountInfos)
    {
        super(names);
        this.linkInfos = linkInfos;
        this.linkCountInfos = linkCountInfos;
    }

    public DSSelectLinkInfo[] getLinkInfos()
    {
        return linkInfos;
    }

    public DSSelectLinkCountInfo[] getLinkCountInfos()
    {
        return linkCountInfos;
    }
}
