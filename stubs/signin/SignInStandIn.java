// Stand-in for the Google and Facebook sign-in services: the Play services app with its account
// screen, and the Facebook app with its login dialog and Graph API. Neither exists where this app
// runs. Only an account that a run or test hands over with setAccount signs in; any other sign-in
// is answered as cancelled.
package signin;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SignInStandIn {

    /** An account as its provider knows it. */
    public static final class Account {
        /** Google's account id, or Facebook's user id. */
        public final String id;
        public final String email;
        public final String name;
        public final String gender;
        public final String pictureUrl;
        /** The access token the provider gives the app for this account. */
        public final String token;

        public Account(String id, String email, String name, String gender, String pictureUrl, String token) {
            this.id = id;
            this.email = email;
            this.name = name;
            this.gender = gender;
            this.pictureUrl = pictureUrl;
            this.token = token;
        }
    }

    public interface Callback {
        void onSignedIn(Account account);

        void onCancelled();
    }

    private static final Map<String, Account> accounts = new HashMap<>();

    private SignInStandIn() {
    }

    /** The services never run here, so the stand-in always answers in their place. */
    public static boolean isActive() {
        return true;
    }

    /**
     * The account that signs in from now on with the given source ("google" or "facebook"); null
     * takes it back, so that sign-ins are cancelled again.
     */
    public static synchronized void setAccount(String source, Account account) {
        if (account == null) {
            accounts.remove(source);
        } else {
            accounts.put(source, account);
        }
    }

    public static synchronized Account getAccount(String source) {
        return accounts.get(source);
    }

    /**
     * Answers a sign-in on the main thread once the caller has returned, as the provider's screen
     * would: with the account handed over for the source, or cancelled.
     */
    public static void signIn(String source, final Callback callback) {
        final Account account = getAccount(source);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    callback.onSignedIn(account);
                } else {
                    callback.onCancelled();
                }
            }
        });
    }

    /**
     * The account in the form Play services hands it to the app: read from its parcel, which
     * holds the id (field 2), id token (3), e-mail (4), name (5), photo (6) and granted scopes
     * (10).
     */
    public static GoogleSignInAccount toGoogleAccount(Account account) {
        Parcel parcel = Parcel.obtain();
        try {
            int header = SafeParcelWriter.beginObjectHeader(parcel);
            SafeParcelWriter.writeString(parcel, 2, account.id, false);
            SafeParcelWriter.writeString(parcel, 3, account.token, false);
            SafeParcelWriter.writeString(parcel, 4, account.email, false);
            SafeParcelWriter.writeString(parcel, 5, account.name, false);
            SafeParcelWriter.writeParcelable(parcel, 6, account.pictureUrl != null ? Uri.parse(account.pictureUrl) : null, 0, false);
            SafeParcelWriter.writeTypedList(parcel, 10, new ArrayList<Scope>(), false);
            SafeParcelWriter.finishObjectHeader(parcel, header);
            parcel.setDataPosition(0);
            return GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
