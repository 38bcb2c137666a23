/*
 * Calculates a result from two cross-section sizes, a wall thickness, a length (or a weight) and a
 * density read from a shared text view, and publishes it through static members of MainActivity.
 * onStart binds the views from the activity layout, onResume restores saved input and attaches
 * text watchers, switch listeners and a gesture listener, and onPause detaches them and saves
 * input, so that order matters. Each edit, switch change or restore calls setResult_tubes, which
 * parses every field and picks a length or a weight formula from toggleFlag. toggleCheck keeps the
 * unit labels and the MainActivity controls in step with that mode.
 */
package brivirio.materials_calc;

import android.app.Fragment;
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
import android.widget.TextView;

import java.util.ArrayList;

import static android.content.Context.MODE_PRIVATE;
import static brivirio.materials_calc.C.funt_ves;
import static brivirio.materials_calc.C.inches;
import static brivirio.materials_calc.C.isMetr;
import static brivirio.materials_calc.C.isSystemKeyb;
import static brivirio.materials_calc.C.tnm3_1TOlbft3;
import static brivirio.materials_calc.MainActivity.mCustomKeyboard;

public class Fragment_tubes_pr extends Fragment {
    /**
     * Set by checkTubes from outside; nothing in this class reads it.
     */
    public int checktubes;
    /**
     * Preference key for the main switch state; TAGCon2 below is the key for the local unit
     * switch.
     */
    final String TAGCon = "pr";
    private EditText eT_tubes_dlina, eT_tubes_razmer_b, eT_tubes_razmer_h, eT_tubes_stenka;
    final String TAGCon2 = "2pr2";
    TextView t_s_d, tV_fr_ud_ves;
    GestureOverlayView gView;
    MySwitch toggle, tV_local_ed;
    Boolean toggleFlag;
    private SharedPreferences sharepref;
    private GestureLibrary gLibrary;
    /**
     * Parsed working values of setResult_tubes; mmm is the length multiplier that
     * MainActivity.getMMM returns for the local unit switch state.
     */
    Double frRo, l, stenka, h, b, rez, mmm;
    TextView tV_main_ed;

    /**
     * Unit label views that onResume sets to the mm or inch string.
     */
    int[] tV_mmIn = {R.id.tv_pr_mm1, R.id.tv_pr_mm11, R.id.tv_pr_mm111};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tubes_pr, container, false);
    }

    public Fragment_tubes_pr() {
    }

    /**
     * The try block covers a call made before onStart has bound the fields: the null field throws,
     * and the exception is swallowed after the value is stored.
     */
    public void checkTubes(int ch) {
        checktubes = ch;
        try {
            eT_tubes_dlina.setText("");
            eT_tubes_razmer_b.setText("");
            eT_tubes_razmer_h.setText("");
            eT_tubes_stenka.setText("");
        } catch (Exception e) {
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Detaches the watchers first, so the fields can no longer start a recalculation while the
        // fragment is paused.
        tV_fr_ud_ves.removeTextChangedListener(textwatcher);
        eT_tubes_dlina.removeTextChangedListener(textwatcher);
        eT_tubes_razmer_b.removeTextChangedListener(textwatcher);
        eT_tubes_razmer_h.removeTextChangedListener(textwatcher);
        eT_tubes_stenka.removeTextChangedListener(textwatcher);
        gView.removeAllOnGesturePerformedListeners();
        toggle.setOnCheckedChangeListener(null);
        tV_local_ed.setOnCheckedChangeListener(null);
        try {
            // Field text is saved as typed, empty strings included, and onResume restores it under
            // the same keys.
            SharedPreferences.Editor ed = sharepref.edit();
            ed.putString("PRB", eT_tubes_razmer_b.getText().toString());
            ed.putString("PRH", eT_tubes_razmer_h.getText().toString());
            ed.putString("PRDlina", eT_tubes_dlina.getText().toString());
            ed.putString("PRStenka", eT_tubes_stenka.getText().toString());
            ed.apply();
        } catch (Exception e) {
        }
        // Runs one last calculation, so the MainActivity result matches the input just saved.
        setResult_tubes();

    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setMmIn(getActivity(), tV_mmIn, R.string.txt_rus_mm, R.string.txt_in);
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);
        tV_fr_ud_ves.addTextChangedListener(textwatcher);//ждем изменения текста
        eT_tubes_dlina.addTextChangedListener(textwatcher);//ждем изменения текста
        eT_tubes_razmer_b.addTextChangedListener(textwatcher);//ждем изменения текста
        eT_tubes_razmer_h.addTextChangedListener(textwatcher);
        eT_tubes_stenka.addTextChangedListener(textwatcher);
        // The main switch and the local unit switch are set before their listeners are attached,
        // so restoring them neither writes preferences nor recalculates.
        toggleFlag = sharepref.getBoolean(TAGCon, false);
        toggle.setChecked(toggleFlag);
        // The watchers are already attached, so each restored field triggers setResult_tubes;
        // those runs still use the previous mmm, and the call at the end of onResume corrects the
        // result.
        eT_tubes_razmer_b.setText(sharepref.getString("PRB", ""));//заполняются поля из памяти
        eT_tubes_razmer_h.setText(sharepref.getString("PRH", ""));
        eT_tubes_dlina.setText(sharepref.getString("PRDlina", ""));
        eT_tubes_stenka.setText(sharepref.getString("PRStenka", ""));
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());

        // If the gesture library fails to load, no gesture listener is added and the clearing
        // swipe is not available.
        if (gLibrary.load()) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    // Only the best-scoring prediction counts, and only above a score of 1.0. The
                    // "RToL" gesture clears all four fields and puts focus on the first size
                    // field.
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        if (gest.score > 1.0) {
                            String action = gestureList.get(0).name;
                            if ("RToL".equals(action)) {
                                try {
                                    eT_tubes_dlina.setText("");
                                    eT_tubes_razmer_b.setText("");
                                    eT_tubes_razmer_h.setText("");
                                    eT_tubes_stenka.setText("");
                                    eT_tubes_razmer_b.requestFocus();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            });
        }
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the new mode, relabels the units through toggleCheck and then
                // recalculates, so the result is computed under the new mode's formula.
                toggleFlag = isChecked;
                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon, toggleFlag);
                ed.apply();
                toggleCheck(toggleFlag);
                setResult_tubes();
            }
        });
        tV_local_ed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon2, isChecked);
                ed.apply();
                // The multiplier is fetched again before recalculating; if it were not, the result
                // would keep the old length unit.
                mmm = MainActivity.getMMM(tV_local_ed.isChecked());
                setResult_tubes();
            }
        });
        toggleCheck(toggleFlag);
        setResult_tubes();
    }

    protected TextWatcher textwatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Every edit in any watched view, including a density change, recomputes the whole result.
        public void afterTextChanged(Editable s) {
            setResult_tubes();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Starting values so that the boxed Double fields are not null before the first parse.
        rez = l = stenka = h = b = 0.0;
        t_s_d = (TextView) getActivity().findViewById(R.id.tv_tube_stenka);
        eT_tubes_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        eT_tubes_razmer_b = (EditText) getActivity().findViewById(R.id.et_tubes_razmer_b);
        eT_tubes_razmer_h = (EditText) getActivity().findViewById(R.id.et_tubes_razmer_h);
        eT_tubes_stenka = (EditText) getActivity().findViewById(R.id.et_svel_shirina);
        // With the custom keyboard, the four inputs are registered with the activity's shared
        // keyboard instead of the system one.
        if (!isSystemKeyb) {
            mCustomKeyboard.registerEditText(eT_tubes_dlina);
            mCustomKeyboard.registerEditText(eT_tubes_razmer_b);
            mCustomKeyboard.registerEditText(eT_tubes_razmer_h);
            mCustomKeyboard.registerEditText(eT_tubes_stenka);
        }

        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
        sharepref = getActivity().getPreferences(MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);//переключатель веса/длинны
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);

        // Switch sizes scale with MainActivity.sizeText; the main switch is three times as wide as
        // the local one.
        tV_local_ed.setMinHeight((int) (MainActivity.sizeText * 0.5));
        tV_local_ed.setMinWidth((int) (MainActivity.sizeText * 1.0f));

        toggle.setMinHeight((int) (MainActivity.sizeText * 0.5));
        toggle.setMinWidth((int) (MainActivity.sizeText * 3.0f));
    }

    /**
     * Builds an HTML summary: each size and the wall thickness in black, followed by mm or inch by
     * isMetr, then the main switch label with the length field and the local unit, then the sum
     * with MainActivity's result text and unit.
     */
    public String getResult() {
        return getResources().getString(R.string.txt_razmer_b) + " <font color=\"#000000\">" + eT_tubes_razmer_b.getText().toString() + "</font> " + ((isMetr) ?
                getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in))
                + "<br />" + getResources().getString(R.string.txt_razmer_h) + " <font color=\"#000000\">" + eT_tubes_razmer_h.getText().toString() +
                "</font> " + ((isMetr) ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in))
                + "<br />" + getResources().getString(R.string.txt_tubes_stenka) + " <font color=\"#000000\">" + eT_tubes_stenka.getText().toString() +
                "</font> " + ((isMetr) ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in))
                + "<br />" + toggle.getText().toString() + " <font color=\"#000000\">" + eT_tubes_dlina.getText().toString()
                + "</font> " + tV_local_ed.getText().toString() + "<br />" + "\u2211 = <font color=\"#000000\">" + MainActivity.tV_result.getText().toString()
                + "</font> " + tV_main_ed.getText().toString();
    }

    protected void setResult_tubes() {
        // Both globals are reset first, so only the active mode's global keeps a value, and a
        // failed parse leaves both at zero.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;
        try {
            // Any empty or non-numeric field makes parseDouble throw, and the catch block shows
            // 0.0. In non-metric mode the density is divided by tnm3_1TOlbft3 and the sizes are
            // multiplied by inches.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString());
            frRo = frRo / (isMetr ? 1.0 : tnm3_1TOlbft3);
            l = Double.parseDouble(eT_tubes_dlina.getText().toString());
            stenka = ((isMetr ? 1.0 : inches) * Double.parseDouble(eT_tubes_stenka.getText().toString()));
            b = ((isMetr ? 1.0 : inches) * Double.parseDouble(eT_tubes_razmer_b.getText().toString()));
            h = ((isMetr ? 1.0 : inches) * Double.parseDouble(eT_tubes_razmer_h.getText().toString()));

            if (toggleFlag) {
                // Length mode divides the entered value (scaled by funt_ves in non-metric mode) by
                // the per-length amount. Example: b=40, h=20, wall 2 and density 7.85 give
                // 0.0157·56·2 = 1.7584, so an entry of 10 yields about 5.687.
                rez = ((isMetr ? 1.0 : funt_ves) * l) / (0.0157 * (b + h - 2 * stenka) * (stenka) * frRo / 7.85);
                MainActivity.gMetrov = rez;
            } else {
                // Weight mode uses the same product times the length and mmm. With the numbers
                // above, l=1 and mmm=1, the result is 1.7584.
                rez = (0.0157 * (b + h - 2 * stenka) * (stenka) * l * mmm * frRo / 7.85);
                MainActivity.gVes = rez;
            }
            // A wall at least half of b+h makes the result negative, and it is shown as 0. A zero
            // divisor gives infinity or NaN rather than an exception; NaN fails this test and is
            // shown as 0.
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
        // In length mode the local unit label is fixed to kg or lb and cannot be clicked, and
        // MainActivity's bT_v is hidden.
        if (togFlag) {
            MainActivity.bT_v.setVisibility(View.INVISIBLE);
            tV_local_ed.setClickable(false);
            tV_local_ed.setTextOff((isMetr) ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
            tV_local_ed.setTextOn((isMetr) ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
            tV_local_ed.setText((isMetr) ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
        } else {
            MainActivity.bT_v.setVisibility(View.VISIBLE);
            tV_local_ed.setClickable(true);
            // In weight mode the off label is metres or feet and the on label is mm or inches; the
            // text is set by hand to match the current checked state.
            tV_local_ed.setTextOff((isMetr) ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            tV_local_ed.setTextOn((isMetr) ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            if (tV_local_ed.isChecked()) {
                tV_local_ed.setText((isMetr) ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            } else {
                tV_local_ed.setText((isMetr) ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            }
        }
    }
}
