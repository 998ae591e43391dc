/*
 * Each add or remove rewrites the whole property: read copies it into a list, the list is changed,
 * and write sets and saves it.
 */
package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLoginPrincipal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A principal's favourite locations, kept in its "rm_favorites" property as "name|location"
 * strings.
 */
public class DSFavoriteComponentHelper
{
    private final DSLoginPrincipal mPrincipal;

    public DSFavoriteComponentHelper(DSLoginPrincipal principal)
    {
        mPrincipal = principal;
    }

    public void addFavoriteComponent(DSFavoriteComponent favorite) throws DSException
    {
        List<String> kept = read();
        // There is no duplicate check: adding the same favourite twice keeps two entries.
        kept.add(favorite.getName() + "|" + favorite.getLocation());
        write(kept);
    }

    public void removeFavorite(DSFavoriteComponent favorite) throws DSException
    {
        List<String> kept = read();
        // Removes only the first equal string; when none matches, the unchanged list is still
        // written and saved.
        kept.remove(favorite.getName() + "|" + favorite.getLocation());
        write(kept);
    }

    private List<String> read() throws DSException
    {
        String[] kept = (String[])mPrincipal.get("rm_favorites");
        // A fresh ArrayList is needed because Arrays.asList is fixed-size, and add or remove on it
        // would throw.
        return kept == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(kept));
    }

    private void write(List<String> kept) throws DSException
    {
        mPrincipal.set("rm_favorites", kept.toArray(new String[kept.size()]));
        mPrincipal.save();
    }
}
