// Stand-in for FusedLocationProviderClient of play-services-location 17.0.0 (served, but it asks the
// Play services app, which is not here, for the location): the device's fused location is the one a
// test or run sets through the client's own mock mode (setMockMode, setMockLocation); without it the
// provider knows no location. LocationServices.getFusedLocationProviderClient builds this class.
// Replaces the served class in the build's classes.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class FusedLocationProviderClient {
    private static boolean mockMode;
    private static Location mockLocation;

    public FusedLocationProviderClient(Context context) {
    }

    private static synchronized Location location() {
        return mockMode ? mockLocation : null;
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(location());
    }

    /** The known location, once, on the looper (the main looper when none is given). */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        final Location location = location();
        if (location != null) {
            new Handler(looper != null ? looper : Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
            });
        }
        return Tasks.forResult(null);
    }

    /** Updates come once, so there is nothing further to stop. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Tasks.forResult(null);
    }

    public Task<Void> setMockMode(boolean isMockMode) {
        synchronized (FusedLocationProviderClient.class) {
            mockMode = isMockMode;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setMockLocation(Location location) {
        synchronized (FusedLocationProviderClient.class) {
            mockLocation = location;
        }
        return Tasks.forResult(null);
    }
}
