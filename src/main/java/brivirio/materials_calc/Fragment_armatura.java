/*
 * Computes one of two values from a diameter picked in a spinner, a typed length and the density
 * text in tv_udel_ves, and passes it to MainActivity. With the toggle on, the typed value is
 * divided by a per-length factor and stored in MainActivity.gMetrov. With it off, the factor is
 * multiplied in and the result is stored in gVes. onStart looks up the activity's views and
 * preferences, and onResume relies on them to restore saved state, attach the listeners and
 * recalculate. onPause detaches those listeners and saves the spinner position and typed length.
 * Every listener ends in setResult_tubes.
 */
package brivirio.materials_calc;

import android.app.AlertDialog;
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
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class Fragment_armatura extends Fragment {
	
	//для спинера 
	Spinner spinner;
	FragmentSpinAdapter spinnerAdapter;
	AlertDialog aDialog;
	TextView tV_fr_ud_ves;
	TextView tV_main_ed;
	MySwitch tV_local_ed;
	View view;

	private EditText eT_tubes_dlina;
	MySwitch toggle;
	private SharedPreferences sharepref;
	/**
	 * d and l are zeroed in onStart. mmm comes from MainActivity.getMMM for the tV_local_ed state
	 * and is used only by the toggle-off formula.
	 */
	Double l, frRo,d,mmm;
	Boolean toggleFlag;
	
	/**
	 * TAGCon and TAGCon2 hold the toggle and tV_local_ed states in the activity's preferences,
	 * which Fragment_bulb reads too, so each fragment uses its own key strings.
	 */
	final String 	TAGCon 	= "armatura",//определяет прью 
	
					TAGCon2	= "2a2";
	 Double rez;
	TextView tV_tubes_diametr;
	
    GestureOverlayView gView;
    private GestureLibrary gLibrary;
    @Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_armatura, container, false);
	
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// onResume adds these listeners again, so without removing them here each pause and resume
		// would stack another text watcher and gesture listener.
		tV_fr_ud_ves.removeTextChangedListener(textwatcher);
		eT_tubes_dlina.removeTextChangedListener(textwatcher);
		 gView.removeAllOnGesturePerformedListeners();
		 toggle.setOnCheckedChangeListener(null); 
		 tV_local_ed.setOnCheckedChangeListener(null); 
		spinner.setOnItemSelectedListener(null);
		// Only the spinner position and typed length are saved here; the two switch states are
		// saved in their listeners as they change.
		Editor ed = sharepref.edit();
		ed.putInt("Arma1", spinner.getSelectedItemPosition());
		ed.putString("Arma2", eT_tubes_dlina.getText().toString());
		ed.apply();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);
		tV_fr_ud_ves.addTextChangedListener(textwatcher);
		eT_tubes_dlina.addTextChangedListener(textwatcher);
		 // State is restored before the switch listeners are attached, so restoring writes nothing
		 // back. The text watcher is already attached, so the setText two lines down triggers a
		 // recalculation with whatever mmm held before.
		 toggleFlag = sharepref.getBoolean(TAGCon, false); 
		 toggle.setChecked(toggleFlag);
		 spinner.setSelection(sharepref.getInt("Arma1", 0));
		 eT_tubes_dlina.setText(sharepref.getString("Arma2", ""));
		 tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
			mmm=MainActivity.getMMM(tV_local_ed.isChecked());
		    // If the gesture library fails to load, no gesture listener is added and the clear
		    // gesture does nothing.
		    if (gLibrary.load()) {
		        gView.addOnGesturePerformedListener(new OnGesturePerformedListener() {
		          
					@Override
		          public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
						ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
		            // Only the top prediction counts, and only with a score above 1.0. RToL
		            // empties the length field, and the watcher then shows 0 because an empty
		            // string fails to parse.
		            if (gestureList.size() > 0) {
		              Prediction gest = gestureList.get(0); 
		 			     if (gest.score>1.0) {
		            	String action=gestureList.get(0).name;
		              if ("RToL".equals(action)) {
		            	  try {
							eT_tubes_dlina.setText("");
							eT_tubes_dlina.requestFocus();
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
				// toggleFlag is set first because toggleCheck and setResult_tubes both read it.
				toggleFlag = isChecked;
				Editor ed = sharepref.edit();
				ed.putBoolean(TAGCon, toggleFlag);
				ed.apply();
				toggleCheck(toggleFlag);
				setResult_tubes();
			}
		});
		 spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

		  		@Override
		  		public void onItemSelected(AdapterView<?> parent, View view,
		  				int position, long id) {
		  			setResult_tubes();

		  		}

		  		@Override
		  		public void onNothingSelected(AdapterView<?> parent) {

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
		// This final recalculation runs once mmm and every listener are in place.
		toggleCheck(toggleFlag);
		setResult_tubes();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		d=l=0.;
		
			// Views are looked up through the activity, so each id resolves to the first match in
			// the whole activity hierarchy.
			eT_tubes_dlina=(EditText) this.getActivity().findViewById(R.id.et_svel_dlina);
		if (!C.isSystemKeyb) {
			MainActivity.mCustomKeyboard.registerEditText(eT_tubes_dlina);
		}
		spinner = (Spinner) getActivity().findViewById(R.id.spinner_armatura);
		// Each entry of R.array.armatura is parsed as the diameter in setResult_tubes, so an entry
		// that is not a plain number yields a result of 0.
		spinnerAdapter = new FragmentSpinAdapter(getActivity(), 
												R.layout.layoutspinfragment,R.id.tv_spin_fragment,
													getActivity().getResources()
													.getStringArray(R.array.armatura));
		spinner.setAdapter(spinnerAdapter);
		tV_fr_ud_ves=(TextView) this.getActivity().findViewById(R.id.tv_udel_ves);
		
		 gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
		    gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
		sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
		
		 toggle = (MySwitch)  getActivity().findViewById(R.id.toggleButton);
			tV_main_ed = (TextView) this.getActivity().findViewById(R.id.tv_result_ed);
			tV_local_ed = (MySwitch) this.getActivity().findViewById(R.id.tv_local_ed);
			// Sizes scale with MainActivity.sizeText. For example, 40 gives a minimum height of 20
			// for both switches, and widths of 40 for tV_local_ed and 120 for the toggle.
			tV_local_ed.setMinHeight((int)(MainActivity.sizeText*0.5));
			tV_local_ed.setMinWidth((int)(MainActivity.sizeText*1.0f));
			toggle.setMinHeight((int)(MainActivity.sizeText*0.5));
			toggle.setMinWidth((int)(MainActivity.sizeText*3.0f));
	}
	 /**
	  * Builds an HTML fragment with black font spans around the values and br line breaks:
	  * diameter with mm or in, toggle label, typed length with its unit, then the sum with
	  * MainActivity.tV_result and its unit.
	  */
	 public String getResult() {
	 		return getResources().getString(R.string.txt_tube_diametr) +
					" <font color=\"#000000\">"	+
					spinner.getSelectedItem().toString() +"</font> "+ 
					(C.isMetr?
						getResources().getString(R.string.txt_rus_mm)+"<br />":
						getResources().getString(R.string.txt_in)+"<br />")
	 					+
	 					toggle.getText().toString() +" <font color=\"#000000\">"	+
	 					eT_tubes_dlina.getText().toString() +"</font> "+ 
	 					tV_local_ed.getText().toString() +"<br />"+
	 					"\u2211 = "
	 		 			+"<font color=\"#000000\">"
	 					+ MainActivity.tV_result.getText().toString()+"</font> "+ tV_main_ed.getText().toString();
	 	}
	private void setResult_tubes(){
	
		// Both globals are reset, so at most one is nonzero after a successful pass, and both stay
		// 0 when parsing fails.
		MainActivity.gMetrov=MainActivity.gVes=0.;
			try {
				// Outside metric mode, the density text is divided by C.tnm3_1TOlbft3 before use.
				frRo=Double.parseDouble(tV_fr_ud_ves.getText().toString())
						/(C.isMetr?1.0:C.tnm3_1TOlbft3);
				l=Double.parseDouble(eT_tubes_dlina.getText().toString());
				d=Double.parseDouble(spinner.getSelectedItem().toString());
				if (toggleFlag) {
					// Example in metric mode: d=10 and frRo=7.85 give a factor of
					// 0.02466*25=0.6165, so l=1.233 yields 2.
					rez=(C.isMetr?1.0:C.funt_ves)*l/(0.02466*(d/2)*(d/2)*frRo/7.85);
				
					MainActivity.gMetrov=rez;	
				}
				else{
					// Example: d=10, l=2, mmm=1 and frRo=7.85 give 0.02466*25*2 = 1.233.
					rez=0.02466*(d/2.)*(d/2.)*l*mmm*frRo/7.85;
					MainActivity.gVes=rez;
					}
				
				MainActivity.setResult(rez);
			} catch (Exception e) {
				MainActivity.setResult(0.0);
			}

	}
	/**
	 * One watcher is shared by the density view and the length field, so any change to either
	 * recalculates.
	 */
	private TextWatcher textwatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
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
	 * With the toggle on, tV_local_ed becomes unclickable and shows txt_kg or txt_lb in both
	 * states. With it off, the switch is clickable with txt_rus_metrov or txt_ft off and
	 * txt_rus_mm or txt_in on, and its text is set to match the current checked state.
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
