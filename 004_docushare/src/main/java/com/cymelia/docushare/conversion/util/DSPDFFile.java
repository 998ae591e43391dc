/*
 * Collects the state needed to write one PDF: an information dictionary with lowercased keys,
 * prefilled with Creator and Producer, and a font table that maps each font name to a resource
 * name of the form F<n>. The constructor calls init, which enters the thirteen base fonts as F1 to
 * F13. addCIDFont then appends the four variants of a locale's CJK font, numbering on from the
 * table size, and records them in two lists that getCIDFont and isCIDFont read. Static tables
 * keyed by locale strings supply the CJK font names and a text encoding, and getStringWidth hands
 * measurement to DSPDFFonts.
 */
package com.cymelia.docushare.conversion.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * <p>Title: DSPDFFile</p>
 * <p>Description: Contains data needed to generate a PDF file</p>
 */
public class DSPDFFile
{
    /**
     * Keys are always stored lowercased by init and addInfo, so readers of getInfo must look up
     * "author" rather than "Author".
     */
    private Hashtable info = null;      // Document information dictionary in PDF
    /**
     * Font name to resource name; addCIDFont derives the next number from this table's size, so
     * entries are only ever added.
     */
    private Hashtable font = null;      // Font usage in the document
    // required document information in PDF specification
    public String InfoKey[] = {
            "Creator", "Producer", "Author", "CreationDate",
            "ModDate", "Title", "Subject", "Keywords"};

    // based font in PDF specification
    public String basedFont[] = {
            "Courier", "Courier-Bold","Courier-Oblique","Courier-BoldOblique",
            "Helvetica","Helvetica-Bold","Helvetica-Oblique","Helvetica-BoldOblique",
            "Times-Roman","Times-Bold","Times-Italic", "Times-BoldItalic",
            "DataGlyph-Regular"};

    // base font character width
    public static String dgWidths =
        "64 0 0 0 0 0 0 0 0 0 0 0 0 0 0 1024 2400 2400 2400 2400 2400 2400 2400 " +
        "2400 2400 2400 2400 2400 2400 2400 2400 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 " +
        "0 0 0 0 0 0 0 0 0 0 0 0 0 0 1024";

    // cjk fonts
    private ArrayList cidFonts = null;
    /**
     * Holds resource names such as "F14", not font names; isCIDFont tests against this list.
     */
    private ArrayList nonBasedFonts = null;
    /**
     * Each CJK array lists regular, bold, italic and bold italic in that order; getDefaultFont
     * takes element 0.
     */
    private static String heiseimin[] = {
        "HeiseiMin-W3", "HeiseiMin-W3,Bold", "HeiseiMin-W3,Italic", "HeiseiMin-W3,BoldItalic"};
    private static String simsun[] =
    {
    "SimSun", "SimSun,Bold", "SimSun,Italic", "SimSun,BoldItalic"};
    private static String msong[] =
    {
    "MSung-Light", "MSung-Light,Bold", "MSung-Light,Italic", "MSung-Light,BoldItalic"};
    private static String myungjo[] =
    {
    "Myungjo-Light", "Myungjo-Light,Bold", "Myungjo-Light,Italic", "Myungjo-Light,BoldItalic"};

    // Locale of CJK fonts
    private static Hashtable ttfLangMap = new Hashtable();
    /**
     * Keyed by the same locale strings as ttfLangMap, so a locale with fonts also has an encoding.
     */
    private static Hashtable ttfLangEncoder = new Hashtable();
    private static String defaultEncoding;
    static
    {
        ttfLangMap.put("ja", heiseimin);
        ttfLangMap.put("zh_CN", simsun);
        ttfLangMap.put("zh_TW", msong);
        ttfLangMap.put("ko", myungjo);
        ttfLangEncoder.put("ja", "windows-932");
        ttfLangEncoder.put("zh_CN", "GB2312");
        ttfLangEncoder.put("zh_TW", "Big5");
        ttfLangEncoder.put("ko", "ks_c_5601-1987");
        // Used by getStringEncoder for any language missing from ttfLangEncoder, e.g. "fr" gives
        // "windows-932".
        defaultEncoding = "windows-932";
    }

    public DSPDFFile()
    {
        init();
    }

    // initialize the hashtables
    private void init()
    {
        String appname = "DocuShare";
        info = new Hashtable();
        // InfoKey[0] and InfoKey[1] are Creator and Producer; a later addInfo with either key
        // replaces the fixed application name.
        info.put(InfoKey[0].toLowerCase(), appname);
        info.put(InfoKey[1].toLowerCase(), appname);

        font = new Hashtable();
        // Resource number is the basedFont index plus one, e.g. Helvetica at index 4 becomes F5.
        font.put(basedFont[0], "F1");
        font.put(basedFont[1], "F2");
        font.put(basedFont[2], "F3");
        font.put(basedFont[3], "F4");
        font.put(basedFont[4], "F5");
        font.put(basedFont[5], "F6");
        font.put(basedFont[6], "F7");
        font.put(basedFont[7], "F8");
        font.put(basedFont[8], "F9");
        font.put(basedFont[9], "F10");
        font.put(basedFont[10], "F11");
        font.put(basedFont[11], "F12");
        font.put(basedFont[12], "F13");

        cidFonts = new ArrayList();
        nonBasedFonts = new ArrayList();
    }

    // add document information for each entry
    public void addInfo(String key, String value)
    {
        // Lowercasing makes "Title" and "title" the same entry; a null key throws
        // NullPointerException here.
        info.put(key.toLowerCase(), value);
    }

    // get object name of a font
    // return null if the font does not exist
    public String getFontObjectName(String name)
    {
        // Exact, case-sensitive match, so CJK variants must be asked for with their suffix, e.g.
        // "SimSun,Bold".
        return (String) font.get(name);
    }

    // return document information
    public Hashtable getInfo()
    {
        // Returns the live table, so changes made by the caller show up in this object.
        return info;
    }

    // return font information
    public Hashtable getFont()
    {
        return font;
    }

    // get the width of a font
    public float getStringWidth(String name, float size, String conts)
    {
        float ret = 0;
        try
        {
            // The string is turned into bytes with the platform default charset and read back as
            // windows-1252, which yields one char per byte for the width lookup.
            String converted = new String(conts.getBytes(), "windows-1252");
            ret = DSPDFFonts.getStringWidth(name, size, converted);
        } catch (Exception e)
        {
            // Reached when the conversion or the first width call throws; the width is then
            // measured on the unconverted text, and an exception here propagates.
            ret = DSPDFFonts.getStringWidth(name, size, conts);
        }
        return ret;
    }

    // get a string encoder
    public String getStringEncoder(String lang)
    {
        String encoding = (String) ttfLangEncoder.get(lang);
        if (encoding == null)
            encoding = defaultEncoding;
        return encoding;

    }

    // load a cjk font
    public boolean addCIDFont(Locale lang)
    {
        int index = 0;
        String rname = null;
        // Locale.toString must match a key exactly: Locale.JAPANESE gives "ja" and succeeds, while
        // Locale.JAPAN gives "ja_JP" and returns false.
        String[] fname = (String[]) ttfLangMap.get(lang.toString());
        if (fname == null)
        {
            return false;
        }

        for (int idx = 0; idx < fname.length; idx++)
        {
            // With the 13 base fonts, the first call for "ja" assigns F14 to F17; a later call for
            // "ko" continues at F18.
            index = font.size() + 1;
            rname = "F" + String.valueOf(index);
            font.put(fname[idx], rname);
            cidFonts.add(fname[idx]);
            // cidFonts gets the font name and nonBasedFonts the resource name, in the same order.
            nonBasedFonts.add(rname);
        }
        return true;
    }

    public ArrayList getCIDFont()
    {
        return cidFonts;
    }

    public String getDefaultFont(Locale lang)
    {
        String fname = null;
        // Unknown locales fall back to "Helvetica"; "ko" gives "Myungjo-Light".
        String flist[] = (String[]) ttfLangMap.get(lang.toString());
        if (flist == null)
            fname = "Helvetica";
        else
            fname = flist[0];
        return fname;
    }

    public boolean isCIDFont(String name)
    {
        // Pass a resource name such as "F14"; base fonts F1 to F13 return false.
        return nonBasedFonts.contains(name);
    }
}
