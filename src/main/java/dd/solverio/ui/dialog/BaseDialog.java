/*
 * Subclasses supply their content in setupContent, which show calls once before building the
 * AlertDialog; later show calls redisplay the same dialog without rebuilding it. Button texts and
 * content layouts can be set at any time after construction, because the root layout exists from
 * the start. Clicks on the two buttons reach onClick, which routes them to the overridable
 * onNegativeClick and onPositiveClick hooks.
 */
package dd.solverio.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;

/**
 * Wraps an AlertDialog that is built on the first show. buttonsLayout becomes the whole dialog
 * view, and content layouts are inserted into it.
 */
public abstract class BaseDialog implements View.OnClickListener {

    private final Context context;
    /**
     * Null until the first show, so dismiss and callers of getDialog have to allow for that.
     */
    private AlertDialog dialog;
    private LinearLayout buttonsLayout;
    private View contentView;

    public BaseDialog(Context context) {
        this.context = context;
        // Inflated with no parent so it can serve as the dialog's root; creating it here lets the
        // setters and findChildView work before show.
        this.buttonsLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_buttons, null);
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public View getButtonsLayout() {
        return buttonsLayout;
    }

    public View findChildView(int id) {
        // Searches the whole root, so it finds views in the added content as well as in the button
        // bar.
        return buttonsLayout.findViewById(id);
    }

    public void onPositiveClick(View view) {

    }

    public void onNegativeClick(View view) {

    }

    /**
     * Called from show only while the dialog has not been built, so it runs once per instance
     * unless a subclass calls it again.
     */
    public abstract void setupContent();

    @Override
    public void onClick(View view) {
        // Clicks on any other view id are ignored.
        int vId = view.getId();
        if (vId == R.id.btn_negative) {
            onNegativeClick(view);
        } else if (vId == R.id.btn_positive) {
            onPositiveClick(view);
        }
    }

    public void setPositiveButton(int textResId) {
        Resources res = getContext().getResources();
        setPositiveButton(res.getString(textResId));
    }

    public void setPositiveButton(String text) {
        TextView btn = (TextView) buttonsLayout.findViewById(R.id.btn_positive);
        btn.setText(text);
        // The click listener is attached only here, so a button whose text was never set never
        // calls the hooks.
        btn.setOnClickListener(this);
    }

    public void setNegativeButton(int textResId) {
        Resources res = getContext().getResources();
        setNegativeButton(res.getString(textResId));
    }

    public void setNegativeButton(String text) {
        TextView btn = (TextView) buttonsLayout.findViewById(R.id.btn_negative);
        btn.setText(text);
        btn.setOnClickListener(this);
    }

    public void addContentLayout(int layoutResId) {
        contentView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        // Index 0 places the content above the buttons; a second call would insert above the
        // first, and contentView keeps only the latest.
        buttonsLayout.addView(contentView, 0);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        // The first show runs setupContent and builds the dialog with the app's dialog theme;
        // builder.show() both creates it and displays it.
        if (dialog == null) {
            this.setupContent();
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), SolveRioApp2.getDialogTheme()));
            builder.setView(buttonsLayout);
            dialog = builder.show();
        } else {
            dialog.show();
        }
    }

    public Context getContext() {
        return context;
    }
}
