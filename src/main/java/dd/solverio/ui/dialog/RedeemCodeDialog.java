/*
 * Lets a logged-in user enter a promotion code and redeem it through PromotionManager in two
 * steps. The OK button checks the length and the login, then applies the code. On success it
 * checks the code again with this dialog as the callback. done then saves the promotion, posts
 * DataStoreEvent.ResponsePromotion on the event bus and closes the dialog, or shows a toast for
 * each failure status. done and failed both return at once when the fragment is no longer added,
 * so no toast is made without an activity.
 */
package dd.solverio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.login.LoginManager;
import dd.solverio.ui.PromotionManager;

import java.util.Date;

public class RedeemCodeDialog extends DialogFragment implements View.OnClickListener, PromotionManager.PromotionCallback {

    /**
     * Bound in onActivityCreated; onClick and showKeyboard rely on it being set.
     */
    EditText codeInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not close the dialog, but the cancel button is still there to close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_redeem_code, null);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets a fixed width from the popup_width dimension and a height that wraps the content,
        // with a transparent window so the layout's own background shows.
        int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        codeInput = (EditText) getView().findViewById(R.id.redeem_code_edittext);
        getView().findViewById(R.id.redeem_code_ok).setOnClickListener(this);
        getView().findViewById(R.id.redeem_code_cancel).setOnClickListener(this);
        TextView title = (TextView)getView().findViewById(R.id.redeem_code_title_textview);
        TextView desc =  (TextView)getView().findViewById(R.id.redeem_code_desc_textview);
        title.setText(R.string.promotion_input_code_title);
        desc.setText(R.string.promotion_input_code_desc);
        codeInput.setHint(R.string.promotion_enter_code);

        // The keyboard is requested 200 ms later through a Handler on the calling thread, not
        // right away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 200);
    }

    private void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) codeInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(codeInput, 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.redeem_code_ok) {
            if (codeInput.getText() != null) {
                final String promotionCode = String.valueOf(codeInput.getText());
                // Codes shorter than 12 characters are rejected: "ABC123", with 6 characters,
                // shows the invalid-code toast, while a 12-character code goes on to the login
                // check. When the user is not logged in, nothing happens and the dialog stays
                // open.
                if (StringUtils.length(promotionCode) < 12) {
                    Toast.makeText(getActivity(), R.string.promotion_invalid_code, Toast.LENGTH_SHORT).show();
                } else {
                    // 로그인이 되어 있는 경우에만 적용한다.
                    if (LoginManager.getInstance().isLoggedIn()) {
                        PromotionManager.applyPromotion(promotionCode, new PromotionManager.PromotionCallback() {
                            @Override
                            public void done(PromotionManager.ResultStatus status, String code, Date promotionEndDate) {
                                if (status == PromotionManager.ResultStatus.SUCCESS) {
                                    // A successful apply is followed by checkPromotion with this
                                    // dialog as the callback, so the end date reaches done from
                                    // that check. A failed apply passes its status straight on
                                    // with a null date.
                                    PromotionManager.checkPromotion(code, RedeemCodeDialog.this);
                                } else {
                                    RedeemCodeDialog.this.done(status, code, null);
                                }
                            }

                            @Override
                            public void failed(Exception e) {
                                RedeemCodeDialog.this.failed(e);
                            }
                        });
                    }
                }
            }
        } else if (v.getId() == R.id.redeem_code_cancel) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Shows a fresh instance rather than this one, fading in on enter and out on exit with no pop
     * animations, and with a null tag.
     */
    public void show3(FragmentActivity activity) {
        RedeemCodeDialog dialog = new RedeemCodeDialog();

        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0);
        dialog.show(trans, null);
    }

    @Override
    public void done(PromotionManager.ResultStatus status, String promotionCode, Date promotionEndDate) {
        if (!isAdded()) {
            return;
        }
        // Only SUCCESS closes the dialog, and every failure keeps it open for another try. Three
        // statuses share the not-found message, and any other status shows nothing.
        switch (status) {
            case SUCCESS:
                PromotionManager.saveRegisteredPromotion(promotionCode, promotionEndDate);
                SolveRioApp2.getEventBus().post(new DataStoreEvent.ResponsePromotion());
                Toast.makeText(getActivity(), R.string.promotion_success_auth, Toast.LENGTH_SHORT).show();
                dismiss();
                break;
            case PROMOTION_ANOTHER_USER_USED:
                Toast.makeText(getActivity(), R.string.promotion_fail_auth, Toast.LENGTH_SHORT).show();
                break;
            case PROMOTION_EXPIRED:
                Toast.makeText(getActivity(), R.string.promotion_fail_expired, Toast.LENGTH_SHORT).show();
                break;
            case PROMOTION_USER_NOT_EXISTS:
            case PROMOTION_CODE_NOT_EXISTS:
            case PROMOTION_MAX_COUNT_EXCEED:
                Toast.makeText(getActivity(), R.string.promotion_not_found_code, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void failed(Exception e) {
        if (!isAdded()) {
            return;
        }
        // Every exception shows the same toast as a code already used by another user, and the
        // dialog stays open.
        e.printStackTrace();
        Toast.makeText(getActivity(), getString(R.string.promotion_fail_auth), Toast.LENGTH_SHORT).show();
    }
}
