/*
 * Ties the shared watch face service to this app's screens. It opens the menu activity when asked,
 * reports the menu as always available, and sends permission requests to the permission screen.
 * Because these launches come from a service, each intent needs a new-task flag.
 */
package dd.solverio.service;

import android.content.Intent;

import dd.solverio.common.wear.service.CommonWatchFaceService;
import dd.solverio.ui.MenuActivity;
import dd.solverio.ui.PermissionActivity;

public class WatchFaceService extends CommonWatchFaceService {

    @Override
    public void startMenuActivity() {
        Intent intent = new Intent(this, MenuActivity.class);
        // NEW_TASK is required when starting an activity from a service; CLEAR_TOP reuses an
        // existing menu instance instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Nothing to do once the engine is ready.
     */
    @Override
    public void onReady() {
    }

    /** A face's sensor lacks its permission: the permission screen asks for it, in a new task. */
    @Override
    public void onPermissionNeeded(String permission) {
        startActivity(new Intent(this, PermissionActivity.class).putExtra("PERMISSION_KEY", permission)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public boolean isMenuAvailable() {
        return true;
    }
}
