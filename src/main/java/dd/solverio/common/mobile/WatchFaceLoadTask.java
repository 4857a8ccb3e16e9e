/*
 * Runs in the background to turn its first file argument into a WatchFaceRenderer. A packed file
 * is unzipped into a temp directory that is first emptied. A directory goes to copyAssetWidgets,
 * and the first result is used. Watch data is then loaded from the chosen path, and null is
 * returned when there is no temp directory or no data.
 */
package dd.solverio.common.mobile;

import android.content.Context;
import android.os.AsyncTask;

import dd.solverio.common.AppContextHolder;
import dd.solverio.common.watchface.WatchFaceRenderer;
import dd.solverio.common.watchface.WidgetFileUtil;
import dd.solverio.common.watchface.watchdata.WatchData;

import java.io.File;

/**
 * The AsyncTask result type is Object, and doInBackground narrows its return to WatchFaceRenderer.
 */
public class WatchFaceLoadTask extends AsyncTask<File, Void, Object> {
    @Override
    protected WatchFaceRenderer doInBackground(File... watchFiles) {
        return loadWatchFace(watchFiles);
    }

    // load watchFace
    protected WatchFaceRenderer loadWatchFace(File... watchFiles){
        Context context = AppContextHolder.getContext();

        // Only the first argument is used; an empty argument list throws here.
        File nextWatchFile = watchFiles[0];

        File extractedPath = nextWatchFile;
        if(!nextWatchFile.isDirectory()){
            // packed file: extract into a fresh temp directory
            extractedPath = WidgetFileUtil.getTempDir(context);
            if (null == extractedPath) {
                return null;
            }

            // The temp directory is cleared first so leftover files from an earlier extraction are
            // not loaded with the new ones.
            WidgetFileUtil.deleteFiles(context, extractedPath);

            WidgetFileUtil.unzip(nextWatchFile, extractedPath);
        }else{
            // directory: copy the asset widgets and use the first one
            extractedPath = (File) WidgetFileUtil.copyAssetWidgets(AppContextHolder.getContext(), nextWatchFile).get(0);
        }

        WatchData watchData = WidgetFileUtil.loadWatchData(context, extractedPath);

        if (null == watchData) {
            return null;
        }

        return new WatchFaceRenderer(context, watchData);
    }
}
