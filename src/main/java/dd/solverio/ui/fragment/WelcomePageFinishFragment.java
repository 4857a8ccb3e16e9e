/*
 * Shows the last welcome page, with a watch image chosen by the saved display shape. On every
 * resume, startAnimation jumps the intro scroll to the top and posts message 0 with a one-second
 * delay. The handler then animates the scroll down over 1.5 s. Removing any pending message first
 * stops repeated resumes from stacking scrolls.
 */
package dd.solverio.ui.fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;

import dd.solverio.Pref;
import dd.solverio.R;

public class WelcomePageFinishFragment extends WelcomeBaseFragment {
  /**
   * A Handler built without a looper argument uses the looper of the thread that creates the
   * fragment.
   */
  Handler handler = new Handler(new Handler.Callback() {
    @Override public boolean handleMessage(Message msg) {
      // The view may be gone by the time the delayed message arrives; in that case nothing
      // scrolls.
      if (getView() != null) {
        final ScrollView scroll = (ScrollView) getView().findViewById(R.id.welcome_finish_intro_scroll);
        // The target is 75.5% of the content height in integer pixels; for example a 2000 px child
        // gives 2000 * 755 / 1000 = 1510.
        ValueAnimator realSmoothScrollAnimation =
            ValueAnimator.ofInt(scroll.getScrollY(), scroll.getChildAt(0).getHeight() * 755 / 1000);
        realSmoothScrollAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        realSmoothScrollAnimation.setDuration(1500);
        realSmoothScrollAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            int scrollTo = (Integer) animation.getAnimatedValue();
            // Each animator frame passes its current value to the scroll view.
            scroll.smoothScrollTo(0, scrollTo);
          }
        });
        realSmoothScrollAnimation.start();
      }
      // Returning false lets the Handler's own handleMessage run as well.
      return false;
    }
  });

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_welcome_finish, null);
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    // After the base setup, the watch image is chosen from the saved display shape.
    super.onActivityCreated(savedInstanceState);
    ((ImageView)getView().findViewById(R.id.welcome_finish_intro_watchs)).setImageResource(Pref.isRound() ?
                    R.drawable.intro_watches_round : R.drawable.intro_watches_square);
  }

  @Override
  public void onResume() {
    super.onResume();
    startAnimation();
  }

  @Override public String getFragmentTag() {
    return getClass().getName();
  }

  public void startAnimation() {
    // Drops a scroll still waiting from an earlier call.
    handler.removeMessages(0);
    if (getView() != null) {
      ScrollView scroll = (ScrollView) getView().findViewById(R.id.welcome_finish_intro_scroll);
      scroll.scrollTo(0, 0);
    }

    // Message 0 has no payload; the handler acts on any message, and this delay gives one second
    // at the top before scrolling.
    handler.sendEmptyMessageDelayed(0, 1000);
  }
}
