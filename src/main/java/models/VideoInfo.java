/*
 * Plain holder for one video status as StatusFragment parses it from the server's JSON; cid can be
 * set but has no getter here.
 */
package models;

/** A video status: id, title, video_url, thumb_url, downloads, cid. */
public class VideoInfo {

    private int id;
    private String title;
    /**
     * Both URLs are stored exactly as received from video_url and thumb_url, with no base URL
     * added.
     */
    private String videoUrl;
    private String thumbUrl;
    private int downloads;
    private int cid;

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

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }
}
