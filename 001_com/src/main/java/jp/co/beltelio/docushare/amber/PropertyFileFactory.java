package jp.co.beltelio.docushare.amber;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the select sets: selectsets/&lt;name&gt;.properties in the folder of amber.properties,
 * whose "properties" lists the property names, separated by commas.
 */
public class PropertyFileFactory {

    private static final PropertyFileFactory sInstance = new PropertyFileFactory();

    public static PropertyFileFactory getInstance() {
        return sInstance;
    }

    /**
     * Return the property names of the select set, or null if there is no such set.
     */
    public String[] getPropNames(String name) throws DSWebException {
        File file = new File(new File(ConfigManager.getInstance().getDSConfig().getConfigDir(), "selectsets"),
                name + ".properties");
        if (!file.exists()) {
            return null;
        }
        Properties props = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                props.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new DSWebSystemException("Can't read " + file, e);
        }
        return props.getProperty("properties", "").trim().split("\\s*,\\s*");
    }
}
