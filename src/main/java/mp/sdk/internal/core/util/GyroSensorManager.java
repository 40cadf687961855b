package mp.sdk.internal.core.util;

import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Keeps the sensor manager and the gyroscope found at init (null when the device has none).
 */
public class GyroSensorManager {

    public SensorManager sensorManager;
    public Sensor gyroscopeSensor;

    public enum Holder {
        INSTANCE;

        public final GyroSensorManager instance = new GyroSensorManager();
    }
}
