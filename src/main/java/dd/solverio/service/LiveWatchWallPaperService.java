package dd.solverio.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import dd.solverio.LiveWatchUtil.LiveWallpaperSettings;
import dd.solverio.common.util.WmLogger;
import dd.solverio.common.watchface.WatchFaceRenderer;
import dd.solverio.common.watchface.WidgetFileUtil;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.InstantData;
import dd.solverio.common.watchface.watchdata.WatchData;
import dd.solverio.ui.CircleBitmapDrawable;

import java.io.File;

/**
 * The LiveWatch live wallpaper: draws the face set up in LiveWatchEditorActivity over its
 * background, placed as the editor saved them in LiveWallpaperSettings. The system's preview of
 * the wallpaper reads the editor's preview folder and settings; the set wallpaper reads the
 * livewallpaper folder, which the editor fills when the wallpaper is applied.
 */
public class LiveWatchWallPaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new LiveWatchEngine();
    }

    class LiveWatchEngine extends Engine {
        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        private WatchFaceRenderer renderer = null;
        private Bitmap background = null;
        private Matrix bgMatrix = new Matrix();
        private Rect faceRect = new Rect();
        private boolean isRound = true;
        private long loadedDataTime = 0;

        @Override
        public void onVisibilityChanged(boolean visible) {
            handler.removeCallbacks(drawRunner);
            if (visible) {
                readBattery();
                loadWatchFace(isPreview());
                drawFrame();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawRunner);
            if (renderer != null) {
                renderer.release();
            }
        }

        /**
         * The editor unpacks the face anew for every edit, so a data file newer than the one drawn
         * means new settings too. Settings and data are read the way LiveWatchPreviewActivity
         * reads them.
         */
        void loadWatchFace(boolean preview) {
            try {
                Context context = getApplicationContext();
                File dir = preview ? WidgetFileUtil.getLivewallpaperPreviewDir(context) : WidgetFileUtil.getLivewallpaperDir(context);
                long dataTime = new File(dir, LiveWallpaperSettings.DATA_FILE_NAME).lastModified();
                if (renderer != null && dataTime == loadedDataTime) {
                    return;
                }

                LiveWallpaperSettings settings = new LiveWallpaperSettings();
                if (!settings.loadSettings(context, preview)) {
                    return;
                }
                WatchData watchData = WidgetFileUtil.loadWatchData(context, dir);
                if (watchData == null) {
                    return;
                }

                WatchFaceRenderer newRenderer = new WatchFaceRenderer(context, watchData);
                Custom custom = Custom.getCustomizationFull(context, newRenderer.getWatchData(), null);
                for (String tag : settings.getTags()) {
                    String[] split = tag.split(";");
                    custom.getChild(split[0]).setValue(split[1]);
                }
                // The editor saves the round shape and the ambient flag in the weather and logo
                // slots of the settings.
                newRenderer.setAmbient(settings.isLogoEnabled());
                Custom.updateCustomVisibility(newRenderer.getWatchData(), newRenderer.getAmbientManager());
                isRound = settings.isWeatherEnabled();

                bgMatrix.setValues(settings.getMatrix());
                Matrix previewMatrix = new Matrix();
                previewMatrix.setValues(settings.getPreviewMatrix());
                RectF rect = new RectF();
                previewMatrix.mapRect(rect);
                faceRect.set((int) rect.left, (int) rect.top, (int) (rect.left + settings.getScaleX()), (int) (rect.top + settings.getScaleY()));

                if (background != null) {
                    background.recycle();
                    background = null;
                }
                String backgroundName = settings.getWatchfaceName();
                if (backgroundName != null && !backgroundName.isEmpty()) {
                    background = BitmapFactory.decodeFile(new File(dir, backgroundName).getPath());
                }

                if (renderer != null) {
                    renderer.release();
                }
                renderer = newRenderer;
                loadedDataTime = dataTime;
            } catch (Exception e) {
                WmLogger.e(WmLogger.TAG.LIVE, e);
            }
        }

        /**
         * The phone's battery fills both battery fields a face may read, as in the LiveWatch
         * previews.
         */
        private void readBattery() {
            Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent == null) {
                return;
            }
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            InstantData.getInstance().globalBatteryPhone = level;
            InstantData.getInstance().globalBatteryStatusPhone = status;
            InstantData.getInstance().globalBatteryWatch = level;
            InstantData.getInstance().globalBatteryStatusWatch = status;
        }

        /**
         * Draws one frame on the surface and, while visible, schedules the next: 18 frames a
         * second for faces with update_realtime, else at the next whole second, as the watch does.
         */
        private void drawFrame() {
            handler.removeCallbacks(drawRunner);
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    draw(canvas);
                }
            } catch (Exception e) {
                WmLogger.e(WmLogger.TAG.LIVE, e);
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            if (isVisible()) {
                long now = System.currentTimeMillis();
                boolean realtime = renderer != null && renderer.getWatchData().hasOption(WatchData.Option.update_realtime);
                handler.postDelayed(drawRunner, realtime ? 1000 / 18 : 1000 - now % 1000);
            }
        }

        /** The background where the editor placed it, and the face over it in its frame. */
        void draw(Canvas canvas) throws Exception {
            canvas.drawColor(Color.BLACK);
            if (background != null) {
                canvas.drawBitmap(background, bgMatrix, null);
            }
            if (renderer != null && !faceRect.isEmpty()) {
                InstantData.getInstance().setCurrentScreenShape(isRound ? InstantData.ScreenShape.round : InstantData.ScreenShape.square);
                Bitmap face = renderer.draw(new Rect(faceRect));
                if (isRound) {
                    CircleBitmapDrawable drawable = new CircleBitmapDrawable(face);
                    drawable.setBounds(faceRect);
                    drawable.draw(canvas);
                } else {
                    canvas.drawBitmap(face, faceRect.left, faceRect.top, null);
                }
            }
        }
    }
}
