/*
 * Dialog that asks the user to check Bluetooth. It has an underlined link that opens the system
 * Bluetooth settings, an OK button that closes it and a help button that opens HelpActivity.
 */
package dd.solverio.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import dd.solverio.R;
import dd.solverio.ui.activity.HelpActivity;

public class BluetoothDialog extends BaseDialog {
    public BluetoothDialog(Context context) {
        super(context);
    }

    @Override
    public void setupContent() {
        // Called once, from BaseDialog.show before the dialog is built.
        this.addContentLayout(R.layout.dialog_check_bluetooth);
        TextView txtLink = (TextView) findChildView(R.id.link);
        // ORs the underline flag into the view's existing paint flags so the text reads as a link.
        txtLink.setPaintFlags(txtLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent();
                // Uses the standard settings action rather than a named component, so the system
                // resolves the Bluetooth settings screen.
                i.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                getContext().startActivity(i);
            }
        });

        this.setPositiveButton(R.string.dialog_positive_ok);
        this.setNegativeButton(R.string.dialog_negative_help);
    }

    @Override
    public void onPositiveClick(View view) {
        // Dismissing keeps the built dialog, so a later show reopens it without running
        // setupContent again.
        this.dismiss();
    }

    @Override
    public void onNegativeClick(View view) {
        // 도움말 문서를 불러와 보여준다.
        Intent intent = new Intent(getContext(), HelpActivity.class);
        // The help button leaves the dialog open behind HelpActivity.
        getContext().startActivity(intent);
    }

    @Override
    public void show() {
        super.show();
    }
}
