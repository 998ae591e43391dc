package com.cymelia.docushare.db;

import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A property descriptor as the class data gives it: name, declaring class, type (string, int,
 * float, boolean, date, handle, menu), whether it is required or multi-valued, its labels by
 * locale, a menu's items with their labels ("locale|item" keys) and a float's limits.
 */
public class DbPropDesc implements DSMenuPropDesc, DSFloatPropDesc, Serializable
{
    static final long serialVersionUID = 1L;

    private static final List<String> TYPES = Arrays.asList(new String[] {
        "handle", "int", "float", "boolean", "date" });

    private final String name;
    private final String className;
    private final String type;
    private final boolean required;
    private final boolean multiValued;
    private final Map<String, String> labels;
    private final String[] menuItems;
    private final boolean definedOrder;
    private final float min;
    private final float max;
    private boolean instance = false;

    public DbPropDesc(String name, String className, String type, boolean required, boolean multiValued,
                      Map<String, String> labels, String[] menuItems, boolean definedOrder,
                      float min, float max)
    {
        this.name = name;
        this.className = className;
        this.type = type;
        this.required = required;
        this.multiValued = multiValued;
        this.labels = labels;
        this.menuItems = menuItems;
        this.definedOrder = definedOrder;
        this.min = min;
        this.max = max;
    }

    /**
     * A property that one object holds beyond its class's: no labels, and a menu without items.
     */
    public DbPropDesc(String name, String className, int type, boolean multiValued)
    {
        this(name, className, type == 20 ? "menu" : type < TYPES.size() ? TYPES.get(type) : "string",
            false, multiValued, new HashMap<String, String>(), new String[0], false, 0f, 0f);
        this.instance = true;
    }

    public String getName()
    {
        return name;
    }

    public String getFullName()
    {
        return className + "." + name;
    }

    public int getType()
    {
        if ("menu".equals(type)) return 20;
        int i = TYPES.indexOf(type);
        return i < 0 ? 21 : i;
    }

    public boolean isRequired()
    {
        return required;
    }

    public boolean isMultiValued()
    {
        return multiValued;
    }

    public boolean isInstanceProperty()
    {
        return instance;
    }

    public boolean useDefinedOrder()
    {
        return definedOrder;
    }

    public String[] getMenuItems()
    {
        return menuItems.clone();
    }

    public float getMinValue()
    {
        return min;
    }

    public float getMaxValue()
    {
        return max;
    }

    /**
     * The label for the locale, else for its language, else the English one, else the name.
     */
    public String getPropLabel(Locale locale)
    {
        return label("", locale, name);
    }

    public String getMenuDescLabel(String item, Locale locale)
    {
        return label("|" + item, locale, item);
    }

    private String label(String suffix, Locale locale, String fallback)
    {
        String label = labels.get(locale.toString() + suffix);
        if (label == null) label = labels.get(locale.getLanguage() + suffix);
        if (label == null) label = labels.get("en" + suffix);
        return label == null ? fallback : label;
    }
}
