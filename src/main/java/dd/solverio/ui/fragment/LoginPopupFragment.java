/*
 * Shows a full-screen login popup that offers Google and Facebook sign-in, a privacy-policy link,
 * and dismissal by tapping the background. The caller's arguments pick which explanatory text is
 * shown. Sign-in is delegated to LoginManager, and activity results are passed back to it. While a
 * sign-in runs, a dimmed progress overlay is shown. The fragment is registered on the bus from
 * onCreate to onDestroy, and closes when a sign-in change event reports the user as logged in.
 */
package dd.solverio.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.otto.Subscribe;

import dd.solverio.Cons;
import dd.solverio.R;
import dd.solverio.login.LoginEvent;
import dd.solverio.login.LoginManager;

public class LoginPopupFragment extends DialogFragment implements View.OnClickListener{


    /**
     * Argument key and values that choose the explanatory text. A missing key falls back to the
     * review text, and any other value leaves the layout's default text.
     */
    public static final String KEYCODE_LOGIN = "LoginForWhy";
    public static final int KEY_LOGIN_FOR_REVIEW = 0;
    public static final int KEY_LOGIN_FOR_PROMOTION = 1;

    private static boolean isShowing = false;


    /**
     *  facebook
     */
    private CallbackManager callbackManager;

    /**
     * google
     */
    private GoogleApiClient mGoogleApiClient;
    private boolean mIsResolving = false;
    private boolean mShouldResolve = false;
    private int RC_SIGN_IN = 10;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.FadeDialogAnimation;
        // Being cancelable lets the back key dismiss the popup.
        dialog.setCancelable(true);

        return dialog;    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stretches the dialog window to full width and height, so the background view covers the
        // whole screen and can receive dismiss taps.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return inflater.inflate(R.layout.popup_login, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Cons.getBusInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Cons.getBusInstance().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments() must be set by the caller; a fragment created without arguments fails
        // here.
        int loginForWhy = getArguments().getInt(KEYCODE_LOGIN, KEY_LOGIN_FOR_REVIEW);
        if(loginForWhy == KEY_LOGIN_FOR_REVIEW){
            ((TextView)getView().findViewById(R.id.sign_in_why)).setText(R.string.signin_for_review);
        }else if(loginForWhy == KEY_LOGIN_FOR_PROMOTION){
            ((TextView)getView().findViewById(R.id.sign_in_why)).setText(R.string.signin_for_promotion);
        }

        getView().findViewById(R.id.sign_in_google).setOnClickListener(this);
        getView().findViewById(R.id.sign_in_facebook).setOnClickListener(this);
        getView().findViewById(R.id.background).setOnClickListener(this);
        getView().findViewById(R.id.login_privacy_policy).setOnClickListener(this);


        if(getView() != null) {
            ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress_view);
            if(pb != null){
                int progressColor = getView().getResources().getColor(R.color.colorPoint);
                if(pb.getProgressDrawable() != null){
                    // SRC_IN repaints both the determinate and the indeterminate drawables in the
                    // accent color, keeping their shapes; each drawable is checked because either
                    // may be absent.
                    pb.getProgressDrawable().setColorFilter(progressColor,
                            android.graphics.PorterDuff.Mode.SRC_IN);
                }
                if(pb.getIndeterminateDrawable() != null) {
                    pb.getIndeterminateDrawable().setColorFilter(progressColor,
                            android.graphics.PorterDuff.Mode.SRC_IN);
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding the result lets LoginManager complete a provider flow that signIn started
        // with this fragment as host.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        // Clicks arriving after the fragment is detached are ignored, since getActivity and
        // getView would not be usable.
        if(!isAdded())return;
        if(v.getId() == R.id.back){
            getActivity().onBackPressed();
        }else if(v.getId() == R.id.sign_in_google){
            signIn(10002);
        }else if(v.getId() == R.id.sign_in_facebook){
            signIn(10001);
        }else if(v.getId() == R.id.background){
            dismissAllowingStateLoss();
        }else if(v.getId() == R.id.login_privacy_policy){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.link_privacypolicy)));
            // If no app can open the link, the exception is swallowed and the tap does nothing.
            try {
                startActivity(intent);
            }catch (android.content.ActivityNotFoundException anfe){

            }
        }
    }


    private void signIn(int type){
        if(!isAdded()) return;

        LoginManager.getInstance().signIn(type,this);
        // The dimmed overlay stays visible until a sign-in change event arrives.
        getView().findViewById(R.id.dimmedProgress).setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onLoginChange(LoginEvent.OnSignChange event){
        if(!isAdded()) return;

        getView().findViewById(R.id.dimmedProgress).setVisibility(View.GONE);
        // The popup closes only on a successful login; a failed or cancelled attempt just hides
        // the overlay, so the user can try again.
        if(LoginManager.getInstance().isLogedIn() && isAdded()){
            dismiss();
        }
    }
}
