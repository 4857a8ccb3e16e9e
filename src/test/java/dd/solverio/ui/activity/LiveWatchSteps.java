package dd.solverio.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import dd.solverio.DeviceSetup;
import dd.solverio.R;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.mobile.CacheFiles;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.ui.InitalizeManager;
import io.realm.Realm;

/**
 * The way the app leads to its LiveWatch screens, shared by their tests: the detail page of a
 * LiveWatch face from the backend stand-in, and the editor it opens.
 */
public final class LiveWatchSteps {

    /**
     * Each test runs a new application with its own files folder, while the app's process-wide
     * context holder and face file cache keep the first test's: the rule points both at this
     * test's application and puts the earlier ones back afterwards.
     */
    public static final class ThisApplication extends ExternalResource {
        private Object holder, cache;

        @Override
        protected void before() throws Throwable {
            holder = field(AppContextHolder.class).get(null);
            cache = field(CacheFiles.class).get(null);
            field(AppContextHolder.class).set(null, new AppContextHolder());
            AppContextHolder.init(RuntimeEnvironment.getApplication());
            field(CacheFiles.class).set(null, new CacheFiles(RuntimeEnvironment.getApplication()));
        }

        @Override
        protected void after() {
            try {
                DeviceSetup.finishAppTasks();
                field(AppContextHolder.class).set(null, holder);
                field(CacheFiles.class).set(null, cache);
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Field field(Class<?> singleton) throws NoSuchFieldException {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            return field;
        }
    }

    /** Runs the main thread (and its clock) while background work goes on, until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean held = done.getAsBoolean();
        for (int i = 0; i < 500 && !held; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            held = done.getAsBoolean();
        }
        assertTrue(held);
    }

    /** A face's detail page in live mode, once the app has loaded its data from the stand-in. */
    public static PreviewActivity openLiveDetail(String faceId) throws InterruptedException {
        InitalizeManager.getInstance().loadDataIfNeeded();
        Realm realm = Realm.getDefaultInstance();
        waitFor(() -> realm.where(WatchFaceRealmObject.class).equalTo("objectId", faceId).findFirst() != null);
        realm.close();
        Intent intent = new Intent();
        intent.putExtra("KeyCurrentWatch", faceId);
        intent.putExtra("isLive", true);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /** The activity the given one started next, once it has started one. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Apply on the detail page of a LiveWatch face: the face and its background download and the
     * editor opens with them, drawn on the screen once.
     */
    public static LiveWatchEditorActivity openEditor(String faceId) throws InterruptedException {
        PreviewActivity detail = openLiveDetail(faceId);
        detail.findViewById(R.id.ripple_action_primary_click).performClick();
        LiveWatchEditorActivity editor = Robolectric.buildActivity(LiveWatchEditorActivity.class, nextStarted(detail)).setup().get();
        ImageView preview = editor.findViewById(R.id.preview);
        waitFor(() -> preview.getDrawable() != null);
        screen(editor);
        return editor;
    }

    /** "Complete" in the editor, and the system's wallpaper chooser answering that it set it. */
    public static ShadowActivity.IntentForResult applyAsWallpaper(LiveWatchEditorActivity editor) throws InterruptedException {
        // The editor's buttons take one click a frame.
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.applyBtnBack).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        waitFor(editor::isFinishing);
        return chooser;
    }

    /** What the activity's window shows; the editor's frames place the face when drawn. */
    public static Bitmap screen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Keeps a picture in target/screenshots to look at. */
    public static void save(Bitmap bitmap, String name) throws Exception {
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
