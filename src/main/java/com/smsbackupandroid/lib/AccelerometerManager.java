/*
 * All state is static, so there is one watcher per process. startListening drops any earlier
 * registration, stores threshold, interval and listener, then registers the shared
 * sensorEventListener on the first accelerometer; stopListening unregisters it. Each reading goes
 * to the listener first, and then its magnitude minus standard gravity is tested against the
 * threshold, with nextShake as the earliest uptime for the next onShake.
 */
package com.smsbackupandroid.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.List;

/**
 * Watches the accelerometer for one listener. A shake is an acceleration beyond gravity past the
 * threshold; onShake is called at most once per interval.
 */
public class AccelerometerManager {
	private static SensorManager sensorManager;
	private static AccelerometerListener listener;
	private static float threshold;
	private static int interval;
	private static long nextShake;

	private static final SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			listener.onAccelerationChanged(x, y, z);
			// Example: a reading of (0, 0, 19.6) gives a force of about 9.8, while resting at (0,
			// 0, 9.8) gives about 0. The abs makes a drop toward free fall count too.
			float force = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
			long now = SystemClock.uptimeMillis();
			if (force > threshold && now >= nextShake) {
				// nextShake is set before the callback. With an interval of 1000, a shake at
				// uptime 5000 blocks further onShake calls until 6000.
				nextShake = now + interval;
				listener.onShake(force);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public static void configure(int threshold, int interval) {
		AccelerometerManager.threshold = threshold;
		AccelerometerManager.interval = interval;
	}

	public static void startListening(Context ctx, AccelerometerListener accelerometerListener, int threshold, int interval) {
		stopListening();
		configure(threshold, interval);
		sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer nothing is registered and the listener is not stored; resetting
		// nextShake to 0 lets the first shake pass.
		if (!sensors.isEmpty()) {
			listener = accelerometerListener;
			nextShake = 0;
			sensorManager.registerListener(sensorEventListener, sensors.get(0), SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public static void stopListening() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
			sensorManager = null;
		}
	}
}
