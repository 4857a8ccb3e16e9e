/*
 * Sends tracked UI actions to Crashlytics Answers and Google Analytics. The public entry points
 * funnel into sendAction, which drops null actions and reports HOME_SEARCH as a search and
 * everything else as a content view. Both paths end in sendGaEvent, whose category is the enum
 * name's prefix before the first underscore. Each step swallows its own exceptions, so tracking
 * never throws to callers.
 */
package dd.solverio.event;

import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dd.solverio.SolveRioApp;
import dd.solverio.common.AppContextHolder;

public class GaTracker {

    public static void trackAction(final GaActionEnum action) {
        sendAction(action, null, null);
    }

    public static void trackActionWithLabel(final GaActionEnum action, final String label) {
        sendAction(action, label, null);
    }

    /**
     * Accepts either an action or a UI object; objects are resolved through
     * GaActionEnum.fromObject. A null item sends nothing, and a null resolution is dropped by
     * sendAction.
     */
    public static void trackItem(Object item, boolean more) {
        try {
            if (item != null) {
                if (item instanceof GaActionEnum) {
                    sendAction((GaActionEnum) item, null, null);
                } else {
                    final GaActionEnum e = GaActionEnum.fromObject(item, more);
                    sendAction(e, null, null);
                }
            }
        } catch (Exception ignored) { /**/ }
    }

    private static void sendAction(final GaActionEnum action, final String label, final Bundle bundle) {
        try {
            if (action != null) {
                if (action.equals(GaActionEnum.HOME_SEARCH)) {
                    logSearchEvent(getCategoryPrefix(action.toString()), label);
                } else {
                    logContentView3(getCategoryPrefix(action.toString()), action.getAction(), label, bundle);
                }
            }
        } catch(Exception ignored) { /**/ }
    }

    // action name start with category name + '_'
    private static String getCategoryPrefix(final String value) {
        // "HOME_TOP_BANNER" gives "HOME" and "CATEGORY_" gives "CATEGORY". A name without an
        // underscore yields the whole name, and null or empty input yields "".
        String res = "";
        try {
            if (value != null && value.length() > 0) {
                String[] temp = value.split("_");
                if (temp != null && temp.length >= 1) {
                    res = temp[0];
                }
            }
        } catch (Exception ignored) { /**/ }
        return res;
    }

    /**
     * Answers receives the search even when the query is null. The GA event, with action "Search"
     * and the query as label, goes out only for a non-empty query.
     */
    private static void logSearchEvent(final String category, final String query) {
        try {
            // Answers
            Answers.getInstance().logSearch(new SearchEvent().putQuery(query));
            // GA
            if (query != null && query.length() > 0) sendGaEvent(category, "Search", query);
        } catch(Exception ignored) { /**/ }
    }

    private static void logContentView3(final String category, final String contentType, final String contentName, final Bundle parameters) {
        // The Answers part has its own try and the GA call follows it, so an Answers failure still
        // lets the GA event go out.
        try {
            // Answers
            final ContentViewEvent event = new ContentViewEvent();
            // The content name is set only when a label exists; the content type is the action's
            // display string.
            if (contentName != null) event.putContentName(contentName);
            event.putContentType(contentType);

            // Values are stringified with String.valueOf, so a null value becomes "null". Every
            // call in this class passes a null bundle.
            if (parameters != null && parameters.size() > 0) {
                for (String key : parameters.keySet()) {
                    event.putCustomAttribute(key, String.valueOf(parameters.get(key)));
                }
            }

            Answers.getInstance().logContentView(event);
        } catch (Exception ignored) { /**/ }
        // GA
        sendGaEvent(category, contentType, contentName);
    }

    private static void sendGaEvent(final String category, final String action, final String label) {
        try {
            // Nothing is sent when the tracker is null. If the application is not a
            // SolveRioApp, the cast fails and the exception is swallowed.
            final Tracker tracker = ((SolveRioApp) AppContextHolder.getApplication()).getSecondaryTracker();
            if (tracker != null) {
                // A null label builds the event without setLabel.
                final HitBuilders.EventBuilder builder = label == null
                        ? new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                        : new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
                tracker.send(builder.build());
            }
        } catch (Exception ignored) { /**/ }
    }
}
