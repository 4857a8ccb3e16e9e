package dd.solverio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 자식 뷰로 터치 이벤트를 넘기지 않는 스크롤뷰
 */
public class DisplayScrollView extends ScrollView {

    public DisplayScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true for every event, including down, means children never receive touches, not
     * even taps.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 모든 터치 이벤트를 자식 뷰 대신 직접 처리한다
        return true;
    }
}
