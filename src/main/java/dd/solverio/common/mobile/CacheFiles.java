/*
 * Finds, checks and removes per-widget files in the app's files directory, named by the key
 * "widgetId;widgetVersion". getCacheFile returns the file for the exact key. isStale and
 * findStaleFile look for a file with the same id prefix but a different version. getKeys collects
 * distinct ids from ".ldw" file names. clearCache deletes every id-prefixed file and clears the
 * SharedPreferences named by the id.
 */
package dd.solverio.common.mobile;

import android.content.Context;

import dd.solverio.common.AppContextHolder;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheFiles {
    private final Context context;

    /**
     * Created on the first getInstance call; the public constructor can still build separate
     * instances with another context.
     */
    private static CacheFiles instance;

    public CacheFiles(Context context) {
        this.context = context;
    }

    public static CacheFiles getInstance() {
        // AppContextHolder must already hold a context here, because every lookup calls
        // getFilesDir on the stored context.
        if(instance == null)
            instance = new CacheFiles(AppContextHolder.getContext());

        return instance;
    }

    public File getCacheFile(String widgetId, String widgetVersion) {
        // Returns null on a null id or version, or when no file has exactly that key; for example
        // ("clock", "2") looks only for files/clock;2.
        if (null == widgetVersion || null == widgetId) {
            return null;
        }

        String key = makeKey(widgetId, widgetVersion);

        if(org.apache.commons.lang3.StringUtils.isEmpty(key))
            return null;

        final File file = new File(context.getFilesDir(), key);
        if (file.exists()) {
            return file;
        }

        return null;
    }

    /**
     * True only when the exact key file is missing but another version exists; with only "clock;1"
     * on disk, ("clock", "2") gives true and ("clock", "1") gives false.
     */
    public boolean isStale(String widgetId, String widgetVersion) {
        String key = makeKey(widgetId, widgetVersion);

        if(org.apache.commons.lang3.StringUtils.isEmpty(key))
            return false;

        final File file = new File(context.getFilesDir(), key);
        if (file.exists()) {
            return false;
        }

        File stale = findStaleFile(widgetId, widgetVersion);

        if (null != stale) {
            return true;
        }

        return false;
    }

    public File findStaleFile(final String widgetId, String widgetVersion) {
        File[] staleFiles = context.getFilesDir().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The ";" in the prefix keeps id "clock" from matching "clocks;1".
                return file.getName().startsWith(widgetId + ";");
            }
        });

        // Returns the first non-matching entry in listFiles order, which has no set ordering.
        for (File file : staleFiles) {
            if (!file.getName().equals(widgetId + ";" + widgetVersion)) {
                return file;
            }
        }

        return null;
    }

    private String[] listLdwFiles() {
        return context.getFilesDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".ldw");
            }
        });
    }

    public static String makeKey(final String widgetId, String widgetVersion) {
        return widgetId + ";" + widgetVersion;
    }

    public static String cacheFileName(final String widgetId) {
        return widgetId + ".cache";
    }

    public static String prefsFileName(final String widgetId) {
        return widgetId + ".cache";
    }

    public static String previewFileName(final String widgetId) {
        // This name also starts with id + ";", so clearCache deletes the preview together with the
        // versioned files.
        return widgetId + ";lw.png";
    }

    public List<String> getKeys() {
        String[] ldwFiles = listLdwFiles();
        Map<String, String> ids = new HashMap<String, String>();
        for (int i = 0; i < ldwFiles.length; i++) {
            // Splitting at ";" keeps the id part, and the map keeps one entry per id, so
            // "clock;1.ldw" and "clock;2.ldw" yield one "clock"; the list order follows the
            // HashMap.
            ids.put(ldwFiles[i].split(";")[0], ldwFiles[i]);
        }

        return new ArrayList<String>(ids.keySet());
    }

    public void clearCache(final String id) {
        try {
            File[] files = context.getFilesDir().listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().startsWith(id + ";");
                }
            });

            for (File file : files) {
                // The boolean that delete returns is not checked, so a file that cannot be removed
                // stays without any notice.
                file.delete();
            }

            // The preferences file is named by the bare id, and commit writes it synchronously.
            context.getSharedPreferences(id, Context.MODE_PRIVATE).edit().clear().commit();
        } catch (Exception e) {
            // Any exception is printed and swallowed, so callers cannot tell that clearing failed.
            e.printStackTrace();
        }
    }

    public static class Placeholder {
    }

}
