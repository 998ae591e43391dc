package jp.co.beltelio.docushare.amber.config;

import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/** The web app's settings (amber.properties) and its messages. */
public class DSConfig {

    private Properties mProps;
    private File mDir;

    /**
     * @param props the settings
     * @param dir the folder that relative paths in the settings start from
     */
    public DSConfig(Properties props, File dir) {
        mProps = props;
        mDir = dir;
    }

    private boolean isTrue(String key) {
        return Boolean.valueOf(mProps.getProperty(key, "false").trim()).booleanValue();
    }

    /**
     * Return the folder of amber.properties, where the other settings files lie.
     */
    public File getConfigDir() {
        return mDir;
    }

    /**
     * Return the absolute path of the templates folder.
     */
    public String getTemplatesPath() {
        File path = new File(mProps.getProperty("templates.path", "templates"));
        if (!path.isAbsolute()) {
            path = new File(mDir, path.getPath());
        }
        return path.getAbsolutePath();
    }

    /** The URL path of the web app, ending in "/". */
    public String getUrlAmberBase() {
        return mProps.getProperty("url.amber.base", "/");
    }

    /** The servlet's path below the base, ending in "/". */
    public String getUrlAmberCommand() {
        return mProps.getProperty("url.amber.command", "dsweb/");
    }

    /**
     * Return the class names of the commands, from the comma-separated list "web.commands".
     */
    public List getWebCommands() {
        List list = new ArrayList();
        for (String name : mProps.getProperty("web.commands", "").split(",")) {
            if (name.trim().length() > 0) {
                list.add(name.trim());
            }
        }
        return list;
    }

    /** The scheme, host and port of the web app's URLs, e.g. "http://localhost:8080". */
    public String getServerURL() {
        return mProps.getProperty("url.server", "http://localhost:8080");
    }

    /** The object server's host. */
    public String getServerHost() {
        return mProps.getProperty("server.host", "localhost");
    }

    /** The object server's RMI port. */
    public int getServerPort() {
        return Integer.parseInt(mProps.getProperty("server.port", "1099").trim());
    }

    /** The archive server (host:port), or null if there is none. */
    public String getArchiveServer() {
        String server = mProps.getProperty("archive.server", "").trim();
        return server.length() == 0 ? null : server;
    }

    /** The object schema's version told to XML clients; 0 if none. */
    public long getWebdavSchemaVersion() {
        return Long.parseLong(mProps.getProperty("webdav.schema_version", "0").trim());
    }

    /** The home page after login: "classic", "myDS" or "quickSearch". */
    public String getHomePage(DSSession dssession) {
        return mProps.getProperty("home.page", "classic");
    }

    /** Whether a file's MIME type is guessed from its content. */
    public boolean enableGuessMimetype(DSSession dssession) {
        return isTrue("guess.mimetype");
    }

    /** Whether pages may use JavaScript. */
    public boolean enableJavascript(DSSession dssession) {
        return isTrue("javascript");
    }

    /** "http" or "https". */
    public String getHttpProtocol() {
        return mProps.getProperty("http.protocol", "http");
    }

    /** Whether cookies set over https may go over plain http too. */
    public boolean getHttpsAllowInsecureCookies() {
        return isTrue("https.allow_insecure_cookies");
    }

    /** The characters replaced in file names. */
    public String getFileEscapeChars() {
        return mProps.getProperty("file.escape_chars", "");
    }

    public String getMessage(String key, Locale locale) {
        return MessageDB.get(key, locale);
    }

    public String getMessage(String key, Object[] args, Locale locale) {
        return MessageDB.get(key, args, locale);
    }
}
