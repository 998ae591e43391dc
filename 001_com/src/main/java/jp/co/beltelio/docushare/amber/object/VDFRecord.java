package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.rm.DSClassificationData;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Records classification from the classification pages' values: preset names and the
 * classification data kept for an object.
 */
public interface VDFRecord extends VDFProxyObject {

    /**
     * Returns the preset name for the values and puts it into them as "preset_name".
     */
    public String computePresetName(Map parameterMap);

    /**
     * Makes the classification data for the location and record type from the values and keeps
     * it for the object under the preset name.
     */
    public DSClassificationData saveClassificationData(WebRequest request, DSHandle handle,
        String componentId, String recordType, Map parameterMap) throws DSWebException, DSException;

    /**
     * As saveClassificationData, but if temporary the data is only made, not kept.
     */
    public DSClassificationData tempSaveClassificationData(WebRequest request, DSHandle handle,
        String componentId, String recordType, Map parameterMap, boolean temporary)
        throws DSWebException, DSException;
}
