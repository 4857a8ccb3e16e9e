/*
 * Feeds a list of navigation menus into drawer rows inflated from one layout, each showing either
 * an icon with its title or a text-only title, plus count, upgrade and new badges. A row is tinted
 * and uses its selected icon when its index matches highlightedPosition or pressedPosition. Touch
 * and ripple events move the pressed index and repaint only the old and new rows. Ripple clicks go
 * to the drawer fragment given through setDrawerFragment, and plain row clicks go to the optional
 * item click listener. The constructor starts a background count load that writes counts onto the
 * menu objects and then refreshes every row.
 */
package dd.solverio.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.common.mobile.WatchRepository;
import dd.solverio.ui.fragment.NavigationDrawerFragment;
import dd.solverio.weather.NavigationMenu;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter {

    /**
     * Subview lookups happen once per inflated row; the enclosing adapter reads even the private
     * fields, which Java allows for a nested class.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView countView;
        public TextView textView1;
        public final TextView textView2;
        public final ImageView newIcon;
        public final View divider;
        public final View upgrade;
        private final View ripple;
        private final ImageView imageView;

        public ViewHolder(final View itemView) {
            super(itemView);

            this.ripple = itemView.findViewById(R.id.ripple_action_primary);
            this.textView1 = (TextView) itemView.findViewById(R.id.item_name);
            this.textView2 = (TextView) itemView.findViewById(R.id.item_name2);
            this.imageView = (ImageView) itemView.findViewById(R.id.item_icon);
            this.newIcon = (ImageView) itemView.findViewById(R.id.item_newicon);
            this.countView = (TextView) itemView.findViewById(R.id.count);
            this.upgrade = itemView.findViewById(R.id.btn_upgrade);
            this.divider = itemView.findViewById(R.id.divider);
        }
    }

    private final Activity activity;
    private List<NavigationMenu> menus;
    private OnItemClickListener itemClickListener;
    private NavigationDrawerFragment drawerFragment;

    /**
     * Row index of the current selection; it starts at 0, so the first row is tinted until
     * setHighlightedPosition moves it.
     */
    private int highlightedPosition;
    /**
     * Row index under the user's finger, or -1 for none; it is set on touch down or ripple click
     * and cleared on touch up or cancel.
     */
    private int pressedPosition = -1;

    public NavigationDrawerAdapter(final Activity activity, final List<NavigationMenu> menus) {
        this.activity = activity;
        // Copied so that later changes to the caller's list do not alter the rows; the menu
        // objects inside are still shared.
        this.menus = new ArrayList<>(menus);

        // Counts load asynchronously, so rows first bind with whatever counts the menu objects
        // already hold.
        loadMenuCounts();
    }

    public void setItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createRowHolder(parent, viewType);
    }

    public NavigationDrawerAdapter.ViewHolder createRowHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_drawer_row, parent, false);
        final NavigationDrawerAdapter.ViewHolder vh = new NavigationDrawerAdapter.ViewHolder(itemView);
        return vh;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it affect the rows the
     * adapter binds.
     */
    public List<NavigationMenu> getMenus() {
        return menus;
    }

    /**
     * Replaces the list with a copy but does not notify the adapter, so callers refresh the rows
     * themselves.
     */
    public void setMenus(final List<NavigationMenu> menus) {
        this.menus = new ArrayList<>(menus);
    }

    /**
     * Matches by reference, not equals. It returns 0 both when the menu is the first row and when
     * it is absent or the list is null, so callers cannot tell those cases apart.
     */
    public int indexOfMenu(final NavigationMenu selectedMenu) {
        if (menus != null) {
            for (int i = 0; i < menus.size(); i++) {
                if (selectedMenu == menus.get(i)) {
                    return i;
                }
            }
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindRow((ViewHolder) holder, position);
    }

    /**
     * Every part of the row is set on each call, because the holder may be reused from another
     * position and would otherwise keep that row's badges, colors and listeners.
     */
    public void bindRow(final ViewHolder holder, final int position) {
        // The ripple view takes the tap: it marks the bind-time position pressed and asks the
        // drawer fragment to select it, so setDrawerFragment must have run before any row is
        // tapped.
        holder.ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setPressedPosition(position);
                drawerFragment.selectItem(position);
            }
        });

        final String iconUrl;
        int themeColor;
        // Either the persistent selection or a finger-down press picks the selected icon and the
        // accent color; all other rows use the normal icon and the dark text color.
        if (highlightedPosition == position || pressedPosition == position) {
            iconUrl = menus.get(position).getSelectedIcon();
            themeColor = R.color.colorPoint;
        } else {
            iconUrl = menus.get(position).getIcon();
            themeColor = R.color.colorTextDark;
        }

        holder.textView1.setTextColor(activity.getResources().getColor(themeColor));

        // Buy premium badge
        if (menus.get(position) == NavigationMenu.buy_premium) {
            holder.upgrade.setVisibility(View.VISIBLE);
        } else {
            holder.upgrade.setVisibility(View.GONE);
        }

        // A count of zero hides the badge; any other value is shown as plain decimal text.
        if (menus.get(position).getCount() == 0) {
            holder.countView.setVisibility(View.GONE);
        } else {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(menus.get(position).getCount() + "");
        }

        // The icon string decides the layout: with an icon, the title goes in the first text view
        // beside the image; without one, the second text view shows the title alone.
        if (!TextUtils.isEmpty(iconUrl)) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView1.setVisibility(View.VISIBLE);
            holder.textView2.setVisibility(View.GONE);
            holder.textView1.setText(menus.get(position).getTitle());

            // We have icon to show
            if (iconUrl.startsWith("drawable://")) {
                final String drawable = iconUrl.replace("drawable://", "");
                holder.imageView.setImageResource(Integer.valueOf(drawable));
            } else {
                // Any other string is treated as a URL and fetched by Picasso, with the launcher
                // icon shown until the image arrives.
                Picasso.with(activity).load(iconUrl).placeholder(R.drawable.ic_launcher).into(holder.imageView);
            }
        } else {
            // We don't have an icon, show text
            holder.textView1.setVisibility(View.GONE);
            holder.textView2.setVisibility(View.VISIBLE);
            holder.textView2.setText(menus.get(position).getTitle());
            holder.imageView.setVisibility(View.GONE);
        }

        // Only the row at index 4 shows its divider, whichever menu sits there.
        if (position == 4) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        if (position == 1 && menus.get(position).isNew() == true) {
            holder.newIcon.setVisibility(View.GONE);
        } else {
            holder.newIcon.setVisibility(View.VISIBLE);
        }

        // This check runs last, so the final visibility of the new badge follows the menu's new
        // flag alone.
        if (menus.get(position).isNew() == true) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.GONE);
        }

        // Tracks the pressed state. Returning false for down, up, move and cancel leaves those
        // events unconsumed, so the click listener below still fires; any other action is
        // consumed.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                boolean handled = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        setPressedPosition(-1);
                        break;

                    case MotionEvent.ACTION_DOWN:
                        setPressedPosition(position);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        setPressedPosition(-1);
                        break;

                    default:
                        handled = true;
                        break;
                }

                return handled;
            }
        });

        // Plain row clicks are forwarded with the bind-time position only when a listener was set;
        // without one they are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Moves the press highlight and repaints only the rows whose look changes. A negative position
     * clears it. A non-negative position is accepted only if its menu's createIntent returns null;
     * otherwise nothing changes. Non-negative positions must be below the list size. Example: with
     * row 2 pressed, setPressedPosition(3) repaints rows 2 and 3, then setPressedPosition(-1)
     * repaints row 3 only.
     */
    public void setPressedPosition(final int position) {
        if (position < 0 || menus.get(position).createIntent(activity) == null) {
            final int oldPositon = pressedPosition;
            pressedPosition = position;
            if (oldPositon >= 0) {
                notifyItemChanged(oldPositon);
            }
            if (position >= 0) {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Follows the same rule as setPressedPosition for the persistent highlight, but an index at or
     * past the list size is also accepted and stored without repainting it. Example: with row 1
     * highlighted and six rows, setHighlightedPosition(9) repaints row 1 only, and no row matches
     * the new value.
     */
    public void setHighlightedPosition(final int position) {
        if (position < 0 || position >= menus.size() || menus.get(position).createIntent(activity) == null) {
            final int oldPositon = highlightedPosition;
            highlightedPosition = position;
            if (oldPositon >= 0 && oldPositon < menus.size()) {
                notifyItemChanged(oldPositon);
            }
            if (highlightedPosition >= 0 && highlightedPosition < menus.size()) {
                notifyItemChanged(highlightedPosition);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero rows while the list is null.
        return menus != null ? menus.size() : 0;
    }

    public void setDrawerFragment(final NavigationDrawerFragment drawerFragment) {
        this.drawerFragment = drawerFragment;
    }

    /**
     * Counts are computed off the main thread, and only the favorite and mywatch menus are
     * updated. AsyncTask then runs onPostExecute on the main thread, which refreshes every row.
     */
    public void loadMenuCounts() {
        LikeManager.getInstance();
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(final Void... params) {
                for (final NavigationMenu menu : menus) {
                    if (menu == NavigationMenu.favorite) {
                        menu.setCount(LikeManager.getInstance().getFavoriteCount());
                    } else if (menu == NavigationMenu.mywatch) {
                        menu.setCount(WatchRepository.getInstance().getWatches().size());
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(final Object result) {
                super.onPostExecute(result);
                notifyDataSetChanged();
            }
        }.execute();
    }

}
