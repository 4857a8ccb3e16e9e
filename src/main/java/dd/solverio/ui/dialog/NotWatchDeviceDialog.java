/*
 * Tells the user that no watch is in use, in one of two wordings picked by selectMobile, and
 * offers to open settings. Both wordings lead to the same actions: the positive button opens
 * SettingActivity and closes the dialog, and the negative button only closes it.
 */
package dd.solverio.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import dd.solverio.R;
import dd.solverio.ui.activity.SettingActivity;

public class NotWatchDeviceDialog extends BaseDialog {

    private boolean selectMobile;

    public NotWatchDeviceDialog(Context context, boolean selectMobile) {
        super(context);
        this.selectMobile = selectMobile;
    }

    @Override
    public void setupContent() {

        addContentLayout(R.layout.dialog_not_watch_device);
        AppCompatImageView imageView = (AppCompatImageView) findChildView(R.id.dialog_image);
        TextView title = (TextView) findChildView(R.id.dialog_title);
        TextView content = (TextView) findChildView(R.id.dialog_content);

        // Only the image, the title, the text and the positive label differ between the two cases;
        // the negative button is Cancel in both.
        if (selectMobile) {
            imageView.setImageResource(R.drawable.ic_not_select_watch);
            title.setText(getContext().getString(R.string.dialog_select_mobile_title));
            content.setText(getContext().getString(R.string.dialog_select_mobile_desc));
            setPositiveButton(R.string.dialog_select_watch);
            setNegativeButton(R.string.dialog_negative_cancel);
        } else {
            imageView.setImageResource(R.drawable.ic_mobile_user);
            title.setText(getContext().getString(R.string.dialog_not_select_watch_title));
            content.setText(getContext().getString(R.string.dialog_not_select_watch_desc));
            setPositiveButton(R.string.dialog_set_watch);
            setNegativeButton(R.string.dialog_negative_cancel);
        }
    }

    @Override
    public void onPositiveClick(View v) {

        // The dialog is dismissed right after the settings screen starts, so it does not remain on
        // top when the user returns.
        getContext().startActivity(new Intent(getContext(), SettingActivity.class));
        dismiss();
    }

    @Override
    public void onNegativeClick(View v) {

        dismiss();
    }

    @Override
    public void show() {
        super.show();
    }
}
