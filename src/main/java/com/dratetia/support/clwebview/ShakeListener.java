/*
 * Each accelerometer reading is turned into a force beyond gravity and compared with a fixed
 * threshold. On the first reading that reaches the threshold, the listener unregisters itself,
 * vibrates briefly if a vibrator was given, and answers the callback. The answer is sent only when
 * the view is a CLWebView.
 */
package com.dratetia.support.clwebview;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.webkit.WebView;

/** Waits for one shake of the phone (ui/shakeItOff): then vibrates, answers the page's callback and stops listening. */
class ShakeListener implements SensorEventListener {
    /** Acceleration beyond gravity, in m/s², that counts as a shake. */
    private static final float SHAKE_THRESHOLD = 15f;

    private final WebView webView;
    private final SensorManager sensorManager;
    private final Vibrator vibrator;
    private final JsCallback callback;

    ShakeListener(WebView webView, SensorManager sensorManager, Vibrator vibrator, JsCallback callback) {
        this.webView = webView;
        this.sensorManager = sensorManager;
        this.vibrator = vibrator;
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Example: a phone at rest reads about (0, 0, 9.81), giving about 0. A reading of (20, 10,
        // 9.81) gives about 24.4 − 9.8 = 14.6, which is still under 15.
        double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        if (force < SHAKE_THRESHOLD) {
            return;
        }
        // Unregistering first means later readings from the same motion cannot answer a second
        // time.
        sensorManager.unregisterListener(this);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
        if (webView instanceof CLWebView) {
            ((CLWebView) webView).sendResult(callback);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
