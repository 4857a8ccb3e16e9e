/*
 * Shows the home screen as a vertical list of cards and keeps that list in step with stored and
 * fetched data. LoadCardsTask first shows the cards saved as JSON in SharedPreferences. It then
 * fetches the home feed from ApiStore on a background thread, groups banner entries under headers,
 * sorts the cards and saves them back. Finally it hands them to the adapter. The two Gson
 * converters tag each card with its simple class name so the saved JSON can be rebuilt into the
 * right card classes. Bus events redraw the adapter, and like updates flip the selected state of
 * matching views using the LruCache shared with the adapter.
 */
package app.solverio.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import dd.solverio.LikeManager;
import dd.solverio.R;
import dd.solverio.Stats;
import dd.solverio.WatchSettings;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.event.WearEvent;
import dd.solverio.store.ApiStore;
import dd.solverio.store.DataStore;
import dd.solverio.ui.HomeCardManager;
import dd.solverio.ui.adapter.HomeCardAdapter;

import io.realm.RealmObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class HomeListFragment extends SearchTabFragment {
    private RecyclerView recyclerView;
    private HomeCardAdapter adapter;
    private LinearLayoutManager layoutManager;
    private HomeCardListJsonConverter converter;

    /**
     * Shared with HomeCardAdapter, and read by likedChangeEvent to check an object before touching
     * its view. sizeOf defers to LruCache's default, which counts each entry as 1, so the limit of
     * 64 is a count of entries.
     */
    LruCache<String, RealmObject> cache = new LruCache<String, RealmObject>(64) {

        @Override
        protected int sizeOf(String key, RealmObject value) {
            return entrySize(key, value);
        }

        // Calls the default LruCache size, so each entry counts as 1 whatever the key or value.
        protected int entrySize(String key, RealmObject value) {
            return super.sizeOf(key, value);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler);

        // Pads the top of the list by the tab_height dimension, so the first card starts that many
        // pixels down instead of at the top edge.
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        recyclerView.setPadding(0, headerHeight, 0, 0);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the same cache instance that likedChangeEvent reads from.
        adapter = new HomeCardAdapter(getActivity(), this, cache);
        // Round icons depend on whether the watch device is ready. onResume and changeShape apply
        // this again, because it can change while the fragment lives.
        adapter.setUseRoundIcons(WatchSettings.isDeviceReady());
        converter = new HomeCardListJsonConverter();
        recyclerView.setAdapter(adapter);

        // Runs on the thread-pool executor so the load is not queued behind other AsyncTasks on
        // the default serial executor.
        new LoadCardsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        getView().findViewById(R.id.connection_fail_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the progress bar and hides the error panel and the list before the retry
                // fetch starts.
                onLoaded();
                DataStore.getInstance().fetchWatchFaces(false, new DataStore.DataCallback() {
                    @Override
                    public void onSuccess(int dataId) {
                        // An AsyncTask instance can run only once, so each reload builds a new
                        // LoadCardsTask.
                        new LoadCardsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onError(int error) {
                        showConnectionError();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.setUseRoundIcons(WatchSettings.isDeviceReady());
    }

    @Subscribe
    public void onResponseData(DataStoreEvent.ResponseWatchFace response) {
        // Redraws rows when watch-face data arrives, so cards whose objects were missing can now
        // bind them.
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onResponseData(DataStoreEvent.ResponseDesigner response) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void changeShape(WearEvent.ChangeShape event) {
        adapter.setUseRoundIcons(WatchSettings.isDeviceReady());
    }

    @Subscribe
    public void likedChangeEvent(LikeManager.LikeUpdateEvent likedEvent) {
        // Bus events can arrive after the fragment is detached, when the adapter's views no longer
        // belong to a live screen.
        if (!isAdded()) {
            return;
        }

        int itemCount = adapter.getItemCount() - 1; // 마지막 카드는 제외한다
        for (int position = 0; position < itemCount; ++position) {
            HomeCardManager.BaseHomeCard homeCard = adapter.getCard(position);
            if (homeCard instanceof HomeCardManager.HomeCardItem == false) {
                continue;
            }

            HomeCardManager.HomeCardItem cardItem = (HomeCardManager.HomeCardItem) homeCard;
            if (cardItem == null || cardItem.getObjectIdList() == null) {
                continue;
            }

            for (String objectId : cardItem.getObjectIdList()) {
                if (StringUtils.equals(likedEvent.getObjectid(), objectId) == false) {
                    continue;
                }

                // This returns null for positions that are not laid out, so only rows currently on
                // screen are updated here.
                HomeCardAdapter.CardViewHolder cardHolder = (HomeCardAdapter.CardViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                RealmObject realmObject = cache.get(objectId);
                if (cardHolder != null && cardHolder.itemView != null) {
                    // Like buttons are found by the tag "F:" plus the object id, so one card can
                    // hold several like views, one per object.
                    View contentView = cardHolder.itemView.findViewWithTag("F:" + objectId);
                    // The state changes only when the cached Realm object is still valid and
                    // loaded, not just when the view exists.
                    if (contentView != null && realmObject != null && realmObject.isValid() && realmObject.isLoaded()) {
                        contentView.setSelected(LikeManager.getInstance().isLiked(objectId));
                    }
                }
            }
        }
    }

    /**
     * Puts the screen into its loading state: progress bar shown, error panel and list hidden. It
     * is used before the first fetch when no cached cards exist, and before each retry.
     */
    private void onLoaded() {
        if (getView() == null) {
            return;
        }

        getView().findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Error state: only the connection-fail panel with its retry button is visible.
     */
    private void showConnectionError() {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Hides the progress bar and the error panel. The list is shown only when the adapter holds at
     * least one card, so an empty card list leaves all three hidden.
     */
    private void showContent() {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
        if (adapter.getCards() == null || adapter.getCards().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onPreExecute runs on the UI thread and shows the saved cards. doInBackground fetches and
     * parses the feed off the UI thread. onPostExecute saves the new cards and shows them or the
     * error.
     */
    private class LoadCardsTask extends AsyncTask<Void, Integer, List<HomeCardManager.BaseHomeCard>> {
        Gson gson;
        /**
         * Set once saved cards are on screen. A failed fetch then keeps those cards instead of
         * replacing them with the error panel.
         */
        boolean cachedShown = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isAdded()) {
                return;
            }
            final SharedPreferences sharedPrefs = getActivity().getSharedPreferences("SolveRio", Context.MODE_PRIVATE);
            String cachedJson = sharedPrefs.getString("Home3", null);
            // Built here and reused in onPostExecute to write the cache, so reading and writing
            // use the same converters.
            gson = new GsonBuilder()
                    .registerTypeAdapter(HomeCardListJsonConverter.listType, new HomeCardListJsonConverter())
                    .registerTypeAdapter(HomeCardItemJsonConverter.itemType, new HomeCardItemJsonConverter())
                    .create();
            if (StringUtils.isNotEmpty(cachedJson)) {
                // Deserialized through HomeCardListJsonConverter, which hands each element to
                // HomeCardItemJsonConverter.
                List<HomeCardManager.BaseHomeCard> cards = gson.fromJson(cachedJson, HomeCardListJsonConverter.listType);
                cachedShown = true;
                adapter.setCards(cards);
                adapter.notifyDataSetChanged();
                showContent();
            }

            // The loading state is shown only when neither the saved data nor an earlier load left
            // cards in the adapter.
            if (adapter.getCards() == null || adapter.getCards().size() < 1) {
                onLoaded();
            }

        }


        @Override
        protected List<HomeCardManager.BaseHomeCard> doInBackground(Void... params) {

            JSONArray json = ApiStore.getInstance().getHome();
            // A null feed makes onPostExecute take its failure path.
            if (json == null) {
                return null;
            }

            // The org.json array is turned into text and parsed again with Gson, because the card
            // constructors take Gson JsonObjects.
            String jsonString = json.toString();

            JsonParser parser = new JsonParser();
            JsonArray jsonArray = parser.parse(jsonString).getAsJsonArray();
            List<HomeCardManager.BaseHomeCard> cards = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); ++i) {
                JsonObject obj = jsonArray.get(i).getAsJsonObject();

                // Entries whose type string CardType.find does not recognise are skipped.
                HomeCardManager.CardType cardType = HomeCardManager.CardType.find(obj.get("type").getAsString());
                if (cardType == null) {
                    continue;
                }

                if (cardType == HomeCardManager.CardType.topBanner || cardType == HomeCardManager.CardType.midBanner) {

                    // 배너카드 아이템은 별개의 카드 아이템이 아니라 배너카드의 주체인 배너 카드 헤더의 서브 아이템이다.
                    int newOrder = obj.get("order").getAsInt();
                    boolean added = false;
                    for (HomeCardManager.BaseHomeCard existCard : cards) {
                        if (existCard instanceof HomeCardManager.HomeCardBannerHeader == false) {
                            continue;
                        }
                        if (existCard.getType() == cardType && existCard.getOrder() == newOrder) {
                            ((HomeCardManager.HomeCardBannerHeader) existCard).getBannerItemList().add(new HomeCardManager.HomeCardBannerItem(obj));
                            added = true;
                        }
                    }
                    if (!added) {
                        HomeCardManager.BaseHomeCard card = new HomeCardManager.HomeCardBannerHeader(cardType, newOrder);
                        ((HomeCardManager.HomeCardBannerHeader) card).getBannerItemList().add(new HomeCardManager.HomeCardBannerItem(obj));
                        cards.add(card);
                    }

                } else if (cardType == HomeCardManager.CardType.oneWatch) {
                    HomeCardManager.HomeCardItem card = new HomeCardManager.HomeCardItem(obj);
                    // A oneWatch card with no object ids is dropped rather than shown empty.
                    if (card.getObjectIdList() != null && card.getObjectIdList().size() > 0) {
                        cards.add(card);
                    }
                } else if (cardType == HomeCardManager.CardType.threeDesigner) {
                    // threeDesigner 카드는 목록에 넣지 않는다
                } else {
                    cards.add(new HomeCardManager.HomeCardItem(obj));
                }
            }

            // Sorts by ascending order, and equal orders by the CardType enum's declaration order.
            // Example: orders 5 and 2 give 5 - 2 = 3 > 0, so the order-2 card comes first.
            Collections.sort(cards, new Comparator<HomeCardManager.BaseHomeCard>() {
                @Override
                public int compare(HomeCardManager.BaseHomeCard lhs, HomeCardManager.BaseHomeCard rhs) {
                    if (lhs.getOrder() == rhs.getOrder()) {
                        return lhs.getType().ordinal() - rhs.getType().ordinal();
                    }
                    return lhs.getOrder() - rhs.getOrder();
                }
            });

            return cards;
        }

        @Override
        protected void onPostExecute(List<HomeCardManager.BaseHomeCard> cards) {
            super.onPostExecute(cards);

            if (!isAdded()) {
                return;
            }
            final SharedPreferences sharedPrefs = getActivity().getSharedPreferences("SolveRio", Context.MODE_PRIVATE);
            // The stored JSON is overwritten on every successful fetch. The next onPreExecute reads
            // it under "Home3".
            if (cards != null) {
                // Serialized through the list type, so every card carries its CLASS_KEY for the
                // next read.
                String cachedJson = gson.toJson(cards, HomeCardListJsonConverter.listType);
                sharedPrefs.edit().putString("Home3", cachedJson).apply();
            }

            // Example: if the fetch returns null after saved cards were shown, cachedShown is true
            // and the saved cards stay on screen. Without saved cards the error panel appears.
            if (cards != null && cards.size() >= 1) {
                adapter.setCards(cards);
                showContent();
            } else {
                if (!cachedShown) {
                    showConnectionError();
                }
            }
        }
    }

    /**
     * Gson adapter for lists of cards. It is registered under the raw List<?> type and defers each
     * element to HomeCardItemJsonConverter through the context.
     */
    private static class HomeCardListJsonConverter implements JsonDeserializer, JsonSerializer {
        /**
         * This type is also used for the nested bannerItemList, so banner items round-trip through
         * the same list and item converters.
         */
        private static final Type listType = new TypeToken<List<?>>() {
        }.getType();

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return deserializeList(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return serializeList((List<HomeCardManager.BaseHomeCard>) src, typeOfSrc, context);
        }


        public JsonElement serializeList(List<?> cards, Type typeOfSrc, JsonSerializationContext context) throws JsonParseException {
            JsonArray arr = new JsonArray();

            for (int i = 0; i < cards.size(); ++i) {
                // Elements that are not cards are left out of the array.
                if (cards.get(i) instanceof HomeCardManager.BaseHomeCard == false) {
                    continue;
                }
                // Each element goes through the context with itemType, so
                // HomeCardItemJsonConverter adds its CLASS_KEY.
                JsonObject jsonObj = (JsonObject) context.serialize(cards.get(i), HomeCardItemJsonConverter.itemType);
                arr.add(jsonObj);
            }

            return arr;
        }

        public List<HomeCardManager.BaseHomeCard> deserializeList(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The cast requires the saved value to be a JSON array.
            JsonArray arr = (JsonArray) json;

            List<HomeCardManager.BaseHomeCard> cards = new ArrayList<>();
            for (JsonElement jsonElement : arr) {
                HomeCardManager.BaseHomeCard card = context.deserialize(jsonElement, HomeCardItemJsonConverter.itemType);
                cards.add(card);
            }

            return cards;
        }
    }

    /**
     * Gson adapter for a single card. CLASS_KEY holds the card class's simple name and picks which
     * class to rebuild.
     */
    private static class HomeCardItemJsonConverter implements JsonDeserializer, JsonSerializer {
        private static final Type itemType = new TypeToken<HomeCardManager.BaseHomeCard>() {
        }.getType();

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return deserializeCard(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return serializeCard((HomeCardManager.BaseHomeCard) src, typeOfSrc, context);
        }

        public HomeCardManager.BaseHomeCard deserializeCard(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            JsonObject obj = (JsonObject) json;

            // Objects without CLASS_KEY, or with an unknown key below, come back as null.
            if (obj.has("CLASS_KEY") == false) {
                return null;
            }

            String classKey = obj.get("CLASS_KEY").getAsString();
            // A banner header is rebuilt from its type and order, then its nested items are read
            // through the list converter and appended.
            if (StringUtils.equals(HomeCardManager.HomeCardBannerHeader.class.getSimpleName(), classKey)) {
                HomeCardManager.CardType cardType = HomeCardManager.CardType.find(obj.get("type").getAsString());
                int order = obj.get("order").getAsInt();

                HomeCardManager.BaseHomeCard card = new HomeCardManager.HomeCardBannerHeader(cardType, order);
                List<HomeCardManager.HomeCardBannerItem> bannerItemList = context.deserialize(obj.get("bannerItemList"), HomeCardListJsonConverter.listType);
                ((HomeCardManager.HomeCardBannerHeader) card).getBannerItemList().addAll(bannerItemList);
                return card;
            } else if (StringUtils.equals(HomeCardManager.HomeCardItem.class.getSimpleName(), classKey)) {
                return new HomeCardManager.HomeCardItem(obj);
            } else if (StringUtils.equals(HomeCardManager.HomeCardBannerItem.class.getSimpleName(), classKey)) {
                return new HomeCardManager.HomeCardBannerItem(obj);
            } else {
                return null;
            }

        }

        /**
         * Banner headers are written field by field, with their items nested through the list
         * type. Items and banner items reuse their own toJsonObject and add CLASS_KEY. Any other
         * card subclass gives null.
         */
        public JsonElement serializeCard(HomeCardManager.BaseHomeCard card, Type typeOfSrc, JsonSerializationContext context) {

            JsonObject obj = null;
            if (card instanceof HomeCardManager.HomeCardBannerHeader) {
                obj = new JsonObject();
                obj.addProperty("CLASS_KEY", HomeCardManager.HomeCardBannerHeader.class.getSimpleName());
                obj.addProperty("type", card.getType().name());
                obj.addProperty("order", card.getOrder());
                obj.add("bannerItemList", context.serialize(((HomeCardManager.HomeCardBannerHeader) card).getBannerItemList(), HomeCardListJsonConverter.listType));
            } else if (card instanceof HomeCardManager.HomeCardItem) {
                obj = ((HomeCardManager.HomeCardItem) card).toJsonObject();
                obj.addProperty("CLASS_KEY", HomeCardManager.HomeCardItem.class.getSimpleName());
            } else if (card instanceof HomeCardManager.HomeCardBannerItem) {
                obj = ((HomeCardManager.HomeCardBannerItem) card).toJsonObject();
                obj.addProperty("CLASS_KEY", HomeCardManager.HomeCardBannerItem.class.getSimpleName());
            }

            return obj;
        }
    }

    @Override
    public void reload() {
        // Reload here only logs a "Home" content view with the fragment's arguments. It does not
        // fetch cards.
        Stats.logContentView("Home", "tap", getArguments());
    }
}
