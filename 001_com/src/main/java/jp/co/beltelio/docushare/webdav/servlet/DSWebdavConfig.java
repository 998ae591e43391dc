package jp.co.beltelio.docushare.webdav.servlet;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * The XML clients' settings: the version of the object schema told to them at login
 * ("webdav.schema_version" in amber.properties; 0 turns the versioning off).
 */
public class DSWebdavConfig {

    private long mSchemaVersion;

    private DSWebdavConfig(long schemaVersion) {
        mSchemaVersion = schemaVersion;
    }

    /**
     * Return the settings, or null if the web app's settings can't be read.
     */
    public static DSWebdavConfig getConfig() {
        DSConfig config = ConfigManager.getInstance().getDSConfig();
        return config == null ? null : new DSWebdavConfig(config.getWebdavSchemaVersion());
    }

    public boolean getEnableSchemaVersioning() {
        return mSchemaVersion > 0;
    }

    public long getSchemaVersion() {
        return mSchemaVersion;
    }
}
