/*
 * Holds the single login coordinator that picks a provider implementation by login type, drives
 * sign-in, sign-out and session checks, and stores the outcome in shared preferences. The
 * constructor registers it on the app event bus, and its @Subscribe methods react to the
 * provider's events, saving or clearing the stored token, id, name and image and posting
 * OnSignChange. The provider in impl is created lazily from a requested code or the stored type
 * (10002 Google, 10001 Facebook), and clearLoginState drops it. A missing stored token means
 * logged out, and the app then falls back to a guest login.
 */
package dd.solverio.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;

import dd.solverio.LikeManager;
import dd.solverio.Stats;
import dd.solverio.SolveRioApp;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.util.WmLogger;
import dd.solverio.store.ApiStore;
import dd.solverio.store.RemoteStoreManager;

import org.apache.commons.lang3.StringUtils;

public class LoginManager {
	/**
	 * Created when the class loads, so bus registration happens then.
	 */
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	/**
	 * Current provider; null until built from a login type, and reset to null by clearLoginState.
	 */
	public LoginBaseImpl impl;

	public LoginManager() {
		SolveRioApp2.getEventBus().register(this);
	}

	/**
	 * A null or empty stored token counts as logged out.
	 */
	public boolean isLoggedIn() {
		return StringUtils.isNotEmpty(getIdToken());
	}

	private void restoreImpl() {
		createImpl(getStoredLoginType());
	}

	/**
	 * Any other type, such as the stored default 0, leaves impl unchanged.
	 */
	private void createImpl(int loginType) {
		if (loginType == 10002) {
			impl = new LoginGoogleImpl();
		} else if (loginType == 10001) {
			impl = new LoginFacebookImpl();
		}
	}

	/**
	 * Returns 0 when nothing is stored, which checkLogin treats as a guest.
	 */
	private int getStoredLoginType() {
		return SolveRioApp2.getPreferences()
				.getInt("KeyLoginStat2", 0);
	}

	public void logout() {
		if (impl == null) {
			restoreImpl();
		}
		if (impl != null) {
			impl.logOut();
		}
	}

	public void signIn(int requestCode, Fragment fragment) {
		// The request code doubles as the login type, so asking for a different provider replaces
		// impl.
		if (impl == null || impl.getLoginRequestCode() != requestCode) {
			createImpl(requestCode);
		}

		if (impl != null) {
			impl.logIn(fragment);
		}
	}

	public void refreshSilently() { // refresh token
		// Captures impl so clearLoginState nulling it cannot affect the running task;
		// refreshAccessToken then runs off the main thread, which its blocking connect needs.
		final LoginBaseImpl current = impl;
		if (current != null) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					current.refreshAccessToken();
					return null;
				}
			}.execute();
		}
	}

	public void checkLogin(final ApiStore.ApiCallback<Void> callback) {
		WmLogger.i(WmLogger.TAG.LOGIN, "[LM] checkLogin : " + getStoredLoginType());
		// Without a provider, stored type 0 means guest: cookies are cleared and a guest login
		// answers the callback. Otherwise the provider is rebuilt and the server session is
		// checked.
		if (impl == null) {
			int loginType = getStoredLoginType();
			if (loginType == 0) {
				RemoteStoreManager.getInstance().clearCookies();
				ApiStore.getInstance().guestLogin(
						SolveRioApp.getGuestId(),
						SolveRioApp.getGuestPassword(),
						new ApiStore.ApiCallback<String>() {
							@Override
							public void onSuccess(String neoId) {
								callback.onSuccess(null);
							}

							@Override
							public void onFailed(Throwable rie) {
								callback.onFailed(rie);
							}
						});
				return;
			} else {
				createImpl(loginType);
			}
		}

		WmLogger.i(WmLogger.TAG.LOGIN, "[LM] checkLogin sessionCheck");
		ApiStore.getInstance().snsSessionCheck(new ApiStore.ApiCallback<Void>() {
			@Override
			public void onSuccess(Void v) {
				WmLogger.i(WmLogger.TAG.LOGIN, "[LM] checkLogin sessionCheck onSuccess");
				// The caller is answered first, then the provider token refreshes in the
				// background.
				callback.onSuccess(null);
				LoginManager.this.refreshSilently();
			}
			@Override
			public void onFailed(Throwable rie) {
				WmLogger.i(WmLogger.TAG.LOGIN, "[LM] checkLogin sessionCheck onFailed");
				// A failed session check clears local login state, tells the user, and falls back
				// to a guest login whose result answers the callback.
				clearLoginState();

				Toast.makeText(AppContextHolder.getContext(), "Your account has been signed out due to authentication failure.",
						Toast.LENGTH_SHORT).show();

				ApiStore.getInstance().guestLogin(SolveRioApp.getGuestId(), SolveRioApp.getGuestPassword(), new ApiStore.ApiCallback<String>() {
					@Override
					public void onSuccess(String result) {
						callback.onSuccess(null);
					}

					@Override
					public void onFailed(Throwable e) {
						callback.onFailed(e);
					}
				});
			}
		});
	}

	/**
	 * Stores type 0 and null token, id, name and image, keeps only the uuid cookie, and drops
	 * impl; apply writes asynchronously.
	 */
	private void clearLoginState() {
		SharedPreferences.Editor editor = SolveRioApp2.getPreferences().edit();
		editor.putInt("KeyLoginStat2", 0);
		editor.putString("KeyLoginNeoIdToken", null);
		editor.putString("KeyLoginNeoId", null);
		editor.putString("KeyLoginName", null);
		editor.putString("KeyLoginImage", null);
		editor.apply();
		WatchSettings.setDesignerId(null);
		RemoteStoreManager.getInstance().clearCookiesExcept(new String[]{"uuid"});
		impl = null;
	}

	@Subscribe
	public void onSignInSuccessEvent(LoginEvent.SuccessLogIn event) {
		// Name and picture come from impl, so it must be the provider that just signed in; commit
		// writes synchronously so isLoggedIn sees the new token at once.
		SharedPreferences.Editor editor = SolveRioApp2.getPreferences().edit();
		editor.putInt("KeyLoginStat2", event.getLoginType());
		editor.putString("KeyLoginNeoIdToken", event.getToken());
		editor.putString("KeyLoginNeoId", event.getNeoId());
		editor.putString("KeyLoginName", impl.getName());
		editor.putString("KeyLoginImage", impl.getProfilePictureUrl());
		editor.commit();

		// Falls back to the email when there is no display name; for the Google provider that
		// email can be "".
		String name = (impl.getName() != null ? impl.getName() : impl.getEmail());
		Toast.makeText(AppContextHolder.getContext(), "Welcome, " + name, Toast.LENGTH_LONG).show();

		if (event.getDesigner() != null) {
			WatchSettings.setDesignerId(event.getDesigner());
		}

		SolveRioApp2.getEventBus().post(new LoginEvent.OnSignChange());

		LikeManager.getInstance().refresh();
		ApiStore.getInstance().sendDeviceInfo(AppContextHolder.getContext());
		Stats.logLogin(impl.getSource(), true);
	}

	@Subscribe
	public void onSignInFailEvent(LoginEvent.FailLogIn event) {
		// Any exception here, including one from impl, goes to logException instead of out of the
		// bus handler.
		try {
			Toast.makeText(AppContextHolder.getContext(),
					"Failed Login. Please, Try again. [" + event.getStatusCode() + "]", Toast.LENGTH_SHORT).show();
			SolveRioApp2.getEventBus().post(new LoginEvent.OnSignChange());
			Stats.logLogin(impl.getSource(), false);
		} catch (Exception e) {
			logException(e);
		}
	}

	@Subscribe
	public void onSignInCancelEvent(LoginEvent.CancelLogIn event) {
		SolveRioApp2.getEventBus().post(new LoginEvent.OnSignChange());
	}

	@Subscribe
	public void onSignOutEvent(LoginEvent.SuccessLogout event) {
		// Clears local state before the guest login, and OnSignChange is posted whether that login
		// succeeds or fails.
		clearLoginState();
		ApiStore.getInstance().guestLogin(SolveRioApp.getGuestId(), SolveRioApp.getGuestPassword(), new ApiStore.ApiCallback<String>() {
			@Override
			public void onSuccess(String neoId) {
				SolveRioApp2.getEventBus().post(new LoginEvent.OnSignChange());
				LikeManager.getInstance().refresh();
			}

			@Override
			public void onFailed(Throwable rie) {
				rie.printStackTrace();
				SolveRioApp2.getEventBus().post(new LoginEvent.OnSignChange());
			}
		});
	}

	public String getUserName() {
		// Prefers the stored name; otherwise rebuilds the provider from the stored type and asks
		// it, which yields null while it holds no account.
		String name = SolveRioApp2.getPreferences().getString("KeyLoginName", null);
		if (StringUtils.isNotEmpty(name)) {
			return name;
		} else {
			if (impl == null) {
				restoreImpl();
			}
			return impl != null ? impl.getName() : null;
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are dropped while no provider exists.
		if (impl != null) {
			impl.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		if (impl != null) {
			impl.handlePermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public String getIdToken() {
		return SolveRioApp2.getPreferences().getString("KeyLoginNeoIdToken", null);
	}

	public String getNeoId() {
		return SolveRioApp2.getPreferences().getString("KeyLoginNeoId", null);
	}

	private void logException(Exception e) {
		try {
			// Debug builds print the trace and others send it to Crashlytics; any error while
			// logging is swallowed.
			if (SolveRioApp2.debug) {
				e.printStackTrace();
			} else {
				Crashlytics.logException(e);
			}
			WmLogger.e(WmLogger.TAG.UI, e);
		} catch (Exception e2) {
		}
	}
}
