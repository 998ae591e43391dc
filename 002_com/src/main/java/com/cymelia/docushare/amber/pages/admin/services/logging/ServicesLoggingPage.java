/*
 * Builds and handles the administration page for the logging settings of the domain's services.
 * process first prepares the form metadata, which says which fields are drop-down lists and which
 * options each offers, then connects to each service's configuration and reads its bean. Any
 * service that cannot be reached or is not enabled is hidden. On a request that carries Submit, it
 * writes the shared log file size and backup count to the monitor bean and the log4j
 * configuration, then saves each shown service's level. Finally it copies the current levels into
 * a ServicesLoggingBean and passes it with the metadata to generateXML; getIConfigurable supplies
 * every service connection by name.
 */
package com.cymelia.docushare.amber.pages.admin.services.logging;

import com.parc.sparrow.config.InteractPropertyBean;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.config.ScanConfigInterface;
import com.cymelia.docushare.amber.jmx.admin.AdminSettingsBean;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.archive.impl.DSArchivePropertyBean;
import com.cymelia.docushare.authentication.impl.AuthenticationPropertyBean;
import com.cymelia.docushare.authentication.impl.AuthenticationPropertyBeanCommon;
import com.cymelia.docushare.common.impl.Log4jConfig;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.impl.ConversionServicePropertyBean;
import com.cymelia.docushare.db.jdbc.JDBCPropertyBean;
import com.cymelia.docushare.directory.impl.DirectoryPropertyBean;
import com.cymelia.docushare.directory.impl.DirectoryPropertyBeanCommon;
import com.cymelia.docushare.finder.FinderServiceConfigBean;
import com.cymelia.docushare.fulltextindex.server.FulltextIndexConfig;
import com.cymelia.docushare.fulltextsearch.server.FulltextSearchConfig;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.index.server.IndexServerIdolProperties;
import com.cymelia.docushare.ingester.impl.IngesterConfigBean;
import com.cymelia.docushare.jobservice.DSBackgroundJobPropertyBean;
import com.cymelia.docushare.mailagent.MailagentBean;
import com.cymelia.docushare.monitor.impl.MonitorServicePropertyBean;
import com.cymelia.docushare.nxindexservice.NXIndexConfigBean;
import com.cymelia.docushare.recordsmgmt.DSRMEPropertyBean;
import com.cymelia.docushare.search.server.SearchServerIdolProperties;
import com.cymelia.docushare.subscription.SubscriptionBean;
import com.cymelia.docushare.workflow.WorkflowConfigBean;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.servlet.DSWebdavPropertyBean;

/**
 * Base class. Displays and manages the logging settings for the components of
 * the domain.
 * <p/>
 * When the http request parameter <code>Submit</code> is present, the
 * submitted logging levels, log file size, backup index and log directory are
 * saved to the configuration of each available service.
 */
public abstract class ServicesLoggingPage extends ServicePage {
  /**
   * Runs in three phases whose order matters: form metadata and service lookups come first,
   * because the save phase reads the show flags and beans they set. The save phase in turn changes
   * the same bean objects that the display phase then reads. A failure to load the monitor
   * service, or any exception while saving or displaying, ends in redirect instead of a rendered
   * page.
   */
  @Override
  protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {

    // args collects everything generateXML receives besides the bean: the label prefix, the target
    // page, field types, option lists, the ignore list and, after a successful save, the success
    // message.
    HashMap args = new HashMap();

    // This prefix matches the "service.monitor." label keys added below, one for each
    // logging-level field.
    args.put("prependLabel", "service.monitor.");
    // A later put of "ServicesLoggingPage.jsp" replaces this value, because HashMap.put overwrites
    // an existing key.
    args.put("actionPage", "MonitorServicePage.jsp");

    // Marks each form field as a select list: every per-service level field plus the two shared
    // settings LoggingMaxFileSize and LoggingMaxBackupIndex.
    HashMap htmlType = new HashMap();
    htmlType.put("AdminLoggingLevel", "select");
    htmlType.put("ArchiveLoggingLevel", "select");
    htmlType.put("AuthenticationLoggingLevel", "select");
    htmlType.put("ConversionLoggingLevel", "select");
    htmlType.put("DatabaseLoggingLevel", "select");
    htmlType.put("DirectoryLoggingLevel", "select");
    htmlType.put("EmailAgentLoggingLevel", "select");
    htmlType.put("MonitorLoggingLevel", "select");
    htmlType.put("RecordsManagementLoggingLevel", "select");
    htmlType.put("ScanLoggingLevel", "select");
    htmlType.put("SearchLoggingLevel", "select");
    htmlType.put("IndexLoggingLevel", "select");
    htmlType.put("FullTextSearchLoggingLevel", "select");
    htmlType.put("FullTextIndexLoggingLevel", "select");
    htmlType.put("ServerLoggingLevel", "select");
    htmlType.put("SubscriptionLoggingLevel", "select");
    htmlType.put("TomcatLoggingLevel", "select");
    htmlType.put("WebdavLoggingLevel", "select");
    htmlType.put("WorkflowLoggingLevel", "select");
    htmlType.put("InteractLoggingLevel", "select");
    htmlType.put("LoggingMaxFileSize", "select");
    htmlType.put("LoggingMaxBackupIndex", "select");
    htmlType.put("NXIndexLoggingLevel", "select");
    htmlType.put("FinderLoggingLevel", "select");
    htmlType.put("BackgroundJobLoggingLevel", "select");
    htmlType.put("IngesterLoggingLevel", "select");

    args.put("htmlType", htmlType);

    // Every level field's label key maps to the same "services.LogLevel" message key. The two
    // shared size and backup fields get no entry here.
    args.put("service.monitor.AdminLoggingLevel", "services.LogLevel");
    args.put("service.monitor.ArchiveLoggingLevel", "services.LogLevel");
    args.put("service.monitor.AuthenticationLoggingLevel", "services.LogLevel");
    args.put("service.monitor.ConversionLoggingLevel", "services.LogLevel");
    args.put("service.monitor.DatabaseLoggingLevel", "services.LogLevel");
    args.put("service.monitor.DirectoryLoggingLevel", "services.LogLevel");
    args.put("service.monitor.EmailAgentLoggingLevel", "services.LogLevel");
    args.put("service.monitor.MonitorLoggingLevel", "services.LogLevel");
    args.put("service.monitor.RecordsManagementLoggingLevel", "services.LogLevel");
    args.put("service.monitor.ScanLoggingLevel", "services.LogLevel");
    args.put("service.monitor.SearchLoggingLevel", "services.LogLevel");
    args.put("service.monitor.IndexLoggingLevel", "services.LogLevel");
    args.put("service.monitor.FullTextSearchLoggingLevel", "services.LogLevel");
    args.put("service.monitor.FullTextIndexLoggingLevel", "services.LogLevel");
    args.put("service.monitor.ServerLoggingLevel", "services.LogLevel");
    args.put("service.monitor.SubscriptionLoggingLevel", "services.LogLevel");
    args.put("service.monitor.TomcatLoggingLevel", "services.LogLevel");
    args.put("service.monitor.WebdavLoggingLevel", "services.LogLevel");
    args.put("service.monitor.WorkflowLoggingLevel", "services.LogLevel");
    args.put("service.monitor.InteractLoggingLevel", "services.LogLevel");
    args.put("service.monitor.NXIndexLoggingLevel", "services.LogLevel");
    args.put("service.monitor.FinderLoggingLevel", "services.LogLevel");
    args.put("service.monitor.BackgroundJobLoggingLevel", "services.LogLevel");
    args.put("service.monitor.IngesterLoggingLevel", "services.LogLevel");

    // Builds one option per DSPriority, using the same text for value and label. The single
    // logLevels array is shared by every level drop-down.
    DSPriority[] levels = DSPriority.getAllPossibleDSPriorities();

    Attribute[] logLevels = new Attribute[levels.length];
    for (int i = 0; i < levels.length; i++) {
      mLogger.debug("levels[" + i + "]=" + levels[i].toString());
      logLevels[i] = new Attribute(levels[i].toString(), levels[i].toString());
    }
    // Holds 17 size options: 100KB and 500KB at indices 0–1, 1MB–10MB at 2–11 from the loop, then
    // 20MB, 40MB, 60MB, 80MB and 100MB at 12–16.
    Attribute[] logFileSizes = new Attribute[17];
    logFileSizes[0] = new Attribute("100KB", "100KB");
    logFileSizes[1] = new Attribute("500KB", "500KB");

    // Holds 15 backup-count options: 0–9 from the loop, then 10, 15, 20, 30 and 50.
    Attribute[] logBackupIndexes = new Attribute[15];

    int i;
    // Fills both arrays in one pass. Each size is written two slots later to leave room for the KB
    // entries; for example, i = 0 puts "1MB" at index 2 and backup "0" at index 0.
    for (i = 0; i < 10; i++) {
      logFileSizes[i + 2] = new Attribute(i + 1 + "MB", i + 1 + "MB");
      logBackupIndexes[i] = new Attribute(Integer.toString(i), Integer.toString(i));
    }
    // The loop leaves i at 10, so the tail entries continue from there. The first pair writes
    // "20MB" at index 12 and "10" at index 10; the last, with i = 14, writes "100MB" at 16 and
    // "50" at 14. That fills both arrays exactly, and the final increment to 15 is not used
    // afterwards.
    logFileSizes[i + 2] = new Attribute("20MB", "20MB");
    logBackupIndexes[i] = new Attribute("10", "10");
    i++;
    logFileSizes[i + 2] = new Attribute("40MB", "40MB");
    logBackupIndexes[i] = new Attribute("15", "15");
    i++;
    logFileSizes[i + 2] = new Attribute("60MB", "60MB");
    logBackupIndexes[i] = new Attribute("20", "20");
    i++;
    logFileSizes[i + 2] = new Attribute("80MB", "80MB");
    logBackupIndexes[i] = new Attribute("30", "30");
    i++;
    logFileSizes[i + 2] = new Attribute("100MB", "100MB");
    logBackupIndexes[i] = new Attribute("50", "50");
    i++;

    // Maps each select field to its option array. All level fields share logLevels, while the two
    // shared settings get their own arrays.
    HashMap htmlValue = new HashMap();
    htmlValue.put("AdminLoggingLevel", logLevels);
    htmlValue.put("ArchiveLoggingLevel", logLevels);
    htmlValue.put("AuthenticationLoggingLevel", logLevels);
    htmlValue.put("ConversionLoggingLevel", logLevels);
    htmlValue.put("DatabaseLoggingLevel", logLevels);
    htmlValue.put("DirectoryLoggingLevel", logLevels);
    htmlValue.put("EmailAgentLoggingLevel", logLevels);
    htmlValue.put("MonitorLoggingLevel", logLevels);
    htmlValue.put("RecordsManagementLoggingLevel", logLevels);
    htmlValue.put("ScanLoggingLevel", logLevels);
    htmlValue.put("SearchLoggingLevel", logLevels);
    htmlValue.put("IndexLoggingLevel", logLevels);
    htmlValue.put("FullTextSearchLoggingLevel", logLevels);
    htmlValue.put("FullTextIndexLoggingLevel", logLevels);
    htmlValue.put("ServerLoggingLevel", logLevels);
    htmlValue.put("SubscriptionLoggingLevel", logLevels);
    htmlValue.put("TomcatLoggingLevel", logLevels);
    htmlValue.put("WebdavLoggingLevel", logLevels);
    htmlValue.put("WorkflowLoggingLevel", logLevels);
    htmlValue.put("InteractLoggingLevel", logLevels);
    htmlValue.put("LoggingMaxFileSize", logFileSizes);
    htmlValue.put("LoggingMaxBackupIndex", logBackupIndexes);
    htmlValue.put("NXIndexLoggingLevel", logLevels);
    htmlValue.put("FinderLoggingLevel", logLevels);
    htmlValue.put("BackgroundJobLoggingLevel", logLevels);
    htmlValue.put("IngesterLoggingLevel", logLevels);

    args.put("htmlValues", htmlValue);

    args.put("actionPage", "ServicesLoggingPage.jsp");

    // Collects the field names of services that must not be shown. Only the keys carry
    // information; every value put here is null.
    HashMap ignoreMethods = new HashMap();

    // Configurables and beans stay null for hidden services. Later code dereferences each one only
    // inside a test of the matching show flag.
    IConfigurable adminConfigurable = null;
    IConfigurable authConfigurable = null;
    IConfigurable conversionConfigurable = null;
    IConfigurable jdbcConfigurable = null;
    IConfigurable directoryConfigurable = null;
    IConfigurable monitorConfigurable = null;
    IConfigurable indexConfigurable = null;
    IConfigurable searchConfigurable = null;
    IConfigurable serverConfigurable = null;
    IConfigurable tomcatConfigurable = null;
    IConfigurable webdavConfigurable = null;
    IConfigurable subscriptionConfigurable = null;
    IConfigurable workflowConfigurable = null;
    IConfigurable scanConfigurable = null;
    IConfigurable interactConfigurable = null;
    IConfigurable mailagentConfigurable = null;
    IConfigurable archiveConfigurable = null;
    IConfigurable recordsMgmtConfigurable = null;
    IConfigurable nxIndexConfigurable = null;
    IConfigurable finderConfigurable = null;
    IConfigurable backgroundJobConfigurable = null;
    IConfigurable ingesterConfigurable = null;

    AdminSettingsBean adminBean = null;
    DSArchivePropertyBean archiveBean = null;
    AuthenticationPropertyBean authPropertyBean = null;
    AuthenticationPropertyBeanCommon authCommonBean = null;
    ConversionServicePropertyBean conversionBean = null;
    JDBCPropertyBean jdbcBean = null;
    DirectoryPropertyBean directoryBean = null;
    DirectoryPropertyBeanCommon directoryCommonBean = null;
    MonitorServicePropertyBean monitorBean = null;
    SearchServerIdolProperties searchBean = null;
    IndexServerIdolProperties indexBean = null;
    FulltextSearchConfig fullTextSearchBean = null;
    FulltextIndexConfig fullTextIndexBean = null;
    DSServerPropertyBean serverBean = null;
    AmberSettingsBean tomcatBean = null;
    DSWebdavPropertyBean webdavBean = null;
    SubscriptionBean subscriptionBean = null;
    WorkflowConfigBean workflowBean = null;
    ScanConfigInterface scanBean = null;
    InteractPropertyBean interactBean = null;
    MailagentBean mailagentBean = null;
    DSRMEPropertyBean recordsMgmtBean = null;
    NXIndexConfigBean nxIndexBean = null;
    FinderServiceConfigBean finderBean = null;
    DSBackgroundJobPropertyBean backgroundJobBean = null;
    IngesterConfigBean ingesterBean = null;

    // Each service's flag starts true, and any failed or disabled lookup below clears it and adds
    // the service's field to ignoreMethods. The save and display sections both test these flags
    // before touching a bean.
    boolean showAdmin = true;
    boolean showArchive = true;
    boolean showAuth = true;
    boolean showConversion = true;
    boolean showDatabase = true;
    boolean showDirectory = true;
    boolean showNotification = false;
    boolean showScan = true;
    boolean showSearch = true;
    boolean showIndex = true;
    boolean showFullTextSearch = true;
    boolean showFullTextIndex = true;
    boolean showServer = true;
    boolean showSubscription = true;
    boolean showTomcat = true;
    boolean showWebdav = true;
    boolean showWorkflow = true;
    boolean showInteract = true;
    boolean showEmailAgent = true;
    boolean showRecordsMgmt = true;
    boolean showNXIndex = true;
    boolean showFinder = true;
    boolean showBackgroundJob = true;
    boolean showIngester = true;

    // This is the lookup pattern for most services. getIConfigurable returns null on failure, so
    // getConfig then throws and the catch hides the service. A bean of an unexpected type fails
    // the cast and is hidden the same way. Every getConfig and setConfig call in this class passes
    // the same "123" argument.
    try {
      adminConfigurable = getIConfigurable("Admin", 2);
      adminBean = (AdminSettingsBean) adminConfigurable.getConfig("123");
    } catch (Exception ex) {
      showAdmin = false;
      ignoreMethods.put("AdminLoggingLevel", null);
    }

    // The authentication level lives in a common sub-bean. Both the outer bean and the sub-bean
    // are kept, because the save must put the edited sub-bean back into the outer bean.
    try {
      authConfigurable = getIConfigurable("auth", 2);
      authPropertyBean = (AuthenticationPropertyBean) authConfigurable.getConfig("123");
      authCommonBean = authPropertyBean.getPropertyBeanCommon();
    } catch (Exception ex) {
      showAuth = false;
      ignoreMethods.put("AuthenticationLoggingLevel", null);
    }

    try {
      conversionConfigurable = getIConfigurable("conversion", 2);
      conversionBean = (ConversionServicePropertyBean) conversionConfigurable.getConfig("123");
    } catch (Exception ex) {
      showConversion = false;
      ignoreMethods.put("ConversionLoggingLevel", null);
    }

    try {
      jdbcConfigurable = getIConfigurable("Database_JDBC", 2);
      jdbcBean = (JDBCPropertyBean) jdbcConfigurable.getConfig("123");
    } catch (Exception ex) {
      showDatabase = false;
      ignoreMethods.put("DatabaseLoggingLevel", null);
    }

    try {
      // As with authentication, the directory level sits in a common sub-bean reached through the
      // outer directory bean.
      directoryConfigurable = getIConfigurable("directory", 2);
      directoryBean = (DirectoryPropertyBean) directoryConfigurable.getConfig("123");
      directoryCommonBean = directoryBean.getPropertyBeanCommon();
    } catch (Exception ex) {
      showDirectory = false;
      ignoreMethods.put("DirectoryLoggingLevel", null);
    }

    // Chooses which service pair is loaded, saved and shown: the full-text search and index pair,
    // or the search and index server pair.
    boolean isSolr = false;

    // The monitor bean is required rather than optional, since it holds the shared file size,
    // backup index, log directory and its own level. Failing to load it aborts the page through
    // redirect instead of hiding a field.
    try {
      monitorConfigurable = getIConfigurable("monitor", 2);
      monitorBean = (MonitorServicePropertyBean) monitorConfigurable.getConfig("123");
    } catch (Exception ex) {
      throw redirect(ex);
    }

    // isSolr becomes true only when an admin session exists and reports the index service name
    // "FulltextIndexServer". A DSException is ignored, which leaves isSolr false and selects the
    // search and index server pair.
    try {
      DSAdminSession adminSession = mDSSession.getAdminSession();
      if (adminSession != null && "FulltextIndexServer".equals(adminSession.getIndexServiceName())) {
        isSolr = true;
      }
    } catch (DSException dsex) {
    }
    // In each branch, the fields of the other pair are added to ignoreMethods before connecting,
    // so at most one pair is ever shown. A failed connection also adds the branch's own field.
    if (isSolr) {
      try {
        ignoreMethods.put("SearchLoggingLevel", null);
        searchConfigurable = getIConfigurable("FulltextSearchServer", 2);
        fullTextSearchBean = (FulltextSearchConfig) searchConfigurable.getConfig("123");
      } catch (Exception ex) {
        showFullTextSearch = false;
        ignoreMethods.put("FullTextSearchLoggingLevel", null);
      }

      try {
        ignoreMethods.put("IndexLoggingLevel", null);
        indexConfigurable = getIConfigurable("FulltextIndexServer", 2);
        fullTextIndexBean = (FulltextIndexConfig) indexConfigurable.getConfig("123");
      } catch (Exception ex) {
        showFullTextIndex = false;
        ignoreMethods.put("FullTextIndexLoggingLevel", null);
      }
    } else {
      try {
        ignoreMethods.put("FullTextSearchLoggingLevel", null);
        searchConfigurable = getIConfigurable("SearchServer", 2);
        searchBean = (SearchServerIdolProperties) searchConfigurable.getConfig("123");
      } catch (Exception ex) {
        showSearch = false;
        ignoreMethods.put("SearchLoggingLevel", null);
      }

      try {
        ignoreMethods.put("FullTextIndexLoggingLevel", null);
        indexConfigurable = getIConfigurable("IndexServer", 2);
        indexBean = (IndexServerIdolProperties) indexConfigurable.getConfig("123");
      } catch (Exception ex) {
        showIndex = false;
        ignoreMethods.put("IndexLoggingLevel", null);
      }
    }

    try {
      serverConfigurable = getIConfigurable("DSServer", 2);
      serverBean = (DSServerPropertyBean) serverConfigurable.getConfig("123");
    } catch (Exception ex) {
      showServer = false;
      ignoreMethods.put("ServerLoggingLevel", null);
    }

    // Tomcat settings are not looked up by service name. They come from getAmberIConfigurable for
    // the session's domain.
    try {
      tomcatConfigurable = getAmberIConfigurable(mDSSession.getDomain());
      tomcatBean = (AmberSettingsBean) tomcatConfigurable.getConfig("123");

    } catch (Exception ex) {
      showTomcat = false;
      ignoreMethods.put("TomcatLoggingLevel", null);

    }

    try {
      webdavConfigurable = getIConfigurable("webdav", 2);
      webdavBean = (DSWebdavPropertyBean) webdavConfigurable.getConfig("123");
    } catch (Exception ex) {
      showWebdav = false;
      ignoreMethods.put("WebdavLoggingLevel", null);
    }

    try {
      subscriptionConfigurable = getIConfigurable("Subscription", 2);
      subscriptionBean = (SubscriptionBean) subscriptionConfigurable.getConfig("123");
    } catch (Exception ex) {
      showSubscription = false;
      ignoreMethods.put("SubscriptionLoggingLevel", null);
    }

    // Workflow, scan, interact, email agent, archive, records management, NX index and finder each
    // pass a numeric check through mDSSession.isEnabled first. A disabled feature is hidden
    // exactly like a failed connection.
    try {
      if (mDSSession.isEnabled(28L)) {
        workflowConfigurable = getIConfigurable("WorkflowServer", 2);
        workflowBean = (WorkflowConfigBean) workflowConfigurable.getConfig("123");
      } else {
        showWorkflow = false;
        ignoreMethods.put("WorkflowLoggingLevel", null);
      }
    } catch (Exception ex) {
      showWorkflow = false;
      ignoreMethods.put("WorkflowLoggingLevel", null);
    }

    // Scan is also hidden when the loaded bean reports isScanWithWatcher as false, even though its
    // configuration was read successfully.
    try {
      if (mDSSession.isEnabled(63L)) {
        scanConfigurable = getIConfigurable("smbscan", 2);
        scanBean = (ScanConfigInterface) scanConfigurable.getConfig("123");

        if (!scanBean.isScanWithWatcher()) {
          showScan = false;
          ignoreMethods.put("ScanLoggingLevel", null);
        }
      } else {
        showScan = false;
        ignoreMethods.put("ScanLoggingLevel", null);
      }
    } catch (Exception ex) {
      showScan = false;
      ignoreMethods.put("ScanLoggingLevel", null);
    }

    try {
      if (mDSSession.isEnabled(32L)) {
        interactConfigurable = getIConfigurable("Sparrow", 2);
        interactBean = (InteractPropertyBean) interactConfigurable.getConfig("123");
      } else {
        showInteract = false;
        ignoreMethods.put("InteractLoggingLevel", null);
      }
    } catch (Exception ex) {
      showInteract = false;
      ignoreMethods.put("InteractLoggingLevel", null);
    }

    try {
      if (mDSSession.isEnabled(36L)) {
        mailagentConfigurable = getIConfigurable("mailagent", 2);
        mailagentBean = (MailagentBean) mailagentConfigurable.getConfig("123");
      } else {
        showEmailAgent = false;
        ignoreMethods.put("EmailAgentLoggingLevel", null);
      }
    } catch (Exception ex) {
      showEmailAgent = false;
      ignoreMethods.put("EmailAgentLoggingLevel", null);
    }

    // Background jobs and the ingester have no feature check and are hidden only when connecting
    // or reading fails.
    try {
      backgroundJobConfigurable = getIConfigurable("DSBackgroundJobService", 2);
      backgroundJobBean =
          (DSBackgroundJobPropertyBean) backgroundJobConfigurable.getConfig("123");
    } catch (Exception ex) {
      showBackgroundJob = false;
      ignoreMethods.put("BackgroundJobLoggingLevel", null);
    }

    try {
      ingesterConfigurable = getIConfigurable("IngesterService", 2);
      ingesterBean = (IngesterConfigBean) ingesterConfigurable.getConfig("123");
    } catch (Exception ex) {
      showIngester = false;
      ignoreMethods.put("IngesterLoggingLevel", null);
    }

    try {
      if (mDSSession.isEnabled(64L)) {
        archiveConfigurable = getIConfigurable("dsarchive", 2);
        archiveBean = (DSArchivePropertyBean) archiveConfigurable.getConfig("123");
      } else {
        showArchive = false;
        ignoreMethods.put("ArchiveLoggingLevel", null);
      }
    } catch (Exception ex) {
      showArchive = false;
      ignoreMethods.put("ArchiveLoggingLevel", null);
    }

    try {
      if (mDSSession.isEnabled(34L)) {
        recordsMgmtConfigurable = getIConfigurable("RecordsMgmt", 2);
        recordsMgmtBean = (DSRMEPropertyBean) recordsMgmtConfigurable.getConfig("123");
      } else {
        showRecordsMgmt = false;
        ignoreMethods.put("getRecordsManagementLoggingLevel", null);
      }
    } catch (Exception ex) {
      showRecordsMgmt = false;
      ignoreMethods.put("getRecordsManagementLoggingLevel", null);
    }

    // NX index and finder use the same isEnabled code, so they are enabled or disabled together
    // before their own connection outcome is considered.
    try {
      if (mDSSession.isEnabled(46L)) {
        nxIndexConfigurable = getIConfigurable("NXIndexService", 2);
        nxIndexBean = (NXIndexConfigBean) nxIndexConfigurable.getConfig("123");
      } else {
        showNXIndex = false;
        ignoreMethods.put("NXIndexLoggingLevel", null);
      }
    } catch (Exception ex) {
      showNXIndex = false;
      ignoreMethods.put("NXIndexLoggingLevel", null);
    }

    try {
      if (mDSSession.isEnabled(46L)) {
        finderConfigurable = getIConfigurable("finder", 2);
        finderBean = (FinderServiceConfigBean) finderConfigurable.getConfig("123");
      } else {
        showFinder = false;
        ignoreMethods.put("FinderLoggingLevel", null);
      }
    } catch (Exception ex) {
      showFinder = false;
      ignoreMethods.put("FinderLoggingLevel", null);
    }

    // Attached only after every lookup has run, so the map lists all hidden fields.
    args.put("ignore", ignoreMethods);

    // Saving happens only when the request carries Submit; without it the page just shows current
    // values. Any exception in this block, for example Integer.parseInt on a missing or
    // non-numeric LoggingMaxBackupIndex, goes to redirect. Services after the failing step are
    // then not saved.
    if (mRequest.getParameter("Submit") != null) {
      try {

        // Because this flag is true, the log4j block below always runs. The conditions that OR it
        // in also save the conversion, search and index beans on every submit, even when their
        // level is unchanged.
        boolean updateLog4jConfig = true;

        String loggingMaxFileSize = mRequest.getParameter("LoggingMaxFileSize");
        int loggingMaxBackupIndex = Integer.parseInt(mRequest.getParameter("LoggingMaxBackupIndex"));

        // The monitor bean receives the shared size and backup count plus its own level and log
        // directory, and is saved without comparing to its stored values.
        monitorBean.setLoggingMaxBackupIndex(loggingMaxBackupIndex);
        monitorBean.setLoggingMaxFileSize(loggingMaxFileSize);
        monitorBean.setLoggingLevel(mRequest.getParameter("MonitorLoggingLevel"));
        monitorBean.setLogDir(mRequest.getParameter("LogDir"));
        monitorConfigurable.setConfig(monitorBean, "123");

        // update log4j config
        if (updateLog4jConfig) {
          // The same size and backup count are written to the global Log4jConfig and persisted
          // with saveConfig.
          Log4jConfig.getConfig().setMaxFileSize(loggingMaxFileSize);
          Log4jConfig.getConfig().setMaxBackupIndex(loggingMaxBackupIndex);
          Log4jConfig.getConfig().saveConfig();
        }

        // Most services follow this pattern: compare the stored level with the submitted
        // parameter, and call the setter and setConfig only when they differ, which avoids
        // rewriting unchanged configurations.
        if (showAdmin) {
          if (!adminBean.getPriorityLevel().equals(mRequest.getParameter("AdminLoggingLevel"))) {
            adminBean.setPriorityLevel(mRequest.getParameter("AdminLoggingLevel"));
            adminConfigurable.setConfig(adminBean, "123");
          }
        }

        if (showAuth) {
          // The stored level is compared through toString. The new value is normalised with
          // DSLevel.toDSLevel before storing, and the edited common bean is set back on the outer
          // bean because only the outer bean is saved.
          if (!authCommonBean.getLogLevel().toString().equals(mRequest.getParameter("AuthenticationLoggingLevel"))) {
            authCommonBean
                .setLogLevel(DSLevel.toDSLevel(mRequest.getParameter("AuthenticationLoggingLevel")).toString());
            authPropertyBean.setPropertyBeanCommon(authCommonBean);
            authConfigurable.setConfig(authPropertyBean, "123");
          }
        }

        if (showConversion) {
          // With updateLog4jConfig true, this condition always holds, so the conversion level is
          // rewritten on every submit.
          if (!conversionBean.getLoggingLevel().toString().equals(mRequest.getParameter("ConversionLoggingLevel"))
              || updateLog4jConfig) {
            conversionBean.setLoggingLevel(DSLevel.toDSLevel(mRequest.getParameter("ConversionLoggingLevel")).toString());
            conversionConfigurable.setConfig(conversionBean, "123");
          }
        }

        if (showDatabase) {
          // Database, server, subscription, Tomcat, interact, email agent, archive, NX index,
          // finder, background job, ingester, scan and the two pairs store the submitted string as
          // is. Authentication, conversion, directory, records management, webdav and workflow
          // store the DSLevel-normalised string instead.
          if (!jdbcBean.getLogLevel().equals(mRequest.getParameter("DatabaseLoggingLevel"))) {
            jdbcBean.setLogLevel(mRequest.getParameter("DatabaseLoggingLevel"));
            jdbcConfigurable.setConfig(jdbcBean, "123");
          }
        }

        if (showDirectory) {
          // Same sub-bean handling as authentication: normalise, set the common bean back on the
          // directory bean, then save the outer bean.
          if (!directoryCommonBean.getLogLevel().toString().equals(mRequest.getParameter("DirectoryLoggingLevel"))) {
            directoryCommonBean
                .setLogLevel(DSLevel.toDSLevel(mRequest.getParameter("DirectoryLoggingLevel")).toString());
            directoryBean.setPropertyBeanCommon(directoryCommonBean);
            directoryConfigurable.setConfig(directoryBean, "123");
          }
        }

        if (showRecordsMgmt) {
          if (!recordsMgmtBean.getLogLevel().equals(mRequest.getParameter("RecordsManagementLoggingLevel"))) {
            recordsMgmtBean
                .setLogLevel(DSLevel.toDSLevel(mRequest.getParameter("RecordsManagementLoggingLevel")).toString());
            recordsMgmtConfigurable.setConfig(recordsMgmtBean, "123");
          }
        }

        // This branch mirrors the load phase, so only the pair that was connected earlier is
        // saved. The beans of the other pair are still null here.
        if (isSolr) {
          if (showFullTextSearch) {
            if (!fullTextSearchBean.getLogLevel().equals(mRequest.getParameter("FullTextSearchLoggingLevel"))
                || updateLog4jConfig) {
              fullTextSearchBean.setLogLevel(mRequest.getParameter("FullTextSearchLoggingLevel"));
              searchConfigurable.setConfig(fullTextSearchBean, "123");
            }
          }

          if (showFullTextIndex) {
            if (!fullTextIndexBean.getLogLevel().equals(mRequest.getParameter("FullTextIndexLoggingLevel"))
                || updateLog4jConfig) {
              fullTextIndexBean.setLogLevel(mRequest.getParameter("FullTextIndexLoggingLevel"));
              indexConfigurable.setConfig(fullTextIndexBean, "123");
            }
          }
        } else {
          if (showSearch) {
            if (!searchBean.getlogLevel().equals(mRequest.getParameter("SearchLoggingLevel")) || updateLog4jConfig) {
              searchBean.setlogLevel(mRequest.getParameter("SearchLoggingLevel"));
              searchConfigurable.setConfig(searchBean, "123");
            }
          }

          if (showIndex) {
            if (!indexBean.getlogLevel().equals(mRequest.getParameter("IndexLoggingLevel")) || updateLog4jConfig) {
              indexBean.setlogLevel(mRequest.getParameter("IndexLoggingLevel"));
              indexConfigurable.setConfig(indexBean, "123");
            }
          }
        }

        if (showServer) {
          if (!serverBean.getLogLevel().toString().equals(mRequest.getParameter("ServerLoggingLevel"))) {
            serverBean.setLogLevel(mRequest.getParameter("ServerLoggingLevel"));
            serverConfigurable.setConfig(serverBean, "123");
          }
        }

        if (showSubscription) {
          if (!subscriptionBean.getLogLevel().toString()
              .equals(mRequest.getParameter("SubscriptionLoggingLevel"))) {
            subscriptionBean.setLogLevel(mRequest.getParameter("SubscriptionLoggingLevel"));
            subscriptionConfigurable.setConfig(subscriptionBean, "123");
          }
        }

        // Tomcat is the only service whose save is followed by a config-changed event, and it is
        // emitted only when the level actually changed.
        if (showTomcat) {
          if (!tomcatBean.getLoggingLevel().equals(mRequest.getParameter("TomcatLoggingLevel"))) {

            tomcatBean.setLoggingLevel(mRequest.getParameter("TomcatLoggingLevel"));
            tomcatConfigurable.setConfig(tomcatBean, "123");

            String domain = mDSSession.getDomain();
            // The event name is "Amber" for the system domain and "Amber" plus the domain name
            // otherwise; a domain "Sales" gives "AmberSales".
            if ( mServer.getSystemDomain().equals(domain) ) {
              System.out.println("++ServicesLoggingPage emit DSMainConstants.AMBER event");
              emitConfigChangedEvent("Amber");
            }
            else {
              System.out.println("++ServicesLoggingPage emit DSMainConstants.AMBER" + domain + " event");
              emitConfigChangedEvent("Amber" + domain);
            }
          }
        }

        if (showWebdav) {
          if (!webdavBean.getLogLevel().toString().equals(mRequest.getParameter("WebdavLoggingLevel"))) {
            webdavBean.setLogLevel(DSLevel.toDSLevel(mRequest.getParameter("WebdavLoggingLevel")).toString());
            webdavConfigurable.setConfig(webdavBean, "123");
          }
        }

        // The workflow level is not a bean property but the attribute named "LOGLEVEL" in the
        // bean's attribute array. The loop stops at the first such attribute, and the array is
        // handed back with setAttributes and saved only if the value changed.
        if (showWorkflow) {
          boolean update = false;
          Attribute[] attrs = workflowBean.getAttributes();

          for (int x = 0; x < attrs.length; x++) {
            Attribute attribute = attrs[x];

            if (attribute.getName().equals("LOGLEVEL")) {

              String val = (String) attribute.getValue();
              if (!val.equals(mRequest.getParameter("WorkflowLoggingLevel"))) {
                attribute.setValue(DSLevel.toDSLevel(mRequest.getParameter("WorkflowLoggingLevel")).toString());
                update = true;
              }
              break;
            }
          }

          if (update) {
            workflowBean.setAttributes(attrs);
            workflowConfigurable.setConfig(workflowBean, "123");
          }

        }

        // loadProperties runs after the comparison and before the new watcher level is set, so the
        // submitted level is applied last before setConfig.
        if (showScan) {
          if (!scanBean.getWatcherLoglevel().equals(mRequest.getParameter("ScanLoggingLevel"))) {
            scanBean.loadProperties();
            scanBean.setWatcherLoglevel(mRequest.getParameter("ScanLoggingLevel"));
            scanConfigurable.setConfig(scanBean, "123");
          }
        }

        // The interact level is stored as the generic property "LOG_LEVEL" rather than through a
        // dedicated setter.
        if (showInteract) {
          if (!interactBean.getProperty("LOG_LEVEL").equals(mRequest.getParameter("InteractLoggingLevel"))) {
            interactBean.setProperty("LOG_LEVEL", mRequest.getParameter("InteractLoggingLevel"));
            interactConfigurable.setConfig(interactBean, "123");
          }
        }

        if (showEmailAgent) {
          if (!mailagentBean.getLogLevel().equals(mRequest.getParameter("EmailAgentLoggingLevel"))) {
            mailagentBean.setLogLevel(mRequest.getParameter("EmailAgentLoggingLevel"));
            mailagentConfigurable.setConfig(mailagentBean, "123");
          }
        }

        if (showArchive) {
          if (!archiveBean.getLogLevel().equals(mRequest.getParameter("ArchiveLoggingLevel"))) {
            archiveBean.setLogLevel(mRequest.getParameter("ArchiveLoggingLevel"));
            archiveConfigurable.setConfig(archiveBean, "123");
          }
        }

        if (showNXIndex) {
          if (!nxIndexBean.getLogLevel().equals(mRequest.getParameter("NXIndexLoggingLevel"))) {
            nxIndexBean.setLogLevel(mRequest.getParameter("NXIndexLoggingLevel"));
            nxIndexConfigurable.setConfig(nxIndexBean, "123");
          }
        }

        if (showFinder) {
          if (!finderBean.getLoggingLevel().equals(mRequest.getParameter("FinderLoggingLevel"))) {
            finderBean.setLoggingLevel(mRequest.getParameter("FinderLoggingLevel"));
            finderConfigurable.setConfig(finderBean, "123");
          }
        }

        if (showBackgroundJob) {
          if (!backgroundJobBean.getLogLevel().equals(mRequest.getParameter("BackgroundJobLoggingLevel"))) {
            backgroundJobBean.setLogLevel(mRequest.getParameter("BackgroundJobLoggingLevel"));
            backgroundJobConfigurable.setConfig(backgroundJobBean, "123");
          }
        }

        if (showIngester) {
          if (!ingesterBean.getLogLevel().equals(mRequest.getParameter("IngesterLoggingLevel"))) {
            ingesterBean.setLogLevel(mRequest.getParameter("IngesterLoggingLevel"));
            ingesterConfigurable.setConfig(ingesterBean, "123");
          }
        }

        // The success message is added only when every save above has completed without an
        // exception.
        args.put("success", parseToEntity(getMessage("dscommand.succeed")));

      } catch (Exception ex) {
        throw redirect(ex);
      }
    }

    // The display reads from the same bean objects the save section changed, so after a submit the
    // page shows the submitted values without reloading them from the services.
    try {

      // Only shown services' fields are set on this bean; fields of hidden services are left at
      // whatever the bean starts with.
      ServicesLoggingBean theBean = new ServicesLoggingBean();

      if (showAdmin) {
        theBean.setAdminLoggingLevel(adminBean.getPriorityLevel());
      }
      if (showArchive) {
        theBean.setArchiveLoggingLevel(archiveBean.getLogLevel());
      }
      if (showAuth) {
        // Levels returned as objects are converted with toString, matching the form used in the
        // submit-side comparisons.
        theBean.setAuthenticationLoggingLevel(authCommonBean.getLogLevel().toString());
      }
      if (showConversion) {
        theBean.setConversionLoggingLevel(conversionBean.getLoggingLevel().toString());
      }
      if (showDatabase) {
        theBean.setDatabaseLoggingLevel(jdbcBean.getLogLevel());
      }
      if (showDirectory) {
        theBean.setDirectoryLoggingLevel(directoryCommonBean.getLogLevel().toString());
      }
      if (showEmailAgent) {
        theBean.setEmailAgentLoggingLevel(mailagentBean.getLogLevel());
      }
      if (showInteract) {
        theBean.setInteractLoggingLevel(interactBean.getProperty("LOG_LEVEL"));
      }
      if (showRecordsMgmt) {
        theBean.setRecordsManagementLoggingLevel(recordsMgmtBean.getLogLevel());
      }
      // Fills only the pair that was loaded, keeping the null beans of the other pair untouched.
      if (isSolr) {
        if (showFullTextSearch) {
          theBean.setFullTextSearchLoggingLevel(fullTextSearchBean.getLogLevel());
        }
        if (showFullTextIndex) {
          theBean.setFullTextIndexLoggingLevel(fullTextIndexBean.getLogLevel());
        }
      } else {
        if (showSearch) {
          theBean.setSearchLoggingLevel(searchBean.getlogLevel());
        }
        if (showIndex) {
          theBean.setIndexLoggingLevel(indexBean.getlogLevel());
        }
      }
      if (showServer) {
        theBean.setServerLoggingLevel(serverBean.getLogLevel().toString());
      }
      if (showTomcat) {
        theBean.setTomcatLoggingLevel(tomcatBean.getLoggingLevel());
      }
      if (showWebdav) {
        theBean.setWebdavLoggingLevel(webdavBean.getLogLevel().toString());
      }
      if (showSubscription) {
        theBean.setSubscriptionLoggingLevel(subscriptionBean.getLogLevel().toString());
      }
      // Unlike the save loop, this scan does not break. If several attributes were named
      // "LOGLEVEL", the last one's value would be shown.
      if (showWorkflow) {
        Attribute[] attr = workflowBean.getAttributes();
        for (int x = 0; x < attr.length; x++) {
          if (attr[x].getName().equals("LOGLEVEL")) {
            theBean.setWorkflowLoggingLevel((String) attr[x].getValue());
          }
        }
      }
      if (showScan) {
        String level = scanBean.getWatcherLoglevel();

        // An empty watcher level is shown as "INFO" rather than as a blank selection.
        theBean.setScanLoggingLevel(level.equals("") ? "INFO" : level);
      }
      if (showNXIndex) {
        theBean.setNXIndexLoggingLevel(nxIndexBean.getLogLevel());
      }
      if (showFinder) {
        theBean.setFinderLoggingLevel(finderBean.getLoggingLevel());
      }
      if (showBackgroundJob) {
        theBean.setBackgroundJobLoggingLevel(backgroundJobBean.getLogLevel());
      }
      if (showIngester) {
        theBean.setIngesterLoggingLevel(ingesterBean.getLogLevel());
      }

      // The shared settings are always filled from the monitor bean, which is guaranteed to be
      // loaded because a failed lookup redirected earlier.
      theBean.setLoggingMaxFileSize(monitorBean.getLoggingMaxFileSize());
      theBean.setLoggingMaxBackupIndex(monitorBean.getLoggingMaxBackupIndex());
      theBean.setLogDir(monitorBean.getLogDir());
      theBean.setMonitorLoggingLevel(monitorBean.getLoggingLevel().toString());

      // Hands the filled bean and all collected metadata (types, options, labels, ignore list,
      // success message) to generateXML to produce the page.
      generateXML(theBean, args);

    } catch (Exception aEx) {
      throw redirect(aEx);
    }

  }

  /**
   * Gets an IConfigurable for the provided service name and type. Returns null
   * in the event of an error.
   *
   * @param aName service name.
   * @param aType service type.
   */
  @Override
  protected IConfigurable getIConfigurable(String aName, int aType) {

    // Any exception from DSConnect.connect, or from the cast, becomes null. The callers then rely
    // on getConfig throwing on that null to reach their own catch block and hide the service.
    try {
      return (IConfigurable) DSConnect.connect(aName, aType);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Adds nothing beyond the superclass cleanup.
   */
  @Override
  protected void cleanup() {
    super.cleanup();
  }

  /**
   * Writes a set of the bean's values to standard output, one "name=value" line each. It is not
   * called from process.
   */
  public void printString(ServicesLoggingBean theBean) {
    System.out.println("mAdminLoggingLevel=" + theBean.getAdminLoggingLevel());
    System.out.println("mAuthenticationLoggingLevel=" + theBean.getAuthenticationLoggingLevel());
    System.out.println("mConversionLoggingLevel=" + theBean.getConversionLoggingLevel());
    System.out.println("mDatabaseLoggingLevel=" + theBean.getDatabaseLoggingLevel());
    System.out.println("mDirectoryLoggingLevel=" + theBean.getDirectoryLoggingLevel());
    System.out.println("mMonitorLoggingLevel=" + theBean.getMonitorLoggingLevel());
    System.out.println("mScanLoggingLevel=" + theBean.getScanLoggingLevel());
    System.out.println("mSearchLoggingLevel=" + theBean.getSearchLoggingLevel());
    System.out.println("mIndexLoggingLevel=" + theBean.getIndexLoggingLevel());
    System.out.println("mServerLoggingLevel=" + theBean.getServerLoggingLevel());
    System.out.println("mTomcatLoggingLevel=" + theBean.getTomcatLoggingLevel());
    System.out.println("mWebdavLoggingLevel=" + theBean.getWebdavLoggingLevel());
    System.out.println("mSubscriptionLoggingLevel=" + theBean.getSubscriptionLoggingLevel());
    System.out.println("mWorkflowLoggingLevel=" + theBean.getWorkflowLoggingLevel());
    System.out.println("mInteractLoggingLevel=" + theBean.getInteractLoggingLevel());
    System.out.println("mEmailAgentLoggingLevel=" + theBean.getEmailAgentLoggingLevel());
    System.out.println("mLoggingMaxFileSize=" + theBean.getLoggingMaxFileSize());
    System.out.println("mLogDir=" + theBean.getLogDir());
    System.out.println("mLoggingMaxBackupIndex=" + theBean.getLoggingMaxBackupIndex());
    System.out.println("mArchiveLoggingLevel=" + theBean.getArchiveLoggingLevel());
    System.out.println("mNXIndexLoggingLevel=" + theBean.getNXIndexLoggingLevel());

  }
}
