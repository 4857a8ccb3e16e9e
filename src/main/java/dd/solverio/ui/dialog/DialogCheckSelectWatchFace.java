/*
 * Popup that plays a short tutorial animation of one watch face being swapped for another. show()
 * builds the dialog, then starts two animations on views in its layout. The old face shrinks and
 * fades, a selector slides across, and when the slide ends the new face is revealed and grows in.
 * The long fields set the timeline in milliseconds, and the selector's start offset is the sum of
 * earlier phases, so changing one shifts the later ones. The buttons behave like those of the
 * other check popups.
 */
package dd.solverio.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.ui.activity.HelpActivity;

public class DialogCheckSelectWatchFace extends Dialog {
    /**
     * With the defaults the old face's set starts at 500 ms and shrinks for 500 ms. The selector
     * starts at 2500 ms and slides until 3000 ms. The new face then waits 1500 ms more and
     * enlarges from 4500 to 5000 ms.
     */
    long startOffset = 500L;
    long shrinkDuration = 500L;
    long selectWaitDuration = 1500L;
    long selectMoveDuration = 500L;
    long selectWait2Duration = 1500L;
    long enlargeDuration = 500L;

    private boolean isRound = Pref.isRound();

    public DialogCheckSelectWatchFace(Context context) {
        super(context);
    }

    @Override public void setup() {
        setView(R.layout.dialog_check_select_watchface);
        ((ImageView) findViewById(R.id.image)).setImageResource(Pref.isRound() ? R.drawable.popup_img_01 : R.drawable.popup_img_01_square);
        if (!Pref.isRound()) {
            ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.popup_img_01_square);
        }
        setPositiveButton(R.string.dialog_select_positive);
        setNegativeButton(R.string.dialog_select_negative);
    }

    @Override public void onPositiveButtonClick(View v) {
        getDialog().dismiss();
    }

    @Override public void onNegativeButtonClick(View v) {
        getContext().startActivity(new Intent(getContext(), HelpActivity.class));
    }

    @Override public void show() {
        super.show();
        // The animations start only after super.show() has put the layout into a visible dialog.
        startAnimation();
    }

    private void startAnimation() {
        // The new face stays hidden until the selector's slide ends, when its listener reveals it.
        getView().findViewById(R.id.new_watchface).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.select).startAnimation(getSelectAnimation());
        getView().findViewById(R.id.old_watchface).startAnimation(getOldWatchAnimation());
    }

    private Animation getNewWatchAnimation() {
        AnimationSet newWatchSet = new AnimationSet(true);
        newWatchSet.setStartOffset(selectWait2Duration);
        // Grows from 35% to full size around a pivot half-way across and 32.5% down its own box.
        ScaleAnimation scale = new ScaleAnimation(0.35f, 1, 0.35f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.325f);
        scale.setDuration(enlargeDuration);
        newWatchSet.addAnimation(scale);
        AlphaAnimation fade = new AlphaAnimation(0, 1);
        fade.setStartOffset(100);
        fade.setDuration(200L);
        newWatchSet.addAnimation(fade);
        return newWatchSet;
    }

    private Animation getOldWatchAnimation() {
        AnimationSet oldWatchSet = new AnimationSet(true);
        oldWatchSet.setStartOffset(startOffset);
        // fillAfter keeps the shrunk, faded state once the set ends instead of snapping back to
        // full size.
        oldWatchSet.setFillAfter(true);
        // Shrinks to 42.8% around a pivot half-way across and 32.9% down its own box.
        ScaleAnimation scale = new ScaleAnimation(1, 0.428f, 1, 0.428f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.329f);
        scale.setDuration(shrinkDuration);
        oldWatchSet.addAnimation(scale);
        AlphaAnimation fade = new AlphaAnimation(1, 0);
        // With the defaults, startOffset + shrinkDuration - 500 evaluates to 500 + 500 - 500 = 500
        // ms.
        fade.setStartOffset(startOffset + shrinkDuration - 500);
        fade.setDuration(200L);
        oldWatchSet.addAnimation(fade);
        return oldWatchSet;
    }

    public Animation getSelectAnimation() {
        AnimationSet selectSet = new AnimationSet(true);
        // Starts once the initial wait, the shrink and the pause have passed: 500 + 500 + 1500 =
        // 2500 ms with the defaults.
        selectSet.setStartOffset(startOffset + shrinkDuration + selectWaitDuration);
        // fillAfter leaves the selector at its end position after the slide.
        selectSet.setFillAfter(true);
        // Slides horizontally from 18% of its own width right of its layout position to 18% left
        // of it, with no vertical movement.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.18f, Animation.RELATIVE_TO_SELF, -0.18f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translate.setDuration(selectMoveDuration);
        translate.setInterpolator(new AccelerateDecelerateInterpolator());
        selectSet.addAnimation(translate);
        selectSet.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
            }

            // Because the new face is started from this listener, its 1500 ms offset counts from
            // the end of the slide rather than from show().
            @Override public void onAnimationEnd(Animation animation) {
                getView().findViewById(R.id.new_watchface).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.new_watchface).startAnimation(getNewWatchAnimation());
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }
        });
        return selectSet;
    }
}
