/*
 * Handles the admin form for editing one MIME type entry in the mimetypes configuration bean.
 * Without a submit parameter, process loads the type named by the type parameter and fills the
 * flags the page uses to decide which fields it offers. With a submit, it rebuilds the entry from
 * the form and validates the icon, plus the MIME type name for non-system types. It then stores
 * the bean and redirects to MimeTypesPage.jsp. Validation failures are left in mErrors for the
 * page to render instead of redirecting, and cleanup resets the per-request flags.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.BlankFieldValidator;
import com.cymelia.docushare.amber.validation.DuplicateMimeTypeFieldValidator;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.ImageExtensionFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.server.MimeType;
import com.cymelia.docushare.impl.server.MimeTypesBean;
import com.cymelia.docushare.index.IndexServer;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class EditMimeTypesPage extends ServicePage {
    protected MimeTypesBean mBean = null;
    protected MimeType mMimeType = null;
    /**
     * Null means validation passed or has not run; it is set only on submit.
     */
    protected ErrorMessage[] mErrors = null;
    /**
     * Set from the index server's canIndex answer when the page is displayed.
     */
    protected boolean mCanIndex = false;
    protected boolean mCanAbstract = false;
    protected boolean mCanHtml = false;
    protected boolean mIsSystem = false;
 // is a Solr Server
    protected boolean mIsSolr = false;


    @Override
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
        IConfigurable configurable = getIConfigurable("mimetypes", 2);

        try {
            mBean = (MimeTypesBean) configurable.getConfig("123");
        } catch (Exception ex) {
            throw redirect(ex);
        }

        if (mRequest.getParameter("submit") != null) {
            try {
                String type = mRequest.getParameter("type");
                MimeType editMime = mBean.getMimeType(type);

                /// need to preserve complete configuration even when
                /// fields on page are disabled.
                boolean index = (mRequest.getParameter("index") != null)
                    ? Boolean.valueOf(mRequest.getParameter("index")).booleanValue()
                    : editMime.isIndex();
                boolean abs = (mRequest.getParameter("abstract") != null)
                    ? Boolean.valueOf(mRequest.getParameter("abstract")).booleanValue()
                    : editMime.isAbstract();
                mIsSystem = editMime.isSystem(); /// we preserve this
                boolean html = false;

                // Only HTML-convertible types can have HTML enabled; for other types html stays
                // false whatever the form sends.
                if (editMime.isHtmlConvertable()) {
                    html = (mRequest.getParameter("html") != null)
                        ? Boolean.valueOf(mRequest.getParameter("html")).booleanValue()
                        : editMime.isHtmlEnabled();
                }
                // System types keep their existing name, and other types take the trimmed form
                // value.
                String mime = (mIsSystem) ? type : mRequest.getParameter("mime").trim();
                String image = mRequest.getParameter("Icon").trim();
                String bigimage = mRequest.getParameter("BigIcon").trim();
                String prod = mRequest.getParameter("product");
                String product = (prod == null) ? "" : prod.trim();
                String[] extensions = null;
                // Extensions are comma separated and trimmed, so "jpg, jpeg" gives {jpg, jpeg},
                // and an empty field leaves extensions null. StringTokenizer skips empty tokens
                // between adjacent commas, so the countTokens length matches the loop.
                String ext = mRequest.getParameter("FileExtensions").trim();

                if (!ext.equals("")) {
                    StringTokenizer st = new StringTokenizer(ext, ",", false);

                    extensions = new String[st.countTokens()];

                    int count = 0;

                    while (st.hasMoreTokens()) {
                        String element = (String) st.nextElement();

                        extensions[count++] = element.trim();
                    }
                }

                // setup validation
                ArrayList validationFields = new ArrayList();
                ArrayList validators = new ArrayList();

                // standard BlankFieldValidator
                FieldValidator[] field1 = new FieldValidator[2];

                // One BlankFieldValidator instance is shared by both fields. Each entry in
                // validators is the array of checks for the ValidationField at the same position
                // in validationFields.
                field1[0] = new BlankFieldValidator(mLocale);
                field1[1] = new ImageExtensionFieldValidator();

                validationFields.add(new ValidationField(getMessage("Icon"), image));
                validators.add(field1);

                // standard DuplicateMimeTypeFieldValidator
                if (!mIsSystem) {
                    mLogger.debug("adding DuplicateMimeTypeFieldValidator");

                    FieldValidator[] field2 = new FieldValidator[2];

                    field2[0] = field1[0]; // same BlankFieldValidator.
                    field2[1] = new DuplicateMimeTypeFieldValidator(mBean, editMime);
                    validationFields.add(new ValidationField(getMessage("MimeType"), mime));
                    validators.add(field2);
                }

                // A null result means every field passed. Otherwise the errors stay in mErrors and
                // no redirect happens, so the page can show them.
                mErrors = ValidationEngine.verifyMultiple(validationFields, validators);

                if (mErrors == null) {
                    MimeType newType = new MimeType(mime, index, abs, html, editMime
                        .isHtmlConvertable(), mIsSystem, image, bigimage, product, extensions);

                    // A non-system type may have been renamed, so the old entry is removed and the
                    // new one added; system types are edited in place under the same name.
                    if(!mIsSystem) {
                        if (mLogger.isDebugEnabled()) {
                            mLogger.debug("removing " + editMime.getType() + " <" + editMime + ">");
                            mLogger.debug("adding " + newType.getType() + " <" + newType + ">");
                        }

                        mBean.removeMimeType(editMime);
                        mBean.addMimeType(newType);
                    } else {
                        if (mLogger.isDebugEnabled()) {
                            mLogger.debug("editing " + newType.getType() + " <" + newType + ">");
                        }
                        mBean.editMimeType(newType);
                    }

                    // The bean is written back before redirecting, so the list page shows the
                    // change.
                    configurable.setConfig(mBean, "123");
                    mResponse.sendRedirect("MimeTypesPage.jsp");
                }
            } catch (Exception ex) {
                throw redirect(ex);
            }
        } else {
            try {
                mIsSolr = isSolr(); // is it solr based.
                DSAdminSession adminSession = mDSSession.getAdminSession();

                // The index server is found through the admin session's index service name and is
                // asked whether this type can be indexed; abstracts are always reported as
                // unavailable in this branch.
                IndexServer xserver = (IndexServer) DSConnect.connect(adminSession.getIndexServiceName(),0);
                String type = mRequest.getParameter("type");

                mMimeType = mBean.getMimeType(type);
                mIsSystem = mMimeType.isSystem();
                mCanHtml = mMimeType.isHtmlConvertable();
                mCanIndex = xserver.canIndex("123", mMimeType.getType(), null);
                mCanAbstract = false;
            } catch (Exception ex) {
                throw redirect(ex);
            }
        }
    }

    /**
     * Reports a Solr-based index when the admin session's index service name is exactly
     * FulltextIndexServer; a null admin session or a DSException gives false.
     */
    private boolean isSolr() {
        // FIXME is this the best way to know if we are a solr system?
        boolean isSolr = false;
        try {
            DSAdminSession adminSession = mDSSession.getAdminSession();
            if (adminSession != null) {
                if ("FulltextIndexServer".equals(adminSession.getIndexServiceName())) {
                    isSolr = true;
                }
            }
        } catch (DSException e) {
        }
        return isSolr;
    }

    @Override
    protected void cleanup() {
        // After the base cleanup, the per-request error list and flags are reset so the next
        // request starts from defaults.
        super.cleanup();
        mErrors = null;
        mCanIndex = false;
        mCanAbstract = false;
        mCanHtml = false;
        mIsSystem = false;
    }
}
