/*
 * Signs a user in with a Google account through a Play services GoogleApiClient and reports the
 * outcome to the base class through requestLogin, notifyFailLogIn, notifyCancelLogIn and
 * notifySuccessLogout. logIn marks a sign-in as pending and reconnects the client. onConnected
 * then runs a silent sign-in, fetches an OAuth token on a background thread, and either forwards
 * the account and token or opens the account picker. Results from the picker and from
 * connection-error resolution return through handleActivityResult under codes 1003 and 1001, which
 * reconnect and repeat the cycle, sharing the resolving and signInPending flags, the fragment and
 * the cached account. When SignInStandIn.isActive() is true, no client is built, and logIn, logOut
 * and refreshAccessToken answer through SignInStandIn instead.
 */
package dd.solverio.login;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import dd.solverio.common.AppContextHolder;
import dd.solverio.common.util.SafeAsyncTask;
import dd.solverio.common.util.WmLogger;
import signin.SignInStandIn;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginGoogleImpl extends LoginBaseImpl implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Gates the verbose Log traces; while false those lines are skipped.
	 */
	private boolean debug = false;

	/**
	 * Last account from silent sign-in or SignInStandIn; getName, getProfilePictureUrl and
	 * getEmail read it and return null or "" while it is unset.
	 */
	private GoogleSignInAccount account;

	/**
	 * Set by onConnectionFailed when it starts a resolution or shows an error dialog. While set,
	 * further connection failures are ignored and a silent sign-in without an account counts as a
	 * cancel; logIn and handleActivityResult clear it.
	 */
	private boolean resolving;
	/**
	 * Set by logIn and by an OK picker result so the next onConnected runs one silent sign-in;
	 * onConnected clears it right after issuing that request, so later reconnects do nothing.
	 */
	private boolean signInPending;
	/**
	 * Fragment from the last logIn; it starts the picker and resolution activities, so their
	 * results come back through its activity.
	 */
	private Fragment fragment;

	/**
	 * Stays null when SignInStandIn was active at construction.
	 */
	private GoogleApiClient client;

	/**
	 * Receives the silent sign-in outcome; account may be null, and token is null when the fetch
	 * failed.
	 */
	private interface SignInCallback {
		void get(Status status, GoogleSignInAccount account, String token);
	}

	/**
	 * Only builds the options and the client with this object as its listener; connecting happens
	 * later, in logIn or on demand.
	 */
	public LoginGoogleImpl() {
		// Play services can't run here, and its client needs AndroidX: the sign-in stand-in
		// (stubs/signin) answers in its place, so no client is built.
		if (SignInStandIn.isActive()) return;
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestProfile()
				.requestId()
				.requestScopes(new Scope(Scopes.EMAIL), new Scope(Scopes.PROFILE))
				.requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
				.build();

		client = new GoogleApiClient.Builder(AppContextHolder.getContext())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, options)
				.build();
	}

	@Override
	protected void requestLogout(String source, String idToken, String expirationDate) {
		super.requestLogout(source, idToken, expirationDate);
	}

	@Override
	public int getLoginRequestCode() {
		// Same code that LoginManager maps to this class and that every notify call here passes.
		return 10002;
	}

	@Override
	public void refreshAccessToken() {
		// The stand-in keeps no Play services session to refresh.
		if (SignInStandIn.isActive()) return;
		// Only a successful status with an account leads on; the fetched token is ignored here and
		// other outcomes are dropped silently.
		requestSilentSignIn(new SignInCallback() {
			@Override
			public void get(Status status, GoogleSignInAccount acct, String token1) {
				if (status.isSuccess()) {
					if (acct != null) {
						signInWithAccount(acct);
					}
				}
			}
		});
	}

	/**
	 * blockingConnect is reached only when the client is not connected and it blocks, so that path
	 * needs a background thread, as refreshAccessToken gets from LoginManager.refreshSilently. If
	 * the connect fails, the callback is never invoked.
	 */
	private void requestSilentSignIn(final SignInCallback resultCallback) {
		if (!client.isConnected()) {
			ConnectionResult result = client.blockingConnect();
			if (!result.isSuccess()) {
				return;
			}
		}

		OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(client);
		// Play services may already hold a result or need a round trip; both branches end in
		// loadToken with the same callback.
		if (opr.isDone()) {
			GoogleSignInResult result = opr.get();
			WmLogger.i(WmLogger.TAG.LOGIN, "[LGI] asyncSilentSignIn 1 : " + result.getStatus() + " / " + result.getSignInAccount());
			loadToken(result, resultCallback);
		} else {
			opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
				@Override
				public void onResult(GoogleSignInResult result) {
					WmLogger.i(WmLogger.TAG.LOGIN, "[LGI] asyncSilentSignIn 2 : " + result.getStatus() + " / " + result.getSignInAccount());
					loadToken(result, resultCallback);
				}
			});
		}
	}

	/**
	 * Fetches an OAuth access token for the signed-in email on the thread pool, then hands it with
	 * the original status and account to the callback.
	 */
	private void loadToken(final GoogleSignInResult googleSignInResult, final SignInCallback callback) {
		WmLogger.i(WmLogger.TAG.LOGIN, "[LGI] asyncLoadToken : " +
				googleSignInResult.getStatus() + " / " + googleSignInResult.getSignInAccount());
		new SafeAsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackgroundCanThrowable(Void... params) throws Exception {
				String token;
				try {
					WmLogger.i(WmLogger.TAG.LOGIN, "[LGI] asyncLoadToken doInBackgroundCanThrowable");

					// Account type "com.google" with the email and profile scopes; a sign-in
					// result without an account makes the getEmail call throw, which is caught
					// below and yields a null token.
					token = GoogleAuthUtil.getToken(AppContextHolder.getContext(),
							new Account(googleSignInResult.getSignInAccount().getEmail(), "com.google"),
							"oauth2:email profile");
					return token;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GoogleAuthException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecuteSuccess(String token) {
				WmLogger.i(WmLogger.TAG.LOGIN, "[LGI] asyncLoadToken onPostExecuteSuccess : " + (token != null));

				// Called even when token is null, so callbacks must cope with a missing token.
				callback.get(googleSignInResult.getStatus(), googleSignInResult.getSignInAccount(), token);
			}

			@Override
			protected void onPostExecuteFailed(Throwable e) {
				WmLogger.i(WmLogger.TAG.LOGIN, "[LGI] asyncLoadToken onPostExecuteFailed : " + e.getMessage());
				e.printStackTrace();
				// A failed task still answers the caller, with a null token, so the login flow
				// does not stall.
				callback.get(googleSignInResult.getStatus(), googleSignInResult.getSignInAccount(), null);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Builds an expiry one calendar year from now with the inherited dateFormat, caches the
	 * account, and passes the Google ID token to requestLogout once the client is connected; if
	 * blockingConnect fails nothing is sent.
	 */
	private void signInWithAccount(GoogleSignInAccount acct) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, 1);
		String expirationDate = dateFormat.format(new Date(calendar.getTimeInMillis()));

		this.account = acct;

		if (!client.isConnected()) {
			ConnectionResult result = client.blockingConnect();
			if (result.isSuccess()) {
				requestLogout("google", acct.getIdToken(), expirationDate);
			}
		} else {
			requestLogout("google", acct.getIdToken(), expirationDate);
		}
	}

	@Override
	public void logIn(Fragment fragment) {
		if (debug) Log.i("SolveRio", "[LGI] signIn 1");
		// The stand-in answers like the account screen: the account it was handed, or cancelled.
		if (SignInStandIn.isActive()) {
			SignInStandIn.signIn("google", new SignInStandIn.Callback() {
				@Override
				public void onSignedIn(SignInStandIn.Account signedIn) {
					// account is set before requestLogin so the getEmail value passed to it is the
					// signed-in email.
					account = SignInStandIn.toGoogleAccount(signedIn);
					requestLogin("google", 10002, getEmail(), signedIn.token);
				}

				@Override
				public void onCancelled() {
					// There is no client to disconnect.
					LoginGoogleImpl.super.notifyCancelLogIn(10002);
				}
			});
			return;
		}
		// Disconnecting first makes onConnected fire again even when the client was already
		// connected; any exception here is swallowed.
		try {
			resolving = false;
			this.fragment = fragment;

			signInPending = true;
			if (client.isConnected()) {
				client.disconnect();
			}
			if (debug) Log.i("SolveRio", "[LGI] signIn 2");
			// On success onConnected runs the pending sign-in; on failure onConnectionFailed is
			// called.
			client.connect();
		} catch (Exception e) {
		}
	}

	@Override
	public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (debug)
			Log.i("SolveRio", "[LGI] onRequestPermissionsResult : " + requestCode);

		// After a grant the client connects again and onConnected continues if a sign-in is still
		// pending; a denial or empty result reports failure 505. Other codes go to the base class.
		if (requestCode == 13031) {
			if (grantResults != null && grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				client.connect();
			} else {
				Log.e("SolveRio", "Login Fail Type 6");
				notifyFailLogIn(10002, 505);
			}
		} else {
			super.handlePermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void logOut() {
		if (debug) Log.i("SolveRio", "[LGI] signOut ");
		// Under the stand-in there is no Play services account to sign out of.
		if (SignInStandIn.isActive()) {
			notifySuccessLogout();
			return;
		}
		// Connects if needed so signOut has a live client; when connecting fails, logout is still
		// reported as successful.
		boolean connected = client.isConnected();
		if (!connected) {
			ConnectionResult result = client.blockingConnect();
			connected = result.isSuccess();
			if (!connected) {
				notifySuccessLogout();
				return;
			}
		}

		if (connected) {
			Auth.GoogleSignInApi.signOut(client);
			client.disconnect();
		}

		notifySuccessLogout();
	}

	@Override
	public void onConnected(Bundle bundle) {
		if (debug)
			Log.i("SolveRio", "[LGI] onConnected 1 : " + signInPending);
		// Runs only for the connect started by logIn or an OK picker result; the flag is cleared
		// as soon as the request is issued, before the asynchronous callback arrives.
		if (signInPending) {
			requestSilentSignIn(new SignInCallback() {
				@Override
				public void get(Status status, GoogleSignInAccount acct, String token1) {
					if (debug) Log.i("SolveRio", "[LGI] onConnected 2 : " + status + " / " + acct + " / " + token1);
					// The client may have been disconnected while the token loaded, for instance
					// by a cancel or failure notify below, which is reported as failure 504.
					if (!client.isConnected()) {
						notifyFailLogIn(10002, 504);
						return;
					}

					if (acct != null) {
						account = acct;

						Calendar calendar = Calendar.getInstance();
						calendar.add(Calendar.YEAR, 1);
						String expirationDate = dateFormat.format(new Date(calendar.getTimeInMillis()));

						Map<String, String> json = new HashMap<>();
						json.put("id", acct.getId());
						json.put("access_token", acct.getIdToken());
						json.put("expiration_date", expirationDate);

						// token1 can be null when the token fetch failed. getEmail returns ""
						// when there is no account.
						requestLogin("google", 10002, getEmail(), token1);
					} else if (!resolving) {
						if (debug) {
							Log.e("SolveRio", "Login Fail Type : " + status.getStatusCode());
						}

						// SIGN_IN_REQUIRED opens the account picker, whose result returns as
						// request code 1003. Any other status fails with 520 plus its code, e.g.
						// status 7 gives 527.
						if (status.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
							Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(client);
							if (fragment != null && fragment.getActivity() != null) {
								fragment.startActivityForResult(signInIntent, 1003);
							}
						} else {
							notifyFailLogIn(10002, 520 + status.getStatusCode());
						}
					} else {
						// With resolving set, a missing account follows a resolution attempt and
						// is treated as a cancel.
						notifyCancelLogIn(10002);
					}
				}
			});
			signInPending = false;
		}
	}

	/**
	 * Connect() fail
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (debug)
			Log.i("SolveRio", "[LGI] onConnectionFailed 1 : " + connectionResult);
		// Only one resolution at a time: while resolving is set, failures are ignored until logIn
		// or handleActivityResult clears it.
		if (resolving) {
			return;
		}

		// Opens the Play services resolution screen under code 1001; if its intent cannot be sent,
		// connect is simply retried. resolving is set even when no fragment is attached and
		// nothing is shown.
		if (connectionResult.hasResolution()) {
			try {
				resolving = true;
				if (fragment != null && fragment.isAdded()) {
					if (debug) Log.i("SolveRio", "[LGI] onConnectionFailed 2 : " + connectionResult);
					connectionResult.startResolutionForResult(fragment.getActivity(), 1001);
				}
			} catch (IntentSender.SendIntentException e) {
				client.connect();
			}
		} else {
			if (debug)
				Log.i("SolveRio", "[LGI] onConnectionFailed 3 : " + connectionResult);
			// Unresolvable errors show the standard error dialog when the fragment is attached;
			// resolving is then set so later failures stay quiet.
			GoogleApiAvailability availability =
					GoogleApiAvailability.getInstance();
			if (fragment != null && fragment.getActivity() != null && fragment.isAdded()) {
				availability.getErrorDialog(fragment.getActivity(),
						connectionResult.getErrorCode(),
						1001).show();
			}
			resolving = true;
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	/**
	 * The base class sees the result first. Code 1003 is the picker and 1001 the resolution; both
	 * clear resolving and map OK, cancel and other results to retry, cancel, and failures 502 or
	 * 501.
	 */
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		super.handleActivityResult(requestCode, resultCode, data);
		if (debug) {
			Log.i("SolveRio", "[LGI] onActivityResult : " + requestCode + " / " + resultCode
					+ " / " + resolving);
		}

		if (requestCode == 1003) {
			resolving = false;
			if (resultCode == Activity.RESULT_OK) {
				// A picked account needs another silent sign-in, so signInPending is set and the
				// client connects, or reconnects when already connecting or connected, to fire
				// onConnected again.
				signInPending = true;
				if (!client.isConnecting() && !client.isConnected()) {
					client.connect();
				} else {
					client.reconnect();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				notifyCancelLogIn(10002);
			} else {
				if (debug) {
					Log.e("SolveRio", "Login Fail Type 3");
				}
				notifyFailLogIn(10002, 502);
			}
		} else if (requestCode == 1001) {
			resolving = false;
			if (resultCode == Activity.RESULT_OK) {
				// Only a connect is needed: signInPending is still set from logIn because
				// onConnected never ran after the failed connect.
				if (!client.isConnecting() && !client.isConnected()) {
					client.connect();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				notifyCancelLogIn(10002);
			} else {
				if (debug) {
					Log.e("SolveRio", "Login Fail Type 4");
				}
				notifyFailLogIn(10002, 501);
			}
		}
	}

	@Override
	public String getName() {
		if (account != null)
			return account.getDisplayName();
		return null;
	}

	@Override
	public String getProfilePictureUrl() {
		if (account != null && account.getPhotoUrl() != null) {
			return account.getPhotoUrl().toString();
		}
		return null;
	}

	@Override
	public String getEmail() {
		// Returns "" rather than null when no account is cached, and that is what requestLogin
		// then receives.
		if (account != null)
			return account.getEmail();
		return "";
	}

	@Override
	public String getGender() {
		return null;
	}

	@Override
	public String getSource() {
		return "google";
	}

	/**
	 * Both notify overrides disconnect after notifying, which the isConnected check in
	 * onConnected's callback then detects, and the next logIn starts from a fresh connect.
	 */
	@Override
	protected void notifyCancelLogIn(int requestCode) {
		super.notifyCancelLogIn(requestCode);
		if (client.isConnected()) {
			client.disconnect();
		}
	}

	@Override
	protected void notifyFailLogIn(int requestCode, int statusCode) {
		super.notifyFailLogIn(requestCode, statusCode);
		if (client.isConnected()) {
			client.disconnect();
		}
	}
}
