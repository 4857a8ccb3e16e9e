/*
 * Plays a short demo in which the old watch face shrinks and fades, a selection marker slides
 * across, and then the new watch face grows in. The stages are chained by start offsets built from
 * the duration fields below. An animation listener starts the last stage, so it begins only once
 * the marker slide has finished. Tapping the root view replays the whole sequence on the
 * fragment's current view.
 */
package dd.solverio.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import dd.solverio.Pref;
import dd.solverio.R;

public class WelcomeHowTo extends BaseFragment {
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflating with a null parent means the XML root's layout params are not resolved against the
    // container.
    View view = inflater.inflate(R.layout.fragment_welcome_howto, null);
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // getView() returns the view built below, so each tap restarts the same views from the
        // beginning.
        startAnimation(getView());
      }
    });
    // Started before the view is attached; view animations begin once the view is first drawn.
    startAnimation(view);
    return view;
  }

  public void updateScreen() {
    if (Pref.isRound()) {
    } else {
    }
  }

  private void startAnimation(View view) {
    // The new face stays hidden until the marker slide ends, when the listener in
    // getSelectAnimation makes it visible again.
    view.findViewById(R.id.new_watchface).setVisibility(View.INVISIBLE);
    view.findViewById(R.id.select).startAnimation(getSelectAnimation());
    view.findViewById(R.id.old_watchface).startAnimation(getOldWatchAnimation());
  }

  private void setupStartPosition(View view) {
    AlphaAnimation hide = new AlphaAnimation(1, 0);
    hide.setFillAfter(true);
    view.findViewById(R.id.new_watchface).startAnimation(hide);

    TranslateAnimation trans = new TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF, 0.18f // startX
        , TranslateAnimation.RELATIVE_TO_SELF, 0.18f // toX
        , TranslateAnimation.RELATIVE_TO_SELF, 0 // startY 0
        , TranslateAnimation.RELATIVE_TO_SELF, 0 // toY 0
    );
    trans.setFillAfter(true);
    view.findViewById(R.id.select).startAnimation(trans);
  }

  /**
   * Timeline in milliseconds: the old face starts at 500 and shrinks for 500; the marker waits
   * 1500 more, so it starts at 2500 and moves for 500; the new face enlarges for 500 after waiting
   * 1500 from the marker's end.
   */
  long startOffset = 500;
  long shrinkDuration = 500;
  long selectWaitDuration = 1500;
  long selectMoveDuration = 500;
  long selectWait2Duration = 1500;
  long enlargeDuration = 500;

  private Animation getNewWatchAnimation() {
    AnimationSet set = new AnimationSet(true);
    // This offset counts from when the listener starts the set, that is from the end of the marker
    // slide, not from the tap.
    set.setStartOffset(selectWait2Duration);
    // Grows from 35% to full size around a pivot centred horizontally and 32.5% down the view.
    ScaleAnimation scale = new ScaleAnimation(0.35f, 1f, 0.35f, 1f, Animation.RELATIVE_TO_SELF,
        0.5f, Animation.RELATIVE_TO_SELF, 0.325f);
    scale.setDuration(enlargeDuration);
    set.addAnimation(scale);

    AlphaAnimation alpha = new AlphaAnimation(0, 1);
    alpha.setStartOffset(100);
    alpha.setDuration(200);
    set.addAnimation(alpha);
    return set;
  }

  private Animation getOldWatchAnimation() {
    AnimationSet set = new AnimationSet(true);
    set.setStartOffset(startOffset);
    // fillAfter keeps the shrunk, transparent end state, so the old face stays hidden once the set
    // ends.
    set.setFillAfter(true);

    // Shrinks to 42.8% around a pivot centred horizontally and 32.9% down the view.
    ScaleAnimation scale = new ScaleAnimation(1, 0.428f, 1, 0.428f, Animation.RELATIVE_TO_SELF,
        0.5f, Animation.RELATIVE_TO_SELF, 0.329f);
    scale.setDuration(shrinkDuration);
    set.addAnimation(scale);

    AlphaAnimation alpha = new AlphaAnimation(1, 0);
    // Evaluates to 500 + 500 - 500 = 500 ms.
    alpha.setStartOffset(startOffset + shrinkDuration - 500);
    alpha.setDuration(200);
    set.addAnimation(alpha);

    return set;
  }

  public Animation getSelectAnimation() {
    AnimationSet set = new AnimationSet(true);
    // 500 + 500 + 1500 = 2500 ms before the marker moves.
    set.setStartOffset(startOffset + shrinkDuration + selectWaitDuration);
    set.setFillAfter(true);

    // Moves from +18% to -18% of the view's own width, a leftward shift of 36% of its width;
    // fillAfter holds it there.
    TranslateAnimation trans = new TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF, 0.18f // startX
        , TranslateAnimation.RELATIVE_TO_SELF, -0.18f // toX
        , TranslateAnimation.RELATIVE_TO_SELF, 0 // startY 0
        , TranslateAnimation.RELATIVE_TO_SELF, 0 // toY 0
    );
    trans.setDuration(selectMoveDuration);
    trans.setInterpolator(new AccelerateDecelerateInterpolator());
    set.addAnimation(trans);

    set.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {

      }

      @Override public void onAnimationEnd(Animation animation) {
        // Visibility has to be restored here because startAnimation set this view to INVISIBLE.
        getView().findViewById(R.id.new_watchface).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.new_watchface).startAnimation(getNewWatchAnimation());
      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });
    return set;
  }

}
