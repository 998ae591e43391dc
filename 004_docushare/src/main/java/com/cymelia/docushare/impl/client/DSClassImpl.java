package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbResultItem;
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

    public DSPropDesc[] getPropDescs()
    {
        return dbclass.propDescs.clone();
    }

    public DSProperties createPrototype() throws DSException
    {
        return new DSProperties(dbclass.name, getPropDescs());
    }

    DbClassLabels getLabels(Locale locale) throws DSException
    {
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
     * Makes the Java object for a result item: a document, version, collection, user or group object, or
     * a plain object for any other class.
     */
    static DSObject createJavaObject(String className, DSSessionImpl session, DbResultItem item)
        throws DSException
    {
        if (session.isTypeOf(className, "Document")) return new DSDocumentImpl(session, item);
        if (session.isTypeOf(className, "Version")) return new DSVersionImpl(session, item);
        if (session.isTypeOf(className, "Collection")) return new DSCollectionImpl(session, item);
        if (session.isTypeOf(className, "User") || session.isTypeOf(className, "Group")) {
            return new DSLoginPrincipalImpl(session, item);
        }
        return new DSObjectImpl(session, item);
    }
}
