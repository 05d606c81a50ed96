package com.example.bktv;

import com.example.bktv.MainActivity.PARAMINDEX;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * STAND-IN for the karaoke amplifier, a device that is not rebuilt here. It speaks the app's link
 * format over the two streams of the app's Bluetooth socket, keeps its own parameter table, user
 * mode, track and play state, and takes from each frame what that command concerns.
 */
public class Amplifier extends Thread {

	public final byte[] Table = new byte[PARAMINDEX.values().length];
	public int Usermode;
	public int Track = 1;
	public int Playing;
	// frames received from the app
	public int Frames;

	final InputStream FromApp;
	final OutputStream ToApp;

	public Amplifier(InputStream fromApp, OutputStream toApp) {
		FromApp = fromApp;
		ToApp = toApp;
		setDaemon(true);

		Table[PARAMINDEX.PARAM_MUSIC_VOL.ordinal()] = 30;
		Table[PARAMINDEX.PARAM_MUSIC_MAX.ordinal()] = 70;
		Table[PARAMINDEX.PARAM_MIC_VOL.ordinal()] = 40;
		Table[PARAMINDEX.PARAM_MIC_MAX.ordinal()] = 60;
		Table[PARAMINDEX.PARAM_FX_VOL.ordinal()] = 20;
		Table[PARAMINDEX.PARAM_FBX_LEVEL.ordinal()] = 2;
		Table[PARAMINDEX.PARAM_MUSIC_PITCH.ordinal()] = 7;
		Table[PARAMINDEX.PARAM_SWMODE.ordinal()] = 1;
		// each output channel: 70 and up normally, 10 more for Dance
		for (int i = PARAMINDEX.PARAM_MAINOUT_LVOL.ordinal(); i < Table.length; i += 2) {
			Table[i] = (byte) (70 + i);
			Table[i + 1] = (byte) (80 + i);
		}
	}

	// Sends a state report as the link opens, then takes the app's frames.
	public void run() {
		byte[] frame = new byte[3 + Table.length];
		try {
			Send(0, 0);
			DataInputStream in = new DataInputStream(FromApp);
			while (true) {
				in.readFully(frame);
				Take(frame);
			}
		} catch (IOException e) {
			System.out.println("amplifier link closed: " + e);
		}
	}

	synchronized void Take(byte[] frame) throws IOException {
		int data = frame[2];

		Frames++;
		switch (frame[0]) {
		case 1:
			Usermode = data;
			break;
		case 2:
			Copy(frame, PARAMINDEX.PARAM_MUSIC_VOL.ordinal(), 1);
			Copy(frame, PARAMINDEX.PARAM_MUSIC_PITCH.ordinal(), 1);
			break;
		case 5:
			Copy(frame, PARAMINDEX.PARAM_MIC_VOL.ordinal(), 1);
			Copy(frame, PARAMINDEX.PARAM_FBX_LEVEL.ordinal(), 1);
			break;
		case 9:
			Copy(frame, PARAMINDEX.PARAM_FX_VOL.ordinal(), 1);
			break;
		case 0x0e:
			// channels 0 and 2 carry their right-hand pair; each channel has a normal and a Dance entry
			Copy(frame, PARAMINDEX.PARAM_MAINOUT_LVOL.ordinal() + 2 * data, data < 4 ? 4 : 2);
			break;
		case 0x22:
			Copy(frame, PARAMINDEX.PARAM_SWMODE.ordinal(), 1);
			break;
		case 6:
			if (data == 2) {
				Playing ^= 1;
				Send(6, Playing);
			} else {
				Track += data == 1 ? 1 : -1;
			}
			break;
		default:
			break;
		}
	}

	void Copy(byte[] frame, int index, int count) {
		System.arraycopy(frame, 3 + index, Table, index, count);
	}

	/** Turns the music and mic knobs on the amplifier and reports the new volumes. */
	public synchronized void TurnKnobs(int music, int mic) throws IOException {
		Table[PARAMINDEX.PARAM_MUSIC_VOL.ordinal()] = (byte) music;
		Table[PARAMINDEX.PARAM_MIC_VOL.ordinal()] = (byte) mic;
		Send(2, 0);
	}

	void Send(int cmd, int data) throws IOException {
		byte[] frame = new byte[3 + Table.length];
		frame[0] = (byte) cmd;
		frame[2] = (byte) data;
		System.arraycopy(Table, 0, frame, 3, Table.length);
		ToApp.write(frame);
		ToApp.flush();
	}
}
