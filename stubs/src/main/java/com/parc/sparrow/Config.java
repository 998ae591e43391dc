// Stand-in for the wiki engine's configuration class: the names it serves under.
package com.parc.sparrow;

/**
 * STAND-IN for the wiki engine's configuration (the engine is not rebuilt here): the folder of
 * its pages under the web app's root and the name of its servlet.
 */
public class Config
{
    public static String getHomeDirName()
    {
        return "sparrow";
    }

    public static String getServletName()
    {
        return "sparrow";
    }
}
