/*
 * Plain data holder for one picture and its uploader, filled through setters and read through
 * getters. The category field is set with setCategory and read with getCategoryId, and date has a
 * setter but no getter.
 */
package models;

/** A DP (picture): JSON url (file name under wallpapers/), downloads, id, category, cname, date, and its uploader. */
public class DpItem {

    private int id;
    private String url;
    private int downloads;
    private int category;
    private String categoryName;
    private String date;
    /**
     * A String, not an int like id; the profile screen is opened with it as the userid extra, e.g.
     * "1".
     */
    private String userId;
    private String name;
    private String photo;
    private int trusted;
    private String customUsername;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    /**
     * Returns the int given to setCategory; the tests compare it with category ids such as 1 and
     * 3.
     */
    public int getCategoryId() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Stored only; no getter here reads the date back.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getTrusted() {
        return trusted;
    }

    public void setTrusted(int trusted) {
        this.trusted = trusted;
    }

    public String getCustomUsername() {
        return customUsername;
    }

    public void setCustomUsername(String customUsername) {
        this.customUsername = customUsername;
    }
}
