package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.AclUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSEvent;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSWeblog;
import com.cymelia.docushare.object.DSWeblogEntry;
import com.cymelia.docushare.object.DSWikiPage;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.workflow.DSOrTask;
import com.cymelia.docushare.workflow.DSRoutingTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.DefaultDSAsynchronousTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSPagedObjectBean;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.XMLWebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.Restful;

import org.jdom.Document;

/**
 * Adds an object to the DocuShare hierarchy.
 *
 * <B>Overview:</B>
 * <P>
 * The object being created is added to the container identified by the
 * request handle, with its class given by the request classname.
 * Entries added to a moderated weblog by a user without the required
 * access are added as drafts and routed through a moderation workflow.
 * </P>
 *
 * <B>Exceptions:</B>
 * <PRE>
 * DSWebIncompleteException
 * </PRE>
 * <PRE>
 * DSException
 * </PRE>
 *
 */
public class ApplyAdd implements WebCommand, XMLPostable
{
	@Override
	public Document xmlPost(XMLWebRequest request)
	throws DSWebException, DSException
	{
		// Both entry points share doApplyAdd. The XML post returns the new object's properties
		// document instead of redirecting.
		DSHandle newObjHandle = doApplyAdd(request);
		
		Restful rest = (Restful) request.getVDFObject(newObjHandle);
		Document returnedDoc = rest.get("/properties");
		
		return returnedDoc;
	}

    // Add an object based on a series of request parameters
    @Override
    public void run(WebRequest request) throws DSWebException, DSException
    {
        DSHandle newObjHandle = doApplyAdd(request);

        // By default the redirect goes to the new object itself. An event added from a calendar
        // view redirects to an unpadded year/month/day path instead.
        String redirectURL = newObjHandle.toExternalForm();
      
		DSSession dssession = request.getDSSession();
		String classname = request.getClassname();
		DSClass dsclass = dssession.getDSClass(classname);
		if (dsclass.getOriginalClassName().equals("Event"))
		{
			String parentHandleString = request.getHandle().toString();
			String calendarView = request.getParameter("view");
			if (calendarView != null && calendarView.length() >0)
			{
				// For example, view "month" with parent handle string H gives "month/H" as
				// vdf_results.
				String newVdfResults = calendarView + "/" + parentHandleString;
				request.getParameterMap().put("vdf_results", 
						new String[]{newVdfResults});
				DSEvent curEvent = (DSEvent) dssession.getObject(newObjHandle,
						new DSSelectSet(new String[] {"year","month"}));
				String eventYear = Integer.toString(curEvent.getYear());
				String eventMonth = Integer.toString(curEvent.getMonth());
				String eventDay = Integer.toString(curEvent.getDay());
				redirectURL = eventYear +"/" + eventMonth + "/" + eventDay;
			}
		}

        request.redirectTo("Services", redirectURL);
    }

    
    /**
     * This is the core of the Apply Add command that is independent of returning a redirect
     * or returning an XML post
     *
     */
    private DSHandle doApplyAdd(WebRequest request)
	throws DSWebException, DSException
    {
    	
        // Get handle (i.e. the collection to be added to)
        DSHandle parentHandle = request.getHandle();
        // Missing handle or class is reported as incomplete before any session work.
        if(parentHandle == null){
            throw(new DSWebIncompleteException("handle"));
        }
      
        //  Classname -- the class of the new object
        String classname = request.getClassname();
        if(classname == null){
            throw(new DSWebIncompleteException("class"));
        }
      
        DSSession dssession = request.getDSSession();
        DSClass dsclass = dssession.getDSClass(classname);
        DSConfig dsConfig = (ConfigManager.getInstance()).getDSConfig();

        // Create properties prototype based on class in dsclass object
        DSProperties props = null;
        
        // Event classes build their prototype through ApplyAddEvent, chosen by the original class
        // name rather than the request classname.
        if (dsclass.getOriginalClassName().equals("Event"))
        {
        	props = ApplyAddEvent.createPrototype(request, dsclass);
        } else {
	        props = createPrototype(request, dsclass);
        }

        //  Validates to ensure each required property has a non-null value
        validateProps(props, request);

        // Create DSObject for target object from supplied parent collection handle
        DSObject parent = dssession.makeEmptyObject(parentHandle);

		String collection = parentHandle.getClassName();

		//  Decide what type of link to use for adding the new object
		//  to the parent collection.
		String linkType = null;
		// Set only for a weblog entry added to a moderated weblog when checkPermissions(1) fails.
		// It drives the draft link, the null ACL and the moderation workflow.
		boolean whoaThereHorsey = false;
		
		DSAclEntry[] aclEntries = null;
		
		// Link rules are tried in order and the first match wins, since later checks run only
		// while linkType is still null. For a weblog entry going into a weblog, this first rule
		// always decides.
		if (linkType == null && (parent instanceof DSWeblog) &&
				dssession.isTypeOf(classname, "WeblogEntry")) {
			if (((DSWeblog)parent).getIsModerated()) {
				if(!(parent.checkPermissions(1))){
					//  weblog is moderated and user lacks the required access to it
					whoaThereHorsey = true;
					linkType = "draftWeblog";
				} else {
					linkType = "weblog";
				}
			} else {
				linkType = "weblog";
			}
		}

		// A weblog added to a document or wiki page is linked as an annotation of it.
		if (linkType == null &&
				dssession.isTypeOf(classname, "Weblog") &&
				((parent instanceof DSDocument) || (parent instanceof DSWikiPage))) {
			linkType = "annotation";
		}

		// A weblog entry whose parent is another weblog entry is linked as an annotation.
		if (linkType == null && dssession.isTypeOf(classname, "WeblogEntry")) {
			if (parent instanceof DSWeblog) {
				linkType = "weblog";
			} else if (parent instanceof DSWeblogEntry) {
				linkType = "annotation";
			}
		}
		
		//  Make sure we have a link type
		
		if ( linkType == null)
		{
			// Anything unmatched falls back to the session's link type for this parent class and
			// child class pair.
			linkType = dssession.getContainerLinkType(parentHandle.getClassName(), classname);
		}

		// Drafts on a moderated weblog get no calculated ACL
		if (whoaThereHorsey) {
			aclEntries = null;
		} else {
			aclEntries = AclUtil.calculateAclEntries(parent, request.getInherit(), dssession);
		}
        DSHandle newObjHandle = null;
        
        // create the object
		newObjHandle = dssession.createObject(props, linkType, parent, null, aclEntries);
        
		// A draft weblog entry on a moderated weblog is routed for approval
		if (whoaThereHorsey && dssession.isTypeOf(newObjHandle.getClassName(), "WeblogEntry")) {
			DSWeblogEntry weblogEntry = (DSWeblogEntry)dssession.makeEmptyObject(newObjHandle);
			// Drafts got no calculated ACL, so only the inherit preference from the request is
			// stored on them.
			AclUtil.persistPermissionPreference(weblogEntry, request.getInherit());
			
			// A null admin session makes createModerationWorkflow open its own.
			createModerationWorkflow(weblogEntry, parent, request.getAdminSession(), null, null);
		}
        
		SessionDataManager dataMgr = SessionDataManager.getInstance();
		
		// The cached paged listing and associated-collection data for this request id are dropped,
		// so later views include the new object.
		dataMgr.remove(request.getId(), DSPagedObjectBean.createKey());
		
		// The key is per space; with no space the suffix is empty.
		String associatedCol = "com.cymelia.docushare.associatedCollection" + ((dssession.getSpace() == null) ? "" : dssession.getSpace());

		dataMgr.remove(request.getId(), associatedCol);
		// Report the newly-created item to the user
		HashMap<String, String> user_msg = new HashMap<String, String>();
		user_msg.put("provider", "Add");
		user_msg.put("type", "info");
		// The title is passed through xss_safe_value before it goes into the message.
		user_msg.put("message", dsConfig.getMessage("dsadd.added", 
			new Object[]{request.getCommandBase(), 
			newObjHandle.toString(), 
			AmberUtility.xss_safe_value((String)props.getPropValue("title"))},
			request.getLocale()));
		request.getVDFSession().set_user_msg(user_msg);
        
        return newObjHandle;
    }

	/*
	 *	Creates a prototype object using values from the request.
	 */
	public static DSProperties createPrototype(WebRequest request, DSClass dsclass) 
	throws DSException, DSWebException
	{
		DSProperties props;
		DSPropDesc[] propDescs;


		// Create Prototype object
		props = dsclass.createPrototype();

		// get properties from the request
		propDescs = dsclass.getPropDescs();
    
		// Step through each property in the dsclass object
		for(int i=0 ; i < propDescs.length ;i++)
		{
			DSPropDesc propDesc = propDescs[i];

			//check multi valued with single value property
			Object value = null;
			if (propDesc.isMultiValued())
			{
				String temp[] = request.getParameterValues(propDesc.getName());
				
				// Posted values take precedence, and the "_commaList" parameter is read only when
				// none were posted. StringTokenizer skips empty tokens and does not trim, so
				// "a,,b" gives ["a","b"] and "a, b" gives ["a"," b"].
				if (temp==null || temp.length<=0)
				{
					//not found in post: read the comma separated list
					String commaList = request.getParameter(propDesc.getName()+"_commaList");
					if (commaList !=null && commaList.length() >0)
					{
						StringTokenizer tokenizer=new StringTokenizer(commaList,",",false);
						if (commaList.indexOf(",") != -1)
						{
							String tempAsArray[] = new String[tokenizer.countTokens()];
							int currToken = 0;
							while(tokenizer.hasMoreTokens())
							{
								tempAsArray[currToken++]=tokenizer.nextToken();
							}
							value = tempAsArray;
						} else {
							// A list with no comma is kept as a one-element array.
							String tempAsArray[] = new String[1];
							tempAsArray[0] = commaList;
							value = tempAsArray;
						}
					}
				} else {
					// convert the String[] from post to Object[] and strip blank values
					List<String> newtemp = new ArrayList<String>();
					if (temp != null)
					{
						for (int k =0; k<temp.length; k++) {
							// Posted values are trimmed, and blanks and the "b_l_a_n_k" marker are
							// dropped. If nothing remains, a required property fails here;
							// otherwise value stays null and nothing is set.
							temp[k] = temp[k].trim();
							if (temp[k].length() >0 && !temp[k].equals("b_l_a_n_k")){
								newtemp.add(temp[k]);
							}
						}
					}
					if (newtemp.size() >0)
					{
						value = newtemp.toArray(new String[newtemp.size()]);
					} else {
						if(propDesc.isRequired()) {
							throw new DSWebIncompleteException(propDesc.getPropLabel(request.getLocale()));
						}
					}
				}
				
			} else {
				//a required object property left blank is missing
				if(propDesc.isRequired()){
					// For a required type 20 property, the "b_l_a_n_k" marker means nothing was
					// chosen, so it is rejected before the value is read.
					if(propDesc.getType() == 20){
						String temp = request.getParameter(propDesc.getName());
						if(temp != null && temp.equals("b_l_a_n_k")){
							throw new DSWebIncompleteException(propDesc.getPropLabel(request.getLocale()));
						}
					}
				}
				//get property from the request
				value = request.getParameter(propDesc);            
				// For type 4 values that parsed to a Date, the separate fields name+"date_hr" and
				// name+"date_mm" are added on top. For example, "14" and "30" add 14 hours and 30
				// minutes. Both fields must be present and numeric, or Integer.parseInt throws
				// NumberFormatException.
				if (propDesc.getType() == 4 && value != null && !"".equals(value))
				{
					String className = value.getClass().getCanonicalName();
					if (className.equals("java.util.Date")){
						String name = propDesc.getName();
						Calendar cal = GregorianCalendar.getInstance(request.getLocale());
						cal.setTime((Date)value);
						String hour = (request.getParameter(name + "date_hr"));
						String min = (request.getParameter(name + "date_mm"));
						int hours = 0;
						hours = Integer.parseInt(hour);
						int mins = Integer.parseInt(min);
						if (hours != 0 || mins != 0){
							cal.add(Calendar.HOUR, hours);
							cal.add(Calendar.MINUTE, mins);
						}
						value = cal.getTime();
					}
				}
			}
			
			// Set property in prototype object if present
			if(value != null && !value.equals(""))
			{

				// Empty strings are never set. For type 21, whitespace-only strings are skipped as
				// well.
				if(propDesc.getType()!= 21 || (propDesc.getType()==21 && !(value instanceof String && ((String)value).trim().equals(""))) )
					try{
						props.setPropValue(propDesc.getName(), value);
					}catch(IllegalArgumentException iex){
						if(value instanceof String && ((String)value).length() == 0 && propDesc.isRequired())
							throw new DSWebIncompleteException(propDesc.getPropLabel(request.getLocale()));
						throw new DSWebIllegalFormatException(propDesc.getPropLabel(request.getLocale()));
					}  
			} else if (propDesc.getName().equals("subscription_scope")){
				//Hidden properties need special handling
				DSHandle handle = request.getHandle();
				//need special handling for Bulletin Classes
				if (handle.getClassName().equals("BulletinBoard") || handle.getClassName().equals("Bulletin"))
					props.setPropValue(propDesc.getName(), "allLevels");
			}
		}
		return props;
    
	}

	/*
	 * Verify that all property values are valid
	 * Missing properties throw exceptions
	 */
	public static void validateProps(DSProperties props)
		throws DSException,
		       DSWebException
	{
		String[] keys = props.getPropNames();
		String className = props.getDSClassName();
		boolean isUserGroupClass =  className.equals("User") || className.equals("Group");

		// Step through every property in the prototype object
		for(int i=0 ; i < keys.length ; i++)
		{ 
		    DSPropDesc propdesc = props.getPropDesc(keys[i]);
		    //  Get property from prototype object
		    Object value = props.getPropValue(keys[i]);

		    // Check for missing required property values.
		    // A missing expiration date of a user or group class
		    // is filled in with the current date instead.
		    if(value == null && propdesc.isRequired()){
				// For User and Group, a missing or empty required expiration date gets the current
				// time instead of failing. Any other missing required property fails.
				if(isUserGroupClass && propdesc.getName().equals("expiration_date")){
					props.setPropValue("expiration_date", new Date());
				}else{
					throw new DSWebIncompleteException(propdesc.getName());
				}
		    } else if (value != null && value.equals("") && propdesc.isRequired()){
				if(isUserGroupClass && propdesc.getName().equals("expiration_date")){
					props.setPropValue("expiration_date", new Date());
				}else{
					throw new DSWebIncompleteException(propdesc.getName());
				}
		    }
		    // A missing or zero routing template together with add_as_draft true is rejected. The
		    // casts assume an Integer and a Boolean.
		    if (keys[i].equals("routing_template_id") && (value == null || ((Integer)value).intValue()==0)) {
		    	Object addAsDraftValue = props.getPropValue("add_as_draft");
		    	if (addAsDraftValue !=null && ((Boolean)addAsDraftValue).booleanValue()) {
		    		throw new DSWebInfoException("routing_slip_interaction_error");
		    	}
		    }
		    
		}
	}
	
	/**
	 * Same checks as the other overload, but errors carry the localized label instead of the
	 * property name.
	 */
	public static void validateProps(DSProperties props, WebRequest request)
	throws DSException, DSWebException
	{
		String[] keys = props.getPropNames();
		String className = props.getDSClassName();
		boolean isUserGroupClass =  className.equals("User") || className.equals("Group");

		// Step through every property in the prototype object
		for(int i=0 ; i < keys.length ; i++)
		{ 
		    DSPropDesc propdesc = props.getPropDesc(keys[i]);
		    //  Get property from prototype object
		    Object value = props.getPropValue(keys[i]);

		    // Check for missing required property values.
		    // A missing expiration date of a user or group class
		    // is filled in with the current date instead.
		    
		    if(value == null && propdesc.isRequired()){
				if(isUserGroupClass && propdesc.getName().equals("expiration_date")){
					props.setPropValue("expiration_date", new Date());
				}else{
					throw new DSWebIncompleteException(propdesc.getPropLabel(request.getLocale()));
				}
		    } else if (value != null && value.equals("") && propdesc.isRequired()){
				if(isUserGroupClass && propdesc.getName().equals("expiration_date")){
					props.setPropValue("expiration_date", new Date());
				}else{
					throw new DSWebIncompleteException(propdesc.getPropLabel(request.getLocale()));
				}
		    }
		    if (keys[i].equals("routing_template_id") && (value == null || ((Integer)value).intValue()==0)) {
		    	Object addAsDraftValue = props.getPropValue("add_as_draft");
		    	if (addAsDraftValue !=null && ((Boolean)addAsDraftValue).booleanValue()) {
		    		throw new DSWebInfoException("routing_slip_interaction_error");
		    	}
		    }
		    
		}
	}
	

	/**
	 * Creates a moderation workflow for a given weblog entry.
	 * The principals with full access in the weblog ACL, including active
	 * members of such groups, will be added to the workflow as approvers.
	 * @param approvable The object to be reviewed by the workflow.
	 * @param parent For moderated weblogs, the object's parent object
	 * @param adminSession A privileged session needs to be used to create and
	 * activate the workflow.
	 */
	public static void createModerationWorkflow(DSWeblogEntry approvable, DSObject parent,
												DSSession adminSession,
												String workflowTitle, String workflowBody)
	throws DSException
	{
		// Without an admin session, a DSServer service connection supplies one, and any failure
		// becomes DSException 28.
		if (adminSession == null)
		{
			try {
				DSService dssvc =  (DSService) DSConnect.connect("DSServer", 1);
				adminSession = parent.getSession().getServer().createSession(dssvc.getCredential("123"),"Amber-Long-Lived");
			} 
			catch (Exception e) {
				throw new DSException(28, e);
			}
		}
		DSHandle owner = approvable.getOwner().getHandle();
		// The workflow is built in a session holding the entry owner's credential, obtained
		// through the admin session.
		DSSession dssession = adminSession.getServer().createSession(adminSession.getAdminSession().getCredential(owner),"Amber-Long-Lived");
        
		// get parent, that is, weblog object
		DSObjectIterator weblogIterator = approvable.getSources(
				            new String[] {"weblog", "draftWeblog"},
				            false, DSSelectSet.NO_PROPERTIES);
		DSWeblog weblog = null;
		// The entry must be linked from a weblog by a weblog or draftWeblog link; the first source
		// found is used.
		if (!weblogIterator.hasNext())
		{
			// This shouldn't happen, but just in case
			throw new DSException(3,
			                                  "Parent weblog not found on " +
			                                  approvable.getHandle());
		}
		weblog = (DSWeblog) weblogIterator.nextObject();

		// Get a list of recipients from the weblog object ACL and its group
		DSAclEntry[] aclEntries = weblog.getAclEntries();
		// A set, so a user listed directly and also through a group gets one approval task.
		HashSet recipients = new HashSet();
		ArrayList groups = new ArrayList();
		for (int i = 0; i < aclEntries.length; i++)
		{
			// Only ACL entries holding all five of manage, write object, write linked, read object
			// and read linked count. Active users are added directly, and any other principal is
			// treated as a group and expanded through membership links.
			if (aclEntries[i].hasManagePermission() &&
				aclEntries[i].hasWriteObjectPermission() &&
				aclEntries[i].hasWriteLinkedPermission() &&
				aclEntries[i].hasReadObjectPermission() &&
				aclEntries[i].hasReadLinkedPermission())
			{
				if (dssession.isTypeOf(aclEntries[i].principal.getClassName(), "User"))
				{
					DSUser recipient = (DSUser) dssession.
							getObject(aclEntries[i].principal, new DSSelectSet("isActive"));
					if (recipient.getIsActive())
					{
						recipients.add(aclEntries[i].principal);
					}
				}
				else
				{
					groups.add(aclEntries[i].principal);
				}
			}
		}
		if (groups.size() > 0)
		{
			DSLinkIterator iter = dssession.getDestinationsLinkPairs((DSHandle[])
							(DSHandle[])groups.toArray(new DSHandle[groups.size()]),
							new String[] {"membership"},
							0, null, new DSSelectSet("isActive"));
			while(iter.hasNext())
			{
				DSHandle h = iter.nextObject().getLinkedObjectHandle();
				if (h.getClassName().equals("User") &&
					((Object) iter).getClass().getCanonicalName().equals(DSUser.class.getCanonicalName()))
				{
					if (((DSUser)iter.nextObject()).getIsActive())
					{
						recipients.add(h);
					}
				}
			}
		}

		DSWorkflowManager wfm = dssession.getDSWorkflowManager();
		DSWorkflow workflow = wfm.createWorkflow("DSWorkflow",
			                                     "com.cymelia.docushare.workflow.impl.DSWorkflowImpl",
			                                     "com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl");
		// wfID names the completion task and is written to the entry as routing_template_id.
		int wfID = workflow.getDSWorkflowID().getValue();
		workflow.setAttribute("Owner", owner.toString());
		workflow.setAttribute("CreationTime", new java.util.Date());
		workflow.setAttribute("Action", "Approval");
		if (workflowTitle == null)
		{
			workflowTitle = approvable.getTitle();
		}
		workflow.setAttribute("Subject", workflowTitle);
		if (workflowBody == null)
		{
			try {
				String entryClass = approvable.getHandle().getClassName();
				String parentClassTitle = parent.getHandle().getClassName() + " " 
          + parent.getTitle();
				workflowBody = MessageDB.get("routing_dsapprovable_body", 
				new Object[]{ entryClass,parentClassTitle }, dssession.getLocale());
			} catch (Exception ex) { }
			// If MessageDB fails or returns the key itself, the body is left empty.
			if (workflowBody == null || workflowBody.equals("routing_dsapprovable_body"))
			{
				workflowBody = "";
			}
		}
		workflow.setAttribute("Body", workflowBody);
		// Format is "{weblogHandle=entryHandle}".
		workflow.setAttribute("Documents", "{" + weblog.getHandle() + 
									             "=" + approvable.getHandle() + "}");

		DSTask root = workflow.getRootTask();
		root.setResource(owner);

		// Every approval task is a predecessor of this Or task, and the owner notification follows
		// the Or task. With no recipients, the Or task has no predecessors.
		DSOrTask approvalOr = (DSOrTask) wfm.addChildTask(root,
	"com.cymelia.docushare.workflow.impl.DSOrTaskImpl", "Approval Or");
		Iterator iter = recipients.iterator();
		while (iter.hasNext())
		{
			DSHandle recipient = (DSHandle) iter.next();
			DSRoutingTask approvalTask = (DSRoutingTask) wfm.addChildTask(root,
	"com.cymelia.docushare.workflow.impl.DSRoutingTaskImpl", "Approval");
			approvalTask.setType("Approval");
			approvalTask.setResource(recipient);
			approvalTask.setDSTaskCallback("com.cymelia.docushare.routing.DSApprovableCallback");
			approvalOr.addPredecessor(approvalTask);
		}
		// notify the owner once the approval is complete
		DefaultDSAsynchronousTask notifyOwner = (DefaultDSAsynchronousTask) wfm.addChildTask(root,
			"com.cymelia.docushare.workflow.impl.DefaultDSAsynchronousTaskImpl", "Completion Re: "+wfID);
		notifyOwner.setResource(owner);
		notifyOwner.addPredecessor(approvalOr);
		// The workflow is activated before routing_template_id is saved on the entry.
		wfm.activateWorkflow(workflow);

		// now set the routing template id on the object
		approvable.set("routing_template_id", new Integer(wfID));
		approvable.save();
	}
	
}
