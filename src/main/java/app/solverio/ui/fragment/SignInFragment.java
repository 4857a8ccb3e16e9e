/*
 * Shows the sign-in screen: Facebook and Google buttons, a back button, and a terms-of-service and
 * privacy line whose two phrases each open SettingActivity with a title and a URL. A sign-in
 * button records an analytics action, asks LoginManager to sign in with a numeric user type and
 * shows a dimmed progress overlay. Activity results are forwarded to LoginManager through
 * onActivityResult. The outcome comes back as an OnSignChange bus event, which hides the overlay
 * and, once the user is logged in, brings MainActivity to the front.
 */
package app.solverio.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaTracker;
import dd.solverio.login.LoginEvent;
import dd.solverio.login.LoginManager;
import dd.solverio.ui.activity.MainActivity;
import dd.solverio.ui.activity.SettingActivity;

public class SignInFragment extends BaseFragment implements View.OnClickListener {

    private int requestCode = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signin, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Views are looked up here, after onCreateView, so getView() already returns the inflated
        // layout.
        getView().findViewById(R.id.back).setOnClickListener(this);
        getView().findViewById(R.id.sign_in_google).setOnClickListener(this);
        getView().findViewById(R.id.sign_in_facebook).setOnClickListener(this);

        TextView privacyPolicy = (TextView) getView().findViewById(R.id.login_privacy_policy);
        setupPrivacyText(privacyPolicy);
    }

    private void setupPrivacyText(TextView privacyPolicy) {
        // Each span covers exactly the phrase just appended: its start is the builder length minus
        // the phrase length. For a five-character terms phrase followed by " and ", the terms span
        // is [0, 5), and a fourteen-character privacy phrase gets [10, 24).
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getActivity().getString(R.string.setting_about_term_service));
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("KeyTitle", getActivity().getString(R.string.watchface_term_service));
                intent.putExtra("KeyWebViewUrl", SolveRioApp2.getTermsOfServiceUrl());
                // A missing target activity is caught and ignored, so the tap then does nothing.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        }, ssb.length() - getActivity().getString(R.string.setting_about_term_service).length(), ssb.length(), 0);

        ssb.append(" ").append(getActivity().getString(R.string.watchface_and)).append(" ");

        ssb.append(getActivity().getString(R.string.setting_about_privacy_policy));
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("KeyTitle", getActivity().getString(R.string.watchface_privacy_policy));
                intent.putExtra("KeyWebViewUrl", SolveRioApp2.getPrivacyPolicyUrl());
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        }, ssb.length() - getActivity().getString(R.string.setting_about_privacy_policy).length(), ssb.length(), 0);

        // LinkMovementMethod is what lets taps on the ClickableSpans reach their onClick.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicy.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to LoginManager so it can finish a sign-in that startSignIn began
        // with this fragment.
        LoginManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.sign_in_facebook:
            	GaTracker.trackAction(GaActionEnum.fromSignInTab(-1));
                // 10001 (Facebook) and 10002 (Google) are the user types passed to
                // LoginManager.signIn; both buttons record the same analytics action.
                startSignIn(10001);
                break;

            case R.id.sign_in_google:
            	GaTracker.trackAction(GaActionEnum.fromSignInTab(-1));
                startSignIn(10002);
                break;

            case R.id.back:
                getActivity().onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * The overlay stays visible until onLoginChange hides it.
     */
    private void startSignIn(int userType) {
        LoginManager.getInstance().signIn(userType, this);
        getView().findViewById(R.id.dimmedProgress).setVisibility(View.VISIBLE);
    }
    
    @Subscribe
    public void onLoginChange(LoginEvent.OnSignChange event) {
		// The overlay is hidden on every sign change, whether or not sign-in succeeded.
		// MainActivity starts only when the user is logged in and the fragment is attached.
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task instead of
		// stacking a new one.
		getView().findViewById(R.id.dimmedProgress).setVisibility(View.GONE);
    	if (LoginManager.getInstance().isLoggedIn() && isAdded()) {
		    Intent intent = new Intent(getActivity(), MainActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    getActivity().startActivity(intent);
        }
    }
}
