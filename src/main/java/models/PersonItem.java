/*
 * Holds one listed user; bio starts as an empty string and setBio turns null into "", so getBio
 * never returns null. The other fields keep whatever the setters pass, null included.
 */
package models;

/** A user as listed: id, name, custom_username, photo, bio, trusted, follow, followers_count. */
public class PersonItem {

    private String userId;
    private String name;
    private String customUsername;
    private String photo;
    private String bio = "";
    private int trusted;
    /**
     * A boolean, unlike trusted, which is kept as the int it is given.
     */
    private boolean following;
    private int followersCount;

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

    public String getCustomUsername() {
        return customUsername;
    }

    public void setCustomUsername(String customUsername) {
        this.customUsername = customUsername;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        // Null maps to "" so callers can use the bio's text or length without a null check.
        this.bio = bio == null ? "" : bio;
    }

    public int getTrusted() {
        return trusted;
    }

    public void setTrusted(int trusted) {
        this.trusted = trusted;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }
}
