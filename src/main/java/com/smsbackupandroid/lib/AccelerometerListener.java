/*
 * Callbacks from AccelerometerManager: one for every reading and one for each shake.
 */
package com.smsbackupandroid.lib;

public interface AccelerometerListener {
	public void onAccelerationChanged(float x, float y, float z);

	/**
	 * @param force acceleration beyond gravity, in m/s^2
	 */
	public void onShake(float force);
}
