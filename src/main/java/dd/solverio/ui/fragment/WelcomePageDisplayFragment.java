/*
 * Lets the user pick a round or square watch display and saves the choice to Pref. Round is the
 * default: creation dims the square option, marks the round check and writes round to Pref. A tap
 * on the unselected option flips isRound, cross-fades the two options, swaps the check animations
 * and saves the new shape. A tap on the option already selected does nothing.
 */
package dd.solverio.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import dd.solverio.Pref;
import dd.solverio.R;

public class WelcomePageDisplayFragment extends WelcomeBaseFragment implements View.OnClickListener {
  @Override public String getFragmentTag() {
    return getClass().getName();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_welcome_display, null);

    round = view.findViewById(R.id.round);
    square = view.findViewById(R.id.square);

    // No duration is set, so the square option drops to 70% opacity at once, and fillAfter holds
    // it there.
    AlphaAnimation alpha = new AlphaAnimation(1, 0.7f);
    alpha.setFillAfter(true);
    square.startAnimation(alpha);

    checkRound = view.findViewById(R.id.check_round);
    checkSquare = view.findViewById(R.id.check_square);
    // Same motion as getCheckAnimation(true), but with no duration, so the round check collapses
    // at once.
    ScaleAnimation check = new ScaleAnimation(1, -0, 1, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
    check.setFillAfter(true);
    checkRound.startAnimation(check);

    round.setOnClickListener(this);
    square.setOnClickListener(this);
    isRound = true;
    // Writes round on every view creation, so an earlier square choice is reset to round when the
    // page is rebuilt.
    Pref.setRoundShape(true);
    return view;
  }

  private View checkRound;
  private View checkSquare;

  /**
   * Same motions as the check animation on the device page: selected collapses to the right over
   * 100 ms, unselected expands at once.
   */
  private Animation getCheckAnimation(boolean selected) {
    ScaleAnimation scale;
    if (!selected) {
      scale = new ScaleAnimation(-0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
    } else {
      scale = new ScaleAnimation(1, -0, 1, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
      scale.setDuration(100);
    }
    scale.setFillAfter(true);
    return scale;
  }

  private View round;
  private View square;
  /**
   * Mirrors the shape saved in Pref and guards onClick, so a repeated tap on the current option
   * replays nothing.
   */
  private boolean isRound = true;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.round:
        if (!isRound) {
          // Flipping first keeps the flag in step with the Pref write below.
          isRound = !isRound;
          round.startAnimation(getAlphaAnim(true));
          square.startAnimation(getAlphaAnim(false));
          checkRound.startAnimation(getCheckAnimation(true));
          checkSquare.startAnimation(getCheckAnimation(false));
          Pref.setRoundShape(true);
        }
        break;
      case R.id.square:
        if (isRound) {
          isRound = !isRound;
          square.startAnimation(getAlphaAnim(true));
          round.startAnimation(getAlphaAnim(false));
          checkSquare.startAnimation(getCheckAnimation(true));
          checkRound.startAnimation(getCheckAnimation(false));
          Pref.setRoundShape(false);
        }
        break;
    }
  }

  /**
   * The 500 ms duration set on the set applies to its alpha child, moving between 70% and full
   * opacity.
   */
  public Animation getAlphaAnim(boolean active) {
    AnimationSet set = new AnimationSet(true);
    set.setFillAfter(true);
    set.setDuration(500);

    AlphaAnimation alpha;
    if (active) {
      alpha = new AlphaAnimation(0.7f, 1);
    } else {
      alpha = new AlphaAnimation(1, 0.7f);
    }
    set.addAnimation(alpha);
    set.setInterpolator(new DecelerateInterpolator());
    return set;
  }
}
