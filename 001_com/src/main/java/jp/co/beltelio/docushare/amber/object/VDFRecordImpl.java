package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMIterator;
import com.cymelia.docushare.rm.DSRMRecordType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.EmailAttachmentData;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Records classification. The values are the classification pages' parameters: preset_name,
 * favorite_id or location_id, record_type, wizard_emailFileMode (single, separate or both) and
 * retain_all_versions (set to keep all versions). For the classification pages, whose first
 * argument is the object's handle, it gives the form values, the file plan, the user's
 * favourites and presets, what a declaration files and the record history.
 */
public class VDFRecordImpl extends VDFBaseProxyObject implements VDFRecord {

    private static final String[] FILING_MODES = { "", "single", "separate", "both" };
    private static final String PREFIX = "com.cymelia.docushare.";

    private Map values = null;

    public VDFRecordImpl(VDFSession session) {
        super(session);
    }

    /**
     * The name is preset_name if given, else "<location>:<record type>".
     */
    public String computePresetName(Map parameterMap) {
        String name = value(parameterMap, "preset_name");
        if (name == null || name.isEmpty()) {
            String location = value(parameterMap, "favorite_id");
            if (location == null || location.equalsIgnoreCase("None")) {
                location = value(parameterMap, "location_id");
            }
            name = location + ":" + value(parameterMap, "record_type");
        }
        parameterMap.put("preset_name", name);
        return name;
    }

    public DSClassificationData saveClassificationData(WebRequest request, DSHandle handle,
        String componentId, String recordType, Map parameterMap) throws DSWebException, DSException {
        return tempSaveClassificationData(request, handle, componentId, recordType, parameterMap, false);
    }

    /**
     * Kept data replaces the object's data of the same name.
     */
    public DSClassificationData tempSaveClassificationData(WebRequest request, DSHandle handle,
        String componentId, String recordType, Map parameterMap, boolean temporary)
        throws DSWebException, DSException {
        int filingMode = Arrays.asList(FILING_MODES).indexOf(value(parameterMap, "wizard_emailFileMode"));
        DSClassificationData data = new DSClassificationData(computePresetName(parameterMap),
            new DSRMComponentID(componentId), new DSRMRecordType(recordType), parameterMap,
            Math.max(filingMode, 1), parameterMap.get("retain_all_versions") != null);
        if (!temporary) {
            request.getDSSession().getRMSession().makeClassificationHelper(handle)
                .saveClassificationData(data, data.getName(), true);
        }
        return data;
    }

    // ---------------------------------------------------------------- for the pages

    /**
     * The form values kept in the session.
     */
    public Map kept() {
        Map kept = (Map) session.getHttpSession().getAttribute(PREFIX + "parameter_data");
        return kept == null ? new HashMap() : kept;
    }

    /**
     * The form values: those kept in the session, overlaid by the preset loaded ("preset") or
     * else named by the page's second argument, and by the location chosen on the file plan;
     * location_path is the location's path, and the filing mode is by default the mail wizard's.
     */
    public Map values() throws DSException {
        if (values == null) {
            values = new HashMap(kept());
            String name = value(values, "preset");
            String[] args = session.getWebRequest().getArguments();
            if ((name == null || name.isEmpty() || name.equals("None")) && args.length > 1) {
                name = args[1];
            }
            DSClassificationData data = name == null ? null : helper(handle()).getData(name);
            if (data == null && name != null) {
                data = helper(user()).getData(name);
            }
            if (data != null) {
                values.putAll(data.getProperties());
                values.remove("favorite_id");
                values.put("preset_name", data.getName());
                values.put("location_id", data.getComponentID().toString());
                values.put("record_type", data.getRecordType().toString());
            }
            String browsed = value(values, "from_browse_id");
            if (browsed != null && !browsed.isEmpty()) {
                values.put("location_id", browsed);
                values.put("record_type", values.get("from_browse_record_type"));
            }
            Map wizard = wizard();
            if (values.get("wizard_emailFileMode") == null && wizard.get("mode") != null) {
                values.put("wizard_emailFileMode", wizard.get("mode"));
            }
            String location = value(values, "location_id");
            if (location != null && !location.isEmpty()) {
                values.put("location_path", dssession().getObject(new DSHandle(location)).getTitle());
            }
        }
        return values;
    }

    /**
     * The file plan, a row for each location and record type it takes: row (cbx<i>), obj (the
     * location), path, record_type and fav (the user's favourite name for it, or "").
     */
    public List locations() throws DSException {
        Map favorites = new HashMap();
        for (Object f : favorites()) {
            favorites.put(((Map) f).get("obj"), ((Map) f).get("name"));
        }
        List rows = new ArrayList();
        DSObjectIterator found = dssession().instances("FilePlanComponent",
            new DSSelectSet(new String[] { "title", "record_types" }));
        while (found.hasNext()) {
            DSObject location = found.nextObject();
            String id = location.getHandle().toString();
            String[] types = (String[]) location.get("record_types");
            for (int i = 0; types != null && i < types.length; i++) {
                Object fav = favorites.get(id);
                rows.add(row("cbx" + rows.size(), id, location.getTitle(), types[i], fav == null ? "" : fav));
            }
        }
        return rows;
    }

    /**
     * The locations chosen on the file plan (kept in the session), as rows like those of
     * locations() with their index; the record type is that of the row chosen there ("cbx").
     */
    public List taxonomyItems() {
        List items = (List) session.getHttpSession().getAttribute(PREFIX + "rm_taxonomy_items");
        Object recordType = kept().get(value(kept(), "cbx") + "_record_type");
        List rows = new ArrayList();
        for (int i = 0; items != null && i < items.size(); i++) {
            VDFTaxonomyItemImpl item = (VDFTaxonomyItemImpl) items.get(i);
            Map row = row("cbx" + i, item.getLocation().toString(), item.getPath(), recordType,
                item.isFavorite() ? item.getFavoriteLabel() : "");
            row.put("index", Integer.valueOf(i));
            rows.add(row);
        }
        return rows;
    }

    /**
     * The user's favourite locations: name, obj (the location) and path.
     */
    public List favorites() throws DSException {
        List rows = new ArrayList();
        String[] kept = (String[]) dssession().getObject(user(), new DSSelectSet("rm_favorites")).get("rm_favorites");
        for (int i = 0; kept != null && i < kept.length; i++) {
            String location = kept[i].substring(kept[i].lastIndexOf('|') + 1);
            Map row = row(null, location, dssession().getObject(new DSHandle(location)).getTitle(), null, null);
            row.put("name", kept[i].substring(0, kept[i].lastIndexOf('|')));
            rows.add(row);
        }
        return rows;
    }

    /**
     * The presets of the page's object, then the user's personal presets: row (edit<i>), obj
     * (whose preset it is) and name.
     */
    public List presets() throws DSException {
        List rows = new ArrayList();
        for (DSHandle holder : new DSHandle[] { handle(), user() }) {
            DSClassificationData[] all = helper(holder).getAllData();
            for (int i = 0; i < all.length; i++) {
                Map row = row("edit" + rows.size(), holder.toString(), null, null, null);
                row.put("name", all[i].getName());
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * What a declaration files: the handles kept for a bulk or wizard declaration, else the page's
     * object, each that has classification data with its handle, title, path, record_type, preset
     * and values (the record's property values in its data). The values are kept in the session,
     * by handle, for the declaration.
     */
    public List declarations() throws DSException {
        HttpSession httpSession = session.getHttpSession();
        List handles = (List) httpSession.getAttribute(PREFIX + "bulk_handles");
        if (handles == null) {
            handles = Arrays.asList(handle());
        }
        List names = Arrays.asList(dssession().getDSClass("Record").createPrototype().getPropNames());
        Map keyed = new HashMap();
        List rows = new ArrayList();
        for (int i = 0; i < handles.size(); i++) {
            DSHandle handle = (DSHandle) handles.get(i);
            DSClassificationData[] all = helper(handle).getAllData();
            if (all.length == 0) {
                continue;
            }
            Map recordValues = new HashMap();
            for (Object o : all[0].getProperties().entrySet()) {
                Map.Entry e = (Map.Entry) o;
                if (names.contains(e.getKey()) && !"".equals(e.getValue())) {
                    recordValues.put(e.getKey(), e.getValue());
                }
            }
            keyed.put(handle.toString(), recordValues);
            String location = all[0].getComponentID().toString();
            Map row = row(null, handle.toString(), dssession().getObject(new DSHandle(location)).getTitle(),
                all[0].getRecordType().toString(), null);
            row.put("title", dssession().getObject(handle).getTitle());
            row.put("preset", all[0].getName());
            row.put("values", recordValues);
            rows.add(row);
        }
        httpSession.setAttribute(PREFIX + "rm_declare_prop_map_keyed_by_handle", keyed);
        return rows;
    }

    /**
     * The mail wizard's step for the page's object: mode, prev and next (the handles filed before
     * and after it), step and steps.
     */
    public Map wizard() {
        Map wizard = new HashMap();
        EmailAttachmentData data = (EmailAttachmentData) session.getHttpSession()
            .getAttribute(PREFIX + "email_filing_mode");
        if (data != null) {
            List handles = data.getHandles();
            int at = handles.indexOf(handle());
            wizard.put("mode", data.getMode());
            wizard.put("step", Integer.valueOf(at + 1));
            wizard.put("steps", Integer.valueOf(handles.size()));
            if (at > 0) {
                wizard.put("prev", handles.get(at - 1).toString());
            }
            if (at >= 0 && at < handles.size() - 1) {
                wizard.put("next", handles.get(at + 1).toString());
            }
        }
        return wizard;
    }

    /**
     * The page's object's records (or, while it is not a record, its predecessor's): rm (the
     * record), predecessor (true for a predecessor's) and chain (the records of its successor
     * chain, oldest first).
     */
    public List history() throws DSException {
        DSObject object = dssession().getObject(handle(),
            new DSSelectSet(new String[] { "isRecord", "rm_instance_handle" }));
        String[] records = (String[]) object.get("rm_instance_handle");
        List rows = new ArrayList();
        for (int i = 0; records != null && i < records.length; i++) {
            List chain = new ArrayList();
            for (DSRMIterator it = dssession().getRMSession().getSuccessorChain(records[i]); it.hasNext(); ) {
                chain.add(it.next());
            }
            Map row = row(null, records[i], null, null, null);
            row.put("rm", records[i]);
            row.put("predecessor", Boolean.valueOf(!object.getIsRecord()));
            row.put("chain", chain);
            rows.add(row);
        }
        return rows;
    }

    private static Map row(String row, String obj, String path, Object recordType, Object fav) {
        Map map = new HashMap();
        map.put("row", row);
        map.put("obj", obj);
        map.put("path", path);
        map.put("record_type", recordType);
        map.put("fav", fav);
        return map;
    }

    private DSSession dssession() {
        return session.getDSSession();
    }

    // the page's object, its first argument
    private DSHandle handle() {
        return session.getWebRequest().getHandle();
    }

    private DSHandle user() {
        return dssession().getLoginPrincipalHandle();
    }

    private DSClassificationHelper helper(DSHandle handle) throws DSException {
        return dssession().getRMSession().makeClassificationHelper(handle);
    }

    // the first value of a parameter kept as a String or a String[]
    private static String value(Map parameterMap, String name) {
        Object value = parameterMap.get(name);
        return value instanceof String[] ? ((String[]) value)[0] : (String) value;
    }
}
