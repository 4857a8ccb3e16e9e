// Stand-in for Firebase Storage's UploadTask (not served): copies the file into the local bucket
// folder on a background thread, chunk by chunk, and tells the listeners on the main thread of each
// chunk sent and of the success or failure.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts copying as soon as it is made and offers no pause, resume or cancel, all of which
 * Firebase Storage's UploadTask has.
 */
public class UploadTask {
    private static final int CHUNK = 256 * 1024;

    /**
     * Carries only the two byte counts, while Firebase Storage's snapshot also gives the metadata,
     * the storage reference and the task.
     */
    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private boolean finished;
    private TaskSnapshot result;
    private Exception error;

    UploadTask(final File source, final File destination) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(source, destination);
            }
        }).start();
    }

    private void upload(File source, File destination) {
        long total = source.length();
        long sent = 0;
        destination.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                sent += n;
                final TaskSnapshot progress = new TaskSnapshot(sent, total);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnProgressListener<? super TaskSnapshot> listener : listeners(progressListeners)) {
                            listener.onProgress(progress);
                        }
                    }
                });
            }
            finish(new TaskSnapshot(sent, total), null);
        } catch (IOException e) {
            destination.delete();
            // Failure listeners get the raw IOException here, where Firebase Storage hands them a
            // StorageException.
            finish(null, e);
        }
    }

    private void finish(final TaskSnapshot snapshot, final Exception exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (UploadTask.this) {
                    finished = true;
                    result = snapshot;
                    error = exception;
                }
                for (OnSuccessListener<? super TaskSnapshot> listener : listeners(successListeners)) {
                    notifySuccess(listener);
                }
                for (OnFailureListener listener : listeners(failureListeners)) {
                    notifyFailure(listener);
                }
            }
        });
    }

    private synchronized <L> List<L> listeners(List<L> list) {
        return new ArrayList<>(list);
    }

    private void notifySuccess(OnSuccessListener<? super TaskSnapshot> listener) {
        if (error == null) {
            listener.onSuccess(result);
        }
    }

    private void notifyFailure(OnFailureListener listener) {
        if (error != null) {
            listener.onFailure(error);
        }
    }

    public synchronized UploadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        if (finished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifySuccess(listener);
                }
            });
        }
        return this;
    }

    public synchronized UploadTask addOnFailureListener(final OnFailureListener listener) {
        failureListeners.add(listener);
        if (finished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyFailure(listener);
                }
            });
        }
        return this;
    }

    public synchronized UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }
}
