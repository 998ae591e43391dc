package com.cymelia.docushare.conversion.util;

import java.io.Serializable;
import java.util.Locale;

/**
 * The data of one cover sheet form: the destination object, the user the sheet is made for, the
 * texts printed on it, its page size and its metadata. A width or height of 0 means the size was
 * not given.
 */
public class DSFormInfo implements Serializable
{
    static final long serialVersionUID = 1L;

    private String formURL = null;
    private String handle = null;
    private String orignalClassName = null;
    private String userID = null;
    private String username = null;
    private Locale language = Locale.ENGLISH;
    private boolean isfax = false;
    private String title = null;
    private String subTitle = null;
    private String instruction = null;
    private String dateFormat = null;
    private boolean asFirstPage = false;
    private boolean clipregion = false;
    private boolean createDraft = false;
    private float width = 0;
    private float height = 0;
    private DSFormMetadataInfo metaData = null;

    public DSFormInfo()
    {
    }

    /**
     * A form for the destination handle, such as "Document-12", made for the user with the
     * handle userID, such as "User-5".
     */
    public DSFormInfo(String formURL, String handle, String userID, String username,
                      Locale language, boolean isfax)
    {
        this.formURL = formURL;
        this.handle = handle;
        this.userID = userID;
        this.username = username;
        if (language != null) this.language = language;
        this.isfax = isfax;
    }

    public String getFormURL()
    {
        return formURL;
    }

    public void setFormURL(String formURL)
    {
        this.formURL = formURL;
    }

    /**
     * The destination object's handle, such as "Document-12".
     */
    public String getHandle()
    {
        return handle;
    }

    public void setHandle(String handle)
    {
        this.handle = handle;
    }

    /**
     * The destination's class name as the form gives it; null when the form did not say.
     */
    public String getOrignalClassName()
    {
        return orignalClassName;
    }

    public void setOrignalClassName(String orignalClassName)
    {
        this.orignalClassName = orignalClassName;
    }

    /**
     * The handle of the user the sheet is made for, such as "User-5".
     */
    public String getUserID()
    {
        return userID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    /**
     * English unless a language was given.
     */
    public Locale getLanguage()
    {
        return language;
    }

    /**
     * Takes a language tag such as "en", "ja", "zh-CN" or "zh_CN".
     */
    public void setLanguage(String language)
    {
        this.language = Locale.forLanguageTag(language.trim().replace('_', '-'));
    }

    public void setIsfax(boolean isfax)
    {
        this.isfax = isfax;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSubTitle()
    {
        return subTitle;
    }

    public void setSubTitle(String subTitle)
    {
        this.subTitle = subTitle;
    }

    public String getInstruction()
    {
        return instruction;
    }

    public void setInstruction(String instruction)
    {
        this.instruction = instruction;
    }

    /**
     * A java.text.SimpleDateFormat pattern for the date printed on the sheet; null for the
     * language's default.
     */
    public String getDateFormat()
    {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat)
    {
        this.dateFormat = dateFormat;
    }

    public void setAsFirstPage(boolean asFirstPage)
    {
        this.asFirstPage = asFirstPage;
    }

    public void setClipregion(boolean clipregion)
    {
        this.clipregion = clipregion;
    }

    /**
     * Whether content scanned with the sheet is filed as a draft.
     */
    public boolean getCreateDraft()
    {
        return createDraft;
    }

    public void setCreateDraft(boolean createDraft)
    {
        this.createDraft = createDraft;
    }

    /**
     * The page width in points.
     */
    public float getWidth()
    {
        return width;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    /**
     * The page height in points.
     */
    public float getHeight()
    {
        return height;
    }

    public void setHeight(float height)
    {
        this.height = height;
    }

    /**
     * The texts, properties, images and style of the sheet; may be null.
     */
    public DSFormMetadataInfo getMetaData()
    {
        return metaData;
    }

    public void setMetaData(DSFormMetadataInfo metaData)
    {
        this.metaData = metaData;
    }
}
