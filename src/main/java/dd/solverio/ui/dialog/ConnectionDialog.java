/*
 * Dialog that tells the user to check the watch connection and links to the companion app for the
 * watch type. When WatchSettings reports a wear device, the link launches the Samsung watch
 * manager or opens its store page. Otherwise it launches the Android Wear app or opens its market
 * listing. A toast appears when no activity can handle the fallback, and a square illustration
 * replaces the default when the device is not ready.
 */
package dd.solverio.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dd.solverio.R;
import dd.solverio.WatchSettings;
import dd.solverio.common.AppContextHolder;
import dd.solverio.ui.activity.HelpActivity;

public class ConnectionDialog extends BaseDialog {
    public ConnectionDialog (Context context) {
        super(context);
    }

    @Override
    public void setupContent() {
        // The layout is added only while no dialog has been built, so calling setupContent again
        // after show refreshes the link and image without inserting a second copy.
        if (getDialog() == null) {
            this.addContentLayout(R.layout.dialog_check_connection);
        }

        TextView txtLink = (TextView) findChildView(R.id.link);
        // Read once during setup; the click listener captures this value, so the link keeps its
        // target even if the setting changes later.
        final boolean isSamsung = WatchSettings.isWearDeviceAvailable();
        txtLink.setText(isSamsung ? "Open Samsung Gear" : "Open Android Wear app");
        txtLink.setPaintFlags(txtLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSamsung) {
                    if (!launchPackage(getContext(), "com.samsung.android.app.watchmanager")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://apps.samsung.com/gear/appDetail.as?appId=dd.solverio"));
                        // NEW_TASK allows the store page to be started from a context that is not
                        // an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(AppContextHolder.getContext(), "Not found Samsung Apps application.", Toast.LENGTH_SHORT).show();
                        }
                   }
                } else {
                    String url = "com.google.android.wearable.app";
                    if (!launchPackage(getContext(), url)) {
                        url = "market://details?id=" + url;
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(url));
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(AppContextHolder.getContext(), "Not found Android Wear application.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Square image for a device that is not ready; otherwise the layout's own image stays.
        if (!WatchSettings.isDeviceReady()) {
            ImageView img = (ImageView) findChildView(R.id.image);
            img.setImageResource(R.drawable.popup_img_03_square);
        }

        this.setPositiveButton(R.string.dialog_positive_ok);
        this.setNegativeButton(R.string.dialog_negative_help);
    }

    /**
     * Returns false when the package manager has no launch intent for the package, as when it is
     * not installed; otherwise it starts the app and returns true.
     */
    public static boolean launchPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        else {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
            return true;
        }
    }

    @Override
    public void onPositiveClick(View view) {
        this.dismiss();
    }

    @Override
    public void onNegativeClick(View view) {
        // 도움말 문서를 불러와 보여준다.
        Intent intent = new Intent(getContext(), HelpActivity.class);
        getContext().startActivity(intent);
    }
}
