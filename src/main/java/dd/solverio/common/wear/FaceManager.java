package dd.solverio.common.wear;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import org.apache.commons.io.FileUtils;

import dd.solverio.common.util.MessageKey;
import dd.solverio.common.util.SendMessageTask;
import dd.solverio.common.util.SendMsg;
import dd.solverio.common.util.WmLogger;
import dd.solverio.common.watchface.WidgetFileUtil;
import dd.solverio.common.wear.service.CommonWatchFaceService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The watch's store of the faces the phone sends. Each face is unpacked into its own folder
 * "projectName;fileName" under WidgetFileUtil.getCurrentDir, with the face file kept as data.ldw
 * and the phone's preview image as preview.webp; a face's title is kept in getPref as
 * "project_<projectName>_title".
 * When the phone asks to apply a face the watch lacks, the file is requested and applied once it
 * arrives; every apply is reported back to the phone, asking for the preview while it is missing.
 */
public class FaceManager {
    private final CommonWatchFaceService service;
    private final GoogleApiClient client;

    public FaceManager(CommonWatchFaceService service, GoogleApiClient client) {
        this.service = service;
        this.client = client;
    }

    public static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences("faces", 0);
    }

    /**
     * The faces received from the phone; folders of bundled faces are not among them.
     */
    public ArrayList<File> getAllDirs() {
        ArrayList<File> dirs = new ArrayList<>();
        File[] files = WidgetFileUtil.getCurrentDir(service).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory() && f.getName().endsWith(".ldw")) dirs.add(f);
            }
        }
        return dirs;
    }

    public void onMessageReceived(SendMsg msg) {
        if (msg.getKey() == MessageKey.MSG_REQUEST_APPLY_WATCHFACE) {
            String projectName = msg.getString("projectName");
            String fileName = msg.getString("fileName");
            File dir = getDir(projectName, fileName);
            if (new File(dir, "data.json").exists()) {
                apply(dir, projectName, fileName);
            } else {
                SendMsg request = new SendMsg(MessageKey.MSG_REQUEST_WATCHFACE);
                request.put("fileName", fileName);
                request.put("projectName", projectName);
                new SendMessageTask(service, client).execute(request);
            }
        }
    }

    public void onDataChanged(DataEvent event) {
        if (event.getType() != DataEvent.TYPE_CHANGED) return;
        String path = event.getDataItem().getUri().getPath();
        // The map is read now: the event is only valid during the listener call.
        DataMap map = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
        if (MessageKey.MSG_DATA_WATCHFACE.equals(path)) {
            new SaveTask(map, "ldw", "data.ldw").execute();
        } else if (MessageKey.MSG_DATA_PREVIEW.equals(path)) {
            new SaveTask(map, "preview", "preview.webp").execute();
        }
    }

    private File getDir(String projectName, String fileName) {
        return new File(WidgetFileUtil.getCurrentDir(service), projectName + ";" + fileName);
    }

    private void apply(File dir, String projectName, String fileName) {
        service.setNewWatchFace(dir.getName(), true);

        SendMsg result = new SendMsg(MessageKey.MSG_RESULT_APPLY_WATCHFACE);
        result.put("needPreview", !new File(dir, "preview.webp").exists());
        result.put("fileName", fileName);
        result.put("projectName", projectName);
        result.put("isRound", CommonWatchFaceService.getEngine().getAmbientMode().isRound());
        new SendMessageTask(service, client).execute(result);
    }

    /**
     * Writes one asset of a received data item into the face's folder, off the main thread; a face
     * file is unpacked there and applied, a preview makes the face list reload.
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean> {
        private final DataMap map;
        private final String assetKey;
        private final File dir;
        private final File file;

        SaveTask(DataMap map, String assetKey, String fileName) {
            this.map = map;
            this.assetKey = assetKey;
            dir = getDir(map.getString("projectName"), map.getString("fileName"));
            file = new File(dir, fileName);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Asset asset = map.getAsset(assetKey);
            if (asset == null) return false;
            try {
                InputStream in = Wearable.DataApi.getFdForAsset(client, asset).await().getInputStream();
                if (in == null) return false;
                FileUtils.copyInputStreamToFile(in, file);
            } catch (IOException e) {
                WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, e);
                return false;
            }
            return "ldw".equals(assetKey) ? unpack() : true;
        }

        /**
         * Unpacks beside the face's folder and moves the files in with data.json last, so that a
         * face being drawn never reads a half-written data.json.
         */
        private boolean unpack() {
            File part = new File(dir.getParentFile(), dir.getName() + ".part");
            part.mkdirs();
            if (!WidgetFileUtil.unzip(file, part)) return false;
            File[] files = part.listFiles();
            for (File f : files) {
                if (!f.getName().equals("data.json")) f.renameTo(new File(dir, f.getName()));
            }
            boolean moved = new File(part, "data.json").renameTo(new File(dir, "data.json"));
            FileUtils.deleteQuietly(part);
            return moved;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (!saved) return;
            String projectName = map.getString("projectName");
            if ("ldw".equals(assetKey)) {
                SendMsg sent = new SendMsg(MessageKey.MSG_RESULT_SENDED_WATCHFACE);
                sent.put("projectName", projectName);
                new SendMessageTask(service, client).execute(sent);
                apply(dir, projectName, map.getString("fileName"));
            } else {
                getPref(service).edit().putString("project_" + projectName + "_title", map.getString("title")).apply();
                service.sendBroadcast(new Intent(service.getPackageName() + ".ACTION.update_preview"));
            }
        }
    }
}
