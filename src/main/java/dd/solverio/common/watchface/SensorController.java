/*
 * Reads the step counter, heart-rate, accelerometer and magnetic sensors and publishes their
 * values into the shared InstantData singleton for a watch face to draw. The sensors come from the
 * system sensor manager in the constructor. start(...) turns on only the sensors whose tag strings
 * appear in the face's objects, and stop() or setAmbient(true) unregisters them. update() is meant
 * to run per frame: it eases the published compass heading and ends each heart-rate sampling
 * window. Heart rate is sampled in short windows (at most one start per five minutes, lasting at
 * least twenty seconds) rather than left on.
 */
package dd.solverio.common.watchface;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Calendar;

import dd.solverio.common.AppContextHolder;
import dd.solverio.common.DeviceIds;
import dd.solverio.common.watchface.watchdata.BaseWatchObject;
import dd.solverio.common.watchface.watchdata.InstantData;
import dd.solverio.common.watchface.watchdata.TextImageWatchObject;
import dd.solverio.common.watchface.watchdata.TextWatchObject;
import dd.solverio.common.watchface.watchdata.WatchData;

public class SensorController {

    /**
     * Face whose object texts and rotations decide which sensors run; its calendar also supplies
     * the day used to reset the daily step count.
     */
    private WatchData watchData;

    /**
     * Each flag is set by start(...) from the face's tags, and stopListeners() clears the step and
     * compass flags so that a later start recomputes them.
     */
    private boolean compassEnabled = false;
    private boolean heartRateEnabled = false;
    /**
     * True while heartRateListener is registered; startHeartRate() and stopHeartRate() keep this
     * in step with the registration.
     */
    private boolean heartRateActive = false;
    private boolean stepCounterEnabled = false;

    private Context context = null;
    private SensorManager sensorManager = null;
    private Sensor magneticSensor = null;
    private Sensor accelSensor = null;
    private Sensor heartRateSensor = null;
    private Sensor stepSensor = null;

    /**
     * Wall-clock time when the current heart-rate window opened; 0 makes the next startHeartRate()
     * call pass the five-minute check at once.
     */
    private long lastHeartRateTime = 0;
    private int heartRate = 0;
    private int stepDelta = 0;
    /**
     * Raw step-counter value seen on the first event of the current day; the daily count is the
     * live counter minus this base.
     */
    private int stepTotalBase = 0;
    /**
     * Day of month the base belongs to, persisted as "sensor_step_day"; -1 and the stored default
     * 0 never equal a real day (1 to 31), so the first event rebases.
     */
    private int stepDay = -1;
    private int currentDay = -1;

    /**
     * -1 marks "no heading yet", so the first computed angle is published directly instead of
     * being eased toward.
     */
    private float smoothedCompass = -1f;
    /**
     * Latest raw heading in degrees, 0 up to 360, written by compassListener and read by
     * updateCompass() and setAmbient(false).
     */
    private float compassAngle;

    /**
     * Failures are caught and printed, so a device without a sensor leaves that field null and
     * start(...) then skips that sensor.
     */
    public SensorController(Context context) {
        try {
            this.context = context;
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(WatchData watchData) {
        start(watchData, null);
    }

    /**
     * Receives both accelerometer and magnetic events and keeps the latest reading of each, since
     * a heading needs both vectors together.
     */
    private SensorEventListener compassListener = new SensorEventListener() {

        private float[] orientation = new float[3];
        private float[] rotationMatrix = new float[9];
        private float[] gravity;
        private float[] geomagnetic;

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                if ((event == null) || ((event != null) && (event.sensor == null)))
                    return;

                switch (event.sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        // Values are cloned because the framework may reuse the event's array for
                        // later events.
                        gravity = event.values.clone();
                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        geomagnetic = event.values.clone();
                        break;
                    default:
                        return;
                }

                // Both vectors must have arrived at least once before a rotation matrix can be
                // built.
                if ((gravity != null) && (geomagnetic != null)) {
                    sensorManager.getRotationMatrix(rotationMatrix, null,
                            gravity, geomagnetic);

                    sensorManager.getOrientation(rotationMatrix, orientation);

                    // orientation[0] is the azimuth in radians, so this yields -180 to 180
                    // degrees.
                    double angle = Math.toDegrees(orientation[0]);

                    // Folds the azimuth into 0 to 360 with its direction mirrored: azimuth 90
                    // gives 270, and azimuth -90 gives 90.
                    if (angle > 0) {
                        compassAngle = 360f - (float) Math.abs(angle);
                    } else {
                        compassAngle = (float) Math.abs(angle);
                    }

                    if (smoothedCompass == -1f) {
                        smoothedCompass = compassAngle;
                        InstantData.getInstance().sensorCompass = compassAngle;
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private SensorEventListener heartRateListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // Guards against a null event or values array before reading the first value.
                if ((event == null) || ((event != null) && (event.values == null)))
                    return;

                int hr = (int) event.values[0];

                // Readings of zero or below are ignored, so the last positive rate stays
                // published.
                if (hr > 0) {
                    heartRate = hr;
                    InstantData.getInstance().sensorHeartRate = heartRate;
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private SensorEventListener stepListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                if ((event == null) || ((event != null) && (event.values == null)))
                    return;

                // Locks the anonymous listener object, which serializes step events among
                // themselves.
                synchronized (this) {
                    float v = event.values[0];

                    // currentDay is captured only in start(...), so a new day is noticed on the
                    // first event after a restart on that day, which makes the current counter the
                    // new base.
                    if (currentDay != stepDay) {
                        stepDay = currentDay;
                        stepTotalBase = (int) v;

                        SharedPreferences.Editor prefs = DeviceIds.getDefaultPreferences().edit();

                        prefs.putInt("sensor_step_day", stepDay);
                        prefs.putInt("sensor_step_total_count", stepTotalBase);
                        stepDelta = 0;

                        prefs.apply();
                    } else {
                        // The count is clamped at zero because the raw counter can fall below the
                        // stored base, for example after it restarts from zero.
                        stepDelta = (int) v - stepTotalBase;

                        if (stepDelta < 0) {
                            stepDelta = 0;
                        }
                    }

                    InstantData.getInstance().sensorStepCounter = stepDelta;
                    // Example: 2500 steps gives floor(1.5) = 1 here and 2500 / 20 = 125 kcal on
                    // the next line, both using integer results.
                    InstantData.getInstance().sensorStepDistance = (int) Math.floor(stepDelta * 0.0006); // 0.6m per step
                    InstantData.getInstance().sensorKcal = (int) Math.floor(stepDelta / 20);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void start(WatchData watchData, SensorCallback callback) {
        try {
            AppContextHolder.getContext();

            this.watchData = watchData;

            // Each tag turns its sensor on if any watch object mentions it; see hasSensorTag.
            stepCounterEnabled = hasSensorTag("sensor_step_counter");
            heartRateEnabled = hasSensorTag("sensor_heart_rate");
            compassEnabled = hasSensorTag("sensor_compass");

            if (stepCounterEnabled && (stepSensor != null)) {
                sensorManager.registerListener(stepListener, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);

                // Restores the persisted day and base so that counting resumes within the same
                // day, with 0 as the default when nothing has been saved.
                stepDay = DeviceIds.getDefaultPreferences().getInt("sensor_step_day", 0);
                stepTotalBase = DeviceIds.getDefaultPreferences().getInt("sensor_step_total_count", 0);
                currentDay = this.watchData.getCalendar().get(Calendar.DAY_OF_MONTH);
            }

            // The compass needs both sensors; one listener is registered for each and tells them
            // apart by sensor type.
            if (compassEnabled && (magneticSensor != null) && (accelSensor != null)) {
                sensorManager.registerListener(compassListener, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(compassListener, accelSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }

            // Body-sensor permission and the heart-rate sensor type are only checked on SDK levels
            // from KITKAT_WATCH up.
            if ((watchData != null) && heartRateEnabled && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)) {
                int permissionCheckResult = context.checkCallingOrSelfPermission(
                        Manifest.permission.BODY_SENSORS);

                // The callback always hears onReady or onPermissionNeeded, so the caller can ask
                // for the permission and call start again.
                if (permissionCheckResult == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null)
                        callback.onReady();

                    heartRateSensor = sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);

                    startHeartRate();
                } else if (permissionCheckResult == PackageManager.PERMISSION_DENIED) {
                    if (callback != null)
                        callback.onPermissionNeeded(Manifest.permission.BODY_SENSORS);
                } else {
                    if (callback != null)
                        callback.onReady();

                    heartRateSensor = null;
                }
            } else {
                // Resetting the window time lets the next heart-rate start pass the five-minute
                // check immediately.
                lastHeartRateTime = 0;
                if (callback != null)
                    callback.onReady();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Leaves the heart-rate listener alone; its window is closed by stopHeartRate() or by stop().
     */
    private void stopListeners() {
        try {
            if (stepCounterEnabled && (stepSensor != null)) {
                sensorManager.unregisterListener(stepListener);

                stepCounterEnabled = false;
            }

            if (compassEnabled && (magneticSensor != null) && (accelSensor != null)) {
                sensorManager.unregisterListener(compassListener);

                compassEnabled = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes every listener, heart rate included, for a face that is going away.
     */
    synchronized public void stop() {
        stopListeners();
        if (heartRateActive) {
            sensorManager.unregisterListener(heartRateListener);
            heartRateActive = false;
        }
    }

    /**
     * Returns true at the first object whose text (only for text or text-image objects) or
     * rotation string contains the tag; a null face or list ends in the catch and gives false.
     */
    private boolean hasSensorTag(String tag) {
        try {
            for (BaseWatchObject obj : this.watchData.getObjectList()) {
                String label = null;

                if (obj instanceof TextWatchObject) {
                    label = ((TextWatchObject) obj).getText();
                } else if (obj instanceof TextImageWatchObject) {
                    label = ((TextImageWatchObject) obj).getText();
                }

                if (!TextUtils.isEmpty(label) && label.contains(tag)) {
                    return true;
                }

                if (!TextUtils.isEmpty(obj.getRotation()) && obj.getRotation().contains(tag)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Leaving ambient restarts sensors and snaps the eased heading to the raw one so that the dial
     * does not swing from a stale value; entering ambient only stops the step and compass
     * listeners.
     */
    public void setAmbient(boolean ambient) {
        try {
            if (!ambient) {
                startHeartRate();
                start(watchData);

                smoothedCompass = compassAngle;
                InstantData.getInstance().sensorCompass = smoothedCompass;
            } else {
                stopListeners();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs per frame: it eases the compass if enabled and closes the heart-rate window once twenty
     * seconds have passed.
     */
    public void update() {
        if (compassEnabled) {
            updateCompass();
        }

        stopHeartRate();
    }

    /**
     * Each call moves the smoothed heading a tenth of the gap along the shorter arc. For example,
     * target 100 and smoothed 50 gives 55. When the path crosses north, the heading wraps around
     * 360.
     */
    public void updateCompass() {
        try {
            float angle = compassAngle;
            float smoothed = smoothedCompass;
            float angleCopy = compassAngle;
            float smoothedCopy = smoothedCompass;

            // Without the realtime option the raw heading is published with no easing.
            if (watchData.hasOption(WatchData.Option.update_realtime)) {
                float maxValue = Math.max(compassAngle, smoothedCompass);
                float minValue = Math.min(compassAngle, smoothedCompass);

                float diff = maxValue - minValue;
                float adjustment = diff / 10f;
                // Length of the other way round the circle, 360 minus diff; whichever of the two
                // arcs is shorter decides the branch.
                float another = (360 + minValue) - maxValue;

                if (another > diff) {
                    if (compassAngle > smoothedCompass) {
                        smoothedCompass += adjustment;
                    } else {
                        smoothedCompass -= adjustment;
                    }
                } else {
                    // Wrap example: target 10 and smoothed 350 give diff 340 and another 20, so
                    // smoothed moves up by 2 to 352, and it would drop to 0 to 10 after passing
                    // 360.
                    if (compassAngle < smoothedCompass) {
                        smoothedCompass += another / 10f;

                        if (smoothedCompass >= 360) {
                            smoothedCompass -= 360;
                        }
                    } else {
                        smoothedCompass -= another / 10f;

                        if (smoothedCompass < 0) {
                            smoothedCompass += 360;
                        }
                    }
                }

                InstantData.getInstance().sensorCompass = smoothedCompass;
            } else {
                InstantData.getInstance().sensorCompass = compassAngle;
            }
        } catch (Exception e) {
        }
    }

    synchronized private void startHeartRate() {
        try {
            // Skips when a window is already open, when heart rate is not tagged, or when no
            // sensor was obtained, for example without permission.
            if (heartRateActive ||
                    !heartRateEnabled ||
                    (this.heartRateSensor == null))
                return;

            // For every 5 minutes update heart rate
            if ((System.currentTimeMillis() - this.lastHeartRateTime) >= 1000 * 60 * 5) {
                lastHeartRateTime = System.currentTimeMillis();
            } else {
                return;
            }

            heartRateActive = true;
            sensorManager.registerListener(heartRateListener, this.heartRateSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
        }
    }

    synchronized private void stopHeartRate() {
        try {
            // Keeps the window open until at least twenty seconds after it started, so each sample
            // window lasts that long before the listener is removed.
            if ((heartRateSensor == null) ||
                    !heartRateActive ||
                    ((System.currentTimeMillis() - this.lastHeartRateTime) < 1000 * 20))
                return;

            if ((sensorManager != null) && (heartRateListener != null)) {
                sensorManager.unregisterListener(heartRateListener);
            }

            heartRateActive = false;
        } catch (Exception e) {
        }
    }

    /**
     * Told by start(...) either that sensors are set up or which permission heart rate still
     * needs.
     */
    public interface SensorCallback {
        void onReady();

        void onPermissionNeeded(String permission);
    }
}
