package dd.solverio.ui.activity;

import android.os.Bundle;

import app.solverio.ui.fragment.CustomizeListFragment;
import dd.solverio.R;

/**
 * Hosts the customization groups of one face: "KeyCurrentWatch" names the face, and a
 * "KeyWatchData" parcel, when given, is the face already loaded.
 */
public class CustomizeListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            CustomizeListFragment fragment = new CustomizeListFragment();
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
