/*
 * Shows a spinner of profile rows from a database cursor, with their dimensions and a picture, and
 * computes either the mass of a given length or the length for a given mass. checkTubes supplies
 * the cursor and image and must run before onStart, which binds the activity's views and fills the
 * spinner. onResume restores two switch states from preferences and attaches listeners, which
 * onPause detaches. Every input change leads to setResult_tubes. It reads the row at num, scales
 * the row's stored mass by the entered density and writes the result to MainActivity's shared
 * fields.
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

public class Fragment_unrav_ugol_gost extends Fragment {

    public MyDBHelper db;
    public Cursor spin_cursor;
    public Spinner spin_tubes;
    FragmentSpinAdapter spin_adapt;
    private EditText eT_dlina;
    TextView tV_a, tV_b, tV_h, tV_s, tV_fr_ud_ves, tV_main_ed;
    MySwitch tV_local_ed;
    ImageView iV;
    int iv;
    /**
     * Spinner position of the current row, kept across restarts and read by setResult_tubes to
     * place the cursor.
     */
    Integer num;
    GestureOverlayView gView;
    private GestureLibrary gLibrary;


    /**
     * Preference keys: TAGCon stores the mass/length mode switch, TAGCon2 the local unit switch.
     */
    final String TAGCon = "ugolUnrGost";
    final String TAGCon2 = "2ugolUnrGost2";
    private SharedPreferences sharepref;
    Boolean toggleFlag;

    /**
     * mmm is the multiplier MainActivity.getMMM returns for the local unit switch state; frRo is
     * the density after unit conversion.
     */
    Double massa, l, frRo, mmm;
    /**
     * Labels whose text onResume sets through MainActivity.setMmIn with the mm and inch strings.
     */
    int[] tV_mmIn = {R.id.tv_ugunr_1,
            R.id.tv_ugunr_11,
            R.id.tv_ugunr_111,
            R.id.tv_ugunr_1111};
    MySwitch toggle;

    public int checktubes;

    public Fragment_unrav_ugol_gost() {
    }

    /**
     * Stores the switch value and image resource, then opens the cursor over the given table and
     * fields. The cursor stays open until onDestroy and must be set before onStart, which reads it
     * without a null check. Any failure while filling the spinner here is swallowed.
     */
    public void checkTubes(int ch, MyDBHelper db_b, String table, String[] fields_b, int iv_2) {
        checktubes = ch;
        iv = iv_2;
        spin_cursor = db_b.getRows(table, fields_b);
        try {
            spin_cursor.moveToFirst();
            ArrayList<String> spin_array = new ArrayList<String>();
            spin_cursor.moveToFirst();
            // Collects the number column of each row, so spinner position i matches cursor row i.
            while (!spin_cursor.isAfterLast()) {
                spin_array.add(spin_cursor.getString(spin_cursor
                        .getColumnIndex("number")));
                spin_cursor.moveToNext();
            }
            spin_adapt = new FragmentSpinAdapter(getActivity(),
                    R.layout.layoutspinfragment, R.id.tv_spin_fragment,
                    spin_array);
            spin_tubes.setAdapter(spin_adapt);
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_ugol_unrav_gost, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Closes the cursor opened in checkTubes; the catch covers a cursor that was never
            // opened.
            spin_cursor.close();
        } catch (Exception e) {
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Detaches what onResume attaches, so listeners are not added twice on the next resume.
        tV_fr_ud_ves.removeTextChangedListener(textwatcher);
        eT_dlina.removeTextChangedListener(textwatcher);
        gView.removeAllOnGesturePerformedListeners();
        toggle.setOnCheckedChangeListener(null);
        tV_local_ed.setOnCheckedChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity.setMmIn(getActivity(), tV_mmIn, R.string.txt_rus_mm,
                R.string.txt_in);
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);

        tV_fr_ud_ves.addTextChangedListener(textwatcher);
        eT_dlina.addTextChangedListener(textwatcher);

        // The switches are restored before their listeners are set, so restoring neither writes
        // preferences nor recomputes; the last two calls of this method do both once.
        toggleFlag = sharepref.getBoolean(TAGCon, false);
        toggle.setChecked(toggleFlag);

        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
        // mmm must match the restored switch before any recompute below.
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());

        // Gesture handling is attached only when the raw gesture library loads.
        if (gLibrary.load()) {
            // a right-to-left swipe clears the length field
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        // Only the top prediction counts, and only with a score above 1.0.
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
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                toggleFlag = isChecked;
                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon, toggleFlag);
                ed.apply();

                // Unit labels are updated before the recompute so the result pairs with the
                // current mode.
                toggleCheck(toggleFlag);
                setResult_tubes();
            }
        });
        tV_local_ed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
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

        // num 0 makes the first recompute use the first row; a restart keeps the row picked before.
        massa = l = 0.;
        if (num == null) num = 0;

        spin_tubes = (Spinner) getActivity().findViewById(R.id.spi_tubes);
        spin_cursor.moveToFirst();
        ArrayList<String> spin_array = new ArrayList<String>();
        spin_cursor.moveToFirst();
        while (!spin_cursor.isAfterLast()) {
            spin_array.add(spin_cursor.getString(spin_cursor
                    .getColumnIndex("number")));
            spin_cursor.moveToNext();
        }
        spin_adapt = new FragmentSpinAdapter(getActivity(),
                R.layout.layoutspinfragment, R.id.tv_spin_fragment, spin_array);
        spin_tubes.setAdapter(spin_adapt);
        spin_tubes.setSelection(num);

        eT_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        if (!C.isSystemKeyb) {
            MainActivity.mCustomKeyboard.registerEditText(eT_dlina);
        }

        tV_b = (TextView) getActivity().findViewById(R.id.tv_data_F2);
        tV_h = (TextView) getActivity().findViewById(R.id.tv_data_F11);
        tV_s = (TextView) getActivity().findViewById(R.id.tv_data_F22);
        tV_a = (TextView) getActivity().findViewById(R.id.tv_data_F1);
        iV = (ImageView) getActivity().findViewById(R.id.imageView);
        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);

        iV.setImageResource(iv);

        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);

        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);
        // Switch sizes scale with MainActivity.sizeText: the local unit switch gets half of it as
        // height and all of it as width, the mode switch triple width.
        tV_local_ed.setMinHeight((int) (MainActivity.sizeText * 0.5));
        tV_local_ed.setMinWidth((int) (MainActivity.sizeText * 1.f));
        toggle.setMinHeight((int) (MainActivity.sizeText * 0.5));
        toggle.setMinWidth((int) (MainActivity.sizeText * 3.f));
        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);

        // A new selection stores its position and recomputes.
        spin_tubes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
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
     * Any edit to the density or length text recomputes the result.
     */
    protected TextWatcher textwatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setResult_tubes();
        }
    };

    /**
     * Builds an HTML summary: the selected row, mode label, entered length and its unit, then a
     * sum line with the shown result and its unit. It needs the views bound in onStart.
     */
    public String getResult() {
        return "     " + "<font color=\"#000000\">"
                + "    " + spin_tubes.getSelectedItem().toString()
                + "</font>" + " <br />" + toggle.getText().toString()
                + " <font color=\"#000000\">"
                + eT_dlina.getText().toString() + "</font> "
                + tV_local_ed.getText().toString()
                + "<br />" + "\u2211 = "
                + "<font color=\"#000000\">"
                + MainActivity.tV_result.getText().toString() + "</font> "
                + tV_main_ed.getText().toString();
    }

    protected void setResult_tubes() {

        // Both totals are cleared first, so only the active mode's total is set below and a parse
        // failure leaves both at zero.
        MainActivity.gMetrov = MainActivity.gVes = 0.;

        // num must be a valid row index; it follows the spinner position.
        spin_cursor.moveToPosition(num);

        try {
            // An empty or non-numeric density gives 0; when C.isMetr is false the entered value is
            // divided by C.tnm3_1TOlbft3.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString())
                    / (C.isMetr ? 1. : C.tnm3_1TOlbft3);
        } catch (Exception e) {
            frRo = 0.;
        }
        tV_a.setText(MainActivity.getInches(spin_cursor.getDouble(spin_cursor
                .getColumnIndex("A"))));
        tV_b.setText(MainActivity.getInches(spin_cursor.getDouble(spin_cursor
                .getColumnIndex("b"))));
        tV_h.setText(MainActivity.getInches(spin_cursor.getDouble(spin_cursor
                .getColumnIndex("R"))));
        tV_s.setText(MainActivity.getInches(spin_cursor.getDouble(spin_cursor
                .getColumnIndex("s"))));

        // table mass is for steel (7.85); the chosen density scales it once, in the formulas below
        massa = (double) spin_cursor.getFloat(spin_cursor.getColumnIndex("massa"));
        try {
            l = Double.parseDouble(eT_dlina.getText().toString());
            // Worked example with C.isMetr true and mmm 1: in weight mode, massa 2.0, density 7.85
            // and length 3 give 2.0*1*3*7.85/7.85 = 6.0. In length mode, an entry of 6 divided by
            // 2.0*7.85/7.85 gives 3.
            if (toggleFlag) {
                MainActivity.gMetrov = (C.isMetr ? 1. : C.funt_ves) * l
                        / (massa * 1. * frRo
                        / 7.85);
            } else {
                MainActivity.gVes = massa * mmm * l * frRo / 7.85;
            }
            // The same value is passed to MainActivity.setResult for display.
            if (toggleFlag) {
                MainActivity.setResult((C.isMetr ? 1. : C.funt_ves) * l
                        / (massa * 1. * frRo
                        / 7.85));
            } else {
                MainActivity.setResult(massa * mmm * l * frRo / 7.85);
            }
        } catch (Exception e) {
            // An empty or non-numeric length throws in parseDouble and shows 0, with both totals
            // still cleared.
            MainActivity.setResult(0.);
        }

    }

    /**
     * In length mode the local unit switch is locked and both its labels show the mass unit, so
     * its state no longer changes what is shown, and bT_v is hidden. Otherwise the switch is
     * clickable, with a metres/feet off label and a mm/inch on label.
     */
    protected void toggleCheck(Boolean togFlag) {
        MainActivity.setToggleTnKg(togFlag);
        if (togFlag) {
            MainActivity.bT_v.setVisibility(View.INVISIBLE);
            tV_local_ed.setClickable(false);

            tV_local_ed.setTextOff(C.isMetr ? getResources().getString(
                    R.string.txt_kg) : getResources().getString(
                    R.string.txt_lb));
            tV_local_ed.setTextOn(C.isMetr ? getResources().getString(
                    R.string.txt_kg) : getResources().getString(
                    R.string.txt_lb));
            tV_local_ed.setText(C.isMetr ? getResources().getString(
                    R.string.txt_kg) : getResources().getString(
                    R.string.txt_lb));
        } else {
            MainActivity.bT_v.setVisibility(View.VISIBLE);
            tV_local_ed.setClickable(true);
            tV_local_ed.setTextOff(C.isMetr ? getResources().getString(
                    R.string.txt_rus_metrov) : getResources().getString(
                    R.string.txt_ft));
            tV_local_ed.setTextOn(C.isMetr ? getResources().getString(
                    R.string.txt_rus_mm) : getResources().getString(
                    R.string.txt_in));
            // The displayed text is set explicitly to match the switch's current state.
            if (tV_local_ed.isChecked()) {
                tV_local_ed.setText(C.isMetr ? getResources()
                        .getString(R.string.txt_rus_mm) : getResources()
                        .getString(R.string.txt_in));
            } else {
                tV_local_ed.setText(C.isMetr ? getResources()
                        .getString(R.string.txt_rus_metrov) : getResources()
                        .getString(R.string.txt_ft));
            }
        }
    }
}
