package jp.co.beltelio.docushare.amber.object;

/**
 * The settings that view objects use: download names, icons, WebDAV and office URLs.
 */
public interface VDFConfig {

    /**
     * Returns "title" if downloads are named by title, else they are named by file name.
     */
    public String getDownloadFilenameTitle();

    public String getUrlWebdavBase();

    public String http_protocol();

    public String host_name();

    public int http_port();

    public boolean enable_title_office_integration();

    public String webdav_prefix_view_ms_word();

    public String webdav_prefix_view_ms_excel();

    public String webdav_prefix_view_ms_powerpoint();

    public String webdav_prefix_edit_ms_word();

    public String webdav_prefix_edit_ms_excel();

    public String webdav_prefix_edit_ms_powerpoint();

    public String getClassIconPath(String className);

    public String getLargeClassIconPath(String className);

    public String getMimeTypeIcon(String mimeType);

    public String getLargeMimeTypeIcon(String mimeType);
}
