/*
 * Robolectric test of the phone-side customize flow for one face. It places the face file, waits
 * for an engine frame, then follows the customize button into CustomizeListActivity. From there it
 * opens the Time Format group in CustomizePreviewActivity, building each screen from the intent
 * the previous one started. An option is picked twice: with no watch device stored no service
 * starts, while with one stored a configure intent goes to WearService. The device setting is
 * restored in finally.
 */
package app.solverio.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import dd.solverio.DetailSupport;
import dd.solverio.R;
import dd.solverio.WatchDevice;
import dd.solverio.WatchSettings;
import dd.solverio.service.WearService;
import dd.solverio.ui.activity.CustomizeListActivity;
import dd.solverio.ui.activity.CustomizePreviewActivity;
import dd.solverio.ui.activity.PreviewActivity;

/** Customizing a face on the phone, from its detail page's customize button. */
@RunWith(RobolectricTestRunner.class)
public class CustomizeListFragmentTest {
    /**
     * A JUnit rule, so DetailSupport's setup and teardown run around each test; JUnit requires the
     * field to be public.
     */
    @Rule public DetailSupport support = new DetailSupport();

    @Test
    public void aChosenOptionIsPreviewedSavedAndSentToTheWatch() throws Exception {
        DetailSupport.loadData();
        DetailSupport.placeFace("neon_digits", "neon_digits.ldw");
        PreviewActivity page = DetailSupport.openFace("wf_neon");
        final ImageView face = page.findViewById(R.id.preview_round);
        // The customize button is clicked only after the engine has drawn a frame into the
        // preview, within a limit of 3000.
        assertTrue(DetailSupport.idleUntil(() -> DetailSupport.engineFrame(face) != null, 3000));
        page.findViewById(R.id.btn_custom).performClick();

        Intent open = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(CustomizeListActivity.class.getName(), open.getComponent().getClassName());
        // setup() runs create, start, resume and makes the activity visible, so the list has child
        // rows to read.
        ActivityController<CustomizeListActivity> groups = Robolectric.buildActivity(CustomizeListActivity.class, open).setup();
        ListView list = groups.get().findViewById(R.id.list);
        // The Time Format group is taken to be the last child row of the list.
        int format = list.getChildCount() - 1;
        assertEquals("Time Format", title(list.getChildAt(format)));
        assertEquals("24 hours", description(list.getChildAt(format)));

        // performItemClick is given the row view, its position and an id; here the position and
        // the id are the same index.
        list.performItemClick(list.getChildAt(format), format, format);
        Intent pick = Shadows.shadowOf(groups.get()).getNextStartedActivity();
        assertEquals("format", pick.getStringExtra("KeyCustomItem"));
        CustomizePreviewActivity preview = Robolectric.buildActivity(CustomizePreviewActivity.class, pick).setup().get();
        ListView options = preview.findViewById(R.id.list);
        // The option list shows 24 hours first and checked, matching the group's current
        // description.
        assertEquals("24 hours", title(options.getChildAt(0)));
        assertTrue(checked(options.getChildAt(0)));
        DetailSupport.idle(200);
        // After idling, the option screen's preview holds a BitmapDrawable.
        assertTrue(((ImageView) preview.findViewById(R.id.preview_round)).getDrawable() instanceof BitmapDrawable);

        // No watch stored: the choice is kept on the phone only.
        options.performItemClick(options.getChildAt(1), 1, 1);
        assertNull(Shadows.shadowOf(preview).getNextStartedService());
        // Rebinding row 1 through the adapter, reusing its view as convertView, makes its checkbox
        // reflect the saved choice before it is read.
        options.getAdapter().getView(1, options.getChildAt(1), options);
        assertTrue(checked(options.getChildAt(1)));
        // Row 0, rebound the same way, is now unchecked, so only the picked option is checked.
        assertFalse(checked(options.getAdapter().getView(0, options.getChildAt(0), options)));

        // The stored device is saved first so that finally can put it back after Moto is set.
        WatchDevice.Device device = WatchSettings.getWearDevice();
        WatchSettings.setWearDevice(WatchDevice.Device.Moto);
        try {
            options.performItemClick(options.getChildAt(1), 1, 1);
            Intent sent = Shadows.shadowOf(preview).getNextStartedService();
            assertEquals("configure", sent.getAction());
            assertEquals(WearService.class.getName(), sent.getComponent().getClassName());
            assertEquals("neon_digits", sent.getStringExtra("projectName"));
            // The configure extra is a string that must contain "value":"12", the value for the 12
            // hours option just picked.
            assertTrue(sent.getStringExtra("configure").contains("\"value\":\"12\""));
        } finally {
            WatchSettings.setWearDevice(device);
        }

        // Back on the groups, the saved choice is read back.
        groups.pause().resume();
        DetailSupport.idle(100);
        assertEquals("12 hours", description(list.getChildAt(format)));
    }

    /**
     * Throws NullPointerException if the row has no R.id.title view; the two helpers below behave
     * the same way for their views.
     */
    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static String description(View row) {
        return ((TextView) row.findViewById(R.id.description)).getText().toString();
    }

    private static boolean checked(View row) {
        return ((CheckBox) row.findViewById(R.id.checkbox)).isChecked();
    }
}
