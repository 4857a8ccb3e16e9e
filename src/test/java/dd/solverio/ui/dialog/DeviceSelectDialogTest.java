/*
 * Checks DeviceSelectDialog opened two ways: from the settings screen's device row, and built
 * directly with an OS ordinal in its arguments, as the welcome's device page does. shown idles the
 * looper so the show transaction commits, finds the dialog by its SelectDevice tag and has the
 * list's shadow create its rows. ok clicks the positive button and idles again. setUp points
 * Screens at this test's app and clears the stored watch, so each test starts with none.
 */
package dd.solverio.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.solverio.ui.fragment.Screens;
import dd.solverio.R;
import dd.solverio.WatchDevice;
import dd.solverio.WatchSettings;

/** Watch model selection, from the settings screen's device row and as the welcome opens it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSelectDialogTest {

    @Before
    public void setUp() throws Exception {
        Screens.useThisTestsApp();
        WatchSettings.setWearDevice((WatchDevice.Device) null);
    }

    private static DeviceSelectDialog shown(AppCompatActivity activity) {
        ShadowLooper.idleMainLooper();
        DeviceSelectDialog dialog = (DeviceSelectDialog) activity.getSupportFragmentManager().findFragmentByTag("SelectDevice");
        // Robolectric does not lay out the list's rows by itself. Without populateItems,
        // getChildCount stays 0 and no row can be clicked.
        shadowOf(dialog.deviceList).populateItems();
        return dialog;
    }

    /** Opened as the welcome's device page opens it, for one OS. */
    private static DeviceSelectDialog shownFor(WatchDevice.DeviceOs os) throws Exception {
        AppCompatActivity activity = Screens.startSettings();
        DeviceSelectDialog dialog = new DeviceSelectDialog();
        Bundle args = new Bundle();
        // The OS goes in as its enum ordinal under selectedOsKey.
        args.putInt(DeviceSelectDialog.selectedOsKey, os.ordinal());
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "SelectDevice");
        return shown(activity);
    }

    private static void ok(DeviceSelectDialog dialog) {
        dialog.getView().findViewById(R.id.btn_positive).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chosenModelIsStoredAndShownInSettings() throws Exception {
        AppCompatActivity activity = Screens.startSettings();
        Screens.binding(activity).contentFrame.performClick();
        DeviceSelectDialog dialog = shown(activity);

        View moto = null;
        // Rows are matched by their tag, the Device they show. If no row is tagged Moto2, moto
        // stays null and the click below throws.
        for (int i = 0; i < dialog.deviceList.getChildCount(); i++) {
            if (dialog.deviceList.getChildAt(i).getTag() == WatchDevice.Device.Moto2) {
                moto = dialog.deviceList.getChildAt(i);
            }
        }
        moto.performClick();
        ok(dialog);

        assertEquals(WatchDevice.Device.Moto2, WatchSettings.getWearDevice());
        // After OK, the settings row shows the model's display name.
        assertEquals("Moto 360 2nd", ((TextView) activity.findViewById(R.id.display_connect_device)).getText().toString());
    }

    @Test
    public void oneOsListsOnlyItsModelsWithoutFreeTextAndPreselectsTheFirst() throws Exception {
        DeviceSelectDialog dialog = shownFor(WatchDevice.DeviceOs.Tizen);
        android.widget.ListAdapter rows = dialog.deviceList.getAdapter();
        // Five rows, and every one belongs to the given OS.
        assertEquals(5, rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            assertEquals(WatchDevice.DeviceOs.Tizen, ((WatchDevice.Device) rows.getItem(i)).getDeviceOs());
        }
        // Tizen gets no footer for free text, unlike the AndroidWear case below.
        assertNull(dialog.footerView);

        ok(dialog);
        // OK with no row tapped keeps the preselected first model, GearS2.
        assertEquals(WatchDevice.Device.GearS2, WatchSettings.getWearDevice());
    }

    @Test
    public void unlistedWatchIsStoredByItsShapeOnlyWithAName() throws Exception {
        DeviceSelectDialog dialog = shownFor(WatchDevice.DeviceOs.AndroidWear);
        dialog.footerView.findViewById(R.id.welcom_device_shape_radio_square).performClick();
        ok(dialog);
        // A shape with no name typed is refused with this toast, and nothing is stored.
        assertEquals("Please select your device", ShadowToast.getTextOfLatestToast());
        assertNull(WatchSettings.getWearDevice());

        ((EditText) dialog.footerView.findViewById(R.id.welcome_device_editbox)).setText("Pixel Watch");
        ok(dialog);
        // With a name typed, the square shape is stored as Etc_Square and the dialog goes. The
        // assert accepts both a removal still pending and one already done.
        assertEquals(WatchDevice.Device.Etc_Square, WatchSettings.getWearDevice());
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }
}
