package app.solverio.ui.fragment;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import dd.solverio.NavigationMenu;
import dd.solverio.R;
import dd.solverio.TestBackend;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.mobile.ConfigManager;
import dd.solverio.data.realm.HelpRealmObject;
import dd.solverio.data.realm.NoticeRealmObject;
import dd.solverio.databinding.SettingsFragmentBinding;
import dd.solverio.login.LoginManager;
import dd.solverio.ui.InitalizeManager;
import dd.solverio.ui.activity.SettingActivity;
import io.realm.Realm;
import signin.SignInStandIn;

/** What the settings-area tests share: waiting for the app, its data load, the settings screen and a sign-in. */
public final class Screens {

    private Screens() {
    }

    /**
     * Points the app's context holder at this test's Application, as one process has one: the
     * holder keeps the first one it is given, which in a later test is an earlier test's.
     */
    public static void useThisTestsApp() throws Exception {
        Field holder = AppContextHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, new AppContextHolder());
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper while the stand-in answers (about a second). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The app's data load as MainActivity starts it, until the config, notices and help are in. */
    public static void loadData() throws InterruptedException {
        Realm realm = Realm.getDefaultInstance();
        try {
            if (ConfigManager.getInstance().getString("priceSubscribe") == null
                    || realm.where(NoticeRealmObject.class).count() == 0 || realm.where(HelpRealmObject.class).count() == 0) {
                InitalizeManager.getInstance().loadDataIfNeeded();
            }
            for (int i = 0; i < 20 && (ConfigManager.getInstance().getString("priceSubscribe") == null
                    || realm.where(NoticeRealmObject.class).count() == 0 || realm.where(HelpRealmObject.class).count() == 0); i++) {
                settle();
            }
        } finally {
            realm.close();
        }
    }

    /** The settings screen from the drawer's entry. */
    public static AppCompatActivity startSettings() throws InterruptedException {
        Intent intent = NavigationMenu.settings.createIntent(RuntimeEnvironment.getApplication());
        AppCompatActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    public static SettingsFragmentBinding binding(AppCompatActivity activity) {
        return DataBindingUtil.getBinding(activity.getSupportFragmentManager().findFragmentById(R.id.container).getView());
    }

    /** Signs in with Google through the settings screen's promotion row and its sign-in popup. */
    public static void signIn(AppCompatActivity settings) throws InterruptedException {
        SignInStandIn.setAccount("google", new SignInStandIn.Account("g-settings", "settings@test.example", "Sam", "female", null, "token-settings"));
        settings.findViewById(R.id.pref_promotion).performClick();
        settle();
        settings.getSupportFragmentManager().findFragmentByTag("LoginPopup").getView().findViewById(R.id.sign_in_google).performClick();
        settle();
    }

    public static void signOut() throws InterruptedException {
        SignInStandIn.setAccount("google", null);
        if (LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().logout();
            settle();
        }
    }

    /** The last call the stand-in received on the path, or null. */
    public static Map<String, String> lastCall(String path) throws Exception {
        List<Map<String, String>> calls = TestBackend.start().received(path);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }
}
