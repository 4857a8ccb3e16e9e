// Stand-in for Firebase Storage (com.google.firebase:firebase-storage, not served): a bucket
// "gs://<bucket>" is the folder firebase-storage/<bucket> in the temp folder (the app's cache
// folder on a device), and an upload copies the file there.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!"gs".equals(uri.getScheme()) || uri.getAuthority() == null) {
            throw new IllegalArgumentException("not a gs:// address: " + url);
        }
        File bucket = new File(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"), uri.getAuthority());
        String path = uri.getPath();
        return new StorageReference(path == null || path.isEmpty() ? bucket : new File(bucket, path));
    }
}
