/*
 * Copies one subscription (content rule) onto several selected source objects. run reads the
 * subscription handle, the space-separated source handles, the filter and the sort order. A filter
 * "go" or "show all" click forwards to CRManagerDuplicate with these values in the query string. A
 * duplicate_content_rule submission with at least one source calls duplicateContentRule and then
 * redirects to CRManager. duplicateContentRule loads the subscription and its publisher once, then
 * creates, fills and saves one new subscription per source; any exception reaching run is printed
 * and not rethrown.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.property.DSPropDesc;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

public class DuplicateContentRule implements WebCommand{

	public void run(WebRequest request) throws DSWebException, DSException {
		try {
			System.out.println("DuplicateContentRule:run Start of run method");			
			// Get the parameters.
			DSHandle handle = request.getHandle();
			DSObject dsobj = null;

			// make sure we have parameters
			if (handle == null) {
				throw new DSWebIncompleteException("handle");
			}

			// The handle "Site" skips the object lookup; any other handle must resolve through
			// makeEmptyObject, or the request fails with "not_exist".
			if (!handle.toString().equals("Site")) {
				dsobj = request.getDSSession().makeEmptyObject(handle);
				if (dsobj == null) {
					throw new DSWebInfoException("not_exist");
				}
			}
					
			VDFSimpleObject vresult = new VDFSimpleObject();
			String subscriptionHandle = request.getParameter("handle");
			String allSelectedSourceHandles = request.getParameter("selected_objects_values");//Space separated string 
			ArrayList<String> sourceHandlesList = null;
			if(allSelectedSourceHandles!= null){
				allSelectedSourceHandles = allSelectedSourceHandles.trim();
				// Splitting on a single space keeps empty entries, so "A  B" gives ["A", "", "B"];
				// duplicateContentRule skips the empty one.
				String[] selectedSourceHandles = allSelectedSourceHandles.split(" ");
				if((selectedSourceHandles != null)&&(selectedSourceHandles.length > 0)){
					sourceHandlesList = new ArrayList<String>(Arrays.asList(selectedSourceHandles));
				}
			}			
			
			String filterString    = request.getParameter ("string_filter");
		
			String sortBy = request.getParameter ("sortBy");			
			// sortBy and the filter string go into the forward URL's query string, so they are
			// URL-encoded first to keep characters such as & or = from splitting parameters.
			if (sortBy != null)
				sortBy = URLEncoder.encode (sortBy, "UTF-8");
			
			if (request.getParameter ("go_button") != null) {
				System.out.println("DuplicateContentRule:run Go for filter button was clicked with  filter string --> " + filterString);
				if(filterString != null)
					filterString = URLEncoder.encode(filterString,"UTF-8");
				// The whitespace-to-comma replacement turns "A B" into "A,B" for the selectedObj
				// parameter.
				System.out.println("DuplicateContentRule:run Forwarding to CRManagerDuplicate/"+subscriptionHandle+"?duplicate=true&sortBy="+sortBy+"&selectedObj="+allSelectedSourceHandles.trim().replaceAll("\\s",",")+"&queryString="+filterString);
				request.forward ("CRManagerDuplicate/"+subscriptionHandle+"?duplicate=true&sortBy="+sortBy+
						"&selectedObj="+allSelectedSourceHandles.trim().replaceAll("\\s",",")+"&queryString="+filterString); 
				return;
			}
			else if(request.getParameter("showAll") != null){
				System.out.println("DuplicateContentRule:run Show all was clicked. Filter string will be '*'");
				// With show all, the filter is "*", which URLEncoder leaves unchanged, so the
				// forwarded queryString is "*".
				filterString = "*";
				filterString = URLEncoder.encode(filterString,"UTF-8");
				
				System.out.println("DuplicateContentRule:run Forwarding to CRManagerDuplicate/"+subscriptionHandle+"?duplicate=true&sortBy="+sortBy+"&selectedObj="+allSelectedSourceHandles.trim().replaceAll("\\s",",")+"&queryString="+filterString);
				request.forward ("CRManagerDuplicate/"+subscriptionHandle+"?duplicate=true&sortBy="+sortBy+
						"&selectedObj="+allSelectedSourceHandles.trim().replaceAll("\\s",",")+"&queryString="+filterString);  
				return;
			}		
			else if (request.getParameterValues ("duplicate_content_rule") != null && sourceHandlesList != null) {
				this.duplicateContentRule(request.getDSSession(),subscriptionHandle,sourceHandlesList);
				vresult.put( "success", "true" );
			}
			request.redirectTo ("CRManager", ""); 
		} catch (Exception e) {
			System.out.println("DuplicateContentRule:run Exception thrown "+e);
		} 
	}
	
	public void duplicateContentRule(DSSession dsSession,String subHandle,ArrayList<String> sourceHandles)
		throws DSException{
		// The subscription and its publisher are loaded once before the loop, so every copy is
		// made from the same original, and the same publisher handle text is replaced in each.
		DSSubscription dsSub = (DSSubscription) dsSession.getObject(new DSHandle(subHandle), DSSelectSet.NO_PROPERTIES);
		DSObject publisherObject = dsSub.getPublisher(DSSelectSet.NO_PROPERTIES);
		for(String dsHandle : sourceHandles){
			 if(dsHandle.isEmpty())
				 continue;
			 else{
				 try{
					 System.out.println("DuplicateContentRule:duplicateContentRule Duplicating subscription (content rule) "+subHandle+" to "+dsHandle);
					 DSObject dsObj = dsSession.getObject(new DSHandle(dsHandle), DSSelectSet.NO_PROPERTIES);
					 // The new subscription is created under the source object, with the
					 // original's properties and ACL entries, and is then read back so that
					 // instance properties can be added to it.
					 DSHandle duplicatedSubscriptionHandle = dsSession.createObject(dsSub.toProperties(), "subscription", dsObj, null, dsSub.getAclEntries());
					 DSSubscription dsNewCRObj = (DSSubscription) dsSession.getObject(duplicatedSubscriptionHandle, DSSelectSet.NO_PROPERTIES);
					 //Copy the instance properties and set the value as in the original rule;
					 //the publisher handle is changed from the original one to the new source
					 DSPropDesc[] subProps = dsSub.getPropDescs();
					 for(DSPropDesc subProp : subProps) {
						 // Only instance properties are copied; values that are not strings are
						 // copied unchanged.
						 if(dsNewCRObj != null && subProp.isInstanceProperty()){
							 if(dsSub.get(subProp.getName()) instanceof String){
								 String originalValue = (String) dsSub.get(subProp.getName());
							 
								 // replaceAll treats the publisher handle text as a regular
								 // expression. For example, with publisher "Collection-5" and
								 // source "Collection-9", the value "Collection-5/x" becomes
								 // "Collection-9/x".
								 if(originalValue.contains(publisherObject.getHandle().toString())){
									 System.out.println("DuplicateContentRule:duplicateContentRule For instance property "+subProp.getName()+", replacing occurences of publisher "+publisherObject+
											 				" with new source "+dsHandle);
									 String modifiedValue = originalValue.replaceAll(publisherObject.getHandle().toString(), dsHandle);
									 dsNewCRObj.addInstanceProperty(subProp, modifiedValue, false);
								 }
								 else
									 dsNewCRObj.addInstanceProperty(subProp, dsSub.get(subProp.getName()), false);
							 }
							 else{
								 dsNewCRObj.addInstanceProperty(subProp, dsSub.get(subProp.getName()), false);
							 }
						 }
					 }
					 // The copied instance properties exist only on the in-memory object until
					 // save is called; a DSException from any step for one source is caught below,
					 // so the remaining sources are still processed.
					 dsNewCRObj.save();
					 System.out.println("DuplicateContentRule:duplicateContentRule New Subscription handle created --> "+duplicatedSubscriptionHandle);
				 }
				 catch(DSAuthorizationException e){
					//Log the exception and continue with the remaining sources
					System.out.println("DuplicateContentRule:duplicateContentRule duplicateContentRule met exception: while duplicating subscription (content rule) "+subHandle+" to "+dsHandle+" exception "+e );
				 }
			 	 catch(DSException e){
					//Log the exception and continue with the remaining sources
					System.out.println("DuplicateContentRule:duplicateContentRule duplicateContentRule met exception: while duplicating subscription (content rule) "+subHandle+" to "+dsHandle+" exception "+e );
				 }	
			 }
		}
	}
}
