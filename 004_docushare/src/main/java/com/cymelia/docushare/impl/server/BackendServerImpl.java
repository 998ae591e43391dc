/*
 * Runs the object server as one RMI remote object. Construction prepares the home folders and
 * copies default files. It then reads the class schema and settings files and opens the database,
 * creating the schema and, on an empty database, the well-known groups and users. bind registers
 * the server, its settings services, the background job service, the directory service and the
 * configured engines. Sessions open after a guest-limit check, a password check or a lookup in the
 * in-memory credential map. Events go to listeners on one daemon thread in order, and shutdown
 * unbinds everything, closes the database and wakes main.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceSettings;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.impl.ConversionServicePropertyBean;
import com.cymelia.docushare.db.Database;
import com.cymelia.docushare.db.DbCallStats;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbConnectionUsageItem;
import com.cymelia.docushare.db.DbEventAnnouncer;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.event.DSCustomEventCustomData;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.db.DbFactory;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbLinkLabels;
import com.cymelia.docushare.db.DbOpLabels;
import com.cymelia.docushare.db.DbPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbSimpleDocClassHelper;
import com.cymelia.docushare.db.jdbc.ClassIDMapper;
import com.cymelia.docushare.db.jdbc.DatabaseJDBC;
import com.cymelia.docushare.db.jdbc.DbMembershipJDBC;
import com.cymelia.docushare.db.jdbc.HandleHelper;
import com.cymelia.docushare.db.jdbc.JDBCPropertyBean;
import com.cymelia.docushare.db.jdbc.PoolObject;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.fulltextindex.server.FulltextIndexConfig;
import com.cymelia.docushare.fulltextsearch.server.FulltextSearchConfig;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxyImpl;
import com.cymelia.docushare.impl.client.DSServerEventListener;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.directory.DirectoryService;
import com.cymelia.docushare.index.server.IndexServerIdolProperties;
import com.cymelia.docushare.ingester.DSIngesterStats;
import com.cymelia.docushare.jobservice.DSBackgroundJobServiceImpl;
import com.cymelia.docushare.mailagent.MailagentBean;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.monitor.impl.MonitorServicePropertyBean;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom.Element;

/**
 * The object server. Its start (main) reads docushare.properties, opens the database, creates
 * the schema and the well-known principals on the first start, binds the server and its
 * settings services in an RMI registry it starts, and starts the background job and directory
 * services.
 */
public class BackendServerImpl extends UnicastRemoteObject
    implements BackendServer, DSService, DbEventAnnouncer
{
    /**
     * The exact string assureAPICompatibility demands of clients; getEffectiveVersion reports it
     * too.
     */
    static final String API_VERSION = "06.06.00";
    /**
     * The only domain: every well-known principal is created in it, and the domain-name getters
     * return just this one.
     */
    static final String SYSTEM_DOMAIN = "Local";

    private static final DSLogger logger = DSLogger.getInstance(BackendServerImpl.class);

    /**
     * Merged settings from loadSettings, read for the home folder, the RMI host and port, the
     * guest limit, the admin password and ds.services.
     */
    private final Properties settings;
    /**
     * host:port built from the same RMI settings bind uses; HandleHelper receives it, and the
     * well-known principals are created with it.
     */
    private final DSServerID serverID;
    private final File configDir;
    final File contentDir;
    final Database database;
    /**
     * Classes keyed by name in classes.xml order. A subclass copies its superclass's descriptors
     * when read, so the superclass must already be in here.
     */
    private final Map<String, DbClass> classMap = new LinkedHashMap<String, DbClass>();
    private final List<DbLinkDesc> linkDescs = new ArrayList<DbLinkDesc>();
    private final Map<String, String> aliases = new HashMap<String, String>();
    private final Date startTime = new Date();
    /**
     * Credential token to { principal handle, Long expiry in ms }, where expiry 0 means it never
     * runs out; every access synchronizes on the map itself.
     */
    private final Map<String, Object[]> credentials = new HashMap<String, Object[]>();
    /**
     * Listener to its event mask; access synchronizes on the map, and insertion order sets the
     * order in which one event reaches the listeners.
     */
    private final Map<DSClientEventListenerProxyImpl, Integer> listeners =
        new LinkedHashMap<DSClientEventListenerProxyImpl, Integer>();
    /**
     * A single daemon thread sends events one at a time in the order fireEvent queued them, and
     * never keeps the JVM running.
     */
    private final java.util.concurrent.ExecutorService eventSender =
        java.util.concurrent.Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "event sender");
                t.setDaemon(true);
                return t;
            }
        });
    /**
     * Event type to its description; every method that touches it is synchronized on the server.
     */
    private final Map<String, DSApplicationEventDataDescription> applicationEvents =
        new LinkedHashMap<String, DSApplicationEventDataDescription>();
    /**
     * Counts every open attempt, including those refused by the guest limit or an inactive
     * account; getGovernorDiagnosticReport reports it too.
     */
    private final AtomicLong connectionRequests = new AtomicLong();
    /**
     * Package-visible; this class only reads it, comparing it with guest.limit in open.
     */
    final AtomicInteger activeGuests = new AtomicInteger();
    private final AtomicInteger guestLimitExceeded = new AtomicInteger();
    final AtomicInteger ingested = new AtomicInteger();
    final AtomicInteger ingestFailed = new AtomicInteger();
    /**
     * Set by changeState and reported by statusService; it starts as read-write.
     */
    private String systemState = "ReadWrite";
    /**
     * Holds the moderator, the passcode and one member.<serverID> key per member site; every
     * change is written to federation.properties.
     */
    private Properties federation = new Properties();
    /**
     * This and the other settings beans are replaced whole, never changed in place, by
     * loadSettingsBeans and Settings.setConfig.
     */
    DSCommonPropsBean commonBean = new DSCommonPropsBean();
    private DSServerPropertyBean serverBean = new DSServerPropertyBean();
    private MailagentBean mailagentBean = new MailagentBean();
    /**
     * Set by bind; shutdown lists and unbinds names through it, so bind has to have run first.
     */
    private Registry registry = null;
    /**
     * Set by shutdown under the server's monitor; main waits on the same monitor until it turns
     * true.
     */
    private boolean stopped = false;
    private DSBackgroundJobServiceImpl jobService = null;
    /**
     * Every remote object other than the server itself that bind exported, so shutdown can
     * unexport each one.
     */
    private final List<java.rmi.Remote> exported = new ArrayList<java.rmi.Remote>();

    /**
     * The settings: docushare.properties on the class path, overridden by system properties of
     * the same names.
     */
    public static Properties loadSettings() throws Exception
    {
        Properties p = new Properties();
        try (InputStream in = BackendServerImpl.class.getResourceAsStream("/docushare.properties")) {
            // A missing resource is not an error: the settings then start empty.
            if (in != null) p.load(in);
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            // A system property overrides only a key the file already has, except that any db.*
            // key is taken even when the file lacks it; e.g. -Ddb.url passes through, while an
            // unknown -Dfoo is ignored.
            if (p.containsKey(key) || key.startsWith("db.")) p.setProperty(key, System.getProperty(key));
        }
        return p;
    }

    public static void main(String[] args) throws Exception
    {
        // Console logging is set up before start, so messages from construction and binding are
        // shown.
        org.apache.log4j.BasicConfigurator.configure();
        BackendServerImpl server = start(loadSettings());
        logger.info("Object server started");
        // The main thread blocks on the server's monitor until shutdown sets stopped and calls
        // notifyAll; the loop re-checks stopped after each wake-up.
        synchronized (server) {
            while (!server.stopped) server.wait();
        }
    }

    /**
     * Starts a server with the settings and binds it and its services in an RMI registry on the
     * settings' port, which it starts when none runs there.
     */
    public static BackendServerImpl start(Properties settings) throws Exception
    {
        // Construction loads the files and opens the database; only bind then makes anything
        // reachable, so a failed construction leaves nothing bound.
        BackendServerImpl server = new BackendServerImpl(settings);
        server.bind();
        return server;
    }

    public BackendServerImpl(Properties settings) throws Exception
    {
        this.settings = settings;
        // A relative ds.home, or the default dshome, is resolved against the working directory.
        File home = new File(settings.getProperty("ds.home", "dshome")).getAbsoluteFile();
        configDir = new File(home, "config");
        contentDir = new File(home, "content");
        File messages = new File(home, "amber" + File.separator + "messages");
        // The folders are created when missing, and the result of mkdirs is not checked.
        configDir.mkdirs();
        contentDir.mkdirs();
        messages.mkdirs();
        // These system properties give other components the install and config folders; the config
        // path ends in a separator.
        System.setProperty("com.cymelia.docushare.install", home.getPath());
        System.setProperty("com.cymelia.docushare.config", configDir.getPath() + File.separator);
        // Defaults are copied from the class path only when the target file is missing, so files
        // edited on disk survive restarts.
        copyIfMissing("messages_en.properties", new File(messages, "messages_en.properties"));
        copyIfMissing("mimetypes.xml", new File(configDir, "mimetypes.xml"));
        copyIfMissing("documentViewer.properties", new File(configDir, "documentViewer.properties"));
        // the web container's context file, whose SameSite cookie setting the site settings page edits
        File webConf = new File(home, "tomcat" + File.separator + "conf");
        webConf.mkdirs();
        copyIfMissing("context.xml", new File(webConf, "context.xml"));
        // Uses the same host and port defaults as bind, so the ID names the registry the server is
        // bound in.
        serverID = new DSServerID(settings.getProperty("com.cymelia.docushare.rmi.host", "localhost")
            + ":" + settings.getProperty("com.cymelia.docushare.rmi.port", "1099"));
        // HandleHelper gets the ID before the schema and database are set up.
        HandleHelper.setServerID(serverID);
        // The schema is read before the database opens; loadSchema also registers each class ID
        // with ClassIDMapper.
        loadSchema();
        loadSettingsBeans();

        // The database implementation is chosen by class name through DbFactory, then initialised
        // from the same settings.
        database = DbFactory.getDatabase("com.cymelia.docushare.db.jdbc.DatabaseJDBC");
        database.init(new JDBCPropertyBean(settings), serverID);
        DbConnection c = database.getConnection("start");
        try {
            // createSchema runs on every start. The well-known principals are created only when
            // the connection reports an empty database.
            c.createSchema();
            if (c.isEmpty()) createWellKnownPrincipals(c);
        } finally {
            // The connection goes back to the pool even when setup throws.
            database.releaseConnection(c);
        }
    }

    private static void copyIfMissing(String resource, File target) throws Exception
    {
        // An existing file is never overwritten, so REPLACE_EXISTING matters only if the file
        // appears between the check and the copy.
        if (target.exists()) return;
        // The resource name is resolved relative to this class's package.
        try (InputStream in = BackendServerImpl.class.getResourceAsStream(resource)) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Reads classes.xml: the classes with their properties, the link types and the aliases.
     */
    private void loadSchema() throws Exception
    {
        org.jdom.Document schema;
        // classes.xml is also resolved relative to this class's package and parsed without
        // validation.
        try (InputStream in = BackendServerImpl.class.getResourceAsStream("classes.xml")) {
            schema = JDOMUtil.jdomParse(in, false);
        }
        // Only English labels go into the descriptors; getLabels reads other locales on request.
        ResourceBundle en = bundle(Locale.ENGLISH);
        for (Element c : JDOMUtil.getElementChildren(schema.getRootElement(), "class")) {
            String name = c.getAttributeValue("name");
            String superName = c.getAttributeValue("super");
            List<DbPropDesc> props = new ArrayList<DbPropDesc>();
            // A class with super starts from a copy of all its superclass's descriptors; that
            // superclass must come earlier in classes.xml, or classMap.get returns null.
            if (superName != null) {
                DbPropDesc[] inherited = classMap.get(superName).propDescs;
                for (int i = 0; i < inherited.length; i++) props.add(inherited[i]);
            }
            for (Element p : JDOMUtil.getElementChildren(c, "property")) {
                String prop = p.getAttributeValue("name");
                Map<String, String> labels = new HashMap<String, String>();
                // The label falls back from prop.<class>.<prop> to prop.<prop> and then to the
                // bare name; e.g. for title of class Group, prop.Group.title wins over prop.title.
                labels.put("en", label(en, "prop." + name + "." + prop, label(en, "prop." + prop, prop)));
                // Each menu item gets a label under the key en|<item>, taken from
                // menu.<prop>.<item> or else the item itself.
                String[] items = DSMenuPropDesc.parseMenuItemsString(p.getAttributeValue("items", ""));
                for (int i = 0; i < items.length; i++) {
                    labels.put("en|" + items[i], label(en, "menu." + prop + "." + items[i], items[i]));
                }
                // Flags count as true only when they hold the literal true; a missing min or max
                // is 0.
                props.add(new DbPropDesc(prop, name, p.getAttributeValue("type"),
                    "true".equals(p.getAttributeValue("required")),
                    "true".equals(p.getAttributeValue("multi")), labels, items,
                    "true".equals(p.getAttributeValue("ordered")),
                    Float.parseFloat(p.getAttributeValue("min", "0")),
                    Float.parseFloat(p.getAttributeValue("max", "0"))));
            }
            String id = c.getAttributeValue("id");
            // A class without id gets -1 and is not registered with ClassIDMapper.
            int classID = id == null ? -1 : Integer.parseInt(id);
            if (id != null) ClassIDMapper.addClassMapping(name, classID);
            classMap.put(name, new DbClass(name, superName, classID, props.toArray(new DbPropDesc[props.size()])));
        }
        // containment counts as true only for the literal true.
        for (Element l : JDOMUtil.getElementChildren(schema.getRootElement(), "link")) {
            linkDescs.add(new DbLinkDesc(l.getAttributeValue("type"), l.getAttributeValue("source"),
                l.getAttributeValue("destination"), "true".equals(l.getAttributeValue("containment"))));
        }
        // Each alias maps a name to a real class name, which getDbClass resolves.
        for (Element a : JDOMUtil.getElementChildren(schema.getRootElement(), "alias")) {
            aliases.put(a.getAttributeValue("name"), a.getAttributeValue("class"));
        }
    }

    private void loadSettingsBeans() throws Exception
    {
        // Each file is read only if it exists; otherwise its bean keeps its defaults. A file that
        // fails to load stops the method, and fields read before it stay replaced.
        File common = new File(configDir, "Common.properties");
        DSCommonPropsBean c = new DSCommonPropsBean();
        if (common.isFile()) c.load(common.getPath());
        commonBean = c;
        File server = new File(configDir, "DSServer.properties");
        DSServerPropertyBean s = new DSServerPropertyBean();
        if (server.isFile()) s.load(server.getPath());
        serverBean = s;
        // A missing or unknown level name falls back to INFO.
        logger.setLevel(org.apache.log4j.Level.toLevel(serverBean.getLogLevel(), org.apache.log4j.Level.INFO));
        File fed = new File(configDir, "federation.properties");
        Properties f = new Properties();
        if (fed.isFile()) {
            try (InputStream in = new java.io.FileInputStream(fed)) {
                f.load(in);
            }
        }
        federation = f;
        File mailagent = new File(configDir, "mailagent.properties");
        MailagentBean m = new MailagentBean();
        if (mailagent.isFile()) m.load(mailagent.getPath());
        mailagentBean = m;
    }

    private void saveFederation() throws DSException
    {
        // The whole federation map is rewritten each time; an IO failure becomes DSException 20.
        try (java.io.OutputStream out = new java.io.FileOutputStream(new File(configDir, "federation.properties"))) {
            federation.store(out, "Federation");
        } catch (java.io.IOException e) {
            throw new DSException(20, "Can't save the federation settings", e);
        }
    }

    /**
     * User-1 guest, User-2 admin (a member of Group-1) and Group-1 to Group-7, readable by all
     * users.
     */
    private void createWellKnownPrincipals(DbConnection c) throws DSException
    {
        // The group at index i becomes Group-(i+1), so Site Administrators is Group-1 and All But
        // Read-Only Users is Group-7, the numbers DSUserImpl checks for admin roles.
        String[] groups = { "Site Administrators", "Content Administrators", "Account Administrators",
            "All Users", "Registered Users", "Minimum Users", "All But Read-Only Users" };
        // Every well-known principal gets the same ACL: read for All Users.
        DSAclEntry[] acl = { new DSAclEntry(HandleHelper.all_users_handle, BackendSessionImpl.READ) };
        for (int i = 0; i < groups.length; i++) {
            Map props = new HashMap();
            props.put("title", groups[i]);
            props.put("domain", SYSTEM_DOMAIN);
            props.put("owner", HandleHelper.admin_handle);
            props.put("create_date", new Date());
            props.put("modified_date", new Date());
            c.createObject("Group", props, new DSHandle("Group", i + 1, serverID));
            c.setAcl(new DSHandle("Group", i + 1), acl);
        }
        // guest becomes User-1, the handle DSUserImpl.isGuestUser tests, and admin becomes User-2.
        String[][] users = { { "guest", "Guest" }, { "admin", "Administrator" } };
        for (int i = 0; i < users.length; i++) {
            Map props = new HashMap();
            props.put("title", users[i][1]);
            props.put("username", users[i][0]);
            props.put("domain", SYSTEM_DOMAIN);
            props.put("isActive", Boolean.TRUE);
            props.put("owner", HandleHelper.admin_handle);
            props.put("create_date", new Date());
            props.put("modified_date", new Date());
            // Only the administrator gets a password and the dsFull level. The password is hashed
            // together with the user name and comes from admin.password or its default.
            if (i == 1) {
                props.put("password", AuthenticationUtilities.hashPassword(
                    settings.getProperty("admin.password", "admin"), users[i][0]));
                props.put("userLevel", "dsFull");
            }
            c.createObject("User", props, new DSHandle("User", i + 1, serverID));
            c.setAcl(new DSHandle("User", i + 1), acl);
        }
        // Membership in Group-1 makes the administrator a site administrator, which isAdmin bit 0
        // checks.
        c.addLink(HandleHelper.site_admin_handle, "membership", HandleHelper.admin_handle);
    }

    /**
     * Starts the registry when none runs on the port, and binds the server, its monitor and its
     * settings.
     */
    private void bind() throws Exception
    {
        int port = Integer.parseInt(settings.getProperty("com.cymelia.docushare.rmi.port", "1099"));
        // createRegistry throws RemoteException when a registry already runs on the port, and the
        // running one is used instead.
        try {
            registry = LocateRegistry.createRegistry(port);
        } catch (RemoteException alreadyRunning) {
            registry = LocateRegistry.getRegistry(port);
        }
        // rebind replaces any binding of the same name already in the registry.
        registry.rebind(ServiceLocator.PREFIX + ServiceLocator.TYPES[0], this);
        DSConnect.export("DSServer", 1, this);
        // Settings groups are exported as kind 2, the kind getConfigLocation looks up. The server
        // is kind 1, and engines are kind 0, which getRMIAddress looks up.
        exportSettings("DSServer", new Settings("DSServer"));
        exportSettings("Common", new Settings("Common"));
        exportSettings("mimetypes", new Settings("mimetypes"));
        exportSettings("mailagent", new Settings("mailagent"));

        jobService = new DSBackgroundJobServiceImpl(this, database,
            new File(configDir, "jobservice.properties").getPath());
        // The job service is recorded for unexport before it is bound under kinds 1 and 2 and
        // started.
        exported.add(jobService);
        DSConnect.export("DSBackgroundJobService", 1, jobService);
        DSConnect.export("DSBackgroundJobService", 2, jobService);
        jobService.startService("DSBackgroundJobService", null);

        // The directory service gets a non-expiring administrator credential (validity 0) before
        // it is initialised and started.
        DirectoryService.setCredential(createCredential(HandleHelper.admin_handle, 0L));
        DirectoryService.initialize();
        DirectoryService.start();
        // The monitor settings live in monitor.ser, and their level applies to the
        // com.cymelia.docushare.monitor loggers.
        exportSettings("monitor", settings("monitor", "monitor", new MonitorServicePropertyBean(),
            b -> ((MonitorServicePropertyBean)b).getLoggingLevel()));
        // Engines are exported last. exportEngines catches each entry's failure, so a broken
        // engine never stops the server.
        exportEngines();
    }

    /**
     * The settings of a service, in <name>.ser of the config folder; its log level is that of the
     * loggers of the package com.cymelia.docushare.<package>.
     */
    private ServiceSettings settings(String name, String pkg, java.io.Serializable defaults,
        java.util.function.Function<Object, String> level) throws Exception
    {
        // Each bean class names its level getter differently, so the caller passes a function that
        // reads the level out of whichever bean is held.
        return new ServiceSettings(new File(configDir, name + ".ser").getPath(), defaults,
            "com.cymelia.docushare." + pkg, level);
    }

    /**
     * Exports the settings of the engines' services that the admin pages read: conversion and
     * index; the index engine also answers the full-text searches.
     */
    private void exportEngineSettings(String name) throws Exception
    {
        // Any name other than the three below has no settings here and exports nothing.
        if (name.equals("conversion")) {
            exportSettings(name, settings(name, "conversion", new ConversionServicePropertyBean(),
                b -> ((ConversionServicePropertyBean)b).getLoggingLevel()));
        } else if (name.equals("IndexServer")) {
            exportSettings(name, settings(name, "index", new IndexServerIdolProperties(),
                b -> ((IndexServerIdolProperties)b).getlogLevel()));
        } else if (name.equals("FulltextIndexServer")) {
            exportSettings(name, settings(name, "fulltextindex", new FulltextIndexConfig(),
                b -> ((FulltextIndexConfig)b).getLogLevel()));
            // The full-text search settings are exported only through the FulltextIndexServer
            // name.
            exportSettings("FulltextSearchServer", settings("FulltextSearchServer", "fulltextsearch",
                new FulltextSearchConfig(), b -> ((FulltextSearchConfig)b).getLogLevel()));
        }
    }

    /**
     * Exports the outside engines that the setting ds.services names and that are on the class
     * path; an engine that is a settings service (IConfigurable) is bound as kind 2 as well.
     */
    private void exportEngines()
    {
        // Entries look like name[+name...]=class, separated by commas. e.g.
        // IndexServer+FulltextIndexServer=x.Engine creates one engine and exports it under both
        // names.
        String list = settings.getProperty("ds.services", "").trim();
        if (list.length() == 0) return;
        for (String entry : list.split("\\s*,\\s*")) {
            // An entry without '=' gives eq -1. The whole entry is then read as the class name,
            // and the later substring(0, -1) throws into the generic catch.
            int eq = entry.indexOf('=');
            String className = entry.substring(eq + 1).trim();
            try {
                // The engine class needs a no-argument constructor. One instance is shared by all
                // names of its entry.
                java.rmi.Remote engine = (java.rmi.Remote)Class.forName(className).getDeclaredConstructor().newInstance();
                // The engine is recorded before any binding, so shutdown unexports it even if
                // binding one of its names fails.
                exported.add(engine);
                for (String name : entry.substring(0, eq).split("\\+")) {
                    DSConnect.export(name.trim(), 0, engine);
                    if (engine instanceof IConfigurable) DSConnect.export(name.trim(), 2, engine);
                    exportEngineSettings(name.trim());
                }
            } catch (ClassNotFoundException e) {
                // A class that isn't on the class path is only logged at info level, and the next
                // entry is tried.
                logger.info("No " + className + " on the class path; not exported");
            } catch (Exception e) {
                // Any other failure skips the rest of this entry's names but not the following
                // entries.
                logger.error("Can't export " + className + ": " + e);
            }
        }
    }

    /**
     * The background job service the server runs.
     */
    public DSBackgroundJobServiceImpl getJobService()
    {
        return jobService;
    }

    private void exportSettings(String name, IConfigurable s) throws RemoteException
    {
        // Recorded for shutdown before being exported as kind 2.
        exported.add(s);
        DSConnect.export(name, 2, s);
    }

    /**
     * Unbinds everything, unexports the sessions' server side and closes the database.
     */
    public synchronized void shutdown()
    {
        try {
            // Only names with the service prefix are unbound, so other bindings in a shared
            // registry stay. A failure ends the unbinding but not the rest of shutdown.
            for (String name : registry.list()) {
                if (name.startsWith(ServiceLocator.PREFIX)) registry.unbind(name);
            }
        } catch (Exception e) {
            logger.warn("Unbinding: " + e.getMessage());
        }
        for (java.rmi.Remote r : exported) {
            try {
                // Forced unexport (true) also cuts off calls still running on these objects.
                UnicastRemoteObject.unexportObject(r, true);
            } catch (Exception e) {
                // already gone
            }
        }
        try {
            UnicastRemoteObject.unexportObject(this, true);
        } catch (Exception e) {
            // already gone
        }
        // The job service is stopped before the database it was given is shut down.
        if (jobService != null) jobService.stopService("DSBackgroundJobService");
        database.shutdown();
        // stopped and notifyAll run under this method's lock on the server, which releases main's
        // wait.
        stopped = true;
        notifyAll();
    }

    // ---------------------------------------------------------------- database work

    /**
     * Work on one pooled connection.
     */
    interface Work<T>
    {
        T run(DbConnection c) throws DSException;
    }

    <T> T withConnection(String command, Work<T> work) throws DSException
    {
        // Each piece of database work borrows one connection under a command name and returns it
        // in finally, whether the work returns or throws.
        DbConnection c = database.getConnection(command);
        try {
            return work.run(c);
        } finally {
            database.releaseConnection(c);
        }
    }

    DbClass getDbClass(String className)
    {
        // Aliases are resolved one step only; an unknown name gives null.
        String real = aliases.get(className);
        return classMap.get(real == null ? className : real);
    }

    boolean isTypeOf(String className, String superName)
    {
        // Walks up superClassName links until a name matches or the chain ends; e.g. isTypeOf(X,
        // X) is true at the first step, and an unknown class gives false.
        for (DbClass c = getDbClass(className); c != null; c = c.superClassName == null ? null : classMap.get(c.superClassName)) {
            if (c.name.equals(superName)) return true;
        }
        return false;
    }

    List<DbLinkDesc> linkDescList()
    {
        // Returns the field itself, while getLinkDescs returns a copy.
        return linkDescs;
    }

    // ---------------------------------------------------------------- sessions

    /**
     * The groups the principal belongs to, with All Users for everyone and Registered Users for
     * everyone but the guest.
     */
    private DbMembershipJDBC membership(DbConnection c, DSHandle principal, String domain) throws DSException
    {
        List<DSHandle> groups = new ArrayList<DSHandle>();
        // The checks before each add keep the list free of duplicates; e.g. a user directly in
        // Group-2 gets Group-2, All Users and Registered Users, while the guest gets just All
        // Users.
        DSHandle[] direct = c.getGroups(principal);
        for (int i = 0; i < direct.length; i++) groups.add(direct[i]);
        if (!groups.contains(HandleHelper.all_users_handle)) groups.add(HandleHelper.all_users_handle);
        if (!principal.equals(HandleHelper.guest_handle) && !groups.contains(HandleHelper.registered_users_handle)) {
            groups.add(HandleHelper.registered_users_handle);
        }
        // The cast needs the JDBC connection that the database opened in the constructor hands
        // out.
        return new DbMembershipJDBC((com.cymelia.docushare.db.jdbc.DbConnectionJDBC)c, principal, domain,
            groups.toArray(new DSHandle[groups.size()]), null);
    }

    private SessionInfoBean open(final DSHandle principal, final String applicationName,
                                 final boolean changePasswordOnly)
        throws DSException, RemoteException
    {
        // Counted before any check, so refused attempts count too.
        connectionRequests.incrementAndGet();
        boolean guest = principal.equals(HandleHelper.guest_handle);
        if (guest) {
            // A guest.limit of 0 or less means no limit; e.g. with limit 5 and 5 active guests,
            // the next guest gets error 35 and adds one to guestLimitExceeded.
            int limit = Integer.parseInt(settings.getProperty("guest.limit", "0"));
            if (limit > 0 && activeGuests.get() >= limit) {
                guestLimitExceeded.incrementAndGet();
                throw new DSInvalidLicenseException(35, "Too many guests");
            }
        }
        return withConnection("createSession", new Work<SessionInfoBean>() {
            public SessionInfoBean run(DbConnection c) throws DSException {
                DbResultItem user = c.loadItem(principal, new String[] { "domain", "isActive",
                    "changePasswordAtLogin", "passwordExpiration" }, null, false, false);
                Map p = user.getProperties();
                // Only an explicit FALSE blocks the login; a missing isActive lets it through.
                if (Boolean.FALSE.equals(p.get("isActive"))) {
                    throw new DSAuthenticationException(505, "The account is not active");
                }
                // The password must be changed when changePasswordAtLogin is TRUE or the expiry
                // date has passed; a null expiry never forces it.
                Date expires = (Date)p.get("passwordExpiration");
                boolean mustChange = Boolean.TRUE.equals(p.get("changePasswordAtLogin"))
                    || (expires != null && expires.before(new Date()));
                // The memberships use the user's own stored domain, not the one typed at login.
                DbMembershipJDBC m = membership(c, principal, (String)p.get("domain"));
                try {
                    // Sessions are created with the English locale whatever the client uses.
                    BackendSessionImpl s = new BackendSessionImpl(BackendServerImpl.this, m, Locale.ENGLISH,
                        applicationName, changePasswordOnly, mustChange);
                    // The admin flag comes from the memberships just collected.
                    return new SessionInfoBean(s, principal, m.isAnyAdmin(), Locale.ENGLISH);
                } catch (RemoteException e) {
                    throw new DSException(28, e);
                }
            }
        });
    }

    /**
     * The user whose name and password these are; anything wrong gives
     * DSAuthenticationException 30.
     */
    private DSHandle authenticate(final String domain, final String username, String encodedPassword)
        throws DSException
    {
        // The password arrives encoded and is decoded by encodeUtility before any comparison.
        final String password = new encodeUtility().decodeThis(encodedPassword);
        return withConnection("authenticate", new Work<DSHandle>() {
            public DSHandle run(DbConnection c) throws DSException {
                // A null or empty domain falls back to the default login domain of the Common
                // settings.
                DSHandle user = c.findUser(domain == null || domain.length() == 0
                    ? commonBean.getDefaultLoginDomain() : domain, username);
                if (user != null) {
                    Object stored = c.loadItem(user, new String[] { "password" }, null, false, false)
                        .getProperties().get("password");
                    // The user name goes into the comparison as well, as it went into the hash
                    // when the password was stored.
                    if (AuthenticationUtilities.passwordEquals(password, (String)stored, username)) return user;
                }
                // An unknown user and a wrong password give the same error 30.
                throw new DSAuthenticationException(30, "Wrong user name or password for " + username);
            }
        });
    }

    private DSHandle principalOf(DSCredential credential) throws DSException
    {
        synchronized (credentials) {
            // A null credential, an unknown token, or a token whose non-zero expiry lies in the
            // past all give error 30; expiry 0 never runs out.
            Object[] c = credential == null ? null : credentials.get(credential.getToken());
            if (c == null || (((Long)c[1]).longValue() != 0L && ((Long)c[1]).longValue() < System.currentTimeMillis())) {
                throw new DSAuthenticationException(30, "The credential is not valid");
            }
            return (DSHandle)c[0];
        }
    }

    public SessionInfoBean createSession() throws DSException, RemoteException
    {
        // Guest sessions need no password but are subject to guest.limit in open.
        return open(HandleHelper.guest_handle, null, false);
    }

    public SessionInfoBean createSession(String applicationName) throws DSException, RemoteException
    {
        return open(HandleHelper.guest_handle, applicationName, false);
    }

    public SessionInfoBean createSession(String domain, String username, String password)
        throws DSException, RemoteException
    {
        // authenticate runs before open, so a wrong password fails before the connection counter
        // moves.
        return open(authenticate(domain, username, password), null, false);
    }

    public SessionInfoBean createSession(String domain, String username, String password,
                                         String applicationName)
        throws DSException, RemoteException
    {
        return open(authenticate(domain, username, password), applicationName, false);
    }

    public SessionInfoBean createSession(DSCredential credential) throws DSException, RemoteException
    {
        // The principal comes from a token made earlier by createCredential.
        return open(principalOf(credential), null, false);
    }

    public SessionInfoBean createSession(DSCredential credential, String applicationName)
        throws DSException, RemoteException
    {
        return open(principalOf(credential), applicationName, false);
    }

    public SessionInfoBean createChangePasswordSession(String domain, String username, String password)
        throws DSException, RemoteException
    {
        // true asks for a session limited to changing the password.
        return open(authenticate(domain, username, password), null, true);
    }

    public DSCredential createCredential(DSHandle principal, long validForMillis)
    {
        // A random UUID is the token; tokens live only in the credentials map, so a restart
        // forgets them.
        String token = UUID.randomUUID().toString();
        synchronized (credentials) {
            credentials.put(token, new Object[] { principal,
                Long.valueOf(validForMillis == 0L ? 0L : System.currentTimeMillis() + validForMillis) });
        }
        return new DSCredential(principal, token);
    }

    // ---------------------------------------------------------------- identity, classes, labels

    public void assureAPICompatibility(String apiVersion) throws DSException
    {
        // Anything but an exact match is error 28.
        if (!API_VERSION.equals(apiVersion)) {
            throw new DSException(28, "The server speaks API " + API_VERSION + ", not " + apiVersion);
        }
    }

    public String getHost()
    {
        return settings.getProperty("com.cymelia.docushare.rmi.host", "localhost");
    }

    public DSServerID getID()
    {
        return serverID;
    }

    public String getRMIAddress(String key)
    {
        // Kind 0 is the kind engines are exported under.
        return DSConnect.lookup(key, 0);
    }

    public String getConfigLocation(String configName)
    {
        // Kind 2 is the kind the settings services are exported under.
        return DSConnect.lookup(configName, 2);
    }

    public DbClass[] getDSClasses()
    {
        // A copy in the classes.xml order of classMap.
        return classMap.values().toArray(new DbClass[classMap.size()]);
    }

    public DbLinkDesc[] getLinkDescs()
    {
        return linkDescs.toArray(new DbLinkDesc[linkDescs.size()]);
    }

    public DbSimpleDocClassHelper getSimpleDocClassHelper()
    {
        // Built fresh on each call from the alias map.
        return new DbSimpleDocClassHelper(aliases);
    }

    static ResourceBundle bundle(Locale locale)
    {
        return ResourceBundle.getBundle("com.cymelia.docushare.impl.server.labels", locale);
    }

    private static String label(ResourceBundle b, String key, String def)
    {
        // A missing key gives the default, which may be null; callers nest calls to build chains
        // of fallbacks.
        try {
            return b.getString(key);
        } catch (MissingResourceException e) {
            return def;
        }
    }

    public DbClassLabels getLabels(String className, Locale locale) throws DSException
    {
        DbClass c = getDbClass(className);
        // Aliases are accepted; an unknown class is error 1105.
        if (c == null) throw new DSException(1105, "No such class: " + className);
        ResourceBundle b = bundle(locale);
        DbClassLabels l = new DbClassLabels();
        // The class names stay null when the bundle has no entry.
        l.setClassName(label(b, "class." + c.name, null));
        l.setClassNamePlural(label(b, "class." + c.name + ".plural", null));
        for (int i = 0; i < c.propDescs.length; i++) {
            String p = c.propDescs[i].getName();
            // The class-specific key comes first, then the general prop.<name> key; a property
            // with neither gets no label, and help works the same way.
            String text = label(b, "prop." + c.name + "." + p, label(b, "prop." + p, null));
            if (text != null) l.addPropertyLabel(p, text);
            String help = label(b, "help.prop." + c.name + "." + p, label(b, "help.prop." + p, null));
            if (help != null) l.addPropertyHelp(p, help);
        }
        return l;
    }

    public Map getLinkLabels(Locale locale)
    {
        ResourceBundle b = bundle(locale);
        Map labels = new HashMap();
        for (DbLinkDesc d : linkDescs) {
            String t = d.linkType;
            // Missing link labels fall back to the link type, and missing help texts to an empty
            // string.
            labels.put(t, new DbLinkLabels(label(b, "link." + t, t), label(b, "link." + t + ".source", t),
                label(b, "link." + t + ".destination", t), label(b, "help.link." + t + ".source", ""),
                label(b, "help.link." + t + ".destination", "")));
        }
        return labels;
    }

    public Map getOpLabels(Locale locale)
    {
        ResourceBundle b = bundle(locale);
        Map labels = new HashMap();
        // Every op.<number> key becomes an entry keyed by that number; a key whose part after op.
        // is not a number makes Integer.valueOf throw.
        for (Enumeration<String> keys = b.getKeys(); keys.hasMoreElements(); ) {
            String key = keys.nextElement();
            if (key.startsWith("op.")) {
                String op = key.substring(3);
                labels.put(Integer.valueOf(op), new DbOpLabels(b.getString(key), label(b, "help.op." + op, "")));
            }
        }
        return labels;
    }

    public String getErrorCodeString(int errorCode, Locale locale)
    {
        // Unknown codes read as Error <code>, e.g. Error 30.
        return label(bundle(locale), "error." + errorCode, "Error " + errorCode);
    }

    // ---------------------------------------------------------------- domains, licence, counters

    public String getSystemDomain()
    {
        return SYSTEM_DOMAIN;
    }

    public String[] getDomainNames(boolean enabledOnly)
    {
        // enabledOnly changes nothing, since the system domain is the only one.
        return new String[] { SYSTEM_DOMAIN };
    }

    public String[] getInternalDomainNames()
    {
        return new String[] { SYSTEM_DOMAIN };
    }

    public DSLicenseBean getLicenseBean()
    {
        return new DSLicenseBean();
    }

    /**
     * No licence is held, so no module has a limit above 0.
     */
    public int getLimit(long moduleCode)
    {
        return 0;
    }

    public String getEffectiveVersion()
    {
        return API_VERSION;
    }

    public boolean isLicenseValid()
    {
        return false;
    }

    /**
     * No licence is held, so no user level is licensed.
     */
    public String[] getLicensedUserLevels()
    {
        return new String[0];
    }

    public int getActiveGuestCount()
    {
        return activeGuests.get();
    }

    public int getGuestLimitExceededCount()
    {
        return guestLimitExceeded.get();
    }

    public long getConnectionRequestCount()
    {
        return connectionRequests.get();
    }

    public void ping(String message)
    {
        logger.info("ping: " + message);
    }

    public governorDiagnosticReport getGovernorDiagnosticReport()
    {
        // The cast needs the JDBC database. Only allocated pool entries are listed, each with its
        // command name and the time since it was taken.
        PoolObject[] pool = ((DatabaseJDBC)database).getPoolObjects();
        List<DbConnectionUsageItem> inUse = new ArrayList<DbConnectionUsageItem>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < pool.length; i++) {
            if (!pool[i].isAllocated) continue;
            DbConnectionUsageItem item = new DbConnectionUsageItem();
            item.commandName = pool[i].commandName;
            item.totalTimeRunningMS = now - pool[i].startTime;
            inUse.add(item);
        }
        DbCallStats stats = new DbCallStats();
        // The call count is the session-open counter, narrowed to int.
        stats.numberOfCalls = (int)connectionRequests.get();
        return new governorDiagnosticReport(inUse.toArray(new DbConnectionUsageItem[inUse.size()]), stats);
    }

    /**
     * Objects created, and creations that failed, in sessions of the application "Ingester".
     */
    public DSIngesterStats getIngesterStats()
    {
        return new DSIngesterStats(ingested.get(), ingestFailed.get());
    }

    // ---------------------------------------------------------------- federation

    public DSServerID getModeratorID()
    {
        // No moderator key means no federation and gives null, and isModerator is then false.
        String m = federation.getProperty("moderator");
        return m == null ? null : new DSServerID(m);
    }

    public boolean isModerator()
    {
        return serverID.equals(getModeratorID());
    }

    public synchronized void joinFederation(DSServerID moderatorID, String passcode) throws DSException
    {
        // A null passcode is stored as empty, since Properties can't hold null values.
        federation.setProperty("moderator", moderatorID.toString());
        federation.setProperty("passcode", passcode == null ? "" : passcode);
        saveFederation();
    }

    public synchronized void addForeignMemberSite(DSSiteInfo siteInfo) throws DSException
    {
        // Members are keyed member.<serverID>, so adding the same server again only replaces its
        // site name.
        federation.setProperty("member." + siteInfo.getServerID(), siteInfo.getSiteName());
        saveFederation();
    }

    public synchronized void removeForeignMemberSite(String serverIDString) throws DSException
    {
        // An unknown member is error 3, and nothing is saved.
        if (federation.remove("member." + serverIDString) == null) {
            throw new DSException(3, "No member site " + serverIDString);
        }
        saveFederation();
    }

    public synchronized DSSiteInfo[] getMemberSites()
    {
        List<DSSiteInfo> sites = new ArrayList<DSSiteInfo>();
        for (String key : federation.stringPropertyNames()) {
            if (key.startsWith("member.")) {
                // substring(7) strips the seven-character member. prefix to get the server ID
                // back.
                sites.add(new DSSiteInfo(new DSServerID(key.substring(7)), federation.getProperty(key)));
            }
        }
        return sites.toArray(new DSSiteInfo[sites.size()]);
    }

    public synchronized void deleteFederation() throws DSException
    {
        // Clears the moderator and passcode as well as every member.
        federation.clear();
        saveFederation();
    }

    // ---------------------------------------------------------------- application events

    public synchronized String[] getEventApplicationNames()
    {
        List<String> names = new ArrayList<String>();
        for (DSApplicationEventDataDescription d : applicationEvents.values()) {
            // Each application name appears once, in the order its first event type was
            // registered.
            if (!names.contains(d.getApplicationName())) names.add(d.getApplicationName());
        }
        return names.toArray(new String[names.size()]);
    }

    public synchronized String[] getEventTypes(String applicationName)
    {
        List<String> types = new ArrayList<String>();
        for (DSApplicationEventDataDescription d : applicationEvents.values()) {
            if (d.getApplicationName().equals(applicationName)) types.add(d.getEventType());
        }
        return types.toArray(new String[types.size()]);
    }

    public String getEventApplicationLabel(String applicationName, Locale locale)
    {
        return label(bundle(locale), "application." + applicationName, applicationName);
    }

    public synchronized DSApplicationEventDataDescription getApplicationEventDataDescription(String eventType)
        throws DSException
    {
        DSApplicationEventDataDescription d = applicationEvents.get(eventType);
        if (d == null) throw new DSException(3, "No event type " + eventType);
        return d;
    }

    public synchronized void registerApplicationEvent(DSApplicationEventDataDescription description)
    {
        // Registering a type again replaces its description, even one from another application.
        applicationEvents.put(description.getEventType(), description);
    }

    public synchronized void unregisterApplicationEvent(String applicationName, String eventType)
        throws DSException
    {
        DSApplicationEventDataDescription d = applicationEvents.get(eventType);
        // Only the application that registered the type may remove it; any other caller gets error
        // 3.
        if (d == null || !d.getApplicationName().equals(applicationName)) {
            throw new DSException(3, "No event type " + eventType + " of " + applicationName);
        }
        applicationEvents.remove(eventType);
    }

    // ---------------------------------------------------------------- spaces, times, events

    /**
     * The spaces hold no classes here: no class declares one.
     */
    public HashMap<String, HashSet<String>> getSpacesClassNames()
    {
        return new HashMap<String, HashSet<String>>();
    }

    public boolean careAboutSpaces()
    {
        // Always false, since getSpacesClassNames always returns an empty map.
        return !getSpacesClassNames().isEmpty();
    }

    public Date getLastSchemaChangeTime()
    {
        // Schema and labels are read only at start, so the start time stands for both change
        // times.
        return startTime;
    }

    public Date getLastLabelChangeTime()
    {
        return startTime;
    }

    public Date getMachineTime()
    {
        return new Date();
    }

    public void addEventListener(DSClientEventListenerProxyImpl listener, int eventMask, String name)
    {
        synchronized (listeners) {
            // Registering the same listener again replaces its mask, since the map is keyed by
            // listener.
            listeners.put(listener, Integer.valueOf(eventMask));
        }
    }

    public void removeEventListener(DSClientEventListenerProxyImpl listener)
    {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Sends the event to every listener that asked for it, in the order of the events, on a
     * thread of its own so that the call that caused it returns first; a listener that can't be
     * reached is dropped.
     */
    void fireEvent(final int eventType, final Object data)
    {
        final List<DSClientEventListenerProxyImpl> targets = new ArrayList<DSClientEventListenerProxyImpl>();
        synchronized (listeners) {
            for (Map.Entry<DSClientEventListenerProxyImpl, Integer> e : listeners.entrySet()) {
                // A listener gets the event when its mask shares a bit with the event type.
                // Targets are chosen now, under the lock, so later registrations don't change who
                // gets this event.
                if ((e.getValue().intValue() & eventType) != 0) targets.add(e.getKey());
            }
        }
        eventSender.execute(new Runnable() {
            public void run() {
                for (DSClientEventListenerProxyImpl l : targets) {
                    try {
                        // Only RemoteException is caught: that listener is removed, so later
                        // events skip it.
                        l.deliver(eventType, data);
                    } catch (RemoteException e) {
                        removeEventListener(l);
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------- DbEventAnnouncer

    public void announceForACLChange(DSHandle[] eventItems, DbConnection.LinkACLChangeReport[] changeInfo)
    {
        // One ACL_CHANGED event per change report.
        for (int i = 0; i < changeInfo.length; i++) fireEvent(DSServerEventListener.ACL_CHANGED, changeInfo[i]);
    }

    public void announceForReassignOwner(DSHandle[] eventItems)
    {
        // One OWNER_CHANGED event per handle.
        for (int i = 0; i < eventItems.length; i++) fireEvent(DSServerEventListener.OWNER_CHANGED, eventItems[i]);
    }

    /**
     * Queues one event per deleted object, with its properties as the iterator read them (the
     * item of the same handle), for emitEvents.
     */
    public void announceForDelete(DSHandle[] eventItems, DbResultIterator eventItemIter,
                                  BackendEventBatchMaker batchMaker)
        throws DSException
    {
        Map<DSHandle, DbResultItem> read = new HashMap<DSHandle, DbResultItem>();
        // The iterator is reset because it may already have been read. A null iterator leaves
        // every event without properties or ACL.
        if (eventItemIter != null) {
            eventItemIter.reset();
            while (eventItemIter.hasNext()) {
                DbResultItem item = eventItemIter.next();
                read.put(item.getHandle(), item);
            }
        }
        for (int i = 0; i < eventItems.length; i++) {
            // A handle the iterator didn't return still gets an event, with null properties and
            // ACL entries.
            DbResultItem item = read.get(eventItems[i]);
            batchMaker.add(DSServerEventListener.OBJECT_DELETED, new DSDeletedObjectEventInfo(eventItems[i],
                item == null ? null : item.getProperties(), null, item == null ? null : item.getAclEntries()));
        }
    }

    /**
     * Announces the new values of the properties that the descriptors name.
     */
    public void announceForPropChange(DSHandle eventItem, Map propObj, DSPropDesc[] instanceDescs)
    {
        DSCustomEventCustomData data = new DSCustomEventCustomData();
        data.setValue("handle", eventItem);
        for (int i = 0; i < instanceDescs.length; i++) {
            // Only properties that the descriptors name and the map holds are included, beside the
            // handle under the key handle.
            if (propObj.containsKey(instanceDescs[i].getName())) {
                data.setValue(instanceDescs[i].getName(), propObj.get(instanceDescs[i].getName()));
            }
        }
        fireEvent(DSServerEventListener.PROPERTIES_CHANGED, data);
    }

    public void emitEvents(BackendEventBatchMaker batchMaker)
    {
        // takeEvents empties the batch, so emitting the same batch twice sends each event only
        // once.
        for (Object[] e : batchMaker.takeEvents()) fireEvent(((Integer)e[0]).intValue(), e[1]);
    }

    /**
     * Sends the events and returns once the listeners have them.
     */
    public void emitAndBlock(BackendEventBatchMaker batchMaker) throws DSException
    {
        emitEvents(batchMaker);
        try {
            // An empty task is queued behind the events; since the sender has one thread, its
            // completion means every earlier send has run.
            eventSender.submit(new Runnable() {
                public void run() {
                }
            }).get();
        } catch (Exception e) {
            throw new DSException(28, "Sending events", e);
        }
    }

    // ---------------------------------------------------------------- DSService (monitor)

    public boolean canPause(String serviceName)
    {
        return false;
    }

    public boolean pauseService(String serviceName)
    {
        return false;
    }

    /**
     * Sets the system state ("ReadWrite" or "Admin") that the status names.
     */
    public boolean changeState(String serviceName, ServiceStatus status)
    {
        // The state is set for whichever service name is passed.
        systemState = status.getServiceSystemState();
        return true;
    }

    public DSCredential getCredential(String serviceName)
    {
        // Each call makes a new non-expiring administrator credential and adds it to the
        // credential map.
        return createCredential(HandleHelper.admin_handle, 0L);
    }

    public void killService(String serviceName)
    {
        // Killing and stopping both run the full shutdown, which releases main.
        shutdown();
    }

    public boolean serviceRestarted(String serviceName, String detail)
    {
        logger.info("Service " + serviceName + " restarted: " + detail);
        return true;
    }

    /**
     * The server runs from its start on; there is nothing more to start.
     */
    public boolean startService(String serviceName, ServiceStatus status)
    {
        return true;
    }

    public boolean startService(String serviceName, ServiceStatus status, DSCredential credential)
    {
        return true;
    }

    public ServiceStatus statusService(String serviceName)
    {
        return new ServiceStatus("DSServer", "Running", systemState);
    }

    public boolean stopService(String serviceName)
    {
        shutdown();
        return true;
    }

    /**
     * Reads the settings files again and tells the clients.
     */
    public boolean updateConfig(String serviceName, ServiceStatus status, String config) throws DSException
    {
        try {
            // A failed read is error 19, and no change event is sent.
            loadSettingsBeans();
        } catch (Exception e) {
            throw new DSException(19, "Can't read the settings", e);
        }
        // Clients are told only about the Common and mimetypes groups.
        fireEvent(DSServerEventListener.CONFIG_CHANGED, "Common");
        fireEvent(DSServerEventListener.CONFIG_CHANGED, "mimetypes");
        return true;
    }

    // ---------------------------------------------------------------- settings services

    /**
     * One settings group served to clients: read with getConfig, saved with setConfig, after
     * which the clients hear of the change.
     */
    class Settings implements IConfigurable
    {
        /**
         * Set at bind to Common, DSServer, mailagent or mimetypes; any other name is handled as
         * mimetypes.
         */
        private final String name;

        Settings(String name)
        {
            this.name = name;
        }

        private String mimeFile()
        {
            return new File(configDir, "mimetypes.xml").getPath();
        }

        public Object getConfig(Object key) throws Exception
        {
            // The three bean groups return the bean currently in the field; mimetypes is read
            // again from mimetypes.xml on every call.
            if (name.equals("Common")) return commonBean;
            if (name.equals("DSServer")) return serverBean;
            if (name.equals("mailagent")) return mailagentBean;
            return new XMLMimeTypesPropertyDatastoreImpl().getMimeTypesBean(mimeFile());
        }

        public void setConfig(Object value, Object key) throws Exception
        {
            if (name.equals("Common")) {
                ((DSCommonPropsBean)value).store(new File(configDir, "Common.properties").getPath());
                // The field is replaced only after the store returned, so a failed store leaves
                // the served bean unchanged; DSServer and mailagent follow the same order.
                commonBean = (DSCommonPropsBean)value;
            } else if (name.equals("DSServer")) {
                ((DSServerPropertyBean)value).store(new File(configDir, "DSServer.properties").getPath());
                serverBean = (DSServerPropertyBean)value;
                // A new DSServer bean also resets this class's log level, falling back to INFO.
                logger.setLevel(org.apache.log4j.Level.toLevel(serverBean.getLogLevel(), org.apache.log4j.Level.INFO));
            } else if (name.equals("mailagent")) {
                ((MailagentBean)value).store(new File(configDir, "mailagent.properties").getPath());
                mailagentBean = (MailagentBean)value;
            } else {
                // The mime types go back to mimetypes.xml through the datastore, which takes the
                // file path and the bean in an argument map.
                HashMap args = new HashMap();
                args.put("configFile", mimeFile());
                args.put("mimeTypesBean", value);
                new XMLMimeTypesPropertyDatastoreImpl().setMimeTypesBean(args);
            }
            // Clients hear of the change only after a save that didn't throw.
            fireEvent(DSServerEventListener.CONFIG_CHANGED, name);
        }

        public boolean canTestConfig(Object key)
        {
            return true;
        }

        /**
         * Settings pass when they are of the group's bean class.
         */
        public boolean testConfig(Object value, Object key)
        {
            // Only the value's class is checked, against the bean class the group serves.
            if (name.equals("Common")) return value instanceof DSCommonPropsBean;
            if (name.equals("DSServer")) return value instanceof DSServerPropertyBean;
            if (name.equals("mailagent")) return value instanceof MailagentBean;
            return value instanceof MimeTypesBean;
        }
    }
}
