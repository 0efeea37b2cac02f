/*
 * Plain holder for one category's fields; active and priority can be set but have no getter here.
 */
package models;

/** A category: id, name, icon, active, no (count), priority. No JSON key sets trending, so it stays 0. */
public class Category {

    private int id;
    private String name;
    private String icon;
    private int active;
    private int no;
    private int priority;
    /**
     * No method in the class assigns it, so getTrending returns 0 for every instance.
     */
    private int trending;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Stored only; nothing in this class reads it back.
     */
    public void setActive(int active) {
        this.active = active;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getTrending() {
        return trending;
    }
}
