/*
 * Computes a figure for a profile picked from a spinner whose rows come from a database cursor,
 * using a length input, the density text in the shared tv_udel_ves view and a factor from
 * MainActivity.getMMM. checkTubes loads the cursor, which onStart needs already set when it builds
 * the spinner list, restores the chosen row and looks up views in the activity. onResume attaches
 * the text watcher and switch listeners and computes once, onPause detaches them, and onDestroy
 * closes the cursor. setResult_tubes moves the cursor to the spinner position, shows that row's b,
 * h, t and b1 columns and computes from its massa column, storing the figure in
 * MainActivity.gMetrov or gVes depending on the main toggle.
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

public class Fragment_profnastil extends Fragment {
    private EditText eT_dlina;
    /**
     * Cursor over the profile rows, shared by checkTubes, onStart and setResult_tubes and closed
     * in onDestroy; row order must match the spinner list order.
     */
    private Cursor spin_cursor;
    private ArrayList<String> spin_array;
    private SharedPreferences sharepref;
    private Spinner spin_tubes;
    private GestureLibrary gLibrary;
    GestureOverlayView gView;
    MySwitch toggle;
    Boolean toggleFlag;
    private TextView tV_fr_ud_ves;
    private TextView tV_h, tV_b, tV_s, tV_b1;
    MySwitch tV_local_ed;
    TextView tV_main_ed;
    private Double l;
    /**
     * Tabulated mass of the selected row, read fresh from the cursor on every computation.
     */
    private Double massa;
    public MyDBHelper db;
    FragmentSpinAdapter spin_adapt;
    private int checktubes;
    /**
     * Preference keys for the main toggle state (TAGCon) and the local unit switch state
     * (TAGCon2).
     */
    final String TAGCon = "profnastil",TAGCon2 = "2profnasti2";
    /**
     * Factor from MainActivity.getMMM for the local switch's checked state; used only by the
     * toggle-off formula.
     */
    private Double mmm;
    /**
     * View ids handed to MainActivity.setMmIn with the mm and in string ids.
     */
    final int[] tV_mmIn = {R.id.tv_prof_mm1,R.id.tv_prof_mm2,R.id.tv_prof_mm3,R.id.tv_prof_mm4};
    private Double frRo;
    /**
     * Spinner position, also used as the cursor row in setResult_tubes.
     */
    private Integer num;

    /**
     * Replaces spin_cursor with the rows from db_b.getRows and gathers each row's number column
     * into spin_array on a worker thread; join blocks the caller until that loop ends, so the
     * adapter gets the complete list. The cursor is assigned before the try, so if the adapter
     * step throws, for instance while spin_tubes is still unset before onStart, the cursor is
     * still kept for onStart.
     */
    public void checkTubes(int ch,MyDBHelper db_b,String table,String[] fields_b){
        checktubes = ch;
        spin_cursor = db_b.getRows(table,fields_b);
    try {
        spin_cursor.moveToFirst();
        spin_array = new ArrayList<String>();
        spin_cursor.moveToFirst();

        Runnable r_spin = new Runnable() {
            @Override
            public void run() {
                while (!spin_cursor.isAfterLast()){
                    spin_array.add(spin_cursor.getString(spin_cursor.getColumnIndex("number")));
                    spin_cursor.moveToNext();}
            }
        };
        Thread th1 = new Thread(r_spin); th1.start(); th1.join();

        spin_adapt = new FragmentSpinAdapter(getActivity(), R.layout.layoutspinfragment,R.id.tv_spin_fragment, spin_array);
        spin_tubes.setAdapter(spin_adapt);
    }
    catch (Exception e) {}
    }//checkTubes

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profnastil, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wrapped so a cursor that was never set does not stop teardown.
        try {
        spin_cursor.close();
        }catch (Exception e){}
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only listeners are removed here and no input is saved; onResume adds them back, so
        // removing them prevents duplicate watchers.
        tV_fr_ud_ves.removeTextChangedListener(textwatcher);
        eT_dlina.removeTextChangedListener(textwatcher);
        gView.removeAllOnGesturePerformedListeners();
        toggle.setOnCheckedChangeListener(null);
        tV_local_ed.setOnCheckedChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setMmIn(getActivity(),tV_mmIn,R.string.txt_rus_mm,R.string.txt_in);
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);

        tV_fr_ud_ves.addTextChangedListener(textwatcher);
        eT_dlina.addTextChangedListener(textwatcher);

        // The toggle has no listener at this point, so restoring the saved mode neither writes it
        // back nor recomputes; the listeners are attached further down.
        toggleFlag = sharepref.getBoolean(TAGCon, false);
        toggle.setChecked(toggleFlag);
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2,false));
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());

        // Attached only when the raw gesture library loads; a first prediction named RToL with a
        // score above 1.0 clears the length and focuses it.
        if (gLibrary.load())
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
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

        // Flipping the main toggle saves the mode, relabels through toggleCheck and recomputes.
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
        // The local unit switch saves its state, refreshes mmm and recomputes.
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

        // Final pass so the labels and result fit the restored mode even when no event fired.
        toggleCheck(toggleFlag);
        setResult_tubes();
    }

    @Override
    public void onStart() {
        super.onStart();
        // num 0 points at the first cursor row until the spinner reports a selection; a restart keeps
        // the row picked before.
        massa = l = 0.0;
        if (num == null) num = 0;

        spin_tubes = (Spinner) getActivity().findViewById(R.id.spi_tubes);

        // spin_cursor must already hold rows from checkTubes. The list is rebuilt in cursor order
        // on every start, so spinner position n matches cursor row n as setResult_tubes assumes.
        spin_cursor.moveToFirst();
        ArrayList<String> spin_array = new ArrayList<String>();
        spin_cursor.moveToFirst();

        while (!spin_cursor.isAfterLast()) {
            spin_array.add(spin_cursor.getString(spin_cursor.getColumnIndex("number")));
            spin_cursor.moveToNext();
        }


        spin_adapt = new FragmentSpinAdapter(getActivity(), R.layout.layoutspinfragment, R.id.tv_spin_fragment, spin_array);
        spin_tubes.setAdapter(spin_adapt);
        // Reselects the row kept in num from before a restart.
        spin_tubes.setSelection(num);


        // Looked up in the activity, so the view must be in the activity layout; the length field
        // shares the id et_svel_dlina with the octo screen.
        eT_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        if (!C.isSystemKeyb)
            MainActivity.mCustomKeyboard.registerEditText(eT_dlina);


        // These four views show the selected row's b, h, t and b1 columns; tV_s shows column t.
        tV_b = (TextView) getActivity().findViewById(R.id.tv_data_F11);
        tV_h = (TextView) getActivity().findViewById(R.id.tv_data_F1);
        tV_s = (TextView) getActivity().findViewById(R.id.tv_data_F22);
        tV_b1 = (TextView) getActivity().findViewById(R.id.tv_data_F2);

        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);

        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);

        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);

        // Minimum sizes scale with MainActivity.sizeText: with 40, the local switch gets at least
        // 20 by 40 and the toggle 20 by 120.
        tV_local_ed.setMinHeight((int)(MainActivity.sizeText*0.5));
        tV_local_ed.setMinWidth((int)(MainActivity.sizeText*1));
        toggle.setMinHeight((int)(MainActivity.sizeText*0.5));
        toggle.setMinWidth((int)(MainActivity.sizeText*3));

        // Picking an item stores its position in num and recomputes; onNothingSelected sets num to
        // 1 without recomputing.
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
     * HTML summary of the selected spinner item, the toggle caption with length and unit label,
     * and the sum line; getSelectedItem needs a selection, so the spinner must hold at least one
     * item.
     */
    public String getResult() {
        return "     <font color=\"#000000\">    " + spin_tubes.getSelectedItem().toString() + "</font> <br />" +
                toggle.getText().toString() + " <font color=\"#000000\">" + eT_dlina.getText().toString() + "</font> " + tV_local_ed.getText().toString() + "<br />" +
                "\u2211 = <font color=\"#000000\">" + MainActivity.tV_result.getText().toString() + "</font> " + tV_main_ed.getText().toString();
    }

    /**
     * Shared by the density view and the length field, so either edit recomputes.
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

    protected void setResult_tubes() {
        // Both outputs are zeroed so only the one for the current mode becomes non-zero, and both
        // stay zero on a failed parse.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;
        // Moves to the row matching the spinner position; the column reads below read that row.
        spin_cursor.moveToPosition(num);
        try {
            // When C.isMetr is false the density is divided by C.tnm3_1TOlbft3; a failed parse
            // sets frRo to 0 instead of aborting, so the dimension views still update.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString())/(C.isMetr?1:C.tnm3_1TOlbft3);
        }
        catch (Exception e)
        {
            frRo = 0.0;
        }
            // Each dimension is shown with two decimals, multiplied by C.inch_verte when C.isMetr
            // is false.
            tV_b.setText(String.format("%.2f",(spin_cursor.getDouble(spin_cursor.getColumnIndex("b"))*(C.isMetr?1:C.inch_verte))));
            tV_h.setText(String.format("%.2f",(spin_cursor.getDouble(spin_cursor.getColumnIndex("h"))*(C.isMetr?1:C.inch_verte))));
            tV_s.setText(String.format("%.2f",(spin_cursor.getDouble(spin_cursor.getColumnIndex("t"))*(C.isMetr?1:C.inch_verte))));
            tV_b1.setText(String.format("%.2f",(spin_cursor.getDouble(spin_cursor.getColumnIndex("b1"))*(C.isMetr?1:C.inch_verte))));
            // tabulated mass; the density ratio frRo / 7.85 is applied in the formulas below
            massa = (double) spin_cursor.getFloat(spin_cursor.getColumnIndex("massa"));

        // An empty or non-numeric length throws in parseDouble and the result falls to 0. With
        // massa = 5, frRo = 7.85 and C.isMetr true, toggle on with l = 100 gives 100 / 5 = 20;
        // toggle off with mmm = 1 and l = 3 gives 5 * 1 * 3 = 15.
        try {
            l = Double.parseDouble(eT_dlina.getText().toString());
            if (toggleFlag) {
                MainActivity.gMetrov = (C.isMetr?1:C.funt_ves) * l / (massa * 1 * frRo / 7.85);
            } else {
                MainActivity.gVes = massa * mmm * l * frRo / 7.85;
            }

            // The same expressions are evaluated again for the shown result, so the value in
            // MainActivity.setResult equals the one stored in gMetrov or gVes.
            if (toggleFlag) {
                MainActivity.setResult((C.isMetr?1:C.funt_ves) * l / (massa * 1 * frRo / 7.85));
            } else
            {
                MainActivity.setResult(massa * mmm * l * frRo / 7.85);
            }
        } catch (Exception e) {
            MainActivity.setResult(0d);
        }
    }
    /**
     * Passes the mode to MainActivity.setToggleTnKg and relabels the local switch. In toggle-on
     * mode MainActivity.bT_v is hidden, the switch is made unclickable and both captions become kg
     * or lb. Otherwise the captions are mm or in when on and txt_rus_metrov or ft when off.
     */
    protected void toggleCheck(Boolean togFlag)
    {
        MainActivity.setToggleTnKg(togFlag);
        if (togFlag) {
            MainActivity.bT_v.setVisibility(View.INVISIBLE);
            tV_local_ed.setClickable(false);
            tV_local_ed.setTextOff((C.isMetr)?(getResources().getString(R.string.txt_kg)):(getResources().getString(R.string.txt_lb)));
            tV_local_ed.setTextOn((C.isMetr)?(getResources().getString(R.string.txt_kg)):(getResources().getString(R.string.txt_lb)));
            tV_local_ed.setText((C.isMetr)?(getResources().getString(R.string.txt_kg)):(getResources().getString(R.string.txt_lb)));
        }
        else
        {
            MainActivity.bT_v.setVisibility(View.VISIBLE);
            tV_local_ed.setClickable(true);
            tV_local_ed.setTextOff((C.isMetr)?(getResources().getString(R.string.txt_rus_metrov)):(getResources().getString(R.string.txt_ft)));
            tV_local_ed.setTextOn((C.isMetr)?(getResources().getString(R.string.txt_rus_mm)):(getResources().getString(R.string.txt_in)));
            // The shown text is set directly to the caption for the current checked state.
            if (tV_local_ed.isChecked()) {
                tV_local_ed.setText((C.isMetr)?(getResources().getString(R.string.txt_rus_mm)):(getResources().getString(R.string.txt_in)));
            }
            else
            {
                tV_local_ed.setText((C.isMetr)?(getResources().getString(R.string.txt_rus_metrov)):(getResources().getString(R.string.txt_ft)));
            }
        }
    }


}
