/*
 * Drives the home feed fragment inside a MainActivity started through HomeSupport, and checks the
 * cards built from the composition response, what they display, and the activities their taps
 * start. Each test opens a fresh home in openHome, and HomeSupport.restore runs after it. card()
 * scrolls the RecyclerView and idles until a card's view is bound, and resolve() asks the package
 * manager which activity a link reaches. The last test works on HomeCardManager types alone,
 * parsing JSON entries directly without the feed.
 */
package app.solverio.ui.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import dd.solverio.HomeSupport;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.TestBackend;
import dd.solverio.WatchSettings;
import dd.solverio.ui.HomeCardManager;
import dd.solverio.ui.HomeCardManager.CardType;
import dd.solverio.ui.activity.CategoryActivity;
import dd.solverio.ui.activity.MainActivity;
import dd.solverio.ui.activity.PreviewActivity;
import dd.solverio.ui.adapter.HomeCardAdapter;

/** The home feed, cards from v1/activity/home/composition/v2 over the faces in Realm. */
@RunWith(RobolectricTestRunner.class)
public class HomeListFragmentTest {

    private MainActivity activity;
    private RecyclerView feed;

    @Before
    public void openHome() {
        activity = HomeSupport.startHome(1);
        feed = activity.findViewById(R.id.recycler);
    }

    /**
     * Scrolling does not bind the row at once, so the loop idles in steps of 20 for at most 100
     * rounds. If the holder is still missing after that, the dereference below throws and the test
     * fails there.
     */
    private View card(int position) {
        feed.scrollToPosition(position);
        for (int i = 0; i < 100 && feed.findViewHolderForAdapterPosition(position) == null; i++) {
            HomeSupport.idle(20);
        }
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Gives the class name of the activity the system would pick for the intent. resolveActivity
     * returns null when nothing matches, which fails here with a NullPointerException.
     */
    private String resolve(Intent intent) {
        return activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @After
    public void restore() {
        HomeSupport.restore();
    }

    @Test
    public void feedShowsTheComposedCardsAndOpensAFace() throws Exception {
        // Confirms the fragment requested the composition endpoint, so the cards checked below
        // come from that response.
        assertFalse(TestBackend.start().received("v1/activity/home/composition/v2").isEmpty());
        HomeCardAdapter adapter = (HomeCardAdapter) feed.getAdapter();
        List<CardType> types = new ArrayList<>();
        for (HomeCardManager.BaseHomeCard card : adapter.getCards()) {
            types.add(card.getType());
        }
        // banners of one order share a card, recentUpdates is a two-face card, threeDesigner is left out
        assertEquals(asList(CardType.topBanner, CardType.oneWatch, CardType.twoWatch, CardType.midBanner, CardType.threeWatch,
                CardType.designers, CardType.ranking, CardType.popularTags, CardType.recentReview), types);
        // The two banners of one order collapse into the single banner header at index 0.
        assertEquals(2, ((HomeCardManager.HomeCardBannerHeader) adapter.getCards().get(0)).getBannerItemList().size());
        // The adapter reports one more row than it has cards.
        assertEquals(adapter.getCards().size() + 1, adapter.getItemCount());

        View pick = card(1);
        assertEquals(asList("Aurora Live"), HomeSupport.texts(pick, R.id.item_home_watch_name));
        // The author line joins the author and the like count with a middle dot (U+30FB).
        assertEquals(asList("by Aurora Watch Co. \u30fb 21 likes"), HomeSupport.texts(pick, R.id.item_home_watch_author));
        assertEquals(asList("$1.99"), HomeSupport.texts(pick, R.id.item_home_watch_pay));
        pick.findViewById(R.id.item_home_watch_1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        // The face reaches PreviewActivity as its object id under the KeyCurrentWatch extra.
        assertEquals("wf_aurora", next.getStringExtra("KeyCurrentWatch"));
    }

    @Test
    public void bannersOpenTheirAppLinks() {
        // Position 0 is the top banner header, and a click on the card opens the link of its
        // current banner.
        View banner = card(0);
        banner.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(SolveRioApp2.ACTION_APP_LINK, link.getAction());
        assertEquals("solverio://preview?id=wf_neon", link.getDataString());
        // For a preview link, the source travels in the from extra rather than in the URI.
        assertEquals("home_topBanner", link.getStringExtra("from"));
        assertEquals(PreviewActivity.class.getName(), resolve(link));

        // a list link carries where it came from in its query
        banner.findViewById(R.id.banner_right).performClick();
        // Once banner_right has moved the card on, the same card click opens the second banner's
        // list link.
        banner.performClick();
        link = shadowOf(activity).getNextStartedActivity();
        assertEquals("solverio://list?field=tags&value=LiveWatch&title=LiveWatch&from=home_topBannerList", link.getDataString());
        // A list link carries its source only in the query, so the extra stays unset.
        assertNull(link.getStringExtra("from"));
        assertEquals(CategoryActivity.class.getName(), resolve(link));
    }

    @Test
    public void tagCardShowsTheNewestFacesOfATagWithThree() {
        // Position 7 follows from the order asserted in the first test: topBanner 0, oneWatch 1,
        // twoWatch 2, midBanner 3, threeWatch 4, designers 5, ranking 6, popularTags 7.
        View tags = card(7);
        // a new install moves on from the first tag at once; Digital has three released faces
        assertEquals(asList("#Digital"), HomeSupport.texts(tags, R.id.item_home_title_textview));
        assertEquals(asList("Neon Digits", "Ocean Live", "Pulse Runner"), HomeSupport.texts(tags, R.id.item_home_watch_name));
        tags.findViewById(R.id.item_home_title_seeall_layout).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), list.getComponent().getClassName());
        // The tag goes out without its leading #.
        assertEquals("Digital", list.getStringExtra("TAG"));
    }

    @Test
    public void cardEntriesReadAsTheBackendWritesThem() {
        // Lookup accepts the backend alias recentUpdates for twoWatch and ignores letter case. It
        // yields null for a name it does not know.
        assertEquals(CardType.twoWatch, CardType.find("recentUpdates"));
        assertEquals(CardType.oneWatch, CardType.find("ONEWATCH"));
        assertNull(CardType.find("carousel"));

        JsonObject entry = new JsonParser().parse("{\"type\":\"threeWatch\",\"objectIdList\":\"[wf_a, wf_b ,wf_c]\"}").getAsJsonObject();
        HomeCardManager.HomeCardItem item = new HomeCardManager.HomeCardItem(entry);
        // The id list arrives as one bracketed string. The brackets are stripped and each id is
        // trimmed, so " wf_b " reads as wf_b.
        assertEquals(asList("wf_a", "wf_b", "wf_c"), item.getObjectIdList());
        assertEquals(0, item.getOrder());
        // Writing back joins the ids with commas and no spaces or brackets.
        assertEquals("wf_a,wf_b,wf_c", item.toJsonObject().get("objectIdList").getAsString());

        JsonObject blank = new JsonParser().parse("{\"type\":\"topBanner\",\"src\":\"  \"}").getAsJsonObject();
        // A src holding only spaces reads as absent.
        assertNull(new HomeCardManager.HomeCardBannerItem(blank).getSrc());
    }
}
