/*
 * Puts a preview fragment in the container and passes the activity's extras to it as its
 * arguments. Navigating up acts as pressing back.
 */
package dd.solverio.ui.activity;

import android.os.Bundle;

import app.solverio.ui.fragment.CustomizePreviewFragment;
import dd.solverio.R;

/**
 * Hosts the live preview of one customization group ("KeyCustomItem") of a face
 * ("KeyCurrentWatch", "KeyWatchData").
 */
public class CustomizePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // a new one would replace it and lose its state.
        if (savedInstanceState == null) {
            CustomizePreviewFragment fragment = new CustomizePreviewFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
