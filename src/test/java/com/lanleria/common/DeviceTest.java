/*
 * Checks DeviceHelper's background internet check against a local socket, and
 * AccelerometerManager's shake detection fed by Robolectric's shadow sensor manager. The check
 * reads its target from the system property tapthat.internet.check, so check() swaps that property
 * in and puts the old value back afterwards.
 */
package com.lanleria.common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.lanleria.common.common.DeviceHelper;
import com.lanleria.common.ui.AccelerometerManager;
import com.lanleria.common.ui.IAccelerometerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The device's network check and accelerometer. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	private int check(String address) throws Exception {
		String set = System.getProperty("tapthat.internet.check");
		System.setProperty("tapthat.internet.check", address);
		List<Integer> answers = new ArrayList<>();
		try {
			// The answer comes as a message on this Handler; only its what field is collected.
			DeviceHelper.isInternetAvailableASync(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					answers.add(msg.what);
				}
			}, 2000);
			// Polls at most 300 times 10 ms, about 3 s, idling the main looper each time so the
			// posted message gets delivered.
			for (int i = 0; i < 300 && answers.isEmpty(); i++) {
				Thread.sleep(10);
				shadowOf(getMainLooper()).idle();
			}
		} finally {
			System.setProperty("tapthat.internet.check", set);
		}
		return answers.get(0);
	}

	@Test
	public void internetCheckAnswersOnlineAndOffline() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; while the server is open a connection succeeds
		// (1), and once it is closed the same port refuses (0).
		try (ServerSocket server = new ServerSocket(0)) {
			port = server.getLocalPort();
			assertEquals(1, check("127.0.0.1:" + port));
		}
		assertEquals(0, check("127.0.0.1:" + port));
	}

	@Test
	public void shakesPassTheThresholdAtMostOncePerRepeatTime() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		SensorManager sensors = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(sensor);
		List<Float> shakes = new ArrayList<>();
		AccelerometerManager manager = new AccelerometerManager(activity);
		// The asserts below treat 30 as the shake threshold and 300 ms as the repeat time.
		manager.configure(30, 180, 300, 1000);
		manager.startListening(new IAccelerometerListener() {
			public void onAccelerationChanged(float x, float y, float z) {
			}

			public void onShake(float force) {
				shakes.add(force);
			}
		});
		// Rest, a jump of 40 along x, then rest again: the jump is one shake and the drop back
		// comes too soon to count.
		float[][] readings = {{0, 0, 9.81f}, {40, 0, 9.81f}, {0, 0, 9.81f}};
		for (float[] values : readings) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
		}
		assertEquals("rest stays under the threshold; the shake back comes within the repeat time", 1, shakes.size());
		// 350 ms passes the 300 ms repeat time, so the next jump counts again.
		Thread.sleep(350);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(readings[0]).build());
		assertEquals(2, shakes.size());
		manager.stopListening();
		// After stopListening a jump reaches no listener.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(readings[1]).build());
		assertEquals(2, shakes.size());
		assertTrue(shakes.get(0) > 30);
	}
}
