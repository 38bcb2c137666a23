/*
 * Computes either the mass of a bent channel-shaped profile from its height, wall thickness,
 * flange width, inner bend radius and length, or the length that a given mass of that profile has.
 * Views are looked up in onStart, then listeners are attached and saved inputs restored in
 * onResume, and in onPause the listeners are detached and the inputs saved; onStart must run
 * before onResume because the latter uses every field it assigns. Every input edit, toggle change
 * or gesture ends in setResult_tubes, which writes the result and MainActivity.gMetrov or gVes
 * through MainActivity's static members. The toggle picks the mode, and toggleCheck relabels the
 * length unit switch to match.
 */
package brivirio.materials_calc;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class Fragment_svel extends Fragment {
	/**
	 * The five input fields stay null until onStart, so methods that touch them before then must
	 * tolerate a NullPointerException.
	 */
	private EditText eT_svel_vysota, eT_svel_tolshina, eT_svel_dlina, eT_svel_radius, eT_svel_dl_polk;
	private GestureLibrary gLibrary;
	private SharedPreferences sharepref;

	TextView tV_fr_ud_ves, tV_main_ed;
	MySwitch tV_local_ed;
	ImageView iV;
	GestureOverlayView gView;
	MySwitch toggle;
	Boolean toggleFlag;
	/**
	 * Geometry values are kept in millimetres after conversion; l is a length in weight mode and a
	 * mass in length mode.
	 */
	Double frRo, h, s, l, lpol, rvn, rez, mmm;

	public int checktubes;
	/**
	 * Image resource shown in iV; it is applied in onStart, so checkTubes must set it before the
	 * fragment starts.
	 */
	int iv_r;
	final String TAGCon = "svel";
	final String TAGCon2 = "2svel2";
	final int[] tV_mmIn = new int[] { R.id.tv_sv_mm1, R.id.tv_sv_mm2, R.id.tv_sv_mm3, R.id.tv_sv_mm4 };

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_svel, container, false);
	}

	/**
	 * Stores the variant and image, then clears all inputs; the empty try/catch absorbs the
	 * NullPointerException thrown when this runs before onStart has bound the fields.
	 */
	public void checkTubes(int ch, int iv) {
		checktubes = ch;
		iv_r = iv;
		try {
			eT_svel_vysota.setText("");
			eT_svel_tolshina.setText("");
			eT_svel_radius.setText("");
			eT_svel_dlina.setText("");
			eT_svel_dl_polk.setText("");
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Listeners are removed first so the saving below and any later programmatic edits do not
		// trigger recalculation through a detached fragment.
		tV_fr_ud_ves.removeTextChangedListener(textwatcher);
		eT_svel_vysota.removeTextChangedListener(textwatcher);
		eT_svel_tolshina.removeTextChangedListener(textwatcher);
		eT_svel_radius.removeTextChangedListener(textwatcher);
		eT_svel_dlina.removeTextChangedListener(textwatcher);
		eT_svel_dl_polk.removeTextChangedListener(textwatcher);
		gView.removeAllOnGesturePerformedListeners();
		toggle.setOnCheckedChangeListener(null);
		tV_local_ed.setOnCheckedChangeListener(null);

		try {
			SharedPreferences.Editor ed = sharepref.edit();
			ed.putString("svel_vysota", eT_svel_vysota.getText().toString());
			ed.putString("svel_tolshina", eT_svel_tolshina.getText().toString());
			ed.putString("svel_radius", eT_svel_radius.getText().toString());
			ed.putString("svel_dlina", eT_svel_dlina.getText().toString());
			ed.putString("svel_dl_polk", eT_svel_dl_polk.getText().toString());
			ed.apply();
		} catch (Exception e) {
		}

		// Recomputes once more so MainActivity holds the result for the inputs just saved.
		setResult_tubes();
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.setMmIn(getActivity(), tV_mmIn, R.string.txt_rus_mm, R.string.txt_in);
		MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);
		// Watchers are attached before the saved text is restored, so each restored field triggers
		// setResult_tubes.
		tV_fr_ud_ves.addTextChangedListener(textwatcher);
		eT_svel_vysota.addTextChangedListener(textwatcher);
		eT_svel_tolshina.addTextChangedListener(textwatcher);
		eT_svel_radius.addTextChangedListener(textwatcher);
		eT_svel_dlina.addTextChangedListener(textwatcher);
		eT_svel_dl_polk.addTextChangedListener(textwatcher);

		toggleFlag = sharepref.getBoolean(TAGCon, false);
		// The toggle listener is attached later, so this restore does not write the preference
		// back or recompute.
		toggle.setChecked(toggleFlag);

		eT_svel_vysota.setText(sharepref.getString("svel_vysota", ""));
		eT_svel_tolshina.setText(sharepref.getString("svel_tolshina", ""));
		eT_svel_radius.setText(sharepref.getString("svel_radius", ""));
		eT_svel_dlina.setText(sharepref.getString("svel_dlina", ""));
		eT_svel_dl_polk.setText(sharepref.getString("svel_dl_polk", ""));

		tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
		mmm = MainActivity.getMMM(tV_local_ed.isChecked());

		// The gesture listener is only installed when the raw gesture resource loads.
		if (gLibrary.load()) {
			gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
				public void onGesturePerformed(final GestureOverlayView overlay, final Gesture gesture) {
					ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);

					if (gestureList.size() > 0) {
						final Prediction gest = gestureList.get(0);
						// Only the best prediction counts, and only when its score exceeds 1.0; a
						// right-to-left swipe clears every input and returns focus to the height
						// field.
						if (gest.score > 1.0) {
							String action = gestureList.get(0).name;
							if ("RToL".equals(action)) {
								try {
									eT_svel_vysota.setText("");
									eT_svel_tolshina.setText("");
									eT_svel_radius.setText("");
									eT_svel_dlina.setText("");
									eT_svel_dl_polk.setText("");
									eT_svel_vysota.requestFocus();
								} catch (Exception e) {
								}
							}
						}
					}
				}
			});
		}

		// Flipping the mode persists it under TAGCon, relabels units through toggleCheck and
		// recomputes.
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				toggleFlag = isChecked;
				SharedPreferences.Editor ed = sharepref.edit();
				ed.putBoolean(TAGCon, toggleFlag);
				ed.apply();
				toggleCheck(toggleFlag);
				setResult_tubes();
			}
		});

		// The unit switch persists its state under TAGCon2 and refreshes the length multiplier mmm
		// before recomputing.
		tV_local_ed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor ed = sharepref.edit();
				ed.putBoolean(TAGCon2, isChecked);
				ed.apply();
				mmm = MainActivity.getMMM(tV_local_ed.isChecked());
				setResult_tubes();
			}
		});
		// Runs after all state is restored so labels and the result match the persisted mode and
		// units.
		toggleCheck(toggleFlag);
		setResult_tubes();
	}


	@Override
	public void onStart() {
		super.onStart();
		// Resetting the cached values keeps stale numbers from an earlier session out of any
		// calculation before inputs are parsed.
		rez = l = rvn = lpol = h = s = 0.0;

		eT_svel_vysota = (EditText) getActivity().findViewById(R.id.et_svel_visota);
		eT_svel_dl_polk = (EditText) getActivity().findViewById(R.id.et_svel_shirina);
		eT_svel_radius = (EditText) getActivity().findViewById(R.id.et_svel_radius);
		eT_svel_tolshina = (EditText) getActivity().findViewById(R.id.et_svel_tolshina);
		eT_svel_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
		// With the in-app keyboard enabled, every input must be registered with it or it will not
		// open for that field.
		if (!C.isSystemKeyb) {
			MainActivity.mCustomKeyboard.registerEditText(eT_svel_vysota);
			MainActivity.mCustomKeyboard.registerEditText(eT_svel_dl_polk);
			MainActivity.mCustomKeyboard.registerEditText(eT_svel_radius);
			MainActivity.mCustomKeyboard.registerEditText(eT_svel_tolshina);
			MainActivity.mCustomKeyboard.registerEditText(eT_svel_dlina);
		}
		tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
		iV = (ImageView) getActivity().findViewById(R.id.imageView);
		gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
		gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
		iV.setImageResource(iv_r);
		// Activity-level preferences, so the keys are shared with other fragments of the same
		// activity.
		sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
		toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
		tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
		tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);
		tV_local_ed.setMinHeight((int) (MainActivity.sizeText * 0.5));
		tV_local_ed.setMinWidth((int) (MainActivity.sizeText * 1.0F));
		toggle.setMinHeight((int) (MainActivity.sizeText * 0.5));
		toggle.setMinWidth((int) (MainActivity.sizeText * 3.0F));
	}


	/**
	 * Builds an HTML summary of the inputs with their unit labels, followed by the current result
	 * from MainActivity.tV_result.
	 */
	public String getResult() {
		return getResources().getString(R.string.txt_vysota_svel) + " <font color=\"#000000\">" + eT_svel_vysota.getText().toString() + "</font> " + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in)) + "<br />"
				+ getResources().getString(R.string.txt_polka_tolsh) + " <font color=\"#000000\">" + eT_svel_tolshina.getText().toString() + "</font> " + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in)) + "<br />"
				+ getResources().getString(R.string.txt_shirina_polok) + " <font color=\"#000000\">" + eT_svel_dl_polk.getText().toString() + "</font> " + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in)) + "<br />"
				+ getResources().getString(R.string.txt_radius_vnutr) + " <font color=\"#000000\">" + eT_svel_radius.getText().toString() + "</font> " + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in)) + "<br />"
				+ toggle.getText().toString() + " <font color=\"#000000\">" + eT_svel_dlina.getText().toString() + "</font> " + tV_local_ed.getText().toString() + "<br />"
				+ "\u2211 = " + "<font color=\"#000000\">" + MainActivity.tV_result.getText().toString() + "</font> " + tV_main_ed.getText().toString();
	}

	/**
	 * Any text change in an input or in the density view recomputes the result.
	 */
	protected TextWatcher textwatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			setResult_tubes();
		}
	};

	protected void setResult_tubes() {
		// Both globals are zeroed first so that a failed or negative calculation leaves neither
		// holding an old value.
		MainActivity.gMetrov = MainActivity.gVes = 0.0;
		try {
			// An empty or non-numeric field makes parseDouble throw, and the catch below reports
			// 0.0 instead.
			frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString()) / ((C.isMetr) ? 1.0 : C.tnm3_1TOlbft3);
			// Non-metric inputs are scaled by C.inches, and the density is divided by
			// C.tnm3_1TOlbft3 before use.
			h = ((C.isMetr) ? 1.0 : C.inches) * Double.parseDouble(eT_svel_vysota.getText().toString());
			s = ((C.isMetr) ? 1.0 : C.inches) * Double.parseDouble(eT_svel_tolshina.getText().toString());
			lpol = ((C.isMetr) ? 1.0 : C.inches) * Double.parseDouble(eT_svel_dl_polk.getText().toString());
			l = Double.parseDouble(eT_svel_dlina.getText().toString());
			rvn = ((C.isMetr) ? 1.0 : C.inches) * Double.parseDouble(eT_svel_radius.getText().toString());

			// Cross-section in cm: web, two rounded bends and two flanges
			if (toggleFlag) {
				// Length mode divides the entered mass, scaled by C.funt_ves when not metric, by
				// mass per unit length. Example: h=100, s=5, lpol=50, rvn=5 gives a web of
				// 0.5*8=4, bends of 2*π*0.5*1.5/4≈1.178 and flanges of 2*0.5*4=4, so the area is
				// about 9.178 cm²; with frRo=7.85 the divisor is about 7.205, so l=100 yields
				// about 13.88.
				rez = (((C.isMetr) ? 1.0 : C.funt_ves) * l) / (((s / 10) * ((h / 10) - (2 * s / 10) - (2 * rvn / 10)) + 2 * (Math.PI * (s / 10) * (2 * (rvn / 10) + (s / 10)) / 4) + 2 * ((s / 10) * ((lpol / 10) - (rvn / 10) - (s / 10)))) * 0.785
						* frRo / 7.85);
				if (rez >= 0)
					MainActivity.gMetrov = rez;
			} else {
				// Weight mode multiplies the same area by 0.785*frRo/7.85, mmm and the length;
				// with the example above, mmm=1 and l=2, this gives about 14.41.
				rez = (((s / 10) * ((h / 10) - (2 * s / 10) - (2 * rvn / 10)) + 2 * (Math.PI * (s / 10) * (2 * (rvn / 10) + (s / 10)) / 4) + 2 * ((s / 10) * ((lpol / 10) - (rvn / 10) - (s / 10)))) * 0.785 * mmm * l * frRo
						/ 7.85);
				if (rez >= 0)
					MainActivity.gVes = rez;
			}
			// A negative result, from flanges or a web narrower than the bends, is shown as 0.0.
			if (rez >= 0)
				MainActivity.setResult(rez);
			else
				MainActivity.setResult(0.0);
		} catch (Exception e) {
			MainActivity.setResult(0.0);
		}
	}

	protected void toggleCheck(Boolean togFlag) {
		MainActivity.setToggleTnKg(togFlag);
		// In length mode the length field holds a mass, so the unit switch is locked to kg or lb
		// and bT_v is hidden.
		if (togFlag) {
			MainActivity.bT_v.setVisibility(View.INVISIBLE);
			tV_local_ed.setClickable(false);

			tV_local_ed.setTextOff((C.isMetr) ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
			tV_local_ed.setTextOn((C.isMetr) ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
			tV_local_ed.setText((C.isMetr) ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
		} else {
			MainActivity.bT_v.setVisibility(View.VISIBLE);
			tV_local_ed.setClickable(true);

			tV_local_ed.setTextOff((C.isMetr) ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
			tV_local_ed.setTextOn((C.isMetr) ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
			if (tV_local_ed.isChecked()) {
				tV_local_ed.setText((C.isMetr) ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
			} else {
				tV_local_ed.setText((C.isMetr) ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
			}
		}
	}
}
