// Stand-in for FirebaseInstanceId of firebase-iid 20.0.1 (served, but its token comes from Firebase
// Cloud Messaging through the Play services app, which is not here): one token is made for the
// installation when first asked for and kept in the app's own storage (shared preferences of the
// default FirebaseApp's context), so the device keeps it until its data is cleared. Replaces the
// served class in the build's classes; the manifest registers no Firebase component for it.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
