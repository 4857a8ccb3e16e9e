/*
 * Walks the watch's customization screens end to end: a face is received and applied, the groups
 * list opens the options for one group, picking an option changes the running face at once and
 * opens a preview, and confirming that preview closes both lists through their results. The face
 * must be running and applied before CustomActivity opens, since the rows and their current values
 * come from the engine's widget data.
 */
package dd.solverio.ui;

import static dd.solverio.ui.WatchFaceListActivityTest.open;
import static dd.solverio.ui.WatchFaceListActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import dd.solverio.DeviceSetup;
import dd.solverio.R;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.wear.FaceManager;
import dd.solverio.common.wear.service.CommonWatchFaceService;
import dd.solverio.service.WatchFaceService;
import dd.solverio.start.WatchHost;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {

    /** The face's messages to the phone are done before the test ends. */
    @After
    public void finishTasks() throws Exception {
        DeviceSetup.finishAppTasks();
    }

    @Test
    public void groupThenOptionChangesTheFaceAndOpensItsPreview() throws Exception {
        // The engine is created here; receiving and applying ivory_classic afterwards gives it the
        // customs the screens list, with color set to navy.
        WatchFaceService service = WatchHost.startFace();
        CommonWatchFaceService.Engine engine = CommonWatchFaceService.getEngine();
        WatchHost.receiveFace(service, "ivory_classic");
        new FaceManager(service, engine.getClient()).onMessageReceived(WatchHost.applyMessage("ivory_classic"));

        CustomActivity groups = open(CustomActivity.class, "dd.solverio/.ui.CustomActivity", new Intent());
        Map<String, android.view.View> rows = rows(groups);
        assertTrue(rows.containsKey("Ambient Mode"));
        rows.get("Color").performClick();
        // Reading the started intent consumes it, so later reads see only newer starts.
        Intent detailIntent = shadowOf(groups).getNextStartedActivityForResult().intent;
        assertEquals("color", detailIntent.getStringExtra("key"));
        assertEquals("navy", detailIntent.getStringExtra("value"));

        CustomDetailActivity options = open(CustomDetailActivity.class, "dd.solverio/.ui.CustomDetailActivity", detailIntent);
        assertEquals("Color", ((TextView) options.findViewById(R.id.title)).getText().toString());
        assertEquals(2, rows(options).size());
        // The engine's value changes on the click itself, before any preview is confirmed.
        rows(options).get("Bronze hands").performClick();

        Custom color = null;
        for (Custom custom : engine.getWidgetData().customs) {
            if (custom.getKey().equals("color")) color = custom;
        }
        assertEquals("bronze", color.getValue());
        ShadowActivity.IntentForResult preview = shadowOf(options).getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertTrue(preview.intent.getBooleanExtra("custom", false));
        // oldValue and newValue carry navy and bronze, which the preview uses to put navy back
        // when it is not confirmed.
        assertEquals("navy", preview.intent.getStringExtra("oldValue"));
        assertEquals("bronze", preview.intent.getStringExtra("newValue"));

        // A confirmed preview closes the options and the groups.
        shadowOf(options).receiveResult(preview.intent, Activity.RESULT_OK, null);
        assertTrue(options.isFinishing());
        // The groups screen gets RESULT_OK for the request it made with detailIntent, and that
        // finishes it as well.
        shadowOf(groups).receiveResult(detailIntent, Activity.RESULT_OK, null);
        assertTrue(groups.isFinishing());
    }
}
