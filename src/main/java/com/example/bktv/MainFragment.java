/*
 * Builds the main control page: volume, effect, feedback and pitch sliders, six exclusive mode
 * toggles, and previous, play/pause and next buttons. User changes are written into the shared
 * MainActivity.Param array and sent with MainActivity.DoTx. updateMain and updateMainVol0 work the
 * other way, copying Param back into the widgets. The widgets live in static fields that
 * onCreateView replaces, so it must run before any listener or update method touches them. The
 * OldSlider fields and the comparison against Param keep a refresh from Param from being sent back
 * out.
 */
package com.example.bktv;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

public class MainFragment extends Fragment {
	
	/**
	 * Static, so every instance shares them and they point at whatever onCreateView inflated last.
	 */
	static public TextView MusicVolText;
	static public TextView MicVolText;
	static public TextView FxVolText;
	static public TextView PitchText;
	static public TextView FbxText;
	
	static public SeekBar SliderMusicVol;
	static public SeekBar SliderMicVol;
	static public SeekBar SliderFxVol;
	static public SeekBar SliderPitch;
	static public SeekBar SliderFbx;
	
	static public ToggleButton[] BtnMode=new ToggleButton[6];
	static public Button BtnPrev;
	static public Button BtnPP;
	static public Button BtnNext;
	
	int index;
	
	/**
	 * Last position each slider branch handled, used to drop repeated callbacks for the same
	 * position.
	 */
	public static int OldSlider_musicvol;
	public static int OldSlider_micvol;
	public static int OldSlider_fxvol;
	public static int OldSliderFbx;
	public static int OldSliderPitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.main_layout, container, false);

    	Log.i("lct_tag","-----------Mainpage onCreateView");
    	
		MusicVolText = view.findViewById(R.id.MusicVol);
		MicVolText = view.findViewById(R.id.MicVol);
		FxVolText = view.findViewById(R.id.FxVol);
		FbxText = view.findViewById(R.id.fbx);
		PitchText = view.findViewById(R.id.pitch);

		SliderMusicVol = view.findViewById(R.id.seekBar_musicvol);

		SliderMicVol = view.findViewById(R.id.seekBar_micvol);

		SliderFxVol = view.findViewById(R.id.seekBar_fxvol);

		SliderFbx = view.findViewById(R.id.seekBar_fbx);
		
		SliderPitch = view.findViewById(R.id.seekBar_pitch);

		// Volumes run 0 to 84, feedback 0 to 4 and pitch 0 to 14, all small enough to survive the
		// byte cast when stored in Param.
		SliderMusicVol.setMax(84);
		SliderMicVol.setMax(84);
		SliderFxVol.setMax(84);
		SliderFbx.setMax(4);
		SliderPitch.setMax(14);
		
		// Reset so the first non-zero position reported after inflation counts as new.
		OldSlider_musicvol = 0;
		OldSlider_micvol = 0;
		OldSlider_fxvol = 0;
		OldSliderFbx = 0;
		OldSliderPitch = 0;

		SliderMusicVol.setOnSeekBarChangeListener(seekListener);
		SliderMicVol.setOnSeekBarChangeListener(seekListener);
		SliderFxVol.setOnSeekBarChangeListener(seekListener);
		SliderFbx.setOnSeekBarChangeListener(seekListener);
		SliderPitch.setOnSeekBarChangeListener(seekListener);
    	
		BtnMode[0] = view.findViewById(R.id.btn_mode0);
		BtnMode[1] = view.findViewById(R.id.btn_mode1);
		BtnMode[2] = view.findViewById(R.id.btn_mode2);
		BtnMode[3] = view.findViewById(R.id.btn_mode3);
		BtnMode[4] = view.findViewById(R.id.btn_mode4);
		BtnMode[5] = view.findViewById(R.id.btn_mode5);
		
		for (index=0; index<6; index++) {
			BtnMode[index].setOnClickListener(ModeBtnListener);
		}
		
		BtnPrev = view.findViewById(R.id.btn_prev);
		BtnPrev.setOnClickListener(PrevBtnListener);
		
		BtnPP = view.findViewById(R.id.btn_pp);
		BtnPP.setOnClickListener(PPBtnListener);
		
		BtnNext = view.findViewById(R.id.btn_next);
		BtnNext.setOnClickListener(NextBtnListener);
		
		// The play/pause state is kept in the tag as 0 or 1. It must be set here because the click
		// listener and update_pp unbox it, and a missing tag would throw.
		BtnPP.setTag(0);
		
        return view;
    }
    
	/**
	 * Makes the six toggles act like radio buttons, and the array position becomes the mode
	 * number.
	 */
	private View.OnClickListener ModeBtnListener = new View.OnClickListener() {

		int index;
		int Old_usermode;
		
		public void onClick(View arg0) {
			
			Old_usermode=0;
			
			for (index=0; index<6; index++) {
				if(arg0.equals(BtnMode[index])) {
					// A ToggleButton flips itself on click, so clicking the active mode would
					// uncheck it; this forces it back on.
					if(BtnMode[index].isChecked()==false) {
						BtnMode[index].setChecked(true);
					}
					Old_usermode=index;
				} else {
					if(BtnMode[index].isChecked()==true) {
						BtnMode[index].setChecked(false);
					}
				}
			}
			
			MainActivity.Param_usermode=Old_usermode;
			
			((MainActivity) getActivity()).DoTx(1, 0 ,Old_usermode);
		}
	};
    
	/**
	 * Previous, play/pause and next all send command 6 and differ only in the last argument: 0, 2
	 * and 1.
	 */
	private View.OnClickListener PrevBtnListener = new View.OnClickListener() {

		public void onClick(View arg0) {
			((MainActivity) getActivity()).DoTx(6, 0,0);
		}

	};
    
	private View.OnClickListener PPBtnListener = new View.OnClickListener() {

		int pp_mode;

		public void onClick(View arg0) {

			pp_mode = (Integer)BtnPP.getTag();
			
			if(pp_mode==0) {
				pp_mode=1;
			} else {
				pp_mode=0;
			}
			
			// The icon changes locally first, and the same command is sent whichever state
			// results.
			update_pp(pp_mode);
			
			((MainActivity) getActivity()).DoTx(6, 0, 2);
		}

	};
	
	private View.OnClickListener NextBtnListener = new View.OnClickListener() {

		public void onClick(View arg0) {
			
			((MainActivity) getActivity()).DoTx(6, 0, 1);
		}

	};
	
	/**
	 * Stores pp_mode in the tag and picks the matching background from MainActivity.resid_pp_btn,
	 * so pp_mode must be a valid index there. It does nothing if the tag already matches.
	 */
	public void update_pp(int pp_mode) {
		
		if( (Integer)BtnPP.getTag()!=pp_mode) {
			BtnPP.setTag(pp_mode);
			BtnPP.setBackgroundResource(MainActivity.resid_pp_btn[pp_mode]);
		}
	}
	
	/**
	 * One listener serves all five sliders by comparing the source with each static SeekBar. Each
	 * branch filters repeats, updates the label, stores into Param and sends, in that order.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar arg0) {
		}

		public void onStartTrackingTouch(SeekBar arg0) {
		}

		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			int Index;
			int Value = 0;

			if (arg0.equals(SliderMusicVol))
			{
				Index=MainActivity.PARAMINDEX.PARAM_MUSIC_VOL.ordinal();
				
				// user drags are capped at the configured maximum
				if (arg2) {
					// The cap comes from Param, not setMax, so with a stored maximum of 60 a drag
					// to 70 is pushed back to 60; setProgress from updateMain is not capped.
					Value=MainActivity.Param[MainActivity.PARAMINDEX.PARAM_MUSIC_MAX.ordinal()];
					if (arg1>Value) {
						SliderMusicVol.setProgress(Value);
						arg1 = Value;
					}
				}

				// The setProgress above calls this listener again with the same value, and this
				// check ends that second pass.
				if(arg1==OldSlider_musicvol)
				{
					return;
				}
				OldSlider_musicvol = arg1;
				
				MusicVolText.setText(String.valueOf(arg1));
				
				// If Param already holds the value, as after updateMain, only the label changes
				// and nothing is sent.
				if(arg1==MainActivity.Param[Index])
				{
					return;
				}

				MainActivity.Param[Index] = (byte) arg1;

				((MainActivity) getActivity()).DoTx(2, 0, 0);
			}
			else if (arg0.equals(SliderMicVol))
			{
				Index=MainActivity.PARAMINDEX.PARAM_MIC_VOL.ordinal();
				
				// user drags are capped at the configured maximum
				if (arg2) {
					Value=MainActivity.Param[MainActivity.PARAMINDEX.PARAM_MIC_MAX.ordinal()];
					if (arg1>Value) {
						SliderMicVol.setProgress(Value);
						arg1 = Value;
					}
				}

				if(arg1==OldSlider_micvol)
				{
					return;
				}
				OldSlider_micvol = arg1;
				
				MicVolText.setText(String.valueOf(arg1));
				
				if(arg1==MainActivity.Param[Index])
				{
					return;
				}

				MainActivity.Param[Index] = (byte) arg1;

				((MainActivity) getActivity()).DoTx(5, 0, 0);
			}
			else if (arg0.equals(SliderFxVol))
			{
				Index=MainActivity.PARAMINDEX.PARAM_FX_VOL.ordinal();

				if(arg1==OldSlider_fxvol)
				{
					return;
				}
				OldSlider_fxvol = arg1;
				
				FxVolText.setText(String.valueOf(arg1));
				
				if(arg1==MainActivity.Param[Index])
				{
					return;
				}

				MainActivity.Param[Index] = (byte) arg1;

				((MainActivity) getActivity()).DoTx(9, 0, 0);
			}
			else if (arg0.equals(SliderFbx))
			{
				Index = MainActivity.PARAMINDEX.PARAM_FBX_LEVEL.ordinal();
				if (arg1 == OldSliderFbx) {
					return;
				}
				OldSliderFbx = arg1;
				
				FbxText.setText(String.valueOf(arg1));
				
				if(arg1==MainActivity.Param[Index])
				{
					return;
				}
				
				MainActivity.Param[Index] = (byte) arg1;

				((MainActivity) getActivity()).DoTx(5, 0, 0);
			}

			else if (arg0.equals(SliderPitch))
			{
				Index=MainActivity.PARAMINDEX.PARAM_MUSIC_PITCH.ordinal();

				if(arg1==OldSliderPitch)
				{
					return;
				}
				
				OldSliderPitch = arg1;
				
				// slider position 7 is the original key
				if(arg1<7) {
					// Position 4 shows "b3", 7 shows "0" and 10 shows "#3".
					PitchText.setText(String.format("b%d", 7-arg1));
				} else if(arg1==7) { 
					PitchText.setText("0");	
				} else {
					PitchText.setText(String.format("#%d", arg1-7));	
				}
				
				
				if(arg1==MainActivity.Param[Index])
				{
					return;
				}
				
				MainActivity.Param[Index] = (byte) arg1;

				((MainActivity) getActivity()).DoTx(2, 0, 0);
			}
		}
	};

	/**
	 * Refreshes only the music and microphone sliders. The listener then updates their labels but
	 * sends nothing, because the values already match Param.
	 */
	public void updateMainVol0() {

		int Value;

		Value = MainActivity.Param[MainActivity.PARAMINDEX.PARAM_MUSIC_VOL
				.ordinal()];
		
		SliderMusicVol.setProgress(Value);
		
		Value = MainActivity.Param[MainActivity.PARAMINDEX.PARAM_MIC_VOL
				.ordinal()];
		
		SliderMicVol.setProgress(Value);
	}

	/**
	 * Pushes every main-page value from Param into the widgets, including the mode toggles from
	 * Param_usermode. Each setProgress that moves a slider runs the listener, which updates labels
	 * and OldSlider fields without sending.
	 */
	public void updateMain() {
			int Value;
			int Index;
			
			Value = MainActivity.Param[MainActivity.PARAMINDEX.PARAM_MUSIC_VOL
					.ordinal()];
			
			SliderMusicVol.setProgress(Value);

			Value = MainActivity.Param[MainActivity.PARAMINDEX.PARAM_MIC_VOL
					.ordinal()];

			SliderMicVol.setProgress(Value);

			Value = MainActivity.Param[MainActivity.PARAMINDEX.PARAM_FX_VOL
					.ordinal()];

			SliderFxVol.setProgress(Value);

			for (Index = 0; Index < 6; Index++) {
				if (MainActivity.Param_usermode == Index) {
					if(BtnMode[Index].isChecked()==false) {
						BtnMode[Index].setChecked(true);
					}
				} else {
					if(BtnMode[Index].isChecked()==true) {
						BtnMode[Index].setChecked(false);
					}
				}
			}

			Value = MainActivity.Param[MainActivity.PARAMINDEX.PARAM_FBX_LEVEL
					.ordinal()];

			SliderFbx.setProgress(Value);

			Value = MainActivity.Param[MainActivity.PARAMINDEX.PARAM_MUSIC_PITCH
					.ordinal()];
			SliderPitch.setProgress(Value);
	}
}
