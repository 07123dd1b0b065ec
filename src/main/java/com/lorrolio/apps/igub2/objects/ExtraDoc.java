/*
 * Describes one document by name, type, creation timestamp, size and Uri, and records whether it
 * has been downloaded.
 */
package com.lorrolio.apps.igub2.objects;

import android.net.Uri;

public class ExtraDoc {

    public String name;
    public String type;
    public long timestamp_creation;
    public long size;
    public Uri uri;
    public boolean downloaded;
    /**
     * The DownloadManager id while a download runs, 0 otherwise.
     */
    public long downloadId = 0;

    /**
     * downloadId is not a parameter, so every new ExtraDoc starts with it at 0.
     */
    public ExtraDoc(String name, String type, long timestamp_creation, long size, Uri uri, boolean downloaded) {
        this.name = name;
        this.type = type;
        this.timestamp_creation = timestamp_creation;
        this.size = size;
        this.uri = uri;
        this.downloaded = downloaded;
    }
}
