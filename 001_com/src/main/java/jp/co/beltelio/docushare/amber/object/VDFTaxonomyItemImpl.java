/*
 * Holds one file plan location chosen for classification, with its path and an optional favourite
 * label; the favourite flag and label are set after construction, and rows built from these items
 * show the label only when the flag is set.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.rm.DSRMComponentID;

/**
 * A file plan location chosen for classification, with its path; it may be a favourite.
 */
public class VDFTaxonomyItemImpl {

    private final DSRMComponentID location;
    private final String path;
    /**
     * Flag and label are separate, so setFavoriteLabel alone does not make the item a favourite
     * and its label stays hidden.
     */
    private boolean favorite = false;
    private String favoriteLabel = null;

    public VDFTaxonomyItemImpl(DSRMComponentID location, String path) {
        this.location = location;
        this.path = path;
    }

    public DSRMComponentID getLocation() {
        return location;
    }

    public String getPath() {
        return path;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getFavoriteLabel() {
        return favoriteLabel;
    }

    public void setFavoriteLabel(String favoriteLabel) {
        this.favoriteLabel = favoriteLabel;
    }
}
