package dd.solverio.common.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a face preview on the phone: a finished single tap reaches the listener as
 * the watch's tap command TAP_TYPE_TAP, with the point in the view and the time of the tap
 * (System.currentTimeMillis(), which the face's event_time counts from).
 */
public class OnTapDetector implements View.OnTouchListener {

    /** The watch's tap type for a completed tap. */
    public static final int TAP_TYPE_TAP = 2;

    public interface OnTabCommandListener {
        void onTapCommand(int tapType, int x, int y, long eventTime);
    }

    private final GestureDetector detector;

    public OnTapDetector(Context context, final OnTabCommandListener listener) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The down is taken so that the up of the same touch comes here too.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                listener.onTapCommand(TAP_TYPE_TAP, (int) e.getX(), (int) e.getY(), System.currentTimeMillis());
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
