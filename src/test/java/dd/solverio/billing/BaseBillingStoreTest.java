/*
 * Runs the store from BillingFactory.getStore() through checkSubscribed for three faces and checks
 * the boolean that its callback reports. owned() turns that callback into a return value, and
 * setUp prepares data through Screens before each test.
 */
package dd.solverio.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import app.solverio.ui.fragment.Screens;

/**
 * The subscription check the watch link runs before a face is applied: a face tagged free or one
 * whose companion app is installed counts as owned; any other needs a promotion or a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseBillingStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Screens.useThisTestsApp();
        Screens.loadData();
    }

    private Boolean owned(String projectName) throws Exception {
        final AtomicReference<Boolean> paid = new AtomicReference<>();
        // onError throws AssertionError, so an error reported on the test thread fails the test
        // instead of leaving the result empty.
        BillingFactory.getStore().checkSubscribed(context, projectName, new BillingFactory.CheckCallback() {
            @Override
            public void onResult(boolean result) {
                paid.set(result);
            }

            @Override
            public void onError(BillingFactory.BillingException err) {
                throw new AssertionError(err);
            }
        });
        // Up to ten Screens.settle rounds give an asynchronous answer time to arrive; if none
        // comes, null is returned and assertEquals(true, null) fails.
        for (int i = 0; i < 10 && paid.get() == null; i++) {
            Screens.settle();
        }
        return paid.get();
    }

    @Test
    public void freeFaceIsOwned() throws Exception {
        assertEquals(true, owned("pulse_runner"));
    }

    @Test
    public void faceWithItsCompanionAppInstalledIsOwned() throws Exception {
        ComponentName face = new ComponentName("dd.watchdesigner.ivory_classic", "dd.watchdesigner.ivory_classic.FaceService");
        // Registers a service in the face's own package that answers the wallpaper-service action,
        // which the check takes as the companion app being installed. Robolectric resets the
        // package manager between tests, so the refusal test does not see this service.
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(face);
        shadowOf(context.getPackageManager()).addIntentFilterForService(face, new IntentFilter("android.service.wallpaper.WallpaperService"));
        assertEquals(true, owned("ivory_classic"));
    }

    @Test
    public void paidFaceWithoutPromotionOrPurchaseIsRefused() throws Exception {
        assertEquals(false, owned("ivory_classic"));
    }
}
