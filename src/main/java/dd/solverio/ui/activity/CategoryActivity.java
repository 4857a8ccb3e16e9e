/*
 * Shows WatchFaceGridFragment and fills its arguments with field, value, order and from keys that
 * choose which watch faces it lists. onStart reads these from the query of a link URI when the
 * intent action is SolveRioApp2.ACTION_LIST, or from intent extras otherwise, and sets the screen
 * title from them. Arguments are attached only while the fragment is not yet added, and before
 * super.onStart runs.
 */
package dd.solverio.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import app.solverio.ui.fragment.WatchFaceGridFragment;

import org.apache.commons.lang3.StringUtils;

public class CategoryActivity extends BaseFragmentActivity {
    private String sortField = "date";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void createFragment() {
        // onStart dereferences this field, so it has to be set before onStart runs.
        fragment = new WatchFaceGridFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sort_recent:
                sortField = "date";
                return true;

            case R.id.sort_like: {
                sortField = "likesCount";
                return true;
            }

            case R.id.sort_order:
                sortField = "order";
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        if (getIntent() != null && SolveRioApp2.ACTION_LIST.equals(getIntent().getAction())) {
            // Opened from a link: the list parameters come from the URI query.
            Uri data = getIntent().getData();
            String field = data.getQueryParameter("field");
            String value = data.getQueryParameter("value");
            String order = data.getQueryParameter("order");
            String title = data.getQueryParameter("title");
            String from = data.getQueryParameter("from");
            // Missing query values get defaults. For example, a link with only value=sports yields
            // order "date" and title "sports". The title fallback runs after value is defaulted,
            // so a link with neither value nor title gets an empty title.
            if (StringUtils.isEmpty(value)) value = "";
            if (StringUtils.isEmpty(order)) order = "date";
            if (StringUtils.isEmpty(title)) title = value;
            Bundle args = new Bundle();
            args.putString("field", field);
            args.putString("value", value);
            args.putString("order", order);
            args.putString("title", title);
            args.putString("from", from);
            setTitle(title);

            // setArguments can fail once a fragment is active, so a fragment that is already added
            // keeps the arguments it had.
            if (!fragment.isAdded()) {
                fragment.setArguments(args);
            }
        } else {
            String tag = getIntent().getStringExtra("TAG");
            String title = getIntent().getStringExtra("Title");
            if (StringUtils.isEmpty(title)) title = tag;

            String field = "tags" ;
            String value = "" ;
            String order = "date" ;
            String from = null;

            // For example, TAG "x" with no Title gives field "tags", value "x", order "date" and
            // title "x". The free filter keeps field "tags" but orders by likesCount. The favorite
            // and all filters put the tag in field instead and leave value empty.
            if(StringUtils.isNotEmpty(tag)) {
                if(WatchFaceGridFragment.favoriteFilter.equals(tag)) {
                    field = WatchFaceGridFragment.favoriteFilter;
                    from = "Drawer_Favorites_List";
                } else if(WatchFaceGridFragment.freeFilter.equals(tag)) {
                    order = "likesCount" ;
                    value = tag ;
                } else if(WatchFaceGridFragment.allFilter.equals(tag)) {
                    field = WatchFaceGridFragment.allFilter ;
                } else {
                    value = tag ;
                    from = getIntent().getStringExtra("from");
                }

                setTitle(title);
            } else {
                // Without a TAG, each value is copied straight from the extras and may be null,
                // and the title falls back to the value.
                field = getIntent().getStringExtra("field");
                value = getIntent().getStringExtra("value");
                order = getIntent().getStringExtra("order");
                from = getIntent().getStringExtra("from");

                if(!StringUtils.isNotEmpty(title)) setTitle(value);
                else setTitle(title);
            }

            // Unlike the link path, no "title" key is added here; the title only goes to setTitle.
            Bundle args = new Bundle();
            args.putString("field", field);
            args.putString("value", value);
            args.putString("order", order);
            args.putString("from", from);

            if (!fragment.isAdded()) {
                fragment.setArguments(args);
            }
        }
        super.onStart();
    }

    /**
     * setIntent is not called, so onStart keeps reading the intent that started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
