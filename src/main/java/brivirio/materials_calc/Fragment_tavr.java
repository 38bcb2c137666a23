/*
 * Shows one profile row picked from a database table and converts between length and mass for it,
 * reporting the figure through MainActivity's static result helpers. A host calls checkTubes to
 * hand over the cursor and image. onStart then finds the activity's views and fills the spinner
 * from the cursor's "number" column. onResume restores two switch states from preferences and
 * attaches listeners, and onPause detaches them. Every input change (spinner, length field,
 * density field, either switch) ends in setResult_tubes, which reads the cursor row at num. The
 * cursor is kept here and closed in onDestroy.
 */
package brivirio.materials_calc;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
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

public class Fragment_tavr extends Fragment {

    /**
     * Preference keys: TAGCon stores the mode switch (toggle), TAGCon2 the local unit switch
     * (tV_local_ed).
     */
    final String TAGCon ="tavr";
    final String TAGCon2 ="2tavr2";

    /**
     * massa is the selected row's table mass, l the parsed length, frRo the entered density after
     * unit conversion, and mmm the multiplier MainActivity.getMMM returns for the local unit
     * switch.
     */
    Double massa,l,frRo,mmm;
    /**
     * Spinner position and also the cursor row setResult_tubes reads; it is only defaulted when
     * null, so the selection survives a stop and restart.
     */
    Integer num;
    TextView tV_b,tV_h,tV_s,tV_fr_ud_ves;
    EditText eT_dlina;
    Spinner spin_tubes;

    public MyDBHelper db;
    FragmentSpinAdapter spin_adapt;
    public Cursor spin_cursor;
    GestureOverlayView gView;
    ImageView iV;
    public String [] fields;
    public int checktubes,iv;
    TextView tV_t,tV_main_ed;
    private SharedPreferences sharepref;
    MySwitch toggle,tV_local_ed;
    /**
     * True selects mass-to-length mode, false length-to-mass; restored from TAGCon on each resume.
     */
    Boolean toggleFlag;

    /**
     * Unit labels that MainActivity.setMmIn switches between the mm and in strings on every
     * resume.
     */
    final int [] tV_mmIn = new int[]{R.id.tv_tavr_mm1,R.id.tv_tavr_mm11,R.id.tv_tavr_mm111,R.id.tv_tavr_mm1111};

    /**
     * Replaces the cursor with rows of table restricted to fields_b and stores the image id that
     * onStart shows. The cursor must include "number" and the columns setResult_tubes reads (b, h,
     * s, t, massa).
     */
    public void checkTubes(int ch, MyDBHelper db_b, String table, String [] fields_b,int iv2){
        checktubes = ch;
        iv = iv2;
        spin_cursor = db_b.getRows(table, fields_b);
        // Before onStart has run, spin_tubes is still null and this block throws; the exception is
        // dropped, and onStart later builds the adapter from the stored cursor.
        try{
            spin_cursor.moveToFirst();
            ArrayList<String> spin_array = new ArrayList<String>();
            spin_cursor.moveToFirst();
            while (!spin_cursor.isAfterLast()) {
                spin_array.add(spin_cursor.getString(spin_cursor.getColumnIndex("number")));
                spin_cursor.moveToNext();
            }
            spin_adapt = new FragmentSpinAdapter(getActivity(),
                    R.layout.layoutspinfragment, R.id.tv_spin_fragment, spin_array);
            spin_tubes.setAdapter(spin_adapt);
        }catch (Exception e){

        }
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tavr,container,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            spin_cursor.close();

        }catch (Exception e){

        }


    }

    @Override
    public void onPause() {
        // Removing every listener here keeps onResume from stacking a second copy of each one.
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
        MainActivity.setMmIn(getActivity(),tV_mmIn, R.string.txt_rus_mm, R.string.txt_in);

        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);

        tV_fr_ud_ves.addTextChangedListener(textwatcher);
        eT_dlina.addTextChangedListener(textwatcher);

        // setChecked runs while the switch listeners are still detached, so restoring state
        // neither rewrites preferences nor recomputes; the explicit calls at the end of onResume
        // do that once.
        toggleFlag = sharepref.getBoolean(TAGCon,false);
        toggle.setChecked(toggleFlag);

        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2,false));

        // Must follow restoring the unit switch, since the multiplier depends on its checked
        // state.
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());

        // The library was created in onStart and is loaded on each resume. A top prediction named
        // "RToL" scoring above 1.0 clears the length field.
        if (gLibrary.load()) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        if (gest.score > 1.0) {
                            String action = (gestureList.get(0)).name;
                            // a right-to-left swipe clears the length field
                            if ("RToL".equals(action)) {

                                try {
                                    eT_dlina.setText("");
                                    eT_dlina.requestFocus();
                                }catch (Exception e){}

                            }
                        }
                    }
                }
            });
        }

        // Saves the mode, relabels the unit switch for the new mode, then recomputes, in that
        // order, so the result uses the new flag.
        toggle.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleFlag = isChecked;
                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon,toggleFlag);
                ed.apply();
                toggleCheck(toggleFlag);
                setResult_tubes();
            }
        });
        tV_local_ed.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon2,isChecked);
                ed.apply();
                // The multiplier changes with the unit, so it is refreshed before recomputing.
                mmm = MainActivity.getMMM(tV_local_ed.isChecked());
                setResult_tubes();

            }
        });
        // Applies the restored mode to the labels and computes the first result without waiting
        // for user input.
        toggleCheck(toggleFlag);
        setResult_tubes();

    }

    @Override
    public void onStart() {
        super.onStart();

        massa = l = 0.0;
        if (num == null) num = 0;
        spin_tubes = (Spinner)getActivity().findViewById(R.id.spi_tubes);
        // Requires checkTubes to have run first; the spinner is refilled from that cursor on each
        // start.
        spin_cursor.moveToFirst();
        ArrayList<String> spin_array = new ArrayList<String>();
        spin_cursor.moveToFirst();
        while (!spin_cursor.isAfterLast()) {
            spin_array.add(spin_cursor.getString(spin_cursor.getColumnIndex("number")));
            spin_cursor.moveToNext();
        }
        spin_adapt = new FragmentSpinAdapter(getActivity(),
                R.layout.layoutspinfragment, R.id.tv_spin_fragment, spin_array);
        spin_tubes.setAdapter(spin_adapt);
        // Restores the previous position; this fires onItemSelected, which recomputes.
        spin_tubes.setSelection(num);

        eT_dlina = (EditText)getActivity().findViewById(R.id.et_svel_dlina);
        if(!C.isSystemKeyb)MainActivity.mCustomKeyboard.registerEditText(eT_dlina);

        tV_b = (TextView)getActivity().findViewById(R.id.tv_data_F2);
        tV_h = (TextView)getActivity().findViewById(R.id.tv_data_F1);
        tV_s = (TextView)getActivity().findViewById(R.id.tv_data_F3);
        tV_t = (TextView)getActivity().findViewById(R.id.tv_data_F22);

        iV = (ImageView)getActivity().findViewById(R.id.iv_main);
        gView = (GestureOverlayView)getActivity().findViewById(R.id.gov);
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);

        iV.setImageResource(iv);

        tV_fr_ud_ves = (TextView)getActivity().findViewById(R.id.tv_udel_ves);
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch)getActivity().findViewById(R.id.toggleButton);

        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);
        tV_local_ed.setMinHeight((int)(MainActivity.sizeText*0.5));
        tV_local_ed.setMinWidth((int)(MainActivity.sizeText*1f));
        toggle.setMinHeight((int)(MainActivity.sizeText*0.5));
        toggle.setMinWidth((int)(MainActivity.sizeText*3f));

        spin_tubes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
     * Builds an HTML summary: selected profile, mode label, length, local unit, then the current
     * result and its unit, with the values wrapped in black font tags.
     */
    public String getResult() {

        return "     <font color=\"#000000\">    " + spin_tubes.getSelectedItem().toString() +"</font> <br />"
                + toggle.getText().toString() + " <font color=\"#000000\">" + eT_dlina.getText().toString() + "</font> "
                + tV_local_ed.getText().toString() + "<br />∑ = <font color=\"#000000\">"
                + MainActivity.tV_result.getText().toString() + "</font> " + tV_main_ed.getText().toString();
    }

    /**
     * Shared by the density label and the length field, so any edit to either recomputes the
     * result.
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



    /**
     * Recomputes from the cursor row at num, the density label and the length field, and sends the
     * figure to MainActivity.setResult.
     */
    protected void setResult_tubes() {

        // Both totals are cleared first, so only the one for the current mode is left nonzero, and
        // both stay zero if parsing fails.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;

        spin_cursor.moveToPosition(num);

        try {

            // In non-metric mode, the entered density is divided by C.tnm3_1TOlbft3 to convert it
            // back. If the text does not parse, frRo becomes 0.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString())/
                    (C.isMetr?1f:C.tnm3_1TOlbft3);
        } catch (Exception e) {
            frRo = 0.0;
        }

        // Dimensions b, h, s and t are shown with two decimals, scaled by C.inch_verte when not
        // metric.
        tV_b.setText(String.format("%.2f", spin_cursor.getDouble(spin_cursor.getColumnIndex("b"))*
                (C.isMetr?1f:C.inch_verte)));
        tV_h.setText(String.format("%.2f", spin_cursor.getDouble(spin_cursor.getColumnIndex("h"))*
                (C.isMetr?1f:C.inch_verte)));
        tV_s.setText(String.format("%.2f", spin_cursor.getDouble(spin_cursor.getColumnIndex("s"))*
                (C.isMetr?1f:C.inch_verte)));
        tV_t.setText(String.format("%.2f", spin_cursor.getDouble(spin_cursor.getColumnIndex("t"))*
                (C.isMetr?1f:C.inch_verte)));
        // The table mass is read as it is; frRo/7.85 is applied once, in the formulas below.
        massa = (double) spin_cursor.getFloat(spin_cursor.getColumnIndex("massa"));

        try {
            l = Double.parseDouble(eT_dlina.getText().toString());

            // Mass-to-length: l is the mass. Example, metric: l = 120, massa = 10, frRo = 7.85, so
            // 120 / (10 × 7.85 / 7.85) = 12.
            if(toggleFlag) {
                MainActivity.gMetrov = l*
                        (C.isMetr?1f:C.funt_ves)/((massa*1f)*frRo/7.85);
            }else{
                // Length-to-mass. Example: massa = 10, mmm = 1, l = 6, frRo = 7.85 gives 10 × 1 ×
                // 6 × 1 = 60. A density of 3.925 would halve it to 30.
                MainActivity.gVes = massa*mmm*l*frRo/7.85;
            }

            if(toggleFlag) {

                MainActivity.setResult(l*
                        (C.isMetr?1f:C.funt_ves)/((massa*1f)*frRo/7.85));
            }

            else {

                MainActivity.setResult(massa*mmm*l*frRo/7.85);
            }
        } catch (Exception e) {
            MainActivity.setResult(0.0);
        }
    }

    /**
     * Updates MainActivity's mode indicator, then sets bT_v visibility and the local unit switch
     * to match the mode.
     */
    protected void toggleCheck(Boolean togFlag) {
        MainActivity.setToggleTnKg(togFlag);

        // In mass-to-length mode the length field holds a mass, so the switch is locked and shows
        // kg (or lb when not metric) in both states.
        if (togFlag) {
            MainActivity.bT_v.setVisibility(View.INVISIBLE);
            tV_local_ed.setClickable(false);
            tV_local_ed.setTextOff(C.isMetr?getResources().getString(R.string.txt_kg)
                    :getResources().getString(R.string.txt_lb));
            tV_local_ed.setTextOn(C.isMetr?getResources().getString(R.string.txt_kg)
                    :getResources().getString(R.string.txt_lb));
            tV_local_ed.setText(C.isMetr?getResources().getString(R.string.txt_kg)
                    :getResources().getString(R.string.txt_lb));
        } else {
            // Length mode: the switch is clickable and toggles metres/ft when off and mm/in when
            // on. Its text is set here because changing the on/off labels does not rewrite the
            // text currently shown.
            MainActivity.bT_v.setVisibility(View.VISIBLE);
            tV_local_ed.setClickable(true);
            tV_local_ed.setTextOff(C.isMetr?getResources().getString(R.string.txt_rus_metrov)
                    :getResources().getString(R.string.txt_ft));
            tV_local_ed.setTextOn(C.isMetr?getResources().getString(R.string.txt_rus_mm)
                    :getResources().getString(R.string.txt_in));
            if(tV_local_ed.isChecked()){
                tV_local_ed.setText(C.isMetr?getResources().getString(R.string.txt_rus_mm)
                        :getResources().getString(R.string.txt_in));
            }else{
                tV_local_ed.setText(C.isMetr?getResources().getString(R.string.txt_rus_metrov)
                        :getResources().getString(R.string.txt_ft));
            }
        }
    }

    /**
     * Created in onStart from R.raw.gestures and loaded in onResume before the gesture listener is
     * attached.
     */
    private GestureLibrary gLibrary;
}
