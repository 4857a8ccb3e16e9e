// Stand-in for WatchFaceStyle of the Android Wear support library (com.google.android.support:wearable,
// not served): what a watch face asks of the system UI around it. Only whether it takes taps is acted on
// here (WatchFaceService.Engine); the rest has no system UI to go to.
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    private final int cardPeekMode, peekOpacityMode, backgroundVisibility;
    private final int hotwordIndicatorGravity, statusBarGravity, viewProtection;
    private final boolean showSystemUiTime, acceptsTapEvents, showUnreadCountIndicator;

    private WatchFaceStyle(Builder b) {
        cardPeekMode = b.cardPeekMode;
        peekOpacityMode = b.peekOpacityMode;
        backgroundVisibility = b.backgroundVisibility;
        hotwordIndicatorGravity = b.hotwordIndicatorGravity;
        statusBarGravity = b.statusBarGravity;
        viewProtection = b.viewProtection;
        showSystemUiTime = b.showSystemUiTime;
        acceptsTapEvents = b.acceptsTapEvents;
        showUnreadCountIndicator = b.showUnreadCountIndicator;
    }

    /**
     * The only getter here; the library's WatchFaceStyle also has getters for the other settings,
     * which this stub stores but never reads.
     */
    public boolean getAcceptsTapEvents() {
        return acceptsTapEvents;
    }

    public static class Builder {
        private int cardPeekMode, peekOpacityMode, backgroundVisibility;
        private int hotwordIndicatorGravity, statusBarGravity, viewProtection;
        private boolean showSystemUiTime = true, acceptsTapEvents, showUnreadCountIndicator = true;

        /**
         * The service is ignored; the library's builder takes the watch face's component from it.
         */
        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int mode) {
            cardPeekMode = mode;
            return this;
        }

        public Builder setPeekOpacityMode(int mode) {
            peekOpacityMode = mode;
            return this;
        }

        public Builder setBackgroundVisibility(int visibility) {
            backgroundVisibility = visibility;
            return this;
        }

        public Builder setShowSystemUiTime(boolean show) {
            showSystemUiTime = show;
            return this;
        }

        public Builder setAcceptsTapEvents(boolean accepts) {
            acceptsTapEvents = accepts;
            return this;
        }

        public Builder setShowUnreadCountIndicator(boolean show) {
            showUnreadCountIndicator = show;
            return this;
        }

        public Builder setHotwordIndicatorGravity(int gravity) {
            hotwordIndicatorGravity = gravity;
            return this;
        }

        public Builder setStatusBarGravity(int gravity) {
            statusBarGravity = gravity;
            return this;
        }

        public Builder setViewProtection(int protection) {
            viewProtection = protection;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
