/*
 * Shows every review for one watch face, identified by the object id passed in the
 * "KeyCurrentWatch" argument. The list is backed by ReviewAdapter and has a home button that goes
 * back and a write button that the adapter handles. Otto @Subscribe handlers reload the reviews
 * when the sign-in state changes or a review is sent, and scroll to the top after a send.
 */
package dd.solverio.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Space;

import com.squareup.otto.Subscribe;

import dd.solverio.R;
import dd.solverio.data.WatchFaceObject;
import dd.solverio.event.ParseEvent;
import dd.solverio.login.LoginEvent;
import dd.solverio.ui.ReviewAdapter;

public class ReviewListFragment extends BaseFragment implements View.OnClickListener {

    ReviewAdapter adapter;
    private WatchFaceObject obj;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds a reference that carries only the object id. The arguments must be set and
        // contain KeyCurrentWatch before onCreate runs.
        obj = WatchFaceObject.createWithoutData(WatchFaceObject.class, getArguments().getString("KeyCurrentWatch"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review_list, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new ReviewAdapter<BaseFragment>(this, getView(), obj, Integer.MAX_VALUE);

        ListView listView = (ListView) getView().findViewById(R.id.review_listview);
        listView.setAdapter(adapter);
        // A blank footer as tall as activity_vertical_margin leaves a gap below the last review.
        Space footer = new Space(getActivity());
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin)));
        listView.addFooterView(footer);

        getView().findViewById(R.id.action_home).setOnClickListener(this);
        getView().findViewById(R.id.review_write).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the home and write buttons are registered with this listener.
        switch (v.getId()) {
            case R.id.action_home:
                getActivity().onBackPressed();
                break;
            case R.id.review_write:
                adapter.writeReview();
                break;
        }
    }

    @Subscribe
    public void onSignChange(LoginEvent.OnSignChange event) {
        // The adapter is null until onActivityCreated, so events delivered earlier are ignored.
        if(adapter!=null) {
            adapter.loadObjects();
        }
    }

    @Subscribe
    public void onSendReview(ParseEvent.ResponseSendReview event) {
        if(adapter!=null) {
            // After the reload, the list scrolls back to the first row.
            adapter.loadObjects();
            ((ListView)getView().findViewById(R.id.review_listview)).smoothScrollToPosition(0);
        }
    }
}
