/*
 * A house banner as data; the three string fields start as "" so getters return "" until they are
 * set, though the setters themselves do store null when given it.
 */
package com.renlerel.dpstatus;

/** A house banner from settings.php "images": id, title, image URL and link. */
public class BannerItem {

    private int id;
    private String title = "";
    private String image = "";
    private String link = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
