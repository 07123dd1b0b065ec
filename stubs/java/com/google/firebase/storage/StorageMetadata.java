// Stand-in for Firebase Storage's StorageMetadata (com.google.firebase.storage), compiled into
// the app because the real library needs Google's servers. Read from a local file: its name,
// a content type guessed from the extension, its creation and modification times and its size.
package com.google.firebase.storage;

public class StorageMetadata {

    private final String name;
    private final String contentType;
    private final long creationTimeMillis;
    private final long updatedTimeMillis;
    private final long sizeBytes;

    StorageMetadata(String name, String contentType, long creationTimeMillis, long updatedTimeMillis, long sizeBytes) {
        this.name = name;
        this.contentType = contentType;
        this.creationTimeMillis = creationTimeMillis;
        this.updatedTimeMillis = updatedTimeMillis;
        this.sizeBytes = sizeBytes;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    public long getCreationTimeMillis() {
        return creationTimeMillis;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }
}
