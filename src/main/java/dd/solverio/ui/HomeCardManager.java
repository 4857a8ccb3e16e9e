/*
 * Models home-screen cards parsed from JSON and maps each card type to a layout. CardType turns a
 * type string into a layout resource. It builds a card view by inflating a common base layout and
 * filling its stub with that resource. BaseHomeCard reads the type and order that all cards share.
 * HomeCardItem and HomeCardBannerItem add their own fields and can write themselves back to a
 * JsonObject. HomeCardBannerHeader groups banner items and tracks which one is shown.
 */
package dd.solverio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.gson.JsonObject;

import dd.solverio.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HomeCardManager
{
    /**
     * Each constant carries the layout that is inflated into the card's stub; popularTags reuses
     * the threeWatch layout.
     */
    public enum CardType
    {
        topBanner(R.layout.item_home_topbanner),

        midBanner(R.layout.item_home_midbanner),

        oneWatch(R.layout.item_home_onewatch),
        twoWatch(R.layout.item_home_twowatch),
        threeWatch(R.layout.item_home_threewatch),

        designers(R.layout.item_home_brands),
        ranking(R.layout.item_home_watch_ranking),
        popularTags(R.layout.item_home_threewatch),

        recentReview(R.layout.item_home_reviews),

        threeDesigner(R.layout.item_home_designers)
        ;

        private int inflateId;

        CardType(int inflateId)
        {
            this.inflateId = inflateId;
        }

        /**
         * Inflates the shared base layout without a parent and replaces the stub with this type's
         * layout. When a ripple view is present, its adapter mode is turned off.
         */
        public View createLayout(Context context, boolean isAdapter)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_home_base, null);

            ViewStub stub = (ViewStub) view.findViewById(R.id.item_home_viewstub);
            stub.setLayoutResource(this.inflateId);
            stub.inflate();
            
            MaterialRippleLayout ripple = (MaterialRippleLayout)view.findViewById(R.id.ripple);
            if (ripple != null)
                ripple.setRippleInAdapter(false);

            return view;
        }

        /**
         * Matching ignores case, so "TOPBANNER" gives topBanner. The alias "recentUpdates" is the
         * exception: it must match exactly to give twoWatch. Unknown strings give null.
         */
        public static CardType find(String str)
        {   // "recentUpdates" maps to twoWatch
            if (StringUtils.equals("recentUpdates", str))
                return CardType.twoWatch;

            for(CardType cardType : CardType.values())
            {
                if(StringUtils.equals(cardType.name().toUpperCase(), str.toUpperCase()))
                    return cardType;
            }
            return null;
        }

    }

    public abstract static class BaseHomeCard
    {
        protected CardType type;
        protected int order;

        public BaseHomeCard()
        {
        }

        public BaseHomeCard(CardType type, int order)
        {
            this.type = type;
            this.order = order;
        }

        public BaseHomeCard(JsonObject card)
        {
            // An unknown type string leaves type null; a missing order defaults to 0.
            this.type = CardType.find(card.get("type").getAsString());
            this.order = (card.has("order") ? card.get("order").getAsInt() : 0);
        }

        public CardType getType()
        {
            return type;
        }

        public int getOrder()
        {
            return order;
        }
    }

    public static class HomeCardItem extends BaseHomeCard
    {
        private String title;
        private String src;
        private String srcAction;

        private List<String> objectIdList;

        public HomeCardItem(JsonObject card)
        {
            super(card);

            this.title = (card.has("title") ? card.get("title").getAsString() : null);
            this.src = (card.has("src") ? card.get("src").getAsString() : null);
            this.srcAction = (card.has("srcAction") ? card.get("srcAction").getAsString() : null);

            // The value is read through getAsString as one string, and the list stays null when
            // the key is absent.
            String objectIds = (card.has("objectIdList") ? card.get("objectIdList").getAsString() : null);
            if (objectIds != null)
            {
                objectIdList = new ArrayList<>();

                // Brackets are removed by dropping the first and last characters, so "[a, b]"
                // becomes "a, b" and then splits into "a" and "b" after trimming. An empty string
                // gives an empty list.
                if (StringUtils.startsWith(objectIds, "["))
                    objectIds = StringUtils.substring(objectIds, 1, objectIds.length() - 1);

                String[] objIds = StringUtils.splitByWholeSeparator(objectIds, ",");

                for(String objectId : objIds)
                    objectIdList.add(StringUtils.trim(objectId));
            }
        }

        /**
         * Ids are written comma-joined without brackets. A null or empty list is written as an
         * empty string, which the constructor reads back as an empty list rather than null.
         */
        public JsonObject toJsonObject()
        {
            JsonObject card = new JsonObject();

            card.addProperty("type", type.name());
            card.addProperty("order", order);
            card.addProperty("title", title);
            card.addProperty("src", src);
            card.addProperty("srcAction", srcAction);

            if (objectIdList != null && objectIdList.size() > 0)
                card.addProperty("objectIdList", StringUtils.join((Object[]) objectIdList.toArray(), ","));
            else
                card.addProperty("objectIdList", "");

            return card;
        }

        public String getTitle()
        {
            return title;
        }

        public String getSrc()
        {
            return src;
        }

        public String getSrcAction()
        {
            return srcAction;
        }

        public List<String> getObjectIdList()
        {
            return objectIdList;
        }

        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("type:" + type);
            sb.append(" / title:" + title);
            sb.append(" / src:" + src);
            sb.append(" / srcAction:" + srcAction);
            sb.append(" / objectIdList:" + StringUtils.join(objectIdList, ","));
            return sb.toString();
        }
    }

    public static class HomeCardBannerItem extends BaseHomeCard
    {
        private String src;
        private String srcAction;

        public HomeCardBannerItem(JsonObject item)
        {
            super(item);

            // An empty or whitespace-only src becomes null, so a banner holds either a trimmed
            // value or null.
            String srcStr = (item.has("src") ? item.get("src").getAsString().trim() : null);
            this.src = (srcStr == null || srcStr.isEmpty() ? null : srcStr);

            srcAction = (item.has("srcAction") ? item.get("srcAction").getAsString() : null);
        }

        public JsonObject toJsonObject()
        {
            JsonObject card = new JsonObject();

            card.addProperty("type", type.name());
            card.addProperty("order", order);
            card.addProperty("src", src);
            card.addProperty("srcAction", srcAction);

            return card;
        }

        public String getSrc()
        {
            return src;
        }

        public String getSrcAction()
        {
            return srcAction;
        }
    }

    public static class HomeCardBannerHeader extends BaseHomeCard
    {
        /**
         * The list is typed as BaseHomeCard, so it can hold any card kind; BannerFlipper uses the
         * HomeCardBannerItem entries.
         */
        private List<BaseHomeCard> bannerItemList;
        /**
         * transient keeps the shown index out of Java serialization and default Gson
         * serialization; it starts at 0.
         */
        private transient int currentWhich;

        public HomeCardBannerHeader(CardType type, int order)
        {
            super(type, order);

            this.bannerItemList = new ArrayList<>();
            this.currentWhich = 0;
        }

        public List<BaseHomeCard> getBannerItemList()
        {
            return bannerItemList;
        }

        public int getCurrentWhich()
        {
            return currentWhich;
        }

        public void setCurrentWhich(int currentWhich)
        {
            this.currentWhich = currentWhich;
        }
    }
}
