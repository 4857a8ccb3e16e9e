/*
 * Base for button-bearing popups. The constructor inflates a shared layout holding positive and
 * negative buttons, subclasses fill it in setup(), and show() runs setup before wrapping the
 * layout in a themed AlertDialog. Button clicks come back through this object's onClick, which
 * routes by view id to the two overridable hooks; callers may instead bind their own listener per
 * button. getDialog() returns null until show() has run, so hooks that dismiss through it depend
 * on show having been called first.
 */
package dd.solverio.ui.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dd.solverio.R;

public abstract class Dialog implements View.OnClickListener {
    private final Context mContext;
    private LinearLayout dialogLayout;
    private AlertDialog dialog;

    public Dialog(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent so it can later be handed to the dialog builder as its whole
        // content view.
        dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog_buttons, null);
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public View getView() {
        return dialogLayout;
    }

    public View findViewById(int id) {
        return dialogLayout.findViewById(id);
    }

    @Override
    public void onClick(View view) {
        // Only the two standard button ids reach a hook; any other view registered with this
        // listener is ignored.
        switch (view.getId()) {
            case R.id.btn_positive:
                onPositiveButtonClick(view);
                break;
            case R.id.btn_negative:
                onNegativeButtonClick(view);
                break;
        }
    }

    public void onPositiveButtonClick(View v) {

    }

    public void onNegativeButtonClick(View v) {

    }

    public void setPositiveButton(int stringResId) {
        setPositiveButton(getContext().getResources().getString(stringResId));
    }

    /**
     * Registering this object as the listener is what routes the click on to
     * onPositiveButtonClick.
     */
    public void setPositiveButton(String text) {
        TextView positiveButton = (TextView) dialogLayout.findViewById(R.id.btn_positive);
        positiveButton.setText(text);
        positiveButton.setOnClickListener(this);
    }

    public void setNegativeButton(int stringResId) {
        setNegativeButton(getContext().getResources().getString(stringResId));
    }

    public void setNegativeButton(String text) {
        TextView negativeButton = (TextView) dialogLayout.findViewById(R.id.btn_negative);
        negativeButton.setText(text);
        negativeButton.setOnClickListener(this);
    }

    /**
     * Replaces the listener, so for this button the hook methods are bypassed.
     */
    public void setButtonListener(int id, String text, View.OnClickListener l) {
        TextView button = (TextView) dialogLayout.findViewById(id);
        button.setText(text);
        button.setOnClickListener(l);
    }

    public void setPositiveButton(String text, View.OnClickListener l) {
        setButtonListener(R.id.btn_positive, text, l);
    }

    public void setNegativeButton(String text, View.OnClickListener l) {
        setButtonListener(R.id.btn_negative, text, l);
    }

    public void showNegativeButton(boolean isShow) {
        // The divider is toggled together with the negative button, and GONE means neither keeps
        // its space when hidden.
        findViewById(R.id.btn_negative).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.divider_holder).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setView(int res) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(res, null);
        // Index 0 places the inserted content above the button row already in the layout.
        dialogLayout.addView(view, 0);
    }

    public abstract void setup();

    public void dismiss() {
        // Does nothing before show(), when no dialog exists yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        // setup must finish adding content and buttons before the layout is passed to the builder.
        setup();
        // The app theme is applied through a wrapper around the given context rather than relying
        // on that context's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AppTheme));
        builder.setView(dialogLayout);
        dialog = builder.show();
    }

    public Context getContext() {
        return mContext;
    }
}
