/*
 * Checks that Stats.logAction records a watch apply twice: as a log line under the Answers tag,
 * and as a createStat request to the test backend with the action and item name filled in.
 */
package dd.solverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Usage stats as the watch commands log them. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    /** An apply on the watch is an analytics event and, for a guest, a stat on the backend. */
    @Test
    public void applyIsTrackedAndSentForAGuest() throws Exception {
        // The request count taken before logging lets the loop below tell the new request apart
        // from any sent by earlier tests.
        int stats = TestBackend.start().received("v1/stats/createStat").size();
        Stats.logAction(Stats.Action.WATCH_APPLY, "pulse_runner");

        boolean tracked = false;
        for (ShadowLog.LogItem event : ShadowLog.getLogsForTag("Answers")) {
            tracked |= event.msg.contains("watch_apply") && event.msg.contains("pulse_runner");
        }
        assertTrue(tracked);
        long end = System.currentTimeMillis() + 10000;
        List<Map<String, String>> sent;
        // The stat is sent asynchronously, so the loop idles the main looper and polls for up to
        // ten seconds until the count grows; the last request received is then the new one.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            sent = TestBackend.start().received("v1/stats/createStat");
        } while (sent.size() == stats && System.currentTimeMillis() < end);
        Map<String, String> stat = sent.get(sent.size() - 1);
        assertEquals("watch_apply", stat.get("action"));
        assertEquals("pulse_runner", stat.get("itemName"));
    }
}
