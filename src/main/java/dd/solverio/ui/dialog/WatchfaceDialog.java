/*
 * Dialog that shows how to pick a watch face, with an illustration that animates each time the
 * dialog is shown. The old face shrinks and fades out, then the selection marker slides across,
 * and when that slide ends the new face appears and zooms in. The illustration is round when
 * WatchSettings reports the device ready and square otherwise. OK closes the dialog and help opens
 * HelpActivity.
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

import dd.solverio.R;
import dd.solverio.WatchSettings;
import dd.solverio.ui.activity.HelpActivity;

public class WatchfaceDialog extends BaseDialog {

    /**
     * Timings are in milliseconds; each delay is the start offset of its animation set.
     */
    long slideDuration = 500L;
    long slideDelay = 1500L;
    long zoomDuration = 500L;
    long zoomDelay = 1500L;
    long shrinkDuration = 500L;
    long shrinkDelay = 500L;
    private boolean round = WatchSettings.isDeviceReady();

    public WatchfaceDialog(Context context) {
        super(context);
    }

    @Override
    public void setupContent() {
        this.addContentLayout(R.layout.dialog_check_select_watchface);
        ImageView img = (ImageView) findChildView(R.id.image);
        // Round illustration when the device is ready, square otherwise.
        img.setImageResource(WatchSettings.isDeviceReady() ? R.drawable.popup_img_01 : R.drawable.popup_img_01_square);
        if (!WatchSettings.isDeviceReady()) {
            img = (ImageView) findChildView(R.id.image);
            img.setImageResource(R.drawable.popup_img_01_square);
        }
        this.setPositiveButton(R.string.dialog_positive_ok);
        this.setNegativeButton(R.string.dialog_negative_help);
    }

    @Override
    public void onPositiveClick(View view) {
        // getDialog is not null here, because the buttons can only be clicked after show has built
        // the dialog.
        getDialog().dismiss();
    }

    @Override
    public void onNegativeClick(View view) {
        // 도움말 문서를 불러와 보여준다.
        Intent intent = new Intent(getContext(), HelpActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public void show() {
        // Runs after every show, including reshows of the existing dialog, so the sequence
        // replays each time.
        super.show();
        // The existing comment above notes the replay on every show.
        startAnimations();
    }

    private void startAnimations() {
        // The new face stays hidden until the slide ends, which also resets it when the sequence
        // replays.
        getButtonsLayout().findViewById(R.id.new_watchface).setVisibility(View.INVISIBLE);
        // Both animations start at once; their start offsets set the order in which they play.
        getButtonsLayout().findViewById(R.id.select).startAnimation(createSlideAnimation());
        getButtonsLayout().findViewById(R.id.old_watchface).startAnimation(createShrinkAnimation());
    }

    private Animation createZoomAnimation() {
        AnimationSet zoom = new AnimationSet(true);
        zoom.setStartOffset(zoomDelay);
        // Scales from 35% to full size around the point half across and 32.5% down the view, while
        // fading in over 200 ms after a 100 ms offset.
        ScaleAnimation zoomScale = new ScaleAnimation(0.35f, 1.0f, 0.35f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.325f);
        zoomScale.setDuration(zoomDuration);
        zoom.addAnimation(zoomScale);
        AlphaAnimation fadeInAlpha = new AlphaAnimation(0.0f, 1.0f);
        fadeInAlpha.setStartOffset(100L);
        fadeInAlpha.setDuration(200L);
        zoom.addAnimation(fadeInAlpha);
        return zoom;
    }

    private Animation createShrinkAnimation() {
        AnimationSet shrink = new AnimationSet(true);
        shrink.setStartOffset(shrinkDelay);
        // fillAfter keeps the old face shrunk and faded once the set ends.
        shrink.setFillAfter(true);
        // Shrinks to 42.8% around the point half across and 32.9% down the view.
        ScaleAnimation shrinkScale = new ScaleAnimation(1.0f, 0.428f, 1.0f, 0.428f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.329f);
        shrinkScale.setDuration(shrinkDuration);
        shrink.addAnimation(shrinkScale);
        AlphaAnimation fadeOutAlpha = new AlphaAnimation(1.0f, 0.0f);
        // Evaluates to 500 + 500 - 500 = 500 ms, an offset inside the set.
        fadeOutAlpha.setStartOffset(shrinkDelay + shrinkDuration - 500L);
        fadeOutAlpha.setDuration(200L);
        shrink.addAnimation(fadeOutAlpha);
        return shrink;
    }

    public Animation createSlideAnimation() {
        AnimationSet slide = new AnimationSet(true);
        // Offset 500 + 500 + 1500 = 2500 ms: the slide starts once the shrink has finished and a
        // further 1.5 s has passed, and it ends at 3000 ms.
        slide.setStartOffset(shrinkDelay + shrinkDuration + slideDelay);
        slide.setFillAfter(true);
        // Moves from 18% of its own width right of its place to 18% left, with the vertical
        // position unchanged.
        TranslateAnimation move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.18f, Animation.RELATIVE_TO_SELF, -0.18f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        move.setDuration(slideDuration);
        move.setInterpolator(new AccelerateDecelerateInterpolator());
        slide.addAnimation(move);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) { }
            @Override
            public void onAnimationRepeat(Animation arg0) {}
            @Override
            public void onAnimationEnd(Animation arg0) {
                getButtonsLayout().findViewById(R.id.new_watchface).setVisibility(View.VISIBLE);
                getButtonsLayout().findViewById(R.id.new_watchface).startAnimation(createZoomAnimation());
            }
        });
        return slide;
    }
}
