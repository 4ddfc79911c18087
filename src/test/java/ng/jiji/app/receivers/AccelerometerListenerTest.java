package ng.jiji.app.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerListenerTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    private static SensorEvent reading(Sensor sensor, float x, float y, float z) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).build();
    }

    @Test
    public void onlyAStrongMoveIsAShake() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = Shadow.extract(sensorManager);
        assertNull(AccelerometerListener.listen(context, () -> { }));

        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(sensor);
        int[] shakes = {0};
        AccelerometerListener listener = AccelerometerListener.listen(context, () -> shakes[0]++);
        assertNotNull(listener);
        assertTrue(shadow.hasListener(listener));

        shadow.sendSensorEventToListeners(reading(sensor, 0, 0, SensorManager.GRAVITY_EARTH));
        assertEquals(0, shakes[0]);
        shadow.sendSensorEventToListeners(reading(sensor, 25, 5, 9));
        assertEquals(1, shakes[0]);
        assertEquals(25f, AccelerometerListener.x, 0f);

        listener.stop(context);
        shadow.sendSensorEventToListeners(reading(sensor, 25, 5, 9));
        assertEquals(1, shakes[0]);
    }
}
