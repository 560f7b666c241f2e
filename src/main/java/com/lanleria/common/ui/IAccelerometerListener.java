package com.lanleria.common.ui;

/**
 * Receives accelerometer readings and shakes from AccelerometerManager.
 */
public interface IAccelerometerListener {

	void onAccelerationChanged(float x, float y, float z);

	/**
	 * @param force the change in acceleration that was detected
	 */
	void onShake(float force);
}
