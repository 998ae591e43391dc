/*
 * Wraps a class description the server sent and answers questions about the class's name,
 * superclass and property descriptors from it. Labels for each locale are fetched from the server
 * once and kept in a map, guarded by this object's lock, until invalidateClassLabels drops them.
 * The static factory picks the Java type for a result item by testing the item's class against a
 * fixed list of class names, in order.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One class of a server, as the server described it; its labels are read per locale on first
 * use.
 */
public class DSClassImpl implements DSClass
{
    private final DSServerImpl server;
    private final DbClass dbclass;
    /**
     * Filled by getLabels on demand. On invalidation it is replaced by a new empty map, not
     * cleared.
     */
    private Map<Locale, DbClassLabels> labels = new HashMap<Locale, DbClassLabels>();

    public DSClassImpl(DSServerImpl server, DbClass dbclass)
    {
        this.server = server;
        this.dbclass = dbclass;
    }

    public String getName()
    {
        return dbclass.name;
    }

    public String getOriginalClassName()
    {
        return dbclass.name;
    }

    public String getSuperClassName()
    {
        return dbclass.superClassName;
    }

    /**
     * Whether objects of the class can be made (it has a class id).
     */
    public boolean isConcrete()
    {
        return dbclass.classID >= 0;
    }

    public DSPropDesc[] getPropDescs()
    {
        // The array is cloned, so a caller that replaces entries can't change the class's own
        // list. The descriptors themselves are shared.
        return dbclass.propDescs.clone();
    }

    public DSPropDesc getPropDesc(String propName) throws DSException
    {
        // Drops everything up to the first dot: "Document.title" looks up "title". A name without
        // a dot is used whole, since indexOf gives -1 and substring(0) keeps every character.
        String name = propName.substring(propName.indexOf('.') + 1);
        for (int i = 0; i < dbclass.propDescs.length; i++) {
            if (dbclass.propDescs[i].getName().equals(name)) return dbclass.propDescs[i];
        }
        throw new DSException(4, "No property " + propName + " in class " + dbclass.name);
    }

    public String getMenuDescLabel(String fullPropName, String item, Locale locale) throws DSException
    {
        // Throws ClassCastException if the property's descriptor isn't a menu descriptor.
        return ((DSMenuPropDesc)getPropDesc(fullPropName)).getMenuDescLabel(item, locale);
    }

    public DSProperties createPrototype() throws DSException
    {
        return new DSProperties(dbclass.name, getPropDescs());
    }

    DbClassLabels getLabels(Locale locale) throws DSException
    {
        // The server is asked while the lock is held, so a second caller for the same locale waits
        // and then finds the stored labels. A null answer is stored but reads as missing, so the
        // server is asked again next time.
        synchronized (this) {
            DbClassLabels l = labels.get(locale);
            if (l == null) {
                l = server.getLabels(dbclass.name, locale);
                labels.put(locale, l);
            }
            return l;
        }
    }

    public synchronized void invalidateClassLabels()
    {
        labels = new HashMap<Locale, DbClassLabels>();
    }

    /**
     * Makes the Java object for a result item: the object of the nearest class that has one of
     * its own (document, mail message, version, collection, weblog, user, group, event …), or a
     * plain object for any other class.
     */
    static DSObject createJavaObject(String className, DSSessionImpl session, DbResultItem item)
        throws DSException
    {
        // The first test that holds wins, so a class passing several tests gets the earliest type.
        // MailMessage comes before Document, whose Java class DSMailMessageImpl extends.
        if (session.isTypeOf(className, "MailMessage")) return new DSMailMessageImpl(session, item);
        if (session.isTypeOf(className, "Document")) return new DSDocumentImpl(session, item);
        if (session.isTypeOf(className, "Version")) return new DSVersionImpl(session, item);
        if (session.isTypeOf(className, "Weblog")) return new DSWeblogImpl(session, item);
        if (session.isTypeOf(className, "Collection")) return new DSCollectionImpl(session, item);
        if (session.isTypeOf(className, "User")) return new DSUserImpl(session, item);
        if (session.isTypeOf(className, "Group")) return new DSGroupImpl(session, item);
        if (session.isTypeOf(className, "Event")) return new DSEventImpl(session, item);
        if (session.isTypeOf(className, "WeblogEntry")) return new DSWeblogEntryImpl(session, item);
        if (session.isTypeOf(className, "WikiPage")) return new DSWikiPageImpl(session, item);
        if (session.isTypeOf(className, "Subscription")) return new DSSubscriptionImpl(session, item);
        if (session.isTypeOf(className, "SavedQuery")) return new DSSavedQueryImpl(session, item);
        return new DSObjectImpl(session, item);
    }
}
