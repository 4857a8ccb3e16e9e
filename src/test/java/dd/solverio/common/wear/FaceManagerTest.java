/*
 * Checks how FaceManager handles apply messages on the watch side. An apply for a face whose files
 * the watch lacks leaves the running face and the saved choice unchanged. Once the face's
 * directory has been received, a setup request still changes nothing, but a second apply switches
 * the face and saves its directory name. The manager then lists that one directory.
 */
package dd.solverio.common.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dd.solverio.Cons;
import dd.solverio.DeviceSetup;
import dd.solverio.common.util.MessageKey;
import dd.solverio.common.util.SendMsg;
import dd.solverio.common.wear.service.CommonWatchFaceService;
import dd.solverio.service.WatchFaceService;
import dd.solverio.start.WatchHost;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FaceManagerTest {

    /** The face's messages to the phone are done before the test ends. */
    @After
    public void finishTasks() throws Exception {
        // This runs in @After, so the face's pending work is drained even when an assertion has
        // already failed.
        DeviceSetup.finishAppTasks();
    }

    @Test
    public void appliesOnlyAFaceTheWatchHoldsAndListsOnlyReceivedFaces() throws Exception {
        // startFace brings up the face service; its engine is then read through the static
        // getEngine, so this call must come first.
        WatchFaceService service = WatchHost.startFace();
        CommonWatchFaceService.Engine engine = CommonWatchFaceService.getEngine();
        FaceManager faceManager = new FaceManager(service, engine.getClient());
        // The empty start is the baseline that makes the single-element list at the end
        // meaningful.
        assertTrue(faceManager.getAllDirs().isEmpty());

        // Not on the watch yet: the file is asked of the phone and the face stays.
        faceManager.onMessageReceived(WatchHost.applyMessage("neon_digits"));
        // The title still belongs to the face that was already running, so a failed apply leaves
        // what is on screen as it was.
        assertEquals("Pulse Runner", engine.getWidgetData().getTitle());
        // The empty default tells "no face saved yet" apart from any saved directory name.
        assertEquals("", Cons.getPref(service).getString("current_watchface", ""));

        File neon = WatchHost.receiveFace(service, "neon_digits");
        // A setup request arriving after the files is not an apply: the title below proves it does
        // not switch the face by itself.
        faceManager.onMessageReceived(new SendMsg(MessageKey.MSG_REQUEST_SETUP));
        assertEquals("Pulse Runner", engine.getWidgetData().getTitle());
        faceManager.onMessageReceived(WatchHost.applyMessage("neon_digits"));
        assertEquals("Neon Digits", engine.getWidgetData().getTitle());
        assertEquals(neon.getName(), Cons.getPref(service).getString("current_watchface", ""));
        // Comparing with a one-element list shows that only the received directory is listed, and
        // that the first, failed apply left no directory behind.
        assertEquals(Collections.singletonList(neon), faceManager.getAllDirs());
    }
}
