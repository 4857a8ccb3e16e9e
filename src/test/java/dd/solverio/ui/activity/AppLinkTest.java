package dd.solverio.ui.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.solverio.ui.fragment.DesignerPageFragment;
import app.solverio.ui.fragment.FacePreviewFragment;
import dd.solverio.HomeSupport;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;

/** The app's own links (solverio://host?...), delivered with the app's link action. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {

    @Before
    public void load() {
        HomeSupport.loadData();
    }

    private static Intent link(String uri) {
        return new Intent(SolveRioApp2.ACTION_APP_LINK, Uri.parse(uri));
    }

    private static ResolveInfo resolve(Intent intent) {
        // MATCH_DEFAULT_ONLY limits resolution to filters with the DEFAULT category, as happens
        // when an implicit intent is started.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /** As Android starts a link: the activity the manifest routes it to, with the link's intent. */
    private static FragmentActivity open(String uri) throws Exception {
        Intent intent = link(uri);
        // The activity class is taken from whatever the manifest resolves the link to, so the test
        // follows the intent filters rather than a fixed class. An unmatched link makes resolve
        // return null, and this line would throw.
        Class<? extends Activity> target = Class.forName(resolve(intent).activityInfo.name).asSubclass(Activity.class);
        FragmentActivity activity = (FragmentActivity) HomeSupport.open(target, intent);
        // The idle comes before the fragment lookup so the page fragment can be in place when
        // pageArguments reads it.
        HomeSupport.idle(300);
        return activity;
    }

    private static Bundle pageArguments(FragmentActivity activity) {
        // This expects a fragment in the container; with none, findFragmentById returns null and
        // getArguments throws.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getArguments();
    }

    @After
    public void restore() {
        HomeSupport.restore();
    }

    @Test
    public void linksOpenTheListDesignerAndFaceTheyName() throws Exception {
        FragmentActivity list = open("solverio://list?field=tags&value=LiveWatch&title=LiveWatch");
        assertTrue(list instanceof CategoryActivity);
        assertEquals("LiveWatch", list.getTitle());
        assertEquals(asList("Ocean Live", "Aurora Live"), HomeSupport.texts(list.findViewById(R.id.scroll), R.id.item_home_watch_name));

        FragmentActivity designer = open("solverio://designer?id=ds_leo");
        assertTrue(designer.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DesignerPageFragment);
        assertEquals("ds_leo", pageArguments(designer).getString("KeyCurrentDesigner"));

        FragmentActivity face = open("solverio://preview?id=wf_neon&isLive=true");
        assertTrue(face.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FacePreviewFragment);
        assertEquals("wf_neon", pageArguments(face).getString("KeyCurrentWatch"));
        assertTrue(pageArguments(face).getBoolean("isLive"));
    }

    @Test
    public void aFaceLinkWithoutIsLiveOpensTheFaceAndOtherHostsOpenNothing() throws Exception {
        assertEquals(PreviewActivity.class.getName(), resolve(link("solverio://watchface?id=wf_pulse")).activityInfo.name);
        // isLive is read with a default of true, so this passes only when the preview was given
        // isLive false explicitly.
        assertFalse(pageArguments(open("solverio://watchface?id=wf_pulse")).getBoolean("isLive", true));
        // A null resolve means no activity accepts the shop host with the link action, so such a
        // link opens nothing.
        assertNull(resolve(link("solverio://shop?id=wf_pulse")));
    }
}
