package dd.solverio.common.wear;

import android.text.TextUtils;

public class FaceUtil {

    /**
     * Reads a face's hotwordGravity, statusBarGravity or viewProtection: a number, decimal or hex
     * ("49", "0x31"), holding android.view.Gravity flags, or for viewProtection the WatchFaceStyle
     * protection flags. A missing or unreadable value gives 0, which callers take as "not set".
     */
    public static int getGravity(String value) {
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Integer.decode(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
