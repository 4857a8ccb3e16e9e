/*
 * Popup whose content adds an underlined link that opens the system Bluetooth settings. The
 * positive button closes the popup and the negative button opens the help screen, both through the
 * base class hooks.
 */
package dd.solverio.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import dd.solverio.R;
import dd.solverio.ui.activity.HelpActivity;

public class DialogCheckBluetooth extends Dialog {

    public DialogCheckBluetooth(Context context) {
        super(context);
    }

    @Override public void setup() {
        setView(R.layout.dialog_check_bluetooth);
        TextView link = (TextView) findViewById(R.id.link);
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intentOpenBluetoothSettings = new Intent();
                intentOpenBluetoothSettings.setAction( android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                // Started from the dialog's own context without a new-task flag, so that context
                // is expected to be an activity.
                getContext().startActivity(intentOpenBluetoothSettings);
            }
        });
        setPositiveButton(R.string.dialog_bluetooth_positive);
        setNegativeButton(R.string.dialog_bluetooth_negative);
    }

    @Override public void onPositiveButtonClick(View v) {
        getDialog().dismiss();
    }

    @Override public void onNegativeButtonClick(View v) {
        // The popup is not dismissed here; the help screen is started on top of it.
        getContext().startActivity(new Intent(getContext(), HelpActivity.class));
    }

    @Override public void show() {
        // Adds nothing to the base behaviour, so setup still runs as part of this call.
        super.show();
    }
}
