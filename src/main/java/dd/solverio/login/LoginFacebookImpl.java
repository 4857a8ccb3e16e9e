/*
 * Facebook sign-in for the base login flow. logIn starts the SDK dialog, whose result returns
 * through handleActivityResult to the CallbackManager and then to onSuccess, onCancel or onError
 * on this object. onSuccess fetches the Graph "me" fields, stores a Profile and calls requestLogin
 * with login type 10001. When SignInStandIn.isActive(), the SDK is bypassed and
 * SignInStandIn.signIn supplies the account directly. refreshAccessToken refreshes the token,
 * refetches the profile and pushes it through requestLogout.
 */
package dd.solverio.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import dd.solverio.SolveRioApp2;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.util.WmLogger;
import signin.SignInStandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;

import org.json.JSONObject;

public class LoginFacebookImpl extends LoginBaseImpl implements FacebookCallback {
    /**
     * Stays null until a Graph response or a SignInStandIn account arrives, and the profile
     * getters return null until then.
     */
    private Profile profile;
    private CallbackManager callbackManager;
    private String providerName = "facebook";

    static {
        // Runs on class load and changes the shared LoginBaseImpl.dateFormat for every user of it,
        // so expiry times are written in GMT, matching the literal Z.
        dateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
    }

    public LoginFacebookImpl() {
        // The SDK must be initialized before the callback manager and LoginManager are used.
        // Facebook's app and servers can't be reached here, so under the sign-in stand-in
        // (stubs/signin) the SDK, which fetches its settings from them, is not started.
        if (!SignInStandIn.isActive()) FacebookSdk.sdkInitialize(AppContextHolder.getApplication());

        // Created even when the SDK is skipped, so handleActivityResult has a manager to forward
        // to.
        callbackManager = CallbackManager.Factory.create();
        try {
            // Registering this object routes SDK results to onSuccess, onCancel and onError; an
            // exception here is only printed, and then no result reaches those methods.
            if (!SignInStandIn.isActive()) LoginManager.getInstance().registerCallback(callbackManager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public String getSource(){ return providerName; }

    @Override
    public String getName(){ return (profile != null) ? profile.getName() : null; }

    @Override
    public String getEmail(){ return (profile != null) ? profile.getEmail() : null; }

    @Override
    public String getGender(){ return (profile != null) ? profile.getGender() : null; }

    @Override
    public String getProfilePictureUrl(){  return (profile != null) ? profile.getProfilePictureUri(140, 140) : null; }

    private void fetchProfile(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A missing object ends the callback with no profile stored and no event
                        // posted.
                        if (object == null) return;

                        String id = object.optString("id");
                        if (id == null) {
                            return;
                        }

                        Profile profile = new Profile();
                        profile.id = id;
                        profile.name = object.has("name") ? object.optString("name") : null;
                        profile.email = object.has("email") ? object.optString("email") : null;
                        profile.gender = object.has("gender") ? object.optString("gender") : null;

                        // The profile is replaced before requestLogout, which reads it back
                        // through the getters.
                        LoginFacebookImpl.this.profile = profile;

                        // Reads the SDK's current token, not the token argument, and formats its
                        // expiry with the shared GMT dateFormat.
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        String tokenValue = accessToken.getToken();
                        String expires = dateFormat.format(accessToken.getExpires());
                        // requestLogout sends the Profile just stored, read back through the
                        // getters, to ApiStore.updateProfile.
                        requestLogout(providerName, tokenValue, expires);
                    }
                });

        Bundle parameters = new Bundle();
        // These are the Graph fields read into Profile; a field absent from the response becomes
        // null through the has checks.
        parameters.putString("fields", "id,name,email,gender,locale");
        request.setParameters(parameters);
        request.executeAsync();
    }
    @Override
    public void refreshAccessToken() {
        // The stand-in keeps no SDK token to refresh.
        if (SignInStandIn.isActive()) return;
        // refresh token
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                fetchProfile(accessToken);
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
            }
        });
    }
    @Override
    public void logIn(Fragment fragment) {
        // The stand-in answers like the login dialog and the Graph "me" request together: the
        // account it was handed, or cancelled.
        if (SignInStandIn.isActive()) {
            SignInStandIn.signIn(providerName, new SignInStandIn.Callback() {
                @Override
                public void onSignedIn(SignInStandIn.Account signedIn) {
                    // Builds the Profile straight from the account, filling the same fields the
                    // Graph path fills.
                    Profile profile = new Profile();
                    profile.id = signedIn.id;
                    profile.name = signedIn.name;
                    profile.email = signedIn.email;
                    profile.gender = signedIn.gender;
                    LoginFacebookImpl.this.profile = profile;
                    // 10001 is both the login type in the posted events and the value of
                    // getLoginRequestCode.
                    requestLogin(providerName, 10001, signedIn.id, signedIn.token);
                }

                @Override
                public void onCancelled() {
                    // Shares the SDK cancel path, which posts CancelLogIn(10001).
                    onCancel();
                }
            });
            return;
        }
        ArrayList<String> permissionNeeds = new ArrayList<>();
        permissionNeeds.add("public_profile");
        permissionNeeds.add("email");
        // Starts the SDK login with the fragment; the outcome comes back only if the host passes
        // its activity result to handleActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(fragment, permissionNeeds);
    }
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        // Forwarding every result lets CallbackManager pick out the Facebook login result and call
        // this object's callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void logOut() {
        try {
            if (!SignInStandIn.isActive()) LoginManager.getInstance().logOut();
        } catch (Exception e) {
        e.printStackTrace();
        }
        // Logout is reported as a success even when the SDK call throws or is skipped.
        notifySuccessLogout();
    }

    public void handleLoginResult(final LoginResult loginResult) {
        // Read before the Graph request, so the same token goes to requestLogin.
        final String accessToken = loginResult.getAccessToken().getToken();
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Any exception, including one from a null object, becomes
                        // FailLogIn(10001, -2) and is logged.
                        try {
                            String id = object.optString("id");
                            if (id == null) {
                                return;
                            }

                            Profile profile = new Profile();
                            profile.id = id;
                            profile.name = object.has("name") ? object.optString("name") : null;
                            profile.email = object.has("email") ? object.optString("email") : null;
                            profile.gender = object.has("gender") ? object.optString("gender") : null;

                            LoginFacebookImpl.this.profile = profile;

                            Map<String, String> map = new HashMap<>();
                            map.put("id", loginResult.getAccessToken().getUserId());
                            map.put("access_token", loginResult.getAccessToken().getToken());
                            map.put("expiration_date", dateFormat.format(loginResult.getAccessToken().getExpires()));
                            requestLogin(providerName, 10001, id, accessToken);
                        } catch (Exception e) {
                            notifyFailLogIn(10001, -2);
                            logException(e);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,locale");
        request.setParameters(parameters);
        request.executeAsync();
    }
    @Override
    public void onSuccess(Object object){
        // Registered as a raw FacebookCallback, so the result arrives as an Object and is cast to
        // LoginResult.
        LoginResult loginResult = (LoginResult) object;
        handleLoginResult(loginResult);
    }

    @Override
    public void onCancel() {
        notifyCancelLogIn(10001);
    }


    @Override
    public void onError(FacebookException e) {
        e.printStackTrace();
        Log.e("SolveRio", "Login Fail Type 1 : " + e);
        // -1 marks an SDK error, as distinct from -2 for errors while handling the Graph response.
        notifyFailLogIn(10001, -1);
    }

    /**
     * Non-static inner class; the outer class sets its fields directly rather than through
     * setters.
     */
    private class Profile {
        private String id;
        private String name;
        private String email;
        private String gender;

        /**
         * Get the name of this profile.
         * @return The name of this profile.
         */
        public String getName() {
            return name;
        }

        /**
         * Get the user's email for this profile.
         * @return The email of this profile
         */
        public String getEmail() { return email; }

        /**
         * Gets the URI of the profile picture of this profile.
         *
         * @param width The width of the picture.
         * @param height The height of the picture.
         * @return The URI of the profile picture of this profile.
         */
        public String getProfilePictureUri(int width, int height) {
            return ImageRequest.getProfilePictureUri(id, width, height).toString();
        }

        /**
         * Get the id of this profile.
         * @return The id of this profile.
         */
        public String getId() {
            return id;
        }

        public String getGender() {
            return gender;
        }
    }
    private void logException(Exception e) {
        try {
            // Debug builds print the trace instead of reporting it to Crashlytics. WmLogger
            // receives it either way, and any exception thrown while logging is swallowed.
            if (SolveRioApp2.debug) {
                e.printStackTrace();
            } else {
                Crashlytics.logException(e);
            }

            WmLogger.e(WmLogger.TAG.UI, e);
        } catch (Exception ignored) {

        }
    }

    @Override
    public int getLoginRequestCode() {
        // The same 10001 used as the login type for every Facebook event posted here.
        return 10001;
    }
}
