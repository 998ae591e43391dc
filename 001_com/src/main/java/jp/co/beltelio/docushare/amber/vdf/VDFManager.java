package jp.co.beltelio.docushare.amber.vdf;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * Finds page templates by name in the folders under the templates folder, and keeps each one
 * once it is read.
 */
public class VDFManager {

    private final File templatesDir;
    private final String[] paths;
    private final Map<String, VDF> cache = new ConcurrentHashMap<String, VDF>();

    /**
     * @param templatesDir the templates folder
     * @param paths its sub-folders, searched in this order (e.g. "local", then "system")
     */
    public VDFManager(File templatesDir, String[] paths) {
        this.templatesDir = templatesDir;
        this.paths = paths;
    }

    /**
     * Returns the template of that name, or null if there is none. In each folder in turn,
     * <name>_<language>.vdf is taken before <name>.vdf.
     */
    public VDF lookup(String name, Locale locale) throws DSWebException {
        String language = locale == null ? "" : locale.getLanguage();
        String key = name + "_" + language;
        VDF vdf = cache.get(key);
        if (vdf != null) {
            return vdf;
        }
        for (String path : paths) {
            for (String fileName : new String[] { key, name }) {
                File file = new File(new File(templatesDir, path), fileName + ".vdf");
                if (file.isFile()) {
                    vdf = new VDF(file);
                    cache.put(key, vdf);
                    return vdf;
                }
            }
        }
        return null;
    }
}
