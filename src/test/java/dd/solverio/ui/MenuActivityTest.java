/*
 * Drives the watch menu that a double tap on the face opens: the face is started, tapped twice,
 * and the activity the service then starts is built as MenuActivity. Touches on the menu's sector
 * view choose screens by position, top middle for the face list, top right for customization and
 * bottom middle to close, and a RESULT_OK from a started screen closes the menu. The weather test
 * connects the engine before handing over the phone's weather message, then checks the clock area
 * shows it.
 */
package dd.solverio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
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
import dd.solverio.common.util.MessageKey;
import dd.solverio.common.util.SendMsg;
import dd.solverio.common.wear.service.CommonWatchFaceService;
import dd.solverio.service.WatchFaceService;
import dd.solverio.start.WatchHost;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /** The face's messages to the phone are done before the test ends. */
    @After
    public void finishTasks() throws Exception {
        DeviceSetup.finishAppTasks();
    }

    /**
     * Only an ACTION_UP at the point is sent, with down and event time 0; the menu acts on it
     * without a preceding down.
     */
    private static void touch(View view, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static MenuActivity openFromFace(WatchFaceService service) {
        CommonWatchFaceService.Engine engine = CommonWatchFaceService.getEngine();
        // Two taps at the same spot, then the looper is moved on by DOUBLE_TAP_DELAY so that what
        // the engine scheduled after the taps runs and the service starts the menu.
        WatchHost.tap(engine, 100, 100);
        WatchHost.tap(engine, 100, 100);
        ShadowLooper.idleMainLooper(CommonWatchFaceService.Engine.DOUBLE_TAP_DELAY, TimeUnit.MILLISECONDS);
        Intent intent = shadowOf(service).getNextStartedActivity();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        // Drains every recorded start-for-result so that the tests see only what the sectors
        // start.
        while (shadowOf(menu).getNextStartedActivityForResult() != null) {
            // The host's record of the menu's own start.
        }
        return menu;
    }

    @Test
    public void doubleTapOpensTheMenuWhoseSectorsOpenTheWatchScreens() {
        MenuActivity menu = openFromFace(WatchHost.startFace());
        ShadowActivity shadow = shadowOf(menu);
        View regions = menu.findViewById(R.id.menu);
        // Probes sit 5 px in from the edges, so with a 320 px width the top right touch lands at
        // 315, 5.
        int width = menu.getResources().getDisplayMetrics().widthPixels;

        touch(regions, width / 2, 5);
        ShadowActivity.IntentForResult list = shadow.getNextStartedActivityForResult();
        assertEquals(WatchFaceListActivity.class.getName(), list.intent.getComponent().getClassName());
        // A second tap is ignored until the menu is back in front.
        touch(regions, width - 5, 5);
        assertEquals(null, shadow.getNextStartedActivityForResult());

        // Calling onResume directly brings the menu back to the front as far as the sectors are
        // concerned, so they start screens again.
        menu.onResume();
        touch(regions, width - 5, 5);
        assertEquals(CustomActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A screen confirmed there closes the menu too.
        shadow.receiveResult(list.intent, Activity.RESULT_OK, null);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void bottomSectorClosesTheMenu() {
        MenuActivity menu = openFromFace(WatchHost.startFace());
        int width = menu.getResources().getDisplayMetrics().widthPixels;
        touch(menu.findViewById(R.id.menu), width / 2, width - 5);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void clockTapShowsTheWeatherThePhoneSends() {
        MenuActivity menu = openFromFace(WatchHost.startFace());
        View holder = menu.findViewById(R.id.weather_holder);
        assertEquals(View.GONE, holder.getVisibility());

        menu.findViewById(R.id.clock).performClick();
        CommonWatchFaceService.Engine engine = CommonWatchFaceService.getEngine();
        // Connected first, since the engine takes the phone's messages only after its client has
        // connected.
        WatchHost.connect(engine);
        SendMsg weather = new SendMsg(MessageKey.MSG_DATA_WEATHER_CUR);
        // The weather arrives as a JSON string; its temp of 23 is what the temp view must show.
        weather.put("weather", "{\"iconCode\":9,\"temp\":23}");
        WatchHost.receive(engine, weather);
        // Runs what the engine posted to the main thread so that the menu's views update.
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, holder.getVisibility());
        assertEquals("23", ((TextView) menu.findViewById(R.id.temp)).getText().toString());
    }
}
