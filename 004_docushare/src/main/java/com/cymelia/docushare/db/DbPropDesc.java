package com.cymelia.docushare.db;

import com.cymelia.docushare.property.DSPropDesc;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

/**
 * A property descriptor as the class data gives it: name, type (string, int, float, boolean,
 * date, handle), whether it is required or multi-valued, and its labels by locale.
 */
public class DbPropDesc implements DSPropDesc, Serializable
{
    static final long serialVersionUID = 1L;

    private final String name;
    private final String type;
    private final boolean required;
    private final boolean multiValued;
    private final Map<String, String> labels;

    public DbPropDesc(String name, String type, boolean required, boolean multiValued,
                      Map<String, String> labels)
    {
        this.name = name;
        this.type = type;
        this.required = required;
        this.multiValued = multiValued;
        this.labels = labels;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public boolean isRequired()
    {
        return required;
    }

    public boolean isMultiValued()
    {
        return multiValued;
    }

    /**
     * The label for the locale, else for its language, else the English one, else the name.
     */
    public String getPropLabel(Locale locale)
    {
        String label = labels.get(locale.toString());
        if (label == null) label = labels.get(locale.getLanguage());
        if (label == null) label = labels.get("en");
        return label == null ? name : label;
    }
}
