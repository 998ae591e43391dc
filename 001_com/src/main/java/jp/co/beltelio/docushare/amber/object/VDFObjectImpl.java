package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * The view of a server object: its handle, class, title, URL, members and properties.
 */
public class VDFObjectImpl implements VDFObject {

    protected DSObject dsobject;
    protected DSSession dssession;
    protected VDFSession session;
    protected VDFConfig config;
    private boolean fromExternalServer = false;
    private String snippet = null;

    public VDFObjectImpl(DSObject dsobject, VDFSession session) {
        this.dsobject = dsobject;
        this.dssession = session.getDSSession();
        this.session = session;
        this.config = new VDFConfigImpl(session);
    }

    public DSHandle handle() {
        return dsobject.getHandle();
    }

    public String classname() throws DSException {
        return dsobject.getHandle().getClassName();
    }

    public String getTitle() throws DSException {
        return dsobject.getTitle();
    }

    /**
     * Returns the value of the property named by "key" (how templates read properties).
     */
    public Object get(Map args) throws DSException {
        return dsobject.get((String) args.get("key"));
    }

    /**
     * Returns the "size" property, or 0 for an object without one.
     */
    public long size() throws DSException, DSWebException {
        Object size = dsobject.get("size");
        return size instanceof Number ? ((Number) size).longValue() : 0;
    }

    public boolean is_container() throws DSException {
        return dsobject.isTypeOf("Collection");
    }

    /**
     * Returns the objects that this one contains.
     */
    public VDFArrayList members() throws DSException, DSWebException {
        return createList(dsobject.getDestinations("containment", 0, null), null);
    }

    public String snippet() {
        return snippet;
    }

    public void putSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setFromExternalServer(boolean fromExternalServer) {
        this.fromExternalServer = fromExternalServer;
    }

    public boolean isFromExternalServer() {
        return fromExternalServer;
    }

    /**
     * Returns the URL of the object's page.
     */
    public String get_url() throws DSWebException, DSException {
        if (!isFromExternalServer() && handleIsRemote()) {
            return make_remote_url();
        }
        return session.getCommandBase(dsobject) + (isFromExternalServer() ? "dsarchive/" : "")
            + "Services/" + dsobject.getHandle();
    }

    /**
     * Returns true if the handle names an object of another (federated) server.
     */
    public boolean handleIsRemote() throws DSException {
        DSServerID serverID = dsobject.getHandle().getServerID();
        return serverID != null && !serverID.equals(dssession.getServer().getID());
    }

    /**
     * Returns the URL that signs the user in on the object's server and shows the object there.
     */
    public String make_remote_url() throws DSWebException, DSException {
        try {
            return session.getCommandBase() + "clickthrough/" + dsobject.getHandle().getServerID()
                + "?redirect=" + URLEncoder.encode("Services/" + dsobject.getHandle(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String make_remote_url(Map args) throws DSWebException, DSException {
        return make_remote_url();
    }

    /**
     * A file name goes into a URL path as one segment, so its slashes become '_'.
     */
    public String fixSlashInFileName(String name) {
        return name == null ? null : name.replace('/', '_').replace('\\', '_');
    }

    /**
     * Drops the characters that would end a URL path or break out of an HTML attribute.
     */
    public String removePoisonChars(String name) {
        return name.replaceAll("[?#%\"'<>]", "");
    }

    /**
     * Returns the views of the iterator's objects, sorted by the comparator if there is one.
     */
    protected VDFArrayList createList(DSObjectIterator iterator, Comparator comparator)
        throws DSException, DSWebException {
        VDFArrayList list = new VDFArrayList();
        while (iterator.hasNext()) {
            list.add(session.getVDFObject(iterator.nextObject()));
        }
        if (comparator != null) {
            Collections.sort(list, comparator);
        }
        return list;
    }

    /**
     * Orders view objects by a property: order 0 ascending, otherwise descending; unset values
     * come first.
     */
    public static class PropComparator implements Comparator<VDFObjectImpl> {

        private final String property;
        private final int order;

        public PropComparator(String property, int order) {
            this.property = property;
            this.order = order;
        }

        public int compare(VDFObjectImpl o1, VDFObjectImpl o2) {
            try {
                Comparable v1 = (Comparable) o1.dsobject.get(property);
                Comparable v2 = (Comparable) o2.dsobject.get(property);
                int c = v1 == null ? (v2 == null ? 0 : -1) : v2 == null ? 1 : v1.compareTo(v2);
                return order == 0 ? c : -c;
            } catch (DSException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
