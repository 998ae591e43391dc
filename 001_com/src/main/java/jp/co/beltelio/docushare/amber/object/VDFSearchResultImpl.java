/*
 * Presents a DocuShare query as a paged search result. A constructor rebuilds the query either
 * from XML saved as a paging value under the request's container or from a saved query. items(Map)
 * resolves the offset, page size and properties to fetch, then hands off to the private items
 * method. That method picks a search session (archive, federated member or local), fetches one
 * page and wraps each hit as a VDFObject. Totals are counted lazily by getTotal and cached in
 * totalCount. Federated counts are read from a hit list kept in the HTTP session.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSSavedQuery;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSSortSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSSessionManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.FileFactory;
import jp.co.beltelio.docushare.amber.PropertyFileFactory;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.portlet.XmlUtil;

import org.jdom.Attribute;
import org.jdom.Document;

/**
 *  <p>{@link VDFSearchResult}インターフェース用実装クラス。</p>
 *
 */
public class VDFSearchResultImpl extends VDFBaseProxyObject implements VDFSearchResult {
    /**
     * Shared by every search and count below; setSelectSet and setLimit change it in place, so
     * each call sees the settings left by the previous one.
     */
    private DSQuery dsquery = null;
    private VDFArrayList resultList = null;
    private VDFQueryImpl vdfQuery;
    private DSSearchResultSet resultSet = null;
    private DSResultIterator iter = null;
    // whether the search index was still being built when the search ran
    private boolean indexInProgress = false;

    // The container handle of the component in which the search was done.
    // This is used as the scope for the paging values.
    private String container;
    private ArrayList<String[]> alSelectedProps = new ArrayList<String[]>();
    /**
     * Default application key for paging values when a caller supplies none.
     */
    protected String application = "SearchPaging";
    DSSession dssession = null;
    HttpSession httpSession = null;

    // the usual one
    public VDFSearchResultImpl(VDFSession session, VDFRequestImpl request) throws DSException, DSWebException {
    
        // The container is first read from the request's simple object; if that gives none, the
        // request handle is used instead.
        super(session);

        initialize(request.result());
        if (container == null) {
            DSHandle dshandle = request.getHandle();
            if (dshandle != null) {
                container = dshandle.toString();
            }
        }
        // The query XML must already be stored as a paging value under this container; if it is
        // absent, the post is treated as expired.
        String xmlString = (String)session.getPagingValue(container, application, "xml_query", null);
        if (xmlString == null) {
            throw new DSWebInfoException("expired_post");
        }
        dssession = session.getDSSession();
        dsquery = dssession.parseQueryXML(xmlString);  
        httpSession = session.getHttpSession();
    }

    //used to re-run a saved query
    public VDFSearchResultImpl(VDFSession session,
            DSSavedQuery savedQuery)
            throws DSException, DSWebException {
        // The container stays null on this path, and the query XML comes straight from the saved
        // query.
        super(session);

        // now, build the query
        dssession = session.getDSSession();
        String xml = savedQuery.getQueryString();
        dsquery = session.getDSSession().parseQueryXML(xml);
        httpSession = session.getHttpSession();
    }

    /**
     *  Determine the container handle from the request simple object.
     *
     *  @param simpleObject the request simple object
     *
     */
    private void initialize(VDFSimpleObject simpleObject)
                throws DSException, DSWebException {
        // nothing to read the container from, so leave
        if (simpleObject == null) {
            return;
        }
        Object handleObj;
        HashMap keyKeyMap = new HashMap();
        keyKeyMap = new HashMap();
        // The simple object is looked up with a one-entry map, key "handle", and a non-null result
        // is taken as the container handle string.
        keyKeyMap.put("key", "handle");
        handleObj = simpleObject.get(keyKeyMap);
        if (handleObj != null) {
            container = (String)handleObj;
        }
    }

    /**
     *  The run-time implementation of <code>items()</code>.
     */
    private VDFArrayList items (
        int offset,
        int pageSize,
        DSCompoundSelectSet cs,
        DSSelectSet selectSet,
        String application)
    throws DSException, DSWebException {

        // Must run before fromArchiveServer is read on the next lines, because getSearchSession is
        // what sets that flag.
        DSSession searchSession = getSearchSession();
        if(selectSet!=null){
            dsquery.setSelectSet(selectSet);
        }
        if (fromArchiveServer) {
            if (cs != null)
                iter = searchSession.searchArchive(dsquery, cs, offset + 1, pageSize);
            else
                iter = searchSession.searchArchive(dsquery, offset + 1, pageSize);

        } else {
            // The zero-based offset is passed as offset + 1, so offset 20 with page size 10 asks
            // for the items from position 21 onwards.
            if (cs != null)
                iter = searchSession.search(dsquery, cs, offset + 1, pageSize);
            else
                iter = searchSession.search(dsquery, offset + 1, pageSize);
        }

        // Stores the cached totalCount, which is still -1 if no count has run yet for this object.
        session.setPagingValue_int(
            this.scope_container(),
            application,
            "total",
            totalCount);

        indexInProgress = iter.getIndexingInProgress();

        resultList = new VDFArrayList();
        while (iter.hasNext()) {
            DSResultItem result = iter.nextObject();
            VDFObject vdfobject =
                session.getVDFObject(result.getObject());

            // Only Document hits carry a snippet onto their wrapper.
            if (result.getObject().isTypeOf("Document")) {
                vdfobject.putSnippet(result.getSnippet());
            }

            if (fromArchiveServer) {
                vdfobject.setFromExternalServer(true);
            }

            resultList.add(vdfobject);
        }
        iter.close();
        if (this.mLogger.isDebugEnabled()) {
            this.mLogger.debug(
                "VDFSearchResultImpl.setSearchResultSet: Done.  Filled up resultList with " +
                resultList.size() + " elements");
        }

        // Only the first sort spec whose property has a dot is examined, and the loop breaks after
        // it. For "Object.size", className is "Object" and propName is "size", so the current page
        // is re-sorted locally; other dotted properties leave the server order as it is.
        DSSortSpec[] sortSpecs = dsquery.getSortSpecs();
        int loopCounter = 0;
        while (loopCounter<sortSpecs.length) {
            DSSortSpec  sortSpec        =  sortSpecs[loopCounter];
            String propertyName =  sortSpec.getProperty();

            int index = propertyName.indexOf(".");

            if (index == -1) {
                loopCounter++;
                continue;
            }

            String className = propertyName.substring(0, index);
            String propName = propertyName.substring(index+1);

            if (className.equals("Object") && propName.equals("size")) {
                // An order value of 0 selects ascending size; any other value selects descending.
                if (sortSpec.getOrder() == 0) {
                    Collections.sort(resultList, new SortBySizeAscending());
                }
                else {
                    Collections.sort(resultList, new SortBySizeDescending());
                }
            }
            break;
        }

        return resultList;
    }
    
    /**
     * Orders by class name first and by size within the same class. Checked exceptions are wrapped
     * in RuntimeException because Comparator.compare cannot throw them.
     */
    class SortBySizeAscending implements Comparator<VDFObject> {
        public int compare(VDFObject obj1, VDFObject obj2) {
            try {
                if (obj1.classname().compareTo(obj2.classname())
                        == 0) {
                    return Long.compare(obj1.size(), obj2.size());
                }
                else {
                    return obj1.classname().compareTo(obj2.classname());
                }
            }catch (DSWebException ds) {
                throw new RuntimeException(ds);
            }catch (DSException de) {
                throw new RuntimeException(de);
            }
        }
    }
    
    /**
     * Reverses only the size order within one class name, so the class names themselves stay in
     * ascending order.
     */
    class SortBySizeDescending extends SortBySizeAscending {
        public int compare(VDFObject obj1, VDFObject obj2) {
            int returnValue = 0;
            try {
                returnValue = super.compare(obj1, obj2);
                if (returnValue != 0 && obj1.classname().compareTo(obj2.classname())
                        == 0) {
                    return -returnValue;
                }
            }
            catch (DSException de) {
                throw new RuntimeException(de);
            }
            return returnValue;
        }
    }

    /**
     * Closes the stored result set if one was kept; the page iterator is already closed in items.
     */
    public void close() throws DSException {
        if (resultSet != null) {
            resultSet.close();
        }
    }
    public VDFQuery query() throws DSWebException {
        // the query is the raw one that was specified; offset and
        // collection scope are not taken into account here.

        if (dsquery == null) {
            return null;
        }

        // Built on first use and then reused, so later changes to dsquery are seen through the
        // same wrapper.
        if (vdfQuery == null) {
            vdfQuery = new VDFQueryImpl(session, dsquery);
        }
        return vdfQuery;
    }
    /**
     * -1 means the count has not been computed yet.
     */
    private int totalCount=-1;
    private long unconstrainedTotal=-1;
    public int getTotalCount() throws DSException, DSWebException {
        if (totalCount<0)
        	getTotal();
		return totalCount;
	}

    public int getUnconstrainedTotal() throws DSException, DSWebException {
        // The federated branch of getTotal never sets unconstrainedTotal, so there it stays -1 and
        // every call repeats getTotal.
        if (unconstrainedTotal<0)
        	getTotal();
		return (int)unconstrainedTotal;
	}

    private void getTotal() throws DSException, DSWebException {
    	DSSession searchSession = getSearchSession();
    	// The NO_PROPERTIES select set is left on the query afterwards; items only replaces it
    	// when it passes a plain select set.
    	dsquery.setSelectSet(DSSelectSet.NO_PROPERTIES);
    	// only the count is needed here, so set the query limit to 0;
    	// the original limit is restored afterwards.
    	int currentLimit = dsquery.getLimit() ;
    	// The limit is set to 0 while counting and restored on both return paths, so later page
    	// searches keep the caller's limit.
    	dsquery.setLimit(0);

        DSResultIterator iter = null;
        if(fromArchiveServer) {
            iter = searchSession.searchArchive(dsquery, 1, 1);
        }
        else {
            // A non-empty site ID means a federated search; its count comes from the stored hit
            // list, with no search run.
            String serverId = (String)httpSession.getAttribute("com.cymelia.docushare.current_search_site_id");
            if(serverId!=null && serverId.length() > 0){
                totalCount=federatedCount(serverId);
                if(totalCount>currentLimit)
                    totalCount=currentLimit;
                dsquery.setLimit(currentLimit);
                return;
            }
            iter = searchSession.search(dsquery, 1, 1);
        }
        indexInProgress = iter.getIndexingInProgress();

		unconstrainedTotal = iter.getUnconstrainedTotal();

    	// The count is capped at the query limit, for example an unconstrained total of 1500 with
    	// a limit of 1000 gives 1000.
    	totalCount = unconstrainedTotal > currentLimit ?
        		currentLimit :
        		(int)unconstrainedTotal;

        dsquery.setLimit(currentLimit);
    }

    /**
     * Returns the search count of the first hit-list member whose site ID matches. It returns 0
     * when there is no list or no member matches.
     */
    private int federatedCount(String serverId) throws DSException,DSWebException {
        int count = 0;

            VDFArrayList list =
                (VDFArrayList) httpSession.getAttribute("com.cymelia.docushare.search_hit_list");

            if (list != null) {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    VDFIteratorObject gettingToObject =
                                    (VDFIteratorObject) iterator.next();
                    VDFFedMemberInfo member =
                        (VDFFedMemberInfo) gettingToObject.getEnclosedObject();
                    String siteId = member.getSiteId();

                    if (serverId.equals(siteId)) {
                        count = member.getSearchCount();

                        break;
                    }
                }
            } else {
                count = 0;
            }
        return count;
    }

    /**
     * Offset comes from "offset" and defaults to 0. A non-numeric value makes Integer.parseInt
     * throw NumberFormatException.
     */
    public VDFArrayList items(Map args) throws DSException, DSWebException {
    	// what range of result items does the user want?
    	String offsetStr = (String) args.get("offset");
    	String countStr = (String) args.get("count");
    	String application = (String) args.get("application");
    	if (application == null || application.isEmpty()) {
            application = "SearchPaging";
        }
    	int offset = -1;
    	int count = -1;
        if (offsetStr != null && offsetStr.length() != 0) {
            offset = Integer.parseInt(offsetStr);
        } else {
            offset = 0;
        }
        // An offset past a total that has already been counted starts again at the first page.
        // While the total is still -1, no check is made.
        if (totalCount !=-1 && offset>totalCount)
        	offset = 0;

        if (countStr != null && countStr.length() > 0) {
            count = Integer.parseInt(countStr);
        }

        // The page size is chosen in this order: the explicit "count", then the stored page_size
        // paging value, then the login user's page size, then 10 if the lookup throws.
        if (count <= 0) {
            count = session.getPagingValue_int(
                        this.scope_container(),
                        application,
                        "page_size",
                        -1);

            if (count <= 0) {
                try {
                    count = session.loginUser().pageSize();
                }
                catch (Exception e) {
                    count = 10;
                }
            }
        }
        int pageSize = (count > 0 ? count : 10);

        // The chosen size is saved so later calls without "count" reuse it.
        session.setPagingValue_int(
            this.scope_container(),
            application,
            "page_size",
            pageSize);

        int currentLimit = dsquery.getLimit();
    	// The page is never larger than the query limit, so page size 50 with limit 20 fetches 20.
    	if(pageSize>currentLimit)
    		pageSize=currentLimit;

    	String selectSetFileName = (String)args.get("select_set");
    	String[] selectSetPropNames = null;
        if(selectSetFileName!=null){
        	//check if it is search image store
        	selectSetPropNames = selectSetImageStore(selectSetFileName);
        	if(selectSetPropNames== null){
        		 selectSetPropNames = PropertyFileFactory.getInstance().getPropNames(selectSetFileName);
        	}
        }

        String linkString = (String)args.get("links");
        String [] linkTypesArray = null;
        if(linkString != null){
            // Splits on commas and drops the spaces around them, so "a , b" becomes ["a", "b"].
            linkTypesArray = linkString.split("\\s*,\\s*");
        }

        DSCompoundSelectSet cs = null;
        DSSelectSet selectSet = null;
        // Named properties go through a compound select set that also covers the link types.
        // Without them, a fixed set of six properties is used.
        if(selectSetPropNames!=null){
	        VDFPagingUtility utility = new VDFPagingUtility(session);
	        cs = utility.createDSCompoundSelectSet(new DSSelectSet(selectSetPropNames), linkTypesArray);
        }
        else{
        	selectSet = new DSSelectSet(new String[]{"title", "create_date", "summary", "description", "author", "userLevel"});
        }
    	return items(offset, pageSize, cs, selectSet, application);
    }

    /**
     * Returns null unless the name starts with "file/", which tells the caller to fall back to
     * property files.
     */
    private String[] selectSetImageStore(String selectSetString) throws DSException, DSWebException {
        String[] selectSetNameArray = null;
        if( selectSetString.startsWith("file/")){
        	List<String> propNameList = new ArrayList<String>();
        	FileFactory factory = FileFactory.getInstance();
        	String name = "FCRUI";
            // Any name containing "ImageStore" loads that XML document; all others load "FCRUI".
            if (selectSetString.indexOf("ImageStore") != -1) {
            	name = "ImageStore";
            }
        	Document imageStoreDocument = factory.getXmlDocument(name, dssession.getLocale());
        	XmlUtil util = new XmlUtil();
        	// A missing session class name becomes the text "null" through String.valueOf, so the
        	// XPath then matches no class.
        	String requestedClass = session.get_value("search_classname", null);
        	// Selects the name attributes of every property listed for the requested class on the
        	// search page.
        	String xpath = "/image_store/pages/page[@name='search']/classes/class[@name=" + xpathLiteral(String.valueOf(requestedClass)) + "]/properties/property/@name";
        	List propsList = util.selectNodes(imageStoreDocument, xpath);
        	Iterator i = propsList.iterator();
        	while (i.hasNext()) {
        		Object nextObject = i.next();
        		if (nextObject instanceof Attribute) {
        			Attribute attr = (Attribute) nextObject;
        			String value = attr.getValue();
        			propNameList.add(value);
        		}
        	}
        	// Names from IMSearchSelectSet are appended after the image-store ones, and any
        	// duplicates are kept.
        	String[] searchSelectSetNames = PropertyFileFactory.getInstance().getPropNames("IMSearchSelectSet");
        	for (int propIndex = 0; propIndex < searchSelectSetNames.length; propIndex++) {
        		propNameList.add(searchSelectSetNames[propIndex]);
        	}
        	selectSetNameArray = propNameList.toArray(new String[propNameList.size()]);
        }
        return selectSetNameArray;
    }

    // quotes a value as an XPath string literal, using concat() when it contains single quotes
    private static String xpathLiteral(String value) {
        // A value without single quotes is just wrapped in them. Otherwise each quote is spliced
        // in through concat, so O'Brien becomes concat('O', "'", 'Brien').
        if (value.indexOf('\'') == -1) {
            return "'" + value + "'";
        }
        StringBuilder literal = new StringBuilder("concat('");
        literal.append(value.replace("'", "', \"'\", '"));
        literal.append("')");
        return literal.toString();
    }

    /**
     * Set again on every getSearchSession call and read right after it by items and getTotal.
     */
    private boolean fromArchiveServer = false;
    private DSSession getSearchSession() throws DSException, DSWebException {
        DSSession searchSession = null;
        // The archive flag is always read under "SearchPaging", whatever application the caller
        // used.
        fromArchiveServer = session.getPagingValue_boolean(
                                this.scope_container(),
                                "SearchPaging",
                                "dsarchive",
                                false);

        String serverId = (String)httpSession.getAttribute("com.cymelia.docushare.current_search_site_id");
        if (fromArchiveServer) {
            // The archive session is created for the current login principal and takes on the
            // current session's locale. A null session stops the search with DSBadStateException.
            searchSession = DSSessionManager.getInstance().
                                createArchiveSession(dssession.getLoginPrincipalHandle());

            if (searchSession == null) {
                throw new DSBadStateException("Archive_Server");
            }
            searchSession.setLocale(dssession.getLocale());
        }
        else if( serverId != null && serverId.length() > 0){
            DSServerID dsServerId = new DSServerID(serverId);
            // A federated search runs on the member session for the stored site ID; otherwise the
            // user's own session is used.
            searchSession = dssession.getMSession().getSession(dsServerId);
        }
        else
            searchSession = dssession;

        DSLoginPrincipal sitePrin = searchSession.getLoginPrincipal();
        // Records which principal ran the search, for whichever session was chosen.
        httpSession.setAttribute("com.cymelia.docushare.current_search_login_principal",sitePrin);

		return searchSession;
    }

    /**
     * Uses the query's first collection scope handle, not the container field. It falls back to
     * "Site" when there is no scope, no handles, a null first handle or an empty string.
     */
    public String scope_container() throws DSWebException, DSException {
    	String containerHandle = "Site";
		DSCollectionScope collScope = dsquery.getCollectionScope();
		if (collScope != null) {
			DSHandle[] scopeHandles = collScope.getCollections();
			if (scopeHandles != null && scopeHandles.length > 0 && scopeHandles[0] != null) {
				containerHandle = scopeHandles[0].toString();
				if (containerHandle.length() == 0) {
					containerHandle = "Site";
				}
			}
		}
		return containerHandle;
	}

    public String toExternalForm() {
    	return "[Search result object]";
    }

    public boolean getIndexingInProgress(){
        return indexInProgress;
    }

    public String pageRangeSelector(Map args) throws DSWebException, DSException {
    	String offsetStr = (String) args.get("offset");
    	// Uses the same page-size order as items, but reads "page_size" instead of "count" and
    	// never resets the offset.
    	String countStr = (String)args.get("page_size");
    	String application = (String)args.get("application");
        if (application==null || application.length()==0) {
            application="SearchPaging";
        }
        int offset=-1;
        int count=-1;
        if (offsetStr != null && offsetStr.length() != 0) {
            offset = Integer.parseInt(offsetStr);
        } else {
            offset = 0;
        }
        if (countStr != null && countStr.length() > 0) {
            count = Integer.parseInt(countStr);
        }

        if (count <= 0) {
            count = session.getPagingValue_int(
                        this.scope_container(),
                        application,
                        "page_size",
                        -1);

            if (count <= 0) {
                try {
                    count = session.loginUser().pageSize();
                }
                catch (Exception e) {
                    count = 10;
                }
            }
        }
        int pageSize = (count > 0 ? count : 10);

        session.setPagingValue_int(
            this.scope_container(),
            application,
            "page_size",
            pageSize);

        VDFPagingUtility utility = new VDFPagingUtility(session);
    	// getTotalCount may run the count search here if no total is cached yet.
    	String rangeSelector = utility.rangeSelectionWithShowAll(offset, pageSize, this.getTotalCount());

    	return rangeSelector;
	}

    public boolean lastPage(Map args) throws DSWebException, DSException {
        VDFPagingUtility utility = new VDFPagingUtility(session);
        return utility.isLastPage(args);
    }

    /**
     * The application key here is "appl", not "application".
     */
    public int validateOffset(Map args) throws DSWebException,DSException {
        String  appl = (String)args.get("appl");
        if (appl==null || appl.isEmpty()) {
            appl = "SearchPaging";
        }

        String offsetStr = (String) args.get("offset");
        int offset =-1;
        if (offsetStr != null && offsetStr.length() != 0 ) {
            offset = Integer.parseInt(offsetStr);
            // An offset at or past the total is reset to 0 and saved; for example, with a total of
            // 30, offset 30 becomes 0. A missing offset also gives 0 but is not saved.
            if(offset>=this.getTotalCount()) {
                offset = 0;
                session.setPagingValue_int(
                    this.scope_container(),
                    appl,
                    "offset",
                    offset);
            }
        } else {
            offset = 0;
        }
        return offset;
    }

    /**
     * The local totalCount hides the cached field, which stays unchanged. The result is 0 when
     * "serverID" is missing or empty.
     */
    public int getFederatedServerCount(Map args) throws DSException,DSWebException {
        int totalCount = 0;
        String serverId = (String)args.get("serverID");
        if(serverId!=null && serverId.length() > 0){
            int currentLimit = dsquery.getLimit();
            totalCount=federatedCount(serverId);
            if(totalCount>currentLimit)
                totalCount=currentLimit;
        }
        return totalCount;
    }

    /**
     * Each member's count is capped at the limit before adding, so with limit 100, counts of 150
     * and 40 give 140.
     */
    public int getFederatedTotalCount() throws DSException,DSWebException {
        int Totalcount = 0;
        int currentLimit = dsquery.getLimit();
        VDFArrayList list =
                    (VDFArrayList) httpSession.getAttribute("com.cymelia.docushare.search_hit_list");
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                VDFIteratorObject gettingToObject =
                                (VDFIteratorObject) iterator.next();
                VDFFedMemberInfo member =
                    (VDFFedMemberInfo) gettingToObject.getEnclosedObject();
                int count = member.getSearchCount();
                if(count>currentLimit )
                    count=currentLimit ;
                Totalcount+=count;
            }
        }
        return Totalcount;
    }

}
