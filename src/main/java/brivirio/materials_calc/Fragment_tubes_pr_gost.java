/*
 * Computes either the weight of a chosen profile tube for an entered length or the length for an
 * entered weight, using rows from a database table and a density entered in the activity.
 * checkTubes loads the cursor and fills the spinner; onStart relies on that cursor, so checkTubes
 * has to run before the fragment starts. onStart binds views, onResume restores the two switch
 * states from preferences and attaches listeners, and onPause detaches them. Every change to the
 * spinner, length, density or either switch ends in setResult_tubes, which writes the figure into
 * MainActivity.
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

public class Fragment_tubes_pr_gost extends Fragment {
    /**
     * toggle picks which quantity is entered; tV_local_ed picks the unit of the entered length and
     * is locked in toggle mode.
     */
    MySwitch toggle, tV_local_ed;
    private SharedPreferences sharepref;
    Boolean toggleFlag;
    private EditText eT_dlina;
    /**
     * massa is the table mass of the selected row, l the entered value, mmm the factor from
     * MainActivity.getMMM for the current length unit, and frRo the density after unit conversion.
     */
    Double massa, l, mmm, frRo;
    /**
     * Preference keys under which the two switch states are saved and restored.
     */
    final String TAGCon = "tubes_pr_gost", TAGCon2 = "2tubes_pr_gost2"; //key vibora
    public MyDBHelper db;
    public int checktubes;
    public Spinner spin_tubes;
    public Cursor spin_cursor;
    FragmentSpinAdapter spin_adapt;
    TextView tV_s, tV_h, tV_b, tV_fr_ud_ves, tV_main_ed;
    Integer num;
    private GestureLibrary gLibrary;
    GestureOverlayView gView;
    /**
     * Label ids handed to MainActivity.setMmIn together with the mm and inch strings.
     */
    int[] tV_mmIn = {R.id.tv_prg_1, R.id.tv_prg_11, R.id.tv_prg_111};


    /**
     * Reads the "number" column of every row into a list that backs the spinner, keeping the
     * cursor open for setResult_tubes. If spin_tubes is not bound yet, the adapter step throws and
     * the exception is dropped, but spin_cursor is already set.
     */
    public void checkTubes(int ch, MyDBHelper db_b, String table, String[] fields_b) {
        checktubes = ch;
        spin_cursor = db_b.getRows(table, fields_b);
        try {
            spin_cursor.moveToFirst();
            ArrayList<String> spin_array = new ArrayList<>();
            spin_cursor.moveToFirst();
            while (!spin_cursor.isAfterLast()) {
                spin_array.add(spin_cursor.getString(spin_cursor.getColumnIndex("number")));
                spin_cursor.moveToNext();
            }
            spin_adapt = new FragmentSpinAdapter(getActivity(), R.layout.layoutspinfragment, R.id.tv_spin_fragment, spin_array);
            spin_tubes.setAdapter(spin_adapt);
        } catch (Exception e) {
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tubes_pr_gost, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception, such as a cursor that was never created, is ignored.
            spin_cursor.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // These listeners are added again in onResume; removing them here keeps each resume from
        // stacking a second watcher that would run the calculation twice.
        tV_fr_ud_ves.removeTextChangedListener(textwatcher);
        eT_dlina.removeTextChangedListener(textwatcher);
        gView.removeAllOnGesturePerformedListeners();
        toggle.setOnCheckedChangeListener(null);
        tV_local_ed.setOnCheckedChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setMmIn(getActivity(), tV_mmIn, R.string.txt_rus_mm,R.string.txt_in);
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);
        tV_fr_ud_ves.addTextChangedListener(textwatcher);
        eT_dlina.addTextChangedListener(textwatcher);
        toggleFlag = sharepref.getBoolean(TAGCon, false);
        toggle.setChecked(toggleFlag);
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());
        // If the gesture library fails to load, no gesture listener is added and swiping does
        // nothing.
        if (gLibrary.load()) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        // Only the best match is checked, and it must score above 1.0 and be named
                        // "RToL" to clear the length field and focus it.
                        if (gest.score > 1.0) {
                            String action = gestureList.get(0).name;
                            if ("RToL".equals(action)) {
                                try {
                                    eT_dlina.setText("");
                                    eT_dlina.requestFocus();
                                } catch (Exception e) {}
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
                // Changing the length unit changes mmm, so the result is recomputed with the new
                // factor.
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
        l = massa = 0.0;
        // num survives restarts as a field, so the last spinner choice is restored; it starts at
        // row 0 the first time.
        if (num == null) num = 0;
        /*Spinner spin*/
        spin_tubes = (Spinner) getActivity().findViewById(R.id.spi_tubes);
        /*Достаем курсор с базой данных*/
        spin_cursor.moveToFirst();
        ArrayList<String> spin_array = new ArrayList<>();
        spin_cursor.moveToFirst();
        while (!spin_cursor.isAfterLast()) {
            spin_array.add(spin_cursor.getString(spin_cursor.getColumnIndex("number")));
            spin_cursor.moveToNext();
        }
        spin_adapt = new FragmentSpinAdapter(getActivity(), R.layout.layoutspinfragment, R.id.tv_spin_fragment, spin_array);
        spin_tubes.setAdapter(spin_adapt);
        spin_tubes.setSelection(num);
        eT_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        if (!C.isSystemKeyb) {
            MainActivity.mCustomKeyboard.registerEditText(eT_dlina);
        }
        tV_b = (TextView) getActivity().findViewById(R.id.tv_data_F11); //b
        tV_h = (TextView) getActivity().findViewById(R.id.tv_data_F1); //h
        tV_s = (TextView) getActivity().findViewById(R.id.tv_data_F2); //s
        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);

        // Minimum switch sizes scale with MainActivity.sizeText: both are half that tall, and the
        // unit switch is one times as wide while the mode switch is three times as wide.
        tV_local_ed.setMinHeight((int)(MainActivity.sizeText * 0.5));
        tV_local_ed.setMinWidth((int)(MainActivity.sizeText * 1.0F));
        toggle.setMinHeight((int)(MainActivity.sizeText * 0.5));
        toggle.setMinWidth((int)(MainActivity.sizeText * 3.0F));


        spin_tubes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override // Выбрали элемент списка
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                num = position;
                setResult_tubes();
            }

            @Override // Ничего не выбрали
            public void onNothingSelected(AdapterView<?> parent) {
                // num becomes 1 here, but no recalculation is triggered.
                num = 1;
            }
        });
    }

    /**
     * Builds an HTML summary made of the selected tube, the mode label with the entered value and
     * its unit, then a sum sign with the current result and the main unit.
     */
    public String getResult() {
        return "     <font color=\"#000000\">    " + spin_tubes.getSelectedItem().toString() + "</font> <br />"
                + toggle.getText().toString() + " <font color=\"#000000\">" + eT_dlina.getText().toString()
                + "</font> " + tV_local_ed.getText().toString() +
                "<br />\u2211 = <font color=\"#000000\">" + MainActivity.tV_result.getText().toString()
                + "</font> " + tV_main_ed.getText().toString();
    }

    protected void setResult_tubes() {
        // Both global figures are reset first, so any failure below leaves them at 0.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;
        spin_cursor.moveToPosition(num);

        /*Удельный вес*/
        try {
            // An empty or non-numeric density becomes 0, so the weight is 0. In toggle mode this
            // then divides by zero, and for doubles that gives Infinity or NaN rather than an
            // exception.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString())/ ((C.isMetr) ? 1 : C.tnm3_1TOlbft3);
        }catch (Exception e){
            // A density that cannot be parsed becomes 0.
            frRo = 0.0;
        }

        // Shows the b, h and s columns of the selected row through MainActivity.getInches.
        tV_b.setText(MainActivity.getInches(spin_cursor.getDouble(spin_cursor.getColumnIndex("b"))));
        tV_h.setText(MainActivity.getInches(spin_cursor.getDouble(spin_cursor.getColumnIndex("h"))));
        tV_s.setText(MainActivity.getInches(spin_cursor.getDouble(spin_cursor.getColumnIndex("s"))));


        // The table mass is read as it is; frRo / 7.85 is applied once, in the formulas below.
        massa = (double) spin_cursor.getFloat(spin_cursor.getColumnIndex("massa"));

        try {
            // An empty or non-numeric length throws here, and the catch shows 0 with both globals
            // still 0.
            l = Double.parseDouble(eT_dlina.getText().toString()); //длина
            // In toggle mode the entered value is divided by the mass per unit length, scaled by
            // frRo / 7.85 and, outside metric, multiplied by C.funt_ves. For example, with l 100,
            // massa 10 and frRo 7.85 in metric, the result is 100 / 10 = 10.
            if (toggleFlag) {
                MainActivity.gMetrov = (((C.isMetr) ? 1 : C.funt_ves) * l) / (massa * 1 * frRo / 7.85);
            } else {
                // In the other mode the weight is massa × mmm × l × frRo / 7.85. For example,
                // massa 10, mmm 1, l 2 and frRo 7.85 give 20.
                MainActivity.gVes = (massa * mmm * l * frRo / 7.85);
            }
            if (toggleFlag) {
                MainActivity.setResult((((C.isMetr) ? 1 : C.funt_ves) * l) / (massa * 1 * frRo / 7.85));
            } else {
                MainActivity.setResult(massa * mmm * l * frRo / 7.85);
            }
        }catch (Exception e){
            MainActivity.setResult(0.0);
        }
    }


    /**
     * true means a weight is entered. The extra button is hidden, the unit switch is locked, and
     * both of its labels read kg or lb. false means a length is entered. The switch becomes
     * usable, its off and on labels are metres or feet and mm or inches, and its shown text is set
     * to match its current checked state.
     */
    protected void toggleCheck(Boolean togFlag) {//деалем вкл выкл режима
        MainActivity.setToggleTnKg(togFlag);
        if (togFlag) { //вес
            MainActivity.bT_v.setVisibility(View.INVISIBLE);
            tV_local_ed.setClickable(false);
            tV_local_ed.setTextOff((C.isMetr) ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
            tV_local_ed.setTextOn((C.isMetr) ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
            tV_local_ed.setText((C.isMetr) ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
        } else { //метров
            MainActivity.bT_v.setVisibility(View.VISIBLE);
            tV_local_ed.setClickable(true);
            tV_local_ed.setTextOff((C.isMetr) ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            tV_local_ed.setTextOn((C.isMetr) ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            if (tV_local_ed.isChecked()) tV_local_ed.setText((C.isMetr) ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            else tV_local_ed.setText((C.isMetr) ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
        }
    }

    /**
     * Attached to both the density and length fields, so any edit to either one recomputes the
     * result.
     */
    protected TextWatcher textwatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        public void afterTextChanged(Editable s) {
            setResult_tubes();
        }
    };
}
