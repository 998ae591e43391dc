package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSException;

import java.io.File;

/**
 * Finds the server's config files. A file is named by the system property given as key, or else
 * it is the default file name in the config folder (the system property
 * com.cymelia.docushare.config, or the folder "config" under com.cymelia.docushare.install).
 */
public class DSUtil
{
    private static File locate(String key, String defaultFileName)
    {
        String path = System.getProperty(key);
        if (path != null) return new File(path);
        String dir = System.getProperty("com.cymelia.docushare.config");
        if (dir == null) {
            dir = System.getProperty("com.cymelia.docushare.install", ".") + File.separator + "config";
        }
        return new File(dir, defaultFileName);
    }

    /**
     * Returns the path of an existing config file; a missing one throws DSException 19.
     */
    public static String getConfigLocation(String key, String defaultFileName) throws DSException
    {
        File f = locate(key, defaultFileName);
        if (!f.isFile()) throw new DSException(19, "No config file " + f.getPath());
        return f.getPath();
    }

    /**
     * Returns the path where the config file may be written, making its folder; a folder that
     * cannot be made or written throws DSException 20.
     */
    public static String checkConfigLocation(String key, String defaultFileName) throws DSException
    {
        File f = locate(key, defaultFileName).getAbsoluteFile();
        File dir = f.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs() || !dir.canWrite()) {
            throw new DSException(20, "Can't write config file " + f.getPath());
        }
        return f.getPath();
    }
}
