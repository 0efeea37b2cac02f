/*
 * Groups a trending section's name, category name and type with a list of DpItem previews.
 * setImages stores the given list itself, not a copy, so later changes through either reference
 * show in both.
 */
package models;

import java.util.ArrayList;

/** A trending group: name, cname, type, and its first pictures. */
public class TrendingCategoryItem {

    private String name;
    private String categoryName;
    private String type;
    /**
     * Null until setImages is called.
     */
    private ArrayList<DpItem> images;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<DpItem> getImages() {
        return images;
    }

    public void setImages(ArrayList<DpItem> images) {
        this.images = images;
    }
}
