// Stand-in for WearableListenerService of play-services-wearable 17.1.0 (served, but the Play
// services app that binds it and calls it is not here): while it runs, the in-process data layer
// (wearable.DataLayer) hands it the messages and data changes that its manifest filter takes, on
// the service's own thread. Replaces the served class in the build's classes.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import wearable.DataLayer;

public class WearableListenerService extends Service implements MessageApi.MessageListener, DataApi.DataListener {
    private HandlerThread thread;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("WearableListenerService");
        thread.start();
        DataLayer.addService(this, new Handler(thread.getLooper()));
    }

    @Override
    public void onDestroy() {
        DataLayer.removeService(this);
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}
