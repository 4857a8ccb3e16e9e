/*
 * Lists the reviews of one watch face through a ReviewAdapter. The watch face is identified by the
 * "KeyCurrentWatch" argument. The back button returns to the previous screen, and the write button
 * hands off to the adapter. Two bus events refresh the list: a sign-in change, and a finished
 * review send (the sent event also scrolls to the top).
 */
package app.solverio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Space;

import com.squareup.otto.Subscribe;

import dd.solverio.R;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.login.LoginEvent;
import dd.solverio.ui.adapter.ReviewAdapter;

public class ReviewListFragment extends BaseFragment implements View.OnClickListener
{
    ReviewAdapter reviewAdapter;

    private WatchFaceRealmObject watchFace;

    public ReviewListFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Looked up in onCreate so that it is ready when onActivityCreated builds the adapter with
        // its object id.
        watchFace = (WatchFaceRealmObject) findObject(WatchFaceRealmObject.class, getArguments().getString("KeyCurrentWatch"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_review_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        reviewAdapter = new ReviewAdapter(this, getView(), watchFace.getObjectId(), Integer.MAX_VALUE);

        ListView reviewListView = (ListView)getView().findViewById(R.id.review_lv);
        reviewListView.setAdapter(reviewAdapter);

        Space space = new Space(getActivity());
        // A full-width footer with a height of activity_vertical_margin, which leaves space below
        // the last review.
        space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin)));
        reviewListView.addFooterView(space);

        getView().findViewById(R.id.noticeBtnBack).setOnClickListener(this);
        getView().findViewById(R.id.review_write).setOnClickListener(this);
    }

    @Override public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.noticeBtnBack:
                getActivity().onBackPressed();
                break;

            case R.id.review_write:
                reviewAdapter.writeReview();
                break;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSignChange(LoginEvent.OnSignChange loginEvent)
    {
        // The adapter is created in onActivityCreated, so events that arrive before then are
        // ignored.
        if(reviewAdapter != null)
        {
            reviewAdapter.refresh();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSendReview(DataStoreEvent.ResponseSendReview event)
    {
        if(reviewAdapter != null)
        {
            reviewAdapter.refresh();

            ListView reviewListView = (ListView)getView().findViewById(R.id.review_lv);
            // Scrolls back to the top after the refresh requested on the line above.
            reviewListView.smoothScrollToPosition(0);
        }
    }
}
