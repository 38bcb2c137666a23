/*
 * Shows the sizes of a profile picked from a spinner and works out a weight from a length, or a
 * length from a weight, passing the figure to MainActivity. The owner must call checkTubes with
 * "~"-separated entries, an image resource and five field names before the fragment starts.
 * onStart binds the activity's views and spinner. onResume restores two switch states from the
 * activity's preferences and attaches listeners, and onPause detaches them. Any change of spinner
 * item, length text, specific-weight text or switch reruns setResult_tubes on the entry at index
 * num.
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

public class Fragment_bulb5 extends Fragment {

    /**
     * Ids of the five size-unit labels; on each resume they are passed to MainActivity.setMmIn
     * with the mm and inch string resources.
     */
    final int[] tV_mmIn = {R.id.tv_bublb5_mm1,R.id.tv_bublb5_mm2,R.id.tv_bublb5_mm3,R.id.tv_bublb5_mm4,R.id.tv_bublb5_mm5};
    /**
     * When true, the typed number is turned into MainActivity.gMetrov (length from weight). When
     * false, it goes into MainActivity.gVes (weight from length). Saved under TAGCon.
     */
    Boolean toggleFlag;
    Double mmm;

    private SharedPreferences sharepref;

    /**
     * Spinner position and index into fieldsC. It is a field, so a restart reselects the same
     * entry.
     */
    Integer num;
    MySwitch toggle, tV_local_ed;
    TextView tV_main_ed,tV_fr_ud_ves;
    ImageView iV;
    private EditText eT_dlina;
    Double l,massa,frRo;
    int iv;
    public Spinner spinMain;
    public String[] fieldsC,fieldsName;
    /**
     * Preference keys for the toggle ("bulb5") and the local-unit switch ("2bulb52").
     */
    final String TAGCon = "bulb5",TAGCon2="2"+TAGCon+"2";

    FragmentSpinAdapter spin_adapt;
    // The spinner shows the first "~"-separated field of each entry
    private String[] spinFromArray(String[] pp) {
        String[] tmp = new String[pp.length];
        for (int i1 = 0; i1 < pp.length; i1++) {
            tmp[i1] = pp[i1].split("~")[0];
        }
        return tmp;
    }
    /**
     * Must run before onStart, which reads fieldsC and fieldsName. If spinMain is still null
     * (before the first onStart), the exception is swallowed and only the three fields are stored.
     * onStart then builds the adapter.
     */
    public void checkTubes(String[] fields_b, int iv, String[] fieldsName) {
        fieldsC = fields_b;
        this.iv = iv;
        this.fieldsName = fieldsName;
        try{
            spin_adapt = new FragmentSpinAdapter(getActivity(), R.layout.layoutspinfragment, R.id.tv_spin_fragment, spinFromArray(fieldsC));
            spinMain.setAdapter(spin_adapt);
        }catch (Exception e){}

    }

    GestureOverlayView gView;
    private GestureLibrary gLibrary;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // The layout id comes from the C.imageBundleId argument. Without arguments, or with an invalid
            // id, no view is created.
            view = inflater.inflate(getArguments().getInt(C.imageBundleId), container, false);
        } catch (Exception e) {

        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes exactly what onResume adds, so the next onResume does not attach a second copy
        // of each listener.
        tV_fr_ud_ves.removeTextChangedListener(textwatcher);
        eT_dlina.removeTextChangedListener(textwatcher);
        gView.removeAllOnGesturePerformedListeners();
        toggle.setOnCheckedChangeListener(null);
        tV_local_ed.setOnCheckedChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setMmIn(getActivity(), tV_mmIn, R.string.txt_rus_mm, R.string.txt_in);
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);
        tV_fr_ud_ves.addTextChangedListener(textwatcher);
        eT_dlina.addTextChangedListener(textwatcher);

        // sharepref is set in onStart, which always runs before onResume.
        toggleFlag = sharepref.getBoolean(TAGCon,false);
        toggle.setChecked(toggleFlag);
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2,false));

        mmm = MainActivity.getMMM(tV_local_ed.isChecked());

        if (gLibrary.load()) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    Prediction gest;
                    String action;
                    if (gestureList.size() > 0) {
                        gest = gestureList.get(0);
                        // Only the best prediction counts, and only with a score above 1.0; weaker
                        // matches are ignored.
                        if (gest.score > 1.0) {
                            action = gestureList.get(0).name;
                            // Right-to-left swipe clears the length field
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
        // The listeners are attached after setChecked, so restoring the saved states does not
        // write them back or recompute. The two calls at the end of the method do the first
        // refresh instead.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleFlag = isChecked;

                final SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon, toggleFlag);
                ed.apply();

                toggleCheck(toggleFlag);
                        setResult_tubes();
            }
        });

        // Changing mmm changes the weight result, so it is recomputed here. In length mode the
        // switch is not clickable.
        tV_local_ed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon2, isChecked);
                ed.apply();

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
        // Starts from the first entry (on a restart, the one picked before) with zero length and mass.
        massa=l=0d;
        // massa and l are reset on every start, but num survives, so only the first start falls
        // back to entry 0.
        if (num == null) num = 0;

        // The spinner lives in the activity layout, so its adapter is replaced each time this
        // fragment starts.
        spinMain = (Spinner) getActivity().findViewById(R.id.main_spinner);
        spin_adapt = new FragmentSpinAdapter(getActivity(), R.layout.layoutspinfragment, R.id.tv_spin_fragment, spinFromArray(fieldsC));
        spinMain.setAdapter(spin_adapt);
        spinMain.setSelection(num);

        eT_dlina = ((EditText) getActivity().findViewById(R.id.et_svel_dlina));
        if (!C.isSystemKeyb) {
            MainActivity.mCustomKeyboard.registerEditText(eT_dlina);
        }

        ((TextView) getActivity().findViewById(R.id.tv_tx_b1)).setText(fieldsName[0]);
        ((TextView) getActivity().findViewById(R.id.tv_tx_b2)).setText(fieldsName[1]);
        ((TextView) getActivity().findViewById(R.id.tv_tx_b3)).setText(fieldsName[2]);
        ((TextView) getActivity().findViewById(R.id.tv_tx_b4)).setText(fieldsName[3]);
        ((TextView) getActivity().findViewById(R.id.tv_tx_b5)).setText(fieldsName[4]);

        iV = (ImageView) getActivity().findViewById(R.id.iv_main);
        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
        iV.setImageResource(iv);

        tV_fr_ud_ves = ((TextView) getActivity().findViewById(R.id.tv_udel_ves));
        // Activity-level preferences, so the two keys are shared with whatever else uses
        // getPreferences on the same activity.
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);

        tV_local_ed.setMinHeight((int) (MainActivity.sizeText * 0.5));
        tV_local_ed.setMinWidth((int) (MainActivity.sizeText * 1.0F));
        toggle.setMinHeight((int) (MainActivity.sizeText * 0.5));
        toggle.setMinWidth((int) (MainActivity.sizeText * 3.0F));

        spinMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View itemSelected, int selectedItemPosition, long selectedId) {
                num = selectedItemPosition;
                setResult_tubes();
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, num becomes 1; setResult_tubes is not called here.
                num = 1;
            }
        });
    }

    protected TextWatcher textwatcher = new TextWatcher(){
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        public void afterTextChanged(Editable s) {
            setResult_tubes();
        }
    };


    /**
     * Builds an HTML line for the activity: the selected entry, the toggle label, the typed number
     * and its unit, then "∑ =" with MainActivity.tV_result and the main unit. The values are
     * wrapped in black font tags.
     */
    public String getResult() {
        return "<font color=\"#000000\">    " + spinMain.getSelectedItem().toString() + "</font> <br />" + toggle.getText().toString()+" <font color=\"#000000\">"+eT_dlina.getText().toString()+"</font> "+tV_local_ed.getText().toString()+"<br />∑ = <font color=\"#000000\">"+ MainActivity.tV_result.getText().toString()+"</font> "+tV_main_ed.getText().toString();
    }

    protected void setResult_tubes() {
        // Both shared figures are zeroed first, so a failed parse below leaves neither holding a
        // stale value. Fields 1 to 5 of the entry fill tv_b1 to tv_b5 with two decimals,
        // multiplied by C.inch_verte when C.isMetr is false.
        MainActivity.gMetrov = MainActivity.gVes = 0d;
        try {
            // An empty or non-numeric specific weight gives frRo = 0, which also makes the weight 0.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString()) / (C.isMetr ? 1d : C.tnm3_1TOlbft3);
        } catch (Exception e) {
            frRo = 0d;
        }
        ((TextView) getActivity().findViewById(R.id.tv_b1)).setText(String.format("%.2f", C.isMetr ? (Double.parseDouble(fieldsC[num].split("~")[1])) : (Double.parseDouble(fieldsC[num].split("~")[1]) * C.inch_verte)));
        ((TextView) getActivity().findViewById(R.id.tv_b2)).setText(String.format("%.2f", C.isMetr ? (Double.parseDouble(fieldsC[num].split("~")[2])) : (Double.parseDouble(fieldsC[num].split("~")[2]) * C.inch_verte)));
        ((TextView) getActivity().findViewById(R.id.tv_b3)).setText(String.format("%.2f", C.isMetr ? (Double.parseDouble(fieldsC[num].split("~")[3])) : (Double.parseDouble(fieldsC[num].split("~")[3]) * C.inch_verte)));
        ((TextView) getActivity().findViewById(R.id.tv_b4)).setText(String.format("%.2f", C.isMetr ? (Double.parseDouble(fieldsC[num].split("~")[4])) : (Double.parseDouble(fieldsC[num].split("~")[4]) * C.inch_verte)));
        ((TextView) getActivity().findViewById(R.id.tv_b5)).setText(String.format("%.2f", C.isMetr ? (Double.parseDouble(fieldsC[num].split("~")[5])) : (Double.parseDouble(fieldsC[num].split("~")[5]) * C.inch_verte)));
        // Field 7 of the selected entry is the per-unit mass used below.
        massa = Double.parseDouble(fieldsC[num].split("~")[7]);
        try {
            // An empty or non-numeric length throws here and goes to the catch, which shows 0.
            l = Double.parseDouble(eT_dlina.getText().toString());

            // The mass figure is scaled by frRo/7.85. With massa = 10 and frRo = 7.85, metric
            // length mode turns an input of 2 into 2 / 10 = 0.2. Weight mode gives 10 * mmm * 2 =
            // 20 * mmm.
            if (toggleFlag)
                MainActivity.gMetrov = (C.isMetr?1d:C.funt_ves) * l / (massa * 1 * frRo/7.85);
            else
                MainActivity.gVes = massa * mmm * l * frRo/7.85;
            // The same expressions are repeated so the displayed result matches the stored gMetrov
            // or gVes.
            if (toggleFlag)
                MainActivity.setResult((C.isMetr?1d:C.funt_ves) * l / (massa * 1 * frRo/7.85));
            else
                MainActivity.setResult(massa * mmm*l*frRo/7.85);
        } catch (Exception e) {
            MainActivity.setResult(0.0d);
        }
    }

    /**
     * Length mode hides MainActivity.bT_v and locks the local switch, with both its labels and its
     * text set to kg (or lb). Weight mode shows bT_v, re-enables the switch with metres/mm (or
     * ft/in) labels, and sets its text to match its current checked state.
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
            if (tV_local_ed.isChecked())
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            else
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
        }
    }
}
