/*
 * Inflates a title and description layout into a PopupWindow and places it against an anchor view,
 * using settings from a TooltipBuilder. Each anchorTo call builds a new window and keeps only the
 * latest one in popupWindow, so dismiss closes just that one. A positive duration schedules
 * dismiss on the anchor's message queue.
 */
package dd.solverio.ui.view.tooltip;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import dd.solverio.R;

/**
 * A small pop-up with a title and a description, shown next to an anchor view:
 * {@code Tooltip.from(activity).withBuilder(builder).anchorTo(view)}.
 */
public class Tooltip {

    private final Activity activity;
    /**
     * When withBuilder is never called, these defaults apply: cancelable, no timeout, shown below
     * the anchor.
     */
    private TooltipBuilder builder = new TooltipBuilder();
    private PopupWindow popupWindow;

    private Tooltip(Activity activity) {
        this.activity = activity;
    }

    public static Tooltip from(Activity activity) {
        return new Tooltip(activity);
    }

    public Tooltip withBuilder(TooltipBuilder builder) {
        this.builder = builder;
        return this;
    }

    /**
     * Shows the tooltip centred on the anchor, below it or above it by the builder's gravity.
     */
    public Tooltip anchorTo(View anchor) {
        View content = LayoutInflater.from(activity).inflate(R.layout.view_tooltip, null);
        bindText((TextView) content.findViewById(R.id.tooltip_title), builder.getTitle());
        bindText((TextView) content.findViewById(R.id.tooltip_description), builder.getDescription());
        content.setOnClickListener(builder.getOnClickListener());

        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for outside touches to reach the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(builder.isCancelable());
        // Being focusable lets Back close a cancelable tooltip as well as an outside touch. A
        // non-cancelable one closes only through dismiss or its duration.
        popupWindow.setFocusable(builder.isCancelable());

        // The content is measured with no limits to get its natural size before it is shown,
        // because the offsets below need it.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // This centres the popup on the anchor. For example, a 200 px anchor and 120 px content
        // give (200 - 120) / 2 = 40, and wider content gives a negative offset.
        int xOffset = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        // showAsDropDown puts the popup under the anchor, so TOP moves it up by the anchor's
        // height plus its own. For example, a 48 px anchor and 80 px content give -128.
        int yOffset = (builder.getGravity() == Gravity.TOP) ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);

        // A zero or negative duration leaves the tooltip up until it is dismissed.
        if (builder.getDuration() > 0) {
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, builder.getDuration());
        }
        return this;
    }

    public void dismiss() {
        // Nothing happens before anchorTo or once the window is closed, so a timed dismiss after a
        // manual one has no effect.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private static void bindText(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
