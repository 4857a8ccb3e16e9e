package dd.solverio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import dd.solverio.common.mobile.CacheFiles;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.store.DataStore;
import dd.solverio.ui.InitalizeManager;
import dd.solverio.ui.activity.PreviewActivity;
import io.realm.Realm;

/**
 * For the detail, reviews, likes, my-watches and customize tests. Each Robolectric test runs a new
 * application with its own files folder, while the app's process-wide context holder keeps the
 * first test's application: as a rule, this points the face file cache at this test's
 * application, where the screens write their downloads, and puts the earlier cache back afterwards.
 * The phone starts with no watch stored (round previews), whatever an earlier test left.
 */
public class DetailSupport extends ExternalResource {

    /** The detail page draws every frame at this size. */
    public static final int FRAME_SIZE = 640;

    private Object previous;
    private WatchDevice.Device watch;

    @Override
    protected void before() throws Throwable {
        previous = cacheField().get(null);
        cacheField().set(null, new CacheFiles(RuntimeEnvironment.getApplication()));
        watch = WatchSettings.getWearDevice();
        WatchSettings.setWearDevice(null);
    }

    @Override
    protected void after() {
        WatchSettings.setWearDevice(watch);
        try {
            DeviceSetup.finishAppTasks();
            cacheField().set(null, previous);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field cacheField() throws NoSuchFieldException {
        Field field = CacheFiles.class.getDeclaredField("instance");
        field.setAccessible(true);
        return field;
    }

    /** Stores the backend stand-in's face file as a download of it: "<projectName>;<file>". */
    public static File placeFace(String projectName, String fileName) throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), projectName + ";" + fileName);
        Files.copy(new File("stubs/backend/data/files/" + fileName).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target;
    }

    /**
     * The app's data load as the launcher starts it, then waits until the faces and designers are
     * stored (the store is kept for the whole run, so a later test finds them at once).
     */
    public static void loadData() throws InterruptedException {
        InitalizeManager.getInstance().loadDataIfNeeded();
        if (!idleUntil(DetailSupport::dataStored, 3000)) {
            DataStore.getInstance().refreshData(new DataStoreEvent.AllRefreshData(true));
        }
        if (!idleUntil(DetailSupport::dataStored, 15000)) {
            throw new AssertionError("the backend stand-in's faces were not stored");
        }
    }

    private static boolean dataStored() {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.where(WatchFaceRealmObject.class).equalTo("objectId", "wf_orbit").findFirst() != null
                    && realm.where(DesignerRealmObject.class).equalTo("objectId", "ds_leo").findFirst() != null;
        } finally {
            realm.close();
        }
    }

    /** The detail page of a face, opened as a list opens it, once its reviews have loaded. */
    public static PreviewActivity openFace(String objectId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        intent.putExtra("KeyCurrentWatch", objectId);
        final PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        idleUntil(() -> activity.findViewById(R.id.review_loading) != null
                && activity.findViewById(R.id.review_loading).getVisibility() != android.view.View.VISIBLE, 3000);
        return activity;
    }

    /** The frame the face engine drew into the view, or null while it shows none. */
    public static Bitmap engineFrame(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap != null && bitmap.getWidth() == FRAME_SIZE ? bitmap : null;
    }

    /** Runs the main looper, its clock with it, for about ms milliseconds while background work goes on. */
    public static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 50; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds, at most ms milliseconds. */
    public static boolean idleUntil(Condition condition, int ms) throws InterruptedException {
        for (int i = 0; i < ms / 50; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.holds()) return true;
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return condition.holds();
    }
}
