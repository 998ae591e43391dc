package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;

import java.util.Arrays;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Records classification. The values are the classification pages' parameters: preset_name,
 * favorite_id or location_id, record_type, wizard_emailFileMode (single, separate or both) and
 * retain_all_versions (set to keep all versions).
 */
public class VDFRecordImpl extends VDFBaseProxyObject implements VDFRecord {

    private static final String[] FILING_MODES = { "", "single", "separate", "both" };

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

    public DSClassificationData tempSaveClassificationData(WebRequest request, DSHandle handle,
        String componentId, String recordType, Map parameterMap, boolean temporary)
        throws DSWebException, DSException {
        int filingMode = Arrays.asList(FILING_MODES).indexOf(value(parameterMap, "wizard_emailFileMode"));
        DSClassificationData data = new DSClassificationData(computePresetName(parameterMap),
            new DSRMComponentID(componentId), new DSRMRecordType(recordType), parameterMap,
            Math.max(filingMode, 1), parameterMap.get("retain_all_versions") != null);
        if (!temporary) {
            request.getDSSession().getRMSession().makeClassificationHelper(handle)
                .saveClassificationData(data, data.getName(), false);
        }
        return data;
    }

    // the first value of a parameter kept as a String or a String[]
    private static String value(Map parameterMap, String name) {
        Object value = parameterMap.get(name);
        return value instanceof String[] ? ((String[]) value)[0] : (String) value;
    }
}
