// Stand-in for WatchFaceService of the Android Wear support library (com.google.android.support:wearable,
// not served): a wallpaper service whose engine hears of ambient mode (the framework's ambient switch),
// taps (the wallpaper tap command, when its style takes taps), the minute tick (ACTION_TIME_TICK), the
// screen's properties and the peek card, and keeps the style the face asks for. Drawing is the
// subclass's (dd.solverio.common.wear.service.BaseWatchFaceService).
package android.support.wearable.watchface;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class WatchFaceService extends WallpaperService {
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final int TAP_TYPE_TAP = 2;

    public class Engine extends WallpaperService.Engine {
        private boolean ambient;
        private final Rect peekCardPosition = new Rect();
        private WatchFaceStyle watchFaceStyle;
        private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onTimeTick();
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // This stub ticks every minute in any mode; the library calls onTimeTick in ambient
            // mode only.
            registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }

        @Override
        public void onDestroy() {
            unregisterReceiver(timeTickReceiver);
            super.onDestroy();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode, long animationDuration) {
            if (ambient != inAmbientMode) {
                ambient = inAmbientMode;
                onAmbientModeChanged(inAmbientMode);
            }
        }

        @Override
        public boolean isInAmbientMode() {
            return ambient;
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            if (WallpaperManager.COMMAND_TAP.equals(action) && watchFaceStyle != null && watchFaceStyle.getAcceptsTapEvents()) {
                // Only TAP_TYPE_TAP is ever reported; the library also reports TAP_TYPE_TOUCH and
                // TAP_TYPE_TOUCH_CANCEL.
                onTapCommand(TAP_TYPE_TAP, x, y, SystemClock.uptimeMillis());
            }
            return null;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onTimeTick() {
        }

        /**
         * Nothing in this stub calls onPropertiesChanged or onPeekCardPositionUpdate; in the
         * library the system triggers both.
         */
        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onPeekCardPositionUpdate(Rect rect) {
            peekCardPosition.set(rect);
        }

        public Rect getPeekCardPosition() {
            return peekCardPosition;
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            this.watchFaceStyle = watchFaceStyle;
        }
    }
}
