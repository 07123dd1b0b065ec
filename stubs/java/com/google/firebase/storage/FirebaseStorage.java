// Stand-in for Firebase Storage (com.google.firebase.storage.FirebaseStorage), compiled into the
// app because the real library needs Google's servers. It serves the files of a local folder:
// the system property "igub2.storage", or else the folder stubs/storage under the working
// directory. A reference's path is a path below that folder.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    public static final String ROOT_PROPERTY = "igub2.storage";

    /**
     * The start of the stand-in's download URLs, then the object's path. No server answers it here:
     * the host's DownloadManager only records the request.
     */
    static final String DOWNLOAD_BASE = "https://storage.example/o/";

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /**
     * Read on every use, so a test may point the property at another folder.
     */
    static File root() {
        String root = System.getProperty(ROOT_PROPERTY);
        return root != null ? new File(root) : new File("stubs" + File.separator + "storage").getAbsoluteFile();
    }
}
