/*
 * Lists the size rows of a database table in a spinner, shows the selected row's dimensions, and
 * computes from its mass column, an entered specific weight and a value in the length field either
 * a weight or a length. checkTubes must supply spin_cursor before onStart, which builds the
 * spinner labels from it and looks up every view in the hosting activity. onResume restores the
 * two switch states from preferences, attaches the listeners and recalculates, and onPause
 * detaches those listeners again. Every recalculation runs through setResult_tubes, which writes
 * MainActivity.gVes or MainActivity.gMetrov and calls MainActivity.setResult. The selected
 * position num and the flags toggleFlag and mmm are the state shared between these callbacks.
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
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class Fragment_svel_gost_unr extends Fragment {
    /**
     * Ids of the unit labels that onResume passes to MainActivity.setMmIn together with the mm and
     * in strings.
     */
    final int[] tV_mmIn = new int[]{R.id.tv_svgu_mm1, R.id.tv_svgu_mm2, R.id.tv_svgu_mm3, R.id.tv_svgu_mm4, R.id.tv_svgu_mm5};
    private GestureLibrary gLibrary;
    GestureOverlayView gView;
    public String[] fields;
    public Cursor spin_cursor;
    public Spinner spin_tubes;
    private EditText eT_dlina;
    public int checktubes;
    public MyDBHelper db;
    FragmentSpinAdapter spin_adapt;
    /**
     * frRo is the entered specific weight after unit scaling, mmm the factor from
     * MainActivity.getMMM for the unit switch, massa the selected row's mass column and l the
     * parsed length field.
     */
    Double frRo, mmm, massa, l;
    TextView tV_main_ed, tV_fr_ud_ves, tV_s, tV_r, tV_h, tV_b1, tV_b;
    MySwitch tV_local_ed, toggle;
    Boolean toggleFlag;
    private SharedPreferences sharepref;
    Integer num;
    /**
     * Preference keys: TAGCon stores the toggle state and TAGCon2 the unit switch state; onResume
     * reads both and their listeners write them.
     */
    final String TAGCon = "svelunrGost";
    final String TAGCon2 = "2svelunrGost2";

    /**
     * Loads the sizes of the given table into the spinner. Each label is "b x b1 x h x s", in
     * cursor order, so positions match cursor rows. Any exception is swallowed, for example when
     * the spinner is not yet looked up.
     */
    public void checkTubes(int ch, MyDBHelper db_b, String table, String[] fields_b) {
        checktubes = ch;
        // The cursor is assigned before the try block, so even when the spinner update fails,
        // onStart later builds the list from this cursor.
        spin_cursor = db_b.getRows(table, fields_b);
        try {
            spin_cursor.moveToFirst();
            ArrayList<String> spin_array = new ArrayList<>();
            spin_cursor.moveToFirst();
            while (!spin_cursor.isAfterLast()) {
                spin_array.add(spin_cursor.getString(spin_cursor.getColumnIndex("b")) + "x"
                        + spin_cursor.getString(spin_cursor.getColumnIndex("b1")) + "x"
                        + spin_cursor.getString(spin_cursor.getColumnIndex("h")) + "x"
                        + spin_cursor.getString(spin_cursor.getColumnIndex("s")));
                spin_cursor.moveToNext();
            }
            spin_adapt = new FragmentSpinAdapter(getActivity(), R.layout.layoutspinfragment, R.id.tv_spin_fragment, spin_array);//здесь новый массив
            spin_tubes.setAdapter(spin_adapt);

        } catch (Exception e) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_svel_gost_unr, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The catch also covers a cursor that was never created because checkTubes did not
            // run.
            spin_cursor.close();
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching here and attaching again in onResume keeps each listener registered once and
        // stops a paused fragment from recalculating.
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
        toggleFlag = sharepref.getBoolean(TAGCon, false);
        // No change listener is attached at this point, so restoring the saved state neither
        // writes preferences back nor triggers a recalculation.
        toggle.setChecked(toggleFlag);
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
        // mmm has to be read after the unit switch is restored, because getMMM depends on its
        // checked state.
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());
        // If the raw gesture resource fails to load, no gesture listener is added and only the
        // other inputs work.
        if (gLibrary.load()) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        // Only the best prediction is checked, and it must score above 1.0 before
                        // a gesture named RToL clears the length field and focuses it.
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
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleFlag = isChecked;
                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon, toggleFlag);
                ed.apply();
                // toggleCheck runs first so the unit labels and switch texts already match the new
                // mode when the result is recalculated.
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
        // Each start resets the cached values; a restart keeps the selection.
        massa = l = 0.0;
        if (num == null) num = 0;
        spin_tubes = (Spinner) getActivity().findViewById(R.id.spi_tubes);
        // Nothing guards this call: spin_cursor must already have been set by checkTubes.
        spin_cursor.moveToFirst();
        ArrayList<String> spin_array = new ArrayList<>();
        spin_cursor.moveToFirst();
        // Labels are added in cursor order, so a spinner position is also the cursor row that
        // setResult_tubes moves to.
        while (!spin_cursor.isAfterLast()) {
            spin_array.add(spin_cursor.getString(spin_cursor.getColumnIndex("b")) + "x"
                    + spin_cursor.getString(spin_cursor.getColumnIndex("b1")) + "x"
                    + spin_cursor.getString(spin_cursor.getColumnIndex("h")) + "x"
                    + spin_cursor.getString(spin_cursor.getColumnIndex("s")));
            spin_cursor.moveToNext();
        }
        spin_adapt = new FragmentSpinAdapter(getActivity(), R.layout.layoutspinfragment, R.id.tv_spin_fragment, spin_array);//здесь новый массив
        spin_tubes.setAdapter(spin_adapt);
        // Restores the previous selection after a restart; on the first start num is 0, the first
        // row.
        spin_tubes.setSelection(num);
        eT_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        if (!C.isSystemKeyb) MainActivity.mCustomKeyboard.registerEditText(eT_dlina);
        tV_b1 = (TextView) getActivity().findViewById(R.id.tv_data_F2);
        tV_b = (TextView) getActivity().findViewById(R.id.tv_data_F1);
        tV_h = (TextView) getActivity().findViewById(R.id.tv_data_F3);
        tV_s = (TextView) getActivity().findViewById(R.id.tv_data_F22);
        tV_r = (TextView) getActivity().findViewById(R.id.tv_data_F11);
        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        // sharepref is only obtained here, and onResume relies on it, so this lookup must come
        // before the first onResume.
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);
        tV_local_ed.setMinHeight((int) (MainActivity.sizeText * 0.5));
        tV_local_ed.setMinWidth((int) (MainActivity.sizeText * 1.0f));
        toggle.setMinHeight((int) (MainActivity.sizeText * 0.5));
        toggle.setMinWidth((int) (MainActivity.sizeText * 3.0f));
        spin_tubes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Storing the position lets setResult_tubes and a later onStart return to the same
                // cursor row.
                num = position;
                setResult_tubes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                num = 1;
            }
        });
    }

    public String getResult() {
        // Builds an HTML snippet from the selected size label, the toggle text, the length with
        // its unit and the total taken from MainActivity.tV_result with its unit.
        return "     <font color=\"#000000\">    " + spin_tubes.getSelectedItem().toString() + "</font> <br />" + toggle.getText().toString() + " <font color=\"#000000\">" + eT_dlina.getText().toString() + "</font> " + tV_local_ed.getText().toString() + "<br />∑ = <font color=\"#000000\">" + MainActivity.tV_result.getText().toString() + "</font> " + tV_main_ed.getText().toString();
    }

    protected TextWatcher textwatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit of the length or specific weight field recalculates immediately.
            setResult_tubes();
        }
    };

    protected void setResult_tubes() {
        // Both global results are cleared first, so a failed parse below leaves zero rather than
        // the value from the previous selection.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;
        // num is a spinner position, which equals the cursor row because both lists share the same
        // order.
        spin_cursor.moveToPosition(num);
        try {
            // Outside metric mode the entered value is divided by C.tnm3_1TOlbft3; text that does
            // not parse gives frRo 0.0.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString()) / (C.isMetr ? 1.0 : C.tnm3_1TOlbft3);
        } catch (Exception e) {
            frRo = 0.0;
        }
        // Every dimension is multiplied by C.inch_verte outside metric mode and formatted with two
        // decimals in the default locale.
        tV_b.setText(String.format("%.2f", (C.isMetr ? 1.0 : C.inch_verte) * spin_cursor.getDouble(spin_cursor.getColumnIndex("b"))));
        tV_b1.setText(String.format("%.2f", (C.isMetr ? 1.0 : C.inch_verte) * spin_cursor.getDouble(spin_cursor.getColumnIndex("b1"))));
        tV_h.setText(String.format("%.2f", (C.isMetr ? 1.0 : C.inch_verte) * spin_cursor.getDouble(spin_cursor.getColumnIndex("h"))));
        tV_s.setText(String.format("%.2f", (C.isMetr ? 1.0 : C.inch_verte) * spin_cursor.getDouble(spin_cursor.getColumnIndex("s"))));
        tV_r.setText(String.format("%.2f", (C.isMetr ? 1.0 : C.inch_verte) * spin_cursor.getDouble(spin_cursor.getColumnIndex("R"))));
        massa = (double) spin_cursor.getFloat(spin_cursor.getColumnIndex("massa"));
        try {
            l = Double.parseDouble(eT_dlina.getText().toString());
            // The table mass is scaled by frRo/7.85. Example, metric, massa 2.0, frRo 7.85, l 10,
            // mmm 1: weight mode gives 2.0*1*10*7.85/7.85 = 20.0, and toggle mode gives
            // 10/(2.0*7.85/7.85) = 5.0.
            if (toggleFlag)
                MainActivity.gMetrov = (C.isMetr ? 1.0 : C.funt_ves) * l / (massa * 1 * frRo / 7.85);
            else MainActivity.gVes = massa * mmm * l * frRo / 7.85;
            if (toggleFlag)
                MainActivity.setResult((C.isMetr ? 1.0 : C.funt_ves) * l / (massa * 1 * frRo / 7.85));
            else MainActivity.setResult(massa * mmm * l * frRo / 7.85);
        } catch (Exception e) {
            // An empty or unparsable length throws NumberFormatException and lands here, showing
            // 0.0 with both globals still at 0.0.
            MainActivity.setResult(0.0);
        }
    }

    protected void toggleCheck(Boolean togFlag) {
        MainActivity.setToggleTnKg(togFlag);
        // With the toggle on, the input is read as a weight, so the unit switch is locked to kg or
        // lb and MainActivity.bT_v is hidden; with it off, the switch chooses metres or mm (ft or
        // in outside metric mode).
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
            // setText is called directly because changing textOn and textOff does not by itself
            // refresh the label shown for the current checked state.
            if (tV_local_ed.isChecked())
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            else
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
        }
    }
}
