package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * Loads the web app's settings once: amber.properties on the class path, which must lie
 * in a folder (relative paths in it are taken from that folder). A system property of the
 * same name overrides a setting.
 */
public class ConfigManager {

    private static ConfigManager sInstance;

    private DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");
    private DSConfig mConfig;

    private ConfigManager() {
        URL url = ConfigManager.class.getClassLoader().getResource("amber.properties");
        if (url == null) {
            mLogger.error("ConfigManager: amber.properties is not on the class path");
            return;
        }
        try {
            File file = new File(url.toURI());
            Properties props = new Properties();
            InputStream in = new FileInputStream(file);
            try {
                props.load(in);
            } finally {
                in.close();
            }
            for (String key : props.stringPropertyNames()) {
                props.setProperty(key, System.getProperty(key, props.getProperty(key)));
            }
            mConfig = new DSConfig(props, file.getParentFile());
            // the client API's own look-ups (DSConnect) go to the same object server
            System.setProperty("com.cymelia.docushare.rmi.host", mConfig.getServerHost());
            System.setProperty("com.cymelia.docushare.rmi.port", String.valueOf(mConfig.getServerPort()));
            // and the admin pages to the object server's folder (set already where the server runs in this process)
            File home = new File(props.getProperty("ds.home", "dshome")).getAbsoluteFile();
            if (System.getProperty("com.cymelia.docushare.install") == null) {
                System.setProperty("com.cymelia.docushare.install", home.getPath());
                System.setProperty("com.cymelia.docushare.config", new File(home, "config").getPath() + File.separator);
            }
        } catch (Exception e) {
            mLogger.error("ConfigManager: can't read " + url + ": " + e.getMessage(), e);
        }
    }

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    /**
     * Return the settings, or null if they could not be read.
     */
    public DSConfig getDSConfig() {
        return mConfig;
    }
}
