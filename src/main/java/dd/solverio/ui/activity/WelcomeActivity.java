package dd.solverio.ui.activity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.solverio.ui.fragment.WelcomeFragment;
import dd.solverio.R;

/**
 * The first run: hosts the welcome pages and tells the pages that listen when the welcome is done.
 */
public class WelcomeActivity extends BaseActivity {

    public interface WelcomeListener {
        void onLoaded();
    }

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
