/*
 * Shared base for the app's activities: it registers each instance on the app event bus for its
 * lifetime, tints the status bar on API 21 and later, and logs creation and destruction. Only
 * MainActivity, CategoryActivity, SearchActivity and DesignerPageActivity get an AdController. It
 * preloads an interstitial in onCreate, follows resume, pause and destroy, and shows the ad when a
 * child activity returns result code 20000. On every onStop the watch services are stopped if this
 * activity is the top of the app's task or the task has no activities left.
 */
package dd.solverio.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.ads.AdController;
import dd.solverio.common.util.WmLogger;
import dd.solverio.service.TizenService;
import dd.solverio.service.WearService;

public class BaseActivity extends AppCompatActivity {

    /**
     * Null for every activity except the four listed in onCreate, so each lifecycle method checks
     * for null before using it.
     */
    private AdController adManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The match is on the exact class, so subclasses of these four get no ads; getClass() is
        // never null, so the null checks never change the result.
        if ((this.getClass() != null && this.getClass().equals(MainActivity.class)) ||
                (this.getClass() != null && this.getClass().equals(CategoryActivity.class)) ||
                (this.getClass() != null && this.getClass().equals(SearchActivity.class)) ||
                (this.getClass() != null && this.getClass().equals(DesignerPageActivity.class))
        ) {
            this.adManager = new AdController();
            adManager.init();
            adManager.loadInterstitial(this);
        }

        // Status bar colouring needs API 21; below that the system default colour stays.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        WmLogger.i(WmLogger.TAG.UI, getClass().getSimpleName() + " onCreate");

        // Paired with the unregister in onDestroy; a subclass that overrides either method must
        // call super or the registration is never undone.
        SolveRioApp2.getEventBus().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.adManager != null) {
            adManager.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.adManager != null) {
            adManager.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (adManager != null) {
            adManager.destroy();
        }

        WmLogger.i(WmLogger.TAG.UI, getClass().getSimpleName() + " onDestroy");

        SolveRioApp2.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including a move to another of this app's activities; the checks
        // inside decide whether the services actually stop.
        clearBackgroundServices();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 20000 is the only one that shows an interstitial; any exception from showing
        // it is caught so result handling carries on.
        if (resultCode == 20000) {
            try {
                if (this.adManager != null) {
                    // The callback reloads an interstitial through the application context so
                    // another one is ready for the next 20000 result.
                    adManager.showInterstitial(this, new Runnable() {
                        @Override
                        public void run() {
                            if (adManager != null) {
                                adManager.loadInterstitial(getApplicationContext());
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    // Stops the watch services when this app's task no longer has a visible activity
    private void clearBackgroundServices() {
        // Task inspection only runs on Android O and later; on older versions this method never
        // stops the services.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ActivityManager am = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE));
            for (ActivityManager.AppTask appTask : am.getAppTasks()) {
                ActivityManager.RecentTaskInfo info = appTask.getTaskInfo();
                // An exception while reading one task's info is ignored and the loop moves on to
                // the next task.
                try {
                    // For a task rooted in this package, the services stop only when its top
                    // activity's short class name contains this activity's local class name, e.g.
                    // ".ui.activity.MainActivity" contains "ui.activity.MainActivity".
                    if (info != null && info.baseActivity != null && info.baseActivity.getPackageName().equals("dd.solverio")) {
                        if (info.topActivity.getShortClassName().contains(getLocalClassName())) {
                            stopService(new Intent(this, TizenService.class));
                            stopService(new Intent(this, WearService.class));
                        }
                        continue;
                    } else if(info != null && info.baseActivity == null && info.topActivity == null && info.numActivities <= 0) {
                        stopService(new Intent(this, TizenService.class));
                        stopService(new Intent(this, WearService.class));
                        Crashlytics.log(Log.VERBOSE, "clearService()","clearService");
                    }
                }catch (Exception e){}
            }
        }
    }
}
