/*
 * Static helpers that send usage events to up to three destinations: Answers standard or custom
 * events, hits on SolveRioApp's primary Google Analytics tracker, and action stats passed to
 * ApiStore.sendStatIfGuest. Each helper wraps each destination in its own try block, so a failure
 * in one does not stop the others. The tracker is reached by casting
 * AppContextHolder.getApplication() to SolveRioApp, so AppContextHolder must already be
 * initialised; a null tracker simply skips that hit. logAction builds a TrackingData record, may
 * fan out to logPreview, logPreviewForCategory or logApply, and then sends the stat.
 */
package dd.solverio;

import android.app.Activity;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dd.solverio.common.AppContextHolder;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.store.ApiStore;

import java.util.List;

public class Stats {
    /**
     * Face-based entry point. The fields come from the face and, when an activity is given, from
     * its "from" intent extra. PHONE_DOWNLOAD and LIVEWATCH_APPLY read the face's title and id, so
     * they need a non-null face here.
     */
    public static void logAction(Action action, WatchFaceRealmObject watchFaceRealmObject, Activity activity) {
        sendAction(action, watchFaceRealmObject, activity, null);
    }

    /**
     * The record's contents follow a precedence. A face wins; otherwise a non-null source string
     * becomes the title only; otherwise the record stays empty, with null strings and free false.
     * The user id is set only when the subscription token is non-empty, so an empty token leaves
     * it null. Which extra event is logged depends on the action, and the stat call runs last for
     * every action.
     */
    private static void sendAction(Action action, WatchFaceRealmObject watchFaceRealmObject, Activity activity, String source) {
        TrackingData trackingData;
        if (watchFaceRealmObject != null) {
            trackingData = buildTrackingData(watchFaceRealmObject, activity);
        } else if (source != null) {
            trackingData = new TrackingData();
            trackingData.title = source;
        } else {
            trackingData = new TrackingData();
        }

        String userId = WatchSettings.getSubscriptionPurchaseToken();
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(userId)) {
            trackingData.userId = userId;
        }

        trackingData.action = action.value;

        if (action == Action.PHONE_DOWNLOAD) {
            logPreview(watchFaceRealmObject.getTitle(), watchFaceRealmObject.getObjectId(), "watchface");
        } else if(action == Action.LIVEWATCH_APPLY) {
            logPreviewForCategory(watchFaceRealmObject.getTitle(), watchFaceRealmObject.getObjectId(), "LiveWatch");
        } else if(action == Action.WATCH_APPLY) {
            // The apply label is the tracking title: the watch face title, or the source string
            // from the string overload of logAction.
            logApply(trackingData.title);
        }
        try {
            // All record fields, nulls included, are passed through. Any exception from the store
            // is printed and dropped.
            ApiStore.getInstance().sendStatIfGuest(trackingData.action, trackingData.title, trackingData.objectId, trackingData.free,
                    trackingData.userId, trackingData.source);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void logEmpty(String attr) {
        // no operation
    }

    /**
     * Sends an Answers content view named by id and typed by action, with each Bundle entry copied
     * as a custom attribute through String.valueOf, so a null value becomes "null". A null or
     * empty Bundle adds no attributes. A GA event follows under category "PageView", with the same
     * action and with id as its label.
     */
    public static void logContentView(String id, String action, Bundle params) {
        try {
            ContentViewEvent event = new ContentViewEvent();
            event.putContentName(id);
            event.putContentType(action);
            if (params != null && params.size() > 0) {
                for(String key : params.keySet()) {
                    event.putCustomAttribute(key, String.valueOf(params.get(key)));
                }
            }
            Answers.getInstance().logContentView(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Tracker tracker = ((SolveRioApp) AppContextHolder.getApplication()).getPrimaryTracker();
            if (null != tracker) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("PageView")
                        .setAction(action)
                        .setLabel(id)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Answers search event is always sent, but the GA hit only for a non-empty query; for
     * example, "" reaches Answers and is skipped for GA.
     */
    public static void logSearch(String attr) {
        try {
            Answers.getInstance().logSearch(new SearchEvent().putQuery(attr));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(null != attr && attr.length() > 0) {
                Tracker tracker = ((SolveRioApp) AppContextHolder.getApplication()).getPrimaryTracker();
                if (null != tracker) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Search")
                            .setAction("query")
                            .setLabel(attr)
                            .build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a "preview" custom event carrying a name attribute, plus a GA hit whose category is
     * fixed to "WatchFace"; this is the only difference from logPreviewForCategory.
     */
    public static void logPreview(String items, String id, String type) {
        try {
            CustomEvent event = new CustomEvent("preview");
            event.putCustomAttribute("name", items);
            Answers.getInstance().logCustom(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Tracker tracker = ((SolveRioApp) AppContextHolder.getApplication()).getPrimaryTracker();
            if (null != tracker) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("WatchFace")
                        .setAction("Preview")
                        .setLabel(items)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same Answers event as logPreview, but the GA category is the type argument, e.g.
     * "LiveWatch" when called from sendAction.
     */
    public static void logPreviewForCategory(String items, String id, String type) {
        try {
            CustomEvent event = new CustomEvent("preview");
            event.putCustomAttribute("name", items);
            Answers.getInstance().logCustom(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Tracker tracker = ((SolveRioApp) AppContextHolder.getApplication()).getPrimaryTracker();
            if (null != tracker) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(type)
                        .setAction("Preview")
                        .setLabel(items)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are sent to WmLogger under ETC rather than printed as a stack trace, as in logApply.
     */
    public static void logCustomize(String items) {
        try {
            CustomEvent event = new CustomEvent("watch_customize");
            event.putCustomAttribute("name", items);
            Answers.getInstance().logCustom(event);
        } catch (Exception e) {
            WmLogger.e(WmLogger.TAG.ETC, e);
        }

        try {
            Tracker tracker = ((SolveRioApp) AppContextHolder.getApplication()).getPrimaryTracker();
            if (null != tracker) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("WatchFace")
                        .setAction("Customize")
                        .setLabel(items)
                        .build());
            }
        } catch (Exception e) {
            WmLogger.e(WmLogger.TAG.ETC, e);
        }
    }

    /**
     * sendAction calls this for WATCH_APPLY with the tracking title, so the label is either the
     * face title or the source string. A null label is passed through to both backends.
     */
    public static void logApply(String items) {
        try {
            CustomEvent event = new CustomEvent("watch_apply");
            event.putCustomAttribute("name", items);
            Answers.getInstance().logCustom(event);
        } catch (Exception e) {
            WmLogger.e(WmLogger.TAG.ETC, e);
        }

        try {
            Tracker tracker = ((SolveRioApp) AppContextHolder.getApplication()).getPrimaryTracker();
            if (null != tracker) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("WatchFace")
                        .setAction("Apply")
                        .setLabel(items)
                        .build());
            }
        } catch (Exception e) {
            WmLogger.e(WmLogger.TAG.ETC, e);
        }
    }

    /**
     * The success flag becomes the GA event value, 1 for success and 0 for failure, alongside an
     * Answers login event with the same method.
     */
    public static void logLogin(String medium, boolean success) {
        try {
            LoginEvent loginEvent = new LoginEvent();
            loginEvent.putMethod(medium);
            loginEvent.putSuccess(success);
            Answers.getInstance().logLogin(loginEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Tracker tracker = ((SolveRioApp) AppContextHolder.getApplication()).getPrimaryTracker();
            if (null != tracker) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Login")
                        .setAction("LoginType")
                        .setLabel(medium)
                        .setValue(success ? 1 : 0)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A like maps to rating 1 and anything else to 0. The GA action prefixes the type, e.g. type
     * "watchface" gives "Like_watchface".
     */
    public static void logRating(String itemName, String type, boolean success) {
        try {
            RatingEvent ratingEvent = new RatingEvent();
            ratingEvent.putRating(success ? 1 : 0);
            ratingEvent.putContentName(itemName);
            ratingEvent.putContentType(type);
            Answers.getInstance().logRating(ratingEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Tracker tracker = ((SolveRioApp) AppContextHolder.getApplication()).getPrimaryTracker();
            if (null != tracker) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Like")
                        .setAction("Like_" + type)
                        .setLabel(itemName)
                        .setValue(success ? 1 : 0)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GA hit only, with no Answers event; the boolean picks one of two fixed action labels
     * under category "DevicesPhone". logDeviceWear does the same under "DevicesWear".
     */
    public static void logDevicePhone(String itemName, boolean isSamsung) {

        String action = "";
        if (isSamsung) {
            action = "Samsung";
        } else {
            action = "Google";
        }
        try {
            Tracker tracker = ((SolveRioApp) AppContextHolder.getApplication()).getPrimaryTracker();
            if (null != tracker) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("DevicesPhone")
                        .setAction(action)
                        .setLabel(itemName)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logDeviceWear(String itemName, boolean isSamsung) {
        String action = "";
        if (isSamsung) {
            action = "Samsung";
        } else {
            action = "Google";
        }
        try {
            Tracker tracker = ((SolveRioApp) AppContextHolder.getApplication()).getPrimaryTracker();
            if (null != tracker) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("DevicesWear")
                        .setAction(action)
                        .setLabel(itemName)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isNew must not be null, because it is unboxed outside the try block. True maps to
     * "REVIEW_NEW" and false to "REVIEW_UPDATE".
     */
    public static void logReview(String itemName, Boolean isNew) {
        String action = "";
        if (isNew) {
            action = "REVIEW_NEW";
        } else {
            action = "REVIEW_UPDATE";
        }

        try {
            Tracker tracker = ((SolveRioApp) AppContextHolder.getApplication()).getPrimaryTracker();
            if (null != tracker) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Review")
                        .setAction(action)
                        .setLabel(itemName)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GA hit only; success picks "SUCCESS" or "FAIL" as the action.
     */
    public static void logShare(boolean success, String itemName) {
        String action = "";
        if (success) {
            action = "SUCCESS";
        } else {
            action = "FAIL";
        }
        try {
            Tracker tracker = ((SolveRioApp) AppContextHolder.getApplication()).getPrimaryTracker();
            if (null != tracker) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Share")
                        .setAction(action)
                        .setLabel(itemName)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Source-based entry point: attr becomes the tracking title, and no face id or free flag is
     * set. For WATCH_APPLY, attr is therefore what logApply receives as its label.
     */
    public static void logAction(Action action, String attr) {
        sendAction(action, null, null, attr);
    }

    /**
     * Lets callers supply the fields directly, without a face. Only LIVEWATCH_APPLY adds an extra
     * Answers/GA event here; WATCH_APPLY and PHONE_DOWNLOAD get no extra event, unlike in
     * sendAction. The user id sent is the subscription token read at call time.
     */
    public static void sendActionEvent(Action action, String title, String objectId, boolean isfree, String userId, String source) {
        if (action == Action.LIVEWATCH_APPLY) {
            logPreviewForCategory(title, objectId, "LiveWatch");
        }

        try {
            ApiStore.getInstance().sendStatIfGuest(action.value, title, objectId, isfree, WatchSettings.getSubscriptionPurchaseToken(), source);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Each constant carries the string passed to ApiStore as the action, so changing a value
     * changes what the store receives.
     */
    public enum Action {
        WATCH_SEND("watch_send"),
        WATCH_APPLY("watch_apply"),
        LIVEWATCH_APPLY("livewatch_apply"),
        WEATHER_REQUEST("current_weather_request"),
        PAGE_VIEW("page_view"),
        CLICK_APPLY("click_apply"),
        CLICK_DOWNLOAD("click_download"),
        CLICK_UPDATE("click_update"),
        PHONE_DOWNLOAD("phone_download"),
        ;

        private String value;
        Action(String value) {
            this.value = value;
        }
    }

    /**
     * Mutable per-call record filled by buildTrackingData or sendAction and read by the stat call.
     * Unset strings stay null and free defaults to false.
     */
    private static class TrackingData {
        String objectId;
        String title;
        String source;
        boolean free;
        public String userId;
        public String action;
    }

    /**
     * A face counts as free when any tag equals "free" exactly, case-sensitive: tags
     * ["new","free"] give true, while ["Free"] or null tags give false. The source is the activity
     * intent's "from" extra: "" when the extra is absent, and left null when no activity is given.
     */
    private static TrackingData buildTrackingData(WatchFaceRealmObject watchFaceRealmObject, Activity activity) {
        List<String> tags = watchFaceRealmObject.getTags();
        boolean free = false;
        if (tags != null) {
            for (String tag : tags) {
                if (tag.equals("free")) {
                    free = true;
                }
            }
        }

        TrackingData data = new TrackingData();
        data.objectId = watchFaceRealmObject.getObjectId();

        data.title = watchFaceRealmObject.getTitle();

        data.free = free;

        if (activity != null) {
            String from = activity.getIntent().getStringExtra("from");
            data.source = from == null ? "" : from;
        }
        return data;
    }
}
