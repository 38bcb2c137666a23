/*
 * Shows one row of a table of profiles chosen in a spinner. From the row's fifth numeric field, a
 * typed length and the density text, it computes a value in the same way as Fragment_armatura,
 * with that field in place of the diameter factor. The host must call checkTubes with the rows, an
 * image resource and four labels before onStart, because onStart builds the spinner from fieldsC
 * and the labels from fieldsName; the layout id comes from the fragment arguments. onStart also
 * attaches the spinner listener, and onResume restores the switch states and attaches the rest.
 * Each recalculation also refreshes four dimension views from the selected row.
 */
package brivirio.materials_calc;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class Fragment_bulb extends Fragment {

	/**
	 * Preference keys for the toggle and tV_local_ed states, distinct from the ones
	 * Fragment_armatura uses in the same activity preferences.
	 */
	final String TAGCon = "bulb", //определяет прью
			TAGCon2 = "2bulb2";
	Double l, frRo, mmm;
	Boolean toggleFlag;
	public Spinner spinMain;
	TextView tV_fr_ud_ves;
	TextView tV_main_ed;
	MySwitch tV_local_ed;
	Double massa;
	/**
	 * Index of the selected row in fieldsC. It is kept on the instance, so it survives a stop and
	 * restart of this fragment.
	 */
	Integer num;
	/**
	 * fieldsC rows are "~"-separated, with the label first. fieldsName supplies the four captions
	 * set in onStart.
	 */
	public String[] fieldsC, fieldsName;
	MySwitch toggle;
	private EditText eT_dlina;

	private SharedPreferences sharepref;
	ImageView iV;
	int iv;
	GestureOverlayView gView;
	private GestureLibrary gLibrary;
	FragmentSpinAdapter spin_adapt;

	/**
	 * Keeps the text before the first "~" of each row as the spinner label, e.g. "A~1~2" gives
	 * "A". A row with no "~" is kept whole.
	 */
	private String[] spinFromArray(String[] s1) {
		String[] tmp = new String[s1.length];
		for (int i = 0; i < s1.length; i++) {
			tmp[i] = s1[i].split("~")[0];
		}
		return tmp;

	}

	/**
	 * May be called before onStart. spinMain is then still null, so building the adapter throws
	 * and the exception is swallowed, and onStart builds the adapter later from the stored fields.
	 */
	public void checkTubes(String[] fields_b, int iv, String[] fieldsName) {

		this.fieldsC = fields_b;
		this.iv = iv;
		this.fieldsName = fieldsName;
		try {
			spin_adapt = new FragmentSpinAdapter(this.getActivity(),
					R.layout.layoutspinfragment, R.id.tv_spin_fragment, spinFromArray(fieldsC));

			spinMain.setAdapter(spin_adapt);
			
		} catch (Exception e) {
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout id comes from the arguments under C.imageBundleId. Without arguments this returns null
		// and the fragment shows no view.
		View fragmentView = null;
		try {
			fragmentView = inflater.inflate(this.getArguments().getInt(C.imageBundleId),
					container, false);
		} catch (Exception e) {
		}
		return fragmentView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	
	}
	@Override
	public void onPause() {
		// The spinner listener is set in onStart and is not removed here. Unlike
		// Fragment_armatura, nothing is saved on pause.
		super.onPause();

		tV_fr_ud_ves.removeTextChangedListener(textwatcher);
		eT_dlina.removeTextChangedListener(textwatcher);
		gView.removeAllOnGesturePerformedListeners();
		toggle.setOnCheckedChangeListener(null); 
		 tV_local_ed.setOnCheckedChangeListener(null); 
	}

	@Override
	public void onResume() {
		super.onResume();
		// The four ids in tV_mmIn are handed to MainActivity.setMmIn along with the mm and in
		// string ids.
		MainActivity.setMmIn(getActivity(), tV_mmIn,R.string.txt_rus_mm,R.string.txt_in);
		MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);
		tV_fr_ud_ves.addTextChangedListener(textwatcher);
		eT_dlina.addTextChangedListener(textwatcher);
		// Switch states are restored before their listeners are attached, so restoring does not
		// write to the preferences.
		toggleFlag = sharepref.getBoolean(TAGCon, false);
		toggle.setChecked(toggleFlag);
		tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
		mmm=MainActivity.getMMM(tV_local_ed.isChecked());
		
		
	    if (gLibrary.load()) {
	        gView.addOnGesturePerformedListener(new OnGesturePerformedListener() {
	          
				@Override
	          public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
					ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
	            // Only the top prediction with a score above 1.0 counts. RToL clears the length
	            // field, and the text watcher then shows 0.
	            if (gestureList.size() > 0) {
	              Prediction gest = gestureList.get(0); 
	 			     if (gest.score>1.0) {
	            	String action=gestureList.get(0).name;
	              if ("RToL".equals(action)) {
	            	  try {
	            		  eT_dlina.setText("");
	            		  eT_dlina.requestFocus();
						} catch (Exception e) {
						}
	              } 
	              }
	            }
	          }
	        });
	      }

		toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// toggleFlag is updated first because toggleCheck and setResult_tubes read the
				// field.
				toggleFlag = isChecked;
				Editor ed = sharepref.edit();
				ed.putBoolean(TAGCon, toggleFlag);
				ed.apply();
				toggleCheck(toggleFlag);
				setResult_tubes();
			}
		});
		tV_local_ed.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Editor ed = sharepref.edit();
				ed.putBoolean(TAGCon2, isChecked);
				ed.apply();
				mmm=MainActivity.getMMM(tV_local_ed.isChecked());
				setResult_tubes();
			}
		});
		
		// Recalculates once mmm and all listeners are set.
		toggleCheck(toggleFlag);
		setResult_tubes();

	}

	@Override
	public void onStart() {
		super.onStart();
		massa = l = 0.;
		// num starts at 0, so the first row is used until the spinner reports a selection; a restart
		// keeps the row picked before.
		if (num == null) num = 0;
		spinMain = (Spinner) getActivity().findViewById(R.id.main_spinner);

			// Built from fieldsC, so checkTubes must already have run. setSelection(num) puts back
			// the row chosen before a restart.
			spin_adapt = new FragmentSpinAdapter(this.getActivity(),
					R.layout.layoutspinfragment, R.id.tv_spin_fragment, spinFromArray(fieldsC));

			spinMain.setAdapter(spin_adapt);
			spinMain.setSelection(num);

		eT_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
		if (!C.isSystemKeyb) {
			MainActivity.mCustomKeyboard.registerEditText(eT_dlina);
		}
		((TextView) getActivity().findViewById(R.id.tv_tx_b1))
				.setText(fieldsName[0]);
		((TextView) getActivity().findViewById(R.id.tv_tx_b2))
				.setText(fieldsName[1]);
		((TextView) getActivity().findViewById(R.id.tv_tx_b3))
				.setText(fieldsName[2]);
		((TextView) getActivity().findViewById(R.id.tv_tx_b4))
				.setText(fieldsName[3]);

		iV = (ImageView) getActivity().findViewById(R.id.iv_main);
		gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
		gLibrary = GestureLibraries.fromRawResource(getActivity(),
				R.raw.gestures);
		// iv is the image resource id passed through checkTubes.
		iV.setImageResource(iv);
		tV_fr_ud_ves = (TextView) this.getActivity().findViewById(
				R.id.tv_udel_ves);
		sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
		toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
		tV_main_ed = (TextView) this.getActivity().findViewById(
				R.id.tv_result_ed);
		tV_local_ed = (MySwitch) this.getActivity().findViewById(
				R.id.tv_local_ed);
		// For example, a MainActivity.sizeText of 40 gives minimum heights of 20 and widths of 40
		// and 120.
		tV_local_ed.setMinHeight((int) (MainActivity.sizeText * 0.5));
		tV_local_ed.setMinWidth((int) (MainActivity.sizeText * 1.0f));
		toggle.setMinHeight((int) (MainActivity.sizeText * 0.5));
		toggle.setMinWidth((int) (MainActivity.sizeText * 3.0f));

		spinMain.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// num is stored before recalculating because setResult_tubes reads the row through
				// it.
				num = position;
				setResult_tubes();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				num = 1;
			}
		});
	}

	/**
	 * Ids of the four unit captions next to the dimension values.
	 */
	final int[] tV_mmIn = { R.id.tv_mm_bulb1, R.id.tv_mm_bulb2,
			R.id.tv_mm_bulb3, R.id.tv_mm_bulb4 };

	/**
	 * HTML fragment: the row label, toggle label, typed length with its unit, then the sum from
	 * MainActivity.tV_result and its unit.
	 */
	public String getResult() {
		return "<font color=\"#000000\">    " + spinMain.getSelectedItem().toString() + "</font> <br />" +
				toggle.getText().toString() +
				 " <font color=\"#000000\">"+
				eT_dlina.getText().toString() +
				"</font> " + tV_local_ed.getText().toString() +
			"<br />"	+ "\u2211 = "+"<font color=\"#000000\">"+
						MainActivity.tV_result.getText().toString()+ "</font> " + 
						tV_main_ed.getText().toString();
	}

	/**
	 * Each row is split on "~": fields 1 to 4 are dimensions, shown with two decimals and
	 * multiplied by C.inch_verte outside metric mode. Field 5 is massa, read as it is.
	 * These parses sit outside the try, so a row with fewer than six numeric fields throws out of
	 * this method.
	 */
	protected void setResult_tubes() {
		// Both globals start at 0 on each pass, so a failed parse leaves both at 0.
		MainActivity.gMetrov=MainActivity.gVes=0.;
		try {
			// A bad density falls back to 0.0 instead of aborting, so the dimension views below
			// are still refreshed.
			frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString())
					/ (C.isMetr ? 1.0 : C.tnm3_1TOlbft3);
		} catch (Exception e) {
			frRo = 0.0;
		}
		((TextView) getActivity().findViewById(R.id.tv_b1)).setText(String
				.format("%.2f",
						(Double.parseDouble(fieldsC[num].split("~")[1]) * (C.isMetr ? 1
								: C.inch_verte))));
		((TextView) getActivity().findViewById(R.id.tv_b2)).setText(String
				.format("%.2f",
						(Double.parseDouble(fieldsC[num].split("~")[2]) * (C.isMetr ? 1
								: C.inch_verte))));
		((TextView) getActivity().findViewById(R.id.tv_b3)).setText(String
				.format("%.2f",
						(Double.parseDouble(fieldsC[num].split("~")[3]) * (C.isMetr ? 1
								: C.inch_verte))));
		((TextView) getActivity().findViewById(R.id.tv_b4)).setText(String
				.format("%.2f",
						(Double.parseDouble(fieldsC[num].split("~")[4]) * (C.isMetr ? 1
								: C.inch_verte))));
		// Example: row "X~100~50~5~7~3.14" gives massa = 3.14.
		massa = Double.parseDouble(fieldsC[num].split("~")[5]);
		// Only the length parse and the arithmetic are guarded; an empty or non-numeric length
		// falls to the catch.
		try {
			l = Double.parseDouble(eT_dlina.getText().toString());
			if (toggleFlag) {
				// Example in metric mode: massa=3.14, frRo=7.85 and l=6.28 give 6.28/3.14 = 2.
				MainActivity.gMetrov=(C.isMetr ? 1 :C.funt_ves) *l/ (massa * 1.0 * frRo/ 7.85);		
			}
			else {
				// Example: massa=3.14, mmm=1, l=2 and frRo=7.85 give 6.28.
				MainActivity.gVes=massa * mmm * l *frRo/7.85;
			}
			// Passes the same value just stored in gMetrov or gVes.
			MainActivity.setResult(toggleFlag ? (C.isMetr ? 1
					: C.funt_ves) * l / (massa * 1.0 * frRo / 7.85)
					: massa * mmm * l * frRo / 7.85);

		} catch (Exception e) {
			MainActivity.setResult(0.0);
		}
	}

	/**
	 * Shared by the density view and the length field, so an edit to either recalculates.
	 */
	protected TextWatcher textwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			setResult_tubes();
		}
	};

	/**
	 * Same unit handling as Fragment_armatura. With the toggle on, tV_local_ed is locked to txt_kg
	 * or txt_lb. With it off, it is clickable, and its text follows its checked state between
	 * txt_rus_metrov or txt_ft and txt_rus_mm or txt_in.
	 */
	protected void toggleCheck(Boolean togFlag) {
		MainActivity.setToggleTnKg(togFlag);
		if (togFlag) {
			MainActivity.bT_v.setVisibility(View.INVISIBLE);
			tV_local_ed.setClickable(false);
			tV_local_ed.setTextOff((C.isMetr?getResources().getString(R.string.txt_kg):
				getResources().getString(R.string.txt_lb)));
			tV_local_ed.setTextOn((C.isMetr?getResources().getString(R.string.txt_kg):
				getResources().getString(R.string.txt_lb)));
			tV_local_ed.setText((C.isMetr?getResources().getString(R.string.txt_kg):
				getResources().getString(R.string.txt_lb)));
		} else {
			MainActivity.bT_v.setVisibility(View.VISIBLE);
			tV_local_ed.setClickable(true);
			tV_local_ed.setTextOff(C.isMetr?
					getResources().getString(R.string.txt_rus_metrov):getResources().getString(R.string.txt_ft));
			tV_local_ed.setTextOn(C.isMetr?
					getResources().getString(R.string.txt_rus_mm):getResources().getString(R.string.txt_in));
		if (tV_local_ed.isChecked()) {
			tV_local_ed.setText(C.isMetr?
					getResources().getString(R.string.txt_rus_mm):getResources().getString(R.string.txt_in));
		}
		else
			tV_local_ed.setText(C.isMetr?
					getResources().getString(R.string.txt_rus_metrov):getResources().getString(R.string.txt_ft));
		}
		
	}
}
