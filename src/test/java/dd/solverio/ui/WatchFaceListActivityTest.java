/*
 * Tests the watch's face list screen under Robolectric. Faces are put on a face service started
 * through WatchHost, and the list activity is opened by its component name and polled until rows
 * or its empty view appear. The first test checks the rows by title and that a tap changes the
 * engine's widget title. It also checks that the tap starts the preview for a result carrying the
 * new and old face directories, and that an OK result finishes the list with OK. The second test
 * checks the empty view when only the bundled face exists.
 */
package dd.solverio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import dd.solverio.DeviceSetup;
import dd.solverio.R;
import dd.solverio.common.wear.FaceManager;
import dd.solverio.common.wear.service.CommonWatchFaceService;
import dd.solverio.service.WatchFaceService;
import dd.solverio.start.WatchHost;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceListActivityTest {

    /** The face's messages to the phone are done before the test ends. */
    @After
    public void finishTasks() throws Exception {
        DeviceSetup.finishAppTasks();
    }

    /** The list as the menu opens it, once its faces are read and laid out. */
    static <T extends Activity> T open(Class<T> type, String component, Intent intent) throws InterruptedException {
        // The component comes from a flattened "package/.Class" string, which unflattenFromString
        // expands against the package before the intent is used.
        intent.setComponent(ComponentName.unflattenFromString(component));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        WearableListView list = activity.findViewById(R.id.wearable_list);
        // Polls at most 100 times, sleeping 20 ms and then draining the main looper, so about two
        // seconds at most. It stops as soon as a row exists or the empty view is visible, and
        // returns the activity either way, leaving the assertions to catch a list that never
        // filled.
        for (int i = 0; i < 100 && list.getChildCount() == 0 && activity.findViewById(R.id.empty).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** The list's rows by their shown title. */
    static Map<String, View> rows(Activity activity) {
        WearableListView list = activity.findViewById(R.id.wearable_list);
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Keys are the text of each row's name view, so two rows with the same title collapse
            // into one entry, with the later row winning. Only the children laid out at the time
            // are seen.
            rows.put(((TextView) row.findViewById(R.id.name)).getText().toString(), row);
        }
        return rows;
    }

    @Test
    public void listsTheReceivedFacesAndATapSwitchesTheFace() throws Exception {
        WatchFaceService service = WatchHost.startFace();
        CommonWatchFaceService.Engine engine = CommonWatchFaceService.getEngine();
        File ivory = WatchHost.receiveFace(service, "ivory_classic");
        // Ivory is applied through a FaceManager message before neon arrives; the preview intent
        // below is expected to name ivory's directory as oldWatchFaceDir.
        new FaceManager(service, engine.getClient()).onMessageReceived(WatchHost.applyMessage("ivory_classic"));
        File neon = WatchHost.receiveFace(service, "neon_digits");
        // Only neon gets a title in the face preferences, under the key "project_<name>_title", so
        // the two rows cover both ways a row gets its name.
        FaceManager.getPref(service).edit().putString("project_neon_digits_title", "Neon Digits").apply();

        WatchFaceListActivity list = open(WatchFaceListActivity.class, "dd.solverio/.ui.WatchFaceListActivity", new Intent());

        // The bundled face is not among them; a face without a title from the phone shows its project name.
        Map<String, View> rows = rows(list);
        assertEquals(2, rows.size());
        assertTrue(rows.containsKey("Ivory_classic"));
        rows.get("Neon Digits").performClick();

        assertEquals("Neon Digits", engine.getWidgetData().getTitle());
        ShadowActivity.IntentForResult preview = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(neon.getName(), preview.intent.getStringExtra("newWatchFaceDir"));
        assertEquals(ivory.getName(), preview.intent.getStringExtra("oldWatchFaceDir"));
        // The "custom" extra is read with a default of true, so this passes only when the intent
        // carries false explicitly.
        assertFalse(preview.intent.getBooleanExtra("custom", true));

        // Handing the preview's own intent back with RESULT_OK acts as the user confirming; the
        // list must then finish and pass OK on to its caller.
        shadowOf(list).receiveResult(preview.intent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void watchWithOnlyItsBundledFaceShowsTheEmptyList() throws Exception {
        WatchHost.startFace();
        WatchFaceListActivity list = open(WatchFaceListActivity.class, "dd.solverio/.ui.WatchFaceListActivity", new Intent());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
    }
}
