package dd.solverio.ui.view.tooltip;

import android.view.Gravity;
import android.view.View;

/**
 * What a Tooltip shows and how: its texts, whether a touch outside or back closes it, how long it
 * stays (a negative duration keeps it until dismissed), which side of the anchor it opens on
 * (Gravity.TOP above, otherwise below) and what a tap on it does.
 */
public class TooltipBuilder {

    private String title;
    private String description;
    private boolean cancelable = true;
    private int duration = -1;
    private int gravity = Gravity.BOTTOM;
    private View.OnClickListener onClickListener;

    public TooltipBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public TooltipBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public TooltipBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TooltipBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public TooltipBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public TooltipBuilder setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    boolean isCancelable() {
        return cancelable;
    }

    int getDuration() {
        return duration;
    }

    int getGravity() {
        return gravity;
    }

    View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
