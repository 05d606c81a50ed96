/*
 * Builds the output page: six channel level sliders and three toggles that choose a subwoofer mode
 * stored at PARAM_SWMODE. The mode picks the Param slot each slider uses: mode 2 shifts every slot
 * one past the one used by modes 0 and 1, and mode 0 disables the sliders. A slider change writes
 * the low seven bits of its byte, keeps the top bit, and sends through DoTx. updateOutput reloads
 * toggles and sliders from Param.
 */
package com.example.bktv;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

public class OutputFragment extends Fragment {

	int index;
	public static int[] OldSliderVol = new int[6];

	/**
	 * Labels and sliders share one order: main left, main right, surround left, surround right,
	 * centre, subwoofer.
	 */
	public static TextView[] VolText = new TextView[6];

	public static SeekBar[] SliderVol = new SeekBar[6];
	public static ToggleButton[] SWModeBtn = new ToggleButton[3];// sw模式切换位置

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.output_layout, container, false);

    	Log.i("lct_tag","-----------outputpage onCreateView");

		for (index = 0; index < 6; index++) {
			OldSliderVol[index] = 0;
		}

		SliderVol[0] = view.findViewById(R.id.seekBar_mainlvol);

		SliderVol[1] = view.findViewById(R.id.seekBar_mainrvol);

		SliderVol[2] = view.findViewById(R.id.seekBar_surlvol);

		SliderVol[3] = view.findViewById(R.id.seekBar_surrvol);

		SliderVol[4] = view.findViewById(R.id.seekBar_cvol);

		SliderVol[5] = view.findViewById(R.id.seekBar_swvol);

		VolText[0] = view.findViewById(R.id.mainlvol);
		VolText[1] = view.findViewById(R.id.mainrvol);
		VolText[2] = view.findViewById(R.id.surlvol);
		VolText[3] = view.findViewById(R.id.surrvol);
		VolText[4] = view.findViewById(R.id.cvol);
		VolText[5] = view.findViewById(R.id.swvol);

		SWModeBtn[0] = view.findViewById(R.id.btn_auto);
		SWModeBtn[1] = view.findViewById(R.id.btn_sing);
		SWModeBtn[2] = view.findViewById(R.id.btn_dance);

		for (index = 0; index < 6; index++) {
			SliderVol[index].setOnSeekBarChangeListener(seekListener);

			// 99 fits in the seven bits the listener writes.
			SliderVol[index].setMax(99);
		}

		for (index = 0; index < 3; index++) {
			SWModeBtn[index].setOnClickListener(SWModeBtnListener);
		}

		// The initial state is fixed here, not read from Param, until updateOutput replaces it.
		SWModeBtn[0].setChecked(false);
		SWModeBtn[1].setChecked(true);
		SWModeBtn[2].setChecked(false);

		return view;
    }
    
	private View.OnClickListener SWModeBtnListener = new View.OnClickListener() {

		int index;
		int Old_SwMode;

		// The toggle index equals the PARAM_SWMODE value. Clicking the current mode only re-checks
		// it and sends nothing.
		public void onClick(View arg0) {

			Old_SwMode = MainActivity.Param[MainActivity.PARAMINDEX.PARAM_SWMODE
					.ordinal()];

			for (index = 0; index < 3; index++) {
				if (arg0.equals(SWModeBtn[index])) {
					SWModeBtn[index].setChecked(true);
					if (index != Old_SwMode) {

						MainActivity.Param[MainActivity.PARAMINDEX.PARAM_SWMODE
								.ordinal()] = (byte) index;

						// Reloads toggles and sliders for the new offset before the change is
						// sent.
						updateOutput();
						((MainActivity) getActivity()).DoTx(0x22, 0,index);
					}
					break;
				}
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar arg0) {
		}

		public void onStartTrackingTouch(SeekBar arg0) {
		}

		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			int Index;
			int SWOffset;
			int Value;

			for (int i = 0; i < 6; i++) {
				if (arg0.equals(SliderVol[i])) {
					// In mode 2, for example, the main left slider uses the slot after
					// PARAM_MAINOUT_LVOL.
					if (MainActivity.Param[MainActivity.PARAMINDEX.PARAM_SWMODE
							.ordinal()] <= 1) {
						SWOffset = 0;
					} else {
						SWOffset = 1;
					}

					switch (i) {
					case 0:
						Index = MainActivity.PARAMINDEX.PARAM_MAINOUT_LVOL
								.ordinal() + SWOffset;
						break;
					case 1:
						Index = MainActivity.PARAMINDEX.PARAM_MAINOUT_RVOL
								.ordinal() + SWOffset;
						break;
					case 2:
						Index = MainActivity.PARAMINDEX.PARAM_SUROUT_LVOL
								.ordinal() + SWOffset;
						break;
					case 3:
						Index = MainActivity.PARAMINDEX.PARAM_SUROUT_RVOL
								.ordinal() + SWOffset;
						break;
					case 4:
						Index = MainActivity.PARAMINDEX.PARAM_COUT_VOL
								.ordinal() + SWOffset;
						break;
					case 5:
						Index = MainActivity.PARAMINDEX.PARAM_SWOUT_VOL
								.ordinal() + SWOffset;
						break;
					default:
						Index = MainActivity.PARAMINDEX.PARAM_MAINOUT_LVOL
								.ordinal() + SWOffset;
						break;
					}

					if (arg1 == OldSliderVol[i]) {
						return;
					}

					OldSliderVol[i] = arg1;

					String text;
					if (arg1 == 0) {
						text = "OFF";
					} else {
						// Steps are 0.5 dB with 75 at 0 dB, so 99 shows "12.0dB" and 1 shows
						// "-37.0dB".
						text = String.format("%1.1fdB", (arg1 - 75)
								* 0.5f);
					}

					VolText[i].setText(text);

					// A matching level stops here, which keeps updateOutput's refresh from
					// sending.
					if (arg1 == (MainActivity.Param[Index] & 0x7f)) {
						return;
					}

					// With a stored 0x80 and position 10, the new byte is 0x8A.
					Value = arg1 | (MainActivity.Param[Index] & 0x80);

					MainActivity.Param[Index] = (byte) Value;

					// Sliders 0 and 1 both send 0, and sliders 2 and 3 both send 2; changing i is
					// harmless because the method returns next.
					switch (i) {
					case 1:// 右声道按左声道发送
						i = 0;
						break;
					case 3:// surr按surl发送
						i = 2;
						break;
					default:
						break;
					}

					((MainActivity) getActivity()).DoTx(0x0e, 0, i);
					return;
				}
			}
		}
	};
    
	/**
	 * Checks only the toggle matching the stored mode and enables sliders unless the mode is 0. It
	 * then loads each slider from its offset slot, masked to seven bits.
	 */
	void updateOutput() {
		int i;
		int Value;
		int SWOffset, Index;
		byte Old_SwMode;

		Old_SwMode = MainActivity.Param[MainActivity.PARAMINDEX.PARAM_SWMODE
				.ordinal()];

		for (i = 0; i < 3; i++) {
			if (i == Old_SwMode) {
				if (SWModeBtn[i].isChecked() == false) {
					SWModeBtn[i].setChecked(true);
				}
			} else {
				if (SWModeBtn[i].isChecked() == true) {
					SWModeBtn[i].setChecked(false);
				}
			}
		}

		if (Old_SwMode <= 1) {
			SWOffset = 0;
		} else {
			SWOffset = 1;
		}

		if (Old_SwMode == 0) {
			for (i = 0; i < 6; i++) {
				SliderVol[i].setEnabled(false);
			}
		} else {
			for (i = 0; i < 6; i++) {
				SliderVol[i].setEnabled(true);
			}
		}

		Index = MainActivity.PARAMINDEX.PARAM_MAINOUT_LVOL.ordinal()
				+ SWOffset;
		Value = MainActivity.Param[Index] & 0x7f;
		SliderVol[0].setProgress(Value);

		Index = MainActivity.PARAMINDEX.PARAM_MAINOUT_RVOL.ordinal()
				+ SWOffset;
		Value = MainActivity.Param[Index] & 0x7f;
		SliderVol[1].setProgress(Value);

		Index = MainActivity.PARAMINDEX.PARAM_SUROUT_LVOL.ordinal()
				+ SWOffset;
		Value = MainActivity.Param[Index] & 0x7f;
		SliderVol[2].setProgress(Value);

		Index = MainActivity.PARAMINDEX.PARAM_SUROUT_RVOL.ordinal()
				+ SWOffset;
		Value = MainActivity.Param[Index] & 0x7f;
		SliderVol[3].setProgress(Value);

		Index = MainActivity.PARAMINDEX.PARAM_COUT_VOL.ordinal() + SWOffset;
		Value = MainActivity.Param[Index] & 0x7f;
		SliderVol[4].setProgress(Value);

		Index = MainActivity.PARAMINDEX.PARAM_SWOUT_VOL.ordinal() + SWOffset;
		Value = MainActivity.Param[Index] & 0x7f;
		SliderVol[5].setProgress(Value);
	}
}
