/*
 * Feeds a ListView from a mixed list of Realm objects, where header objects become section rows
 * and watch faces become face rows, with the layout chosen by each object's type. Face rows load a
 * preview for the shape read when the adapter is built. In edit mode, face rows show a check box
 * driven by selectedPositions. Callers change that set through getSelectedPositions. It is keyed
 * by row position, not by face, so it must be kept in step with whatever list setItems last
 * received.
 */
package dd.solverio.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dd.solverio.R;
import dd.solverio.WatchSettings;
import dd.solverio.data.realm.HeaderRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of My watches: header rows and the downloaded faces under them. In edit mode each face
 * row has a check box that shows whether its position is selected.
 */
public class MyWatchAdapter extends BaseAdapter {

    private final FragmentActivity activity;
    private final boolean editMode;
    /** The preview shape is read once; the list builds a new adapter when it changes. */
    private final boolean round = WatchSettings.isDeviceReady();
    private List<RealmObject> items = new ArrayList<>();
    private final Set<Integer> selectedPositions = new HashSet<>();
    private WatchFaceRealmObject currentWatch;

    public MyWatchAdapter(FragmentActivity activity, boolean editMode) {
        this.activity = activity;
        this.editMode = editMode;
    }

    public boolean isSquarePreview() {
        return !round;
    }

    public WatchFaceRealmObject getCurrentWatch() {
        return currentWatch;
    }

    /** The face applied on the watch, shown under the list's first header. */
    public void setCurrentWatch(WatchFaceRealmObject currentWatch) {
        this.currentWatch = currentWatch;
    }

    public void setItems(List<? extends RealmObject> items) {
        // The list is copied into a new ArrayList, so later changes to the caller's list do not
        // reach the adapter; the Realm objects inside are the same ones.
        this.items = new ArrayList<RealmObject>(items);
        notifyDataSetChanged();
    }

    public List<RealmObject> getItems() {
        return items;
    }

    /** Positions of the rows selected in edit mode. */
    public Set<Integer> getSelectedPositions() {
        // This returns the live set, not a copy. A change to it shows on a check box only when
        // that row is bound again, for example after notifyDataSetChanged.
        return selectedPositions;
    }

    public RealmObject getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types, 0 for headers and 1 for faces, so the list only recycles a row
        // of the same kind. That lets getView reuse convertView without checking which layout it
        // holds.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position) instanceof HeaderRealmObject ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RealmObject item = getItemAt(position);

        if (item instanceof HeaderRealmObject) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_mywatch_header, parent, false);
            }
            HeaderRealmObject header = (HeaderRealmObject) item;
            // A padded header sets the group apart with a margin and a line, except at the top.
            convertView.findViewById(R.id.margin).setVisibility(header.isPadding() && position > 0 ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.divider).setVisibility(header.isPadding() ? View.VISIBLE : View.GONE);
            ((TextView) convertView.findViewById(R.id.title)).setText(header.getTitle());
            return convertView;
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_mywatch, parent, false);
        }
        WatchFaceRealmObject watchFace = (WatchFaceRealmObject) item;

        ImageView preview = (ImageView) convertView.findViewById(R.id.preview);
        // The preview is reset first because a recycled row may still show another face's preview.
        // When there is no URL, the loading image stays.
        preview.setImageResource(R.drawable.face_loading_medium);
        String url = watchFace.getPreviewUrl(round, true);
        if (url != null) {
            RequestOptions options = new RequestOptions();
            options.placeholder(ContextCompat.getDrawable(activity, R.drawable.face_loading_medium));
            // Glide ties the load to the activity's lifecycle. A new load into the same ImageView
            // cancels the request a recycled row had started.
            Glide.with(activity).load(url).apply(options).into(preview);
        }

        ((TextView) convertView.findViewById(R.id.title)).setText(watchFace.getTitle());
        ((TextView) convertView.findViewById(R.id.description)).setText("by " + watchFace.getArtist());

        CheckBox check = (CheckBox) convertView.findViewById(R.id.checkbox);
        // Outside edit mode the box is hidden, but its checked state is still set from the
        // selection.
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The check follows the position, so after the items are replaced or reordered, the same
        // position stays checked even if it now holds another face.
        check.setChecked(selectedPositions.contains(position));
        return convertView;
    }
}
