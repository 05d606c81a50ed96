package com.example.bktv;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Shows the main page above the output page and links them to the amplifier over Bluetooth
 * serial. One frame, either way, is cmd, sub, data and then the whole Param table.
 */
public class MainActivity extends Activity {

	// Each output channel's Dance entry follows its normal entry, as OutputFragment reads them.
	public enum PARAMINDEX {
		PARAM_MUSIC_VOL, PARAM_MUSIC_MAX, PARAM_MIC_VOL, PARAM_MIC_MAX, PARAM_FX_VOL,
		PARAM_FBX_LEVEL, PARAM_MUSIC_PITCH, PARAM_SWMODE,
		PARAM_MAINOUT_LVOL, PARAM_MAINOUT_LVOL_DANCE, PARAM_MAINOUT_RVOL, PARAM_MAINOUT_RVOL_DANCE,
		PARAM_SUROUT_LVOL, PARAM_SUROUT_LVOL_DANCE, PARAM_SUROUT_RVOL, PARAM_SUROUT_RVOL_DANCE,
		PARAM_COUT_VOL, PARAM_COUT_VOL_DANCE, PARAM_SWOUT_VOL, PARAM_SWOUT_VOL_DANCE
	}

	public static byte[] Param = new byte[PARAMINDEX.values().length];
	public static int Param_usermode;
	// the play image the button starts with, then the pause image
	public static int[] resid_pp_btn = { R.drawable.pp_play, R.drawable.pp_pause };

	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	BluetoothSocket Socket;

	MainFragment MainPage;
	OutputFragment OutputPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Log.i("lct_tag","-----------MainActivity onCreate");

		MainPage = (MainFragment) getFragmentManager().findFragmentById(R.id.main_page);
		OutputPage = (OutputFragment) getFragmentManager().findFragmentById(R.id.output_page);

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return;
		}
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			if (getString(R.string.amp_name).equals(device.getName())) {
				try {
					Socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					new Thread(RxLoop).start();
				} catch (IOException e) {
					Log.i("lct_tag", "no socket: " + e);
				}
				break;
			}
		}
	}

	// Connects, then reads frames and hands each to the UI thread.
	private Runnable RxLoop = new Runnable() {

		public void run() {
			try {
				Socket.connect();
				DataInputStream in = new DataInputStream(Socket.getInputStream());
				while (true) {
					final byte[] frame = new byte[3 + Param.length];
					in.readFully(frame);
					runOnUiThread(new Runnable() {
						public void run() {
							DoRx(frame);
						}
					});
				}
			} catch (IOException e) {
				Log.i("lct_tag", "link closed: " + e);
			}
		}
	};

	void DoRx(byte[] frame) {
		int music = PARAMINDEX.PARAM_MUSIC_VOL.ordinal();
		int mic = PARAMINDEX.PARAM_MIC_VOL.ordinal();

		switch (frame[0]) {
		case 0:
			System.arraycopy(frame, 3, Param, 0, Param.length);
			MainPage.updateMain();
			OutputPage.updateOutput();
			break;
		case 2:
			Param[music] = frame[3 + music];
			Param[mic] = frame[3 + mic];
			MainPage.updateMainVol0();
			break;
		case 6:
			MainPage.update_pp(frame[2]);
			break;
		default:
			break;
		}
	}

	/** Sends one frame when the link is up; otherwise sends nothing. */
	public void DoTx(int cmd, int sub, int data) {
		Log.i("lct_tag", "DoTx " + cmd + " " + sub + " " + data);

		if (Socket == null || !Socket.isConnected()) {
			return;
		}
		byte[] frame = new byte[3 + Param.length];
		frame[0] = (byte) cmd;
		frame[1] = (byte) sub;
		frame[2] = (byte) data;
		System.arraycopy(Param, 0, frame, 3, Param.length);
		try {
			Socket.getOutputStream().write(frame);
		} catch (IOException e) {
			Log.i("lct_tag", "DoTx failed: " + e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Socket != null) {
			try {
				Socket.close();
			} catch (IOException e) {
				Log.i("lct_tag", "close failed: " + e);
			}
		}
	}
}
