package models;

/** A text status: id, text, cid, active; saved is 1 when it is in the local database. */
public class StatusItem {

    private int id;
    private String text;
    private int categoryId;
    private int active;
    private int saved;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getSaved() {
        return saved;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }
}
