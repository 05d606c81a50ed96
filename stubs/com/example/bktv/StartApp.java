package com.example.bktv;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part only. Pairs the amplifier stand-in as the bonded device the app
 * expects, launches MainActivity, waits for the first state report and prints the screen and the
 * amplifier's table. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	static Amplifier pairAmplifier() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(RuntimeEnvironment.getApplication().getString(R.string.amp_name));
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(MainActivity.SPP_UUID);
		Amplifier amp = new Amplifier(shadowOf(socket).getOutputStreamSink(),
				shadowOf(socket).getInputStreamFeeder());
		amp.start();
		return amp;
	}

	// Runs the main looper, where the app handles the amplifier's frames, until done or 5 s pass.
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	static void printLabels(TextView... labels) {
		for (TextView label : labels) {
			System.out.println(label.getResources().getResourceEntryName(label.getId()) + ": " + label.getText());
		}
	}

	static void printButtons(ToggleButton... buttons) {
		for (ToggleButton button : buttons) {
			System.out.println(button.getText() + (button.isChecked() ? ": checked" : ""));
		}
	}

	@Test
	public void start() throws Exception {
		Amplifier amp = pairAmplifier();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> Arrays.equals(MainActivity.Param, amp.Table));

		printLabels(MainFragment.MusicVolText, MainFragment.MicVolText, MainFragment.FxVolText,
				MainFragment.FbxText, MainFragment.PitchText);
		printLabels(OutputFragment.VolText);
		printButtons(MainFragment.BtnMode);
		printButtons(OutputFragment.SWModeBtn);
		System.out.println("amplifier table:");
		for (MainActivity.PARAMINDEX index : MainActivity.PARAMINDEX.values()) {
			System.out.println("  " + index + " = " + amp.Table[index.ordinal()]);
		}
	}
}
