// Stand-in for Firebase Storage's StorageReference (not served): a file in the local bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {
    private final File location;

    StorageReference(File location) {
        this.location = location;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(location, path));
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(new File(uri.getPath()), location);
    }
}
