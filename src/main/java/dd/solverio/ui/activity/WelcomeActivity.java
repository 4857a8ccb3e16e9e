package dd.solverio.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.solverio.ui.fragment.WelcomeFragment;
import app.solverio.ui.fragment.WelcomeLogoFragment;
import dd.solverio.R;

/**
 * The first run: hosts the welcome pages and tells the pages that listen when the welcome is done.
 */
public class WelcomeActivity extends BaseActivity {

    public interface WelcomeListener {
        void onLoaded();
    }

    /** How long the logo page stays; its animation runs for one second. */
    private static final long LOGO_TIME_MS = 2000;

    private final List<WelcomeListener> listeners = new ArrayList<>();
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_fragment);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new WelcomeFragment()).commit();
        }
    }

    /**
     * The logo page hides the arrows: once the logo has played, the welcome goes on to the next
     * page as the next arrow does.
     */
    @Override
    public void onAttachFragment(final Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof WelcomeLogoFragment) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && fragment.isAdded() && !fragment.isRemoving()) {
                        findViewById(R.id.btn_next).performClick();
                    }
                }
            }, LOGO_TIME_MS);
        }
    }

    public void addWelcomeListener(WelcomeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Each listener hears it once, even when a listener itself reports the finish. */
    public void notifyWelcomeFinished() {
        if (finished) {
            return;
        }
        finished = true;
        for (WelcomeListener listener : new ArrayList<>(listeners)) {
            listener.onLoaded();
        }
    }
}
