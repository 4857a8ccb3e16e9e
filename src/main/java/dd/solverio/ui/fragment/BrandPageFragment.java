/*
 * Builds a designer or brand page: a header with name, icon, follower text, description and follow
 * button, above a two-tab pager. The first tab holds a story fragment and the second a watch-face
 * grid. Designer and brand ids come from the fragment arguments, which are passed on unchanged to
 * both child fragments. A ScrollableLayout moves the header and tabs together, and its scroll
 * position drives a fading action bar, a parallax header and sticky tabs. Scroll checks are
 * answered by whichever page is current. The follow button is redrawn from LikeManager on setup,
 * after each tap, and on like events whose id matches this designer.
 */
package dd.solverio.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import dd.solverio.Cons;
import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.data.DesignerObject;
import dd.solverio.data.WatchFaceObj;
import dd.solverio.ui.SlidingTabLayout;

import java.util.HashMap;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

public class BrandPageFragment extends BaseFragment implements View.OnClickListener{


	private ViewPager viewPager;
	private SlidingTabLayout tabs;
	private ScrollableLayout mScrollableLayout;
	private TextView actionbar;
	private BrandPagerAdapter adapter;

	private DesignerObject currentDesigner;
	private ParseObject brandObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both objects are built from ids only; no fetch happens in this class, and the header
		// reads fields straight from them.
		currentDesigner = (DesignerObject)ParseObject.createWithoutData(DesignerObject.class, getArguments().getString("KeyCurrentDesigner"));
		brandObject = ParseObject.createWithoutData("BrandInfo", getArguments().getString("KeyCurrentBrand"));

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_brand_page,null);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		actionbar=(TextView)getView().findViewById(R.id.actionbar_bg);
		// The action bar starts fully transparent and fades in as the page scrolls (see
		// onScrollChanged below).
		actionbar.setAlpha(0);
		View header=getView().findViewById(R.id.brand_header);
		setupIntroView(header);

		tabs=(SlidingTabLayout)getView().findViewById(R.id.brand_tab);
		tabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
		tabs.setSelectedIndicatorColors(getResources().getColor(R.color.colorPoint));
		tabs.setDistributeEvenly(true);
		mScrollableLayout=(ScrollableLayout)getView().findViewById(R.id.scrollable_layout);
		mScrollableLayout.setDraggableView(tabs);
		viewPager=(ViewPager)getView().findViewById(R.id.brand_viewpager);
		adapter= new BrandPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		tabs.setViewPager(viewPager);
		// Opens on the second page, the watch-face grid, instead of the story tab.
		viewPager.setCurrentItem(1);

		mScrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
			@Override
			public boolean canScrollVertically(int direction) {
				// Asks the current page, through the pager adapter, whether its own content can
				// still scroll; pages that are not a CanScrollVerticallyDelegate report false.
				return adapter.canScrollVertically(viewPager.getCurrentItem(),direction);
			}
		});

		// Fling-over events are received here but do nothing.
		mScrollableLayout.setOnFlingOverListener(new OnFlingOverListener(){
			@Override
			public void onFlingOver(int y, long duration) { }
		});
		mScrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int y, int oldY, int maxY) {
				float tabsTranslationY;
				// The tabs stay put while the header scrolls off. Once y passes maxY, they are
				// shifted down by the overshoot so they stay at the top. Example: maxY 400 and y
				// 450 give a translation of 50.
				if (y < maxY) {
					tabsTranslationY = 0;
				} else {
					tabsTranslationY = y - maxY;
				}
				tabs.setTranslationY(tabsTranslationY);
				// Alpha runs from 0 at y 0 to 1 at maxY; for example, y 200 of 400 gives 0.5. The
				// header moves at half the scroll speed using integer division, so y 7 moves it by
				// 3.
				actionbar.setAlpha((float) y / maxY);
				header.setTranslationY(y / 2);
			}
		});
		getView().findViewById(R.id.action_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getActivity()==null)return;
				getActivity().onBackPressed();
			}
		});
		getView().findViewById(R.id.action_site).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getActivity()==null)return;
				// setupBrand stores the site URL in this button's tag; when no URL was found, the
				// tag is empty and the tap does nothing.
				String url = (String) v.getTag();
				if (StringUtils.isNotEmpty(url)) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
		});
		getView().findViewById(R.id.brand_intro_scroll_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Animates the outer layout toward a scroll offset equal to its own measured
				// height.
				mScrollableLayout.animateScroll(mScrollableLayout.getMeasuredHeight()).start();
			}
		});

	}
	private void setupIntroView(View view) {
		view.findViewById(R.id.brand_intro_follow).setOnClickListener(this);
		// Called from onActivityCreated after actionbar is found, because it sets the action bar's
		// text; updateLike also needs getView, which exists by then.
		String title= currentDesigner.getString("title");
		((TextView)view.findViewById(R.id.brand_intro_title)).setText(title);
		Cons.getImage(getActivity(), WatchFaceObj.getIconUrl(currentDesigner), (ImageView) view.findViewById(R.id.brand_intro_icon));
		actionbar.setText(title);
		view.findViewById(R.id.brand_intro_badge).setVisibility(currentDesigner.getBoolean("isBrand") ? View.VISIBLE : View.GONE);
		((TextView)view.findViewById(R.id.brand_intro_likes)).setText(WatchFaceObj.getFollowerWatches(currentDesigner));

		String description = WatchFaceObj.getDescription(currentDesigner);
		// A missing description becomes empty text, and line breaks are turned into spaces so it
		// shows as one line of text.
		if (description == null) {
			description = "";
		} else {
			description = description.replace("\n", " ");
		}
		((TextView)view.findViewById(R.id.brand_intro_description)).setText(description);
		updateLike();
		if(brandObject!=null)setupBrand(view,brandObject);
	}
	private void setupBrand(View introView, ParseObject parseObject) {
		ImageView backgroundView = (ImageView)introView.findViewById(R.id.brand_intro_background);
		ParseFile backgroundFile = parseObject.getParseFile("introBackground");
		if (backgroundView!=null && backgroundFile!=null) {
			Picasso.with(getActivity()).load(backgroundFile.getUrl()).noPlaceholder().into(backgroundView);
		}
		String siteUrl = parseObject.getString("siteUrl");
		// defaultString turns a null siteUrl into an empty string, so the matcher never gets null.
		// Only the first web URL found is kept, taken from group 1 of the match.
		Matcher matcher = Patterns.WEB_URL.matcher(StringUtils.defaultString(siteUrl));
		if(matcher.find()){
			final String url = matcher.group(1);
			getView().findViewById(R.id.action_site).setTag(url);
		}



	}
	@Override
	public void onClick(View v) {
		// Calls LikeManager.like on every tap, then redraws the button from the liked state that
		// LikeManager reports.
		if(v.getId()== R.id.brand_intro_follow){
			LikeManager.getInstance().like(currentDesigner);
			updateLike();
		}
	}
	private void updateLike() {
		TextView followView = (TextView)getView().findViewById(R.id.brand_intro_follow);
		// Both states use white text; they differ only in label and background.
		if (LikeManager.getInstance().isLiked(currentDesigner)) {
			followView.setText(R.string.following);
			followView.setBackgroundResource(R.drawable.btn_red);
			followView.setTextColor(getResources().getColor(R.color.white));
		} else {
			followView.setText(R.string.follow);
			followView.setBackgroundResource(R.drawable.btn_white_outline);
			followView.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Subscribe
	public void onLikeChangedEvent(LikeManager.LikeUpdateEvent event) {
		// Events for other objects are ignored; StringUtils.equals also handles null ids without
		// throwing.
		if (StringUtils.equals(currentDesigner.getObjectId(), event.getObjectid())) {
			updateLike();
		}
	}

	private class BrandPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keeps each page's fragment so canScrollVertically can reach it. instantiateItem
		 * overwrites the entry with the fragment the pager actually shows, which can be one the
		 * FragmentManager recreated.
		 */
		HashMap<Integer, Fragment> fragmentHashMap = new HashMap<>();


		public BrandPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// Each page fragment is created once, and both get this fragment's own arguments,
			// which hold the designer and brand ids.
			if (fragmentHashMap.containsKey(position)) {
				fragment = fragmentHashMap.get(position);
			} else {
				if (position == 0) {
					fragment =  new BrandDetailStoryFragment();
				} else {
					fragment = new BrandDetailGridFragment();
				}
				fragment.setArguments(getArguments());
				fragmentHashMap.put(position, fragment);
			}
			return fragment;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragmentHashMap.put(position, fragment);
			return fragment;
		}
		public boolean canScrollVertically(int position, int direction){
			boolean result=false;
			// Goes through getItem, so asking about a page not yet cached creates and caches its
			// fragment.
			Fragment item = getItem(position);
			if(item instanceof CanScrollVerticallyDelegate){
				result = ((CanScrollVerticallyDelegate) item).canScrollVertically(direction);
			}
			return  result;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A non-empty brand tab title wins; a missing or empty one falls back to the child
			// fragment's TITLE constant.
			String title="";
			if(brandObject!=null){
				if(position==0){
					title = brandObject.getString("tapStoryTitle");
				}else{
					title = brandObject.getString("tapWatchsTitle");
				}
				if(StringUtils.isNotEmpty(title)) {
					return title;
				}
			}
			if(position==0){
				title=BrandDetailStoryFragment.TITLE;
			}else{
				title=BrandDetailGridFragment.TITLE;
			}
			return title;
		}

		@Override
		public int getCount() {
			// Always two pages: position 0 is the story and any other position is the grid.
			return 2;
		}
	}
}
