/*
 * Serves content rules to paged views and finds objects a chosen rule could be duplicated onto.
 * Content rules are Subscription objects whose workflow_name is _DSPropertyDefinedWorkflow.
 * Listing and counting query the DocuShare session directly. The total, the page size and a reset
 * offset are written to the session's paging values under the Site scope and the
 * contentRuleMgrPaging application. getPossibleDuplicateDestinations collects the objects the rule
 * already applies to, searches by title through filterObjects, and drops both those objects and
 * ones already selected. In the list methods, DSException and DSWebException are printed, and the
 * method returns an empty or partial list instead of throwing.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.query.DSSpaceScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

public class VDFContentRuleMgrImpl
extends VDFBaseProxyObject
implements VDFContentRuleMgr
{

    // The request for which the VDF context was established.
    private VDFRequest request;

    // The application within which paging is performed
    public static final String CRMGR_APPLICATION = "contentRuleMgrPaging";

    // The scope within which paging is performed
    public static final String SCOPE = "Site";

    /*
    ** Constructs a proxy based on the given session and request.
    */
    protected VDFContentRuleMgrImpl( VDFSession session, VDFRequestImpl request ) {

        super( session );
        this.request = request;
    }


    /*
    ** This proxy has no external string form.
    */
    public String toExternalForm( )
        throws DSWebException {

        return null;
    }
    
    public int getAllContentRuleCount() {
    	// Uses the same class and property filter that getAllContentRules lists. On DSException
    	// the count falls back to 0, which makes validateOffset reset any positive offset.
    	int ruleCount;
		try {
			ruleCount = this.session.getDSSession().getInstanceCount("Subscription",
							"workflow_name", new String[] {"_DSPropertyDefinedWorkflow" });
			return ruleCount;
		} catch (DSException e) {
			e.printStackTrace();
			return 0;
		}
    }
    
    public VDFArrayList getAllContentRules(Map args) {
    	String strOffset = (String) args.get("offset");
    	String strPageSize = (String) args.get("page_size");
    	
    	VDFArrayList list = new VDFArrayList();
		try {
			DSObjectIterator iterator;
			// Integer.valueOf throws NumberFormatException for a missing or non-numeric offset or
			// page_size, and nothing here catches it, so both arguments must be present.
			int offset = Integer.valueOf(strOffset);
			int pageSize = Integer.valueOf(strPageSize);
			iterator = this.session.getDSSession().instances("Subscription", null, "workflow_name",
							new String[] {"_DSPropertyDefinedWorkflow" });
			// The full match count is stored as the paging total before anything is skipped, so it
			// covers every rule, not just this page.
			this.session.setPagingValue_int(SCOPE, CRMGR_APPLICATION, "total", iterator.size());
			int index = 0;
		    // Reads from the start of the iterator and stops after offset+pageSize objects.
		    // Example: offset 20 and page size 10 read items 0-29 and keep 20-29; if only 25
		    // exist, the page holds 5.
		    while (iterator.hasNext() && index < offset + pageSize) {
		    	DSSubscription sub = (DSSubscription) iterator.nextObject();
		    	// The post-increment compares the index before counting this object, so with
		    	// offset 0 the first object is kept.
		    	if (index ++ < offset) {
			    	continue;
			    }
		    	list.add(this.session.getVDFObject(sub));
		    }
		} catch (DSException e) {
			e.printStackTrace();
		} catch (DSWebException e) {
			e.printStackTrace();
		}
		return list;
    }

    public String pageRangeSelector( Map args )
    	throws DSWebException, DSException
    {
    	String offsetStr = (String) args.get("offset");
    	String countStr = (String) args.get("page_size");
        String  field = (String)( args.get( "field" ));
        int offset = -1;
        int count = -1;
        // A missing or empty offset means the first page. An empty page_size leaves count at -1,
        // which selects the user's page size below.
        if (offsetStr != null && offsetStr.length() != 0){
            offset = Integer.parseInt( offsetStr );
        } else {
        	offset = 0;
        }
        if (countStr != null && countStr.length() > 0) {
            count = Integer.parseInt( countStr );
        }
        if ( field == null ) {
          field = "";
        }

    	int pageSize;
        // With no positive page_size, the logged-in user's page size is used, or 10 if reading it
        // fails, and that size is saved as the paging page_size. An explicit page_size is used as
        // given and not saved.
        if (count <= 0) {
	        try {
				pageSize = session.loginUser().pageSize();
			} catch (Exception e) {
				pageSize = 10;
			}
	        this.session.setPagingValue_int(SCOPE, CRMGR_APPLICATION, "page_size", pageSize);
        } else {
        	pageSize = count;
        }

        VDFPagingUtility utility = new VDFPagingUtility(session);
        // The total comes from a fresh count, not the stored paging total.
        String rangeSelector = utility.rangeSelectionWithShowAll(offset, pageSize, this.getAllContentRuleCount(), field);

        return  rangeSelector ;
    }

    public boolean lastPage( Map args )
    	throws DSWebException, DSException
    {
		VDFPagingUtility utility = new VDFPagingUtility(session);
		// Delegates entirely to VDFPagingUtility, which receives the same argument map.
		return utility.isLastPage(args);
	}

    public int validateOffset( Map args )
    	throws DSWebException, DSException
    {
    	String offsetStr = (String) args.get("offset");
        int offset = -1;
        if (offsetStr != null && offsetStr.length() != 0){
            offset = Integer.parseInt( offsetStr );
        } else {
        	// No offset means the first page, and the stored paging offset is left alone.
        	return 0;
        }
        // If offset >= total content rule count, revert to 0
        if (offset >= this.getAllContentRuleCount()) {
	    	// Example: with 25 rules, offset 30 becomes 0 and the stored offset is reset to 0,
	    	// while offset 20 is returned unchanged.
	    	offset = 0;
	        this.session.setPagingValue_int(SCOPE, CRMGR_APPLICATION, "offset", 0);
        }
    	return offset;
    }

    public String getApplicationName() {
    	return CRMGR_APPLICATION;
    }

    @Override
	public String getScope() {
		return SCOPE;
	}


	public VDFArrayList getPossibleDuplicateDestinations(Map argmap){
			
			VDFArrayList list = new VDFArrayList();
			try {
				String subscriptionHandle = (String)argmap.get("handle");
				String queryString = (String)argmap.get("queryString");
				String sortBy = (String)argmap.get("sortBy");
				String selectedObj = (String)argmap.get("selectedObj");
				// selectedObj must be present even when sortBy is empty, because it is trimmed and
				// split before that check. The pieces are compared to handle strings below.
				ArrayList<String> selectedObjArray = new ArrayList<String> (Arrays.asList(selectedObj.trim().split(",")));
				
				// An empty sortBy returns an empty list, just as filterObjects adds nothing
				// without one.
				if(sortBy == null || sortBy.length() == 0)
					return list;
				
				
				DSObject dsObj = this.session.getDSSession().getObject(new DSHandle(subscriptionHandle));
				DSSubscription dsSub = (DSSubscription) dsObj;
				// Gathers every object the rule is applied to, so they can be excluded from the
				// results.
				DSObjectIterator dsObjectsCRAplliedOnIterator = dsSub.getSources("subscription", true, null);
				ArrayList<DSObject> dsObjectsCRAplliedOn = new ArrayList<DSObject>();
				while(dsObjectsCRAplliedOnIterator.hasNext()){
					DSObject dsObjectCRAplliedOn = dsObjectsCRAplliedOnIterator.nextObject();
					dsObjectsCRAplliedOn.add(dsObjectCRAplliedOn);
				}
				// The first such object's class sets the class searched. The rule must apply to at
				// least one object, or get(0) throws IndexOutOfBoundsException.
				DSClass searchClassScope = dsObjectsCRAplliedOn.get(0).getDSClass();

				if(queryString != null && !queryString.isEmpty()){
					ArrayList<DSObject> filteredObjects  = new ArrayList<DSObject>();
					// Passing true searches across all spaces.
					this.filterObjects(this.session.getDSSession(), searchClassScope, filteredObjects, queryString, sortBy, true);
					System.out.println("VDFContentRuleMgrImpl:getPossibleDuplicateDestinations: Possible destinations for duplicating CR " + filteredObjects);

					for (DSObject object : filteredObjects) {
						// An object is offered only if the rule doesn't already apply to it
						// (contains uses DSObject equals) and its handle string isn't among the
						// selected ones.
						if(!dsObjectsCRAplliedOn.contains(object) && !selectedObjArray.contains(object.getHandle().toString()))
							list.add(this.session.getVDFObject(object));
					}
				}
			} catch (DSException e) {
				e.printStackTrace();
			} catch (DSWebException e) {
				e.printStackTrace();
			}
			return list;
		}
		
		public void filterObjects (DSSession dssession, DSClass searchClassScope, ArrayList<DSObject> objs, String queryString, String sortBy, boolean searchAllSpaces) throws DSWebException, DSException{
			System.out.println("VDFContentRuleMgrImpl:filterObjects: Filter objects called for class scope " + searchClassScope + ". Query String --> " + queryString + ". Sort By --> " + sortBy);
			// Without sortBy, objs is left unchanged.
			if ( sortBy == null || sortBy.length() == 0 ) {
				return;
			}
			
			/* construct condition for query */
			StringBuffer filter = new StringBuffer();
			// Adds asterisks around the query unless they are already there, so the title matches
			// the text anywhere. For example, abc becomes *abc*, and *abc becomes *abc* with only
			// the trailing one added.
			if(!queryString.startsWith("*"))
				filter.append("*");
			filter.append(queryString);
			if(!queryString.endsWith("*"))
				filter.append("*");
	
			/* construct query */
			DSSelectSet select = new DSSelectSet(new String[] { "title", "isRecord", "space" });
			String legalSrcClasses[] = new String[1];
			legalSrcClasses[0] = searchClassScope.getName();
			DSCollectionScope collectionScope = null;
			DSQueryExp nextExp = DSQuery.matches("Object.title", filter.toString());
			DSSortSpec sortspec[] = new DSSortSpec[1];
			sortspec[0] = new DSSortSpec("Object.title");
			// Limits results to the single class name, sorts by title and caps results at 100000.
			DSQuery dsquery = new DSQuery(nextExp, select, collectionScope, legalSrcClasses, sortspec, 100000);
			/* set the search scope */
			String thisSpace;
			// When searchAllSpaces is false, the search is limited to the session's current space,
			// or to a one-space name when the session has none.
			if(!searchAllSpaces){
				thisSpace = dssession.getSpace();
				if ( thisSpace == null ) {
					thisSpace = " ";
				}
			
				dsquery.setSpaceScope( new DSSpaceScope( new String[] { thisSpace } ) );
			}
			/* perform search */
			DSResultIterator resultIter = dssession.search(dsquery, 0, 100000);
			while (resultIter.hasNext()) {
				DSObject obj = resultIter.nextObject().getObject();
				DSHandle objHandle = obj.getHandle();
				// Only objects the session user can manage are appended to the caller's list,
				// which is filled in place, so existing entries stay.
				if(obj.canManage())
					objs.add(obj);
			}
			// Handle strings are compared as text, so where only digits differ, 10 sorts before 9.
			// Any other sortBy value keeps the title order from the query.
			if(sortBy.equalsIgnoreCase("Handle")){
				System.out.println("VDFContentRuleMgrImpl:filterObjects Sorting by handle.");
				if(objs.size()>0){
					//Sort ascending by handle string
					Collections.sort(objs, new Comparator<DSObject>() {
						@Override
						public int compare(DSObject object1, DSObject object2) {
							return object1.getHandle().toString().compareTo(object2.getHandle().toString());
						}
					});
				}
				
			}
			resultIter.close();
		}
		
	/**
	 * Returns proxies for the objects whose handles are listed, comma-separated,
	 * in the "selectedObj" argument.
	 */
	@Override
	public VDFArrayList getSelectedDuplicateDestinations (Map argmap){
		VDFArrayList list = new VDFArrayList();
		try {
			String selectedObj = (String)argmap.get("selectedObj");
			// Unlike getPossibleDuplicateDestinations, a missing or empty selectedObj here yields
			// an empty list.
			if(selectedObj == null || selectedObj.length() == 0)
				return list;
			
			ArrayList<String> selectedObjArray = new ArrayList<String> (Arrays.asList(selectedObj.trim().split(",")));
			Iterator<String> it = selectedObjArray.iterator();
			while(it.hasNext()){
				String objectHandle = (String) it.next();
				// Each comma-separated piece is used as a handle as given. A DSException on any
				// handle ends the loop, and the method returns the proxies built so far.
				list.add(this.session.getVDFObject(new DSHandle(objectHandle)));
			}
			
		} catch (DSException e) {
			e.printStackTrace();
		} catch (DSWebException e) {
			e.printStackTrace();
		}
		return list;
	}
}
