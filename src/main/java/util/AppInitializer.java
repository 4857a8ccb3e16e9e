package util;

import android.content.Context;

import dd.solverio.SolveRioApp2;

/**
 * Set up once at the app's start; tells the ad code whether this user sees ads.
 */
public class AppInitializer {

    private static final AppInitializer instance = new AppInitializer();

    private Context context;

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A Pro subscriber sees no ads. */
    public boolean isAdFree() {
        return SolveRioApp2.isFreeMode();
    }
}
