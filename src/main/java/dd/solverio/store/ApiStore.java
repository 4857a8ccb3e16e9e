/*
 * Wraps the app's Retrofit service, reached through RemoteStoreManager, in callback-based async
 * calls and blocking fetches for login, push settings, reviews, likes, catalog lists, notices,
 * purchases, promotion codes, device and watch reports and statistics. A shared preference flag,
 * "pref_check_guest_loged", records whether a guest or NEO_ID session exists. The login methods
 * set it, handleApiError clears it on UNAUTHORIZED, and isGuestLoggedIn reads it, so that
 * getWatchFaceList, getHome, updateProfile, getConfig2 and sendStatIfGuest can log in first and
 * send their request after. Async methods report through ApiCallback, turning integer result
 * codes, missing bodies and error bodies into ApiException. The blocking getters call execute()
 * and hold the calling thread until the response arrives; they return null when the request fails.
 */
package dd.solverio.store;

import static dd.solverio.store.ApiStore.ResultStatus.BODY_ISNULL;
import static dd.solverio.store.ApiStore.ResultStatus.UNKNOWN_ERROR;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;
import android.webkit.WebSettings;

import dd.solverio.LikeManager;
import dd.solverio.SolveRioApp;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.billing.BillingFactory;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.BrandRealmObject;
import dd.solverio.data.realm.CategoryRealmObject;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.HelpRealmObject;
import dd.solverio.data.realm.NoticeRealmObject;
import dd.solverio.data.realm.ReviewRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.ui.dialog.PopupNotice;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Request;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no instance fields; all shared state lives in the preferences and in RemoteStoreManager,
 * so every method can be called on the single instance from any caller.
 */
public class ApiStore {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static ApiStore instance = new ApiStore();

    public static ApiStore getInstance() {
        return instance;
    }

    /**
     * Maps the integer result codes used by the server to names: 0 for success, the 1000s for
     * client errors, the 2000s for server errors, the 3000s for other errors, 9999 for unknown
     * errors, and 10000, which this class uses when a response arrives without a body.
     */
    public enum ResultStatus {
        SUCCESS(0, "SUCCESS"),

        CLIENT_ERROR(1000, "CLIENT_ERROR"),
        INVALID_ID_PASSWORD(1001, "INVALID_ID_PASSWORD"),
        AUTHENTICATION_ERROR(1002, "AUTHENTICATION_ERROR"),
        UNAUTHORIZED(1004, "UNAUTHORIZED"),
        BAD_PARAMETER(1011, "BAD_PARAMETER"),
        BAD_REQUEST(1012, "BAD_REQUEST"),
        DATA_NOT_FOUND(1013, "DATA_NOT_FOUND"),
        DATA_DUPLICATED(1014, "DATA_DUPLICATED"),

        UNKNOWN_CLIENT_ERROR(1999, "UNKNOWN_CLIENT_ERROR"),

        SERVER_ERROR(2000, "SERVER_ERROR"),
        INTERNAL_ERROR(2001, "INTERNAL_SERVER_ERROR"),
        SERVER_TIMEOUT(2002, "SERVER_TIMEOUT"),
        ILLEGAL_ARGUMENT(2003, "ILLEGAL_ARGUMENT"),
        CONNECT_ERROR(2010, "CONNECT_ERROR"),

        UNKNOWN_SERVER_ERROR(2999, "UNKNOWN_SERVER_ERROR"),

        ETC_ERROR(3000, "ETC_ERROR"),
        UNKNOWN_ETC_ERROR(3999, "UNKNOWN_ETC_ERROR"),

        UNKNOWN_ERROR(9999, "UNKNOWN_ERROR"),
        BODY_ISNULL(10000, "Body is null"),;;

        private int code;
        /**
         * For most constants the message repeats the constant name, but INTERNAL_ERROR carries
         * "INTERNAL_SERVER_ERROR" and BODY_ISNULL carries "Body is null";
         * ApiException(ResultStatus) uses this text as its exception message.
         */
        private String message;

        private ResultStatus(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Linear scan over all constants, returning the first one with an equal code; a code with
         * no constant, such as 1003, returns null, so callers must check for null before using the
         * result.
         */
        public static ResultStatus fromCode(int code) {
            for (ResultStatus resultStatus : ResultStatus.values()) {
                if (resultStatus.code == code) {
                    return resultStatus;
                }
            }
            return null;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Failure type passed to ApiCallback.onFailed; because it is an IOException, it can also reach
     * the IOException handlers in the blocking getters, and handleApiError reads its code to
     * detect UNAUTHORIZED (1004).
     */
    public static class ApiException extends IOException {
        private int code = -1;

        /**
         * Raw form used when the code does not come from ResultStatus; each constructor overwrites
         * the -1 default.
         */
        public ApiException(int code, String msg) {
            super(msg);
            this.code = code;
        }

        /**
         * Takes both code and message from the status, e.g. new ApiException(BODY_ISNULL) gives
         * code 10000 and message "Body is null".
         */
        public ApiException(ResultStatus resultStatus) {
            super(resultStatus.getMessage());
            this.code = resultStatus.getCode();
        }

        /**
         * Keeps the status code but replaces the message; in this class it is used with
         * UNKNOWN_ERROR, so getCode returns 9999 while the message carries the server's error text
         * or a description of the failed step.
         */
        public ApiException(ResultStatus resultStatus, String msg) {
            super(msg);
            this.code = resultStatus.getCode();
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * onFailed may receive null: getPushEnabled and getUserChoiceInfo pass null when the body is
     * missing or malformed. Implementations must accept that.
     */
    public interface ApiCallback<T> {
        /**
         * Receives the parsed result; its type depends on the method, and several methods pass
         * null here on success (updateProfile, deleteReviewItem, and getPurchaseInfo2 when the
         * array is empty).
         */
        void onSuccess(T data);

        /**
         * Receives a JSONException, an IOException from the transport, or an ApiException holding
         * the result code.
         */
        void onFailed(Throwable tr);
    }

    /**
     * Reads the session flag first; when the flag is false but the cookie store still holds an
     * "authMode" cookie, it restores the flag and reports a session, so the next call skips the
     * cookie check.
     */
    private boolean isGuestLoggedIn() {
        boolean loged = SolveRioApp2.getPreferences().getBoolean("pref_check_guest_loged", false);
        if (loged) {
            return true;
        }

        // 예외 상황이지만, 만약 authMode이 쿠키인 경우 true 로 설정
        if (RemoteStoreManager.getInstance().hasCookie("authMode")) {
            // apply() is enough here because the method returns true directly and does not reread
            // the preference.
            SolveRioApp2.getPreferences().edit().putBoolean("pref_check_guest_loged", true).apply();
            return true;
        }
        return false;
    }

    /**
     * Blocking login used by getWatchFaceList and getHome. It returns true only when the body
     * carries authMode GUEST_LOGIN or NEO_ID_LOGIN, and then sets the session flag. An error body,
     * a missing key, any other authMode, or a transport failure returns false and leaves the flag
     * as it was.
     */
    public boolean guestLoginSync(String uuid, String authKey) {

        Call<JSONObject> guestLoginRequest = RemoteStoreManager.getInstance().getStore().guestLogin(uuid, authKey);
        try {
            Response<JSONObject> response = guestLoginRequest.execute();
            // A non-null error body means the server answered with a non-2xx status.
            if (response.errorBody() != null) {
                try {
                    // The error text is read and dropped; string() consumes and closes the error
                    // body.
                    response.errorBody().string();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if (response.body() != null) {
                String authMode = null;
                String uuidResult = null;

                JSONObject jsonObject = response.body();
                try {
                    authMode = jsonObject.getString("authMode");
                    // getString throws when the key is absent, so a response without "uuid"
                    // returns false even when authMode is valid.
                    uuidResult = jsonObject.getString("uuid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
                if ("GUEST_LOGIN".equals(authMode) || "NEO_ID_LOGIN".equals(authMode)) {
                    SolveRioApp2.getPreferences().edit().putBoolean("pref_check_guest_loged", true).apply();
                    return true;
                }
            }
        } catch (IOException e) {
            // A transport failure is only printed, and the method falls through to false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Async login. On success the callback gets the uuid string from the response. The flag is
     * written with commit(), so it is stored before onSuccess starts the chained request in
     * updateProfile, getConfig2 or sendStatIfGuest.
     */
    public void guestLogin(String uuid, String authKey, final ApiCallback callback) {
        Callback<JSONObject> handler = new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // A non-2xx reply becomes code 9999 carrying the server's text; because its code
                // is not 1004, handleApiError is not called and the session flag is not cleared on
                // this path.
                if (response.errorBody() != null) {
                    try {
                        String error = response.errorBody().string();
                        callback.onFailed(new ApiException(UNKNOWN_ERROR, error));
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailed(e);
                    }
                    return;
                }

                if (response.body() != null) {
                    String authMode = null;
                    String uuid = null;

                    JSONObject jsonObject = response.body();
                    try {
                        authMode = jsonObject.getString("authMode");
                        uuid = jsonObject.getString("uuid");
                    } catch (JSONException e) {
                        callback.onFailed(e);
                        return;
                    }
                    // Both accepted modes set the same flag. Any other authMode fails, with the
                    // value placed in the message so the log shows what the server returned.
                    if ("GUEST_LOGIN".equals(authMode) || "NEO_ID_LOGIN".equals(authMode)) {
                        SolveRioApp2.getPreferences().edit().putBoolean("pref_check_guest_loged", true).commit();
                        callback.onSuccess(uuid);
                        return;
                    }
                    callback.onFailed(new ApiException(UNKNOWN_ERROR, "guestLogin Failed : " + authMode));
                    return;
                }
                // Reached for a 2xx reply whose body could not be converted or was empty.
                callback.onFailed(new ApiException(UNKNOWN_ERROR, "guestLogin is null "));
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Transport failures first go through handleApiError, which clears the session
                // flag when the failure is an UNAUTHORIZED ApiException, and are then passed to
                // the caller.
                handleApiError(call, t);
                callback.onFailed(t);
            }
        };

        RemoteStoreManager.getInstance().getStore().guestLogin(uuid, authKey).enqueue(handler);
    }

    /**
     * Fire-and-forget registration of the push token together with the device uuid, app version,
     * language and time zone; a reply of any status is ignored, and only transport failures are
     * logged.
     */
    public void registerPushToken(String token) {
        String uuid = SolveRioApp.getUuid();
        String appVersion = SolveRioApp2.getAppVersion();
        String timeZone = WatchSettings.getTimeZone();
        String language = SolveRioApp2.getLanguage();

        Callback<Void> handler = new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleApiError(call, t);
            }
        };

        RemoteStoreManager.getInstance().getStore().registerPushToken(uuid, token, appVersion, language, timeZone).enqueue(handler);
    }

    /**
     * Reports a received push back to the server; canceled is sent unchanged as an integer, and
     * the reply is ignored.
     */
    public void sendPushCallback(String pushId, int canceled) {
        String uuid = SolveRioApp.getUuid();

        Callback<Void> handler = new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleApiError(call, t);
            }
        };

        RemoteStoreManager.getInstance().getStore().receivePushCallback(uuid, pushId, canceled).enqueue(handler);
    }

    /**
     * 서버 푸시 온/오프 싱크.
     * uuid 에 대한 별도의 체크 없이, 마켓 푸시 온오프 설정 값을 그대로 보내서 설정토록 함.
     */
    public void setPushEnabled(boolean pushEnabled, final ApiCallback<Boolean> callback) {
        // The callback may be null; it is checked before each use on the success path.
        final String uuid = SolveRioApp.getUuid();

        RemoteStoreManager.getInstance().getStore().setPushEnableInfo(uuid, pushEnabled ? "true" : "false").enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only a response without an error body reports success. An error response or a
                // transport failure calls neither callback method, so a caller that waits for the
                // callback gets no signal in those cases.
                if (response.errorBody() == null) {
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleApiError(call, t);
            }
        });
    }

    /**
     * 서버 푸시 온/오프 정보를 확인하는 API
     */
    public void getPushEnabled(final ApiCallback<Boolean> callback) {
        // Reads the server-side push setting from the boolean "pushToReceive" in the response
        // body.
        final String uuid = SolveRioApp.getUuid();

        RemoteStoreManager.getInstance().getStore().getPushEnableInfo(uuid).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.errorBody() == null) {
                    if (callback != null) {
                        JSONObject jsonObject = response.body();
                        if (jsonObject != null) {
                            try {
                                boolean pushToReceive = jsonObject.getBoolean("pushToReceive");
                                callback.onSuccess(pushToReceive);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Every failed check above falls through to this line: an error body, a null body,
                // a missing or non-boolean key, and also the case where callback is null.
                callback.onFailed(null);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // This path does not go through handleApiError, so an UNAUTHORIZED failure here
                // leaves the session flag set.
                callback.onFailed(t);
            }
        });
    }

    /**
     * Exchanges an SNS access token for a NEO_ID session. On success the callback gets a
     * three-element array in the order neoId, neoIdAccessToken, designer. designer is null when
     * the body has no "designer" key, while the other two keys are required. Unlike guestLogin,
     * this method does not set the session flag.
     */
    public void snsLogin(String accessToken, String snsType, String snsId, String snsProfile, final ApiCallback<String[]> callback) {
        Callback<JSONObject> handler = new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response != null && response.errorBody() == null) {
                    if (response.body() != null) {
                        String authMode = null;
                        String neoIdAccessToken = null;
                        String neoId = null;
                        String designer = null;

                        JSONObject jsonObject = response.body();
                        try {
                            authMode = jsonObject.getString("authMode");
                            neoIdAccessToken = jsonObject.getString("neoIdAccessToken");
                            neoId = jsonObject.getString("neoId");
                            if (jsonObject.has("designer")) {
                                designer = jsonObject.getString("designer");
                            }
                        } catch (JSONException e) {
                            callback.onFailed(e);
                            return;
                        }
                        if ("GUEST_LOGIN".equals(authMode) || "NEO_ID_LOGIN".equals(authMode)) {
                            // Array order matters to callers: index 0 is neoId, index 1 is the
                            // access token, and index 2 is the optional designer value.
                            callback.onSuccess(new String[]{neoId, neoIdAccessToken, designer});
                            return;
                        }
                        callback.onFailed(new ApiException(UNKNOWN_ERROR, "snsLogin Failed : " + authMode));
                        return;
                    }
                    // The response itself is appended to the message so that status and URL show
                    // up in the failure text.
                    callback.onFailed(new ApiException(UNKNOWN_ERROR, "snsLogin is null " + response));
                    return;
                }
                // Reached when the response carries an error body; its text becomes an
                // ApiException with code 9999.
                try {
                    String error = response.errorBody().string();
                    callback.onFailed(new ApiException(UNKNOWN_ERROR, error));
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailed(e);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleApiError(call, t);
                callback.onFailed(t);
            }
        };

        RemoteStoreManager.getInstance().getStore().snsLogin(accessToken, snsType, snsId, snsProfile).enqueue(handler);
    }

    /**
     * Makes sure a session exists before the profile update: with the flag set, the update is sent
     * directly; otherwise guestLogin runs first, and its failure is passed to the same callback.
     */
    public void updateProfile(final String accessToken, final String snsType, final String snsId, final String snsProfile, final ApiCallback<Void> callback) {
        if (isGuestLoggedIn()) {
            updateProfileRemote(accessToken, snsType, snsId, snsProfile, callback);
        } else {
            // A raw ApiCallback is used because the uuid that guestLogin passes to onSuccess is
            // not needed; only the fact that the login succeeded matters.
            guestLogin(SolveRioApp.getUuid(), SolveRioApp.getAuthKey(), new ApiCallback() {

                @Override
                public void onSuccess(Object data) {
                    updateProfileRemote(accessToken, snsType, snsId, snsProfile, callback);
                }

                @Override
                public void onFailed(Throwable tr) {
                    callback.onFailed(tr);
                }
            });
        }
    }

    /**
     * The server replies with a bare integer result code, and only 0 counts as success. Any other
     * value, or a missing body, fails with the value in the message, e.g. a body of 1013 gives
     * "sns profile update Failed : 1013".
     */
    private void updateProfileRemote(String accessToken, String snsType, final String snsId, String snsProfile, final ApiCallback<Void> callback) {
        Callback<Integer> apiCallback = new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                // The null check must come first: comparing the Integer with the int unboxes it,
                // and a null body would throw a NullPointerException.
                if (response.body() != null && response.body() == ResultStatus.SUCCESS.getCode()) {
                    callback.onSuccess(null);
                    return;
                }
                callback.onFailed(new ApiException(UNKNOWN_ERROR, "sns profile update Failed : " + response.body()));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                handleApiError(call, t);
                callback.onFailed(t);
            }
        };

        RemoteStoreManager.getInstance().getStore().updateProfile(SolveRioApp.getUuid(), accessToken, snsType, snsId, snsProfile).enqueue(apiCallback);
    }

    /**
     * Confirms that the stored session is still a NEO_ID login; unlike the login calls,
     * GUEST_LOGIN is rejected here. On success the flag is written with commit() before onSuccess,
     * so follow-up calls see it.
     */
    public void snsSessionCheck(final ApiCallback<Void> callback) {
        String uuid = SolveRioApp.getUuid();
        Callback<JSONObject> handler = new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response != null && response.errorBody() == null) {
                    if (response.body() != null) {
                        String authMode = null;

                        JSONObject jsonObject = response.body();
                        try {
                            authMode = jsonObject.getString("authMode");
                        } catch (JSONException e) {
                            callback.onFailed(e);
                            return;
                        }
                        if ("NEO_ID_LOGIN".equals(authMode)) {
                            SolveRioApp2.getPreferences().edit().putBoolean("pref_check_guest_loged", true).commit();
                            callback.onSuccess(null);
                            return;
                        }
                        callback.onFailed(new ApiException(UNKNOWN_ERROR, "sessionCheck Failed : " + authMode));
                        return;
                    }
                    callback.onFailed(new ApiException(UNKNOWN_ERROR, "sessionCheck is Null"));
                    return;
                }
                // Reached when the response carries an error body; its text is reported with code
                // 9999.
                try {
                    String error = response.errorBody().string();
                    callback.onFailed(new ApiException(UNKNOWN_ERROR, error));
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailed(e);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleApiError(call, t);
                callback.onFailed(t);
            }
        };

        RemoteStoreManager.getInstance().getStore().snsSessionCheck(uuid).enqueue(handler);
    }

    /**
     * Follows the result-code pattern shared by the review and like calls: a body of 0 gives
     * onSuccess(true), any other integer gives code 9999 with "Failed Code [n]", and a missing
     * body (which includes every non-2xx reply, since Retrofit leaves body null for those) gives
     * BODY_ISNULL, code 10000.
     */
    public void createReview(String watchfaceId, String score, String contents, final ApiCallback<Boolean> callback) {
        String uuid = SolveRioApp.getUuid();
        Callback<Integer> handler = new Callback<Integer>() {

            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response != null && response.body() != null) {
                    // isSuccess takes an int, so the Integer body is unboxed here; the null check
                    // on the line above prevents a NullPointerException.
                    if (isSuccess(response.body())) {
                        callback.onSuccess(true);
                        return;
                    }
                    callback.onFailed(new ApiException(UNKNOWN_ERROR, "Failed Code [" + response.body() + "]"));
                    return;
                }
                callback.onFailed(new ApiException(BODY_ISNULL));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                handleApiError(call, t);
                callback.onFailed(t);
            }
        };

        RemoteStoreManager.getInstance().getStore().createReview(uuid, watchfaceId, score, contents).enqueue(handler);
    }

    /**
     * Same result-code handling as createReview, with the review id added so the server can find
     * the existing entry.
     */
    public void updateReviewItem(String watchfaceId, String reviewId, String score, String contents, final ApiCallback<Boolean> callback) {
        String uuid = SolveRioApp.getUuid();
        Callback<Integer> handler = new Callback<Integer>() {

            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response != null && response.body() != null) {
                    if (isSuccess(response.body())) {
                        callback.onSuccess(true);
                        return;
                    }
                    callback.onFailed(new ApiException(UNKNOWN_ERROR, "Failed Code [" + response.body() + "]"));
                    return;
                }
                callback.onFailed(new ApiException(BODY_ISNULL));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                handleApiError(call, t);
                callback.onFailed(t);
            }
        };

        RemoteStoreManager.getInstance().getStore().updateReviewItem(uuid, watchfaceId, reviewId, score, contents).enqueue(handler);
    }

    /**
     * Adds a like of the given type; the type is sent through LikeType.getValue(), placed before
     * the key.
     */
    public void createLike(String likeKey, LikeManager.LikeType likeType, final ApiCallback<Boolean> callback) {
        String uuid = SolveRioApp.getUuid();
        Callback<Integer> handler = new Callback<Integer>() {

            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response != null && response.body() != null) {
                    if (isSuccess(response.body())) {
                        callback.onSuccess(true);
                        return;
                    }
                    callback.onFailed(new ApiException(UNKNOWN_ERROR, "Failed Code [" + response.body() + "]"));
                    return;
                }
                callback.onFailed(new ApiException(BODY_ISNULL));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                handleApiError(call, t);
                callback.onFailed(t);
            }
        };

        RemoteStoreManager.getInstance().getStore().createLike(uuid, likeType.getValue(), likeKey).enqueue(handler);
    }

    /**
     * Removes a like. Despite the parameter name, the id is sent in the same position as
     * createLike's likeKey, so any liked target's key fits here.
     */
    public void deleteLike(String watchfaceId, LikeManager.LikeType likeType, final ApiCallback<Boolean> callback) {
        String uuid = SolveRioApp.getUuid();
        Callback<Integer> handler = new Callback<Integer>() {

            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response != null && response.body() != null) {
                    if (isSuccess(response.body())) {
                        callback.onSuccess(true);
                        return;
                    }
                    callback.onFailed(new ApiException(UNKNOWN_ERROR, "Failed Code [" + response.body() + "]"));
                    return;
                }
                callback.onFailed(new ApiException(BODY_ISNULL));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                handleApiError(call, t);
                callback.onFailed(t);
            }
        };

        // Type value before target id, as in createLike.
        RemoteStoreManager.getInstance().getStore().deleteLike(uuid, likeType.getValue(), watchfaceId).enqueue(handler);
    }

    /**
     * Blocking fetch that first makes sure a session exists, logging in synchronously when the
     * flag is unset. It returns null when that login fails or the request fails, and the list from
     * fetchWatchFaceList otherwise.
     */
    public List<WatchFaceRealmObject> getWatchFaceList(final boolean clean, final String targetPlatform, String categoryId, final int page) {
        if (isGuestLoggedIn()) {
            return fetchWatchFaceList(clean, targetPlatform, categoryId, page);
        }
        if (guestLoginSync(SolveRioApp.getUuid(), SolveRioApp.getAuthKey())) {
            return fetchWatchFaceList(clean, targetPlatform, categoryId, page);
        }
        return null;
    }

    /**
     * clean selects requestWatchfaceListWithClean in place of requestWatchfaceList; both take the
     * same uuid, platform, category, page and language arguments.
     */
    private List<WatchFaceRealmObject> fetchWatchFaceList(final boolean clean, final String targetPlatform, String categoryId, final int page) {
        String uuid = SolveRioApp.getUuid();
        Call<List<WatchFaceRealmObject>> requestWatchfaceList;
        if (clean) {
            requestWatchfaceList = RemoteStoreManager.getInstance().getStore().requestWatchfaceListWithClean(uuid, targetPlatform, categoryId, page, SolveRioApp2.getLanguage());
        } else {
            requestWatchfaceList = RemoteStoreManager.getInstance().getStore().requestWatchfaceList(uuid, targetPlatform, categoryId, page, SolveRioApp2.getLanguage());
        }
        try {
            Response<List<WatchFaceRealmObject>> response = requestWatchfaceList.execute();
            if (response != null && response.body() != null) {
                return response.body();
            }
            // A reply without a body gives an empty list, so null from this method means only that
            // the request itself threw.
            return new ArrayList<>();
        } catch (IOException e) {
            // Any IOException, including an ApiException raised during the call, goes to
            // handleApiError, which may clear the session flag.
            handleApiError(requestWatchfaceList, e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Has no session check, unlike getWatchFaceList; clean chooses the "WithClean" endpoint, and
     * the platform version is sent with the uuid.
     */
    public List<DesignerRealmObject> getDesigners(boolean clean) {
        String uuid = SolveRioApp.getUuid();

        Call<List<DesignerRealmObject>> requestDesigner;
        if (clean) {
            requestDesigner = RemoteStoreManager.getInstance().getStore().requestDesignerWithClean(uuid, SolveRioApp.getPlatformVersion());
        } else {
            requestDesigner = RemoteStoreManager.getInstance().getStore().requestDesigner(uuid, SolveRioApp.getPlatformVersion());
        }

        try {
            Response<List<DesignerRealmObject>> response = requestDesigner.execute();
            if (response != null && response.body() != null) {
                return response.body();
            }
            // An empty list means the reply had no body; null, returned below, means the call
            // threw.
            return new ArrayList<>();
        } catch (IOException e) {
            handleApiError(requestDesigner, e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same shape as getDesigners, but the brand endpoints take only the uuid.
     */
    public List<BrandRealmObject> getBrands(boolean clean) {
        String uuid = SolveRioApp.getUuid();
        Call<List<BrandRealmObject>> requestBrand;
        if (clean) {
            requestBrand = RemoteStoreManager.getInstance().getStore().requestBrandWithClean(uuid);
        } else {
            requestBrand = RemoteStoreManager.getInstance().getStore().requestBrand(uuid);
        }

        try {
            Response<List<BrandRealmObject>> response = requestBrand.execute();
            if (response != null && response.body() != null) {
                return response.body();
            }
            return new ArrayList<>();
        } catch (IOException e) {
            handleApiError(requestBrand, e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same shape as getBrands, for categories; an empty list is returned when no body arrives, and
     * null when the call throws.
     */
    public List<CategoryRealmObject> getCategories(boolean clean) {
        String uuid = SolveRioApp.getUuid();
        Call<List<CategoryRealmObject>> requestCategory;
        if (clean) {
            requestCategory = RemoteStoreManager.getInstance().getStore().requestCategoryWithClean(uuid);
        } else {
            requestCategory = RemoteStoreManager.getInstance().getStore().requestCategory(uuid);
        }

        try {
            Response<List<CategoryRealmObject>> response = requestCategory.execute();
            if (response != null && response.body() != null) {
                return response.body();
            }
            return new ArrayList<>();
        } catch (IOException e) {
            handleApiError(requestCategory, e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Has no clean variant; the help list is requested for the platform version and app language.
     */
    public List<HelpRealmObject> getHelps() {
        String uuid = SolveRioApp.getUuid();
        Call<List<HelpRealmObject>> requestHelp = RemoteStoreManager.getInstance().getStore().requestHelp(uuid, SolveRioApp.getPlatformVersion(), SolveRioApp2.getLanguage());

        try {
            Response<List<HelpRealmObject>> response = requestHelp.execute();
            if (response != null && response.body() != null) {
                return response.body();
            }
            return new ArrayList<>();
        } catch (IOException e) {
            handleApiError(requestHelp, e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts notices through a plain OkHttp request instead of the Retrofit service. The URL is
     * built from the base URL and the default locale, e.g. an en_US device sends
     * countryCode=US&languageCode=en. The reply is converted with the same RealmListConverter used
     * for list responses, and its size is returned. Any exception gives 0, so 0 can mean either no
     * notices or a failure.
     */
    public int getNoticeCount(boolean clean) {
        int cnt = 0;
        String countryCode = Locale.getDefault().getCountry();
        String languageCode = Locale.getDefault().getLanguage();

        String url = RemoteStoreManager.getInstance().getBaseUrl();
        Request request;
        try {
            url += "/notice/listNotice.json?serviceCode=solverio&countryCode=" + countryCode + "&languageCode=" + languageCode + "&osType=android";
            // The default User-Agent is removed before the WebView one is added, so the request
            // carries exactly one User-Agent header.
            request = new Request.Builder()
                    .url(url)
                    .get()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", WebSettings.getDefaultUserAgent(AppContextHolder.getContext()))
                    .build();

            // try-with-resources closes the OkHttp response, and with it the body, once the count
            // has been taken; the cookie client sends the session cookies with the request.
            try (okhttp3.Response response = RemoteStoreManager.getInstance().getCookieClient().newCall(request).execute()) {
            if (response.isSuccessful() && response != null) {
                // The override changes only where the array is read: the notices sit under
                // "noticeList" in a JSON object, not at the top level of the body. A parse failure
                // is logged and returns null.
                ResponseBodyConverterFactory.RealmListConverter converter = new ResponseBodyConverterFactory.RealmListConverter(request.url().toString(), NoticeRealmObject.class, clean) {
                    @Override
                    protected JSONArray parseArrayResult(String stringBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(stringBody);
                            return jsonObject.getJSONArray("noticeList");
                        } catch (JSONException e) {
                            WmLogger.e(WmLogger.TAG.API, e);
                        }

                        return null;
                    }
                };

                List<NoticeRealmObject> items = (List<NoticeRealmObject>) converter.convert(response.body());
                // If the converter returns null, the NullPointerException thrown here is caught by
                // the outer catch, and the count stays 0.
                cnt += items.size();
            }
            }
        } catch (Exception e) {
            WmLogger.e(WmLogger.TAG.API, e);
        }
        return cnt;
    }

    /**
     * Same login-first flow as getWatchFaceList, except that the auth key comes from getAuthKeyFor
     * with the application context, not from getAuthKey.
     */
    public JSONArray getHome() {
        if (isGuestLoggedIn()) {
            return fetchHome();
        }
        if (guestLoginSync(SolveRioApp.getUuid(), SolveRioApp.getAuthKeyFor(AppContextHolder.getContext()))) {
            return fetchHome();
        }
        return null;
    }

    /**
     * Unlike the list getters, a reply without a body returns null here, the same result as a
     * failed request.
     */
    private JSONArray fetchHome() {
        String uuid = SolveRioApp.getUuid();
        Call<JSONArray> requestHome = RemoteStoreManager.getInstance().getStore().requestHome(uuid, SolveRioApp.getVersionCode());

        try {
            Response<JSONArray> response = requestHome.execute();
            if (response != null && response.body() != null) {
                return response.body();
            }
        } catch (IOException e) {
            handleApiError(requestHome, e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the call without executing it, so the caller chooses execute or enqueue and handles
     * errors itself; handleApiError is not involved.
     */
    public Call<List<ReviewRealmObject>> getReviewList(String watchfaceId) {
        String uuid = SolveRioApp.getUuid();
        Call<List<ReviewRealmObject>> call = RemoteStoreManager.getInstance().getStore().getReviewList(uuid, watchfaceId);

        return call;
    }

    /**
     * Passes the converted review through unchanged; a missing body, which includes every non-2xx
     * reply, gives BODY_ISNULL.
     */
    public void getReviewItem(String reviewId, final ApiCallback<ReviewRealmObject> callback) {
        String uuid = SolveRioApp.getUuid();
        Callback<ReviewRealmObject> handler = new Callback<ReviewRealmObject>() {
            @Override
            public void onResponse(Call<ReviewRealmObject> call, Response<ReviewRealmObject> response) {
                if (response != null && response.body() != null) {
                    callback.onSuccess(response.body());
                    return;
                }
                callback.onFailed(new ApiException(BODY_ISNULL));
            }

            @Override
            public void onFailure(Call<ReviewRealmObject> call, Throwable t) {
                handleApiError(call, t);
                callback.onFailed(t);
            }
        };

        RemoteStoreManager.getInstance().getStore().getReviewItem(uuid, reviewId).enqueue(handler);
    }

    /**
     * Same result-code check as createReview; success delivers onSuccess(null), so the callback
     * has no data to read.
     */
    public void deleteReviewItem(String reviewId, final ApiCallback<Void> callback) {
        String uuid = SolveRioApp.getUuid();
        Callback<Integer> handler = new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response != null && response.body() != null) {
                    if (isSuccess(response.body())) {
                        callback.onSuccess(null);
                        return;
                    }
                    callback.onFailed(new ApiException(ResultStatus.UNKNOWN_ERROR, "body is invalid [" + response.body() + "]"));
                    return;
                }
                callback.onFailed(new ApiException(BODY_ISNULL));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                handleApiError(call, t);
                callback.onFailed(t);
            }
        };

        RemoteStoreManager.getInstance().getStore().deleteReviewItem(uuid, reviewId).enqueue(handler);
    }

    /**
     * Blocking fetch that turns each array element's "type" and "target" strings into a Pair, e.g.
     * [{"type":"a","target":"b"}] gives one Pair("a","b"). It returns null on a missing body and
     * on any exception.
     */
    public List<Pair<String, String>> getLikeList(final String categoryList) {
        String uuid = SolveRioApp.getUuid();
        Call<JSONArray> call = RemoteStoreManager.getInstance().getStore().getLikeList(uuid, categoryList);

        try {
            Response<JSONArray> response = call.execute();
            if (response != null && response.body() != null) {
                JSONArray array = response.body();
                List<Pair<String, String>> likes = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String type = object.getString("type");
                    String target = object.getString("target");
                    likes.add(new Pair(type, target));
                }
                return likes;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Passes the converted notice list through unchanged; a missing body gives BODY_ISNULL.
     */
    public void getPopupNotices(final ApiCallback<List<PopupNotice>> callback) {
        String uuid = SolveRioApp.getUuid();
        Callback<List<PopupNotice>> handler = new Callback<List<PopupNotice>>() {
            @Override
            public void onResponse(Call<List<PopupNotice>> call, Response<List<PopupNotice>> response) {
                if (response != null && response.body() != null) {
                    callback.onSuccess(response.body());
                    return;
                }
                callback.onFailed(new ApiException(BODY_ISNULL));
            }

            @Override
            public void onFailure(Call<List<PopupNotice>> call, Throwable t) {
                handleApiError(call, t);
                callback.onFailed(t);
            }
        };

        // The literal 18214 is also sent by sendDeviceInfo.
        RemoteStoreManager.getInstance().getStore().getPopupNoticeList(uuid, 18214).enqueue(handler);
    }

    /**
     * Makes sure a session exists before fetching the config, logging in asynchronously first when
     * needed; a login failure reaches the same callback.
     */
    public void getConfig2(final ApiCallback<JSONObject> callback) {
        if (isGuestLoggedIn()) {
            fetchConfig(callback);
        } else {
            guestLogin(SolveRioApp.getUuid(), SolveRioApp.getAuthKey(), new ApiCallback() {

                @Override
                public void onSuccess(Object data) {
                    fetchConfig(callback);
                }

                @Override
                public void onFailed(Throwable tr) {
                    callback.onFailed(tr);
                }
            });
        }
    }

    /**
     * Requests the "MAIN" config in the app language and hands back only the first element of the
     * returned array; an empty array makes getJSONObject(0) throw, which is reported as a
     * JSONException.
     */
    private void fetchConfig(final ApiCallback<JSONObject> callback) {
        String uuid = SolveRioApp.getUuid();
        Callback<JSONArray> handler = new Callback<JSONArray>() {
            @Override
            public void onResponse(Call<JSONArray> call, Response<JSONArray> response) {
                if (response != null && response.body() != null) {
                    try {
                        callback.onSuccess(response.body().getJSONObject(0));
                    } catch (JSONException e) {
                        callback.onFailed(e);
                    }
                    return;
                }
                callback.onFailed(new ApiException(BODY_ISNULL));
            }

            @Override
            public void onFailure(Call<JSONArray> call, Throwable t) {
                handleApiError(call, t);
                callback.onFailed(t);
            }
        };

        RemoteStoreManager.getInstance().getStore().getConfig(uuid, "MAIN", SolveRioApp2.getLanguage()).enqueue(handler);
    }

    /**
     * The callback may be null and is checked on every path. A non-empty array delivers its first
     * object. An empty array, or a first element that is not an object, delivers onSuccess(null),
     * so callers must accept null data. A missing body gives BODY_ISNULL.
     */
    public void getPurchaseInfo2(final ApiCallback<JSONObject> callback) {
        String uuid = SolveRioApp.getUuid();
        Callback<JSONArray> handler = new Callback<JSONArray>() {
            @Override
            public void onResponse(Call<JSONArray> call, Response<JSONArray> response) {
                if (response != null && response.body() != null) {
                    JSONArray array = response.body();
                    if (array != null && array.length() > 0) {
                        try {
                            if (callback != null) {
                                callback.onSuccess(array.getJSONObject(0));
                            }
                            return;
                        } catch (JSONException e) {
                            // A first element that is not an object is logged, and control falls
                            // through to the empty-array handling below.
                            WmLogger.e(WmLogger.TAG.API, e);
                        }
                    }
                    if (callback != null) {
                        if (!response.isSuccessful()) {
                            callback.onFailed(new ApiException(ResultStatus.UNKNOWN_ERROR, "purchase json : " + response));
                        } else {
                            callback.onSuccess(null);
                        }
                    }
                    return;
                }

                if (callback != null) {
                    callback.onFailed(new ApiException(BODY_ISNULL));
                }
            }

            @Override
            public void onFailure(Call<JSONArray> call, Throwable t) {
                handleApiError(call, t);
                if (callback != null) {
                    callback.onFailed(t);
                }
            }
        };

        RemoteStoreManager.getInstance().getStore().getPurchaseInfo(uuid).enqueue(handler);
    }

    /**
     * Reports a purchase. The date is formatted as "yyyy-MM-dd HH:mm:ss.SSS" in the Asia/Seoul
     * zone. DateFormatUtils is tried first; if it throws, SimpleDateFormat is used with the same
     * pattern and zone, and if that also throws, or the date is null, the field is sent as null.
     * Enum arguments are sent by name, with null kept as null.
     */
    public void setPurchaseInfo2(String watchface, BillingFactory.BillingType billingType, String billingId, String orderId, BillingFactory.Status status, Date purchaseDate, final ApiCallback<Boolean> callback) {
        String purchaseDateStr = null;

        if (purchaseDate != null) {
            try {
                String formatPattern = "yyyy-MM-dd HH:mm:ss.SSS";
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Seoul");

                purchaseDateStr = DateFormatUtils.format(purchaseDate, formatPattern, timeZone);
            } catch (Throwable e) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
                    purchaseDateStr = sdf.format(purchaseDate);
                } catch (Throwable ignore) {
                }
            }
        }

        String uuid = SolveRioApp.getUuid();
        Callback<Integer> handler = new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response != null && response.body() != null) {
                    if (isSuccess(response.body())) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                        return;
                    }

                    if (callback != null) {
                        callback.onFailed(new ApiException(UNKNOWN_ERROR, "body is invalid [" + response.body() + "]"));
                    }
                    return;
                }

                if (callback != null) {
                    callback.onFailed(new ApiException(BODY_ISNULL));
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                handleApiError(call, t);
                callback.onFailed(t);
            }
        };

        // The app version code is sent with every purchase record, ahead of the purchase fields.
        RemoteStoreManager.getInstance().getStore().setPurchaseInfo(uuid, SolveRioApp.getVersionCode(), watchface,
                billingType == null ? null : billingType.name(),
                billingId, orderId, status == null ? null : status.name(), purchaseDateStr).enqueue(handler);
    }

    /**
     * Passes the server's integer result straight to onSuccess without checking it against
     * SUCCESS, so the caller decides what each code means, e.g. 0 against 1013. A transport
     * failure only goes to handleApiError, and the callback is not called for it.
     */
    public void registerPromotionCode2(final String promotionCode, final ApiCallback<Integer> callback) {
        String uuid = SolveRioApp.getUuid();
        Callback<Integer> handler = new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response != null && response.body() != null) {
                    callback.onSuccess(response.body());
                    return;
                }
                callback.onFailed(new ApiException(BODY_ISNULL));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                handleApiError(call, t);
            }
        };

        RemoteStoreManager.getInstance().getStore().registerPromotionCode(uuid, promotionCode).enqueue(handler);
    }

    /**
     * Success requires an "endDate" that parses; the Pair's first value is always 0, and its
     * second is the parsed end date. A missing key or an unparseable value fails with "EndDate is
     * Null".
     */
    public void checkPromotionCode2(String promotionCode, final ApiCallback<Pair<Integer, Date>> callback) {
        String uuid = SolveRioApp.getUuid();
        Callback<JSONObject> handler = new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response != null && response.body() != null) {
                    JSONObject jsonObject = response.body();
                    Date endDate = parseDate(jsonObject, "endDate");
                    if (endDate != null) {
                        callback.onSuccess(new Pair<Integer, Date>(0, endDate));
                    } else {
                        callback.onFailed(new ApiException(UNKNOWN_ERROR, "EndDate is Null"));
                    }
                    return;
                }
                callback.onFailed(new ApiException(BODY_ISNULL));
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleApiError(call, t);
                callback.onFailed(t);
            }
        };

        RemoteStoreManager.getInstance().getStore().checkPromotionCode(uuid, promotionCode).enqueue(handler);
    }

    /**
     * Returns null when the key is absent or the value does not match the "yyyy-MM-dd'T'HH:mm:ssZ"
     * pattern, where Z expects a numeric offset such as +0900. A new SimpleDateFormat is created
     * on each call because instances of that class must not be shared between threads.
     */
    private Date parseDate(JSONObject object, String key) {
        try {
            if (object.has(key)) {
                String dateStr = object.getString(key);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                return formatter.parse(dateStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only code 0 counts as success; every other code, including the unknown ones that fromCode
     * would map to null, is a failure.
     */
    private static boolean isSuccess(int resultCode) {
        return resultCode == ResultStatus.SUCCESS.getCode();
    }

    /**
     * Reports device details: the manufacturer as the device name, Build.PRODUCT as the model and
     * Build.MODEL as the model number. The platform version is Build.VERSION.CODENAME, which is
     * "REL" on release builds. The locale string is used for the language, e.g. "en_US". The
     * stored install referrer is sent too, or null when none was saved. The reply is ignored.
     */
    public void sendDeviceInfo(final Context context) {
        String deviceName = Build.MANUFACTURER;
        String deviceModel = Build.PRODUCT;
        String modelNumber = Build.MODEL;
        String platformVersion = Build.VERSION.CODENAME;
        String displayLanguage = context.getResources().getConfiguration().locale.toString();
        String displayTimezone = WatchSettings.getTimeZone();
        String referrer = SolveRioApp.getReferrerPreferences(context).getString("referrer", null);
        String appVersion = "3.1.56";

        String uuid = SolveRioApp.getUuid();
        Callback<Integer> handler = new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                handleApiError(call, t);
            }
        };

        // The model number is sent before the device model, the reverse of the order of the local
        // variables.
        RemoteStoreManager.getInstance().getStore().sendDeviceInfo(uuid, appVersion, 18214,
                deviceName, modelNumber, deviceModel, "android", platformVersion, displayLanguage, displayTimezone, referrer).enqueue(handler);
    }

    /**
     * Reports the connected watch. platformType selects a companion package, compared
     * case-insensitively: "android" maps to the Google Play services package and "tizen" to the
     * Samsung accessory package. The installed versionName of that package is sent with the other
     * fields. Any other platform type, or a package that is not installed, sends null for that
     * version.
     */
    public void sendWatchInfo(String watchModelNumber, String wmVersion, String platformVersion, String packName, String platformPatchVersion,
                               String platformType, String checkSum, String hostParticipants) {
        String uuid = SolveRioApp.getUuid();

        String gearManagerPackageName = null;
        if ("android".equalsIgnoreCase(platformType)) {
            gearManagerPackageName = "com.google.android.gms";
        } else if ("tizen".equalsIgnoreCase(platformType)) {
            gearManagerPackageName = "com.samsung.accessory";
        }

        String gearManagerMobileVersion = null;
        if (gearManagerPackageName != null) {
            try {
                PackageManager pm = AppContextHolder.getContext().getPackageManager();
                gearManagerMobileVersion = pm.getPackageInfo(gearManagerPackageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package is only printed, and the report still goes out with a null
                // companion version.
                e.printStackTrace();
            }
        }

        Callback<Integer> handler = new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                handleApiError(call, t);
            }
        };

        RemoteStoreManager.getInstance().getStore().sendWatchInfo(uuid, watchModelNumber, wmVersion, platformVersion, packName, platformType,
                checkSum, hostParticipants, gearManagerMobileVersion, platformPatchVersion).enqueue(handler);
    }

    /**
     * Blocking lookup that returns the non-empty "watchface" string of the first array element, or
     * null otherwise. A null body throws on length() and is caught below, so it also gives null.
     */
    public String getWatchfaceForLDW(String platformType) {
        String platformVersion = SolveRioApp.getPlatformVersion();
        String uuid = SolveRioApp.getUuid();
        Call<JSONArray> call = RemoteStoreManager.getInstance().getStore().requestWatchfaceForLDW(uuid, platformVersion, platformType);

        try {
            Response<JSONArray> response = call.execute();
            JSONArray jsonArray = response.body();
            if (jsonArray.length() > 0) {
                JSONObject jsonObj = jsonArray.getJSONObject(0);
                if (jsonObj.has("watchface")) {
                    String resultUrl = jsonObj.getString("watchface");
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(resultUrl)) {
                        return resultUrl;
                    }
                }
            }
        } catch (Exception e) {
            WmLogger.e(WmLogger.TAG.API, e);
        }

        return null;
    }

    /**
     * Sends the statistic in both branches. When no session exists, it logs in asynchronously
     * first; if that login fails, the failure is only passed to handleApiError and the statistic
     * is dropped.
     */
    public void sendStatIfGuest(final String watchfaceId, final String groupType, final String solverioVersion, final boolean liked, final String platformVersion, final String platformType) {
        if (isGuestLoggedIn()) {
            sendStatInternal(watchfaceId, groupType, solverioVersion, liked, platformVersion, platformType);
        } else {
            guestLogin(SolveRioApp.getUuid(), SolveRioApp.getAuthKey(), new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    sendStatInternal(watchfaceId, groupType, solverioVersion, liked, platformVersion, platformType);
                }

                @Override
                public void onFailed(Throwable tr) {
                    handleApiError(null, tr);
                }
            });
        }
    }

    /**
     * The outer try catches exceptions thrown while the call is built or enqueued and reports them
     * as UNKNOWN_ERROR (9999). The inner try does the same for a body without a "url" string. When
     * callback is null, the request is still sent and its result is discarded.
     */
    public void getShareURL(String shortUrl, String dynamicInfo, String target, String title, boolean isCollected, final ApiCallback<String> callback) {
        try {
            RemoteStoreManager.getInstance().getStore().getShareURL(shortUrl, dynamicInfo, target, title, isCollected).enqueue(new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    try {
                        if (response == null || response.body() == null) {
                            if (callback != null) {
                                callback.onFailed(new ApiException(BODY_ISNULL));
                            }
                            return;
                        }

                        JSONObject result = response.body();
                        if (result != null && callback != null) {
                            String url = result.getString("url");
                            callback.onSuccess(url);
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailed(new ApiException(UNKNOWN_ERROR));
                        }
                    }
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    handleApiError(call, t);
                    if (callback != null) {
                        callback.onFailed(t);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailed(new ApiException(UNKNOWN_ERROR));
            }
        }
    }


    /**
     * Fire-and-forget: the reply and any transport failure are both discarded, without going
     * through handleApiError.
     */
    public void sendPolicy() {
        String uuid = SolveRioApp.getUuid();
        Callback<Void> handler = new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        };

        RemoteStoreManager.getInstance().getStore().sendPolicy(uuid).enqueue(handler);
    }

    /**
     * Sends the user's choice as a boolean; like sendPolicy, it ignores the reply and drops any
     * failure.
     */
    public void sendUserChoiceInfo(boolean isAgree) {
        String uuid = SolveRioApp.getUuid();
        Callback<Void> handler = new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        };

        RemoteStoreManager.getInstance().getStore().sendUserChoiceInfo(uuid, isAgree).enqueue(handler);
    }

    /**
     * Mirrors getPushEnabled, reading the boolean "result" key; every failed check falls through
     * to onFailed(null), and transport failures skip handleApiError.
     */
    public void getUserChoiceInfo(final ApiCallback<Boolean> callback) {
        final String uuid = SolveRioApp.getUuid();

        RemoteStoreManager.getInstance().getStore().getUserChoiceInfo(uuid).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.errorBody() == null) {
                    if (callback != null) {
                        JSONObject jsonObject = response.body();
                        if (jsonObject != null) {
                            try {
                                boolean result = jsonObject.getBoolean("result");
                                callback.onSuccess(result);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                callback.onFailed(null);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                callback.onFailed(t);
            }
        });
    }

    private void sendStatInternal(String watchfaceId, String groupType, String solverioVersion, boolean liked, String platformVersion, String platformType) {
        // The day is formatted in the device's default time zone as an eight-digit yyyyMMdd
        // string, unlike the fixed zone used for purchase dates.
        String baseDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String uuid = SolveRioApp.getUuid();

        Callback<Void> handler = new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleApiError(call, t);
            }
        };

        RemoteStoreManager.getInstance().getStore().sendStat(uuid, watchfaceId, platformType, solverioVersion, groupType, liked, platformVersion, baseDate).enqueue(handler);
    }

    /**
     * The only place the session flag is cleared: an ApiException with code 1004 resets it with
     * commit(), so the next login-first call logs in again. If an "authMode" cookie is still
     * stored, isGuestLoggedIn restores the flag instead. Every other failure is only printed.
     */
    private void handleApiError(Call call, Throwable t) {
        if (t instanceof ApiException) {
            if (((ApiException) t).getCode() == ResultStatus.UNAUTHORIZED.getCode()) {
                SolveRioApp2.getPreferences().edit().putBoolean("pref_check_guest_loged", false).commit();
            }
        }
        t.printStackTrace();
    }
}
