/*
 * Shows a designer's page: a collapsing header (icon, title, description, follower count, follow
 * button, brand background) above tabs and a ViewPager of brand pages. The designer and brand are
 * looked up by keys in the fragment arguments. Both lookups are repeated when the data store posts
 * a designer or brand response, so the header can be bound after the view exists. One scroll
 * listener ties header parallax, title fade and tab offset to the layout's scroll position. The
 * follow button goes through LikeManager, and like events for this designer refresh its state.
 */
package app.solverio.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.Stats;
import dd.solverio.data.realm.BrandRealmObject;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.ui.adapter.BrandPagerAdapter;

import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

public class BrandPageFragment extends BaseFragment implements View.OnClickListener {
    private DesignerRealmObject designer;

    private BrandPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TextView titleText;

    private ScrollableLayout scrollableLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null if the designer is not stored yet; each header bind checks for it, and
        // onResponseDesigner repeats the lookup.
        designer = (DesignerRealmObject) findObject(DesignerRealmObject.class, getArguments().getString("KeyCurrentDesigner"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_brand_page, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleText = (TextView) getView().findViewById(R.id.actionbar_bg);
        // The toolbar title starts fully transparent; the scroll listener fades it in.
        titleText.setAlpha(0);
        final View header = getView().findViewById(R.id.brand_header);

        pagerAdapter = new BrandPagerAdapter(getChildFragmentManager(), this);
        // The brand is set before bindHeader runs, because bindHeader only binds the background
        // when the adapter already holds a brand.
        pagerAdapter.setBrand((BrandRealmObject) findObject(BrandRealmObject.class, getArguments().getString("KeyCurrentBrand")));

        if (designer != null) {
            bindHeader(header);
        }

        tabLayout = (TabLayout) getView().findViewById(R.id.brand_tab);
        tabLayout.setTabTextColors(getResources().getColorStateList(R.color.pager_tab_text_selector));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPoint));

        scrollableLayout = (ScrollableLayout) getView().findViewById(R.id.scrollable_layout);
        scrollableLayout.setDraggableView(tabLayout);

        viewPager = (ViewPager) getView().findViewById(R.id.brand_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // The adapter is attached before setupWithViewPager so the tabs are built from its pages;
        // the pager then starts on the second page (index 1), not the first.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(1);

        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                // Defers to whichever page is showing, so the answer changes as the user swipes
                // between tabs.
                return pagerAdapter.canScrollVerticallyAt(viewPager.getCurrentItem(), direction);
            }
        });

        scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {

                // Example with maxY 600: at y 300 the tabs stay put, the title alpha is 0.5 and
                // the header shifts 150 px (integer y / 2). At y 650 the tabs move down 50 px,
                // offsetting the scroll past maxY.
                final float tabsTranslationY;
                if (y < maxY) {
                    tabsTranslationY = 0;
                } else {
                    tabsTranslationY = y - maxY;
                }
                tabLayout.setTranslationY(tabsTranslationY);
                titleText.setAlpha((float) y / maxY);
                header.setTranslationY(y / 2);
            }
        });

        getView().findViewById(R.id.noticeBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        getView().findViewById(R.id.action_site).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // The URL is the tag stored by bindBackground; a null or empty tag makes the
                    // tap do nothing.
                    final String url = (String) v.getTag();

                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(url)) {
                        final Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        // NEW_TASK starts the viewer in its own task.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
            }
        });

        getView().findViewById(R.id.brand_intro_scroll_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts an animated scroll by the layout's full measured height.
                scrollableLayout.animateScroll(scrollableLayout.getMeasuredHeight()).start();
            }
        });

        if (designer != null) {
            // Logged only when the designer was found at creation; a later bind through
            // onResponseDesigner does not log.
            Stats.logContentView(designer.getTitle(), "designer", getArguments());
        }
    }

    @Subscribe
    public void onResponseDesigner(DataStoreEvent.ResponseDesigner responseDesigner) {
        // The designer is re-read even while detached, so the field stays current; views are only
        // touched while added.
        designer = (DesignerRealmObject) findObject(DesignerRealmObject.class, getArguments().getString("KeyCurrentDesigner"));

        if (isAdded() && designer != null) {
            bindHeader(getView().findViewById(R.id.brand_header));
        }
    }

    @Subscribe
    public void onResponseBrand(DataStoreEvent.ResponseBrand responseBrand) {
        // The brand is refreshed first so that the bindHeader call below can also set the
        // background and site tag.
        pagerAdapter.setBrand((BrandRealmObject) findObject(BrandRealmObject.class, getArguments().getString("KeyCurrentBrand")));
        if (isAdded() && designer != null) {
            bindHeader(getView().findViewById(R.id.brand_header));
        }
    }

    private void bindHeader(View view) {
        // The follow button is only wired here, once a designer exists.
        view.findViewById(R.id.brand_intro_follow).setOnClickListener(this);

        final String title = designer.getTitle();
        ((TextView) view.findViewById(R.id.brand_intro_title)).setText(title);
        Picasso.with(getActivity()).load(designer.getIcon()).into((ImageView) view.findViewById(R.id.brand_intro_icon));
        titleText.setText(title);
        view.findViewById(R.id.brand_intro_badge).setVisibility((designer.isBrand()) ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.brand_intro_likes)).setText(designer.getFollowerWatches(getContext()));

        final String desc = designer.getDescription();
        // Newlines become spaces, so "Line one\nLine two" shows as "Line one Line two"; a null
        // description shows as empty text.
        final String description = ((desc == null) ? "" : desc.replace("\n", " "));
        ((TextView) view.findViewById(R.id.brand_intro_description)).setText(description);

        // Sets the follow button and the follower count for the current like state.
        onLoaded();
        if (pagerAdapter != null && pagerAdapter.getBrand() != null) {
            bindBackground(view, pagerAdapter.getBrand());
        }
    }

    private void bindBackground(View view, BrandRealmObject brandRealmObject) {
        final ImageView bgImg = (ImageView) view.findViewById(R.id.brand_intro_background);
        final String background = brandRealmObject.getIntroBackground();
        // A missing view or a null background URL skips the image load, but the site tag below is
        // still set.
        if (bgImg != null && background != null) {
            Picasso.with(getActivity()).load(background).noPlaceholder().into(bgImg);
        }

        final String site = brandRealmObject.getSiteUrl();
        // Takes the first URL-like span in the site text; group() is the whole match. With no
        // match the previous tag is kept.
        final Matcher matcher = Patterns.WEB_URL.matcher(StringUtils.defaultString(site));
        if (matcher.find()) {
            final String url = matcher.group();
            getView().findViewById(R.id.action_site).setTag(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.brand_intro_follow) {
            // Passes the fragment and the current designer. On success only the button is
            // refreshed; the failure toast appears only while the fragment is attached.
            LikeManager.getInstance().toggleLike(getMainRealm(), this, designer, new LikeManager.LikeCallback() {
                @Override
                public void onLikeChanged() {
                    onLoaded();
                }

                @Override
                public void onLikeChangeFailed() {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "Like Button Failed. Please try again a minute after.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void onLoaded() {
        // Returns before any view work when detached. It reads designer without a null check;
        // bindHeader and onLikeChangedEvent call it only with designer set.
        if (!isAdded()) {
            return;
        }
        final TextView actionFollow = (TextView) getView().findViewById(R.id.brand_intro_follow);
        // When following, the button gets a red rounded background; otherwise a white outline. The
        // text is white in both states.
        if (LikeManager.getInstance().isLiked(designer.getObjectId())) {
            actionFollow.setText(R.string.watchface_following);
            actionFollow.setBackgroundResource(R.drawable.round_red);
            actionFollow.setTextColor(getResources().getColor(R.color.white));
        } else {
            actionFollow.setText(R.string.watchface_follow);
            actionFollow.setBackgroundResource(R.drawable.btn_white_outline);
            actionFollow.setTextColor(getResources().getColor(R.color.white));
        }

        ((TextView) getView().findViewById(R.id.brand_intro_likes)).setText(designer.getFollowerWatches(getContext()));
    }

    @Subscribe
    public void onLikeChangedEvent(final LikeManager.LikeUpdateEvent event) {
        // Like events for any other object id are ignored.
        if (designer != null && designer.getObjectId().equals(event.getObjectid())) {
            onLoaded();
        }
    }
}
