/*
 * Changes how far a touch must move before a GestureDetectorCompat treats it as a scroll, by
 * writing the private squared-slop field through reflection. Which object holds that field depends
 * on the platform version.
 */
package dd.solverio.LiveWatchUtil;

import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;

import java.lang.reflect.Field;

public final class GestureSlopHelper {

    public static void setTouchSlop(GestureDetectorCompat gestureDetectorCompat, int touchSlop) {
        try {
            //Get GestureDetectorCompat.mImpl
            Object mImpl = getPrivateField(GestureDetectorCompat.class, "mImpl", gestureDetectorCompat);

            // Above API 17 the compat implementation wraps a framework detector in mDetector, so
            // the field is written there. On older versions it lives on mImpl itself. The value is
            // squared, so a slop of 8 stores 64.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                //Get mImpl.mDetector
                Object mDetector = getPrivateField(mImpl.getClass(), "mDetector", mImpl);
                //Change mDetector.mTouchSlopSquare
                setPrivateField(mDetector.getClass(), "mTouchSlopSquare", mDetector, touchSlop * touchSlop);
            } else {
                //Change mImpl.mTouchSlopSquare
                setPrivateField(mImpl.getClass(), "mTouchSlopSquare", mImpl, touchSlop * touchSlop);
            }
        } catch (Exception e) {
            //ignore
        }

    }

    /**
     * getDeclaredField only searches the given class, not its superclasses. The callers therefore
     * pass the runtime class of the object.
     */
    private static Object getPrivateField(Class clazz, String fieldName, Object obj) throws Exception {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    private static void setPrivateField(Class clazz, String fieldName, Object obj, Object value) throws Exception {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(obj, value);
    }
}
