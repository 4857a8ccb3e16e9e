// Stand-in for the Samsung Rich Notification SDK's manager (the SDK is not served). No Samsung
// watch is connected here, so a notification cannot be delivered: notify() gives it an id and
// reports that error to the registered listeners.
package com.samsung.android.sdk.richnotification;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SrnRichNotificationManager {
    public enum ErrorType {
        NO_CONNECTED_DEVICE,
    }

    public interface EventListener {
        void onError(UUID id, ErrorType errorType);

        void onRead(UUID id);

        void onRemoved(UUID id);
    }

    private final List<EventListener> listeners = new ArrayList<>();

    public SrnRichNotificationManager(Context context) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void registerRichNotificationListener(EventListener listener) {
        listeners.add(listener);
    }

    public void unregisterRichNotificationListener(EventListener listener) {
        listeners.remove(listener);
    }

    public UUID notify(SrnRichNotification notification) {
        UUID id = UUID.randomUUID();
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onError(id, ErrorType.NO_CONNECTED_DEVICE);
        }
        return id;
    }
}
