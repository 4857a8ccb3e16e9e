/*
 * Shows a live preview of a watch face or a custom setting with cancel and OK buttons, and
 * restores the previous state unless OK was pressed. A handler message loop redraws the engine's
 * face into an off-screen bitmap every 100 ms between onResume and onPause. The intent extras
 * choose between custom-value mode and watch-face mode, and they carry what cancel needs to
 * restore. OK sets resultOk before finishing, so onStop skips the restore; in custom mode it also
 * saves the settings and sends them as JSON over the engine's client.
 */
package dd.solverio.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.view.CircledImageView;
import android.view.View;
import android.widget.ImageView;

import dd.solverio.Cons;
import dd.solverio.R;
import dd.solverio.common.util.MessageKey;
import dd.solverio.common.util.SendMessageTask;
import dd.solverio.common.util.SendMsg;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.WatchData;
import dd.solverio.service.WatchFaceService;

public class PreviewActivity extends Activity implements View.OnClickListener {

    private boolean inAmbient;
    private ImageView preview;
    private Bitmap localBitmap;
    private Canvas localCanvas;

    private Rect rect;
    private int width, height;
    private Bitmap mask;

    /**
     * Set only by the OK button; onStop restores the old state whenever it is still false.
     */
    private boolean resultOk;
    private boolean isCustom;

    private String oldWatchFaceDir, newWatchFaceDir;

    private void createMask(int width, int height, int round) {
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.FILL);

        // Recycles the previous mask before allocating a new one.
        if (mask != null) {
            mask.recycle();
        }
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        maskCanvas.drawCircle(width, height, round, paint);
    }

    // Redraws the watch face preview every 100 ms while the activity is resumed
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The bitmap and canvas are created lazily on the first message, sized from the
            // display width and height read in onCreate.
            if (localCanvas == null) {
                localBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                localCanvas = new Canvas(localBitmap);
            }

            if (rect == null) {
                rect = new Rect(0, 0, width, height);
            }

            // Clears to transparent before each frame so nothing from the previous frame remains.
            localCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            WatchFaceService.getEngine().drawWatchFace(localCanvas, rect, inAmbient, true);
            preview.setImageBitmap(localBitmap);
            // Re-posting here keeps the loop running; removeMessages(0) in onPause stops it.
            handler.sendEmptyMessageDelayed(0, 100);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        preview = (ImageView) findViewById(R.id.preview);
        Cons.log("PreviewActivity onCreate");

        // Without extras, ambient and custom mode stay off and both directory fields stay null.
        if (getIntent().getExtras() != null) {
            inAmbient = getIntent().getExtras().getBoolean("ambient", false);
            isCustom = getIntent().getBooleanExtra("custom", false);
            oldWatchFaceDir = getIntent().getExtras().getString("oldWatchFaceDir");
            newWatchFaceDir = getIntent().getExtras().getString("newWatchFaceDir");
        } else {
            inAmbient = false;
        }

        CircledImageView cancel = (CircledImageView) findViewById(R.id.cancel);
        CircledImageView ok = (CircledImageView) findViewById(R.id.ok);

        cancel.setOnClickListener(this);
        cancel.setImageResource(R.drawable.icon_cancel);
        ok.setOnClickListener(this);
        ok.setImageResource(R.drawable.icon_ok);

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving by back, by cancel or any other way without OK restores the previous state.
        // Pressing cancel restores once in onClick and again here, so cancel() has to give the
        // same result when repeated.
        if (!resultOk) cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
            case R.id.ok:
                resultOk = true;
                setResult(RESULT_OK);
                // Wraps the engine's current custom values under its title and serialises them
                // before saving. The JSON is then sent under the "configure" key with
                // MSG_REQUEST_CONFIGURE.
                if (isCustom) {
                    WatchData watchData = WatchFaceService.getEngine().getWidgetData();
                    Custom custom = new Custom(watchData.getTitle());
                    custom.getChildList().addAll(watchData.customs);

                    String configure = custom.getJson();

                    custom.save(this);

                    SendMsg sendMsg = new SendMsg(MessageKey.MSG_REQUEST_CONFIGURE);
                    sendMsg.put("configure", configure);
                    new SendMessageTask(this, WatchFaceService.getEngine().getClient()).execute(sendMsg);
                }
                break;
        }
        // Every click closes the preview, after the restore or the save above.
        finish();
    }

    // Restores the previous custom value or watch face
    private void cancel() {
        Cons.log("REsoterer");
        // Custom mode puts the "oldValue" extra back into the entry whose key matches the "key"
        // extra and recomputes visibility for the ambient mode; watch-face mode reloads
        // oldWatchFaceDir.
        if (isCustom) {
            for (Custom custom : WatchFaceService.getEngine().getWidgetData().customs) {
                if (custom.getKey().equals(getIntent().getStringExtra("key"))) {
                    custom.setValue(getIntent().getStringExtra("oldValue"));
                    Custom.updateCustomVisibility(WatchFaceService.getEngine().getWidgetData(), WatchFaceService.getEngine().getAmbientMode());
                }
            }
        } else {
            WatchFaceService.getEngine().setNewWatchFace(oldWatchFaceDir, false);
        }
    }

}
