/*
 * Builds the About settings screen. It shows the built-in version, and as the latest version
 * whichever is higher of that and the remotely configured one. It opens the privacy policy and
 * terms pages in a WebViewFragment, and on staging builds it lets the user switch server.
 * Switching server posts a refresh event, logs the user out, wipes the default Realm and
 * relaunches the app from its launch intent. Tapping the version row repeatedly reveals a debug
 * panel showing the UUID and a button that writes the logs to a file, uploads it to Firebase
 * Storage and deletes the local copy once the upload ends, whether it succeeded or failed.
 */
package app.solverio.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import dd.solverio.R;
import dd.solverio.SolveRioApp;
import dd.solverio.SolveRioApp2;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.mobile.ConfigManager;
import dd.solverio.common.util.WmLogger;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.login.LoginManager;
import dd.solverio.store.RemoteStoreManager;
import dd.solverio.ui.PromotionManager;

import io.realm.Realm;

import java.io.File;

/**
 * Acts as its own click listener, so every row wired in onCreateView is routed to onClick and told
 * apart there by view id.
 */
public class SettingsAboutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Counts taps on the current-version row for the life of this fragment instance; it is never
     * reset, so once the debug threshold is passed every further tap shows the panel again.
     */
    int clickCount = 0;

    @Override
    public void onStart() {
        super.onStart();
        // The title is set here rather than once at creation, so it is put back each time the
        // fragment starts again, for example after returning from the web page on the back stack.
        getActivity().setTitle(getActivity().getString(R.string.setting_about_solverio));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container is not used to resolve the root's layout
        // parameters.
        View rootView = inflater.inflate(R.layout.fragment_settings_about, null);

        rootView.findViewById(R.id.pref_about_privacypolicy).setOnClickListener(this);
        rootView.findViewById(R.id.pref_about_termofservice).setOnClickListener(this);
        rootView.findViewById(R.id.pref_about_current_version).setOnClickListener(this);
        // The server-switch rows get listeners only on staging builds; otherwise their layout is
        // hidden and the change_stage and change_real cases in onClick are never reached.
        if (RemoteStoreManager.getInstance().isStagingBuild()) {
            rootView.findViewById(R.id.change_server_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.change_real).setOnClickListener(this);
            rootView.findViewById(R.id.change_stage).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.change_server_layout).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) getView().findViewById(R.id.txt_about_current_version)).setText("3.1.56");

        final ConfigManager cfg = ConfigManager.getInstance();
        if (cfg != null) {
            String post = cfg.getString("appVersionNameRecent");
            // Example: if the config holds "3.1", the parts compare 3 with 3, then 1 with 1, then
            // the missing part (0) with 56, giving -1, so "3.1.56" is shown; an equal or higher
            // config value is shown as is.
            if (compareVersions(post, "3.1.56") < 0) {
                ((TextView) getView().findViewById(R.id.txt_about_latest_version)).setText("3.1.56");
            } else {
                ((TextView) getView().findViewById(R.id.txt_about_latest_version)).setText(post);
            }

        } else {
            ((TextView) getView().findViewById(R.id.txt_about_latest_version)).setText("3.1.56");
        }
    }

    // Compares dotted version strings part by part; returns 1 if either is null.
    public int compareVersions(String version1, String version2) throws NumberFormatException {
        // Stays 0 when every part matches, and missing trailing parts count as 0, so "3.1" and
        // "3.1.0" compare as equal.
        int comparisonResult = 0;
        if (version1 == null || version2 == null) {
            return 1;
        }

        // The dot is escaped because split takes a regular expression.
        String[] version1Splits = version1.split("\\.");
        String[] version2Splits = version2.split("\\.");
        int maxLengthOfVersionSplits = Math.max(version1Splits.length, version2Splits.length);

        for (int i = 0; i < maxLengthOfVersionSplits; i++) {
            try {
                Integer v1 = i < version1Splits.length ? Integer.parseInt(version1Splits[i]) : 0;
                Integer v2 = i < version2Splits.length ? Integer.parseInt(version2Splits[i]) : 0;
                comparisonResult = v1.compareTo(v2);

                if (comparisonResult != 0) {
                    break;
                }
            } catch (NumberFormatException e) {
                // A part that is not an integer is logged and skipped; the loop only gets here
                // while the result is still 0, so that part counts as equal and the comparison
                // moves on to the next part.
                WmLogger.e(WmLogger.TAG.UI, e);
            }
        }

        return comparisonResult;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pref_about_current_version: {
                // Post-increment compares the old count: taps one through seven see 0 to 6 and do
                // nothing; the eighth tap sees 7 and shows the debug panel, as does every tap
                // after it.
                if (this.clickCount++ > 6) {
                    showDebugInfo();
                }
                break;
            }
            case R.id.pref_about_privacypolicy:
                showWebPage(getActivity().getString(R.string.setting_about_privacy_policy), SolveRioApp2.getPrivacyPolicyUrl());
                break;
            case R.id.pref_about_termofservice:
                showWebPage(getActivity().getString(R.string.setting_about_term_service), SolveRioApp2.getTermsOfServiceUrl());
                break;
            case R.id.change_stage: {
                // Only flips the server target; onLoaded then clears local state and restarts the
                // app, so no data from the previous server carries over.
                RemoteStoreManager.getInstance().setProduction(false);
                Toast.makeText(getActivity(), "Refresh to Staging Server...", Toast.LENGTH_LONG).show();
                onLoaded();
                break;
            }
            case R.id.change_real: {
                RemoteStoreManager.getInstance().setProduction(true);
                Toast.makeText(getActivity(), "Refresh to Release Server...", Toast.LENGTH_LONG).show();
                onLoaded();
                break;
            }
        }
    }

    public void onLoaded() {
        SolveRioApp2.getEventBus().post(new DataStoreEvent.AllRefreshData(false));
        if (LoginManager.getInstance().isLoggedIn()) {
            //clear data
            LoginManager.getInstance().logout();
            // Clears the saved promotion together with the login, so no promotion stays registered
            // once the user is logged out.
            PromotionManager.saveRegisteredPromotion(null, null);
            SolveRioApp2.getEventBus().post(new DataStoreEvent.RequestLogOut());
        }
        //clear db
        Realm realm = Realm.getDefaultInstance();
        // If beginTransaction or deleteAll throws, the transaction is still open when the finally
        // block runs and is cancelled before the Realm is closed; after a successful commit
        // isInTransaction is false and only close runs.
        try {
            realm.beginTransaction();
            realm.deleteAll();
            realm.commitTransaction();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }

        //restart app
        ActivityCompat.finishAffinity(getActivity());
        // finishAffinity has just finished this task's activities; the package's launch intent is
        // started with CLEAR_TASK and NEW_TASK, so the app comes back in a fresh task.
        Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
    }

    private void showDebugInfo() {
        // Shows the panel inside this fragment's current view, so getView() must be non-null,
        // which it is while the row handling the tap is on screen.
        getView().findViewById(R.id.setting_debug_layout).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.setting_debug_textview)).setText(new StringBuffer("Debug Info\n")
                .append("UUID : " + SolveRioApp.getUuid()).append("\n")
                .append("\n"));

        // A new listener replaces any earlier one each time the panel is shown, so one tap on the
        // button starts one upload.
        getView().findViewById(R.id.setting_debug_uploadlog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadLogs();
            }
        });
    }

    private void showWebPage(String title, String url) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        // These are the argument keys under which the URL and the title are handed to the web page
        // fragment.
        bundle.putString("KeyWebViewUrl", url);
        bundle.putString("KeyTitle", title);
        webViewFragment.setArguments(bundle);
        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
        fragTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0);
        fragTransaction.replace(R.id.container, webViewFragment);
        // The back-stack entry is named after the page title, and pressing back restores this
        // fragment.
        fragTransaction.addToBackStack(title);
        // Allowing state loss lets the switch go ahead even after the activity has saved its
        // state; the transaction is then lost if that saved state is restored.
        fragTransaction.commitAllowingStateLoss();
    }

    private void uploadLogs() {
        // makeLogsFile can return null, and in that case nothing is uploaded and no toast appears.
        File logFile = WmLogger.makeLogsFile();
        if (logFile != null) {
            uploadLogFile(logFile);
        }
    }

    private void uploadLogFile(final File file) {
        FirebaseStorage storage = FirebaseStorage.getInstance();

        // Create a storage reference from our app
        StorageReference storageRef = storage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com");

        Uri logUri = Uri.fromFile(file);

        // The file is stored under Logs/ with its local file name, so uploading a file with the
        // same name writes to the same storage path.
        StorageReference logRef = storageRef.child("Logs/" + logUri.getLastPathSegment());

        UploadTask uploadTask = logRef.putFile(logUri);

// Register observers to listen for when the upload is done or if it fails
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                WmLogger.e(WmLogger.TAG.UI, exception);
                // The local log file is deleted after a failed upload as well as after a
                // successful one, so no copy is left on the device either way.
                file.delete();
                // The toast uses AppContextHolder's context rather than getActivity(), so it does
                // not depend on the fragment still being attached when the upload finishes.
                Toast.makeText(AppContextHolder.getContext(), "Failed upload Log File !!", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                if (file != null) {
                    file.delete();
                }
                Toast.makeText(AppContextHolder.getContext(), "Success upload Log File !!", Toast.LENGTH_SHORT).show();
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                long progress = (taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
            }
        });
    }
}
