/*
 * Drives MainActivity through its real widgets with an Amplifier thread paired as the bonded
 * device. For each feature it checks what the widget shows, what lands in the shared static Param
 * table, and what the amplifier's own table or counters hold once its frames arrive. Every test
 * starts from the state report the amplifier sends as the link opens, so the amplifier's
 * constructor defaults (music 30 capped at 70, mic capped at 60, pitch 7, subwoofer mode 1) are
 * the baseline. Frames travel on background threads, so each far-side check goes through
 * eventually.
 */
package com.example.bktv;

import static com.example.bktv.MainActivity.PARAMINDEX.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each job from MainActivity, with the amplifier stand-in paired. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	Amplifier Amp;
	MainActivity Activity;

	@Before
	public void open() throws Exception {
		// Param is static and outlives each activity; zeroing it stops the wait below from passing
		// on a table an earlier test left equal, before this activity's report has arrived.
		Arrays.fill(MainActivity.Param, (byte) 0);
		// Pairing must come before the activity is built, because onCreate looks up the bonded
		// devices only once.
		Amp = StartApp.pairAmplifier();
		Activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the state report sent as the link opens
		eventually(() -> Arrays.equals(MainActivity.Param, Amp.Table));
	}

	/** Moves a slider as a user does, through its accessibility action. */
	static void drag(SeekBar slider, int value) {
		Bundle args = new Bundle();
		args.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, value);
		slider.performAccessibilityAction(android.R.id.accessibilityActionSetProgress, args);
	}

	static String text(TextView view) {
		return view.getText().toString();
	}

	static int param(MainActivity.PARAMINDEX index) {
		return MainActivity.Param[index.ordinal()];
	}

	/**
	 * Fails the test when the condition is still false after waitFor's time limit; the app handles
	 * received frames only while waitFor idles the main looper.
	 */
	static void eventually(BooleanSupplier done) throws Exception {
		assertTrue(StartApp.waitFor(done));
	}

	/**
	 * Reads the drawable resource the play/pause button's background was created from, so the test
	 * can tell the play image from the pause image.
	 */
	static int ppImage() {
		return shadowOf(MainFragment.BtnPP.getBackground()).getCreatedFromResId();
	}

	int amp(MainActivity.PARAMINDEX index) {
		return Amp.Table[index.ordinal()];
	}

	/** Clicks Next behind what went before; returns how many frames the amplifier took before it. */
	int framesSince(int frames) throws Exception {
		int track = Amp.Track;
		MainFragment.BtnNext.performClick();
		eventually(() -> Amp.Track == track + 1);
		// Frames reach the amplifier in order on one stream, so once the Next frame has raised
		// Track, every earlier frame has been counted; subtracting that one Next frame leaves the
		// rest. Example: frames 10 and Frames 11 afterwards gives 0, meaning nothing else was
		// sent.
		return Amp.Frames - 1 - frames;
	}

	@Test
	public void opensBothPagesInOneScrollAndConnects() {
		View main = Activity.getFragmentManager().findFragmentById(R.id.main_page).getView();
		View output = Activity.getFragmentManager().findFragmentById(R.id.output_page).getView();
		assertSame(main.getParent(), output.getParent());
		assertTrue(main.getParent().getParent() instanceof ScrollView);
		assertTrue(main.getBottom() > 0 && main.getBottom() <= output.getTop());
		// 30 is the amplifier's default music volume, so this label shows the opening report was
		// applied.
		assertEquals("30", text(MainFragment.MusicVolText));
	}

	@Test
	public void musicVolumeIsStoredSentAndCapped() throws Exception {
		drag(MainFragment.SliderMusicVol, 50);
		assertEquals("50", text(MainFragment.MusicVolText));
		eventually(() -> amp(PARAM_MUSIC_VOL) == 50);

		drag(MainFragment.SliderMusicVol, 84);
		// 84 is past the amplifier's default music maximum of 70, so the slider, the label and the
		// table all hold 70.
		assertEquals(70, MainFragment.SliderMusicVol.getProgress());
		assertEquals("70", text(MainFragment.MusicVolText));
		assertEquals(70, param(PARAM_MUSIC_VOL));
		eventually(() -> amp(PARAM_MUSIC_VOL) == 70);
	}

	@Test
	public void micVolumeIsCappedAndSent() throws Exception {
		drag(MainFragment.SliderMicVol, 84);
		// The mic slider is held at 60, the amplifier's default mic maximum.
		assertEquals("60", text(MainFragment.MicVolText));
		assertEquals(60, param(PARAM_MIC_VOL));
		eventually(() -> amp(PARAM_MIC_VOL) == 60);
	}

	@Test
	public void effectVolumeIsSent() throws Exception {
		drag(MainFragment.SliderFxVol, 84);
		// Effect volume has no cap, so 84 is kept.
		assertEquals("84", text(MainFragment.FxVolText));
		eventually(() -> amp(PARAM_FX_VOL) == 84);
	}

	@Test
	public void fbxLevelIsSent() throws Exception {
		drag(MainFragment.SliderFbx, 4);
		assertEquals("4", text(MainFragment.FbxText));
		eventually(() -> amp(PARAM_FBX_LEVEL) == 4);
	}

	@Test
	public void pitchLabelsAndSend() throws Exception {
		drag(MainFragment.SliderPitch, 0);
		// Pitch 7 is the centre: 0 reads b7, 7 reads 0 and 14 reads #7.
		assertEquals("b7", text(MainFragment.PitchText));
		drag(MainFragment.SliderPitch, 7);
		assertEquals("0", text(MainFragment.PitchText));
		drag(MainFragment.SliderPitch, 14);
		assertEquals("#7", text(MainFragment.PitchText));
		eventually(() -> amp(PARAM_MUSIC_PITCH) == 14);
	}

	@Test
	public void userModesActAsOneRadioGroup() throws Exception {
		for (int mode = 5; mode >= 0; mode--) {
			MainFragment.BtnMode[mode].performClick();
			for (int i = 0; i < 6; i++) {
				assertEquals(i == mode, MainFragment.BtnMode[i].isChecked());
			}
			assertEquals(mode, MainActivity.Param_usermode);
			int sent = mode;
			eventually(() -> Amp.Usermode == sent);
		}
		// The loop ended on mode 0, so this clicks a mode that is already checked; it must stay
		// checked rather than clear the group.
		MainFragment.BtnMode[0].performClick();
		assertTrue(MainFragment.BtnMode[0].isChecked());
	}

	@Test
	public void prevPlayPauseNext() throws Exception {
		MainFragment.BtnNext.performClick();
		MainFragment.BtnNext.performClick();
		eventually(() -> Amp.Track == 3);
		MainFragment.BtnPrev.performClick();
		eventually(() -> Amp.Track == 2);

		MainFragment.BtnPP.performClick();
		assertEquals(R.drawable.pp_pause, ppImage());
		eventually(() -> Amp.Playing == 1);
		MainFragment.BtnPP.performClick();
		assertEquals(R.drawable.pp_play, ppImage());
		eventually(() -> Amp.Playing == 0);
	}

	@Test
	public void outputVolumesKeepBit7AndSendPairedChannels() throws Exception {
		// Bit 7 is set by hand before the drag, so the asserts below show the slider replaces only
		// the level and keeps that bit.
		MainActivity.Param[PARAM_MAINOUT_RVOL.ordinal()] |= 0x80;
		// Slider 1 maps to PARAM_MAINOUT_RVOL and slider 3 to PARAM_SUROUT_RVOL, the normal
		// entries of the two right channels.
		drag(OutputFragment.SliderVol[1], 85);
		assertEquals("5.0dB", text(OutputFragment.VolText[1]));
		assertEquals((byte) (0x80 | 85), param(PARAM_MAINOUT_RVOL));
		eventually(() -> amp(PARAM_MAINOUT_RVOL) == (byte) (0x80 | 85));

		drag(OutputFragment.SliderVol[3], 0);
		// A level of 0 is labelled OFF rather than a dB figure.
		assertEquals("OFF", text(OutputFragment.VolText[3]));
		eventually(() -> amp(PARAM_SUROUT_RVOL) == 0);
	}

	@Test
	public void subwooferModes() throws Exception {
		OutputFragment.SWModeBtn[2].performClick();
		assertTrue(OutputFragment.SWModeBtn[2].isChecked() && !OutputFragment.SWModeBtn[1].isChecked());
		// In mode 2, slider 0 shows the Dance entry of the main left channel, which the
		// amplifier's constructor sets 10 above the normal entry.
		assertEquals(amp(PARAM_MAINOUT_LVOL_DANCE), OutputFragment.SliderVol[0].getProgress());
		eventually(() -> amp(PARAM_SWMODE) == 2);
		drag(OutputFragment.SliderVol[0], 50);
		assertEquals(50, param(PARAM_MAINOUT_LVOL_DANCE));
		eventually(() -> amp(PARAM_MAINOUT_LVOL_DANCE) == 50);

		int frames = Amp.Frames;
		// Clicking the mode that is already checked must send no frame; framesSince confirms the
		// next frame after this click was the Next click.
		OutputFragment.SWModeBtn[2].performClick();
		assertTrue(OutputFragment.SWModeBtn[2].isChecked());
		assertEquals(0, framesSince(frames));

		OutputFragment.SWModeBtn[0].performClick();
		// Back in mode 0, slider 0 shows the normal entry again and every output slider is
		// disabled.
		assertEquals(amp(PARAM_MAINOUT_LVOL), OutputFragment.SliderVol[0].getProgress());
		for (SeekBar slider : OutputFragment.SliderVol) {
			assertFalse(slider.isEnabled());
		}
		eventually(() -> amp(PARAM_SWMODE) == 0);
	}

	@Test
	public void amplifierReportsAreShownAndNotSentBack() throws Exception {
		// Pitch 7, main left level 78 (70 plus ordinal 8) and subwoofer mode 1 all come from the
		// amplifier's defaults in the opening report.
		assertEquals("0", text(MainFragment.PitchText));
		assertEquals("1.5dB", text(OutputFragment.VolText[0]));
		assertTrue(OutputFragment.SWModeBtn[1].isChecked());

		Amp.TurnKnobs(10, 20);
		eventually(() -> text(MainFragment.MicVolText).equals("20"));
		assertEquals(10, MainFragment.SliderMusicVol.getProgress());
		// Zero counted since the start means the app sent no frame at all, neither for the opening
		// report's values nor for the knob update.
		assertEquals(0, framesSince(0));

		// played on the amplifier itself: after the click its report of "stopped" shows the play image
		Amp.Playing = 1;
		MainFragment.BtnPP.performClick();
		// Toggling from 1 sends back 0, so the wait ends once the button's tag matches that
		// reported 0.
		eventually(() -> (Integer) MainFragment.BtnPP.getTag() == 0);
		assertEquals(R.drawable.pp_play, ppImage());
	}
}
