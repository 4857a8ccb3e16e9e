package dd.solverio.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dd.solverio.R;
import dd.solverio.common.watchface.watchdata.Custom;

import java.util.ArrayList;

/**
 * Rows of a face's customization. Without check mode each row is a group with its icon and the
 * title of the option it is set to; in check mode each row is an option of the selected group,
 * checked when the group is set to it.
 */
public class CustomizeAdapter extends BaseAdapter {

    private final FragmentActivity activity;
    private final boolean checkMode;
    private ArrayList<Custom> items = new ArrayList<>();
    private Custom selected;

    public CustomizeAdapter(FragmentActivity activity, boolean checkMode) {
        this.activity = activity;
        this.checkMode = checkMode;
    }

    public void setItems(ArrayList<Custom> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** The group whose options are listed; its value marks the checked option. */
    public void setSelected(Custom selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Custom getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is the row's tag; a tapped row's tag gives its Custom back.
        if (checkMode) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_customize_item, parent, false);
                convertView.setTag(new CheckItemHolder(convertView));
            }
            ((CheckItemHolder) convertView.getTag()).bind(getItem(position));
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_customize, parent, false);
                convertView.setTag(new IconItemHolder(convertView));
            }
            ((IconItemHolder) convertView.getTag()).bind(getItem(position));
        }
        return convertView;
    }

    public class IconItemHolder {
        private final TextView title;
        private final ImageView icon;
        private final TextView description;
        private Custom custom;

        IconItemHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
            description = (TextView) view.findViewById(R.id.description);
        }

        void bind(Custom custom) {
            this.custom = custom;
            title.setText(custom.getTitle());

            // The description is the title of the option the group is set to, if it is listed.
            String chosen = null;
            for (Custom option : custom.getVisibleChildList()) {
                if (TextUtils.equals(option.getKey(), custom.getValue())) {
                    chosen = option.getTitle();
                    break;
                }
            }
            description.setVisibility(TextUtils.isEmpty(chosen) ? View.GONE : View.VISIBLE);
            description.setText(chosen);

            // getImage sets the group's own icon and tells whether the face names none.
            if (!custom.getImage(icon)) {
                Picasso.with(activity).load(custom.getIcon()).placeholder(R.drawable.icon_cus_default).into(icon);
            }
        }

        public Custom getCustom() {
            return custom;
        }
    }

    public class CheckItemHolder {
        private final TextView title;
        private final CheckBox checkBox;
        private Custom custom;

        CheckItemHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }

        void bind(Custom custom) {
            this.custom = custom;
            title.setText(custom.getTitle());
            checkBox.setChecked(selected != null && TextUtils.equals(custom.getKey(), selected.getValue()));
        }

        public Custom getCustom() {
            return custom;
        }
    }
}
