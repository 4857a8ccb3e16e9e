/*
 * Shows the installed watch faces as a scrolling list on the wearable and lets the user pick one.
 * A background PreviewLoader scans the subdirectories of the current widget directory and keeps
 * only those named like "project;file.ldw" that contain a data.json. For each kept entry with no
 * preview.webp it queues a preview request. onPostExecute binds the entries to a new Adapter and
 * then sends those requests. Each update-preview broadcast reruns the loader. A click tells the
 * engine about the chosen face, opens PreviewActivity and sends an apply request; if that activity
 * returns RESULT_OK, this one finishes with the same result.
 */
package dd.solverio.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import dd.solverio.Cons;
import dd.solverio.R;
import dd.solverio.common.util.MessageKey;
import dd.solverio.common.util.SendMessageTask;
import dd.solverio.common.util.SendMsg;
import dd.solverio.common.watchface.WidgetFileUtil;
import dd.solverio.common.watchface.watchdata.WatchData;
import dd.solverio.common.wear.FaceManager;
import dd.solverio.service.WatchFaceService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class WatchFaceListActivity extends Activity implements WearableListView.ClickListener,
        WearableListView.OnScrollListener {
    /**
     * Every broadcast of the update-preview action starts a fresh PreviewLoader, which replaces
     * the whole adapter. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getPreview();
            Cons.log("WatchFaceListActivity "+intent.getAction());
        }
    };
    private WearableListView list;
    private TextView title;
    /**
     * Blocks repeated taps from starting several previews. onClick sets it and onResume clears it
     * once the user comes back.
     */
    private boolean isLaunching;
    private long timeTick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeTick = System.currentTimeMillis();
        setContentView(R.layout.activity_custom);
        title = (TextView) findViewById(R.id.title);
        title.setText("Watch Face");
        list = (WearableListView) findViewById(R.id.wearable_list);
        list.setClickListener(this);
        list.addOnScrollListener(this);

        // On round screens the left padding is twice the right: a width of 400 gives padding 20,
        // so 40 on the left and 20 on the right.
        if (WatchFaceService.getEngine().getAmbientMode().isRound()) {
            int padding = (int) (WatchFaceService.getEngine().getWidgetData().width * .05f);
            findViewById(R.id.frame_layout).setPadding(padding * 2, 0, padding, 0);
        }
        getPreview();
        registerReceiver(receiver, new IntentFilter(this.getPackageName() + ".ACTION.update_preview"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isLaunching = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onScroll(int scroll) {

    }

    @Override
    public void onAbsoluteScrollChange(int y) {
        // Moves the title up by the list's absolute scroll offset, so the header scrolls away with
        // the content.
        title.setTranslationY(-y);
    }

    @Override
    public void onScrollStateChanged(int i) {

    }

    @Override
    public void onCentralPositionChanged(int i) {

    }

    void getPreview() {
        System.currentTimeMillis();

        // Each call runs a new AsyncTask, so repeated broadcasts can load in parallel. The last
        // one to finish sets the adapter.
        new PreviewLoader().execute();
    }

    @Override
    public void onClick(WearableListView.ViewHolder v) {

        // Taps after the first are ignored until onResume resets the flag.
        if (!isLaunching) {
            isLaunching = true;
            // The tag is the WatchFaceData set in onBindViewHolder.
            WatchFaceData data = (WatchFaceData) v.itemView.getTag();
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("custom", false);
            intent.putExtra("newWatchFaceDir", data.getDir().getName());
            // The currently applied face comes from the "current_watchface" preference, or "" if
            // it has never been set.
            intent.putExtra("oldWatchFaceDir", Cons.getPref(this).getString("current_watchface", ""));
            // The engine is told about the new face before PreviewActivity starts, with false
            // matching the "custom" extra.
            WatchFaceService.getEngine().setNewWatchFace(data.getDir().getName(), false);
            startActivityForResult(intent, 0);

            // request that the selected watch face be applied
            SendMsg m = new SendMsg(MessageKey.MSG_REQUEST_APPLY_WATCHFACE);
            // Only the project part of the directory name is sent, for example "clock" from
            // "clock;face.ldw".
            m.put("projectName", data.getProjectName());
            new SendMessageTask(this, WatchFaceService.getEngine().getClient()).execute(m);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 is the request code used in onClick. Any other result keeps the list open, so the user
        // can choose again.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    /**
     * One list row: a preview image file, a display title and the face's directory.
     */
    public class WatchFaceData {
        private final File preview;
        private final File dir;
        private String title;

        public WatchFaceData(File preview, String title, File dir) {
            this.preview = preview;
            // Must be assigned before the next statement, because getTitle() there reads this
            // field to build the default.
            this.title = title;
            this.dir = dir;
            // A title stored under "project_<name>_title" wins. Otherwise the name is capitalised,
            // so "clock" becomes "Clock". The name must be non-empty for the substring calls.
            this.title = FaceManager.getPref(WatchFaceListActivity.this).
                    getString("project_" + title + "_title",
                            getTitle().substring(0, 1).toUpperCase() + getTitle().substring(1, getTitle().length()));
        }

        public String getTitle() {
            return title;
        }

        public String getIconPath() {
            return preview.getPath();
        }

        public File getDir() {
            return dir;
        }

        public String getProjectName() {
            // Returns the text before the first ';', for example "clock;face.ldw" gives "clock".
            return dir.getName().split(";")[0];
        }
    }

    private final static class Adapter extends WearableListView.Adapter {
        public static class ItemViewHolder extends WearableListView.ViewHolder {
            private final ImageView imageView;
            private TextView textView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.name);
                imageView = (ImageView) itemView.findViewById(R.id.circle);
            }
        }

        private final Context mContext;
        private final LayoutInflater mInflater;
        private ArrayList<WatchFaceData> mDataset;

        public Adapter(Context context, ArrayList<WatchFaceData> dataset) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mDataset = dataset;
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Inflated without a parent, so the item's root layout parameters are not applied
            // against the list.
            return new ItemViewHolder(mInflater.inflate(R.layout.item_watchface, null));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder,
                                     int position) {
            Cons.log("onofnof onBindViewHolder" + position);
            WatchFaceData element = mDataset.get(position);
            ItemViewHolder view = (ItemViewHolder) holder;
            TextView textView = view.textView;
            textView.setText(element.title);
            // Round screens get a circle-cropped thumbnail through CircleTransform; square screens
            // load the image as is.
            if (WatchFaceService.getEngine().getAmbientMode().isRound()) {
                Picasso.with(mContext).load(new File(element.getIconPath())).transform(new CircleTransform()).into(view.imageView);
            } else {
                Picasso.with(mContext).load(new File(element.getIconPath())).into(view.imageView);
            }
            // Stores the row's data so onClick can read it back from the view.
            holder.itemView.setTag(element);
        }

        /**
         * Keeps only the pixels inside a circle: SRC_IN draws the source bitmap only where the
         * opaque circle already sits. The circle is centred on the bitmap, and its radius is half
         * the width.
         */
        public Bitmap getCroppedBitmap(Bitmap bitmap) {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                    bitmap.getWidth() / 2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

    private class PreviewLoader extends AsyncTask<Void, Void, ArrayList<WatchFaceData>> {
        /**
         * Filled on the background thread and read in onPostExecute on the main thread, where the
         * messages are sent.
         */
        private ArrayList<SendMsg> sendMsgArrayList = new ArrayList<>();

        @Override
        protected ArrayList<WatchFaceData> doInBackground(Void... voids) {
            ArrayList<WatchFaceData> data = new ArrayList<>();
            File ldwFiles = WidgetFileUtil.getCurrentDir(WatchFaceListActivity.this);
            for (File f : ldwFiles.listFiles()) {
                // A directory without data.json raises FileNotFoundException, which is caught
                // below, and that directory is skipped.
                File dataText = new File(f, "data.json");
                try {
                    BufferedReader br = new BufferedReader(new FileReader(dataText));
                    WatchData watchData = new Gson().fromJson(br, WatchData.class);
                    try {
                        br.close();
                    } catch (IOException ignored) {
                    }
                    // Directory names have the form "project;file". "clock;face.ldw" gives name[0]
                    // "clock" and name[1] "face.ldw"; names with no ';' are skipped.
                    String[] name = f.getName().split(";");
                    if (name.length < 2) {
                        continue;
                    }
                    Cons.log("nascsme " + name[0] + " n " + name[1] + " " + name.length);
                    // Only .ldw entries are listed.
                    if (name[1].endsWith(".ldw")) {
                        File preview = new File(f, "preview.webp");
                        Cons.log("previewz " + watchData.getTitle() + "  " + preview.exists());
                        // A missing preview still produces a row, pointing at the preview.webp
                        // path. The request asks for a preview matching this screen's shape, and
                        // its arrival triggers the reload broadcast.
                        if (!preview.exists()) {
                            SendMsg m = new SendMsg(MessageKey.MSG_REQUEST_PREVIEW);
                            m.put("projectName", name[0]);
                            m.put("fileName", name[1]);
                            m.put("isRound", WatchFaceService.getEngine().getAmbientMode().isRound());
                            m.put("needPreview", true);
                            sendMsgArrayList.add(m);
                        }
                        // name[0] becomes the title key and default title. The full directory is
                        // kept for the click handler.
                        data.add(new WatchFaceData(preview, name[0], f));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<WatchFaceData> watchFaceDatas) {

            Cons.log("onofnof " + watchFaceDatas.size());
            Adapter adapter = new Adapter(WatchFaceListActivity.this, watchFaceDatas);
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Preview requests go out only after the adapter is set, one SendMessageTask each.
            for (SendMsg m : sendMsgArrayList) {
                new SendMessageTask(WatchFaceListActivity.this, WatchFaceService.getEngine().getClient()).execute(m);
            }
            // No usable entries, or no subdirectories at all, reveal the empty-state view.
            if (list.getAdapter().getItemCount() == 0) {
                findViewById(R.id.empty).setVisibility(View.VISIBLE);
            }
        }
    }
}
