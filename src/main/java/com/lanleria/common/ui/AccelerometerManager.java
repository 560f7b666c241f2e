package com.lanleria.common.ui;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the default accelerometer, hands each reading on and reports shakes: a change in
 * acceleration (sum of the absolute changes of x, y and z against the reading that opened the
 * check window) above the threshold, at most once per repeat time.
 */
public class AccelerometerManager {
	private Activity activity;
	private SensorManager sensorManager;
	private IAccelerometerListener listener;

	private float threshold;
	private int shakeCheckMs;
	private int repeatShakeMs;

	// the window starts at 0,0,0 when listening starts, so a first reading far off can shake
	private float baseX, baseY, baseZ;
	private long baseTimeMs;
	private long lastShakeTimeMs;

	public AccelerometerManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Every reading is used: shakes need them all. The values interval is accepted for the
	 * callers' settings only (TAConsts gives it in ns, 1000 ns, so nothing would be skipped).
	 */
	public void configure(float threshold, int shakeCheckMs, int repeatShakeMs, int valuesInterval) {
		this.threshold = threshold;
		this.shakeCheckMs = shakeCheckMs;
		this.repeatShakeMs = repeatShakeMs;
	}

	/**
	 * Does nothing on a device without an accelerometer.
	 */
	public void startListening(IAccelerometerListener listener) {
		sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null)
			return;

		this.listener = listener;
		baseX = baseY = baseZ = 0;
		baseTimeMs = System.currentTimeMillis();
		lastShakeTimeMs = 0;
		sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stopListening() {
		if (sensorManager != null)
			sensorManager.unregisterListener(sensorListener);
		listener = null;
	}

	private SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			IAccelerometerListener target = listener;
			if (target == null)
				return;

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			long now = System.currentTimeMillis();

			target.onAccelerationChanged(x, y, z);

			float force = Math.abs(x - baseX) + Math.abs(y - baseY) + Math.abs(z - baseZ);
			boolean shake = force > threshold && now - lastShakeTimeMs >= repeatShakeMs;

			// a shake or the end of the check window starts a new window from this reading
			if (shake || now - baseTimeMs >= shakeCheckMs) {
				baseX = x;
				baseY = y;
				baseZ = z;
				baseTimeMs = now;
			}

			if (shake) {
				lastShakeTimeMs = now;
				target.onShake(force);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
