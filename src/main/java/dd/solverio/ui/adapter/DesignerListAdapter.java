/*
 * Lists designers from the main realm, leaving out any whose tags contain test or admin, sorted by
 * title. It then splits them into a followed group and a group of everyone else, and puts a header
 * row before each group. The query provider supplies the query, and the item filter calls
 * groupWithHeaders to build one mixed list of header and designer objects. getItemView inflates a
 * separate layout for each of the two kinds. The like button toggles a designer through
 * LikeManager, which is also the like state that grouping reads.
 */
package dd.solverio.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.common.AppContextHolder;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.HeaderRealmObject;
import dd.solverio.realm.RealmListAdapter;
import dd.solverio.ui.PlaceHolderDrawable;
import app.solverio.ui.fragment.BaseFragment;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class DesignerListAdapter extends RealmListAdapter<RealmObject> {

  private Context    context;
  private BaseFragment fragment;

  public DesignerListAdapter(Context context, final BaseFragment fragment, RealmListAdapter.DataListener callback) {
    super(context, new RealmListAdapter.QueryProvider() {

      @Override
      public Realm getRealm() {
        return fragment.getMainRealm();
      }

      @Override
      public RealmQuery buildQuery(Realm realm) {
        RealmQuery query = RealmQuery.createQuery(realm, DesignerRealmObject.class);

        // Exclude test and admin designers
        query.not().beginGroup().contains("tags", "test");
        // The group puts both conditions under the negation, so a designer is dropped if its tags
        // contain either word, not only when they contain both.
        query.or().contains("tags", "admin");
        query.endGroup();
        return query;
      }

      @Override
      public Sort getSortOrder() {
        return Sort.ASCENDING;
      }

      @Override
      public String getSortField() {
        return "title";
      }

    }, callback, new ItemFilter() {

      @Override
      public List filter(List data) {
        // Every item passed in must be a DesignerRealmObject, because groupWithHeaders casts each
        // one without checking.
        List<RealmObject> filtered = groupWithHeaders(data, fragment);
        return filtered;
      }
    });

    this.context = context;
    this.fragment = fragment;
    refresh();
  }

  @Override
  public View getItemView(final RealmObject item, View convertView, ViewGroup parent, int position) {
    // The tag holds the class of the item the view last showed. Header rows and designer rows use
    // different layouts, so a recycled view is reinflated whenever the class differs, for example
    // a header view arriving for a designer row.
    if (convertView == null || convertView.getTag()!=item.getClass()) {
      if (!(item instanceof HeaderRealmObject)) {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_desinger_list, null);
      } else {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_desinger_list_header, null);
      }
    }

    // The null check lets layouts without a like holder through. The listener is set again on
    // every bind, so a recycled view toggles its current item and not the one it showed before.
    if (convertView.findViewById(R.id.btn_like_holder)!=null) {
      convertView.findViewById(R.id.btn_like_holder).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (item instanceof DesignerRealmObject) {
            LikeManager.getInstance().toggleLike(fragment.getMainRealm(), fragment, item, new LikeManager.LikeCallback() {
              @Override
              public void onLikeChanged() {
                // Redraws the rows so the like icon chosen in getItemView matches the new state.
                notifyDataSetChanged();
              }

              @Override
              public void onLikeChangeFailed() {
                // Skips the toast once the fragment is no longer attached.
                if (fragment.isAdded()) {
                  Toast.makeText(context, "Like Button Failed. Please try again a minute after.", Toast.LENGTH_SHORT).show();
                }
              }
            });
          }
        }
      });
    }

    convertView.setTag(item.getClass());
    if (item instanceof HeaderRealmObject) {
      HeaderRealmObject headerRealmObject = (HeaderRealmObject)item;

      View divider = convertView.findViewById(R.id.divider);
      // Padding headers show a divider and, except at the top, a margin; groupWithHeaders marks
      // only the others header as padding.
      divider.setVisibility(headerRealmObject.isPadding() ? View.VISIBLE : View.GONE);

      // The first row never gets the margin, so when nothing is followed the others header starts
      // flush at the top.
      if (position == 0) {
        convertView.findViewById(R.id.margin).setVisibility(View.GONE);
      } else {
        convertView.findViewById(R.id.margin).setVisibility(headerRealmObject.isPadding() ? View.VISIBLE : View.GONE);
      }

      TextView title = (TextView) convertView.findViewById(R.id.title);
      title.setText(headerRealmObject.getTitle());
    } else {
      DesignerRealmObject designerRealmObject = (DesignerRealmObject)item;

      ImageView imgIcon = (ImageView) convertView.findViewById(R.id.designer_icon);
      Picasso.with(context).load(designerRealmObject.getIcon()).resize(100, 100).placeholder( PlaceHolderDrawable.create(context, R.drawable.designer_loading, true, R.color.whiteE0)).into(imgIcon);

      TextView title = (TextView) convertView.findViewById(R.id.title);
      title.setText(designerRealmObject.getTitle());

      TextView description = (TextView) convertView.findViewById(R.id.description);
      description.setText(designerRealmObject.getFollowerWatches(context));

      ImageView imgLike = (ImageView) convertView.findViewById(R.id.btn_like);
      imgLike.setImageResource(LikeManager.getInstance().isLiked(designerRealmObject.getObjectId()) ? R.drawable.ic_follow_on_square : R.drawable.ic_follow_off_square );

      View designer_badge = convertView.findViewById(R.id.designer_badge);
      designer_badge.setVisibility(designerRealmObject.isBrand() ? View.VISIBLE:View.GONE);

      // The divider under a designer depends on the next row. Before a padding header it becomes
      // INVISIBLE, which keeps its space but hides the line, since that header shows its own
      // divider. In every other case, including the last row, it is visible. For example, the last
      // followed designer sits just above the others header and gets an invisible divider.
      int nextPos = position + 1;
      if (nextPos<getCount()) {
        RealmObject nextObject = getItemAt(nextPos);
        if (nextObject instanceof HeaderRealmObject) {
          if (((HeaderRealmObject)nextObject).isPadding()) {
            View divider = convertView.findViewById(R.id.divider);
            divider.setVisibility(View.INVISIBLE);
          } else {
            View divider = convertView.findViewById(R.id.divider);
            divider.setVisibility(View.VISIBLE);
          }
        } else {
          View divider = convertView.findViewById(R.id.divider);
          divider.setVisibility(View.VISIBLE);
        }
      } else {
        View divider = convertView.findViewById(R.id.divider);
        divider.setVisibility(View.VISIBLE);
      }
    }


    return convertView;
  }


  // Followed designers come first; each group gets a header row created in the memory realm
  @SuppressLint("DefaultLocale")
  private static List<RealmObject> groupWithHeaders(List<RealmObject> osList, BaseFragment fragment) {
    List<RealmObject> lstFavorite = new ArrayList<>();
    List<RealmObject> lstOthers   = new ArrayList<>();

    // Splits the designers by their current like state and keeps the input order, title ascending,
    // within each group.
    for (RealmObject rlmObject : osList) {
      DesignerRealmObject designer = ((DesignerRealmObject)rlmObject);
      if (LikeManager.getInstance().isLiked(designer.getObjectId())) {
        lstFavorite.add(rlmObject);
      } else {
        if (designer.getTitle().equals("SolveRio")) {
          designer.getTags();
        }
        lstOthers.add(rlmObject);
      }
    }

    List<RealmObject> lstComposite = new ArrayList<>();
    Realm memoryRealm = fragment.getMemoryRealm();

    // A header is created only for a non-empty group, so empty input gives an empty list. Headers
    // are created in the fragment's memory realm inside a write transaction, which realm object
    // creation requires. With 3 followed designers the title is 3, a space, then the following
    // string; %d uses the default locale, hence the suppressed lint warning.
    if (lstFavorite.size()>0) {
      memoryRealm.beginTransaction();
      HeaderRealmObject headerFavorite = memoryRealm.createObject(HeaderRealmObject.class);
      headerFavorite.setTitle(String.format("%d %s", lstFavorite.size(), AppContextHolder.getContext().getString(R.string.watchface_following)));
      headerFavorite.setPadding(false);
      memoryRealm.commitTransaction();
      lstComposite.add(headerFavorite);
    }

    lstComposite.addAll(lstFavorite);

    if (lstOthers.size()>0) {
      memoryRealm.beginTransaction();
      HeaderRealmObject headerOthers = memoryRealm.createObject(HeaderRealmObject.class);
      headerOthers.setTitle(String.format("%d %s", lstOthers.size(), AppContextHolder.getContext().getString(R.string.menu_designers)));
      // Marking this header as padding gives it its divider and margin in getItemView.
      headerOthers.setPadding(true);
      memoryRealm.commitTransaction();
      lstComposite.add(headerOthers);
    }
    lstComposite.addAll(lstOthers);

    return lstComposite;
  }

}
