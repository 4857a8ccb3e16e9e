/*
 * Lets a logged-in user redeem a promotion code in a dialog fragment. The OK click checks the
 * length locally, then hands the code to PromotionManager with this fragment as callback; done or
 * failed later report the outcome as a toast. A successful redemption stores the code in
 * preferences, sets the promotion flag, posts a ResponsePromotion event on the bus and closes the
 * dialog. The other outcomes leave it open so the user can correct the code.
 */
package dd.solverio.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;

import dd.solverio.Cons;
import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.event.ParseEvent;
import dd.solverio.login.LoginManager;
import dd.solverio.ui.PromotionManager;
import dd.solverio.ui.PromotionManager.ResultStatus;

import org.apache.commons.lang3.StringUtils;

public class DialogInputPromotionCode extends DialogFragment implements View.OnClickListener, PromotionManager.PromotionCallback {
	EditText editText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
		android.app.Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title is removed here, before the content view is set, because requestFeature must
		// run before that; tapping outside does not close the dialog.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_redeem_code, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
		// Width comes from popup_width and height wraps the content; the transparent window
		// background leaves only the inflated layout's own background visible.
		getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		editText = (EditText) getView().findViewById(R.id.redeem_code_edittext);
		getView().findViewById(R.id.redeem_code_ok).setOnClickListener(this);
		getView().findViewById(R.id.redeem_code_cancel).setOnClickListener(this);

		TextView titleTextView = (TextView) getView().findViewById(R.id.redeem_code_title_textview);
		TextView descTextView = (TextView) getView().findViewById(R.id.redeem_code_desc_textview);

		titleTextView.setText(R.string.promotion_dialog_input_code_title);
		descTextView.setText(R.string.promotion_dialog_input_code_desc);
		editText.setHint(R.string.promotion_dialog_enter_code);

		// The keyboard request is posted 200 ms later on this thread's Handler instead of being
		// made straight away during view setup.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard();
			}
		}, 200);
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.redeem_code_ok) {
			if (editText.getText() != null) {
				String code = String.valueOf(editText.getText());
				// Anything under 12 characters, such as "ABC123" with 6, is rejected locally with
				// a toast and never sent.
				if (StringUtils.length(code) < 12) {
					Toast.makeText(getActivity(), R.string.promotion_dialog_invalid_code, Toast.LENGTH_SHORT).show();
				} else {
					// When nobody is logged in the click does nothing, and no message is shown.
					if (LoginManager.getInstance().isLogedIn()) {
						PromotionManager.registerCode(code, this);
					}
				}
			}
		} else if (v.getId() == R.id.redeem_code_cancel) {
			dismissAllowingStateLoss();
		}
	}

	/**
	 * Builds and shows a new instance with fade-in and fade-out animations and no tag; the
	 * instance this is called on is not used.
	 */
	public void showPromotionInputDialog(FragmentActivity activity) {
		DialogInputPromotionCode dialog = new DialogInputPromotionCode();
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0);
		dialog.show(ft, null);
	}

	@Override
	public void done(ResultStatus status, String code) {
		// Callbacks can arrive after the fragment has left its activity; the isAdded check keeps
		// getActivity, the toast and dismiss from running then.
		if (isAdded()) {
			if (status == ResultStatus.Created || status == ResultStatus.Accepted) {
				// commit writes synchronously, so the code is stored before the promotion flag is
				// set and the event is posted.
				Cons.getPref().edit().putString("pref_registered_promotion", code).commit();
				Pref.promotion(true);
				Cons.getBusInstance().post(new ParseEvent.ResponsePromotion());
				Toast.makeText(getActivity(), R.string.promotion_dialog_success_promotion, Toast.LENGTH_SHORT).show();
				dismiss();
			} else if (status == ResultStatus.Unauthorized) {
				Toast.makeText(getActivity(), R.string.promotion_dialog_fail_authentication, Toast.LENGTH_SHORT).show();
			} else if (status == ResultStatus.NotFound) {
				Toast.makeText(getActivity(), R.string.promotion_dialog_not_found_code, Toast.LENGTH_SHORT).show();
			} else if (status == ResultStatus.Expired) {
				Toast.makeText(getActivity(), R.string.promotion_dialog_fail_expired, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void failed(ParseException e) {
		// A Parse error is reported with the same authentication-failure text as an Unauthorized
		// status.
		if (isAdded()) {
			e.printStackTrace();
			Toast.makeText(getActivity(), getString(R.string.promotion_dialog_fail_authentication), Toast.LENGTH_SHORT).show();
		}
	}
}
