package dd.solverio.ui.activity;

import android.os.Bundle;

import app.solverio.ui.fragment.SearchFragment;
import dd.solverio.R;

/**
 * Hosts the search screen, which draws its own search bar with a back button.
 */
public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SearchFragment()).commit();
        }
    }
}
