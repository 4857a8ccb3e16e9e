/*
 * Shared base for social sign-in providers: subclasses drive their provider's login flow and
 * supply the profile getters, and the methods here turn outcomes into LoginEvent objects posted on
 * the app event bus. A provider calls requestLogin with its user id and token, and the server
 * result decides between SuccessLogIn and FailLogIn. requestLogout pushes the subclass's current
 * profile values to ApiStore.updateProfile.
 */
package dd.solverio.login;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.crashlytics.android.Crashlytics;

import dd.solverio.SolveRioApp2;
import dd.solverio.common.util.WmLogger;
import dd.solverio.store.ApiStore;
import dd.solverio.store.RemoteStoreManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract  class LoginBaseImpl {

    /**
     * Static and shared by every subclass. The quoted 'Z' is literal text, so times are marked as
     * UTC correctly only once a subclass sets the zone, as LoginFacebookImpl does with GMT.
     */
    protected static final DateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);


    protected void requestLogin(String source, final int loginType, String userId, String accessToken){
        ApiStore.getInstance().snsLogin(SolveRioApp2.getSnsAppId(), source, userId, accessToken, new ApiStore.ApiCallback<String[]>() {
            @Override
            public void onSuccess(String[] value) {
                // A successful call still counts as a failure unless the neoId cookie is present.
                // When it is, value must hold at least three entries, passed as neoId, token and
                // designer in that order.
                if(RemoteStoreManager.getInstance().hasCookie("neoId")){
                    SolveRioApp2.getEventBus().post(new LoginEvent.SuccessLogIn(loginType,  value[0], value[1], value[2]));
                }else{
                    // Status 701: the call succeeded but left no neoId cookie.
                    SolveRioApp2.getEventBus().post(new LoginEvent.FailLogIn(loginType, 701));
                }
            }
            @Override
            public void onFailed(Throwable e) {
                WmLogger.e(WmLogger.TAG.LOGIN, e);

                Crashlytics.logException(e);

                // Status 700: the call itself failed; it is logged and reported first.
                SolveRioApp2.getEventBus().post(new LoginEvent.FailLogIn(loginType, 700));
            }
        });
    }
    protected void notifyFailLogIn(int loginType, int statusCode){
        SolveRioApp2.getEventBus().post(new LoginEvent.FailLogIn(loginType, statusCode));
    }
    protected void notifyCancelLogIn(int loginType){
        SolveRioApp2.getEventBus().post(new LoginEvent.CancelLogIn(loginType));
    }
    protected void notifySuccessLogout() {
        SolveRioApp2.getEventBus().post(new LoginEvent.SuccessLogout());
    }
    protected void requestLogout(String source, String userId, String accessToken){
        // Profile values are read from the subclass getters at call time, so a subclass whose
        // getters return null sends nulls.
        final String name = getName();
        final String profilePictureUrl = getProfilePictureUrl();
        final String email = getEmail();
        final String gender = getGender();

        ApiStore.getInstance().updateProfile(profilePictureUrl, email, gender, name, new ApiStore.ApiCallback<Void>() {
            @Override
            public void onSuccess(Void value) {

            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    public abstract void logIn(Fragment fragment);
    public abstract void logOut();
    public abstract void refreshAccessToken();


    /**
     * Default no-op; providers whose flow returns through an activity result override this, as
     * LoginFacebookImpl does.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data){

    }
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
    public abstract String getName();
    public abstract String getProfilePictureUrl();
    public abstract String getEmail();
    public abstract String getSource();
    public abstract String getGender();
    public abstract int getLoginRequestCode();
}
