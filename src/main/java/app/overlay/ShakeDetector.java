/*
 * Listens to the accelerometer and calls a listener when the device is shaken. A sample within 100
 * ms of the last accepted one is skipped. Otherwise the change in the summed axes per millisecond,
 * times 10000, must exceed 800, and at least one axis must change by more than 25. Once a shake
 * fires, further shakes are ignored for 2 seconds.
 */
package app.overlay;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    private static final int speedThreshold = 800; // 加速度阈值
    private static final int minIntervalMs = 100; // 更新间隔阈值（单位：ms）
    private static final int shakeCooldownMs = 2000; // 防抖冷却（单位：ms）
    private static final int moveThreshold = 25; // 三轴方向移动阈值

    private SensorManager sensorManager;
    private Context context;
    private ShakeListener listener;
    /**
     * Starts at 0, so the first sample always passes the interval check.
     */
    private long lastTime;
    private long lastShakeTime;

    /**
     * Baseline from the previous accepted sample; it starts at -1 on each axis.
     */
    private float lastX = -1, lastY = -1, lastZ = -1;

    // Shake监听器接口
    public interface ShakeListener {
        void onShake();
    }

    public ShakeDetector(Context context) {
        this.context = context;
        initSensor();
    }

    /**
     * Throws when the sensor service is unavailable, so construction fails rather than leaving a
     * detector that cannot register.
     */
    private void initSensor() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            throw new UnsupportedOperationException("Sensors not supported");
        }
    }

    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public void register() {
        if (sensorManager != null) {
            // Calling this again after unregister resumes detection; SENSOR_DELAY_UI sets the
            // delivery rate.
            android.hardware.Sensor accelerometerSensor = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastTime;
        if (timeDiff <= minIntervalMs) {
            return;
        }

        // 计算速度

        float speed = Math.abs(
                event.values[0] + event.values[1] + event.values[2] -
                        lastX - lastY - lastZ
        ) / timeDiff * 10000;

        // 获取加速度值
        float x = event.values[0] - lastX;
        float y = event.values[1] - lastY;
        float z = event.values[2] - lastZ;

        // 判断摇晃
        if (speed > speedThreshold && (Math.abs(x) > moveThreshold || Math.abs(y) > moveThreshold || Math.abs(z) > moveThreshold)) {
            // Example: a 200 ms gap with the axis sum changing by 30 gives 30 / 200 * 10000 =
            // 1500, above 800. If x also changed by 30, the shake fires, unless the last one fired
            // under 2000 ms ago.
            if (currentTime - lastShakeTime > shakeCooldownMs) {
                lastShakeTime = currentTime;
                if (listener != null) {
                    listener.onShake();
                }
            }
        }

        // 更新状态
        lastTime = currentTime;
        // The baseline updates on every sample that passes the interval check, shaken or not, so
        // each comparison is against the previous accepted sample.
        lastX = event.values[0];
        lastY = event.values[1];
        lastZ = event.values[2];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setListener(ShakeListener listener){
        this.listener = listener;
    }
}
