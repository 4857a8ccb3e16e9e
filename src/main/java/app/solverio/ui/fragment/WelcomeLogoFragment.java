/*
 * First welcome page: shows the logo and animates its gear, minute and hour parts once when the
 * view is created and again on each tap on the logo. Each part gets an AnimationSet that scales
 * and fades from 0.86 to full while rotating from a part-specific angle back to 0, over one second
 * with deceleration.
 */
package app.solverio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import dd.solverio.R;

public class WelcomeLogoFragment extends WelcomePageFragment {
    private static String TAG_NAME = "WelcomeLogoFragment";
    private final long animationDuration = 1000;

    public WelcomeLogoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_logo, null);

        view.findViewById(R.id.logo_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current view at tap time; startLogoAnimations returns early when it is
                // null or the fragment is not added.
                startLogoAnimations(getView());
            }
        });

        startLogoAnimations(view);
        return view;
    }

    @Override
    public String getPageName() {
        return TAG_NAME;
    }

    private void startLogoAnimations(View view) {
        if (!isAdded() || view == null) return;

        view.findViewById(R.id.logo_gear).startAnimation(createGearAnimation("gear"));
        view.findViewById(R.id.logo_minute).startAnimation(createGearAnimation("min"));
        view.findViewById(R.id.logo_hour).startAnimation(createGearAnimation("hour"));
    }

    public AnimationSet createGearAnimation(String name) {
        // true makes every child share the set's interpolator, so all three motions decelerate
        // together over the set's 1000 ms.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(animationDuration);
        animationSet.setInterpolator(new DecelerateInterpolator());

        animationSet.addAnimation(new ScaleAnimation(.86f, 1f, .86f, 1f, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f));
        animationSet.addAnimation(new RotateAnimation(getRotationAngle(name), 0, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f));
        animationSet.addAnimation(new AlphaAnimation(0.86f, 1f));
        return animationSet;
    }

    /**
     * Start angles: the minute part turns a full -360 degrees, the gear -90 and the hour part -45;
     * unknown names start at 0, which gives no rotation.
     */
    private float getRotationAngle(String name) {
        switch (name) {
            case "gear":
                return -90.0f;

            case "hour":
                return -45.0f;

            case "min":
                return -360.0f;

            default:
                return 0.0f;
        }
    }
}
