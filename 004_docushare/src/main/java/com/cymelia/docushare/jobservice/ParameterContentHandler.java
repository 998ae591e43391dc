/*
 * Collects a background job's parameters from SAX parse events. startElement picks each element by
 * its name and stores its attributes in fields, and the getters read them back once parsing is
 * done. Elements that can repeat (handle, linkType, add, remove, replace, removePrincipal) build
 * lists in document order. target and newOwner keep the last one seen, and unknown elements are
 * ignored.
 */
package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.xml.DSXMLReader;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a background job's parameters, stored as XML:
 * <pre>
 * &lt;parameters cascade="true" strictHierarchy="false" alsoDeleteChildren="false" sameOwnerOnly="false"&gt;
 *   &lt;target handle="Collection-3"/&gt;   &lt;newOwner handle="User-5"/&gt;
 *   &lt;handle handle="Document-7"/&gt;     &lt;linkType name="containment"/&gt;
 *   &lt;add principal="User-5" permissions="7"/&gt;  &lt;remove .../&gt;  &lt;replace .../&gt;
 *   &lt;removePrincipal handle="Group-3"/&gt;
 * &lt;/parameters&gt;
 * </pre>
 */
public class ParameterContentHandler extends DefaultHandler
{
    /**
     * Null until a target element is read; a later target replaces an earlier one.
     */
    private DSHandle targetObject = null;
    private DSHandle newOwner = null;
    private final List<DSHandle> handles = new ArrayList<DSHandle>();
    private final List<String> linkTypes = new ArrayList<String>();
    private final List<DSAclEntry> entriesToAdd = new ArrayList<DSAclEntry>();
    private final List<DSAclEntry> entriesToRemove = new ArrayList<DSAclEntry>();
    private final List<DSAclEntry> replacementEntries = new ArrayList<DSAclEntry>();
    private final List<DSHandle> principalsToRemove = new ArrayList<DSHandle>();
    /**
     * The four flags stay false unless the parameters element sets them.
     */
    private boolean cascade = false;
    private boolean strictHierarchy = false;
    private boolean alsoDeleteChildren = false;
    private boolean sameOwnerOnly = false;

    /**
     * A handler for the reader it will be set on.
     */
    public ParameterContentHandler(DSXMLReader reader)
    {
    }

    /**
     * Called by the parser for each opening tag. End tags and text are not handled, so all data
     * comes from attributes.
     */
    public void startElement(String uri, String localName, String qName, Attributes a)
    {
        // Without namespace processing, SAX parsers report an empty localName, so the qualified
        // name is used instead; for example, <target> then arrives as qName "target".
        String name = localName == null || localName.length() == 0 ? qName : localName;
        if (name.equals("parameters")) {
            // Boolean.valueOf is true only for "true" in any case; a missing attribute (null) or
            // "yes" gives false.
            cascade = Boolean.valueOf(a.getValue("cascade")).booleanValue();
            strictHierarchy = Boolean.valueOf(a.getValue("strictHierarchy")).booleanValue();
            alsoDeleteChildren = Boolean.valueOf(a.getValue("alsoDeleteChildren")).booleanValue();
            sameOwnerOnly = Boolean.valueOf(a.getValue("sameOwnerOnly")).booleanValue();
        } else if (name.equals("target")) {
            targetObject = new DSHandle(a.getValue("handle"));
        } else if (name.equals("newOwner")) {
            newOwner = new DSHandle(a.getValue("handle"));
        } else if (name.equals("handle")) {
            handles.add(new DSHandle(a.getValue("handle")));
        } else if (name.equals("linkType")) {
            // A missing name attribute adds null to the list.
            linkTypes.add(a.getValue("name"));
        } else if (name.equals("removePrincipal")) {
            principalsToRemove.add(new DSHandle(a.getValue("handle")));
        } else if (name.equals("add")) {
            entriesToAdd.add(entry(a));
        } else if (name.equals("remove")) {
            entriesToRemove.add(entry(a));
        } else if (name.equals("replace")) {
            replacementEntries.add(entry(a));
        }
    }

    /**
     * Builds one ACL entry for add, remove and replace. permissions="7" yields 7, while a missing
     * or non-numeric value makes Integer.parseInt throw NumberFormatException out of startElement.
     */
    private static DSAclEntry entry(Attributes a)
    {
        return new DSAclEntry(new DSHandle(a.getValue("principal")),
            Integer.parseInt(a.getValue("permissions")));
    }

    public DSHandle getTargetObject() { return targetObject; }
    public DSHandle getNewOwner() { return newOwner; }
    /**
     * Each list getter copies into a fresh array sized to the list, so callers may change the
     * result without touching the handler; no such elements gives an empty array.
     */
    public DSHandle[] getHandles() { return handles.toArray(new DSHandle[handles.size()]); }
    public String[] getLinkTypes() { return linkTypes.toArray(new String[linkTypes.size()]); }
    public DSAclEntry[] getEntriesToAdd() { return entriesToAdd.toArray(new DSAclEntry[entriesToAdd.size()]); }
    public DSAclEntry[] getEntriesToRemove() { return entriesToRemove.toArray(new DSAclEntry[entriesToRemove.size()]); }
    public DSAclEntry[] getReplacementEntries() { return replacementEntries.toArray(new DSAclEntry[replacementEntries.size()]); }
    public DSHandle[] getPrincipalsToRemove() { return principalsToRemove.toArray(new DSHandle[principalsToRemove.size()]); }
    public boolean getCascade() { return cascade; }
    public boolean getStrictHierarchy() { return strictHierarchy; }
    public boolean getAlsoDeleteChildren() { return alsoDeleteChildren; }
    public boolean getSameOwnerOnly() { return sameOwnerOnly; }
}
