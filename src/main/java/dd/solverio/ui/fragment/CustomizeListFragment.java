/*
 * Lists the customizable options of one watch face and opens CustomizePreviewActivity for the
 * tapped option. onCreate builds the face from the "KeyCurrentWatch" id and fetches it if needed.
 * onActivityCreated gets a painter in one of two ways: from the parceled "KeyWatchData" argument,
 * or by loading the face's ldw file with LoadWatchFaceTask. If neither is available, it finishes
 * the activity. The visible children of the customization tree fill the list. After a pause,
 * onResume copies values from Custom.getCustomizationData onto that tree by key and rebuilds the
 * adapter.
 */
package dd.solverio.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import dd.solverio.R;
import dd.solverio.common.mobile.LdwManager;
import dd.solverio.common.mobile.LoadWatchFaceTask;
import dd.solverio.common.watchface.ClockWidgetPainter;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.WatchData;
import dd.solverio.data.WatchFaceObj;
import dd.solverio.data.WatchFaceObject;
import dd.solverio.ui.activity.CustomizePreviewActivity;

import java.io.File;
import java.util.ArrayList;

import org.parceler.Parcels;

public class CustomizeListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ParseObject currentWatchFace;
	private ClockWidgetPainter painter;
	private Custom customItemParent;
	private ListView list;
	/**
	 * Set in onPause and cleared in onResume, so the value refresh runs only when the fragment
	 * returns from a pause, not on its first resume.
	 */
	boolean paused = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentWatchFace = WatchFaceObject.createWithoutData(WatchFaceObject.class, getArguments().getString("KeyCurrentWatch"));
		try {
			// fetchIfNeeded blocks until it finishes; a ParseException is only printed.
			currentWatchFace.fetchIfNeeded();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_customize_list, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list = (ListView) getView().findViewById(R.id.list);

		WatchData watchData = null;
		watchData = Parcels.unwrap(getArguments().getParcelable("KeyWatchData"));
		if(watchData != null) {
			painter = new ClockWidgetPainter(getActivity(), watchData);

			// Builds the full customization tree for this face, keyed by its file name.
			// updateCustomVisibility then sets which entries are visible before the visible
			// children are listed.
			customItemParent = Custom.getCustomizationFull(getActivity(), painter.getWidgetData(), WatchFaceObj.getFileName(currentWatchFace));
            Custom.updateCustomVisibility(painter.getWidgetData(), painter.getAmbientManager());
            list.setAdapter(new CustomizeListAdapter(getActivity(), customItemParent.getVisibleChildList()));
		}else{
			File ldw = LdwManager.getInstance().getLdwFile(currentWatchFace);
			if(ldw != null) {
				new LoadWatchFaceTask(){
					@Override
					protected void onPostExecute(ClockWidgetPainter painter) {
						super.onPostExecute(painter);
						// The painter arrives asynchronously; if the fragment was detached in the
						// meantime, getActivity would be null, so the setup is skipped.
						if(isAdded()) {
							CustomizeListFragment.this.painter = painter;
							customItemParent = Custom.getCustomizationFull(getActivity(), painter.getWidgetData(), WatchFaceObj.getFileName(currentWatchFace));
                            Custom.updateCustomVisibility(painter.getWidgetData(), painter.getAmbientManager());
                            list.setAdapter(new CustomizeListAdapter(getActivity(), customItemParent.getVisibleChildList()));
						}
					}
				}.execute(ldw);
			}else{
				// With no parceled data and no ldw file there is nothing to customize, so the host
				// activity closes.
				getActivity().finish();
			}
		}
		list.setOnItemClickListener(this);
		getActivity().setTitle("Customize");

	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// painter is still null while the async load is running, so there is nothing to refresh
		// yet.
		if(paused && painter != null) {
			Custom custom = Custom.getCustomizationData(getActivity(), painter.getWidgetData());
			if (custom != null) {
				// Each entry takes the value of the entry with the same key from the fresh data;
				// entries without a match keep their current value.
				for (Custom object1 : customItemParent.getChildList()) {
					for (Custom object2 : custom.getChildList()) {
						if (object1.getKey().equals(object2.getKey())) {
							object1.setValue(object2.getValue());
						}
					}
				}
			}
			// A new adapter reads getVisibleChildList again, so the row descriptions show the
			// updated values.
			list.setAdapter(new CustomizeListAdapter(getActivity(), customItemParent.getVisibleChildList()));
			paused = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's tag is its ViewHolder, which returns the Custom last bound to that row.
		Custom customItem = ((CustomizeListAdapter.ViewHolder)view.getTag()).getItem();
		Intent intent = new Intent(getActivity(), CustomizePreviewActivity.class);
		intent.putExtra("KeyCurrentWatch", currentWatchFace.getObjectId());
		// Forwards the parceled watch data when this fragment received it; otherwise it wraps the
		// widget data of the painter loaded from the ldw file. In both cases the preview gets the
		// same kind of data.
		if(getArguments().getParcelable("KeyWatchData") != null) {
			intent.putExtra("KeyWatchData", (Parcelable) getArguments().getParcelable("KeyWatchData"));
		}else{
			intent.putExtra("KeyWatchData", Parcels.wrap(painter.getWidgetData()));
		}
		intent.putExtra("KeyCustomItem", customItem.getKey());
		startActivity(intent);
	}

	public class CustomizeListAdapter extends BaseAdapter {


		private final ArrayList<Custom> list;

		public CustomizeListAdapter(Activity context, ArrayList<Custom> list) {
			for (Custom custom : list) {
				custom.getTitle();
			}

			// The list is stored by reference, so onResume's value changes to its items show up on
			// the next getView.
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Custom getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so onItemClick finds the item through the view tag instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated only once; its ViewHolder, kept in the tag, caches the three
			// child views for reuse.
			if(convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_customize, null);
				convertView.setTag(new ViewHolder(convertView));
			}

			ViewHolder holder = (ViewHolder)convertView.getTag();
			Custom item = getItem(position);
			holder.setup(item);

			return convertView;
		}

		public class ViewHolder{
			private final TextView title;
			private final ImageView icon;
			private final TextView description;

			public ViewHolder(View convertView) {
				this.title = (TextView)convertView.findViewById(R.id.title);
				this.icon = (ImageView)convertView.findViewById(R.id.icon);
				this.description = (TextView)convertView.findViewById(R.id.description);
			}
			private Custom item;
			public void setup(Custom item){
				this.item = item;
				title.setText(item.getTitle());

				String shortDescription = getDescription(item);
				// Hiding an empty description keeps a recycled row from showing the text of an
				// earlier item.
				if(TextUtils.isEmpty(shortDescription)){
					description.setVisibility(View.GONE);
				}else {
					description.setVisibility(View.VISIBLE);
					description.setText(shortDescription);
				}

				// Picasso loads the icon URL, with the default placeholder, only when getImage
				// returns false.
				if(!item.getImage(icon)) {
					Picasso.with(getActivity()).load(item.getIcon()).placeholder(R.drawable.icon_cus_default).into(icon);
				}
			}

			private String getDescription(Custom item) {
				// The result is the title of the visible child whose key equals this item's value.
				// For example, value "b" with children keyed "a" and "b" gives the title of "b";
				// with no match the result is "".
				String result = "";
				ArrayList<Custom> childList = item.getVisibleChildList();
                String value = item.getValue();
                for(Custom cus : childList){
                    if(value.equals(cus.getKey())) {
                        result = cus.getTitle();
                        break;
                    }
                }
				return result;
			}

			public Custom getItem() {
				return item;
			}
		}
	}
}
