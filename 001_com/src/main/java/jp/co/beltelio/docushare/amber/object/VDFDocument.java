/*
 * Declares what page templates and commands can ask of a document beyond VDFObject: its file and
 * URLs, icons, lock state, versions, conversion checks, routing text and office links. Methods
 * taking a Map receive template arguments, and several come in pairs of a Map form and a typed or
 * argument-free form.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;

import java.util.ArrayList;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;

/**
 * The view of a document: its file, icons, lock, versions, conversions, routing and office URLs.
 */
public interface VDFDocument extends VDFObject {

    public String display_pref() throws DSWebException, DSException;

    public String get_url(Map args) throws DSWebException, DSException;

    public String icon() throws DSWebException, DSException;

    public String large_icon() throws DSWebException, DSException;

    public String document() throws DSException, DSWebException;

    public VDFObject locked_by() throws DSWebException, DSException;

    /**
     * Takes a raw DSObject, while locked_by hands back a VDFObject view.
     */
    public void setCachedLockedBy(DSObject dsUser) throws DSWebException, DSException;

    public boolean is_locked() throws DSException;

    public void lock() throws DSException;

    public boolean is_viewable() throws DSException;

    public boolean mimetype_shows_in(Map args) throws DSException;

    public boolean is_convertable(Map args) throws DSException;

    public boolean is_convertable(String targetType) throws DSException;

    public boolean is_interact() throws DSException;

    /**
     * is_reducible, is_readable_preferred_version and has_size declare no checked exceptions, so
     * implementations cannot let a DSException escape from them.
     */
    public boolean is_reducible();

    public boolean is_readable_preferred_version();

    public VDFObject preferred_version() throws DSWebException, DSException;

    public String preferred_version_title() throws DSWebException, DSException;

    public VDFObject published_version() throws DSWebException, DSException;

    public boolean has_published_version() throws DSException;

    /**
     * Version lists are VDFArrayLists, so iterating them yields each version wrapped in a
     * VDFIteratorObject rather than the version itself.
     */
    public VDFArrayList versions() throws DSWebException, DSException;

    public VDFArrayList versions(Map args) throws DSWebException, DSException;

    public int num_versions() throws DSException;

    public boolean has_size();

    public String abstract_string() throws DSException;

    public String routing_info(Map args) throws DSException;

    public String routing_info(Map args, ArrayList allWFInfoForDocument) throws DSException;

    public void addCachedIsDraft(boolean isDraft) throws DSException;

    public boolean isDraft() throws DSException;

    public String get_content() throws DSException, DSWebException;

    public boolean isAutoMovePreferredVersion() throws DSException, DSWebException;

    public boolean allow_versions() throws DSException, DSWebException;

    /**
     * The office URL methods may throw only DSWebOfficeException, so any DSException from the
     * server has to be wrapped or handled inside them.
     */
    public String title_url_show_in_office() throws DSWebOfficeException;

    public String checkout_url_show_in_office() throws DSWebOfficeException;
}
