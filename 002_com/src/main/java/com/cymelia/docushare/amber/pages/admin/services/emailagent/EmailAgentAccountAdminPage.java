/*
 * Runs the mail agent account admin form: it loads the MailagentBean configuration, renders the
 * account admin bean through generateXML, and on submit binds or unbinds a DocuShare user. A
 * non-blank user handle is first resolved and validated, then that user's associated collection is
 * looked up, and created if missing. The handle, username and collection handle are then written
 * back to the configuration. A blank handle clears all three stored values instead. Validation or
 * collection errors are placed in the same args map as success messages, so one rendering call
 * serves every outcome.
 */
package com.cymelia.docushare.amber.pages.admin.services.emailagent;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.api.AssociatedCollectionBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.UserHandleFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.mailagent.MailagentBean;
import com.cymelia.docushare.mailagent.admin.MailagentAccountAdminBean;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.DSSessionManager;

/**
 * Servlet to provide the Email Agent admin interface 
 */
public abstract class EmailAgentAccountAdminPage extends ServicePage implements
		LicenseCheckPage {  


	public EmailAgentAccountAdminPage() {
	}

	protected void process(HttpServletRequest aRequest,
			HttpServletResponse aResponse) throws ServletException {
		// The configuration is read under key "123" and saved back under the same key at both save
		// points, so the bean fetched here is the one later changed and stored.
		IConfigurable configurable = this.getIConfigurable("mailagent", 2);
		MailagentBean mailagentBean = null;
		MailagentAccountAdminBean bean = null;
		try {
			mailagentBean = (MailagentBean) configurable.getConfig("123");
		} catch (Exception e) {
			throw redirect(e);
		}
		// generateXML renders this account admin bean in both branches, while the settings are
		// written to mailagentBean.
		bean = mailagentBean.getAccountAdminBean();

		HashMap args = new HashMap();
		args.put("prependLabel", "service.emailagent.");
		args.put("actionPage", "EmailAgentAccountAdminPage.jsp");
		HashMap readOnlyMethods = new HashMap();
		// The default collection is worked out from the chosen user on submit, so the form only
		// displays it.
		readOnlyMethods.put("getDefaultCollection", null);
		args.put("readonly", readOnlyMethods);

		// The form was submitted: validate and store the settings.
		if (mRequest.getParameter("Submit") != null) {
			try {
				ArrayList validators = new ArrayList();
				ArrayList validationField = new ArrayList();
				ErrorMessage[] errors;

				////////////////////////////////////
				// Validate Email Agent DSUser field
				DSHandle userDSHandle = null;
				String userHandle = mRequest.getParameter("EmailAgentDSUserHandle");
				if (userHandle != null) {
					// Trimming makes an all-whitespace entry count as blank, which later triggers
					// the unbind branch.
					userHandle = userHandle.trim();
				}

				if ((userHandle != null) && (userHandle.length() > 0)) {
					// getDSHandle returns null when the text is not a usable User handle; the raw
					// text is then validated instead, so the validator still gets something to
					// check.
					userDSHandle = this.getDSHandle(userHandle, "User");
					FieldValidator userValidator[] = { new UserHandleFieldValidator(
							mDSSession) };
					validators.add(userValidator);

                    Object validationParm = (userDSHandle == null) ? userHandle : userDSHandle;

					validationField.add(new ValidationField("EmailAgentDSUserHandle", validationParm ));

				}

				// With a blank handle, both lists stay empty, so no field is checked.
				errors = ValidationEngine.verifyMultiple(validationField,
						validators);
				java.lang.String defaultCollection = null;

				// The lookup runs only after validation passed and a handle was supplied; any
				// failure inside is turned into a form error rather than a redirect.
				if ((errors == null) && (userHandle != null) && (userHandle.length() > 0)) {
					// Now that the DSUser has been validated, let's snag their
					// default container
					// for use in storing documents. The user handle has
					// already been converted to
					// a DSHandle.
					try {
						//					 Retrieve the username before checking for null
						//					 collection in case there is no personal collection yet
						//					 and we need to create one.
						DSSelectSet dsSet = new DSSelectSet(new String[] {
								"username", });
						DSUser dsUser = (DSUser) mDSSession.getObject(
								userDSHandle, dsSet);

						DSCollection dsCollection = null;

						// For a user other than the logged-in principal, a separate session is
						// opened with that user's credentials taken from the admin session.
						// getAssociatedCollection then returns that user's collection and not the
						// administrator's.
						if (!dsUser.getHandle().equals(mDSSession.getLoginPrincipalHandle())) {
							DSAdminSession adminSession = mDSSession.getAdminSession();
							DSCredential userCreds = adminSession.getCredential(dsUser.getHandle());

							DSSession tempDSSession = DSSessionManager
									.getInstance().getDSServer().createSession(userCreds);
							try {
								java.lang.String spaceName = mDSSession.getSpace();
								if (spaceName != null) {
									// The temporary session is moved into the current space so the
									// lookup happens in the same space as the admin's session.
									tempDSSession.setSpace(spaceName);
								}

								dsCollection = tempDSSession.getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
							} finally {
								// Closing in finally releases the temporary session even when the
								// collection lookup throws.
								tempDSSession.close();
							}

						} else {
							dsCollection = mDSSession.getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
						}

						// If we don't have a collection, create one with the
						// user's credentials.
						if (dsCollection == null) {
							// With no associated collection yet, one is created with the user's
							// credentials in the current space; a null handle leaves
							// defaultCollection null.
							AssociatedCollectionBean acBean = new AssociatedCollectionBean();
							DSHandle personalCollectionHandle = acBean.createAssociatedCollection(
									mDSSession.getAdminSession().getCredential(dsUser.getHandle()), mDSSession.getSpace());
							if (personalCollectionHandle != null) {
								defaultCollection = personalCollectionHandle
										.toString();
							}
						} else {
							defaultCollection = dsCollection.getHandle()
									.toString();
						}
					} catch (Exception ee) {
						// Handle any permissions errors by putting up a
						// validation error message.
						errors = new ErrorMessage[1];
						// Any exception from loading the user, opening the session or creating the
						// collection becomes one error on the DefaultCollection field, shown with
						// the other fields.
						errors[0] = new ErrorMessage("DefaultCollection",
								this.getMessage("CollectionHandleAssociateError"));
						validationField.add(new ValidationField("DefaultCollection",
								defaultCollection));
					}
				}

				if (errors != null) {
					args.put("fields", validationField);
					args.put("errors", errors);
				} else {
					// If the DSUser handle is empty we treat this as an unbind
					// directive
					// for the associated services.
					if ((userHandle == null) || (userHandle.length() == 0)) {
						// Unbinding stores empty strings rather than nulls for the handle,
						// username and collection.
						mailagentBean.setdsUserHandle("");
						mailagentBean.setdsUser("");
						mailagentBean.setdsDefaultCollectionString("");
						configurable.setConfig(mailagentBean, "123");
					}
					// Otherwise, it's a bind directive.
					else {
						// The user is reread with only "username" selected so the stored display
						// name matches the bound handle.
						DSSelectSet dsSet = new DSSelectSet(new String[] { "username", });
						DSUser dsUser = (DSUser) mDSSession.getObject(
								userDSHandle, dsSet);
						String username = dsUser.getUserName();

						// Put the data received from the request into our
						// remote session bean
						mailagentBean.setdsUserHandle(userDSHandle.toString());
						mailagentBean.setdsUser(username);
						mailagentBean.setdsDefaultCollectionString(defaultCollection);
						configurable.setConfig(mailagentBean, "123");
						args.put("success", parseToEntity(this.getMessage("dscommand.succeed")));
					}
					
					args.put("success", parseToEntity(this.getMessage("dscommand.succeed")));
				}

				generateXML(bean, args);
			} catch (Exception e) {
				throw redirect(e);
			}
		} else // First time in, just put out the form
		{
			try {
				generateXML(bean, args);
			} catch (Exception ex) {
				throw redirect(ex);
			}
		}
	}

	/**
	 * The fixed license code this page reports as a LicenseCheckPage.
	 */
	public long getDSLicenseCode() {
		return 0x24;
	}

	protected void cleanup() {
		super.cleanup();
	}
	
	/**
	 * The handle's class is checked against the session. A known class is accepted only when
	 * isTypeOf reports it as className. An unknown class falls back to the text before the first
	 * hyphen, compared case-insensitively and rebuilt with className's spelling: "user-42" with
	 * "User" gives "User-42", "Group-7" gives null, and text with no hyphen gives null.
	 */
	protected DSHandle getDSHandle(String typedHandle, String className) throws DSException
	{
		DSHandle handle = new DSHandle(typedHandle);
		DSClass dsClass = mDSSession.getDSClass(handle.getClassName());
		if (dsClass == null) {
			int hyphenIndex = typedHandle.indexOf('-');
			if (hyphenIndex == -1) {
				return null;
			}
			String handleClass = typedHandle.substring(0, hyphenIndex);
			if (className.equalsIgnoreCase(handleClass)) {
				return new DSHandle(className + '-' + typedHandle.substring(hyphenIndex + 1));
			}
			else {
				return null;
			}
		}

		boolean isUserType = mDSSession.isTypeOf(handle.getClassName(), className);
		if (!isUserType) {
			return null;
		}
		return handle;
	}
}
