package com.cymelia.docushare.conversion.util;

import com.cymelia.docushare.DSContentElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The metadata printed on a cover sheet: texts, "label: value" properties in the order they were
 * added, images, and the body style (font, size and the offsets of the property and text blocks,
 * in points). A font size of 0 means none was given.
 */
public class DSFormMetadataInfo implements Serializable
{
    static final long serialVersionUID = 1L;

    private List<String> texts = new ArrayList<String>();
    private List<String[]> properties = new ArrayList<String[]>();
    private List<DSContentElement> images = new ArrayList<DSContentElement>();
    private String style = null;
    private String fontname = null;
    private float fontsize = 0;
    private float xoffset = 0;
    private float yoffset = 0;
    private float textXoffset = 0;
    private float textYoffset = 0;

    public DSFormMetadataInfo()
    {
    }

    public void addText(String text)
    {
        texts.add(text);
    }

    public List<String> getTexts()
    {
        return texts;
    }

    public void addProperty(String label, String value)
    {
        properties.add(new String[] { label, value });
    }

    /**
     * The properties in the order they were added, each as { label, value }.
     */
    public List<String[]> getProperties()
    {
        return properties;
    }

    /**
     * An image file, such as an icon, to print on the sheet.
     */
    public void addImage(DSContentElement image)
    {
        images.add(image);
    }

    public List<DSContentElement> getImages()
    {
        return images;
    }

    /**
     * The font face, such as "bold", "italic" or "bolditalic".
     */
    public String getStyle()
    {
        return style;
    }

    public void setStyle(String style)
    {
        this.style = style;
    }

    /**
     * The font family, such as "Helvetica", "Times" or "Courier".
     */
    public String getFontname()
    {
        return fontname;
    }

    public void setFontname(String fontname)
    {
        this.fontname = fontname;
    }

    public float getFontsize()
    {
        return fontsize;
    }

    public void setFontsize(float fontsize)
    {
        this.fontsize = fontsize;
    }

    /**
     * How far right of the margin the properties start.
     */
    public float getXoffset()
    {
        return xoffset;
    }

    public void setXoffset(float xoffset)
    {
        this.xoffset = xoffset;
    }

    /**
     * How far down the properties start, below the text above them.
     */
    public float getYoffset()
    {
        return yoffset;
    }

    public void setYoffset(float yoffset)
    {
        this.yoffset = yoffset;
    }

    /**
     * How far right of the margin the texts start.
     */
    public float getTextXoffset()
    {
        return textXoffset;
    }

    public void setTextXoffset(float textXoffset)
    {
        this.textXoffset = textXoffset;
    }

    /**
     * How far down the texts start, below the text above them.
     */
    public float getTextYoffset()
    {
        return textYoffset;
    }

    public void setTextYoffset(float textYoffset)
    {
        this.textYoffset = textYoffset;
    }
}
