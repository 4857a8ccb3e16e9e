package dd.solverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import dd.solverio.data.realm.WatchFaceRealmObject;

import io.realm.Realm;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: the Application the manifest names sets up what every screen runs on. */
@RunWith(RobolectricTestRunner.class)
public class SolveRioAppTest {

    @Test
    public void applicationFromTheManifestSetsUpTheAppAtStart() throws Exception {
        // Stored before the start's time-zone answer is handled.
        WatchSettings.setTimeZone("Nowhere/Test");

        SolveRioApp app = (SolveRioApp) RuntimeEnvironment.getApplication();
        assertNotNull(app.getPrimaryTracker());
        assertNotNull(app.getSecondaryTracker());
        assertTrue(SolveRioApp2.getPreferences().getBoolean("app_prefFirstInstallation", false));
        Realm realm = Realm.getDefaultInstance();
        realm.where(WatchFaceRealmObject.class).findAll();
        realm.close();

        // The start asked the geo service for the phone's time zone and keeps its answer.
        for (int i = 0; i < 200 && WatchSettings.getTimeZone().equals("Nowhere/Test"); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(TimeZone.getDefault().getID(), WatchSettings.getTimeZone());
    }
}
