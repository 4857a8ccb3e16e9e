/*
 * Robolectric tests of the face detail page, PreviewActivity, with the backend helper answering
 * its requests. Most tests load data, optionally place a face file, open the face and wait until
 * the engine has drawn a frame into preview_round. Watch-link results are simulated by posting
 * WearEvent.ConnectedEvent to the app's event bus, and the resulting dialog is read from
 * ShadowDialog. Settings, Realm objects, package-manager entries and purchases that a test changes
 * are put back in finally blocks.
 */
package app.solverio.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dd.solverio.DetailSupport;
import dd.solverio.R;
import dd.solverio.SolveRioApp;
import dd.solverio.SolveRioApp2;
import dd.solverio.TestBackend;
import dd.solverio.WatchDevice;
import dd.solverio.WatchSettings;
import dd.solverio.billing.BillingFactory;
import billing.PlayStore;
import dd.solverio.common.util.SendMessageResultInfo;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.WearEvent;
import dd.solverio.service.WearService;
import dd.solverio.ui.activity.HelpActivity;
import dd.solverio.ui.activity.PreviewActivity;
import dd.solverio.ui.activity.SettingActivity;
import io.realm.Realm;

/**
 * The face detail page (PreviewActivity → FacePreviewFragment) with the backend stand-in serving:
 * the face drawn from its file, its download, applying it and the dialogs the watch link answers
 * with.
 */
@RunWith(RobolectricTestRunner.class)
public class FacePreviewFragmentTest {
    @Rule public DetailSupport support = new DetailSupport();

    @Test
    public void pageDrawsTheFaceFromItsDownloadedFile() throws Exception {
        DetailSupport.loadData();
        DetailSupport.placeFace("neon_digits", "neon_digits.ldw");

        final PreviewActivity page = DetailSupport.openFace("wf_neon");
        final ImageView preview = page.findViewById(R.id.preview_round);
        // The assertion fails if no frame appears within the limit of 3000.
        assertTrue(DetailSupport.idleUntil(() -> DetailSupport.engineFrame(preview) != null, 3000));

        assertEquals("Neon Digits", text(page, R.id.watch_title));
        assertEquals("Leo Grant", text(page, R.id.designer_name));
        assertEquals("$0.99", text(page, R.id.price));
        // With its file placed, this priced face shows PURCHASE on the action button.
        assertEquals("PURCHASE", text(page, R.id.btn_text));
        // More than two distinct sampled colours show the frame has real content rather than a
        // blank or single-colour fill.
        assertTrue(colours(DetailSupport.engineFrame(preview)) > 2);
    }

    @Test
    public void shareAsksTheBackendForTheFacesLinkAndOffersIt() throws Exception {
        DetailSupport.loadData();
        PreviewActivity page = DetailSupport.openFace("wf_ivory");
        page.findViewById(R.id.btn_share).performClick();
        // The link comes from a backend request, so the test waits until some activity has been
        // started.
        assertTrue(DetailSupport.idleUntil(() -> Shadows.shadowOf(page).peekNextStartedActivity() != null, 3000));

        Intent chooser = Shadows.shadowOf(page).getNextStartedActivity();
        // The started intent is a chooser, and the actual send intent is its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the backend base URL plus /sharedObjects/watchfaces/ and the face id.
        assertEquals(TestBackend.start().url() + "/sharedObjects/watchfaces/wf_ivory", share.getStringExtra(Intent.EXTRA_TEXT));
        // The most recent request to that path carried the face's title.
        assertEquals("Ivory Classic", last(TestBackend.start().received("sharedObjects/watchfaces/wf_ivory")).get("title"));
    }

    @Test
    public void aFaceNotOutYetCountsDownToItsRelease() throws Exception {
        DetailSupport.loadData();
        DetailSupport.placeFace("orbit", "orbit.ldw");
        PreviewActivity page = DetailSupport.openFace("wf_orbit");
        DetailSupport.idle(700);
        // The release is about 30 days out, and either D-29 or D-30 is accepted because the day
        // count depends on the time that has passed.
        assertTrue(text(page, R.id.btn_text), text(page, R.id.btn_text).matches("COMING SOON!\\s+D-(29|30)"));

        page.findViewById(R.id.ripple_action_primary_click).performClick();
        // Before release, the action only shows a toast beginning with "Coming on ".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Coming on "));
    }

    @Test
    public void downloadStoresTheFaceFileUnderProjectAndFileNameThenDrawsIt() throws Exception {
        DetailSupport.loadData();
        final PreviewActivity page = DetailSupport.openFace("wf_pulse");
        assertEquals("Download", text(page, R.id.btn_text));

        page.findViewById(R.id.ripple_action_primary_click).performClick();
        final ImageView preview = page.findViewById(R.id.preview_round);
        assertTrue(DetailSupport.idleUntil(() -> DetailSupport.engineFrame(preview) != null, 5000));

        // The downloaded file is stored in the files dir under the project name, a semicolon, and
        // then the file name.
        File stored = new File(page.getFilesDir(), "pulse_runner;pulse_runner.ldw");
        // The stored bytes must equal, byte for byte, the backend's data file for this face.
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/data/files/pulse_runner.ldw").toPath()),
                Files.readAllBytes(stored.toPath()));
        // No project-named .cache file is left in the files dir once the download finishes.
        assertFalse(new File(page.getFilesDir(), "pulse_runner.cache").exists());
        // Once the file is stored, the button changes from Download to APPLY.
        assertEquals("APPLY", text(page, R.id.btn_text));
    }

    @Test
    public void aStaleFileIsReplacedByUpdateAndAFailedDownloadKeepsNothing() throws Exception {
        DetailSupport.loadData();
        File stale = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ivory_classic;ivory_2016.ldw");
        // The file name after the semicolon differs from the face's current file name, which is
        // what marks it stale.
        Files.write(stale.toPath(), new byte[]{1, 2, 3});
        PreviewActivity page = DetailSupport.openFace("wf_ivory");
        DetailSupport.idle(700);
        // A stale file gives the Update label, and the engine draws no frame from it.
        assertEquals("Update", text(page, R.id.btn_text));
        assertNull(DetailSupport.engineFrame((ImageView) page.findViewById(R.id.preview_round)));

        page.findViewById(R.id.ripple_action_primary_click).performClick();
        // The update writes the file under its current name and removes the stale one.
        assertTrue(DetailSupport.idleUntil(() -> new File(stale.getParentFile(), "ivory_classic;ivory_classic.ldw").exists(), 5000));
        assertFalse(stale.exists());

        // A face the backend no longer has: nothing is stored and the user is asked to try again.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The file URL points at a backend path that has no file behind it.
        realm.createOrUpdateObjectFromJson(WatchFaceRealmObject.class, new JSONObject()
                .put("objectId", "wf_gone").put("projectName", "gone").put("title", "Gone").put("tags", "[Digital]").put("artistId", "ds_leo")
                .put("watchface", TestBackend.start().url() + "/files/gone.ldw"));
        realm.commitTransaction();
        try {
            page = DetailSupport.openFace("wf_gone");
            page.findViewById(R.id.ripple_action_primary_click).performClick();
            assertTrue(DetailSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000));
            assertEquals(page.getString(R.string.preview_download_retry), ShadowToast.getTextOfLatestToast());
            // No file in the files dir starts with "gone", so a failed download leaves nothing
            // behind.
            assertEquals(0, page.getFilesDir().list((dir, name) -> name.startsWith("gone")).length);
        } finally {
            realm.beginTransaction();
            // findFirst relies on the object created above still existing; deleting it keeps the
            // default Realm as it was.
            realm.where(WatchFaceRealmObject.class).equalTo("objectId", "wf_gone").findFirst().deleteFromRealm();
            realm.commitTransaction();
            realm.close();
        }
    }

    @Test
    public void applyingSendsTheFaceToTheStoredWatchsLinkService() throws Exception {
        DetailSupport.loadData();
        DetailSupport.placeFace("ivory_classic", "ivory_classic.ldw");
        // The type choice and device are saved so that finally can restore them.
        int choice = WatchSettings.getTypeChoice();
        WatchDevice.Device device = WatchSettings.getWearDevice();
        WatchSettings.setTypeChoice(1);
        WatchSettings.setWearDevice(WatchDevice.Device.Moto);
        try {
            PreviewActivity page = readyPage("wf_ivory");
            page.findViewById(R.id.ripple_action_primary_click).performClick();

            Intent sent = Shadows.shadowOf(page).getNextStartedService();
            // A stored device with type choice 1 sends the face straight to WearService with the
            // send action, and no dialog appears.
            assertEquals("send", sent.getAction());
            assertEquals(WearService.class.getName(), sent.getComponent().getClassName());
            assertEquals("ivory_classic", sent.getStringExtra("projectName"));
            assertEquals("ivory_classic.ldw", sent.getStringExtra("fileName"));
            // applytype carries the type choice set above.
            assertEquals(1, sent.getIntExtra("applytype", 0));
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            WatchSettings.setWearDevice(device);
            WatchSettings.setTypeChoice(choice);
        }
    }

    @Test
    public void withoutAStoredWatchApplyingAsksForOneInSettings() throws Exception {
        DetailSupport.loadData();
        DetailSupport.placeFace("pulse_runner", "pulse_runner.ldw");
        int choice = WatchSettings.getTypeChoice();
        WatchDevice.Device device = WatchSettings.getWearDevice();
        // Clearing the device makes every case take the no-device path.
        WatchSettings.setWearDevice(null);
        try {
            // A phone user, then a watch user who has not chosen the watch yet.
            int[][] cases = {{0, R.string.dialog_not_select_watch_title}, {1, R.string.dialog_select_mobile_title}};
            for (int[] each : cases) {
                WatchSettings.setTypeChoice(each[0]);
                PreviewActivity page = readyPage("wf_pulse");
                page.findViewById(R.id.ripple_action_primary_click).performClick();

                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                assertEquals(page.getString(each[1]), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
                // No service starts while the dialog asks for a device.
                assertNull(Shadows.shadowOf(page).getNextStartedService());
                dialog.findViewById(R.id.btn_positive).performClick();
                assertEquals(SettingActivity.class.getName(), Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());

                // A free face was applied: closing the page tells the list (which then shows an ad).
                page.onBackPressed();
                // Pressing back leaves 20000 as the page's result code, the code the list reacts
                // to.
                assertEquals(20000, Shadows.shadowOf(page).getResultCode());
            }
        } finally {
            WatchSettings.setWearDevice(device);
            WatchSettings.setTypeChoice(choice);
        }
    }

    @Test
    public void anUnpaidFaceGetsTheSubscriptionDialog() throws Exception {
        DetailSupport.loadData();
        DetailSupport.placeFace("ivory_classic", "ivory_classic.ldw");
        PreviewActivity page = readyPage("wf_ivory");

        // The watch link's answer when the billing store finds the face neither free, owned nor Pro.
        SolveRioApp2.getEventBus().post(new WearEvent.ConnectedEvent(true, SendMessageResultInfo.Status.REQUIRE_SUBSCRIBED, "ivory_classic"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView price = dialog.findViewById(R.id.apply_price);
        assertEquals("$0.99", price.getText().toString());
        // The struck-through price is checked through the STRIKE_THRU_TEXT_FLAG bit of the paint
        // flags.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(page.getString(R.string.watchface_get_pro), text(dialog, R.id.btn_positive));
        assertEquals("Buy $0.99", text(dialog, R.id.btn_negative));

        dialog.findViewById(R.id.btn_positive).performClick();
        Intent pro = Shadows.shadowOf(page).getNextStartedActivity();
        // Get Pro starts the app's deep-link action with the upgradepro URI and closes the dialog.
        assertEquals(SolveRioApp.DEEP_LINK_ACTION, pro.getAction());
        assertEquals("solverio://upgradepro", pro.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void onlyAFaceThatIsFreeOwnedOrUnderProIsAppliedWithoutTheSubscriptionDialog() throws Exception {
        DetailSupport.loadData();
        // subscribed calls the billing store directly, without opening a page.
        assertTrue("tagged free", subscribed("pulse_runner"));
        assertFalse("paid, and the store sold nothing", subscribed("ivory_classic"));

        ComponentName companion = new ComponentName("dd.watchdesigner.ivory_classic", "dd.watchdesigner.ivory_classic.FaceService");
        // Registering a service in the companion package with the wallpaper-service intent filter
        // makes the face count as owned.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(companion);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(companion, new IntentFilter("android.service.wallpaper.WallpaperService"));
        try {
            assertTrue("owned: its companion app is installed", subscribed("ivory_classic"));
        } finally {
            // The service is removed in finally, so later checks see the face as unowned again.
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(companion);
        }

        // An owned purchase is recorded for the app's product type, and clearPurchases in finally
        // removes it.
        PlayStore.setOwnedForTest("GPA.0001", SolveRioApp2.getProductType(), "pro-token");
        try {
            assertTrue("a Pro subscriber", subscribed("neon_digits"));
        } finally {
            BillingFactory.getStore().clearPurchases(null);
        }
    }

    @Test
    public void connectionErrorsOpenTheirHelpDialogs() throws Exception {
        DetailSupport.loadData();
        DetailSupport.placeFace("pulse_runner", "pulse_runner.ldw");
        PreviewActivity page = readyPage("wf_pulse");
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

        // No watch found: Bluetooth off asks to turn it on, otherwise the companion app is offered.
        Shadows.shadowOf(bluetooth).setEnabled(false);
        SolveRioApp2.getEventBus().post(new WearEvent.ConnectedEvent(false, SendMessageResultInfo.Status.NO_FIND_DEVICE));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.link).performClick();
        // With Bluetooth off, the dialog's link opens the system Bluetooth settings.
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, Shadows.shadowOf(page).getNextStartedActivity().getAction());

        Shadows.shadowOf(bluetooth).setEnabled(true);
        SolveRioApp2.getEventBus().post(new WearEvent.ConnectedEvent(false, SendMessageResultInfo.Status.NO_FIND_DEVICE));
        dialog = ShadowDialog.getLatestDialog();
        // With Bluetooth on, the same status offers the companion app link instead, and the
        // negative button opens HelpActivity.
        assertEquals("Open Android Wear app", text(dialog, R.id.link));
        dialog.findViewById(R.id.btn_negative).performClick();
        assertEquals(HelpActivity.class.getName(), Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The watch app is there but the face is not chosen on the watch.
        SolveRioApp2.getEventBus().post(new WearEvent.ConnectedEvent(false, SendMessageResultInfo.Status.NO_FIND_WATCHAPP));
        dialog = ShadowDialog.getLatestDialog();
        // The NO_FIND_WATCHAPP dialog has a new_watchface view, and its positive button only
        // closes it.
        assertNotNull(dialog.findViewById(R.id.new_watchface));
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(dialog.isShowing());

        // A result without an error shows nothing.
        SolveRioApp2.getEventBus().post(new WearEvent.ConnectedEvent(true));
        // The latest dialog is still the previous one, so the success event created no new dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /** The billing store's check before the watch link applies a face. */
    private static boolean subscribed(String projectName) throws InterruptedException {
        // The one-element array lets the anonymous callback store its answer; null means no answer
        // has arrived yet.
        final Boolean[] paid = {null};
        BillingFactory.getStore().checkSubscribed(RuntimeEnvironment.getApplication(), projectName, new BillingFactory.CheckCallback() {
            @Override public void onResult(boolean result) { paid[0] = result; }
            // A billing error counts as not subscribed.
            @Override public void onError(BillingFactory.BillingException err) { paid[0] = false; }
        });
        // Fails the test if no answer arrives within the limit; the Boolean is then unboxed.
        assertTrue(DetailSupport.idleUntil(() -> paid[0] != null, 3000));
        return paid[0];
    }

    /** The page of a face whose file is stored, once the engine draws it. */
    private static PreviewActivity readyPage(String objectId) throws InterruptedException {
        final PreviewActivity page = DetailSupport.openFace(objectId);
        final ImageView preview = page.findViewById(R.id.preview_round);
        assertTrue(DetailSupport.idleUntil(() -> DetailSupport.engineFrame(preview) != null, 3000));
        return page;
    }

    private static Map<String, String> last(List<Map<String, String>> calls) {
        // Returns the most recent recorded request and throws IndexOutOfBoundsException if none
        // was recorded.
        return calls.get(calls.size() - 1);
    }

    private static String text(PreviewActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Samples every eighth pixel in each direction, so a 64×64 bitmap contributes 8 × 8 = 64
     * samples to the distinct-colour count.
     */
    private static int colours(Bitmap bitmap) {
        Set<Integer> seen = new HashSet<>();
        for (int y = 0; y < bitmap.getHeight(); y += 8) {
            for (int x = 0; x < bitmap.getWidth(); x += 8) {
                seen.add(bitmap.getPixel(x, y));
            }
        }
        return seen.size();
    }
}
