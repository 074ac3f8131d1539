/*
 * Reads the registration options once into FeedbackManager and its own fields. It then uses
 * activity resume and pause to attach and detach the front activity and, with shake enabled, to
 * listen to the accelerometer only while an attached activity is in front. A strong enough reading
 * in onSensorChanged calls startFeedback directly.
 */
package com.yahoo.mobile.client.android.libs.feedback;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sets up FeedbackManager from the options the app registers it with, and attaches every resumed
 * activity but the feedback screen to it (detaching it on pause), so feedback opens over the screen
 * in front. With
 * "EnableShakeNBake", shaking the device while an activity is in front opens the feedback screen.
 */
public class FeedbackActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, SensorEventListener {

    private static final String KEY_DOGFOOD_VERSION = "DogfoodVersion";
    private static final String KEY_SHOW_FLOATING_ACTION_BUTTON = "ShowFloatingActionButton";
    private static final String KEY_ENABLE_SHAKE_N_BAKE = "EnableShakeNBake";
    private static final String KEY_ENABLE_SCREENSHOT = "EnableScreenshot";
    private static final String KEY_PRODUCT_SPECIFIC_TAGS = "ProductSpecificTags";
    private static final String KEY_INCLUDE_LOGS = "IncludeLogs";

    /**
     * Acceleration (in g) above which a movement counts as a shake.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;

    private final String productKey;
    private final boolean showFloatingActionButton;
    private final boolean enableShakeNBake;
    /**
     * May be null when the system has no sensor service; each use checks it first.
     */
    private final SensorManager sensorManager;

    public FeedbackActivityLifecycleCallbacks(Application application, String productKey, Map<String, Object> options) {
        this.productKey = productKey;
        this.showFloatingActionButton = isEnabled(options, KEY_SHOW_FLOATING_ACTION_BUTTON);
        this.enableShakeNBake = isEnabled(options, KEY_ENABLE_SHAKE_N_BAKE);
        this.sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);

        FeedbackManager feedbackManager = FeedbackManager.getInstance();
        feedbackManager.setIsDogfood(isEnabled(options, KEY_DOGFOOD_VERSION));
        feedbackManager.setEnableScreenshot(isEnabled(options, KEY_ENABLE_SCREENSHOT));
        // Only a Boolean value is passed on; a missing key or a string such as "true" means
        // setIncludeLogs is not called at all.
        if (options.get(KEY_INCLUDE_LOGS) instanceof Boolean) {
            feedbackManager.setIncludeLogs((Boolean) options.get(KEY_INCLUDE_LOGS));
        }
        Object tags = options.get(KEY_PRODUCT_SPECIFIC_TAGS);
        if (tags instanceof List) {
            List<String> tagList = new ArrayList<>();
            // Every element is turned into text with String.valueOf, so a null element becomes
            // "null"; a value that is not a List sets no tags.
            for (Object tag : (List<?>) tags) {
                tagList.add(String.valueOf(tag));
            }
            feedbackManager.setTagList(tagList);
        }
    }

    private static boolean isEnabled(Map<String, Object> options, String key) {
        // Boolean.TRUE.equals gives false for a missing key, null or any non-Boolean value, so
        // only a real true turns an option on.
        return Boolean.TRUE.equals(options.get(key));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The feedback screen itself is not attached: its screenshot is of the screen before it.
        if (activity instanceof UserFeedbackActivity) {
            return;
        }
        FeedbackManager.getInstance().attachActivity(activity, showFloatingActionButton, productKey);
        // Registering on each resume and unregistering on each pause keeps the sensor off while no
        // attached activity is in front.
        if (enableShakeNBake && sensorManager != null) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Without an accelerometer, shake detection is simply not set up on this device.
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Matches the resume check: the feedback screen was never attached or registered, so
        // nothing is detached for it here.
        if (activity instanceof UserFeedbackActivity) {
            return;
        }
        if (enableShakeNBake && sensorManager != null) {
            // unregisterListener with only the listener removes it from every sensor it was
            // registered for.
            sensorManager.unregisterListener(this);
        }
        FeedbackManager.getInstance().detachActivity(activity);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings include gravity, so a device at rest totals about 1 g; a reading of (29.4, 0,
        // 9.8) m/s² gives about 3.16 g, above the 2.7 threshold.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) > SHAKE_THRESHOLD_GRAVITY) {
            FeedbackManager.getInstance().startFeedback();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy does not matter for shake detection.
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
