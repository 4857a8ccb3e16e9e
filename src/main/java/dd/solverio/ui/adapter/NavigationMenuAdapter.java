/*
 * Renders the navigation drawer rows from a copy of a NavigationMenu list. A row is highlighted,
 * with its checked icon and the point colour, when it is either the selected position or the
 * currently pressed position. A touch listener updates touchedPosition on press and release.
 * Clicking the ripple view asks drawerFragment to select the row, and clicking the row itself
 * calls itemClickListener. refreshCounts fills the favorite and mywatch badge counts on a
 * background thread and redraws all rows when it finishes. The ripple click uses drawerFragment
 * without a check, so setDrawerFragment must be called before rows are clicked.
 */
package dd.solverio.ui.adapter;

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
import dd.solverio.NavigationMenu;
import dd.solverio.R;
import dd.solverio.common.mobile.CacheFiles;
import dd.solverio.ui.NavigationDrawerCallbacks;
import app.solverio.ui.fragment.NavigationDrawerFragment;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenuAdapter extends RecyclerView.Adapter<NavigationMenuAdapter.MenuViewHolder>
{
    private final Activity activity;
    private List<NavigationMenu> menus;
    /**
     * -1 means no row is pressed; this is separate from selectedPosition, which starts at 0.
     */
    private int touchedPosition = -1;
    private int selectedPosition;
    private NavigationDrawerCallbacks itemClickListener;

    private NavigationDrawerFragment drawerFragment;

    public NavigationMenuAdapter(Activity context, List<NavigationMenu> menus)
    {
        this.activity = context;
        // The list itself is copied, but the NavigationMenu items are shared, so counts set by
        // refreshCounts change the caller's items too.
        this.menus = new ArrayList<>(menus);
        refreshCounts();
    }

    public void setItemClickListener(NavigationDrawerCallbacks listener)
    {
        this.itemClickListener = listener;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_drawer_row, viewGroup, false);
        return new MenuViewHolder(view);
    }

    public List<NavigationMenu> getMenus()
    {
        return menus;
    }

    public void setMenus(List<NavigationMenu> menus)
    {
        // Replaces the list without notifying the RecyclerView; the caller has to trigger a
        // redraw.
        this.menus = new ArrayList<>(menus);
    }

    public int indexOfMenu(NavigationMenu navigationMenu)
    {
        // Items are compared by identity. Both a null list and an item that is not found return 0,
        // the same as the first row.
        if(menus == null)
            return 0;
        for( int i = 0; i < menus.size(); i++)
        {
            if(navigationMenu == menus.get(i))
                return i;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, final int position)
    {
        bindMenu(holder, position);
    }

    public void bindMenu(MenuViewHolder holder, final int position)
    {
        // The position is captured when the row is bound. The click marks the row as pressed, then
        // asks the drawer fragment to select it.
        holder.rippleView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setTouchedPosition(position);
                drawerFragment.selectItem(position, false);
            }
        });

        String icon = null;
        // A pressed row is highlighted even before the selection moves to it.
        if(selectedPosition == position || touchedPosition == position)
        {
            icon = menus.get(position).getIconUrlCheckeds();
            holder.nameView.setTextColor(activity.getResources().getColor(R.color.colorPoint));
        }
        else
        {
            icon = menus.get(position).getIconUrl();
            holder.nameView.setTextColor(activity.getResources().getColor(R.color.colorTextDark));
        }

        if(menus.get(position) == NavigationMenu.buy_premium)
        {
            holder.upgradeButton.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.upgradeButton.setVisibility(View.GONE);
        }

        // A count of 0 hides the badge, so the count is shown only when it is non-zero.
        if(menus.get(position).getCount() == 0)
        {
            holder.countView.setVisibility(View.GONE);
        }
        else
        {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(menus.get(position).getCount() + "");
        }

        // With an icon, the title goes in nameView next to the icon. Without one, it goes in
        // subtitleView and both the icon and nameView are hidden.
        if(!TextUtils.isEmpty(icon))
        {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.subtitleView.setVisibility(View.GONE);
            holder.nameView.setText(menus.get(position).getTitle());
            if(icon.startsWith("drawable://"))
            {
                holder.iconView.setImageResource(Integer.valueOf(icon.replace("drawable://", "")));
            }
            else
            {
                Picasso.with(activity).load(icon).placeholder(R.drawable.ic_launcher).into(holder.iconView);
            }
        }
        else
        {
            holder.nameView.setVisibility(View.GONE);
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(menus.get(position).getTitle());
            holder.iconView.setVisibility(View.GONE);
        }

        // The divider is tied to the fifth row by position, not by which menu is there.
        if(position == 4)
        {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.dividerView.setVisibility(View.GONE);
        }

        if ((position != 1) || (!(menus.get(position)).isShowNewIcon()))
        {
            holder.newIconView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.newIconView.setVisibility(View.GONE);
        }
        if((menus.get(position)).isShowNewIcon())
            holder.newIconView.setVisibility(View.VISIBLE);
        else
            holder.newIconView.setVisibility(View.GONE);

        // DOWN marks this row as pressed, and UP and CANCEL clear the mark; MOVE leaves it. These
        // cases return false, so the click listeners still receive the gesture. Any other action
        // returns true and is consumed.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setTouchedPosition(position);
                        break;
                    case MotionEvent.ACTION_UP:
                        setTouchedPosition(-1);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setTouchedPosition(-1);
                        break;
                    default:
                        return true;
                }
                return false;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The click is forwarded only when a listener has been set.
                if(itemClickListener != null)
                    itemClickListener.onNavigationDrawerItemSelected(position);
            }
        });
    }

    /**
     * Passing -1 clears the pressed row. Both the old and the new row are redrawn, for example 2
     * then 5. A non-negative position must be below menus.size(), because it is read without a
     * bounds check.
     */
    public void setTouchedPosition(int position)
    {
        // menus that open an intent are not highlighted
        if(position >= 0 && menus.get(position).createIntent(activity) != null)
            return;
        int oldPostion = touchedPosition;
        touchedPosition = position;
        if(oldPostion >= 0)
            notifyItemChanged(oldPostion);
        if(position >= 0)
            notifyItemChanged(position);
    }

    public void setSelectedPosition(int position)
    {
        // Unlike setTouchedPosition, the position is bounds-checked here before the menu is read.
        // The old and new rows are redrawn either way.
        if(position >= 0 && position < menus.size() && menus.get(position).createIntent(activity) != null)
            return;
        int oldPostion = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPostion);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount()
    {
        return menus != null ? menus.size() : 0;
    }

    public void setDrawerFragment(NavigationDrawerFragment drawerFragment)
    {
        this.drawerFragment = drawerFragment;
    }

    public void refreshCounts()
    {
        LikeManager.getInstance();

        // AsyncTask.execute must be called from the main thread. onPostExecute then runs there as
        // well, so notifyDataSetChanged is called on the main thread.
        new AsyncTask<Void, Void, Object>(){

            @Override
            protected Object doInBackground(Void... params)
            {

                // Only the favorite and mywatch items get counts: the like count from LikeManager,
                // and the number of keys in CacheFiles. Other items keep their counts.
                for(NavigationMenu item : menus)
                {
                    if(item == NavigationMenu.favorite)
                        item.setCount(LikeManager.getInstance().getLikeCount());
                    else if(item == NavigationMenu.mywatch)
                        item.setCount(CacheFiles.getInstance().getKeys().size());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o)
            {
                super.onPostExecute(o);
                notifyDataSetChanged();
            }
        }.execute();
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder
    {
        private final View rippleView;
        public final View upgradeButton;
        public TextView countView;
        public TextView nameView;
        public final TextView subtitleView;
        private final ImageView iconView;
        public final ImageView newIconView;
        public final View dividerView;

        public MenuViewHolder(View itemView)
        {
            super(itemView);
            // Each view is looked up once per inflated row and reused on every bind.
            this.rippleView = itemView.findViewById(R.id.ripple_action_primary);
            this.nameView = (TextView) itemView.findViewById(R.id.item_name);
            this.subtitleView = (TextView) itemView.findViewById(R.id.item_name2);
            this.iconView = (ImageView) itemView.findViewById(R.id.item_icon);
            this.newIconView = (ImageView) itemView.findViewById(R.id.item_newicon);
            this.countView = (TextView) itemView.findViewById(R.id.count);
            this.upgradeButton = itemView.findViewById(R.id.btn_upgrade);
            this.dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
