/*
 * Shows a T-section steel profile chosen from a spinner and computes either the weight of a given
 * length or the length of a given weight. Each profile is a '~'-separated record held in fieldsC,
 * and num is the index of the selected record. onStart looks up the activity's views and fills the
 * spinner, and onResume attaches the listeners that onPause removes. Every change to the length,
 * the density, the spinner choice or either switch ends in setResult_tubes, which writes the
 * result through MainActivity's static members. Both switch states are stored in the activity's
 * preferences under TAGCon and TAGCon2.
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
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class Fragment_dtavr extends Fragment {
    GestureOverlayView gView;
    private GestureLibrary gLibrary;
    FragmentSpinAdapter spin_adapt;
    /**
     * l holds the parsed input, massa the selected record's mass value, frRo the density after
     * unit conversion, and mmm the factor picked by the local unit switch.
     */
    Double l,mmm,massa,frRo;
    /**
     * num is the selected record's index into fieldsC; it is not reset in onStart, so the
     * selection survives a stop and restart.
     */
    Integer num;
    TextView tV_b,tV_h,tV_s,tV_t,tV_fr_ud_ves,tV_main_ed;
    EditText eT_dlina;
    MySwitch tV_local_ed,toggle;
    public Spinner spin_tubes;
    ArrayAdapter<String> spinAdapter;
    private SharedPreferences sharepref;
    Boolean toggleFlag;
    ImageView iV;
    int iv;
    public MyDBHelper db;
    public String[] fields,fieldsC;
    /**
     * Preference keys: TAGCon stores the weight/length mode switch and TAGCon2 stores the local
     * unit switch.
     */
    final String TAGCon = "dtavr";
    final String TAGCon2 = "2dtavr2";
     /**
      * Label view ids that onResume passes to MainActivity.setMmIn together with the mm and inch
      * strings.
      */
     final int[] tV_mmIn = new int[] {
        R.id.tv_tavr_mm1,
        R.id.tv_tavr_mm11,
        R.id.tv_tavr_mm111,
        R.id.tv_tavr_mm1111
    };

    // Takes the name part (before the first '~') of each record for the spinner
    private String[] spinFromArray(String[] array){
        // The result always has 12 slots no matter how many records come in. A record without '~'
        // is used whole as its name.
        String[] tmp = new String[12];
        for(int i=0; i<array.length; i++){
            tmp[i] = array[i].split("~")[0];
        }
        return tmp;
    }

    /**
     * Replaces the record set and the image id. Before onStart has run, spin_tubes is still null,
     * so the exception is caught and only the fields are stored; onStart then builds the adapter
     * from fieldsC and shows iv.
     */
    public void checkTubes(String[] fields_b, int iv) {
        fieldsC = fields_b;
        this.iv = iv;
        try {
            spin_adapt = new FragmentSpinAdapter(getActivity(), R.layout.layoutspinfragment, R.id.tv_spin_fragment, spinFromArray(fieldsC));
            spin_tubes.setAdapter(spin_adapt);
        }catch (Exception e){}
    }

    public Fragment_dtavr() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates the layout; all view lookups wait for onStart, which reads them from the
        // activity.
        return inflater.inflate(R.layout.fragment_tavr, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // These removals match the registrations in onResume, so a pause/resume cycle never leaves
        // duplicate listeners.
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
        // The switches are set from preferences before their listeners are attached, so restoring
        // a state does not save it again or recalculate twice; the explicit calls at the end of
        // this method do that once.
        toggleFlag = sharepref.getBoolean(TAGCon, false);
        toggle.setChecked(toggleFlag);
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());
        if (gLibrary.load()) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        // Only the best prediction counts, and only when its score is above 1.0.
                        // An "RToL" match clears the length field and focuses it.
                        if (gest.score > 1.0) {
                            String action = gestureList.get(0).name;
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
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Saves the new mode, updates the labels for it and recalculates so the result
                // always matches the mode shown.
                toggleFlag = b;
                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon, toggleFlag);
                ed.apply();
                toggleCheck(toggleFlag);
                setResult_tubes();
            }
        });
        tV_local_ed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon2, b);
                ed.apply();
                // mmm must be refreshed before the recalculation, because the weight formula
                // multiplies by it.
                mmm = MainActivity.getMMM(tV_local_ed.isChecked());
                setResult_tubes();
            }
        });
        toggleCheck(toggleFlag);
        setResult_tubes();
    }

    /**
     * When togFlag is true the input is a weight: the local label is fixed to kg (metric) or lb
     * and can't be clicked, and bT_v is hidden. Otherwise the label switches between metres/feet
     * (unchecked) and mm/in (checked).
     */
    protected void toggleCheck(final Boolean togFlag) {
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

    protected TextWatcher textwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {            }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {            }
        @Override
        public void afterTextChanged(Editable editable) {
            setResult_tubes();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Clears the working values; num keeps any previous selection and defaults to 0 on first
        // start.
        massa=l=0.0;
        if (num == null) num = 0;
        spin_tubes = (Spinner) getActivity().findViewById(R.id.spi_tubes);
        spin_adapt = new FragmentSpinAdapter(getActivity(), R.layout.layoutspinfragment, R.id.tv_spin_fragment, spinFromArray(fieldsC));
        spin_tubes.setAdapter(spin_adapt);
        spin_tubes.setSelection(num);
        eT_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        // The custom keyboard is attached only when the system keyboard is turned off.
        if (!C.isSystemKeyb) {MainActivity.mCustomKeyboard.registerEditText(eT_dlina);}
        tV_b = (TextView) getActivity().findViewById(R.id.tv_data_F2);
        tV_h = (TextView) getActivity().findViewById(R.id.tv_data_F1);
        tV_s = (TextView) getActivity().findViewById(R.id.tv_data_F3);
        tV_t = (TextView) getActivity().findViewById(R.id.tv_data_F22);
        iV = (ImageView) getActivity().findViewById(R.id.iv_main);
        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
        iV.setImageResource(iv);
        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        sharepref=getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle=(MySwitch)getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView)getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);
        // Minimum sizes scale with MainActivity.sizeText; the mode switch is three times as wide
        // as the unit switch.
        tV_local_ed.setMinHeight((int)(MainActivity.sizeText*0.5));
        tV_local_ed.setMinWidth((int)(MainActivity.sizeText*1.0f));
        toggle.setMinHeight((int)(MainActivity.sizeText*0.5));
        toggle.setMinWidth((int)(MainActivity.sizeText*3.0f));
        spin_tubes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                num=i;
                setResult_tubes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected the index falls back to 1, not 0.
                num=1;
            }
        });
    }

    public String getResult(){
        // Builds an HTML snippet for sharing: the profile name in black, then the mode text with
        // the entered value and its unit, then the sum sign with the result and its unit.
        return "     " +
                "<font color=\"#000000\">" +
                "    " + spin_tubes.getSelectedItem().toString() + "</font> <br />" +
                toggle.getText().toString() + " " +
                "<font color=\"#000000\">" + eT_dlina.getText().toString() + "</font> " +
                tV_local_ed.getText().toString()+"<br />" +
                "\u2211 = " +
                "<font color=\"#000000\">" + MainActivity.tV_result.getText().toString() + "</font> " +
                tV_main_ed.getText().toString();
    }

    protected void setResult_tubes(){
        // Both globals are cleared first, so after this call only the one matching the current
        // mode is non-zero.
        MainActivity.gMetrov=MainActivity.gVes=0.0;
        try {
            // In imperial mode the density field is divided by C.tnm3_1TOlbft3 so the formulas
            // below always work in metric density. An empty or bad field gives 0.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString())/(C.isMetr ? 1.0d : C.tnm3_1TOlbft3);
        } catch (Exception e){
            frRo = 0.0;
        }
        // Record layout used here: index 1 to h, 2 to b, 3 to s, 4 to t, and 6 is the mass; sizes
        // are scaled by C.inch_verte in imperial mode.
        tV_b.setText(String.format("%.2f", Double.parseDouble(fieldsC[num].split("~")[2])*(C.isMetr ? 1.0d : C.inch_verte)));
        tV_h.setText(String.format("%.2f",Double.parseDouble(fieldsC[num].split("~")[1])*(C.isMetr ? 1.0d : C.inch_verte)));
        tV_s.setText(String.format("%.2f",Double.parseDouble(fieldsC[num].split("~")[3])*(C.isMetr ? 1.0d : C.inch_verte)));
        tV_t.setText(String.format("%.2f",Double.parseDouble(fieldsC[num].split("~")[4])*(C.isMetr ? 1.0d : C.inch_verte)));
        massa = Double.parseDouble(fieldsC[num].split("~")[6]);
        try {
            // An empty or unparsable length jumps to the catch and shows 0.
            l = Double.parseDouble(eT_dlina.getText().toString());
            if(toggleFlag) {
                // The length comes from the weight divided by the mass scaled by frRo/7.85.
                // Example in metric: massa 2.0, frRo 7.85, l 6 gives 6 / 2.0 = 3.0.
                MainActivity.gMetrov = (C.isMetr ? 1.0d : C.funt_ves) * l / ((massa* 1d*frRo)/7.85);
            } else{
                // The weight is the mass scaled by frRo/7.85, times mmm, times l. Example: massa
                // 2.0, frRo 7.85, mmm 1, l 3 gives 6.0.
                MainActivity.gVes = massa*mmm*l*frRo/7.85;
            }
            // The same value is worked out a second time for the display, so the shown result and
            // the stored global use one formula.
            if (toggleFlag) {
                MainActivity.setResult((C.isMetr ? 1.0d : C.funt_ves) * l / ((massa* 1d*frRo)/7.85));
            } else{
                MainActivity.setResult(massa*mmm*l*frRo/7.85);
            }
        } catch (Exception e){MainActivity.setResult(0.0);}
    }
}
