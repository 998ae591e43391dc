package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSFavoriteComponent;
import com.cymelia.docushare.rm.DSFavoriteComponentHelper;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMIterator;
import com.cymelia.docushare.rm.DSRMObject;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.rm.DSRMSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.EmailAttachmentData;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFIteratorObject;
import jp.co.beltelio.docushare.amber.object.VDFRecord;
import jp.co.beltelio.docushare.amber.object.VDFRecordImpl;
import jp.co.beltelio.docushare.amber.object.VDFTaxonomyItemImpl;

public class ApplyClassify implements WebCommand {


  // Variables used for storing data over multiple requests
  Map parameterMap = new HashMap(); // use this for storing dialog data

  /**
   * The branches are tested in order and only the first submit parameter present is handled; a
   * pressed edit checkbox wins over everything else. Branches that return issue their own
   * redirect, and the others fall through to the redirect at the end with {handle}.
   */
  public void run(WebRequest session)
	throws DSWebException, DSException  {

	HttpServletRequest request = session.getHttpRequest();
    
    // Specifies the handle of the document 
    String handle = request.getParameter("DSHandle");
	if (handle == null)
	  handle = session.getHandle().toString(); 

    // Specifies the caller of this servlet
    String fromPage = request.getParameter("fromPage");
	if (fromPage == null)
	  fromPage = "Classify";

    // Determines where to redirect the result
    String onSubmitPage = request.getParameter("onSubmitPage");
	if (onSubmitPage == null)
	  onSubmitPage = "Services";
	
	// Determines where to redirect the result
    String	redirectTo = onSubmitPage;

    // Gets the edit button that was pressed
	String editHandle = null;

	String total_cbx = session.getParameter("total_cbx");
    // Depending on select the one that is checked from the list of
    // classification, go edit that one
    int maxCheckboxes = 0;
    if ( total_cbx != null ) {
      // total_cbx holds the highest checkbox index, hence the +1. For example, "3" scans edit0 to
      // edit3. A non-numeric value throws NumberFormatException out of run().
      maxCheckboxes = Integer.parseInt(total_cbx) + 1;
	}
	
	for(int i=0; i<maxCheckboxes; i++) {
      if ( session.getParameter("edit" + Integer.toString(i)) != null ) {
		editHandle = session.getParameter("edit" + Integer.toString(i) + "_obj");
		break;
      }
	}
	
	if (editHandle != null) {

	  // Find a classification data
	  DSHandle dsHandle = new DSHandle(editHandle);
	  DSSession dssession =session.getDSSession();
	  DSRMSession rmSession = dssession.getRMSession();
	  DSClassificationHelper helper = rmSession.makeClassificationHelper(dsHandle);

      DSClassificationData[] data = helper.getAllData();
      // If there is at least one, then redirect to the edit page.
      // Otherwise, fall to the default, and redirect to the fromPage.
      if (data != null && data.length > 0) {
        // Only the first classification data's name is used as the preset.
        String presetName = data[0].getName();

		String caller = session.getParameter("caller");
		if (caller != null && caller.equals("wizard")) {
		  session.redirectTo("EditClassificationWizard", new String[] {editHandle, presetName});
		} else {
		  session.redirectTo("EditClassification", new String[] {editHandle, presetName});
		}
		return;
      } else {
		redirectTo = fromPage;
	  }

    } else if ( request.getParameter("go_add_type") != null ) {
      /*-----------------------------------------------------------------------
                    WHEN GET PROPERTIES BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
	  String cbx_use_personal = request.getParameter("cbx_use_personal");
	  // An unchecked box is not submitted, so an empty string overwrites any earlier
	  // "cbx_use_personal" value in parameterMap.
	  if (cbx_use_personal!=null) {
		parameterMap.put("cbx_use_personal", cbx_use_personal);
	  } else {
		parameterMap.put("cbx_use_personal", "");
	  }

	  String preset = request.getParameter("preset");
      if ( (preset != null) && (preset.equals("None")) ) {
        removeSomeRequestParametersOnSession(request.getSession(true));
      } else {
        request.getSession(true).removeAttribute("com.cymelia.docushare.count_required_no_value");
        // Tells this is the property retrieval page.  After the save button
        // is clicked on, the value should be forwarded to the method
        // definition page.
        parameterMap.put("get_props_clicked", "true");
	    // Saves the information for repopulating the submitted form
	    saveRequestParametersOnSession(request);
        // Also, ensure that we don't accidentally put a stale entry:
        parameterMap.put("from_browse_id","");
        parameterMap.put("from_browse_record_type","");
      }
	  // Stays on the current page
	  redirectTo = fromPage;

	  // In bulk mode the first bulk handle travels as the second redirect argument.
	  String bulkHandle = getBulkHandle(session);
	  if (bulkHandle != null) {
		session.redirectTo(redirectTo, 
		  new String[] {handle, bulkHandle});
		return;
	  }

    } else if ( request.getParameter("load_record") != null ) {
      /*-----------------------------------------------------------------------
                    WHEN LOAD AS NEW RECORD BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
      // Save the parameters. NB there may be no preset_name!
	  saveRequestParametersOnSession(request);
	  // Check that we have a favorite_id before computing a preset name
      String favorite_id = session.getParameter("favorite_id");
      if ( (favorite_id != null) && (!favorite_id.equals("None")) ) {
        // Compute (and save) the preset name for next time
        computePresetName(session,request);
      }
      // Stays on the current page
	  redirectTo = fromPage;

    } else if ( request.getParameter("new_redirect") != null ) {
      /*-----------------------------------------------------------------------
                   WHEN LOAD AS NEW RECORD BUTTON IS CANCELLED
       -----------------------------------------------------------------------*/
	  removeRequestParametersOnSession(request);
	  // Return to the previous page
	  redirectTo = onSubmitPage;

    } else if ( request.getParameter("go_edit_preset") != null ) {
      /*-----------------------------------------------------------------------
                           WHEN EDIT BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
      // go back to the original page
      redirectTo = onSubmitPage;

    } else if ( request.getParameter("get_props") != null ) {
      /*-----------------------------------------------------------------------
                    WHEN GET PROPERTIES BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
      // Tells this is the property retrieval page.  After the save button
      // is clicked on, the value should be forwarded to the method
      // definition page.
      parameterMap.put("get_props_clicked","true");
      // Saves the information for repopulating the submitted form
	  saveRequestParametersOnSession(request);
      // Compute (and save) the preset name for next time
      computePresetName(session,request);
      // Stays on the current page
      redirectTo = fromPage;

    } else if ( request.getParameter("load_props") != null ) {
      /*-----------------------------------------------------------------------
                        WHEN LOAD BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
      String preset = request.getParameter("preset");
	  String location = request.getParameter("location_id");
	  // State is dropped only when the preset is "None" and no location_id was submitted.
	  if ( (preset != null) && (preset.equals("None")) && (location==null) ) {
        removeSomeRequestParametersOnSession(request.getSession(true));
      } else {

	    // Tells this is the property retrieval page.  After the save button
	    // is clicked on, the value should be forwarded to the method
	    // definition page.
	    parameterMap.put("get_props_clicked","true");

	    // Saves the information for repopulating the submitted form
	    saveRequestParametersOnSession(request);
	  }
	  // Stays on the current page
	  redirectTo = fromPage;

	  String bulkHandle = getBulkHandle(session);
	  if (bulkHandle != null) {
		session.redirectTo(redirectTo, 
		  new String[] {handle, bulkHandle});
		return;
	  }

    } else if ( request.getParameter("apply") != null ) {
      /*-----------------------------------------------------------------------
                            WHEN APPLY BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
      // Saves the classification information 
	  saveClassification(request, session, handle);

      // Presents information about the full actions
	  DSSession dssession = session.getDSSession();
	  dssession.getRMSession();

	  String presetName = session.getParameter("preset_name");
	  if (presetName==null)
		presetName = parameterMapGet(parameterMap, "preset_name");

	  String bulkHandle = getBulkHandle(session);
	  // The bulk path needs a non-empty first handle. The total is the size of the bulk list; for
	  // example, three handles give "3".
	  if (bulkHandle != null && bulkHandle.length()>0) {
		// Display a bulk confirmation page
		// Names and totals
		HttpSession hs = session.getHttpSession();
		VDFArrayList list = (VDFArrayList) 
		  hs.getAttribute("com.cymelia.docushare.bulk_handles");

		// Clear unnecessary parameters
		removeSomeRequestParametersOnSession(hs);

		redirectTo = "BulkDeclareConfirmation";
		String total = Integer.toString(list.size());
		session.redirectTo(redirectTo, 
		  new String[] {handle, total});
		return;

	  } else {
		redirectTo = "DeclareConfirmation";
		session.redirectTo(redirectTo, new String[] {handle, presetName});
		return;
	  }

    } else if ( request.getParameter("declare_apply") != null ) {
      /*-----------------------------------------------------------------------
                       WHEN DECLARATION APPLY BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
      if (handle.equalsIgnoreCase("Site")) {
        // Execute the declaration on each collection
        handle = getBulkHandle(session);
      }

      // Actual declaration
	  declare(request, session);
	  // Cleared after declaring, including bulk_handles and email_filing_mode.
	  removeRequestParametersOnSession(request);

      // Returns to the previous page
	  redirectTo = onSubmitPage;

    } else if ( request.getParameter("wizard_declare_apply") != null ) {
      /*-----------------------------------------------------------------------
                       WHEN WIZARD DECLARATION APPLY BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
      if (handle.equalsIgnoreCase("Site")) {
        // Execute the declaration on each collection
        handle = getBulkHandle(session);
      }

      // Actual declaration
	  declareMail(request, session, handle);
	  removeRequestParametersOnSession(request);

      // Returns to the previous page
	  redirectTo = onSubmitPage;

    } else if ( request.getParameter("cancel") != null ) {
      /*-----------------------------------------------------------------------
                        WHEN CANCEL BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
	  removeRequestParametersOnSession(request);
	  // Just ignore the information and go back to the original page
	  redirectTo = onSubmitPage;

    } else if ( request.getParameter("delete") != null ) {
      /*-----------------------------------------------------------------------
                         WHEN DELETE BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
      // Deletes this classification
	  deleteClassification(request, session, handle);
	  removeRequestParametersOnSession(request);
      // returns to the previous page
	  redirectTo = onSubmitPage;

    } else if ( request.getParameter("declare_cancel") != null ) {
      /*-----------------------------------------------------------------------
                    WHEN DECLARATION CANCEL BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
      removeRequestParametersOnSession(request);
      // Just ignore the information and go back to the original page
	  redirectTo = onSubmitPage;

    } else if ( request.getParameter("save") != null ) {
      /*-----------------------------------------------------------------------
                        WHEN SAVE BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
      // Saves the classification information for the next set
      saveClassification(request, session, handle);

	  String presetName = session.getParameter("preset_name");
	  if (presetName==null)
		presetName = parameterMapGet(parameterMap, "preset_name");

	  String bulkHandle = getBulkHandle(session);

      // Forget all the old data
      removeSomeRequestParametersOnSession(request.getSession(true));

      // Returns to the previous page
	  redirectTo = fromPage;

	  // A bulk save that started on Classify goes to View. Wizard pages reopen the edit wizard
	  // with the preset name. Everything else goes to Services.
	  if ( (bulkHandle != null) && (fromPage.equals("Classify")) ) {
		redirectTo = "View";
	  } else if ( fromPage != null 
				  && ( fromPage.equals("EditClassificationWizard") 
					   || fromPage.equals("ClassifyWizard") ) ) {
		session.redirectTo("EditClassificationWizard", 
		  new String[] {handle, presetName});
		return;
	  } else {
		redirectTo = "Services";
	  }


    } else if ( request.getParameter("cl_browse") != null ) {
      /*-----------------------------------------------------------------------
                         WHEN BROWSE BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
      // Save the parameters
	  parameterMap.put("preset", "");
	  saveRequestParametersOnSession(request);
      // Go to the browse page for location selection
      redirectTo = "Taxonomy";
      
    } else if ( request.getParameter("tx_confirm") != null ) {
      /*-----------------------------------------------------------------------
                       WHEN BROWSE BROWSE CONFIRM IS CLICKED
       -----------------------------------------------------------------------*/
      String caller = session.getParameter("caller");
      // Any caller other than "Browse" (in any case) is passed to updateFavorite as its command.
      // Only "Add" and "Remove" change anything there.
      if ( (caller != null) 
		   && (!caller.equalsIgnoreCase("Browse")) ) {
        // updateFavorite() 
        updateFavorite(session, caller);
        removeRequestParametersOnSession(request);
        // Go to the Preset page
        redirectTo = "Preset";
      } else {

		// "cbx" names the picked row, and its "_obj", "_path" and "_record_type" siblings carry
		// the selection. If "cbx" is absent, the lookups use the literal prefix "null".
		String selected = session.getParameter("cbx");
		String id = session.getParameter(selected + "_obj");
		String path = session.getParameter(selected + "_path");
		String record_type = session.getParameter(selected + "_record_type");

		String bulkHandle = getBulkHandle(session);

		if (session.mLogger.isDebugEnabled())
		  session.mLogger.debug("In ApplyClassify, " + 
			"Taxonomy selected id=" + id + ", record_type=" + record_type 
			  + ", path=" + path);

		// Delete all old parameters
		removeSomeRequestParametersOnSession(request.getSession(true));
		// Save the location id in the parameterMap
		parameterMap.put("from_browse_id",id);
		parameterMap.put("from_browse_id_path",path);
		parameterMap.put("from_browse_record_type",record_type);
		HttpSession httpSession = request.getSession(true);
		httpSession.setAttribute("com.cymelia.docushare.parameter_data", 
		  parameterMap);

		// Returns to the original page
		redirectTo = fromPage;
		if (redirectTo==null) {
		  redirectTo="Classify";
		}

		if (bulkHandle != null) {
		  session.redirectTo(redirectTo, 
			new String[] {handle, bulkHandle});
		  return;
		}

      }

    } else if ( request.getParameter("tx_cancel") != null ) {
      /*-----------------------------------------------------------------------
                         WHEN BROWSE BROWSE CANCEL IS CLICKED
       -----------------------------------------------------------------------*/
      // Forgets the list of selected taxonomies
      request.getSession(true).
		removeAttribute("com.cymelia.docushare.rm_taxonomy_items");
      // Go back to the original page
      redirectTo = onSubmitPage;

    } else if ( request.getParameter("go_edit_administer") != null ) {
      /*-----------------------------------------------------------------------
                           WHEN TX PAGE'S ADD/REMOVE BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
      // Saves the favorite information to the stack
      String command = request.getParameter("administer");
	  if ( command != null ) {
        // Adds the selected favorite to the list of selected taxonomies
		List list = favorite(session);
        request.getSession(true).
          setAttribute("com.cymelia.docushare.rm_taxonomy_items",list);
        // Saves the information for re-populating the submitted form
        saveRequestParametersOnSession(request);
        // Go to the taxonomy confirmation page
		if (command.equals("add")) {
          // The first argument is the number of selected rows. "X" marks an unrecognized command.
          session.redirectTo("TaxonomyConfirmation",
		    new String[] {Integer.toString(list.size()), handle, "Add"});
		} else if (command.equals("remove")) {
          session.redirectTo("TaxonomyConfirmation",
		    new String[] {Integer.toString(list.size()), handle, "Remove"});
		} else {
          session.redirectTo("TaxonomyConfirmation",
		    new String[] {"X", handle, "Remove"});
		}
	  }
	  return;

    } else if ( request.getParameter("tx_back") != null ) {
      /*-----------------------------------------------------------------------
                            WHEN TX BACK BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
      // Returns to the previous page
	  redirectTo = fromPage;

	  String bulkHandle = getBulkHandle(session);
	  if (redirectTo==null) {
		redirectTo="Classify";
	  }
	  if (bulkHandle != null) {
		session.redirectTo(redirectTo, 
		  new String[] {handle, bulkHandle});
		return;
	  }

    } else if ( request.getParameter("go_edit_location") != null ) {
      /*-----------------------------------------------------------------------
                         WHEN TX BROWSE'S SELECT BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
      // Saves the browse information to the stack
	  // Adds the selected item to the list of selected taxonomies
	  List list = selectFilePlanLocation(session, request);

	  request.getSession(true).
		setAttribute("com.cymelia.docushare.rm_taxonomy_items",list);
	  // Saves the information for re-populating the submitted form
	  saveRequestParametersOnSession(request);
      // Go to the taxonomy confirmation page
	  if (list.size()==0) {
		session.redirectTo("TaxonomyConfirmation",
		  new String[] {"X", handle, "Browse"});
	  } else {
		session.redirectTo("TaxonomyConfirmation",
		  new String[] {Integer.toString(list.size()), handle, "Browse"});
	  }
	  return;

    } else if(session.getParameter("delete_predecessor") != null ) {
      /*-----------------------------------------------------------------------
                WHEN DELETING A PREDECESSOR LINK BY USING REMOVE BUTTON
       -----------------------------------------------------------------------*/

      // Deletes the links of the predecessor records to this one
      DSSelectSet set = new DSSelectSet (new String[] { "isRecord" });
      DSHandle dsHandle = new DSHandle(handle);
      DSObject dsobj = session.getDSSession().makeEmptyObject(dsHandle);

	  DSObjectIterator iter = 
		  dsobj.getSources("recordSuccessor",true,set);
	  // Only predecessors that are records lose their link. After each removal this object's
	  // rm_instance_handle is emptied and saved.
	  while (iter!=null && iter.hasNext()) {
		DSObject predecessorObj = iter.nextObject();
		Boolean isRecord = predecessorObj.getIsRecord();
		if (isRecord) {
		  dsobj.removeSource("recordSuccessor", predecessorObj);
		  dsobj.set("rm_instance_handle", new String[0]);
		  dsobj.save();
		}
	  }


    } else if ( request.getParameter("wizard_init") != null ) {
      /*-----------------------------------------------------------------------
                        WHEN CLASSIFY WIZARD BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
	  // Clean up extra parameters
	  removeRequestParametersOnSession(request);

	  // Get the selected radio file mode
	  saveFilingMode(session, handle);

	  // get the previous data and put into method map
	  DSHandle dsHandle = new DSHandle(handle);
	  DSSession dssession =session.getDSSession();
	  DSRMSession rmSession = dssession.getRMSession();
	  DSClassificationHelper helper = rmSession.makeClassificationHelper(dsHandle);

      DSClassificationData[] data = helper.getAllData();
      // If there is at least one, then redirect to the edit page.
      // Otherwise, redirect to the classify wizard.
      if (data != null && data.length > 0) {
        String presetName = data[0].getName();

		session.redirectTo("EditClassificationWizard", 
		  new String[] {handle, presetName});
		return;
      } else {
		session.redirectTo("ClassifyWizard", 
		  new String[] {handle});
		return;
	  }


    } else if ( request.getParameter("wizard_prev") != null ) {
      /*-----------------------------------------------------------------------
                             WHEN PREV BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
	  // save the data entered into the temp area of the method map
	  saveClassification(request, session, handle);

	  String prevHandle = session.getParameter("prevHandle");

	  // Returns to the previous page (if there is one)
	  redirectTo = fromPage;

      // Forget all the old data
      removeSomeRequestParametersOnSession(request.getSession(true));

	  if (prevHandle != null) {
		// get the previous data and put into method map
		DSHandle dsHandle = new DSHandle(prevHandle);
		DSSession dssession =session.getDSSession();
		DSRMSession rmSession = dssession.getRMSession();
		DSClassificationHelper helper = rmSession.makeClassificationHelper(dsHandle);
		DSClassificationData[] prevData = helper.getAllData();
		if (prevData != null && prevData.length > 0) {
		  String presetName = prevData[0].getName();
		  session.redirectTo("EditClassificationWizard", 
			new String[] {prevHandle, presetName});
		  return;
		} else {
		  session.redirectTo("ClassifyWizard", 
			new String[] {prevHandle});
		  return;
		}
	  }

    } else if ( request.getParameter("wizard_next") != null ) {
      /*-----------------------------------------------------------------------
                             WHEN NEXT BUTTON IS CLICKED
       -----------------------------------------------------------------------*/

	  // save the data entered into the temp area of the method map
	  saveClassification(request, session, handle);

	  String nextHandle = session.getParameter("nextHandle");

	  // Returns to the previous page (if there is one)
	  redirectTo = fromPage;

      // Forget all the old data
      removeSomeRequestParametersOnSession(request.getSession(true));

	  if (nextHandle != null) {
		// get the next data and put into method map
		DSHandle dsHandle = new DSHandle(nextHandle);
		DSSession dssession =session.getDSSession();
		DSRMSession rmSession = dssession.getRMSession();
		DSClassificationHelper helper = rmSession.makeClassificationHelper(dsHandle);
		DSClassificationData[] nextData = helper.getAllData();
		if (nextData != null && nextData.length > 0) {
		  String presetName = nextData[0].getName();
		  session.redirectTo("EditClassificationWizard", 
			new String[] {nextHandle, presetName});
		  return;
		} else {
		  session.redirectTo("ClassifyWizard", 
			new String[] {nextHandle});
		  return;
		}
	  }

    } else if ( request.getParameter("wizard_cancel") != null ) {
      /*-----------------------------------------------------------------------
                        WHEN CANCEL WIZARD IS CLICKED
       -----------------------------------------------------------------------*/
	  HttpSession httpSession = session.getHttpSession();
	  EmailAttachmentData modeData =
		(EmailAttachmentData) httpSession.getAttribute("com.cymelia.docushare.email_filing_mode");
	  // The mode is built on demand when no earlier wizard step stored it.
	  if (modeData==null) {
		saveFilingMode(session, handle);
		modeData =
		  (EmailAttachmentData) httpSession.getAttribute("com.cymelia.docushare.email_filing_mode");
	  }
	  String initialEmailHandle = null;
	  DSSession dssession = session.getDSSession();
	  dssession.getRMSession();

	  // Loop over our disconnected handles
	  if (modeData != null) {
		List handles = modeData.getHandles();
		for (int i=0; i<handles.size(); i++) {
		  DSHandle thisHandle = (DSHandle) handles.get(i);
		  
		  // Only the first handle is needed. When saveFilingMode built the list, that entry is the
		  // working handle itself.
		  if (i==0) {
			initialEmailHandle = thisHandle.toString();
			break;
		  }

		}
	  }

	  // Clean up extra parameters
	  removeRequestParametersOnSession(request);

	  // Returns to the previous page
	  redirectTo = onSubmitPage;
	  session.redirectTo(redirectTo, 
		(initialEmailHandle!=null) ? 
		  new String[] {initialEmailHandle} : 
		  new String[] {handle});
	  return;

    } else if ( request.getParameter("wizard_delete") != null ) {
      /*-----------------------------------------------------------------------
                        WHEN DELETE EMAIL CLASSIFICATION IS CLICKED
       -----------------------------------------------------------------------*/
	  HttpSession httpSession = session.getHttpSession();
	  EmailAttachmentData modeData =
		(EmailAttachmentData) httpSession.getAttribute("com.cymelia.docushare.email_filing_mode");
	  if (modeData==null) {
		saveFilingMode(session, handle);
		modeData =
		  (EmailAttachmentData) httpSession.getAttribute("com.cymelia.docushare.email_filing_mode");
	  }
	  String initialEmailHandle = null;
	  DSRMSession rmSession = session.getDSSession().getRMSession();
	  if (modeData != null) {
		List handles = modeData.getHandles();
		// The first classification data of each handle is destroyed: the mail and, in "separate"
		// or "both" mode, each attachment.
		for (int i=0; i<handles.size(); i++) {
		  DSHandle thisHandle = (DSHandle) handles.get(i);

		  if (i==0) {
			initialEmailHandle = thisHandle.toString();
		  }

		  // Loop over the handles, get each one, and destroy that one
		  DSClassificationHelper helper = rmSession.makeClassificationHelper(thisHandle);
		  DSClassificationData[] data = helper.getAllData();
		  if (data != null && data.length > 0) {
			helper.destroyClassificationData(data[0].getName());
		  }
		}

	  }

	  // Clean up extra parameters
	  removeRequestParametersOnSession(request);

	  // Returns to the previous page
	  redirectTo = onSubmitPage;
	  session.redirectTo(redirectTo, 
		(initialEmailHandle!=null) ? 
		  new String[] {initialEmailHandle} : 
		  new String[] {handle});
	  return;

    } else if ( request.getParameter("wizard_declare") != null ) {
      /*-----------------------------------------------------------------------
                       WHEN DECLARE WIZARD IS CLICKED
       -----------------------------------------------------------------------*/

	  // save the data entered into the temp area of the method map
	  saveClassification(request, session, handle);

	  // Get the selected radio file mode
	  HttpSession httpSession = session.getHttpSession();
	  EmailAttachmentData modeData =
		(EmailAttachmentData) httpSession.getAttribute("com.cymelia.docushare.email_filing_mode");
	  if (modeData==null) {
		saveFilingMode(session, handle);
		modeData =
		  (EmailAttachmentData) httpSession.getAttribute("com.cymelia.docushare.email_filing_mode");
	  }

	  // Redirect to a confirmation screen
	  String redirectToHandle = null; // singular!
	  // Pick up all the handles from the list and keep them
	  List list = new VDFArrayList(); // the plural handles!
	  String total = null;
	  if (modeData != null) {
		List handles = modeData.getHandles();
		for (int i=0; i<handles.size(); i++) {
		  DSHandle thisHandle = (DSHandle) handles.get(i);
		  
		  if (i==0) {
			redirectToHandle = thisHandle.toString();
		  }

		  list.add(thisHandle);
		}
		// The total counts the mail plus its collected attachments. For example, "separate" mode
		// with two attachments gives "3".
		total = Integer.toString(handles.size());
	  }

	  // The whole handle list replaces bulk_handles for the confirmation page.
	  httpSession.setAttribute("com.cymelia.docushare.bulk_handles", list);
	  redirectTo = "WizardDeclareConfirmation";
	  session.redirectTo(redirectTo, 
		new String[] {redirectToHandle, total});
	  return;

    } else if ( request.getParameter("add_successor") != null ) {
      /*-----------------------------------------------------------------------
                       WHEN ADD SUCCESSOR BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
	  DSHandle dsHandle = new DSHandle(handle);
      // Any exception in this block returns to fromPage. The inner try swallows lookup errors so
      // the add-successor URL is still built.
      try {
		// constructs the URL for add successor page
		StringBuffer url = new StringBuffer(session.getCommandBase());

		DSSession dssession =session.getDSSession();
		DSObject obj = dssession.makeEmptyObject(dsHandle);
		String collectionHandle = getParentFromHistoryQueue(obj, session);

		String rmInstanceHandle = session.getParameter("rm_instance_handle");
		// if the rm_instance_handle parameter is NULL, we just goto the
		// recordHistory page where we'll issue an error message
		if (rmInstanceHandle == null) {
	      session.redirectTo("RecordHistory", new String[] {handle,rmInstanceHandle,"X"});
		  return;
		}

		// Here we check the recordSuccessor relationship between the current object
		// and its successor, only for this history record.
		// If its recordSuccessor's rm_instance_handle does not equal this
		// handle's, we goto the recordHistory page indicating a hidden record
		// has existed as the successor.  This in turn tells the user to add a successor
		// as a new record (versus superseding one).

		// First, again, check the recordSuccessor relationship of this history's
		// recordSuccessor.
		DSSelectSet set = new DSSelectSet (
		 new String [] { "rm_instance_handle","isRecord" });

		try {
		  DSObjectIterator iter = 
			obj.getDestinations("recordSuccessor",1,set);
		  if (iter!=null && iter.hasNext()) {
			DSObject successorObj = (DSObject) iter.nextObject();
			Boolean isRecord = successorObj.getIsRecord();
			// "Y" is sent when the first successor is not yet a record and its first
			// rm_instance_handle equals the requested one.
			if (!isRecord) {
			  // Get the rm_instance_handle, then check
			  String[] instance_handles = 
				(String[]) successorObj.get("rm_instance_handle");
			  if (instance_handles != null) {
				if ((instance_handles.length>0) && 
				  (instance_handles[0].equals(rmInstanceHandle))) {

				  // If the handles agree, we want to
				  // show the Add/Remove button, and Y message
				  session.redirectTo("RecordHistory", 
				    new String[] {handle,rmInstanceHandle,"Y",successorObj.getHandle().toString()});
				  return;
				}
			  }
			}
		  }

		  // Otherwise, the instance handle doesn't agree!

		  // check for an existance of a successor of this doc
		  DSRMSession rmSession = dssession.getRMSession();
		  DSRMIterator chainIter = rmSession.getSuccessorChain(rmInstanceHandle);
		  // The chain is walked to the entry matching rmInstanceHandle. The entry after it is the
		  // existing successor, which is reported with "Z".
		  while (chainIter.hasNext()) {
			DSRMObject chain = (DSRMObject) chainIter.next();
			if (chain.get_rm_instance_handle().equals(rmInstanceHandle)) {         
			  // we have successor    
			  if (chainIter.hasNext()) {           
				DSRMObject rmSuccessor = (DSRMObject) chainIter.next();                
				if (rmSuccessor!=null) {
				  session.redirectTo("RecordHistory", 
					new String[] {handle,rmInstanceHandle,"Z",rmSuccessor.getDisplayName(),rmSuccessor.get_rm_instance_handle()} );
				  return;
				}
			  }
			}
		  }
		} catch (Exception exc) {
		  // Nothing to do, we just let it pass through
		}

		// continues constructing a valid url for add successor
		// The expected format is:
		//  AddGeneric/<collection-handle>/<handle class>/Add/<handle>/<rm-instanace-handle>
		url.append("AddGeneric");
		url.append(File.separator);
		url.append(collectionHandle);
		url.append(File.separator);
		url.append(dsHandle.getClassName());
		url.append(File.separator);
		url.append("Add");
		url.append(File.separator);
		url.append(handle);
		url.append(File.separator);
		url.append(rmInstanceHandle);

		session.sendRedirect(url.toString());
		return;
      }
      catch (Exception exc) {
		redirectTo = fromPage;
      }


    } else if ( request.getParameter("delete_successor") != null ) {
      /*-----------------------------------------------------------------------
                       WHEN DELETE SUCCESSOR BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
	  // Here we get our rm_instance_handle, then browse our destinations
	  // for the successor.  Then we can safely remove.
	  try {
		// Only the first successor destination whose rm_instance_handle list contains the
		// requested value is unlinked and cleared. With no match the branch falls through to
		// onSubmitPage, and any exception goes to "Services".
		String rmInstanceHandle = session.getParameter("rm_instance_handle");

		// <Successor-link-delete>
		// Typical deletion of successor data that was typed in by user.
		DSSelectSet set = new DSSelectSet (
		  new String [] { "rm_instance_handle","isRecord" });
		DSSession dssession = session.getDSSession();
		DSObject thisObject = dssession.getObject(new DSHandle(handle), set);
		DSObjectIterator iter = 
		  thisObject.getDestinations("recordSuccessor",1,set);
		if (iter != null) {
		  while (iter.hasNext()) {
			DSObject successorObj = iter.nextObject();
			Boolean isRecord = successorObj.getIsRecord();
			if (!isRecord) {
			  // Get the rm_instance_handle, then check
			  String[] successor_handles = 
				(String[]) successorObj.get("rm_instance_handle");
			  if (successor_handles != null) {
				for(int i=0; i<successor_handles.length; i++) {
				  if (successor_handles[i].equals(rmInstanceHandle)) {
					// then delete it
					thisObject.removeDestination("recordSuccessor",successorObj);
					// Clear out the rm_instance_handle
					successorObj.set("rm_instance_handle",new String[0]);
					successorObj.save();
					session.redirectTo("RecordHistory", 
					  new String[] {handle,rmInstanceHandle} );
					return;
				  }
				}
			  }
			}
		  }
		}
		// </Successor-link-delete>
	  } catch (Exception e) {
		redirectTo = "Services";
	  }


    } else if ( request.getParameter("add_personal_preset") != null ) {
      /*-----------------------------------------------------------------------
                       SAVE AS PERSONAL PRESET BUTTON IS CLICKED
       -----------------------------------------------------------------------*/
	  // sort of acts like APPLY for building up the proper data from the method map
	  DSClassificationData cData = saveClassification(request, session, handle);

	  VDFSession vdfSession = session.getVDFSession();
	  VDFRecord vdfRecord = new VDFRecordImpl(vdfSession);

	  // Computes the preset name
	  String preset_name = vdfRecord.computePresetName(parameterMap);

	  // Creates DSRMCompnentID
	  DSSession dssession =session.getDSSession();
	  DSRMSession rmSession = dssession.getRMSession();
	  // The personal preset is saved against the login principal's handle, not against the
	  // document.
	  DSHandle dsHandle = dssession.getLoginPrincipalHandle();
	  String componentId = request.getParameter("favorite_id");
	  if (componentId == null) {
	    // Not from a Favorite, using a newly selected Location instead
		componentId = request.getParameter("location_id");
	  } else if (componentId.equalsIgnoreCase("None")) {
		// Not from a Favorite, using a newly selected Location instead
		componentId = request.getParameter("location_id");
	  }

	  String recordType = request.getParameter("record_type");

	  if ( (componentId != null) && (recordType != null) ) {

		DSClassificationData data = vdfRecord.tempSaveClassificationData(session, dsHandle, componentId, recordType, parameterMap, true);
        DSClassificationHelper helper = rmSession.makeClassificationHelper(dsHandle);

		helper.saveClassificationData(data, preset_name, false);

		// Keeps the preset name actually used (and saved) as the
		// personal preset.
        parameterMap.put("savedPersonalPresetName", preset_name);

        // Re-saves the request parameters on the session.
        saveRequestParametersOnSession(request);

		// Finally, we must use the classify wizard or plain edit depending on the
		// fromPage parameter.  If it's "EditClassificationWizard", we reload the edit wizard,
		// other wise we reload the plain edit classification.
		if (fromPage != null && fromPage.equals("EditClassificationWizard")) {
		  session.redirectTo("EditClassificationWizard", 
			new String[] {handle,cData.getName()});
		  return;
		} else {
		  session.redirectTo("EditClassification", 
			new String[] {handle,cData.getName()});
		  return;
		}
	  }
	  return;

    } // end of else


	// redirect to page
	session.redirectTo(redirectTo, new String[] {handle});

  }

    private int verify(HttpServletRequest request, WebRequest session, String handleStr)
	throws DSWebException, DSException {

	  // Gets the handle of the object to be verified
	  DSHandle handle = new DSHandle(handleStr);

	  DSRMComponentID id = null;
	  DSRMRecordType rec = null;
	  
	  // Verifies the presetName
	  DSClassificationHelper helper = 
		session.getDSSession().getRMSession().makeClassificationHelper(handle);

	  String presetName = parameterMapGet(parameterMap, "preset_name");
	  if ( (presetName==null) || (presetName.length()==0) ) {
		return 0; // No preset name to verify
	  }
	  
	  DSClassificationData data = helper.getData(presetName);
	  if (data != null) {
	    return 1;
	  }

	  // Verifies location id and record type
	  // Only applicable for Users - Personal Presets/Storage Locations
	  if ( session.getDSSession().isTypeOf(handle.getClassName(),"User") ) {

		String componentId = request.getParameter("favorite_id");
		if (componentId == null) {
		  // Not from a Favorite, using a newly selected Location instead
		  componentId = request.getParameter("location_id");
		} else if (componentId.equalsIgnoreCase("None")) {
		  // Not from a Favorite, using a newly selected Location instead
		  componentId = request.getParameter("location_id");
		}
		String recordType = request.getParameter("record_type");
		
		try {
		  id  = new DSRMComponentID(componentId);
		  rec = new DSRMRecordType(recordType);
		} catch (Exception ex) {
		  // Don't do anything
		}
		
		// Verifies the location id and record type
		DSClassificationData[] data1 = helper.getDataByID(id,rec);
		if (data1 != null && data1.length>0) {
	      return 0;
		}
		
	  }
	  
	  return -1;
	  
	  }
  

  /**
   * Picks the parent whose handle occurs as a substring in the most recent history entry; entries
   * are scanned newest first and, within each entry, parents in iterator order. It falls back to
   * the first parent, and returns "" when the object has no parents.
   */
  private String getParentFromHistoryQueue(DSObject dsobject, WebRequest session) 
	throws DSWebException, DSException {
	String[] linkTypes = {
	  "attachment",
	  "messageThread",
	  "nativeMessage",
	};
	// Get the parents of the passed in object so that we can retrieve
	// a collection object to make a redirection.
	DSObjectIterator iter =
	  dsobject.getParents(DSSelectSet.NO_PROPERTIES);

	List parentList = new ArrayList();

	if (iter!=null && iter.size()>0) {
	  while (iter.hasNext()) {
		parentList.add(iter.nextObject());
	  }

	  ArrayList historyList = new ArrayList();
	  HttpSession httpSession = session.getHttpSession();
	  Queue historyQueue = (Queue) httpSession.getAttribute("docushare.historyCircularQueue");
	  if (historyQueue != null) {
		historyList = historyQueue.getQueueMostRecentFirst();
	  }
	  for(int j=0; j<historyList.size(); j++) {
		String historyString = (String) historyList.get(j);
		for (int i=0; i<parentList.size(); i++) {
		  String currentParent = ((DSObject) parentList.get(i)).getHandle().toString();
		  if (historyString.indexOf(currentParent)!=-1) {
			return currentParent;
		  }
		}
	  }

	}

	// Otherwise...
	if (parentList.size()>0) {
	  return ((DSObject) parentList.get(0)).getHandle().toString();
	}

	// Last attempt..
	return "";

  }

  // Computes the preset name in the same way as is done when the preset record
  // is getting saved.
  private void computePresetName(WebRequest session, 
	HttpServletRequest request) 
	throws DSWebException, DSException {

	VDFSession vdfSession = session.getVDFSession();
    VDFRecord vdfRecord = new VDFRecordImpl(vdfSession);

    // Computes the preset name
	vdfRecord.computePresetName(parameterMap);
	
  }

  // Removes the session data replaced by new data from a new page
  private void removeRequestParametersOnSession(HttpServletRequest request) {
	// This is the full reset used once a flow ends. It also drops the bulk and filing-mode
	// context.
	HttpSession httpSession = request.getSession(true);
	httpSession.removeAttribute("com.cymelia.docushare.rm_declare_prop_map_keyed_by_handle");
	httpSession.removeAttribute("com.cymelia.docushare.successor_list");
	httpSession.removeAttribute("com.cymelia.docushare.bulk_handles");
	httpSession.removeAttribute("com.cymelia.docushare.email_filing_mode");

	removeSomeRequestParametersOnSession(httpSession);
  }

  /**
   * This removes only the dialog state. bulk_handles, email_filing_mode, successor_list and the
   * declare property map survive, so bulk and wizard context outlives a form reset.
   */
  private void removeSomeRequestParametersOnSession(HttpSession httpSession) {
	httpSession.removeAttribute("com.cymelia.docushare.parameter_data");
	httpSession.removeAttribute("com.cymelia.docushare.rm_propdesc_value_map");
	httpSession.removeAttribute("com.cymelia.docushare.count_required_no_value");
	httpSession.removeAttribute("com.cymelia.docushare.rm_taxonomy_items");
	httpSession.removeAttribute("com.cymelia.docushare.location_recordtype_pair");
	httpSession.removeAttribute("com.cymelia.docushare.rm_preset_type");
  }

  // Save the request parameter values on the session
  private void saveRequestParametersOnSession(HttpServletRequest request) {
	// Copies the parameters from the HttpServletRequest to the parameterMap
	_saveRequestParametersOnSession(request, parameterMap);
	// Saves the information in the HttpSession
	HttpSession httpSession = request.getSession(true);
	httpSession.setAttribute("com.cymelia.docushare.parameter_data", parameterMap);
  }

  /**
   * Flattening rule: one value becomes a String, zero values become "", and several values become
   * a String[]. Only the last entry is dropped, and only when it is empty. For example,
   * {"a","b",""} gives {"a","b"}, while {"a","","b"} is kept as is. Keys that are absent from this
   * request stay in the map.
   */
  private void _saveRequestParametersOnSession(HttpServletRequest request, Map parameterMap) {
	// Goes through all the parameters
	Enumeration parameterNames = request.getParameterNames();
	while (parameterNames.hasMoreElements()) {
	  String label = (String) parameterNames.nextElement();
	  String[] values = (String[]) request.getParameterValues(label);
	  // Saves the parameter unless the array of strings is null;
	  // a trailing empty value of a multi-valued parameter is dropped
	  if (values != null) {
		if (values.length == 1)
		  parameterMap.put(label, values[0]);
		else if (values.length == 0)
		  parameterMap.put(label, "");
		else {
		  List list = new ArrayList();
		  for (int i=0; i<values.length; i++) {
			if ( !(i == (values.length-1) && values[i].length()==0) )
			  list.add(values[i]);
		  }
		  parameterMap.put(label, 
			(String[]) list.toArray(new String[list.size()]));
		}
      }
    }
  }

  // Returns the selected file plan location as a list
  private List selectFilePlanLocation(WebRequest session, 
	HttpServletRequest request) 
	throws DSWebException, DSException  {

	String selected = session.getParameter("cbx");
	String id = session.getParameter(selected + "_obj");
	String path = session.getParameter(selected + "_path");
	if (session.mLogger.isDebugEnabled())
	  session.mLogger.debug("In ApplyClassify, Taxonomy selected id=" + id 
		+ ", path=" + path);

	List list = new VDFArrayList();

	// An empty list is returned when no id is selected, and the caller then shows "X".
	if ((id != null) && (id.length() != 0)) {
	  DSRMComponentID location = new DSRMComponentID(id);
	  VDFTaxonomyItemImpl taxonomy = new VDFTaxonomyItemImpl(location,path);
	  list.add(taxonomy);
	}

	return list;
  }

  // Adds the selected favorite and returns the list of favorites
  private List favorite(WebRequest session)
	throws DSWebException, DSException  {
    
    int maxCheckboxes = 0;
    List list = new VDFArrayList();

	String total_cbx = session.getParameter("total_cbx");
    if ( total_cbx != null ) {
      // The same indexing rule applies as in run(): highest index plus one.
      maxCheckboxes = Integer.parseInt(total_cbx) + 1;
	}

    for(int i=0; i<maxCheckboxes; i++) {
      if ( session.getParameter("cbx" + Integer.toString(i)) != null ) {
		String location = session.getParameter
		  ("cbx" + Integer.toString(i) + "_obj");
		String path = session.getParameter
		  ("cbx" + Integer.toString(i) + "_path");
		String favoriteLabel = session.getParameter
		  ("cbx" + Integer.toString(i) + "_fav");
		
		DSRMComponentID id = new DSRMComponentID(location);
		VDFTaxonomyItemImpl taxonomy = new VDFTaxonomyItemImpl(id,path);
		if (favoriteLabel != null && favoriteLabel.length()>0) {
		  taxonomy.setFavorite(true);
		  taxonomy.setFavoriteLabel(favoriteLabel);
		}
		list.add(taxonomy);
      }
    }
    return list;
  }

  // Adds or removes the selected favorites
  private void updateFavorite(WebRequest session, String command)
	throws DSWebException, DSException  {
    
    int maxCheckboxes = 0;

	String total_cbx = session.getParameter("total_cbx");
    if ( total_cbx != null ) {
      maxCheckboxes = Integer.parseInt(total_cbx) + 1;
	}

    // Favorites are read and written for the logged-in principal.
    DSFavoriteComponentHelper helper = 
	  new DSFavoriteComponentHelper(session.getLoginPrincipal());

    for(int i=0; i<maxCheckboxes; i++) {
      if ( session.getParameter("cbx" + Integer.toString(i)) != null ) {
		// Get the location path
		String location = session.getParameter
		  ("cbx" + Integer.toString(i) + "_obj");

		// Get the current favorite label, if one exists. If it's null, no
		// favorite exists for that location.
		String origName = session.getParameter
		  ("cbx" + Integer.toString(i) + "_fav");

		// A rename is a remove of the old label followed by an add under the new one. A blank new
		// name leaves the favorite unchanged.
		if (command!=null && command.equals("Add")) {
		  // Get the new favorite label from the text box.
		  String name = session.getParameter
			("Name" + Integer.toString(i));

		  if (name!=null && name.length()>0) {
			// Remove old label from the pointer
			try {
			  helper.removeFavorite(new DSFavoriteComponent(origName, 
				new DSRMComponentID(location)) );
			} catch (Exception ex) {
			  // We don't care what happened here. If it failed then the
			  // favorite did not exist at that location.
			}

			// Add new record and save
			if (session.mLogger.isDebugEnabled())
			  session.mLogger.debug("In ApplyClassify, Add Favorite: location=" + location + ", name=" + name);
			helper.addFavoriteComponent(
			  new DSFavoriteComponent(name, 
				new DSRMComponentID(location)) );
		  }

		} else if (command!=null && command.equals("Remove")) {

		  if (session.mLogger.isDebugEnabled())
			session.mLogger.debug("In ApplyClassify, Remove Favorite: location=" + location + ", name=" + origName);

		  // Remove the pointer if it exists.  Otherwise, just ignore it.
		  try {
			helper.removeFavorite(new DSFavoriteComponent(origName, 
			  new DSRMComponentID(location)) );
		  } catch (Exception ex) {
			// We don't care what happened here. If it failed then the
			// favorite did not exist at that location.
		  }

		} // end of if-else then

      } // end of if

    } // end of for

  } // end of updateFavorite()

  // Saves the current radio setting for classify handle + successors ("single", "separate", "both")
  private String saveFilingMode(WebRequest session, String handle)
	throws DSWebException, DSException {
	// The list order is fixed: the working handle always comes first, followed by the mail's
	// attachments in iterator order. Callers rely on entry 0 being the handle itself.
	List list = new ArrayList();

	// Basic working handle
	DSHandle nextDsHandle = new DSHandle(handle);
	list.add(nextDsHandle);

	// Retrieve the value from the radio buttons or the list
	String filingModeString = session.getParameter("wizard_emailFileMode");
	if (filingModeString==null) {
	  filingModeString = parameterMapGet(parameterMap, "wizard_emailFileMode");
	  if (filingModeString == null) {
		filingModeString="single";
	  }
	}

	// Package up all the attachments and keep all those handles too!
	if (filingModeString.equals("separate")
	  || filingModeString.equals("both")) {

	  // Collect the attachments of the mail message
	  try {
		DSObject declareObj = session.getDSSession().makeEmptyObject(nextDsHandle);
		
		// Precondition: the handle must name a mail message for this cast. The catch below handles
		// DSException only.
		DSObjectIterator iter = 
		  ((DSMailMessage) declareObj).getAttachments(DSSelectSet.NO_PROPERTIES);
		while (iter.hasNext()) {
		  DSObject nextObject = iter.nextObject();
		  list.add(nextObject.getHandle());
		}

	  } catch (DSException e) {
		System.out.println("Caught this DSException trying to get MailMessage " 
		  + "attachments: " + e.getClass().getName() + " with this message: " 
		  + e.getMessage());
		e.printStackTrace();
		throw e;
	  }

	}

	// The result is stored under "com.cymelia.docushare.email_filing_mode", where the wizard
	// branches and declareMail look for it before building it again.
	EmailAttachmentData modeData = new EmailAttachmentData(filingModeString, list);
	HttpSession httpSession = session.getHttpSession();
	httpSession.setAttribute("com.cymelia.docushare.email_filing_mode", modeData);

	return filingModeString;
  }

  /**
   * Handles already filed by declareMail in this instance. declare() consults it so the same
   * object is not declared twice. It lives as long as this command object does.
   */
  Set alreadyDeclaredHandles = new HashSet();

  // Confirms the declaration and returns to the original page
  private void declare(HttpServletRequest request, WebRequest session)
	throws DSWebException, DSException  {
	DSSession dssession = session.getDSSession();
	DSRMSession rmSession = dssession.getRMSession();
	  
	HttpSession httpSession = request.getSession(true);
	Map propsKeyedByHandle = (Map) httpSession.getAttribute("com.cymelia.docushare.rm_declare_prop_map_keyed_by_handle");
	// Without the per-handle property map there is nothing to declare.
	if (propsKeyedByHandle == null)
	  return;

	// We pre-sort our keySet here.
	// First, we build an ordered list of just the entire MailMsg handles. Next,
	// we add the rest of the handles to this list for an overall ordering to the
	// iteration.
	// First, iterate over the keySet, and keep only the MailMessages.
	Iterator iterHandles = propsKeyedByHandle.keySet().iterator();
	// This list will hold the entire MailMessage handles.
	List orderedMailFirstList = new ArrayList();
	while (iterHandles.hasNext()) {
	  String handleStr = (String) iterHandles.next();
	  DSHandle handle = new DSHandle(handleStr);
	  if (session.getDSSession().isTypeOf(handle.getClassName(), "MailMessage")) {
		DSObject mailObj = dssession.makeEmptyObject(handle);
		if (mailObj.getSourceCount("attachment",false)==0) {
		  // it's entire!
		  orderedMailFirstList.add(handle);
		}
	  }
	}

	// Second, iterate over the keySet again, this time keeping the other
	// attachments only, adding them to the ordered list.
	iterHandles = propsKeyedByHandle.keySet().iterator();
	while (iterHandles.hasNext()) {
	  String handleStr = (String) iterHandles.next();
	  DSHandle handle = new DSHandle(handleStr);
	  if (!session.getDSSession().isTypeOf(handle.getClassName(), "MailMessage")) {
		// it's must be an attachment!
		orderedMailFirstList.add(handle);
	  }
	}
	  
	// Declares each handle in order
	for (int k=0; k<orderedMailFirstList.size(); k++) {
	  DSHandle handle = (DSHandle) orderedMailFirstList.get(k);
	  String handleStr = handle.toString();

	  if (alreadyDeclaredHandles.contains(handle)) {
		// Don't redeclare
	  } else {
		// Get the IDs
		Map rmDeclarePropertyValues = 
		  (Map) propsKeyedByHandle.get(handleStr);

		// Debug Stmt
		debugDeclarePrint(session, rmDeclarePropertyValues, handle);
		
		boolean trimVersions = false;

		// At this point, we have to double check the type
		DSClassificationHelper helper = rmSession.makeClassificationHelper(handle);

		DSClassificationData data = null;

		// Assumption: just run the first from the list of data (should really run them all)
		DSClassificationData[] multidata = helper.getAllData();
		if (multidata != null && multidata.length > 0) {
		  data = multidata[0];
		  // check that it's a mail message or not.  Then decide what to do.

		  if (session.getDSSession().isTypeOf(handle.getClassName(), "MailMessage")) {

			String filingMode = "single"; // Assume this for now

			// The switch translates the stored mode into the word form that saveFilingMode reads.
			switch (data.getMailMessageFilingMode()) {
			case 2:
			  filingMode = "separate";
			  break;
			case 3:
			  filingMode = "both";
			  break;
			default:
			  break;
			}

			// The mapping above turns the stored filing mode into the word form that
			// saveFilingMode reads: 2 becomes "separate", 3 becomes "both", and any other value
			// stays "single". The stale session entry is removed so that declareMail rebuilds the
			// handle list for this mail rather than reusing another one. A "wizard_emailFileMode"
			// request parameter still takes precedence over the value put here.
			parameterMap.put("wizard_emailFileMode", filingMode);
			httpSession.removeAttribute("com.cymelia.docushare.email_filing_mode");
			declareMail(request, session, handleStr);
		  } else {
			  trimVersions = !data.getRetainAllVersions();
			  DSRMComponentID componentID = data.getComponentID();
			  DSRMRecordType  recordType  = data.getRecordType();

			  // Here, grab the DSObject without ALL the properties
			  DSSelectSet set = new DSSelectSet(
				new String[] {"rm_instance_handle","isRecord"} );

			  DSObject declareObj = dssession.getObject(handle, set);
			  Boolean isRecord = declareObj.getIsRecord();
			  String[] predecessor_handles = null;
			  DSObject predecessorObj = null;
			  // The predecessor's rm_instance_handle is read only while the object is not yet a
			  // record, and before declareDocument runs.
			  if (!isRecord) {
				predecessor_handles = 
				  (String[]) declareObj.get("rm_instance_handle");
			  }

			  String this_rm_instance_handle = null;
			  
			  // It's not a MailMessage and it's not a MailMessage PLUS attachments entire
			  // document: use declareDocument().
			  // no relatedrecords performed here!
			  
			  // declare this doc
			  this_rm_instance_handle = 
				rmSession.declareDocument(handle, componentID, recordType, 
				  rmDeclarePropertyValues, 
				  trimVersions);
			  
			  // Existing recordSuccessor sources are removed first so the object ends up with one
			  // predecessor. Failures while removing are ignored and setSuccessor still runs.
			  if ( (predecessor_handles != null) && (predecessor_handles.length>0) ) {

				// First we remove any link to the predecessor.  This is so that
				// we guarantee only 1 predecessor in any given document version "tree"
				
				// Removing record successor relationship
				if (session.mLogger.isDebugEnabled())
				  session.mLogger.debug("Set successor link from predecessor = (Not available) : " 
					+ predecessor_handles[0] + ", to successor = " + handle.toString() 
					+ " : " + this_rm_instance_handle);
				
				try {
				  DSObjectIterator iter = 
					declareObj.getSources("recordSuccessor",false,DSSelectSet.NO_PROPERTIES);
				  if (iter != null) {
					while (iter.hasNext())  {
					  predecessorObj = iter.nextObject();		  
					  declareObj.removeSource("recordSuccessor", predecessorObj);
					}
				  }
				} catch (Exception e) {
				  // Do nothing (it failed)
				}
				
				// finally, save the new link!
				rmSession.setSuccessor(predecessor_handles[0], this_rm_instance_handle);

			  }

			  // Remove the CD now
			  if (data != null) {
				// The classification data is consumed only after a successful declaration. If
				// declareDocument throws, the exception leaves run() and the data stays in place.
				helper.destroyClassificationData(data.getName());
			  }
		  }
		}
		
	  } // end else alreadyDeclaredHandles
	}
	
  }

  // Prints out the declaration data information (for debugging).
  private void debugDeclarePrint(WebRequest session, Map rmDeclarePropertyValues, DSHandle handle) {
	// Debug Stmt
	if (session.mLogger.isDebugEnabled()) {
	  session.mLogger.debug("About to declare handle=" + handle.toString() + " with properties:");
	  Set set = rmDeclarePropertyValues.keySet();
	  Iterator iter = set.iterator();
	  while (iter.hasNext()) {
		String key = (String) iter.next();
		Object obj = rmDeclarePropertyValues.get(key);
		try { 
		  Date dval = (Date) obj;
		  session.mLogger.debug("..." + key + " Date property=" + dval.toString());
		} catch (Exception exDate) {
		  // didn't work, keep going...
		  try { 
			Boolean bval = (Boolean) obj;
			session.mLogger.debug("..." + key + " Booelan property=" + bval.toString());
		  } catch (Exception exBool) {
			// didn't work, keep going...
			try { 
			  String sval = (String) obj;
			  session.mLogger.debug("..." + key + " String property=" + sval.toString());
			} catch (Exception exString) {
			  // didn't work, keep going...
			  try { 
				Integer ival = (Integer) obj;
				session.mLogger.debug("..." + key + " Integer property=" + ival.toString());
			  } catch (Exception exInt) {
				// didn't work, keep going...
			  }
			}
		  }
		}
	  }
	}
  }

  // Confirms the declaration for mail attachments and returns to the original page
  private void declareMail(HttpServletRequest request, WebRequest session, String current)
	throws DSWebException, DSException  {
	DSSession dssession = session.getDSSession();
	DSRMSession rmSession = dssession.getRMSession();

	HttpSession httpSession = request.getSession(true);
	EmailAttachmentData modeData =
	  (EmailAttachmentData) httpSession.getAttribute("com.cymelia.docushare.email_filing_mode");
	if (modeData==null) {
	  saveFilingMode(session, current);
	  modeData =
		(EmailAttachmentData) httpSession.getAttribute("com.cymelia.docushare.email_filing_mode");
	}
	Map propsKeyedByHandle = (Map) httpSession.getAttribute("com.cymelia.docushare.rm_declare_prop_map_keyed_by_handle");

	// Let's track of all the email attachments (for relateRecords())
	if (modeData != null && propsKeyedByHandle != null) {
	  ArrayList entireMailMessageRMHandles = new ArrayList();
	  ArrayList entireMailMessageDSHandles = new ArrayList();

	  List handles = modeData.getHandles();

	  // Loop over our disconnected handles
	  for (int i=0; i<handles.size(); i++) {
		DSHandle handle = (DSHandle) handles.get(i);
		DSObject declareObj = null;

		try {

		  // Always add it to this list:
		  alreadyDeclaredHandles.add(handle);
		  
		  // Use our handle as a lookup to match up with the rmDeclarePropertyValues
		  // as well as the predecessor_handles (if any!)
		  Map rmDeclarePropertyValues = 
			(Map) propsKeyedByHandle.get(handle.toString());
		  
		  // Debug Stmt
		  debugDeclarePrint(session, rmDeclarePropertyValues, handle);
		  
		  boolean isDocument = true; // Assume this unless otherwise
		  boolean trimVersions = false;
		  
		  // Default to SINGLE filing mode
		  int filingMode = 1;
		  
		  DSClassificationHelper helper = rmSession.makeClassificationHelper(handle);
		  
		  DSClassificationData data = null;
		  
		  // Assumption: just run the first from the list of data (should really run them all)
		  DSClassificationData[] multidata = helper.getAllData();
		  if (multidata != null && multidata.length > 0) {
			data = multidata[0];
			
			// Finally, get the componentid and the recordtype
			DSRMComponentID componentID = data.getComponentID();
			DSRMRecordType  recordType  = data.getRecordType();
			
			// Here, grab the DSObject without ALL the properties
			DSSelectSet set = new DSSelectSet(
			  new String[] {"rm_instance_handle","isRecord","title"} );
			
			declareObj = dssession.getObject(handle, set);
			Boolean isRecord = declareObj.getIsRecord();
			String[] predecessor_handles = null;
			DSObject predecessorObj = null;
			if (!isRecord) {
			  predecessor_handles = 
				(String[]) declareObj.get("rm_instance_handle");
			}
			
			String this_rm_instance_handle = null;
				
			// Mail messages take their filing mode from the classification data. Any other object
			// is declared as a document, with old versions trimmed unless all versions are
			// retained.
			if (declareObj.isTypeOf("MailMessage")) {
			  isDocument = false;
			  // check single, separate and entire!
			  filingMode = data.getMailMessageFilingMode();
			} else {
			  trimVersions = !data.getRetainAllVersions();
			}
			
			if (isDocument) {
			  // It's not a MailMessage and it's not a MailMessage PLUS attachments entire
			  // document: use declareDocument().
			  // no relatedrecords performed here!
			  
			  // declare this doc
			  this_rm_instance_handle = 
				rmSession.declareDocument(handle, componentID, recordType, 
				  rmDeclarePropertyValues, 
				  trimVersions);

			  // keep both handles for both lists
			  entireMailMessageRMHandles.add(this_rm_instance_handle);
			  entireMailMessageDSHandles.add(handle.toString());
			} else {
			  // Either single, separate or all attachments are filed
			  switch (filingMode) {
			  case 1:
				// file 1 document
                          this_rm_instance_handle = 
				rmSession.declareObject(declareObj.getHandle(),
				  componentID, recordType, rmDeclarePropertyValues, true);

			// keep both handles for both lists
			// Secondary list for setRelatedRecords
			entireMailMessageRMHandles.add(this_rm_instance_handle);
			entireMailMessageDSHandles.add(declareObj.getHandle().toString());
			break;
			  case 2:
				// file all childrens (attachments only)
			    this_rm_instance_handle = 
				rmSession.declareObject(declareObj.getHandle(),
				  componentID, recordType, rmDeclarePropertyValues, false);

			// keep both handles for both lists
			// Secondary list for setRelatedRecords
			entireMailMessageRMHandles.add(this_rm_instance_handle);
			entireMailMessageDSHandles.add(declareObj.getHandle().toString());
				break;
			  case 3:
				// file the entire document (recurse children)
			    this_rm_instance_handle = 
				rmSession.declareObject(declareObj.getHandle(),
				  componentID, recordType, rmDeclarePropertyValues, true);

			// keep both handles for both lists
			// Secondary list for setRelatedRecords
			entireMailMessageRMHandles.add(this_rm_instance_handle);
			entireMailMessageDSHandles.add(declareObj.getHandle().toString());
			break;
			  default:
				break;
			  }
			}
			
			// Do the setSuccessor code within this try block as well
			// something may be wrong with the declared object
			// and we don't want to put a link to it.
			if ( (predecessor_handles != null) && (predecessor_handles.length>0) ) {
			  
			  // First we remove any link to the predecessor.  This is so that
			  // we guarantee only 1 predecessor in any given document version "tree"
			  
			  // Removing record successor relationship
			  if (session.mLogger.isDebugEnabled())
				session.mLogger.debug("Set successor link from predecessor = (Not available) : " 
				  + predecessor_handles[0] + ", to successor = " + handle.toString() 
				  + " : " + this_rm_instance_handle);
			  
			  try {
				DSObjectIterator iter = 
				  declareObj.getSources("recordSuccessor",false,DSSelectSet.NO_PROPERTIES);
				if (iter != null) {
				  while (iter.hasNext())  {
					predecessorObj = iter.nextObject();		  
					declareObj.removeSource("recordSuccessor", predecessorObj);
				  }
				}
			  } catch (Exception e) {
				// Do nothing (it failed)
			  }
			  
			  // finally, save the new link!
			  rmSession.setSuccessor(predecessor_handles[0], this_rm_instance_handle);
			}
			
			// Remove the CD now
			if (data != null) {
			  helper.destroyClassificationData(data.getName());
			}
		  }
		
		} catch (DSException e) {

		  // A failure on an object that is not an attachment is rethrown unchanged. A failure on
		  // an attachment becomes a DSWebInfoException carrying three strings: what was declared
		  // so far, the failing handle with its message, and the handles never reached. For
		  // example, after mail h1 is declared as r1 and attachment h2 fails with h3 still left,
		  // the strings are "h1 (r1)", "h2 -- msg" and "h3".
		  int count = declareObj.getSourceCount("attachment", false);

		  if (count == 0) {
	        throw e;

		  } else {

			StringBuffer declaredBuf = new StringBuffer();
			StringBuffer errorBuf = new StringBuffer();
			StringBuffer pendingBuf = new StringBuffer();

			for (int j=0; j<entireMailMessageRMHandles.size(); j++) {
			  declaredBuf.append(entireMailMessageDSHandles.get(j)).append(" (").
				append(entireMailMessageRMHandles.get(j)).append(")");
			  if (j < (entireMailMessageRMHandles.size()-1) ) {
				declaredBuf.append(", ");
			  }
			}

			errorBuf.append(declareObj.getHandle().toString());
			errorBuf.append(" -- ").append(e.getMessage());

			// Build up a list of the remaining handles which will not
			// be declared.
			for (int k=(i+1); k<handles.size(); k++) {
			  pendingBuf.append( ((DSHandle) handles.get(k)).toString() );
			  if (k < (handles.size()-1)) {
				pendingBuf.append(", ");
			  }
			}

			throw new DSWebInfoException("email_declaration_failed", 
			  declaredBuf.toString(), errorBuf.toString(), pendingBuf.toString() );
		  }
		}

	  }

	  // Records are related only when at least two pieces were declared. A single declaration has
	  // nothing to relate to.
	  if (entireMailMessageRMHandles.size() > 1) {
		// Only do the related records to the entire email pieces, not the attachments only.
		rmSession.setRelatedRecords( 
		  (String[]) entireMailMessageRMHandles.toArray(
			new String[entireMailMessageRMHandles.size()]) );
	  }

	}

  }

  // Saves the classification information for future use
  private DSClassificationData saveClassification(HttpServletRequest request, WebRequest session, String handleStr)
	throws DSWebException, DSException  {
	
	// Gets the handle of the object to be classified
	DSHandle handle = new DSHandle(handleStr);

	// Creates DSRMCompnentID
	VDFSession vdfSession = session.getVDFSession();
    VDFRecord vdfRecord = new VDFRecordImpl(vdfSession);

    // Copies the parameters from the HttpServletRequest to the parameterMap
	_saveRequestParametersOnSession(request, parameterMap);
    // Saves the information in the HttpSession
	HttpSession httpSession = request.getSession(true);
	httpSession.setAttribute("com.cymelia.docushare.parameter_data", parameterMap);

	// A missing favorite_id, or the value "None" in any case, falls back to location_id. The same
	// rule appears in run() and verify().
	String componentId = request.getParameter("favorite_id");
	if (componentId == null) {
	  // Not from a Favorite, using a newly selected Location instead
	  componentId = request.getParameter("location_id");
	} else if (componentId.equalsIgnoreCase("None")) {
	  // Not from a Favorite, using a newly selected Location instead
	  componentId = request.getParameter("location_id");
	}

	String recordType = request.getParameter("record_type");

	DSClassificationData data = null;
	// Without both a component id and a record type nothing is saved and null is returned. The
	// parameters are still copied into the session first.
	if ( (componentId != null) && (recordType != null) ) {

      // Saves the classification data and the classification itself
	  String bulkHandle = request.getParameter("bulkHandle"); 
	  // Bulk mode here is decided by the "bulkHandle" request parameter, not by whether
	  // bulk_handles is present in the session.
	  if ((bulkHandle != null) && (bulkHandle.length() > 0)) {
		data = doBulk(session, vdfRecord, componentId, recordType);
	  } else {
	    data = vdfRecord.saveClassificationData
		  (session, handle, componentId, recordType, 
		  parameterMap);
	  }
	}
	return data;
  }

  // Returns the first handle immediately when retrieving the list of
  // handles from a session.
  private String getBulkHandle(WebRequest session)
	throws DSWebException, DSException  {

	HttpSession hs = session.getHttpSession();
	VDFArrayList list = (VDFArrayList) 
	  hs.getAttribute("com.cymelia.docushare.bulk_handles");

	if (list == null)
	  return null;

	Iterator iter = list.iterator();
	while (iter.hasNext()) {

	  VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
	  DSHandle nextHandle = (DSHandle) gettingToObject.getEnclosedObject();
	  return nextHandle.toString();

	}
	return null;
  }
  
  // Saves the classification information of every bulk handle
  private DSClassificationData doBulk(WebRequest session, VDFRecord vdfRecord, 
	String componentId, String recordType)
	throws DSWebException, DSException  {
	
	HttpSession hs = session.getHttpSession();
	DSSession dssession = session.getDSSession();
	dssession.getRMSession();
	VDFArrayList list = (VDFArrayList) 
	  hs.getAttribute("com.cymelia.docushare.bulk_handles");
	Iterator iter = list.iterator();
	DSClassificationData data = null;
	while (iter.hasNext()) {

      VDFIteratorObject gettingToObject = (VDFIteratorObject) iter.next();
      DSHandle nextHandle = (DSHandle) gettingToObject.getEnclosedObject();

	  if (session.mLogger.isDebugEnabled()) 
		session.mLogger.debug("Bulk Classify, handle=" + nextHandle.toString());

      // Saves the classification data and the classification itself
	  data = vdfRecord.saveClassificationData
		(session, nextHandle, componentId, recordType, 
		parameterMap);
	} // end
	return data;
  }

  // Deletes the classification corresponding to the classification data of the
  // given handle.
  private void deleteClassification(HttpServletRequest request, WebRequest session, String handleStr)
	throws DSWebException, DSException {

	// Gets the DSSession
	DSSession dssession =session.getDSSession();

	DSRMSession rmSession = dssession.getRMSession();
	  
	// Gets the handle of the object to be verified
	DSHandle handle = new DSHandle(handleStr);

	// Both the current and the original preset name are tried. Errors are swallowed, so a missing
	// preset leaves the page flow unchanged.
	String presetName = request.getParameter("preset_name"); 
	String origPresetName = request.getParameter("preset_name_orig"); 
	try {
	  // Verifies the presetName
	  DSClassificationHelper helper = 
		rmSession.makeClassificationHelper(handle);
	  
	  DSClassificationData data = null;
	  if (presetName != null)
		data = helper.getData(presetName);
	  if (data != null)
		helper.destroyClassificationData(data.getName());

	  if (origPresetName != null)
		data = helper.getData(origPresetName);
	  if (data != null)
		helper.destroyClassificationData(data.getName());

	} catch (Exception ex) {
	}

  }

  // Gets the strings from the parameterMap
  private String parameterMapGet(Map parameterMap, String name)
	  throws DSWebException, DSException {

	// Returns the first value of a multi-valued entry
	Object itemObj = parameterMap.get(name);
	String item = null;
	try {
	  if (itemObj instanceof String[]) {
		if ( (itemObj != null) && (((String[]) itemObj).length > 0) ) { 
		  item = ((String[]) itemObj)[0];
		}
	  } else {
		item = (String) itemObj;
	  }
	} catch (Exception ex) {
	  // item will be null here, it's OK. Nothing to do.
	}
	return item;
  }

} // end of ApplyClassify class
