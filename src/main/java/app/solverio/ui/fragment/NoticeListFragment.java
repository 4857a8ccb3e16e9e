/*
 * Lists notices stored in Realm, newest display start first, and opens NoticeContentFragment for a
 * tapped row or for a notice number passed in the arguments. The adapter refreshes when the
 * fragment's activity is created and whenever a ResponseNotice event arrives. When the adapter
 * reports a non-empty result, the latest display start among the notices is saved to WatchSettings
 * and a NoticeReadedEvent is posted.
 */
package app.solverio.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.data.realm.NoticeRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.event.UiEvent;
import dd.solverio.realm.RealmListAdapter;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NoticeListFragment extends BaseFragment implements AdapterView.OnItemClickListener, RealmListAdapter.DataListener {
    private NoticeAdapter noticeAdapter;

    /**
     * 인자로 noticeNo 를 받은 경우, 해당 공지사항을 연다.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The notice opens only on a fresh creation. After a restore, savedInstanceState is
        // non-null and the notice is not opened again.
        if (savedInstanceState == null && getArguments() != null && StringUtils.isNotEmpty(getArguments().getString("KeyNoticeNo"))) {
            openNotice(getArguments().getString("KeyNoticeNo"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notice_list_layout, container, false);
        ListView noticeList = (ListView) v.findViewById(R.id.notice_list);
        noticeList.setOnItemClickListener(this);
        noticeAdapter = new NoticeAdapter();
        noticeAdapter.setListener(this);
        noticeList.setAdapter(noticeAdapter);
        return v;
    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs once the activity exists, because the adapter's query needs the main
        // Realm.
        noticeAdapter.refresh();
    }

    @Subscribe
    public void onResponseNotice(DataStoreEvent.ResponseNotice event) {
        // Ignores events that arrive while the fragment is not attached.
        if (!isAdded()) {
            return;
        }
        noticeAdapter.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row's tag is the notice number that getItemView sets.
        String noticeNo = (String) view.getTag();
        openNotice(noticeNo);
    }

    /**
     * Replaces the container with the notice content and adds it to the back stack, so Back
     * returns to the list. commitAllowingStateLoss lets the commit go through even when it happens
     * after the activity's state was saved.
     */
    private void openNotice(String noticeNo) {
        NoticeContentFragment fragment = NoticeContentFragment.newInstance(noticeNo);

        FragmentTransaction tran = getFragmentManager().beginTransaction();
        tran.replace(R.id.container, fragment);
        tran.addToBackStack(null);
        tran.commitAllowingStateLoss();
    }

    private class NoticeAdapter extends RealmListAdapter<NoticeRealmObject> {
        /**
         * Uses a 12-hour clock with an AM/PM marker, so 14:05 shows as the marker followed by
         * 02:05.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm");

        public NoticeAdapter() {
            // The query covers every NoticeRealmObject in the main Realm, sorted by
            // displayStartYmdt in descending order, so the newest notice is first.
            super(getActivity(), new QueryProvider() {

                @Override
                public Realm getRealm() {
                    return getMainRealm();
                }

                @Override
                public RealmQuery<NoticeRealmObject> buildQuery(Realm realm) {
                    return RealmQuery.createQuery(getMainRealm(), NoticeRealmObject.class);
                }

                @Override
                public String getSortField() {
                    return "displayStartYmdt";
                }

                @Override
                public Sort getSortOrder() {
                    return Sort.DESCENDING;
                }
            }, null, null);
        }

        @Override
        public View getItemView(NoticeRealmObject noticeObj, View v, ViewGroup parent, int itemPosition) {
            if (v == null) {
                v = View.inflate(parent.getContext(), R.layout.notice_item_layout, null);
            }
            // onItemClick reads this tag back to know which notice to open.
            v.setTag(noticeObj.getNoticeNo());
            TextView category = (TextView) v.findViewById(R.id.notice_item_category);
            TextView title = (TextView) v.findViewById(R.id.notice_item_title);
            ImageView image = (ImageView) v.findViewById(R.id.notice_item_image);
            TextView date = (TextView) v.findViewById(R.id.notice_item_date);
            TextView newtext = (TextView) v.findViewById(R.id.notice_item_newtext);
            category.setText(noticeObj.getCategoryStrId());
            title.setText(noticeObj.getTitle());
            date.setText(dateFormat.format(noticeObj.getDisplayStartYmdt()));
            // Rows without a list image URL hide the image view, so recycled rows don't keep an
            // old picture's space.
            if (noticeObj.getListImageUrl() != null && !noticeObj.getListImageUrl().isEmpty()) {
                Picasso.with(v.getContext()).load(noticeObj.getListImageUrl()).into(image);
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }
            // The "new" label shows only when the flag is exactly "Y". Any other value, null
            // included, hides it.
            if (StringUtils.equals(noticeObj.getNewNoticeYn(), "Y")) {
                newtext.setVisibility(View.VISIBLE);
            } else {
                newtext.setVisibility(View.GONE);
            }
            return v;
        }
    }

    @Override
    public void onResult(List result, Exception error) {
        // Errors and empty results return before anything is stored, so the saved value is never
        // reset to 0 here.
        if (error != null || result == null || result.size() < 1) {
            return;
        }

        long lastNoticeDisplayStart = 0;
        List<NoticeRealmObject> noticeRealmObjects = result;
        // Keeps the largest display start. Example: values 100, 300 and 200 leave 300.
        for (NoticeRealmObject noticeRealmObject : noticeRealmObjects) {
            if (lastNoticeDisplayStart < noticeRealmObject.getDisplayStartYmdt()) {
                lastNoticeDisplayStart = noticeRealmObject.getDisplayStartYmdt();
            }
        }

        WatchSettings.setLastNoticeDisplayStart(lastNoticeDisplayStart);
        SolveRioApp2.getBus().post(new UiEvent.NoticeReadedEvent());
    }
}
