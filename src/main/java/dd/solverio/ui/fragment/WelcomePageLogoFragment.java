/*
 * Animates the logo: the gear, minute and hour parts each grow from 86% to full size, fade from
 * 86% to full opacity and rotate back to rest around their centres over one second with
 * deceleration. The three sets differ only in starting angle. The animation runs when the view is
 * created and again on each tap on the logo holder.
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
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import dd.solverio.R;

public class WelcomePageLogoFragment extends WelcomeBaseFragment {
  /**
   * Returned as the fragment tag instead of the class name.
   */
  private static String TAG = "WelcomePageLogoFragment";

  /**
   * In milliseconds; set on each AnimationSet, it applies to all of that set's children.
   */
  private final long DURATION = 1000;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_welcome_logo, null);
    view.findViewById(R.id.logo_holder).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // getView() returns the view inflated above, so a tap restarts the same three parts.
        startAnimation(getView());
      }
    });
    startAnimation(view);
    return view;
  }

  @Override public String getFragmentTag() {
    return TAG;
  }

  private void startAnimation(View view) {
    view.findViewById(R.id.logo_gear).startAnimation(getGearAnimation());
    view.findViewById(R.id.logo_minute).startAnimation(getMinAnimation());
    view.findViewById(R.id.logo_hour).startAnimation(getHourAnimation());
  }

  public AnimationSet getGearAnimation() {
    AnimationSet set = new AnimationSet(true);
    set.setDuration(DURATION);
    // The set was built with shared interpolation, so this deceleration drives the scale, rotation
    // and fade together.
    set.setInterpolator(new DecelerateInterpolator());
    ScaleAnimation scale =
        new ScaleAnimation(0.86f, 1f, 0.86f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    set.addAnimation(scale);

    // Starts a quarter turn back and returns to 0 degrees.
    RotateAnimation rotate =
        new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    set.addAnimation(rotate);

    AlphaAnimation alpha = new AlphaAnimation(0.86f, 1);
    set.addAnimation(alpha);
    return set;
  }

  public AnimationSet getMinAnimation() {
    AnimationSet set = new AnimationSet(true);
    set.setDuration(DURATION);
    set.setInterpolator(new DecelerateInterpolator());
    ScaleAnimation scale =
        new ScaleAnimation(0.86f, 1f, 0.86f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    set.addAnimation(scale);

    // Starts a full turn back, so the minute part sweeps once around.
    RotateAnimation rotate =
        new RotateAnimation(-360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    set.addAnimation(rotate);

    AlphaAnimation alpha = new AlphaAnimation(0.86f, 1);
    set.addAnimation(alpha);
    return set;
  }

  public AnimationSet getHourAnimation() {
    AnimationSet set = new AnimationSet(true);
    set.setDuration(DURATION);
    set.setInterpolator(new DecelerateInterpolator());
    ScaleAnimation scale =
        new ScaleAnimation(0.86f, 1f, 0.86f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    set.addAnimation(scale);

    // Starts an eighth of a turn back.
    RotateAnimation rotate =
        new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    set.addAnimation(rotate);

    AlphaAnimation alpha = new AlphaAnimation(0.86f, 1);
    set.addAnimation(alpha);
    return set;
  }
}
