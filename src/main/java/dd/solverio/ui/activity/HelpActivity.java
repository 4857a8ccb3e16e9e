/*
 * Lists help questions stored in Realm, sorted ascending by their order field, as an accordion
 * where at most one answer is open. selectedPosition holds the open row. A tap toggles it and
 * notifies the adapter, which redraws every visible row against it. A DataStoreEvent.ResponseHelp
 * delivered to the Otto subscriber makes the adapter query again. The Realm is opened in onCreate
 * before the adapter exists and is closed in onDestroy.
 */
package dd.solverio.ui.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import dd.solverio.R;
import dd.solverio.data.realm.HelpRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.realm.RealmListAdapter;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

public class HelpActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private Realm realm ;
    private HelpAdapter adapter;
    /**
     * Position of the expanded row, or -1 when all rows are collapsed.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setElevation(0);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_help);

        // Must be assigned before the adapter is built, because the adapter's constructor calls
        // refresh, which gets its Realm from this field.
        realm = Realm.getDefaultInstance();
        setTitle(R.string.menu_help);

        listView = findViewById(R.id.list);
        listView.setDividerHeight(0);
        adapter = new HelpAdapter(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if(realm != null) realm.close();

        super.onDestroy();
    }

    /**
     * Re-runs the query so that newly received help entries appear in the list.
     */
    @Subscribe
    public void receiveWatchFaceLoadedEvent(DataStoreEvent.ResponseHelp event) {
        adapter.refresh();
    }

    public class HelpAdapter extends RealmListAdapter<HelpRealmObject> {
        HelpAdapter(Context context) {
            // The provider hands back the activity's realm field on each call and queries every
            // HelpRealmObject without a filter.
            super(context, new RealmListAdapter.QueryProvider() {
                @Override
                public Realm getRealm() {
                    return realm;
                }

                @Override
                public RealmQuery buildQuery(Realm realm) {
                    RealmQuery query = RealmQuery.createQuery(realm, HelpRealmObject.class);
                    return query;
                }

                @Override
                public Sort getSortOrder() {
                    return Sort.ASCENDING;
                }

                @Override
                public String getSortField() {
                    return "order";
                }
            }, null, null);

            refresh();
        }

        @Override
        public View getItemView(HelpRealmObject item, View convertView, ViewGroup parent, int position) {
            // Rows are recycled, so the answer visibility and arrow below are set in both
            // branches. A reused row would otherwise keep the state of the row it last showed.
            if (convertView == null) {
                convertView = LayoutInflater.from(HelpActivity.this).inflate(R.layout.item_help, null);
            }

            if(item==null) return null;

            TextView ans = convertView.findViewById(R.id.ans);
            TextView question = convertView.findViewById(R.id.question);
            ImageView open = convertView.findViewById(R.id.arrow);

            question.setText(item.getQuestion());
            ans.setText(item.getAnswer());

            // Only the selected question shows its answer.
            if (selectedPosition == position){
                ans.findViewById(R.id.ans).setVisibility(View.VISIBLE);
                open.setImageResource(R.drawable.arrow_close);
            }else{
                ans.findViewById(R.id.ans).setVisibility(View.GONE);
                open.setImageResource(R.drawable.arrow_open);
            }

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the open row closes it, and tapping another row opens that one and closes the
        // previous one. For example, taps on 2, 2 and 3 leave selectedPosition at 2, then -1, then
        // 3.
        if (selectedPosition == position){
            selectedPosition = -1;
        }else{
            selectedPosition = position;
        }

        ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
