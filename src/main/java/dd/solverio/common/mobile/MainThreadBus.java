/*
 * Makes the Otto bus post and register on the main thread. When the caller is on another thread,
 * the call is queued to a main-looper Handler, so it returns before the event is delivered or the
 * subscriber is registered.
 */
package dd.solverio.common.mobile;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class MainThreadBus extends Bus {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override public void run() {
                    // The qualified super call reaches Bus.post instead of re-entering this
                    // override from the Runnable.
                    MainThreadBus.super.post(event);
                }
            });
        }
    }

    @Override public void register(final Object subscriber) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.register(subscriber);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.register(subscriber);
                }
            });
        }
    }
}
