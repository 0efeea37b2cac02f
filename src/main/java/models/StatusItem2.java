/*
 * Plain holder for one found status file: a title, its content Uri, a path string and a file name,
 * each set and read on its own; nothing here keeps the Uri and path in agreement.
 */
package models;

import android.net.Uri;

/** A WhatsApp status file found on the device. */
public class StatusItem2 {

    private String title;
    private Uri uri;
    private String path;
    private String fileName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
