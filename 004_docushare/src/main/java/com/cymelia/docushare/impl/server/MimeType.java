package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSMimeType;
import java.io.Serializable;

/**
 * One MIME type the server knows: whether its files are indexed, abstracted, shown as HTML or
 * convertible to HTML, whether it is a system type, its icons, the product that opens it and
 * its file extensions.
 */
public class MimeType implements DSMimeType, Serializable
{
    static final long serialVersionUID = 1L;

    private final String type;
    private final boolean index;
    private final boolean abstracted;
    private final boolean html;
    private final boolean canHtml;
    private final boolean system;
    private final String image;
    private final String bigImage;
    private final String product;
    private final String[] extensions;

    public MimeType(String type, boolean index, boolean abstracted, boolean html, boolean canHtml,
                    boolean system, String image, String bigImage, String product,
                    String[] extensions)
    {
        this.type = type;
        this.index = index;
        this.abstracted = abstracted;
        this.html = html;
        this.canHtml = canHtml;
        this.system = system;
        this.image = image;
        this.bigImage = bigImage;
        this.product = product;
        this.extensions = extensions;
    }

    public String getType() { return type; }
    public boolean isIndex() { return index; }
    public boolean isAbstract() { return abstracted; }
    public boolean isHtmlEnabled() { return html; }
    public boolean isHtmlConvertable() { return canHtml; }
    public boolean isSystem() { return system; }
    public String getImage() { return image; }
    public String getBigImage() { return bigImage; }
    public String getProduct() { return product; }
    public String[] getExtensions() { return extensions; }
    public boolean canMakeHtml() { return canHtml; }
    public boolean wantHtml() { return html; }
}
