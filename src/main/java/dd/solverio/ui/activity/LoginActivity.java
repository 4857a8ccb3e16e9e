package dd.solverio.ui.activity;

import android.os.Bundle;

import app.solverio.ui.fragment.SignInFragment;
import dd.solverio.R;

/**
 * The full-screen sign-in page. The fragment hands the sign-in results to LoginManager itself and
 * opens the home screen once signed in.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SignInFragment()).commit();
        }
    }
}
