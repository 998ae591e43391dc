/*
 * Finds and parses a named XML settings file for a locale, preferring the language-specific file
 * and falling back to the plain one, through one shared instance.
 */
package jp.co.beltelio.docushare.amber;

import java.io.File;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Reads the web app's XML settings files: xml/&lt;name&gt;_&lt;language&gt;.xml, or else
 * xml/&lt;name&gt;.xml, in the folder of amber.properties.
 */
public class FileFactory {

    private static final FileFactory sInstance = new FileFactory();

    public static FileFactory getInstance() {
        return sInstance;
    }

    public Document getXmlDocument(String name, Locale locale) throws DSWebException {
        // Needs the settings loaded, since getDSConfig returns null when amber.properties could
        // not be read.
        File dir = new File(ConfigManager.getInstance().getDSConfig().getConfigDir(), "xml");
        // For name menu and a Japanese locale, menu_ja.xml is tried first, else menu.xml, which is
        // not checked before parsing.
        File file = new File(dir, name + "_" + locale.getLanguage() + ".xml");
        if (!file.exists()) {
            file = new File(dir, name + ".xml");
        }
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setExpandEntities(false);
            return builder.build(file);
        } catch (Exception e) {
            // A missing or malformed file ends here.
            throw new DSWebSystemException("Can't read " + file, e);
        }
    }
}
