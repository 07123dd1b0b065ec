// Stand-in for Firebase Storage's StorageReference (com.google.firebase.storage), compiled into
// the app because the real library needs Google's servers. A reference is a path below the
// stand-in's local folder (see FirebaseStorage): listAll lists a folder's files, getDownloadUrl
// gives an https download URL as Storage does, getMetadata and getBytes read the file. A missing file
// fails the task.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = trimSlashes(pathString);
        if (path.isEmpty()) {
            return new StorageReference(child);
        }
        return new StorageReference(child.isEmpty() ? path : path + "/" + child);
    }

    public String getName() {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /**
     * The files directly in this folder, ordered by name. A folder that does not exist lists
     * nothing, as an empty prefix does in Storage.
     */
    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        File[] files = file().listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
            for (File f : files) {
                if (f.isFile()) {
                    items.add(child(f.getName()));
                }
            }
        }
        return Tasks.forResult(new ListResult(items));
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        if (!f.isFile()) {
            return Tasks.forException(notFound());
        }
        // As in Storage, an https download URL (DownloadManager takes only http/https); its
        // object name is this reference's path.
        return Tasks.forResult(Uri.parse(FirebaseStorage.DOWNLOAD_BASE + Uri.encode(path) + "?alt=media"));
    }

    public Task<StorageMetadata> getMetadata() {
        File f = file();
        if (!f.isFile()) {
            return Tasks.forException(notFound());
        }
        try {
            BasicFileAttributes attributes = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
            String contentType = URLConnection.guessContentTypeFromName(f.getName());
            return Tasks.forResult(new StorageMetadata(f.getName(),
                    contentType != null ? contentType : "application/octet-stream",
                    attributes.creationTime().toMillis(), attributes.lastModifiedTime().toMillis(),
                    attributes.size()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * The whole file, failing when it is larger than maxDownloadSizeBytes.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File f = file();
        if (!f.isFile()) {
            return Tasks.forException(notFound());
        }
        if (f.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new IOException("Object at " + location() + " is larger than " + maxDownloadSizeBytes + " bytes"));
        }
        try {
            return Tasks.forResult(Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private String location() {
        return "/" + path;
    }

    private File file() {
        return path.isEmpty() ? FirebaseStorage.root() : new File(FirebaseStorage.root(), path);
    }

    private FileNotFoundException notFound() {
        return new FileNotFoundException("Object does not exist at location " + location());
    }

    private static String trimSlashes(String s) {
        int start = 0;
        int end = s.length();
        while (start < end && s.charAt(start) == '/') {
            start++;
        }
        while (end > start && s.charAt(end - 1) == '/') {
            end--;
        }
        return s.substring(start, end);
    }
}
