/*
 * Hosts a FacePreviewFragment in the `container` view. Its arguments come either from a shortcut
 * URL's query parameters or from the launching intent's extras. A back press first pops the
 * fragment back stack. When the press reaches the activity, it reports result code 20000 if
 * `clearBackgroundServices` was called, logs an analytics event for the `from` source, and
 * finishes. Activity and permission results are handed to LoginManager.
 */
package dd.solverio.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaLabelEnum;
import dd.solverio.event.GaTracker;
import dd.solverio.login.LoginManager;
import dd.solverio.ui.InitalizeManager;
import app.solverio.ui.fragment.FacePreviewFragment;

public class PreviewActivity extends BaseActivity {
    private boolean resultOk = false;
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        InitalizeManager.getInstance().loadDataIfNeeded();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FacePreviewFragment f = new FacePreviewFragment();
        // For the shortcut action, the URL's `id` becomes `KeyCurrentWatch`. `isLive` is true only
        // when that parameter parses as `true` in any case, and false when it is absent or has any
        // other value.
        if (getIntent() != null && SolveRioApp2.WEBVIEW_SHORT_CUT_URL_ACTION.equals(getIntent().getAction())) {
            Uri data = getIntent().getData();
            String changeId = data.getQueryParameter("id");
            boolean isLive = false;
            if (data.getQueryParameter("isLive") != null) {
                isLive = Boolean.parseBoolean(data.getQueryParameter("isLive"));
            }
            Bundle arg = new Bundle();
            arg.putString("KeyCurrentWatch", changeId);
            arg.putBoolean("isLive", isLive);
            f.setArguments(arg);
        } else {
            f.setArguments(getIntent().getExtras());
        }

        source = getIntent().getStringExtra("from");
        ft.replace(R.id.container, f);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        try {
            // The result is recorded before the back stack check, so it is already set when the
            // activity later finishes.
            if (resultOk) {
                setResult(20000);
            }
        } catch (Exception ignored) {
        }

        if (source != null) {
            // The analytics event uses the `from` extra as its label and is skipped when that
            // extra is absent.
            GaTracker.trackActionWithLabel(GaActionEnum.DETAIL_BACK, GaLabelEnum.toGaLabel(source));
        }

        // True means a fragment back entry consumed the press and the activity stays open.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return;
        }
        // Finishes after running any shared element exit transition.
        supportFinishAfterTransition();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LoginManager.getInstance().handlePermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Only marks that a later back press should report result code 20000.
     */
    public void clearBackgroundServices() {
        resultOk = true;
    }
}
