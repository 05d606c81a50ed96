/*
 * Bonds only a device whose name is not the amplifier's, so onCreate creates no socket. A slider
 * move still updates Param, while DoTx, finding no socket, writes nothing to the device's socket
 * sink.
 */
package com.example.bktv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoAmplifierTest {

	@Test
	public void otherBondedDeviceIsNotUsedAndSlidersSendNothing() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(device).setName("Headset");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));

		// No wait for a report follows, since with no link the activity receives no frames.
		Robolectric.buildActivity(MainActivity.class).setup();
		MainActivityTest.drag(MainFragment.SliderFxVol, 33);

		assertEquals(33, MainActivity.Param[MainActivity.PARAMINDEX.PARAM_FX_VOL.ordinal()]);
		assertEquals(0, shadowOf(device.createRfcommSocketToServiceRecord(MainActivity.SPP_UUID))
				.getOutputStreamSink().available());
	}
}
