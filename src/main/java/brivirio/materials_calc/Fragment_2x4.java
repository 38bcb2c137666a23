/*
 * Lets the user pick one entry from a list of "~"-separated records, shows that entry's four
 * dimensions, and turns a typed length, a typed width and a density read from a shared text view
 * into either a weight or, in the toggled mode, a length. The host calls checkTubes to hand over
 * the records, image and labels before onStart, which binds the activity's views and fills the
 * spinner. onResume restores both switches from preferences and attaches text, gesture and switch
 * listeners, and onPause removes them again. Every input change leads to setResult_tubes, which
 * passes the figure to MainActivity through setResult and its gMetrov or gVes fields.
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
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class Fragment_2x4 extends Fragment {

    /**
     * Each fieldsC record needs at least six "~" parts: a spinner label, then four dimension
     * values and a per-unit mass, all parsed as doubles. fieldsName needs at least five labels.
     */
    public String[] fieldsC, fieldsName;
    private EditText eT_dlina, eT_shirina;
    public Spinner spinMain;
    TextView tV_main_ed, tV_fr_ud_ves;
    MySwitch toggle, tV_local_ed;
    FragmentSpinAdapter spin_adapt;
    /**
     * Selected record index, stored as an Integer. onStart only sets it when it is null, so the
     * choice survives a stop and restart of the same instance.
     */
    Integer num;
    /**
     * frRo is the density after unit conversion, and mmm is the length multiplier that
     * MainActivity.getMMM picks for the state of the unit switch.
     */
    Double frRo, length, massa, mmm;
    ImageView imageView;
    GestureOverlayView gView;
    int imageRes, layoutID;
    private GestureLibrary gLibrary;
    /**
     * Preference keys under which the mode toggle and the unit switch are kept between sessions.
     */
    final String TAGCon = "dtavr_stm";
    final String TAGCon2 = "2dtavr_stm2";
    private SharedPreferences sharepref;
    Boolean toggleFlag;
    int[] tV_mmIn = {R.id.tv_24_mm1, R.id.tv_24_mm2, R.id.tv_24_mm3, R.id.tv_24_mm4};
    /**
     * Label shown after the width field, and the factor that the typed width is multiplied by
     * before it is used.
     */
    String edinica_et_shirina;
    Double  edinica_et_shirina_k;

    /**
     * Keeps only the text before the first "~" of each record. For example, "A~1~2~3~4~5" becomes
     * "A", so the spinner shows labels while setResult_tubes reads the numbers from fieldsC.
     */
    private String[] spinFromArray(String[] strings) {
        String[] tmp = new String[strings.length];
        for (int i = 0; i < strings.length; i++) {
            tmp[i] = strings[i].split("~")[0];
        }
        return tmp;
    }

    /**
     * Must run before onStart, because onStart reads fieldsC, fieldsName and imageRes without
     * checks.
     */
    public void checkTubes(String[] fields_b, int imageRes, String[] fieldsName, String edinica_et_shirina, Double edinica_et_shirina_k) {

        this.fieldsC = fields_b;
        this.imageRes = imageRes;
        this.fieldsName = fieldsName;
        this.edinica_et_shirina=edinica_et_shirina;
        this.edinica_et_shirina_k=edinica_et_shirina_k;

        // Before onStart has set spinMain this throws and is silently skipped. onStart then builds
        // the adapter again from the stored arrays.
        try {
            spin_adapt = new FragmentSpinAdapter(getActivity(), R.layout.layoutspinfragment, R.id.tv_spin_fragment, spinFromArray(fieldsC));
            spinMain.setAdapter(spin_adapt);
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View v = null;
        try {
            // The layout id comes from the C.imageBundleId argument. On any failure this returns null.
            v = inflater.inflate(getArguments().getInt(C.imageBundleId), container, false);
        } catch (Exception e) {
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets per-start state. Index 0, or on a restart the row picked before, stays selected until
        // the spinner reports a choice.
        massa = length = 0.0;
        if (num == null) num = 0;
        // Views are looked up in the activity, not in this fragment's own view, so these ids must
        // exist in the activity's hierarchy.
        spinMain = (Spinner) getActivity().findViewById(R.id.main_spinner_2x4);
        spin_adapt = new FragmentSpinAdapter(getActivity(), R.layout.layoutspinfragment, R.id.tv_spin_fragment, spinFromArray(fieldsC));
        spinMain.setAdapter(spin_adapt);
        spinMain.setSelection(num);
        eT_dlina = (EditText) getActivity().findViewById(R.id.et_dlina);
        eT_shirina = (EditText) getActivity().findViewById(R.id.et_shirina_2x4);
        // When the system keyboard is off, both inputs are handed to the app's shared custom
        // keyboard.
        if (!C.isSystemKeyb) {
            MainActivity.mCustomKeyboard.registerEditText(eT_dlina);
            MainActivity.mCustomKeyboard.registerEditText(eT_shirina);
        }
        ((TextView) getActivity().findViewById(R.id.tv_tx_b1_2x4)).setText(fieldsName[0]);
        ((TextView) getActivity().findViewById(R.id.tv_tx_b2_2x4)).setText(fieldsName[1]);
        ((TextView) getActivity().findViewById(R.id.tv_tx_b3_2x4)).setText(fieldsName[2]);
        ((TextView) getActivity().findViewById(R.id.tv_tx_b4_2x4)).setText(fieldsName[3]);
        ((TextView) getActivity().findViewById(R.id.tv_tx_b5_et_2x4)).setText(fieldsName[4]);
        ((TextView) getActivity().findViewById(R.id.tv_b5_et_2x4)).setText(edinica_et_shirina);

        imageView = (ImageView) getActivity().findViewById(R.id.iv_main);
        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
        imageView.setImageResource(imageRes);
        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);

        // Minimum switch sizes scale with MainActivity.sizeText. For example, a value of 40 gives
        // the unit switch at least 20 by 40 and the mode toggle at least 20 by 120.
        tV_local_ed.setMinHeight((int) (MainActivity.sizeText * 0.5));
        tV_local_ed.setMinWidth((int) (MainActivity.sizeText * 1.0f));
        toggle.setMinHeight((int) (MainActivity.sizeText * 0.5));
        toggle.setMinWidth((int) (MainActivity.sizeText * 3.0f));

        // Setting the adapter or the selection above can report a choice back here, and each
        // choice stores the index and recomputes at once.
        spinMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> aV, View view, int pos, long id) {
                num = pos;
                setResult_tubes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                num = 1;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setMmIn(getActivity(), tV_mmIn, R.string.txt_rus_mm, R.string.txt_in);

        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);

        // Listeners are added on every resume and removed in onPause, so each view carries exactly
        // one watcher while visible.
        tV_fr_ud_ves.addTextChangedListener(textwatcher);

        eT_dlina.addTextChangedListener(textwatcher);

        eT_shirina.addTextChangedListener(textwatcher);

        // Both switches are restored before their listeners are attached further down. The saved
        // state therefore does not trigger a write-back or recompute; toggleCheck and
        // setResult_tubes at the end apply it once.
        toggleFlag = sharepref.getBoolean(TAGCon, false);
        toggle.setChecked(toggleFlag);

        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
        mmm= MainActivity.getMMM(tV_local_ed.isChecked());

        // Gestures are handled only if the raw gesture library loads. Only the best prediction is
        // used, and only when its score exceeds 1.0.
        if (gLibrary.load()) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        if (gest.score > 1.0) {
                            String action = gestureList.get(0).name;
                            // right-to-left swipe clears the length field
                            if ("RToL".equals(action)) {
                                try {
                                    // Clearing the text fires the text watcher, so the result is
                                    // recomputed as zero.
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
        // Saves the new mode, relabels the unit switch through toggleCheck and recomputes.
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
        tV_local_ed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon2, isChecked);
                ed.apply();
                mmm= MainActivity.getMMM(tV_local_ed.isChecked());
                setResult_tubes();
            }
        });
        toggleCheck(toggleFlag);
        setResult_tubes();
    }

    /**
     * Builds an HTML snippet from the selected label, the mode label, the typed length with its
     * unit, and the current result with its unit. It reads the views, so it only works after
     * onStart and onResume have bound them.
     */
    public String getResult() {
        return "<font color=\"#000000\">" + "    " + spinMain.getSelectedItem().toString() + "</font> <br />"
                + toggle.getText().toString() + " <font color=\"#000000\">" + eT_dlina.getText().toString() + "</font> " + tV_local_ed.getText().toString() + "<br />" + "∑ = <font color=\"#000000\">" + MainActivity.tV_result.getText().toString() + "</font> " + tV_main_ed.getText().toString();
    }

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

    /**
     * Both shared results are zeroed first, so only the branch taken below leaves a non-zero
     * value.
     */
    protected void setResult_tubes() {
        MainActivity.gMetrov = MainActivity.gVes = 0.0;
        try {
            // Unreadable density text counts as 0.0. In imperial mode the value is divided by
            // C.tnm3_1TOlbft3.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString()) / (C.isMetr ? 1.0 : C.tnm3_1TOlbft3);
        } catch (Exception e) {
            frRo = 0.0;
        }

        ((TextView) getActivity().findViewById(R.id.tv_b1_2x4)).setText(String.format("%.2f", Double.parseDouble(fieldsC[num].split("~")[1]) * (C.isMetr ? 1.0 : C.inch_verte)));
        ((TextView) getActivity().findViewById(R.id.tv_b2_2x4)).setText(String.format("%.2f", Double.parseDouble(fieldsC[num].split("~")[2]) * (C.isMetr ? 1.0 : C.inch_verte)));
        ((TextView) getActivity().findViewById(R.id.tv_b3_2x4)).setText(String.format("%.2f", Double.parseDouble(fieldsC[num].split("~")[3]) * (C.isMetr ? 1.0 : C.inch_verte)));
        ((TextView) getActivity().findViewById(R.id.tv_b4_2x4)).setText(String.format("%.2f", Double.parseDouble(fieldsC[num].split("~")[4]) * (C.isMetr ? 1.0 : C.inch_verte)));
        // Parsed outside the try, so a record without a numeric sixth part throws out of this
        // method.
        massa = Double.parseDouble(fieldsC[num].split("~")[5]);
        try {
            length = Double.parseDouble(eT_dlina.getText().toString());
            // Example in weight mode: massa 2, mmm 1, length 3, width text 4 with factor 1 and
            // density 7.85 give 2*1*3*4*7.85/7.85 = 24. In length mode the same inputs give
            // 3/(4*2*7.85/7.85) = 0.375 in metric. Empty or non-numeric length or width lands in
            // the catch and shows 0.0. A zero width, mass or density in length mode is a zero
            // divisor, which in double arithmetic gives Infinity or NaN instead of an exception.
            Double temp_shirina = Double.parseDouble(eT_shirina.getText().toString()) * edinica_et_shirina_k;
            if (toggleFlag) {
                Double rez = length * (C.isMetr ? 1.0 : C.funt_ves) / (temp_shirina * massa * 1.0 * frRo / 7.85);
                MainActivity.gMetrov = rez;
                MainActivity.setResult(rez);
            } else {
                Double rez = massa * mmm * length * temp_shirina * frRo / 7.85;
                MainActivity.gVes = rez;
                MainActivity.setResult(rez);
            }
        } catch (Exception e) {
            MainActivity.setResult(0.0);
        }
    }

    /**
     * In length mode the unit switch is locked and shows kg or lb on both faces. Otherwise it
     * toggles between metres or feet (off) and mm or inches (on), and its text is set explicitly
     * to match the current checked state.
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
            if (tV_local_ed.isChecked()) {
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            } else {
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes everything onResume attached. The switch listeners are cleared so the next
        // onResume can restore the saved state without them firing.
        tV_fr_ud_ves.removeTextChangedListener(textwatcher);
        eT_dlina.removeTextChangedListener(textwatcher);
        eT_shirina.removeTextChangedListener(textwatcher);
        gView.removeAllOnGesturePerformedListeners();
        toggle.setOnCheckedChangeListener(null);
        tV_local_ed.setOnCheckedChangeListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
