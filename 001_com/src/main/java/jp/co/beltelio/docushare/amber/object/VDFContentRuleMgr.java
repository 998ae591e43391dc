/*
 * Declares what a content rule manager proxy offers to pages: counting and listing rules one page
 * at a time, building the page range selector, checking offsets and the last page, and finding
 * objects a rule could be duplicated onto. Arguments arrive as a Map of request values.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;

import java.util.ArrayList;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

public interface VDFContentRuleMgr extends VDFProxyObject {

	public abstract int getAllContentRuleCount();

	public abstract VDFArrayList getAllContentRules(Map args);

	public abstract String pageRangeSelector(Map args) throws DSWebException,
			DSException;

	public abstract boolean lastPage(Map args) throws DSWebException,
			DSException;

	public abstract int validateOffset(Map args) throws DSWebException,
			DSException;

	public abstract String getApplicationName();

	public abstract String getScope();

	public abstract VDFArrayList getPossibleDuplicateDestinations(Map argmap);

	public abstract void filterObjects(DSSession dssession, DSClass searchClassScope, ArrayList<DSObject> objs, String queryString, String sortBy, boolean searchAllSpaces) throws DSWebException, DSException;

	/**
	 * Implementations that don't override this return null, not an empty list, so callers must
	 * check for null.
	 */
	default VDFArrayList getSelectedDuplicateDestinations(Map argmap) {
		return null;
	}

}
