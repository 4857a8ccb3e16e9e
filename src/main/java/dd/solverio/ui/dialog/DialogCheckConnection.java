/*
 * Popup whose link launches the watch companion app matching the platform flag from Pref, falling
 * back to that app's store page when it cannot be launched. The link label and the target package
 * both follow the Tizen flag, read once in setup. The image switches to a square variant for
 * non-round watches. openApp is the shared launch helper, and its false result is what triggers
 * the store fallback. As in the other check popups, the positive button closes and the negative
 * button opens help.
 */
package dd.solverio.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.common.ContextProvider;
import dd.solverio.ui.activity.HelpActivity;

public class DialogCheckConnection extends Dialog {

    public DialogCheckConnection(Context context) {
        super(context);
    }

    @Override public void setup() {
        setView(R.layout.dialog_check_connection);
        TextView link = (TextView) findViewById(R.id.link);
        // Captured as final so the click listener uses the value read at setup time, even if the
        // preference changes later.
        final boolean isTizen = Pref.isTizen();
        link.setText(isTizen ? "Open Samsung Gear" : "Open Android Wear app");
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (isTizen) {
                    String packageName = "com.samsung.android.app.watchmanager";
                    if (!openApp(getContext(), packageName)) {
                        Intent intent = new Intent();
                        Uri uri = Uri.parse("samsungapps://MainPage/");
                        intent.setData(uri);
                        // NEW_TASK and CLEAR_TOP start the store in its own task;
                        // INCLUDE_STOPPED_PACKAGES lets the intent also match components of
                        // force-stopped apps.
                        intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                        );
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // The toast uses the application-wide context from ContextProvider
                            // rather than the dialog's context.
                            Toast.makeText(ContextProvider.getContext(), "Not found Samsung Apps application.", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    String packageName = "com.google.android.wearable.app";
                    if (!openApp(getContext(), packageName)) {
                        // Fallback to the store listing for the same package id; if nothing
                        // handles the URI, a toast is shown instead of crashing.
                        Uri uri = Uri.parse("market://details?id=" + packageName);
                        Intent intent = new Intent();
                        intent.setData(uri);
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ContextProvider.getContext(), "Not found Android Wear application.", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            }
        });
        if (!Pref.isRound()) {
            ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.popup_img_03_square);
        }
        setPositiveButton(R.string.dialog_check_connection_positive);
        setNegativeButton(R.string.dialog_check_connection_negative);
    }

    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        // The package manager returns null when the package is not installed or has no launcher
        // activity, which is the false case callers rely on.
        if (intent == null) {
            return false;
        }
        // The launch intent is then started directly from the given context.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(intent);
        return true;
    }

    @Override public void onPositiveButtonClick(View v) {
        getDialog().dismiss();
    }

    @Override public void onNegativeButtonClick(View v) {
        getContext().startActivity(new Intent(getContext(), HelpActivity.class));
    }
}
