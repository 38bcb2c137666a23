/*
 * Computes a tube result from a size, a wall or second size, a length and a specific-weight text,
 * giving a weight or a length depending on the toggle switch. onStart binds the activity's views
 * and preferences, and it must run before onResume and onPause, which use those fields. onResume
 * restores saved inputs and switch states, attaches one shared TextWatcher, the gesture listener
 * and the switch listeners, then recomputes. onPause detaches them all and saves the inputs. Every
 * recompute goes through setResult_tubes, which writes into MainActivity's static result fields.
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
import android.widget.TextView;

import java.util.ArrayList;

public class Fragment_tubes_kv extends Fragment {

    /**
     * Preference key for the toggle state, which picks between the length branch (true) and the
     * weight branch (false) in setResult_tubes.
     */
    final String TAGCon = "tubesKv";
    /**
     * Preference key for the checked state of tV_local_ed, the unit switch.
     */
    final String TAGCon2 = "2tubesKv2";
    public int checktubes; //1 kv   2 diam

    private SharedPreferences sharepref;
    MySwitch toggle;
    Boolean toggleFlag;
    private EditText eT_tubes_dlina, eT_tubes_razmer_b, eT_tubes_stenka;
    TextView t_s_d;
    GestureOverlayView gView;
    private GestureLibrary gLibrary;

    /**
     * mmm is the factor from MainActivity.getMMM for tV_local_ed's checked state. It is only
     * re-read in onResume and in that switch's listener, and it is used only in the weight branch.
     */
    Double rez, frRo, l, stenka, d, mmm;
    TextView tV_fr_ud_ves;
    TextView tV_main_ed;
    MySwitch tV_local_ed;
    /**
     * Ids of the two unit labels that MainActivity.setMmIn fills on each resume.
     */
    int[] tV_mmIn = new int[]{R.id.tv_kv_mm1, R.id.tv_kv_mm2};

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates the layout; every view lookup happens in onStart through
        // getActivity().findViewById.
        return inflater.inflate(R.layout.fragment_tubes_kv, container, false);
    }

    /**
     * Stores the mode and clears the three inputs. If this is called before onStart has bound the
     * fields, setText throws a NullPointerException, which the catch swallows, so only the mode is
     * kept.
     */
    public void checkTubes(int ch) {
        checktubes = ch;

        try {
            eT_tubes_dlina.setText("");
            eT_tubes_razmer_b.setText("");
            eT_tubes_stenka.setText("");

        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are removed here because onResume adds them again, so each pause/resume cycle
        // leaves one registration per view.
        tV_fr_ud_ves.removeTextChangedListener(textwatcher);
        eT_tubes_dlina.removeTextChangedListener(textwatcher);
        eT_tubes_razmer_b.removeTextChangedListener(textwatcher);
        eT_tubes_stenka.removeTextChangedListener(textwatcher);

        gView.removeAllOnGesturePerformedListeners();

        toggle.setOnCheckedChangeListener(null);
        tV_local_ed.setOnCheckedChangeListener(null);
        try {
            SharedPreferences.Editor ed = sharepref.edit();
            // These keys must match the ones read back in onResume.
            ed.putString("KVtubes_dlina", eT_tubes_dlina.getText().toString());
            ed.putString("KVtubes_razmer_b", eT_tubes_razmer_b.getText().toString());
            ed.putString("KVStenka", eT_tubes_stenka.getText().toString());
            ed.apply();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setMmIn(getActivity(), tV_mmIn, R.string.txt_rus_mm, R.string.txt_in);
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);


        tV_fr_ud_ves.addTextChangedListener(textwatcher);
        eT_tubes_dlina.addTextChangedListener(textwatcher);
        eT_tubes_razmer_b.addTextChangedListener(textwatcher);
        eT_tubes_stenka.addTextChangedListener(textwatcher);

        // Both switches get setChecked before their listeners are attached, so restoring state
        // does not write back to preferences. The text watchers are already attached, though, so
        // each restored setText recomputes, possibly before mmm is set; the setResult_tubes call
        // at the end recomputes with all state in place.
        toggleFlag = sharepref.getBoolean(TAGCon, false);
        toggle.setChecked(toggleFlag);
        eT_tubes_dlina.setText(sharepref.getString("KVtubes_dlina", ""));
        eT_tubes_razmer_b.setText(sharepref.getString("KVtubes_razmer_b", ""));
        eT_tubes_stenka.setText(sharepref.getString("KVStenka", ""));
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());

        //----------------------жесты-------------------------------
        if (gLibrary.load()) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    // recognize returns predictions sorted by descending score. Only a best match
                    // named "RToL" with a score above 1.0 clears the inputs. That clearing fires
                    // the watcher, and since empty text fails to parse, the result becomes 0.
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        if (gest.score > 1.0) {
                            String action = gestureList.get(0).name;
                            if ("RToL".equals(action)) {
                                try {
                                    eT_tubes_dlina.setText("");
                                    eT_tubes_razmer_b.setText("");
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
        //----------------------жесты-------------------------------

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persists the mode, relabels the unit switch for it, then recomputes.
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
                // The factor follows the new unit choice, so the weight is recomputed at once.
                mmm = MainActivity.getMMM(tV_local_ed.isChecked());
                setResult_tubes();
            }
        });
        toggleCheck(toggleFlag);
        setResult_tubes();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the parsed values; they are overwritten on the next successful parse.
        l = stenka = d = 0.0d;
        t_s_d = (TextView) getActivity().findViewById(R.id.tv_tube_stenka);
        eT_tubes_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        eT_tubes_razmer_b = (EditText) getActivity().findViewById(R.id.et_tubes_razmer_b);
        eT_tubes_stenka = (EditText) getActivity().findViewById(R.id.et_svel_shirina);

            // The custom keyboard is registered only when C.isSystemKeyb is false.
            if (!C.isSystemKeyb) {
                MainActivity.mCustomKeyboard.registerEditText(eT_tubes_dlina);
                MainActivity.mCustomKeyboard.registerEditText(eT_tubes_razmer_b);
                MainActivity.mCustomKeyboard.registerEditText(eT_tubes_stenka);
            }

        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);
        // Minimum sizes scale with MainActivity.sizeText. For example, 40 gives a minimum height
        // of 20 for both switches and minimum widths of 40 and 120.
        tV_local_ed.setMinHeight((int) (MainActivity.sizeText * 0.5));
        tV_local_ed.setMinWidth((int) (MainActivity.sizeText * 1.0f));
        toggle.setMinHeight((int) (MainActivity.sizeText * 0.5));
        toggle.setMinWidth((int) (MainActivity.sizeText * 3.0f));
        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);

    }

    /**
     * Builds an HTML fragment of label, black-font value and unit for each input, followed by the
     * current total. The size units come from C.isMetr, the length unit from tV_local_ed's text,
     * and the total text from MainActivity.tV_result.
     */
    public String getResult() {
        return getResources().getString(R.string.txt_razmer_b) + " <font color=\"#000000\">" + eT_tubes_razmer_b.getText().toString() + "</font> " + (C.isMetr ? getResources().getString(R.string.txt_rus_mm): getResources().getString(R.string.txt_in)) + "<br />" +
                getResources().getString(R.string.txt_tubes_stenka) + " <font color=\"#000000\">" + eT_tubes_stenka.getText().toString() + "</font> " + (C.isMetr ? getResources().getString(R.string.txt_rus_mm): getResources().getString(R.string.txt_in)) + "<br />" +
                toggle.getText().toString() + " <font color=\"#000000\">" + eT_tubes_dlina.getText().toString() + "</font> " + tV_local_ed.getText().toString() + "<br />" +
                "∑ = <font color=\"#000000\">" + MainActivity.tV_result.getText().toString() + "</font> " + tV_main_ed.getText().toString();
    }

    protected void setResult_tubes() {
        // Both globals are zeroed first, so after a run at most one of them is nonzero.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;
        // A checktubes value other than 1 or 2 leaves the label unchanged.
        switch (checktubes) {
            case 1:
                t_s_d.setText(getResources().getString(R.string.txt_tubes_stenka));
                break;
            case 2:
                t_s_d.setText(getResources().getString(R.string.txt_tubes_diam_mal));
                break;
        }

        try {
            // When C.isMetr is false, the specific weight is divided by C.tnm3_1TOlbft3 and the
            // sizes are multiplied by C.inches. Any empty or non-numeric field throws
            // NumberFormatException, and the catch then shows 0.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString()) / (C.isMetr ? 1 : C.tnm3_1TOlbft3);
            l = Double.parseDouble(eT_tubes_dlina.getText().toString());
            stenka = (C.isMetr ? 1 : C.inches) * Double.parseDouble(eT_tubes_stenka.getText().toString());
            d =  (C.isMetr ? 1 : C.inches) *Double.parseDouble(eT_tubes_razmer_b.getText().toString());

            // The length branch inverts the weight formula, treating l as the given weight. Metric
            // example: d=40, stenka=2, frRo=7.85, l=23.864 gives a denominator of
            // 38*0.0314*2*7.85/7.85=2.3864, so rez=10. Zero in the denominator yields Infinity or
            // NaN from double division, not an exception.
            if (toggleFlag) {
                //Метраж
                rez = (C.isMetr ? 1 : C.funt_ves)*l / ((d - stenka) * 0.0314 * stenka * frRo / 7.85 );
                MainActivity.gMetrov = rez;
            } else {
                //Вес
                rez = ((d - stenka) * 0.0314 * stenka * l * mmm * frRo) / 7.85;
                MainActivity.gVes = rez;
            }
            MainActivity.setResult(rez);
        } catch (Exception e) {
            MainActivity.setResult(0.0d);
        }
    }

    /**
     * In length mode the unit switch is locked, both its states show txt_kg or txt_lb, and bT_v is
     * hidden. In weight mode the switch is clickable, off shows txt_rus_metrov or txt_ft, and on
     * shows txt_rus_mm or txt_in.
     */
    protected void toggleCheck(Boolean togFlag) {
        MainActivity.setToggleTnKg(togFlag);
        if (togFlag) {
            MainActivity.bT_v.setVisibility(View.INVISIBLE);
            tV_local_ed.setClickable(false);
            tV_local_ed.setTextOff(C.isMetr ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
            tV_local_ed.setTextOn(C.isMetr ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
            tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
        } else {
            MainActivity.bT_v.setVisibility(View.VISIBLE);
            tV_local_ed.setClickable(true);
            tV_local_ed.setTextOff(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            tV_local_ed.setTextOn(C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            // The visible text is set explicitly from the current checked state so that it matches
            // the new labels right away.
            if (tV_local_ed.isChecked()) {
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            } else
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
        }
    }

    /**
     * One watcher is shared by all four text views. Only afterTextChanged acts, so any change,
     * including a programmatic setText, triggers a recompute.
     */
    protected TextWatcher textwatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setResult_tubes();

        }
    };
}
