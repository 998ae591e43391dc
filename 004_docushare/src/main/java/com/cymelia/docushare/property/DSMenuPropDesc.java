package com.cymelia.docushare.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * A property whose values are chosen from a list of items.
 */
public interface DSMenuPropDesc extends DSPropDesc
{
    public String[] getMenuItems();

    /**
     * The item's label for the locale, else the item.
     */
    public String getMenuDescLabel(String item, Locale locale);

    /**
     * The items of a comma-separated list, trimmed, empty ones left out.
     */
    public static String[] parseMenuItemsString(String items)
    {
        List<String> list = new ArrayList<String>();
        for (StringTokenizer t = new StringTokenizer(items, ","); t.hasMoreTokens();) {
            String item = t.nextToken().trim();
            if (item.length() > 0) list.add(item);
        }
        return list.toArray(new String[list.size()]);
    }
}
