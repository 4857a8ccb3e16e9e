/*
 * Shows a full-screen, bottom-anchored sign-in dialog that offers Google and Facebook sign-in plus
 * links to the terms and privacy pages. A sign-in button hands the request to LoginManager with
 * this fragment as host and shows a dimmed progress overlay. Results of the activity that sign-in
 * launches come back through onActivityResult and are forwarded to LoginManager. The fragment
 * listens on the app event bus from onCreate to onDestroy. When a sign-change event arrives, it
 * hides the overlay and dismisses itself if the user is now logged in.
 */
package app.solverio.ui.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.common.util.WmLogger;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaTracker;
import dd.solverio.login.LoginEvent;
import dd.solverio.login.LoginManager;
import dd.solverio.ui.activity.SettingActivity;

public class LoginDialogFragment extends DialogFragment implements View.OnClickListener {

  private static boolean sDismissing;
  private int pendingRequest = 10;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Builds a cancelable dialog with no title bar, pinned to the bottom of the window, that fades
    // in and out.
    Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setGravity(Gravity.BOTTOM);
    dialog.getWindow().getAttributes().windowAnimations = R.style.FadeDialogAnimation;
    dialog.setCancelable(true);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
    getDialog().getWindow().setLayout(-1, -1);
    final View view = inflater.inflate(R.layout.popup_login, null);
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy, so onLoginChange receives sign-change events
    // only while the fragment exists.
    SolveRioApp2.getBus().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    SolveRioApp2.getBus().unregister(this);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Requires an arguments bundle, since a missing one throws here. A value of 0 picks the review
    // message, 1 the promotion message, and any other value the generic one.
    int whyForLogin = getArguments().getInt("LoginForWhy", 0);
    if (whyForLogin == 0) {
      ((TextView) getView().findViewById(R.id.sign_in_why)).setText(R.string.sign_in_for_review);
    } else if (whyForLogin == 1) {
      ((TextView) getView().findViewById(R.id.sign_in_why)).setText(R.string.sign_in_for_promotion);
    } else {
      ((TextView) getView().findViewById(R.id.sign_in_why)).setText(R.string.sign_in_for);
    }

    getView().findViewById(R.id.sign_in_google).setOnClickListener(this);
    getView().findViewById(R.id.sign_in_facebook).setOnClickListener(this);
    // 점선으로 클릭하라고 알려줌...
    getView().findViewById(R.id.background).setOnClickListener(this);
    TextView loginTerm = (TextView) getView().findViewById(R.id.login_term);
    loginTerm.setPaintFlags(loginTerm.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    loginTerm.setOnClickListener(this);
    TextView loginPrivacy = (TextView) getView().findViewById(R.id.login_privacy);
    loginPrivacy.setPaintFlags(loginPrivacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    loginPrivacy.setOnClickListener(this);

    // Tints whichever of the progress bar's drawables exist with the accent color. SRC_IN keeps
    // the drawable's own shape and replaces only its color.
    if (getView() != null) {
      ProgressBar progressBar = ((ProgressBar) getView().findViewById(R.id.progress_view));
      if (progressBar != null) {
        int color = getView().getResources().getColor(R.color.colorPoint);
        if (progressBar.getProgressDrawable() != null)
          ((ProgressBar) getView().findViewById(R.id.progress_view)).getProgressDrawable().setColorFilter(
                  color, android.graphics.PorterDuff.Mode.SRC_IN);
        if (progressBar.getIndeterminateDrawable() != null)
          ((ProgressBar) getView().findViewById(R.id.progress_view)).getIndeterminateDrawable().setColorFilter(
                  color, android.graphics.PorterDuff.Mode.SRC_IN);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Sign-in flows started by LoginManager.signIn report back here, so the result must reach
    // LoginManager for the sign-in to complete.
    LoginManager.getInstance().handleActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    // Clicks that arrive after the fragment is detached are dropped, because getActivity and
    // dismissal need an attached fragment.
    if (isAdded() == false) {
      return;
    }

    Intent intent;
    switch (v.getId()) {
      // for background
      case R.id.background:
        // Tapping the area outside the sign-in panel closes the dialog. The state-loss variant
        // lets this run even after the host has saved its state.
        dismissAllowingStateLoss();
        break;

      case R.id.back:
        getActivity().onBackPressed();
        return;
      // sign in
      case R.id.sign_in_facebook:
        // The analytics action is chosen from the same LoginForWhy argument as the heading. 10001
        // and 10002 are the login modes passed on to LoginManager.signIn.
        GaTracker.trackAction(GaActionEnum.fromSignInTab(getArguments().getInt("LoginForWhy", 0)));
        startLogin(10001);
        break;
      case R.id.sign_in_google:
        GaTracker.trackAction(GaActionEnum.fromSignInTab(getArguments().getInt("LoginForWhy", 0)));
        startLogin(10002);
        break;
      // term
      case R.id.login_term:
        intent = new Intent(getActivity(), SettingActivity.class);
        intent.putExtra("KeyTitle", getActivity().getString(R.string.setting_about_term_service));
        intent.putExtra("KeyWebViewUrl", SolveRioApp2.getTermsOfServiceUrl());
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          // IGNORED
        }
        break;
      // privacy
      case R.id.login_privacy:
        intent = new Intent(getActivity(), SettingActivity.class);
        // The privacy page takes its title from the tapped link's own text, while the terms page
        // uses a string resource. If SettingActivity cannot be started, the exception is ignored
        // and the click does nothing.
        intent.putExtra("KeyTitle", ((TextView) v).getText().toString());
        intent.putExtra("KeyWebViewUrl", SolveRioApp2.getPrivacyPolicyUrl());
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          // IGNORED
        }
        break;
    }
  }

  private void startLogin(int loginMode) {
    if (isAdded() == false) {
      return;
    }

    // The overlay stays visible until an OnSignChange event reaches onLoginChange.
    LoginManager.getInstance().signIn(loginMode, this);
    getView().findViewById(R.id.dimmedProgress).setVisibility(View.VISIBLE);
  }


  @Subscribe
  public void onLoginChange(LoginEvent.OnSignChange onSignChange) {
    if (isAdded() == false) {
      return;
    }

    // The overlay is hidden on every sign-change event, but the dialog closes only if LoginManager
    // now reports a logged-in user. A failed sign-in therefore leaves the dialog open for another
    // try. Any exception from dismissing is logged, not thrown.
    getView().findViewById(R.id.dimmedProgress).setVisibility(View.GONE);
    LoginManager loginManager = LoginManager.getInstance();
    if (loginManager.isLoggedIn()) {
      if (isAdded()) {
        try {
          dismissAllowingStateLoss();
        } catch (Exception e) {
          WmLogger.e(WmLogger.TAG.UI, e);
        }
      }
    }


  }
}
