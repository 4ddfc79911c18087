package ng.jiji.app.receivers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while a hint is shown and reports a shake. The last readings are
 * kept for the device data that analytics sends.
 */
public class AccelerometerListener implements SensorEventListener {

    public interface ShakeListener {
        void onShake();
    }

    /** A reading counts as a shake when its force reaches this many g. */
    static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;

    /** Ordinal of the reason the last hint was dismissed. */
    public static int hintDismissType = 0;
    /** One bit per sensor accuracy level (1 << accuracy) reported so far. */
    public static int accuracyMask = 0;
    /** The last accelerometer reading, in m/s^2. */
    public static float x = 0, y = 0, z = 0;

    private final ShakeListener shakeListener;

    AccelerometerListener(ShakeListener shakeListener) {
        this.shakeListener = shakeListener;
    }

    /**
     * Starts listening; returns null when the device has no accelerometer.
     */
    public static AccelerometerListener listen(Context context, ShakeListener shakeListener) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null)
            return null;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null)
            return null;
        AccelerometerListener listener = new AccelerometerListener(shakeListener);
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
        return listener;
    }

    public void stop(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        x = event.values[0];
        y = event.values[1];
        z = event.values[2];
        float gForce = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        if (gForce >= SHAKE_THRESHOLD_GRAVITY && shakeListener != null) {
            shakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (accuracy >= 0 && accuracy < 31)
            accuracyMask |= 1 << accuracy;
    }
}
