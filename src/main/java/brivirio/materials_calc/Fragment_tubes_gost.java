/*
 * Calculates the mass of a chosen standard tube for an entered length, or the length for an
 * entered mass, from table rows supplied through checkTubes. checkTubes must run before onStart,
 * because onStart reads spin_cursor and iv_r. onStart binds views owned by the activity and fills
 * the spinner; onResume restores saved switch states and attaches listeners that onPause removes
 * again. Every change of tube, length, density or switch ends in setResult_tubes, which writes the
 * result and the shared gMetrov or gVes values on MainActivity, while getResult formats the
 * current inputs and result as HTML.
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

public class Fragment_tubes_gost extends Fragment {
    private GestureLibrary gLibrary;
    GestureOverlayView gView;
    ImageView iV;
    FragmentSpinAdapter spin_adapt;
    public Spinner spin_tubes;
    public MyDBHelper db;
    TextView tV_D, tV_s, tV_fr_ud_ves;
    MySwitch tV_local_ed;
    TextView tV_main_ed; //обозначение кг или т
    MySwitch toggle;
    /**
     * True means the length field holds a mass and the result is a length; false means length in,
     * mass out. It is read from preferences under TAGCon in onResume before toggleCheck or
     * setResult_tubes first use it.
     */
    Boolean toggleFlag;
    EditText eT_dlina;
    private SharedPreferences sharepref;
    /**
     * Preference keys: TAGCon stores the mode switch and TAGCon2 the local unit switch.
     */
    final String TAGCon2 = "2tgost2";
    final String TAGCon = "tgost";
    /**
     * mmm is the multiplier MainActivity.getMMM returns for the local unit switch. frRo is the
     * entered density, divided by C.tnm3_1TOlbft3 when C.isMetr is false.
     */
    Double massa, l, mmm, frRo;
    /**
     * Spinner position and also the cursor row read by setResult_tubes; onStart only sets it to 0
     * while it is still null, so the selection survives a stop and restart.
     */
    Integer num;
    public Cursor spin_cursor;
    int iv_r;
    public int checktubes;
    /**
     * Ids of the labels that onResume switches between mm and inch text.
     */
    int[] tV_mmIn = {R.id.tv_mm1, R.id.tv_mm2};
    /**
     * Stores the image resource and replaces spin_cursor with a fresh query, then refills the
     * spinner from the number column. Before onStart, spin_tubes is still null, so setAdapter
     * throws and the empty catch leaves only the cursor and image set; after onStart the spinner
     * shows the new list at once.
     */
    public void checkTubes (int ch, MyDBHelper db_b, String table, String[] fields_b, int iv){
        checktubes = ch;
        iv_r = iv;
        spin_cursor = db_b.getRows(table, fields_b);
        try {
            spin_cursor.moveToFirst();
            ArrayList<String> spin_array = new ArrayList<String>();
            spin_cursor.moveToFirst();
            while (!spin_cursor.isAfterLast()) {
                spin_array.add(spin_cursor.getString(spin_cursor.getColumnIndex("number")));
                spin_cursor.moveToNext();
            }
            spin_adapt = new FragmentSpinAdapter(getActivity(),
                    R.layout.layoutspinfragment,
                    R.id.tv_spin_fragment,
                    spin_array);
            spin_tubes.setAdapter(spin_adapt);
        } catch (Exception e){}
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tubes_gost, container, false);
       }

    @Override
    public void onDestroy(){
        super.onDestroy();
        try {
        spin_cursor.close();
        } catch (Exception e) {}
    }

    @Override
    public void onPause() { //уходим со страницы
        super.onPause();
        tV_fr_ud_ves.removeTextChangedListener(textwatcher);
        eT_dlina.removeTextChangedListener(textwatcher);

        gView.removeAllOnGesturePerformedListeners();
        toggle.setOnCheckedChangeListener(null);
        tV_local_ed.setOnCheckedChangeListener(null);
    }

    @Override
    public void onResume() { //возвращаемся
        super.onResume();
        MainActivity.setMmIn(getActivity(), tV_mmIn, R.string.txt_rus_mm, R.string.txt_in);
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);

       tV_fr_ud_ves.addTextChangedListener(textwatcher);
       eT_dlina.addTextChangedListener(textwatcher);
        // Switch states are restored while their listeners are detached, so setChecked here
        // neither writes preferences back nor recalculates; a single recalculation runs at the end
        // instead.
        toggleFlag = sharepref.getBoolean(TAGCon, false);
        toggle.setChecked(toggleFlag);
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());
        // If the gesture file fails to load, no gesture handling is attached and the length field
        // can only be cleared by hand.
        if (gLibrary.load()) {
            // жест справа налево очищает поле длины
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        // Only the best prediction is considered, and only with a score above 1.0;
                        // weaker matches do nothing.
                        if (gest.score > 1.0) {
                            String action = gestureList.get(0).name;
                            if ("RToL".equals(action)) {
                                try {
                                    eT_dlina.setText("");
                                    eT_dlina.requestFocus();
                                } catch (Exception ex) {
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
                toggleFlag = isChecked;
                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon, toggleFlag);
                ed.apply();
                // Labels are switched before recalculating, so the result appears with the unit of
                // the new mode.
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
                // mmm must be refreshed before the recalculation because the mass branch of
                // setResult_tubes multiplies by it.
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
        massa = l = 0.0;
        if (num == null) num = 0;
        iV = (ImageView) getActivity().findViewById(R.id.imageView);
        iV.setImageResource(iv_r);
        spin_tubes = (Spinner) getActivity().findViewById(R.id.spi_tubes);
        // Throws if checkTubes has not yet set spin_cursor.
        spin_cursor.moveToFirst();
        ArrayList<String> spin_array = new ArrayList<String>();
        spin_cursor.moveToFirst();
        while (!spin_cursor.isAfterLast()) {
            spin_array.add(spin_cursor.getString(spin_cursor.getColumnIndex("number")));
            spin_cursor.moveToNext();
        }
        spin_adapt = new FragmentSpinAdapter(getActivity(),
                R.layout.layoutspinfragment,
                R.id.tv_spin_fragment,
                spin_array);
        spin_tubes.setAdapter(spin_adapt);
        spin_tubes.setSelection(num);
        eT_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        // The custom keyboard is only registered when C.isSystemKeyb is false.
        if(!C.isSystemKeyb){
        MainActivity.mCustomKeyboard.registerEditText(eT_dlina);}
        tV_D = (TextView) getActivity().findViewById(R.id.tv_data_F1);
        tV_s = (TextView) getActivity().findViewById(R.id.tv_data_F2);
        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        // The library is only created here; onResume loads it.
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);
        // Minimum sizes follow MainActivity.sizeText: for 40 the local switch gets 20 by 40 and
        // the mode switch 20 by 120.
        tV_local_ed.setMinHeight((int)(0.5*MainActivity.sizeText)); tV_local_ed.setMinWidth((int) (1.0f * MainActivity.sizeText));
        toggle.setMinHeight((int)(0.5*MainActivity.sizeText)); toggle.setMinWidth((int) (3.0f * MainActivity.sizeText));


       
        spin_tubes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                num = position;
                setResult_tubes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Sets the row to 1 without recalculating.
                num = 1;
            }
        });
    }


    /**
     * Three HTML lines: the tube designation, the mode label with the entered value and local
     * unit, and ∑ with the shown result and its unit, with the values in black font tags. It needs
     * onStart done and an item selected, or getSelectedItem yields null.
     */
    public String getResult() {
        return (
                "     <font color=\"#000000\">    " +
                                spin_tubes.getSelectedItem().toString() + "</font>" +
                                " <br />" +
                                toggle.getText().toString() + " <font color=\"#000000\">" + eT_dlina.getText().toString() + "</font>" +
                                " " + tV_local_ed.getText().toString() +
                                "<br />" +
                                "\u2211 = " +
                                "<font color=\"#000000\">" + MainActivity.tV_result.getText().toString() + "</font> "
                                + tV_main_ed.getText().toString());
    }

    protected void setResult_tubes() {
        // Both are cleared first, so only the branch taken below leaves a nonzero value, and both
        // stay 0 when parsing fails.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;

        spin_cursor.moveToPosition(num);
        // An empty or non-numeric density gives frRo 0.
        try {
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString()) /
                    (C.isMetr ? 1.0 : C.tnm3_1TOlbft3);
        } catch (Exception e) { frRo = 0.0;}
        tV_D.setText(MainActivity.getInches(spin_cursor.getDouble(spin_cursor.getColumnIndex("D"))));
        tV_s.setText(MainActivity.getInches(spin_cursor.getDouble(spin_cursor.getColumnIndex("s"))));
        // The row's mass is read as it is; frRo / 7.85 is applied once, in the formulas below.
        massa = (double) spin_cursor.getFloat(spin_cursor.getColumnIndex("massa"));
        // The tabulated mass is scaled by frRo / 7.85, so a density of 7.85 leaves it unchanged.
        // With massa 2.5, density 7.85, mmm 1 and l 4, the mass branch gives 2.5*100*1*4 = 1000;
        // in the other branch with C.isMetr, l 1000 gives 1000/(2.5*100) = 4, the inverse.
        try {
        l = Double.parseDouble(eT_dlina.getText().toString());
            if (toggleFlag){
                MainActivity.gMetrov = (C.isMetr?1.0:C.funt_ves)*l/(massa * 100 * frRo / 7.85);
            } else {
                MainActivity.gVes = massa*mmm*100*l*frRo / 7.85;
            }
        if (toggleFlag){
            MainActivity.setResult((C.isMetr?1.0:C.funt_ves)*l / (massa*100*frRo/ 7.85));
        } else {
            MainActivity.setResult(massa*100*mmm*l*frRo/ 7.85);
        }
        } catch (Exception e) {
            // Any parse failure, such as an empty length field, shows 0.
            MainActivity.setResult(0.0);
        }
    }

    /**
     * In mass-input mode the local unit is fixed to kg or lb, so the switch is made unclickable
     * and both of its texts are the same. In length mode it toggles between metres or feet (off)
     * and mm or inches (on), and its text is set to match the current checked state.
     */
    protected void toggleCheck(Boolean togFlag) {
        MainActivity.setToggleTnKg(togFlag);
        if (togFlag) {
            MainActivity.bT_v.setVisibility(View.INVISIBLE);
            tV_local_ed.setClickable(false);
            tV_local_ed.setTextOff(C.isMetr?(getResources().getString(R.string.txt_kg)):getResources().getString(R.string.txt_lb));
            tV_local_ed.setTextOn(C.isMetr?(getResources().getString(R.string.txt_kg)):getResources().getString(R.string.txt_lb));
            tV_local_ed.setText(C.isMetr?getResources().getString(R.string.txt_kg):getResources().getString(R.string.txt_lb));
        } else  {
            MainActivity.bT_v.setVisibility(View.VISIBLE);
            tV_local_ed.setClickable(true);
            tV_local_ed.setTextOff(C.isMetr?
                    getResources().getString(R.string.txt_rus_metrov):getResources().getString(R.string.txt_ft));
            tV_local_ed.setTextOn(C.isMetr?getResources().getString(R.string.txt_rus_mm) :
                    getResources().getString(R.string.txt_in));
            if (tV_local_ed.isChecked()){ tV_local_ed.setText(C.isMetr?
                    getResources().getString(R.string.txt_rus_mm) :
                    getResources().getString(R.string.txt_in));}
            else {tV_local_ed.setText(C.isMetr?
                    getResources().getString(R.string.txt_rus_metrov)
                    :getResources().getString(R.string.txt_ft));}
        }
    }


    /**
     * Attached in onResume to the density text and the length field, so any edit of either
     * recalculates at once.
     */
    protected TextWatcher textwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            setResult_tubes();
        }
    };
}
