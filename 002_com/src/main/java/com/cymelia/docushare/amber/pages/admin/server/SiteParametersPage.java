/*
 * Renders the admin site-parameters form and saves the settings posted from it. process first
 * builds the render arguments: label keys for each getter, getters to hide (based on classpath
 * probes, licence checks, market and install type), and drop-down choices. It then loads the
 * amber, content-store, server and common settings beans. On Submit it validates the posted
 * values, starts or stops scanning services, writes the beans back and emits a config-changed
 * event. In both branches it copies the stored values into a SiteParametersBean and passes it to
 * generateXML. A changed SameSite choice is also written into the servlet container's context.xml,
 * and mRefreshMenu tells cleanup-aware callers whether a scan toggle changed.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.HeaderContentSecurityPolicyValidator;
import com.cymelia.docushare.amber.validation.JavascriptFieldValidator;
import com.cymelia.docushare.amber.validation.RoutingFieldValidator;
import com.cymelia.docushare.amber.validation.ScanFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.amber.validation.WYSIWYGFieldValidator;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.content.impl.ContentStorePropertyBeanXML;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.monitor.SystemState;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.config.DSConfig;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * When updating the site parameters, this displays it first
 * with a form on it that lets site admins modify the
 * parameters.
 *
 */
public abstract class SiteParametersPage extends ServicePage {
 private ServiceLocator mServiceLocator = null;
 private final int errorColumn = 0; //Position in the processScanning result
 private final int commandColumn = 1; //Position in the processScanning result
 /**
  * Set to true only after a successful save that changes either scan setting; cleanup resets it to
  * false, so it describes only the current request.
  */
 protected boolean mRefreshMenu = false;
 /**
  * Read once when the class loads; it is the root for the upgrade marker file and for the
  * tomcat/conf/context.xml path used by the SameSite helpers.
  */
 private static String dsHome = System.getProperty("com.cymelia.docushare.install");

 /**
  * Two branches follow the shared setup. When the request has a Submit parameter, the values are
  * validated and saved. Otherwise the stored settings are only displayed. Both branches fill
  * siteBean the same way and end in generateXML, and any exception in either branch is turned into
  * a thrown redirect.
  */
 protected void process(HttpServletRequest aRequest,
  HttpServletResponse aResponse)
  throws ServletException {

  // ******* Initialize
  String domain = null;
  // If the session cannot report its domain, nothing else runs; the redirect is thrown at once.
  try {
   domain = mDSSession.getDomain();
  } catch (Exception ex) {
   throw redirect(ex);
  }
  // The amber settings are looked up per domain, while the content store, server and common
  // settings are looked up by name; all four are later read and written with the same "123"
  // argument.
  IConfigurable configurable =
   getAmberIConfigurable(domain);
  IConfigurable contentConfigurable =
   getIConfigurable("ContentStore", 2);
  IConfigurable serverConfigurable =  // servers
   getIConfigurable("DSServer", 2);
  IConfigurable commonConfig =
   getIConfigurable("Common", 2);

  // Computed once so that the label, the hidden-getter list, the save step and the display step
  // all agree on whether the HTML view option exists.
  boolean isUpgradeDS7to75 = isUpgradeDS7to75();

  AmberSettingsBean amberBean = null;
  SiteParametersBean siteBean = new SiteParametersBean();
  ContentStorePropertyBeanXML contentStoreBean = null;
  DSServerPropertyBean serverPropertyBean = null;
  DSCommonPropsBean commonBean = null;
  String prevSameSiteValue = "";

  // args collects everything generateXML receives: actionPage, renameMethods, ignore, htmlType and
  // htmlValues here, then market, remoteUser, basicAuth, and either success or fields plus errors.
  HashMap args = new HashMap();

  args.put("actionPage", "SiteParametersPage.jsp");

  //rename some methods

  HashMap renameMethods = new HashMap();
  
// Each entry maps a getter name to the message key used as that field's label.
renameMethods.put("getEnableCheckoutOfficeIntegration", "enable_checkout_office_integration_label");

renameMethods.put("getEnableTitleViewOfficeIntegration", "enable_title_view_office_integration_label");

  renameMethods.put("getEnableWYSIWYG", "admin_wysiwyg_label");
  renameMethods.put("getEnableImageInHomePage", "admin_homepage_image_label");
  renameMethods.put("getHomePageImageURL", "admin_homepage_image_URL_label");
  renameMethods.put("getMailListDelimiter", "admin_mail_delimiter_label");
  renameMethods.put("getDragAndDropFileLimit", "admin_drag_drop_file_limit_label");
  renameMethods.put("getDownloadFilenameTitle", "admin_download_filename_title_label");
  renameMethods.put("getNewCache", "EditNewPeriod_label");
  renameMethods.put("getImageURL", "admin_imageurl_label");
  renameMethods.put("getDefaultBGColor", "bgcolor_label");
  renameMethods.put("getDefaultBackground", "background_label");
  renameMethods.put("getEnableRemoteUser", "remote_user_label");
  // Pairs with the ignore entry further down: the HTML view field gets a label only on upgrade
  // installs and is hidden on every other install.
  if(isUpgradeDS7to75) {
   renameMethods.put("getEnableHTMLView", "enable_html_view_label");
  }
  renameMethods.put("getEnableThumbnail", "enable_thumbnail_label");
  renameMethods.put("getEnableAbstract", "admin_summarize_label");
  renameMethods.put("getEnableRouting", "enable_routing_label");
  renameMethods.put("getEnableSmbScanning", "enable_smb_scanning_label");
  renameMethods.put("getEnableFtpScanning", "enable_ftp_scanning_label");
  renameMethods.put("getEnableDynamicVDF", "enable_dynamic_vdf_label");
  renameMethods.put("getEnablePersonalCollection",
    "enable_personal_collection_label");
  renameMethods.put("getEnableContentEncryption", 
																										  "enable_content_encryption_label");
  renameMethods.put("getHomePage", "set_home_page_label");
  renameMethods.put("getEnableMultipleGroupManagers", "enable_multiple_group_managers_label");
  //Allow users to have longnames as their usershortnames
  renameMethods.put("getEnableLongNameForShortName", "enable_longName_for_shortName_label");

  renameMethods.put("getEnableGetsClean", "enable_gets_clean");
  renameMethods.put("getIdleMinutes", "site_idle_minutes");
  renameMethods.put("getDisplayContentMap", "DisplayContentMap");
		renameMethods.put("getEnablePersonalTrashcan", "EnablePersonalTrashcan");
		renameMethods.put("getDisplayShowAll", "DisplayShowAll");
  renameMethods.put("getContentListingShowAll", "ContentListingShowAll");
  renameMethods.put("getEnableByteRanges", "enableByteRanges");


  //Viewer Information
  String companyBrandName = getMarket(mDSSession);
  // getMarket never returns null, so the null check always passes; the viewer label is added for
  // every market except "FX".
  if(companyBrandName != null && !companyBrandName.equals("FX")){
   renameMethods.put("getEnableDocumentViewer", "EnableDocumentViewer");
  }

  renameMethods.put("getHeaderContentSecurityPolicy","headerContentSecurityPolicy");

  renameMethods.put("getEnableStackTrace", "enable_stacktrace_label");

  renameMethods.put("getSameSiteCookieValue", "sameSiteCookieValue");

  // Kept in step with the ignore entry for getStripDomain and with the guarded save and display of
  // StripDomain further down.
  if (isDomainEnabled()) {
   renameMethods.put("getStripDomain", "strip_domain_label");
  }

  args.put("renameMethods", renameMethods);

  //hide some methods so they aren't displayed

  HashMap ignoreMethods = new HashMap();
  // Both flags start true and are cleared only when the licence checks below fail. They then skip
  // reading and saving the content store bean, and the idle-minutes and multiple-group-manager
  // settings.
  boolean contentEncryptionEnabled = true;
  boolean nxEnabled = true;

  //see if scan classes exist
  try {
   // Probes the classpath. If the scan servlet class is absent, both scanning options are hidden
   // even when they are licensed.
   Class.forName("com.cymelia.docushare.scan.ScanServlet");
  } catch(ClassNotFoundException e) {
   ignoreMethods.put("getEnableSmbScanning", null);
   ignoreMethods.put("getEnableFtpScanning", null);
  }

  //see if ftp server classes exist
  try {
   // FTP scanning needs this class as well as the scan servlet, so either one missing hides it.
   Class.forName("ranab.server.ftp.FtpServer");
  } catch (ClassNotFoundException e) {
   ignoreMethods.put("getEnableFtpScanning", null);
  }
  if (!isDomainEnabled()) {
   ignoreMethods.put("getStripDomain", null);
  }

  if(!isUpgradeDS7to75) {
   ignoreMethods.put("getEnableHTMLView", null);
  }

  if(companyBrandName!= null && companyBrandName.equals("FX")){
   ignoreMethods.put("getEnableDocumentViewer", null);
  }

  //ONLY hide nx stuff if nx not licensed...
  //remove scan if scan not licensed...

  try {
   // Each licence check only adds hide entries and clears the matching flag; it never re-shows a
   // field that a classpath probe has hidden.
   if (!mDSSession.isEnabled(43L)){
    ignoreMethods.put("getEnableContentEncryption", null);
    contentEncryptionEnabled = false;
   }

   if(!mDSSession.isEnabled(46L)){
    ignoreMethods.put("getEnableMultipleGroupManagers", null);
    ignoreMethods.put("getIdleMinutes", null);
    nxEnabled= false;
    // Routing is hidden only when both this licence and the one checked just above are disabled.
    if (!mDSSession.isEnabled(28L)) {
     ignoreMethods.put("getEnableRouting", null);
    }
   }
		 
   //scan specific
   if (!mDSSession.isEnabled(63L)) {
    if (!ignoreMethods.containsKey("getEnableSmbScanning")) {
     ignoreMethods.put("getEnableSmbScanning", null);
    }
 
    if (!ignoreMethods.containsKey("getEnableFtpScanning")) {
     ignoreMethods.put("getEnableFtpScanning", null);
    }
 
   }
		   
  } catch (DSException dse) {
   // The result of redirect is not thrown here, so processing continues with whatever hide entries
   // and flags were set before the failing check.
   redirect(dse);
  }

  args.put("ignore", ignoreMethods);
  // Keys are getter names without the "get" prefix and match the htmlValues keys below; "select"
  // marks the field as a drop-down.
  HashMap htmlType = new HashMap();
  htmlType.put("NewCache", "select");
  htmlType.put("MailListDelimiter", "select");
  htmlType.put("HomePage", "select");
  htmlType.put("DragAndDropFileLimit", "select");
  htmlType.put("DownloadFilenameTitle", "select");
  htmlType.put("SameSiteCookieValue", "select");
  args.put("htmlType", htmlType);

  //cache

  Attribute[] keyNames = new Attribute[9];
  keyNames[0]= new Attribute("NewPeriodNever","0");
  keyNames[1]= new Attribute("NewPeriod1day","1");
  keyNames[2]= new Attribute("NewPeriod2days","2");
  keyNames[3]= new Attribute("NewPeriod3days","3");
  keyNames[4]= new Attribute("NewPeriod4days","4");
  keyNames[5]= new Attribute("NewPeriod5days","5");
  keyNames[6]= new Attribute("NewPeriod1week","7");
  keyNames[7]= new Attribute("NewPeriod2weeks","14");
  keyNames[8]= new Attribute("NewPeriod1month","30");

  //mail

  String comma = getMessage("mail_delimiter_comma");
  String semicolon = getMessage("mail_delimiter_semicolon");
  Attribute[] keyNames2 = new Attribute[2];
  keyNames2[0] = new Attribute(comma, ",");
  keyNames2[1] = new Attribute(semicolon, ";");

  //maximum number of files to be drag and dropped

  Attribute[] keyNames4 = new Attribute[5];
  // The stored values 100 to 500 are parsed with Integer.parseInt when the form is saved.
  keyNames4[0]= new Attribute("onehundred","100");
  keyNames4[1]= new Attribute("twohundred","200");
  keyNames4[2]= new Attribute("threehundred","300");
  keyNames4[3]= new Attribute("fourhundred","400");
  keyNames4[4]= new Attribute("fivehundred","500");

  //filename or title download

  Attribute [] keyNames_2 = new Attribute[2];
  keyNames_2[0] = new Attribute(getMessage("download_filename"), "filename");
  keyNames_2[1] = new Attribute(getMessage("download_title"), "title");

		 

  //home page

  String classicDocushare =getMessage("set_home_page_classic");
  String myDocushare = getMessage("set_home_page_myDocushare");
		 String quickSearch = getMessage("set_home_page_quickSearch");
  Attribute[] keyNames3 = null;

		 // The quickSearch choice is offered only when the server reports that licence. The
		 // finally block supplies the two-choice list both when the licence is absent and when the
		 // check throws, so keyNames3 is never null afterwards.
		 try {
		   if (mDSSession.getServer().isLicensed(74L)) {
		     keyNames3 = new Attribute[3];
		     keyNames3[0] = new Attribute(classicDocushare,"classicDS");
		     keyNames3[1] = new Attribute(myDocushare,"myDS");
		     keyNames3[2] = new Attribute(quickSearch, "quickSearch");
		   }
		 } catch (DSException e) {
		   mLogger.error(e.getClass().getName() + "." + e.getMessage()
		     + ".  Exception in SiteParametersPage checking quick search license setting.");
		 } finally {
		   if (keyNames3 == null) {
		     keyNames3 = new Attribute[2];
		     keyNames3[0] = new Attribute(classicDocushare,"classicDS");
		     keyNames3[1] = new Attribute(myDocushare,"myDS");
		   }
		 }

 
  // password length choices 1 - 8
  Attribute[] passwordLengthKeys = new Attribute[8];		
  // Builds the label key and value from the loop index: i=0 gives ("PasswordLength1","1") and i=7
  // gives ("PasswordLength8","8").
  for(int i=0; i<8; i++){
   passwordLengthKeys[i] = new Attribute(("PasswordLength"+(i+1)), (i+1)+"");
  }
  
  // These are message keys passed as labels. The stored values used below are "Lax", "Strict",
  // "None" and "Disabled", and "Disabled" means the sameSiteCookies attribute is removed from
  // context.xml.
  String sameSiteLax = "set_same_site_lax";
  String sameSiteNone = "set_same_site_none";
  String sameSiteStrict = "set_same_site_strict";
  String sameSiteDisable = "set_same_site_disable";
		//"None" is only offered over https without insecure cookies
  DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();		
  Attribute[] keyNames5 = null;
  // With any other protocol, or when insecure cookies are allowed, only Lax, Strict and Disabled
  // are offered.
  if(dsConfig.getHttpProtocol().equalsIgnoreCase("https") && !dsConfig.getHttpsAllowInsecureCookies())
  {
				keyNames5 = new Attribute[4];
    keyNames5[0] = new Attribute(sameSiteLax, "Lax");
    keyNames5[1] = new Attribute(sameSiteStrict, "Strict");
				keyNames5[2] = new Attribute(sameSiteNone, "None");
				keyNames5[3] = new Attribute(sameSiteDisable, "Disabled");
		} else {
				keyNames5 = new Attribute[3];
    keyNames5[0] = new Attribute(sameSiteLax, "Lax");
    keyNames5[1] = new Attribute(sameSiteStrict, "Strict");
				keyNames5[2] = new Attribute(sameSiteDisable, "Disabled");
		}

  HashMap htmlValue = new HashMap();
  htmlValue.put("NewCache", keyNames);
  htmlValue.put("MailListDelimiter", keyNames2);
  htmlValue.put("HomePage", keyNames3);
  htmlValue.put("DragAndDropFileLimit", keyNames4);
  htmlValue.put("DownloadFilenameTitle", keyNames_2);
  htmlValue.put("SameSiteCookieValue", keyNames5);
		
  args.put("htmlValues", htmlValue);

  // *******Check for submission

  if( mRequest.getParameter("Submit") != null) {

   try {

    // prevSameSiteValue is captured before any setter runs, so the check after generateXML can
    // tell whether the SameSite choice really changed.
    amberBean = (AmberSettingsBean)configurable.getConfig("123");
    prevSameSiteValue = amberBean.getSameSiteCookieValue();
    // The content store bean is loaded only when encryption is licensed; otherwise it stays null,
    // and every later use is guarded by the same flag.
    if(contentEncryptionEnabled) {
     contentStoreBean = (ContentStorePropertyBeanXML)
      contentConfigurable.getConfig("123");
    }
    serverPropertyBean = (DSServerPropertyBean)
     serverConfigurable.getConfig("123");
    commonBean = (DSCommonPropsBean)
     commonConfig.getConfig("123");

    ErrorMessage[] errors = null;

    ArrayList validators = new ArrayList();
    ArrayList validationField = new ArrayList();

		  // Boolean.valueOf(String) is true only for "true" in any letter case, so an unchecked
		  // checkbox, which sends no parameter, reads as false.
		  boolean enableRouting = Boolean.valueOf(
				 mRequest.getParameter("EnableRouting")).booleanValue();

    boolean enableWYSIWYG = Boolean.valueOf(
     mRequest.getParameter("EnableWYSIWYG")).booleanValue();

    boolean enableImageInHomePage = Boolean.valueOf(
     mRequest.getParameter("EnableImageInHomePage")).booleanValue();

    //always enabled
    boolean enableJavascript = true;


				boolean enableSmbScanning = Boolean.valueOf(
     mRequest.getParameter("EnableSmbScanning")).booleanValue();

				boolean enableFtpScanning = Boolean.valueOf(
     mRequest.getParameter("EnableFtpScanning")).booleanValue();
		  // If the scan service could not be brought to the requested state, the requested value
		  // is flipped back so the saved setting matches the service. For example, stored false,
		  // requested true, start fails and the service is not running: the error flag is "true"
		  // and enableSmbScanning returns to false.
		  String[]smbscanErrors = processScanning(amberBean.getEnableSmbScanning(), enableSmbScanning, "smbscan", "smbscan");
				if ((new Boolean (smbscanErrors[errorColumn])).booleanValue()) {
     enableSmbScanning = !enableSmbScanning;
    }

		  String[] ftpscanErrors = processScanning(amberBean.getEnableFtpScanning(), enableFtpScanning, "ftpscan", "ftpscan");
				if ((new Boolean (ftpscanErrors[errorColumn])).booleanValue()) {
     enableFtpScanning = !enableFtpScanning;
    }

    //only do this in nx
    if(nxEnabled) {
     // Falls back to 10 when the parameter is missing or not a number, and also for negatives:
     // "-5" and "abc" both give 10, while "0" is kept. The value is set on the in-memory bean here
     // but is persisted only if validation passes.
     int minutes = 10;
     String idle = mRequest.getParameter("IdleMinutes");
     try {
      minutes = Integer.parseInt(idle);
     } catch(Exception e) {
      //just use 10
     }
     if(minutes < 0) {
      minutes = 10;
     }
     commonBean.setIdleMinutes(minutes);
    }

    boolean displayContentMap = Boolean.valueOf(
     mRequest.getParameter("DisplayContentMap")).booleanValue();

    boolean displayShowAll = Boolean.valueOf(
     mRequest.getParameter("DisplayShowAll")).booleanValue();
		
    boolean contentListingShowAll = Boolean.valueOf(
     mRequest.getParameter("ContentListingShowAll")).booleanValue();
		  //for document viewer

    boolean enableDocumentViewer = Boolean.valueOf(
     mRequest.getParameter("EnableDocumentViewer")).booleanValue();

				boolean enablePersonalTrashcan = Boolean.valueOf(
     mRequest.getParameter("EnablePersonalTrashcan")).booleanValue();
		  boolean viewThumbnails = Boolean.valueOf(
				 mRequest.getParameter("EnableThumbnail")).booleanValue();

    // If this parameter is absent, trim throws, and the outer catch turns the exception into a
    // redirect.
    String HeaderContentSecurityPolicy = (mRequest.getParameter("HeaderContentSecurityPolicy")).trim();

    boolean enableStackTrace = Boolean.valueOf(
     mRequest.getParameter("EnableStackTrace")).booleanValue();
		
		  boolean enableByteRanges = Boolean.valueOf(
				 mRequest.getParameter("EnableByteRanges")).booleanValue();

    String sameSiteCookieValue = mRequest.getParameter("SameSiteCookieValue");
    // The stored values are read before any setter runs, so the validators compare the old state
    // with the new one.
    boolean currentEnableRouting = amberBean.getEnableRouting();
    boolean currentEnableWYSIWYG = amberBean.getEnableWYSIWYG();
    boolean currentEnableImageInHomePage = amberBean.getEnableImageInHomePage();
    boolean currentEnableJavascript = amberBean.getEnableJavaScript();
    boolean currentEnableGets = amberBean.getEnableGetsClean();

    ValidationField rField, rField1a, rField1b , rField2, rField4, rField5;

    // The validator arrays and the validationField list are filled in the same order, so the i-th
    // field sits beside the i-th validator array. Any new field must be added to both lists at the
    // same position.
    FieldValidator first[] =
     {new JavascriptFieldValidator(enableRouting, enableJavascript,
    enableWYSIWYG, currentEnableWYSIWYG, 1,
    currentEnableRouting, currentEnableJavascript)};


    // The scan validators receive the error flag and the "start" or "stop" command from
    // processScanning, not the checkbox values.
    FieldValidator firstScanValidator[] = {new ScanFieldValidator(new Boolean (
     smbscanErrors[errorColumn]), smbscanErrors[commandColumn])};
    FieldValidator secondScanValidator[] = {new ScanFieldValidator(new Boolean (
     ftpscanErrors[errorColumn]), ftpscanErrors[commandColumn])};
    FieldValidator third[] =
				  {new RoutingFieldValidator(enableRouting, enableJavascript,
					  0, currentEnableRouting, currentEnableJavascript)};

    FieldValidator forth[] =
				  {new WYSIWYGFieldValidator(enableWYSIWYG, enableJavascript,
					  0, currentEnableWYSIWYG, currentEnableJavascript)};
    FieldValidator fifth[] = {new HeaderContentSecurityPolicyValidator(HeaderContentSecurityPolicy)};

    //Validate to make sure that if Javascript checkbox is unselected,
    // those other checkboxes must be unselected.
    rField = new ValidationField("EnableJavaScript", new Boolean(enableJavascript));
    rField1a = new ValidationField("EnableSmbScanning", new Boolean(enableSmbScanning));
    rField1b = new ValidationField("EnableFtpScanning", new Boolean(enableFtpScanning));
    rField2 = new ValidationField("EnableRouting", new Boolean(enableRouting));
    rField4 = new ValidationField("EnableWYSIWYG", new Boolean(enableWYSIWYG));
    rField5 = new ValidationField("HeaderContentSecurityPolicy", HeaderContentSecurityPolicy);
    validationField.add(rField);
    validationField.add(rField1a);
    validationField.add(rField1b);
    validationField.add(rField2);
    validationField.add(rField4);
    validationField.add(rField5);

    validators.add(first);
    validators.add(firstScanValidator);
    validators.add(secondScanValidator);
    validators.add(third);
    validators.add(forth);
    validators.add(fifth);
    // A null result means every check passed and the settings are saved. Otherwise the fields and
    // errors are returned for redisplay and no bean is written.
    errors = ValidationEngine.verifyMultiple(validationField,validators);

    if(errors == null) {
     //set for refresh based on selection
     if(enableSmbScanning != amberBean.getEnableSmbScanning() ||
       enableFtpScanning != amberBean.getEnableFtpScanning()   ) {
      mRefreshMenu = true;
     }


     commonBean.setViewContentMap(displayContentMap);
					 commonBean.setViewPersonalTrashcan(enablePersonalTrashcan);
					 commonBean.setDisplayShowAll(displayShowAll);
					 commonBean.setViewThumbnails(viewThumbnails);
     commonBean.setEnableStackTrace(enableStackTrace);
     amberBean.setContentListingShowAll(contentListingShowAll);
					 
					 if(companyBrandName != null && !companyBrandName.equals("FX")) {
					   amberBean.setEnableDocumentViewer(enableDocumentViewer);
					  }
					
     amberBean.setEnableJavaScript(enableJavascript);
     //For the add-in
amberBean.setEnableCheckoutOfficeIntegration( Boolean.valueOf(
    mRequest.getParameter("EnableCheckoutOfficeIntegration") ).booleanValue() );
amberBean.setEnableTitleViewOfficeIntegration( Boolean.valueOf(
    mRequest.getParameter("EnableTitleViewOfficeIntegration") ).booleanValue() );
					 amberBean.setEnableWYSIWYG(enableWYSIWYG);
     amberBean.setEnableImageInHomePage(enableImageInHomePage);
					 amberBean.setHomePageImageURL(mRequest.getParameter("HomePageImageURL"));
					 amberBean.setMailListDelimiter(mRequest.getParameter("MailListDelimiter"));
     // A missing or non-numeric DragAndDropFileLimit or NewCache value throws
     // NumberFormatException. That happens before any setConfig call, so the outer catch redirects
     // with nothing persisted.
     amberBean.setDragAndDropFileLimit(
      Integer.parseInt(mRequest.getParameter("DragAndDropFileLimit")));
     amberBean.setDownloadFilenameTitle(mRequest.getParameter("DownloadFilenameTitle"));
					 amberBean.setNewCache(Integer.parseInt(mRequest.getParameter("NewCache")));
     amberBean.setDefaultBGColor(mRequest.getParameter("DefaultBGColor"));
					 amberBean.setDefaultBackground(mRequest.getParameter("DefaultBackground"));
					 amberBean.setEnableRemoteUser(Boolean.valueOf(
     mRequest.getParameter("EnableRemoteUser")).booleanValue());
					 if (isUpgradeDS7to75) {
      amberBean.setEnableHTMLView(Boolean.valueOf(
       mRequest.getParameter("EnableHTMLView")).booleanValue());
     }
					 amberBean.setEnableRouting(enableRouting);
     amberBean.setEnableSmbScanning(enableSmbScanning);
					 amberBean.setEnableFtpScanning(enableFtpScanning);
     amberBean.setDynamicVdfUpdate(Boolean.valueOf(
      mRequest.getParameter("EnableDynamicVDF")).booleanValue());
					 amberBean.setEnablePersonalCollection(Boolean.valueOf(
						mRequest.getParameter("EnablePersonalCollection")).booleanValue());
					 amberBean.setEnableGetsClean(Boolean.valueOf(
						mRequest.getParameter("EnableGetsClean")).booleanValue());
					 amberBean.setHomePage(mRequest.getParameter("HomePage"));
     if(nxEnabled) {
      amberBean.setEnableMultipleGroupManagers(Boolean.valueOf(
       mRequest.getParameter("EnableMultipleGroupManagers")).booleanValue());
					 }

     //User can have longname as shortname or not
     amberBean.setEnableLongNameForShortName(Boolean.valueOf(
       mRequest.getParameter("EnableLongNameForShortName")).booleanValue());

     //may not be licensed/exist
     if(contentEncryptionEnabled) {
      contentStoreBean.setEnableCryptoContent(Boolean.valueOf(
       mRequest.getParameter("EnableContentEncryption")).booleanValue());
     }
     if (isDomainEnabled()) {
      amberBean.setStripDomain(Boolean.valueOf(
        mRequest.getParameter("StripDomain")).booleanValue());
     }
     amberBean.setEnableByteRanges(enableByteRanges);
     amberBean.setHeaderContentSecurityPolicy((mRequest.getParameter("HeaderContentSecurityPolicy")).trim());
     amberBean.setSameSiteCookieValue(mRequest.getParameter("SameSiteCookieValue"));
     // The beans are written in this order: common, amber, content store (only when licensed),
     // then server. The server bean is written back exactly as it was read.
     commonConfig.setConfig(commonBean, "123");
     configurable.setConfig(amberBean, "123");
     if(contentEncryptionEnabled) {
      contentConfigurable.setConfig(contentStoreBean, "123");
     }
     serverConfigurable.setConfig(serverPropertyBean, "123");

     // notify modification
     if (mServer.getSystemDomain().equals(domain)) {
      emitConfigChangedEvent("Amber");
     } else {
      emitConfigChangedEvent("Amber"+domain);
     }

				 // The extra SameSite notice is appended when the sameSiteCookies attribute in
				 // context.xml does not match the newly saved value.
				 String successMsg = getMessage("dscommand.succeed");
				 if(!isSameSiteValueMatch(amberBean.getSameSiteCookieValue()))
				    successMsg += getMessage("dscommand.samesitechange");
     args.put("success", parseToEntity(successMsg));
    } else {
     args.put("fields", validationField);
     args.put("errors", errors);
    }

    // The redisplay is read back from the beans, so after a validation error the previously stored
    // values are shown. The SameSite choice is the exception: it is taken from the request.
    siteBean.setEnableCheckoutOfficeIntegration(amberBean.getEnableCheckoutOfficeIntegration());
   siteBean.setEnableTitleViewOfficeIntegration(amberBean.getEnableTitleViewOfficeIntegration());
    siteBean.setEnableWYSIWYG(amberBean.getEnableWYSIWYG());
    siteBean.setEnableImageInHomePage(amberBean.getEnableImageInHomePage());
    siteBean.setHomePageImageURL(amberBean.getHomePageImageURL());
    siteBean.setMailListDelimiter(amberBean.getMailListDelimiter());
    siteBean.setDragAndDropFileLimit(amberBean.getDragAndDropFileLimit());
    siteBean.setDownloadFilenameTitle(amberBean.getDownloadFilenameTitle());
    siteBean.setNewCache(amberBean.getNewCache());
    siteBean.setDefaultBGColor(amberBean.getDefaultBGColor());
    siteBean.setDefaultBackground(amberBean.getDefaultBackground());
    siteBean.setEnableRemoteUser(amberBean.getEnableRemoteUser());
				if(isUpgradeDS7to75) {
     siteBean.setEnableHTMLView(amberBean.getEnableHTMLView());
    }
    siteBean.setEnableRouting(amberBean.getEnableRouting());

    siteBean.setEnableSmbScanning(amberBean.getEnableSmbScanning());
    siteBean.setEnableFtpScanning(amberBean.getEnableFtpScanning());

    siteBean.setEnableDynamicVDF(amberBean.getDynamicVdfUpdate());
				siteBean.setEnablePersonalCollection(amberBean.getEnablePersonalCollection());
				siteBean.setEnableGetsClean(amberBean.getEnableGetsClean());
				siteBean.setHomePage(amberBean.getHomePage());
				if(contentEncryptionEnabled) {
     siteBean.setEnableContentEncryption(contentStoreBean.getEnableCryptoContent());
    }
				if(nxEnabled) {
     siteBean.setEnableMultipleGroupManagers(amberBean.getEnableMultipleGroupManagers());
     siteBean.setIdleMinutes(String.valueOf(commonBean.getIdleMinutes()));
				}
				if (isDomainEnabled()) {
     siteBean.setStripDomain(amberBean.getStripDomain());
    }
				siteBean.setEnableLongNameForShortName(amberBean.getEnableLongNameForShortName());
    siteBean.setDisplayContentMap(commonBean.getViewContentMap());
				siteBean.setEnablePersonalTrashcan(commonBean.getViewPersonalTrashcan());
				siteBean.setDisplayShowAll(commonBean.getDisplayShowAll());
				siteBean.setContentListingShowAll(amberBean.getContentListingShowAll());
				  
				if(companyBrandName != null && !companyBrandName.equals("FX")){
       siteBean.setEnableDocumentViewer(amberBean.getEnableDocumentViewer());
      }

    siteBean.setEnableThumbnail(commonBean.getViewThumbnails());
    siteBean.setEnableStackTrace(commonBean.getEnableStackTrace());
    siteBean.setEnableByteRanges(amberBean.getEnableByteRanges());
    siteBean.setHeaderContentSecurityPolicy(amberBean.getHeaderContentSecurityPolicy());
    siteBean.setSameSiteCookieValue(mRequest.getParameter("SameSiteCookieValue"));
    // This uses a case-sensitive equals on companyBrand, whereas getMarket compares ignoring case.
    String mkt = "XRX";
    String companyBrand = (String)mDSSession.getServerProperty("companyBrand");
    if ((companyBrand != null) && (companyBrand.equals("FX"))){
     mkt = "FX";
    }
    args.put("market", mkt);

    args.put("remoteUser", String.valueOf(amberBean.getEnableRemoteUser()));
    args.put("basicAuth", String.valueOf(amberBean.getEnableBasicAuth()));
    generateXML(siteBean,args);
				// Runs only when the saved SameSite value differs, ignoring case, from the value
				// read before the submit. After a validation error the bean still holds the old
				// value, so nothing is written.
				if(!amberBean.getSameSiteCookieValue().equalsIgnoreCase(prevSameSiteValue)) {
       updateTomcatContextXML(siteBean.getSameSiteCookieValue());
				  }
   } catch(Exception ex) {
				throw redirect(ex); }

		 } else {

    // The display path loads the same beans under the same licence guard, but never writes them
    // back.
    try {
     amberBean = (AmberSettingsBean)configurable.getConfig("123");
				  if (contentEncryptionEnabled) {
      contentStoreBean = (ContentStorePropertyBeanXML)
       contentConfigurable.getConfig("123");
     }
				  serverPropertyBean = (DSServerPropertyBean)
      serverConfigurable.getConfig("123");
				  commonBean = (DSCommonPropsBean)
      commonConfig.getConfig("123");

    siteBean.setEnableCheckoutOfficeIntegration(amberBean.getEnableCheckoutOfficeIntegration());
      siteBean.setEnableTitleViewOfficeIntegration(amberBean.getEnableTitleViewOfficeIntegration());
    siteBean.setEnableWYSIWYG(amberBean.getEnableWYSIWYG());
    siteBean.setEnableImageInHomePage(amberBean.getEnableImageInHomePage());
    siteBean.setHomePageImageURL(amberBean.getHomePageImageURL());
    siteBean.setMailListDelimiter(amberBean.getMailListDelimiter());
    siteBean.setDragAndDropFileLimit(amberBean.getDragAndDropFileLimit());
    siteBean.setDownloadFilenameTitle(amberBean.getDownloadFilenameTitle());
    siteBean.setNewCache(amberBean.getNewCache());
    siteBean.setDefaultBGColor(amberBean.getDefaultBGColor());
    siteBean.setDefaultBackground(amberBean.getDefaultBackground());
    siteBean.setEnableRemoteUser(amberBean.getEnableRemoteUser());
	  			if(isUpgradeDS7to75) {
      siteBean.setEnableHTMLView(amberBean.getEnableHTMLView());
     } else {
      // On non-upgrade installs the HTML view flag is cleared only on the in-memory bean; this
      // branch never saves it.
      amberBean.setEnableHTMLView(Boolean.FALSE);
     }
				    siteBean.setEnableRouting(amberBean.getEnableRouting());
     siteBean.setEnableSmbScanning(amberBean.getEnableSmbScanning());
				    siteBean.setEnableFtpScanning(amberBean.getEnableFtpScanning());
				    siteBean.setEnableDynamicVDF(amberBean.getDynamicVdfUpdate());
				    siteBean.setEnablePersonalCollection(amberBean.getEnablePersonalCollection());
				    siteBean.setEnableGetsClean(amberBean.getEnableGetsClean());
				    siteBean.setHomePage(amberBean.getHomePage());
				    if (contentEncryptionEnabled) {
      siteBean.setEnableContentEncryption(
       contentStoreBean.getEnableCryptoContent());
     }
				    if (isDomainEnabled()) {
      siteBean.setStripDomain(amberBean.getStripDomain());
     }
				    if(nxEnabled) {
      siteBean.setEnableMultipleGroupManagers(amberBean.getEnableMultipleGroupManagers());
      siteBean.setIdleMinutes(String.valueOf(commonBean.getIdleMinutes()));
				    }
				    siteBean.setEnableLongNameForShortName(amberBean.getEnableLongNameForShortName());
    siteBean.setDisplayContentMap(commonBean.getViewContentMap());
				    siteBean.setEnablePersonalTrashcan(commonBean.getViewPersonalTrashcan());
				    siteBean.setDisplayShowAll(commonBean.getDisplayShowAll());
				    siteBean.setContentListingShowAll(amberBean.getContentListingShowAll());
				    
						 if(companyBrandName != null && !companyBrandName.equals("FX")){
       siteBean.setEnableDocumentViewer(amberBean.getEnableDocumentViewer());
      }else{
       // In the "FX" market the viewer is always shown as off, whatever is stored.
       siteBean.setEnableDocumentViewer(Boolean.FALSE);
      }
				    
    siteBean.setEnableThumbnail(commonBean.getViewThumbnails());
    siteBean.setEnableStackTrace(commonBean.getEnableStackTrace());
    siteBean.setEnableByteRanges(amberBean.getEnableByteRanges());
    siteBean.setHeaderContentSecurityPolicy(amberBean.getHeaderContentSecurityPolicy());
				    siteBean.setSameSiteCookieValue(amberBean.getSameSiteCookieValue());
    String mkt = "XRX";
    String companyBrand = (String)mDSSession.getServerProperty("companyBrand");
				    if((companyBrand != null) && ( companyBrand.equals("FX") )){
     mkt = "FX";
    }
    args.put("market", mkt);
				    args.put("remoteUser", String.valueOf(amberBean.getEnableRemoteUser()));
    args.put("basicAuth", String.valueOf(amberBean.getEnableBasicAuth()));
    generateXML(siteBean,args);

				  } catch(Exception ex) {
				    throw redirect(ex); }
				}



 }
 /**
  * Reads tomcat/conf/context.xml under the install root and looks at the sameSiteCookies attribute
  * of its CookieProcessor child. The case-insensitive match means attribute "Lax" with value "lax"
  * gives true. A missing attribute matches only "Disabled", so no attribute with "Strict" gives
  * false. Parse errors propagate to the caller.
  */
 private boolean isSameSiteValueMatch(String sameSiteCookieValue) throws Exception {
  SAXBuilder builder = new SAXBuilder();
  // Turning off external general and parameter entities keeps the parser from resolving external
  // entities while reading the file.
  builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
  builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document;
		StringBuilder contextFilePath = new StringBuilder(dsHome).append(File.separator).append("tomcat").append(File.separator).append("conf").append(File.separator);
		File xmlFile = new File(contextFilePath.toString()+"context.xml");
		document = builder.build(xmlFile);
		Element rootNode = document.getRootElement();
  // JDOM getChild returns null when the element is absent, so the lookup on the next line needs a
  // CookieProcessor element in the file.
  Element node = rootNode.getChild("CookieProcessor");
		org.jdom.Attribute attr = node.getAttribute("sameSiteCookies");
  if(attr!=null) {
   if(attr.getValue().equalsIgnoreCase(sameSiteCookieValue))
    return true;
  } else {
   if(sameSiteCookieValue.equalsIgnoreCase("Disabled"))
    return true;
  }
	 return false;
 }
 /**
  * Applies the SameSite choice to the CookieProcessor element of context.xml. "Disabled" removes
  * the attribute, and any other value adds it or replaces a value that differs ignoring case. The
  * pretty-printed result is written to context_new.xml in the same directory, and context.xml
  * itself is left as read.
  */
 private void updateTomcatContextXML(String sameSiteCookieValue) throws Exception
 {
  SAXBuilder builder = new SAXBuilder();
  builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
  builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
  Document document;
  StringBuilder contextFilePath = new StringBuilder(dsHome).append(File.separator).append("tomcat").append(File.separator).append("conf").append(File.separator);
  File xmlFile = new File(contextFilePath.toString()+"context.xml");
  document = builder.build(xmlFile);
  Element rootNode = document.getRootElement();
  Element node = rootNode.getChild("CookieProcessor");
  org.jdom.Attribute attr = node.getAttribute("sameSiteCookies");
  if(attr!=null)
  {
   mLogger.info("Same site value Before = "+attr.getValue());
   if(!sameSiteCookieValue.equalsIgnoreCase("Disabled"))
   {
    // Skipping equal values (ignoring case) leaves the existing spelling in place, so "lax" is not
    // rewritten as "Lax".
    if(!attr.getValue().equalsIgnoreCase(sameSiteCookieValue))
     attr.setValue(sameSiteCookieValue);
   } else {
    node.removeAttribute("sameSiteCookies");
   }
   mLogger.info("Same site value After = "+attr.getValue());
  } else {
   // With no attribute and "Disabled" requested, the document is left unchanged but is still
   // written out below.
   if(!sameSiteCookieValue.equalsIgnoreCase("Disabled"))
   {
    node.setAttribute("sameSiteCookies", sameSiteCookieValue);
    mLogger.info("Same site value After = "+node.getAttributeValue("sameSiteCookies"));
   }
  }
  XMLOutputter xmlOutput = new XMLOutputter();
  Format format = Format.getPrettyFormat();
  xmlOutput.setFormat(format);
  // try-with-resources closes the writer even when output fails. OutputStreamWriter without a
  // charset uses the platform default encoding.
  try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(contextFilePath.toString()+"context_new.xml")))) {
   xmlOutput.output(document, writer);
  }
 }

 private MonitorServiceControl getMonitor(String key) throws Exception {
  return (MonitorServiceControl) DSConnect.connect(key, 0);
 }
 /**
  * Takes the first status entry whose service name equals serviceName and returns true only if its
  * state is exactly "Running". For example, a matching entry in state "Stopped" gives false
  * without checking later entries. A null monitor, a null status list, no match, or any exception
  * also gives false.
  */
 private boolean isServiceRunning(String serviceName) {
  try {
   MonitorServiceControl monitorControl = getMonitor("monitor");
   if (monitorControl != null) {
    ServiceStatus ssSubcomponent = null;
    SystemState ssStatus = monitorControl.statusSystem("123");
    Vector vSubcomponents = ssStatus.getStatus();
    int iSize = 0;
    if (vSubcomponents != null) {
     iSize = vSubcomponents.size();
    }
    for (int i = 0; i < iSize; i++) {
     ssSubcomponent = (ServiceStatus)vSubcomponents.get(i);
     if (ssSubcomponent != null && ssSubcomponent.getServiceName() != null) {
      if (ssSubcomponent.getServiceName().equals(serviceName)) {
       String state = ssSubcomponent.getServiceState();
       if ( (state != null) &&
        (state.equals("Running"))) {
        return true;
       }
       return false;
      }
     }
    }
    return false;
   } else {
    return false;
   }
  } catch (Exception e) {
   return false;
  }
 }


 /**
  * The install is treated as an upgrade exactly when this marker file exists under
  * backup/postInstall; each call logs which case applies.
  */
 private boolean isUpgradeDS7to75() {
  File f = new File(dsHome+"/backup/postInstall/up7to75.txt");
  if(f.exists()) {
   mLogger.info("Upgrade Install Case");
   return true;
  }
  mLogger.info("Full Install Case");
  return false;
 }

 /**
  * Returns {errorFlag, command}, read through errorColumn and commandColumn. It acts only when the
  * requested state differs from the stored one. A failed start is an error only if the service is
  * not running, and a failed stop is an error only if it still is. For example, stored true,
  * requested false, stopService false but not running gives {"false","stop"}. With no change the
  * result is {"false","start"}.
  */
 private String[] processScanning(boolean amberBean_enableScanning, boolean enableScanning,
  String scanService, String serviceName) {
  boolean result = false;
  // errorColumn starts as "false", so exceptions, which are only logged, and a null monitor never
  // report an error to the validator.
  String[] returnVals = {"false", "start"};
  //error flag false = no error
  if (enableScanning && !amberBean_enableScanning){

   //activate the Scan subcomponent
   try{
    MonitorServiceControl monitorControl = getMonitor("monitor");
    if (monitorControl != null)
     {
     // The return value of startService alone is not trusted; on false, the actual service state
     // is checked before an error is reported.
     result = monitorControl.startService("123",scanService);
     returnVals[commandColumn] = "start";
     if(mLogger.isDebugEnabled()) {
      mLogger.debug((result == true)? "SiteParametersPage: Scanning successfully activated": "SiteParametersPage: unsuccessful attempt to activate scanning");
     }
     //if return status is false, check if scan is running!
     if (!result) {
      if (!isServiceRunning(serviceName)) {
       returnVals[errorColumn] = "true";
      }
     }
    }
   }catch (Exception e){
    mLogger.error(((Object)e).getClass().getName() + "." +
     e.getMessage() + ".  Exception in SiteParametersPage retrieving MonitorServiceControl");
   }
  }
  else if (!enableScanning && amberBean_enableScanning){
   //deactivate the Scan subcomponent
   try {
    MonitorServiceControl monitorControl = getMonitor("monitor");
    if (monitorControl != null) {
     // The command is recorded before the call, so even an exception leaves "stop" in the result
     // for the validator.
     returnVals[commandColumn] = "stop";
     result = monitorControl.stopService("123",scanService);
     if(mLogger.isDebugEnabled()){
      mLogger.debug((result == true)? "SiteParametersPage: Scanning successfully activated": "SiteParametersPage: unsuccessful attempt to activate scanning");
     }
     //if return status is false, check if scan is running
     if (!result) {
      // A stop that reports failure counts as an error only if the service is still running
      // afterwards.
      if (isServiceRunning(serviceName)) {
       returnVals[errorColumn] = "true";
      }
     }
    }
   }catch (Exception e){
    mLogger.error(((Object)e).getClass().getName() + "." +
     e.getMessage() + ".  Exception in SiteParametersPage retrieving MonitorServiceControl");
   }
  }
  return returnVals;
 }

 /**
  * Resets the flag after the base cleanup so the next request served by this instance starts with
  * no menu refresh.
  */
 protected void cleanup() {
  super.cleanup();
  mRefreshMenu = false;
 }


 /**
  * get market from server properties
  *
  * @return String market name.
  */
 public String getMarket(DSSession dssession){
  // The session parameter is not read; the server property comes from mDSSession. The result is
  // "FX" when companyBrand equals "FX" ignoring case, and "XRX" otherwise, including when the
  // property is null or the lookup throws, which is logged. The method therefore never returns
  // null.
  String market = "XRX";
  String companyBrand = "";
  try{
   companyBrand = (String)mDSSession.getServerProperty("companyBrand");
   if ((companyBrand != null) && (companyBrand.equalsIgnoreCase("FX"))){
    market = "FX";
   }
  }catch(DSException ex){
   mLogger.error(ex.getClass().getName() + "." + ex.getMessage()+ "Exception while getting market:", ex);
  }
  return market;
 }

}
