package dd.solverio;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dd.solverio.data.realm.BrandRealmObject;
import dd.solverio.data.realm.CategoryRealmObject;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.login.LoginManager;
import dd.solverio.store.DataStore;
import dd.solverio.ui.activity.MainActivity;
import io.realm.Realm;
import signin.SignInStandIn;

/**
 * What the home and list tests share: the app's own data load from the backend stand-in, time
 * passing for the main looper and the background tasks, and a signed-in account for likes.
 */
public final class HomeSupport {

    private HomeSupport() {
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen as Android does, from its intent (null: the plain one). */
    public static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(activityClass) : Robolectric.buildActivity(activityClass, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** Faces, categories, designers and brands in Realm as the app's refresh stores them. */
    public static void loadData() {
        if (!loaded()) {
            DataStore.getInstance().refreshData(new DataStoreEvent.AllRefreshData(true));
        }
        for (int i = 0; i < 300 && !loaded(); i++) {
            idle(20);
        }
        assertTrue("data from the backend stand-in", loaded());
    }

    private static boolean loaded() {
        Realm realm = Realm.getDefaultInstance();
        try {
            WatchFaceRealmObject neon = realm.where(WatchFaceRealmObject.class).equalTo("objectId", "wf_neon").findFirst();
            CategoryRealmObject sport = realm.where(CategoryRealmObject.class).equalTo("objectId", "cat_sport").findFirst();
            DesignerRealmObject leo = realm.where(DesignerRealmObject.class).equalTo("objectId", "ds_leo").findFirst();
            return neon != null && neon.getSearch() != null && sport != null && sport.getCount() > 0
                    && leo != null && leo.getCount() > 0 && realm.where(BrandRealmObject.class).count() > 0;
        } finally {
            realm.close();
        }
    }

    /** Lets ms pass: background tasks in real time, the main looper on its own clock. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The launcher after the welcome, with the data loaded; the home opens on the tab the welcome's
     * choice stored (0 category, 1 home, 2 LiveWatch).
     */
    public static MainActivity startHome(int typeChoice) {
        WatchSettings.setPolicyChecked(true);
        WatchSettings.setTypeChoice(typeChoice);
        MainActivity activity = open(MainActivity.class, null);
        loadData();
        idle(300);
        return activity;
    }

    /**
     * After a test: its screens close as leaving them would, so their pages leave the app's bus; the
     * app's preferences outlive a test (the app keeps its first context), so they go back to a new
     * user's choice and no Pro.
     */
    public static void restore() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        WatchSettings.setTypeChoice(0);
        SolveRioApp2.getPreferences().edit().remove("isSubscribed").commit();
    }

    /** The home's tab page of that class, once the pager has made it. */
    public static <T extends Fragment> T page(MainActivity home, Class<T> pageClass) {
        Fragment tabs = home.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(page)) {
                return pageClass.cast(page);
            }
        }
        return null;
    }

    /** Taps a row of a list or grid as its user would. */
    public static void tapRow(AbsListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** Signs in through the app's Google login, with an account the sign-in stand-in hands over. */
    public static void signIn(Fragment host) {
        SignInStandIn.setAccount("google", new SignInStandIn.Account("g-ann", "ann@example.com", "Ann", null, null, "token-ann"));
        LoginManager.getInstance().signIn(10002, host);
        for (int i = 0; i < 100 && !LoginManager.getInstance().isLoggedIn(); i++) {
            idle(20);
        }
        assertTrue(LoginManager.getInstance().isLoggedIn());
        idle(500); // the likes of the account load after the sign-in
    }

    public static void signOut() {
        SignInStandIn.setAccount("google", null);
        LoginManager.getInstance().logout();
        idle(500);
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        collect(view, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}
