/*
 * Serves view settings from one Properties table, loaded once when the class initialises and
 * shared by every instance; the constructor ignores its session. Text settings come straight from
 * the table, so an absent key gives null. Icon paths are built from the web app's URL base,
 * fetched from ConfigManager's DSConfig on each call.
 */
package jp.co.beltelio.docushare.amber.object;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * The view settings, read from vdf.properties on the class path; icons are images below the URL
 * base: images/&lt;class&gt;.gif and images/mime/&lt;type with '_' for '/'&gt;.gif (_big for large).
 */
public class VDFConfigImpl implements VDFConfig {

    /**
     * Loading runs during static initialisation, so an IllegalStateException from a failed read
     * reaches the first user of the class as an ExceptionInInitializerError.
     */
    private static final Properties SETTINGS = load();

    public VDFConfigImpl(VDFSession session) {
    }

    private static Properties load() {
        Properties settings = new Properties();
        try (InputStream in = VDFConfigImpl.class.getResourceAsStream("/vdf.properties")) {
            // A missing vdf.properties leaves the table empty rather than failing.
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("vdf.properties", e);
        }
        return settings;
    }

    /**
     * Returns true if the setting is "true".
     */
    public static boolean isSet(String name) {
        // parseBoolean ignores case and treats an absent key as false.
        return Boolean.parseBoolean(SETTINGS.getProperty(name));
    }

    public String getDownloadFilenameTitle() {
        return SETTINGS.getProperty("download_filename_title");
    }

    public String getUrlWebdavBase() {
        return SETTINGS.getProperty("url_webdav_base");
    }

    public String http_protocol() {
        return SETTINGS.getProperty("http_protocol");
    }

    public String host_name() {
        return SETTINGS.getProperty("host_name");
    }

    public int http_port() {
        // An absent or non-numeric http_port makes parseInt throw NumberFormatException.
        return Integer.parseInt(SETTINGS.getProperty("http_port"));
    }

    public boolean enable_title_office_integration() {
        return isSet("enable_title_office_integration");
    }

    public String webdav_prefix_view_ms_word() {
        return SETTINGS.getProperty("webdav_prefix_view_ms_word");
    }

    public String webdav_prefix_view_ms_excel() {
        return SETTINGS.getProperty("webdav_prefix_view_ms_excel");
    }

    public String webdav_prefix_view_ms_powerpoint() {
        return SETTINGS.getProperty("webdav_prefix_view_ms_powerpoint");
    }

    public String webdav_prefix_edit_ms_word() {
        return SETTINGS.getProperty("webdav_prefix_edit_ms_word");
    }

    public String webdav_prefix_edit_ms_excel() {
        return SETTINGS.getProperty("webdav_prefix_edit_ms_excel");
    }

    public String webdav_prefix_edit_ms_powerpoint() {
        return SETTINGS.getProperty("webdav_prefix_edit_ms_powerpoint");
    }

    public String getClassIconPath(String className) {
        // Class names are lower-cased: with the default base "/", "Document" gives
        // "/images/document.gif".
        return icon(className.toLowerCase(), "");
    }

    public String getLargeClassIconPath(String className) {
        return icon(className.toLowerCase(), "_big");
    }

    public String getMimeTypeIcon(String mimeType) {
        // Every slash in the type becomes '_': "application/pdf" gives
        // "/images/mime/application_pdf.gif", and the large form ends in "_big.gif".
        return icon("mime/" + mimeType.replace('/', '_'), "");
    }

    public String getLargeMimeTypeIcon(String mimeType) {
        return icon("mime/" + mimeType.replace('/', '_'), "_big");
    }

    private static String icon(String name, String suffix) {
        return ConfigManager.getInstance().getDSConfig().getUrlAmberBase() + "images/" + name + suffix + ".gif";
    }
}
