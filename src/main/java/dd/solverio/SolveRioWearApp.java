/*
 * Application subclass that starts the wear crash reporter once, when the process creates the app.
 */
package dd.solverio;

import android.app.Application;

import fr.nicolaspomepuy.androidwearcrashreport.wear.CrashReporter;

public class SolveRioWearApp extends Application {
    @Override public void onCreate() {
        super.onCreate();
        CrashReporter.getInstance(this).start();

    }
}
