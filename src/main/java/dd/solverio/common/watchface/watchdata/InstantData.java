/*
 * Keeps one lazily created InstantData as the shared source of battery, sensor, weather and screen
 * values. newInstanceIfNeed fills it from the JSON string stored under "json" in the
 * "instant_data" preferences, and save writes it back there with Gson. Transient fields are
 * skipped by Gson both ways, so they start at their defaults after every restore.
 * newInstanceIfNeed must run before any getInstance call, because it returns early once an
 * instance exists and would then never load the saved values.
 */
package dd.solverio.common.watchface.watchdata;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import dd.solverio.common.weather.WeatherInfo;

import java.util.List;

/**
 * The live values every face draws with: battery, sensors, weather, screen shape and status. One
 * instance is shared; the watch keeps it in preferences across restarts.
 */
public class InstantData {
    public enum ScreenShape {round, square}

    public enum ScreenStatus {normal, amb_full, amb_gray, time_only}

    /**
     * The saved values could not be read; getJsonString() gives the text that failed.
     */
    public static class JsonSyntaxDataException extends Exception {
        /**
         * Holds the exact text that failed to parse, so the caller receives it along with the
         * cause.
         */
        private final String jsonString;

        public JsonSyntaxDataException(JsonSyntaxException cause, String jsonString) {
            super(cause);
            this.jsonString = jsonString;
        }

        public String getJsonString() {
            return jsonString;
        }
    }

    private static final String PREF_NAME = "instant_data";

    private static InstantData instance;

    /**
     * Set by WatchData.setActive to 1 while the screen is active and 0 otherwise; starts at 1.
     */
    public int globalActive = 1;
    public int globalBatteryPhone;
    public int globalBatteryWatch;
    public int globalBatteryStatusPhone;
    public int globalBatteryStatusWatch;

    public int sensorStepCounter;
    public int sensorStepDistance;
    public int sensorKcal;
    public int sensorHeartRate;
    public float sensorCompass;
    public int isSupportSensorFloor;
    public int sensorFloor;
    public int isSupportCalorie;

    public WeatherInfo weatherCurrent;
    public List<WeatherInfo> weatherForecast;

    public ScreenShape currentScreenShape = ScreenShape.round;
    /**
     * Transient, like the two flags below: Gson neither saves nor restores them, so after a
     * restore the status is normal and both flags are false.
     */
    private transient ScreenStatus currentScreenStatus = ScreenStatus.normal;
    private transient boolean isLowBitAmbient;
    private transient boolean useBitmapCache;

    public static InstantData getInstance() {
        // An instance created here blocks newInstanceIfNeed from loading the saved values later.
        if (instance == null) {
            instance = new InstantData();
        }
        return instance;
    }

    /**
     * Restores the saved values once. Saved text that does not parse leaves fresh values in place
     * and is reported.
     */
    public static void newInstanceIfNeed(Context context) throws JsonSyntaxDataException {
        if (instance != null) {
            return;
        }
        // Set before reading, so a missing or unparsable string still leaves a usable fresh
        // instance.
        instance = new InstantData();
        String json = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("json", null);
        if (json == null) {
            return;
        }
        try {
            InstantData saved = new Gson().fromJson(json, InstantData.class);
            // Gson can return null for input holding no value, such as the literal null; the fresh
            // instance then stays.
            if (saved != null) {
                instance = saved;
            }
        } catch (JsonSyntaxException e) {
            throw new JsonSyntaxDataException(e, json);
        }
    }

    public void save(Context context) {
        // apply() writes to disk in the background; the whole object, minus transient fields, is
        // stored as one JSON string.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("json", new Gson().toJson(this)).apply();
    }

    public void setBattery(int batteryPhone, int batteryWatch) {
        globalBatteryPhone = batteryPhone;
        globalBatteryWatch = batteryWatch;
    }

    public WeatherInfo getWeatherCurrent() {
        return weatherCurrent;
    }

    public void setWeatherCurrent(WeatherInfo weatherCurrent) {
        this.weatherCurrent = weatherCurrent;
    }

    public void setWeatherForecast(List<WeatherInfo> weatherForecast) {
        this.weatherForecast = weatherForecast;
    }

    public void setCurrentScreenShape(ScreenShape currentScreenShape) {
        this.currentScreenShape = currentScreenShape;
    }

    public ScreenStatus getCurrentScreenStatus() {
        return currentScreenStatus;
    }

    public void setCurrentScreenStatus(ScreenStatus currentScreenStatus) {
        this.currentScreenStatus = currentScreenStatus;
    }

    public void setIsLowBitAmbient(boolean isLowBitAmbient) {
        this.isLowBitAmbient = isLowBitAmbient;
    }

    public void setUseBitmapCache(boolean useBitmapCache) {
        this.useBitmapCache = useBitmapCache;
    }

    /**
     * True when some object of the face is drawn in that status.
     */
    public boolean hasAmbientStatus(WatchData watchData, ScreenStatus status) {
        // Statuses are matched by enum name, so amb_gray matches the string "amb_gray".
        // getObjectList stays null until WatchData.convertWatchObject has run, so that call must
        // come first.
        for (BaseWatchObject object : watchData.getObjectList()) {
            if (object.getStatuses().contains(status.name())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A low-bit screen cannot show the gray style.
     */
    public boolean hasGrayAmbientStatus(WatchData watchData) {
        // Short-circuits: on a low-bit screen the objects are not scanned at all.
        return !isLowBitAmbient && hasAmbientStatus(watchData, ScreenStatus.amb_gray);
    }
}
