/*
 * Computes the mass of a chosen tube size from a database row, an entered length and a density,
 * or, with the toggle on, the length that a given mass makes. checkTubes must set spin_cursor
 * before onStart, which fills the spinner from it and looks up the views. onResume restores the
 * length and both switch states from preferences and attaches the listeners, and onPause detaches
 * them and saves the length. Spinner picks, edits to either text field and both switches all lead
 * to setResult_tubes, which writes into MainActivity's static totals and result.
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

public class Fragment_tubes_kv_gost extends Fragment {

    /**
     * Preference key for the mass/length toggle; TAGCon2 below keys the local unit switch.
     */
    final String TAGCon = "tubes_kv_gost";
    final String TAGCon2 = "2" + TAGCon + "2";
    private SharedPreferences sharepref;
    private EditText eT_dlina;
    public String[] fields;
    public Spinner spin_tubes;
    public MyDBHelper db;
    Double massa, l, frRo;
    Boolean toggleFlag;
    private GestureLibrary gLibrary;
    public Cursor spin_cursor;
    public int checktubes;
    Integer num;
    FragmentSpinAdapter spin_adapt;
    /**
     * Ids of the two dimension unit labels, relabelled by MainActivity.setMmIn on each resume.
     */
    int[] tV_mmIn = new int[] {R.id.tv_kvg_mm1, R.id.tv_kvg_mm2};
    MySwitch toggle, tV_local_ed;
    TextView tV_main_ed, tV_D, tV_s, tV_fr_ud_ves;
    GestureOverlayView gView;
    Double mmm;

    /**
     * Stores ch, fetches table rows into spin_cursor and lists their "number" column in the
     * spinner. Any exception is swallowed, so when spin_tubes is still null the cursor is kept and
     * onStart builds the list instead.
     */
    public void checkTubes (int ch, MyDBHelper db_b, String table, String[] fields_b){
        checktubes = ch;
        spin_cursor = db_b.getRows(table, fields_b);
        try{
            spin_cursor.moveToFirst();
            ArrayList<String> spin_array = new ArrayList<String>();
            spin_cursor.moveToFirst();
            // Walks every row once; an empty cursor gives an empty list.
            while( !spin_cursor.isAfterLast() ){
                    spin_array.add(spin_cursor.getString(
                            spin_cursor.getColumnIndex("number")));
                spin_cursor.moveToNext();
                }
            spin_adapt = new FragmentSpinAdapter(getActivity(), R.layout.layoutspinfragment,
                    R.id.tv_spin_fragment, spin_array);

            spin_tubes.setAdapter(spin_adapt);
        }
                catch(Exception e){}
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tubes_kv_gost, container, false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing is wrapped because spin_cursor stays null if checkTubes never ran.
        try{spin_cursor.close();}catch(Exception e){}
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners come off here and go back on in onResume, so repeated resumes never stack
        // duplicates and saving below triggers no recalculation.
        tV_fr_ud_ves.removeTextChangedListener(textwatcher);
        eT_dlina.removeTextChangedListener(textwatcher);
        gView.removeAllOnGesturePerformedListeners();
        toggle.setOnCheckedChangeListener(null);
        tV_local_ed.setOnCheckedChangeListener(null);
        try {
            // The length text is saved under the class name, the same key onResume reads back.
            sharepref.edit().putString(getClass().toString(),
                    eT_dlina.getText().toString()).apply();
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity.setMmIn(getActivity(), tV_mmIn,
                R.string.txt_rus_mm, R.string.txt_in);
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);
        // Watchers are attached before the restored text is set, so that setText already fires a
        // recalculation; the call at the end of onResume repeats it once toggleFlag and mmm are
        // restored.
        tV_fr_ud_ves.addTextChangedListener(textwatcher);
        eT_dlina.addTextChangedListener(textwatcher);
        try {
            eT_dlina.setText(sharepref.getString(getClass().toString(), ""));
        }catch (Exception e){}
        toggleFlag = sharepref.getBoolean(TAGCon, false);
        toggle.setChecked(toggleFlag);
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
        // mmm multiplies the length in the mass formula and follows the local unit switch.
        mmm=MainActivity.getMMM(tV_local_ed.isChecked());
        // The gesture handler is attached only if the raw gesture library loads; a best match
        // named "RToL" scoring above 1.0 clears the length, and that edit recomputes via the
        // watcher.
        if (gLibrary.load()) {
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
                                } catch (Exception e) {}
                            }
                        }
                    }
                }
            });
        }
        // Saves the new mode, relabels the unit switch for it, then recomputes.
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
        // mmm is refreshed before recalculating so the new unit applies at once.
        tV_local_ed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            SharedPreferences.Editor ed = sharepref.edit();
                            ed.putBoolean(TAGCon2, isChecked);
                            ed.apply();
                            mmm=MainActivity.getMMM(tV_local_ed.isChecked());
                            setResult_tubes();

                        }

        });
        toggleCheck(toggleFlag);
        setResult_tubes();
    }

    @Override
        public void onStart() {
            super.onStart();
        // Выборка спинера
        massa= l = 0.0; if (num == null) num = 0;
        spin_tubes = (Spinner) getActivity().findViewById(R.id.spi_tubes);
        // spin_cursor must already be set by checkTubes, since it is used here without a null
        // check.
        spin_cursor.moveToFirst();
        ArrayList<String> spin_array = new ArrayList<String>();
        spin_cursor.moveToFirst();
        while( !spin_cursor.isAfterLast() ){
            spin_array.add(spin_cursor.getString(
                    spin_cursor.getColumnIndex("number")));
            spin_cursor.moveToNext();
        }
        spin_adapt = new FragmentSpinAdapter(getActivity(), R.layout.layoutspinfragment,
                R.id.tv_spin_fragment, spin_array);

        spin_tubes.setAdapter(spin_adapt);
        spin_tubes.setSelection(num);
            eT_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        if (!C.isSystemKeyb){
            MainActivity.mCustomKeyboard.registerEditText(eT_dlina);}
            tV_D = ((TextView) getActivity().findViewById(R.id.tv_data_F1));
            tV_s = ((TextView) getActivity().findViewById(R.id.tv_data_F2));
            sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
            toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
            tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
            tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);
            // Switch sizes scale with MainActivity.sizeText; for example 40 gives the toggle a
            // minimum of 20 high and 120 wide.
            tV_local_ed.setMinHeight((int) (MainActivity.sizeText*0.5));
            tV_local_ed.setMinWidth((int) (MainActivity.sizeText*1.0f));
            toggle.setMinHeight((int) (MainActivity.sizeText*0.5));
            toggle.setMinWidth((int) (MainActivity.sizeText*3.0f));
            gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
            gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
            tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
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
     * Builds an HTML snippet of the selected size, the mode label with the entered value and its
     * unit, and a sum line holding MainActivity's result text and main unit.
     */
    public String getResult(){
        return "     <font color=\"#000000\">    "
                + spin_tubes.getSelectedItem().toString()+"</font> <br />"
              + toggle.getText().toString() + " <font color=\"#000000\">"
              + eT_dlina.getText().toString() + "</font> "
              + tV_local_ed.getText().toString() + "<br />\u2211 = <font color=\"#000000\">"
              + MainActivity.tV_result.getText().toString() + "</font> "
              + tV_main_ed.getText().toString();
}
    protected void setResult_tubes() {
        // Both totals are zeroed first, so only the active mode's total is nonzero afterwards.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;
        spin_cursor.moveToPosition(num);
        try {
            // Density from its text field, divided by C.tnm3_1TOlbft3 when not metric; unparsable
            // text gives 0.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString()) /
                    (C.isMetr ? 1.0 : C.tnm3_1TOlbft3);
        }catch (Exception e){frRo = 0.0;}
        // D and s come from the "b" and "s" columns of the selected row.
        tV_D.setText(MainActivity.getInches(spin_cursor.getDouble(
                spin_cursor.getColumnIndex("b"))));
        tV_s.setText(MainActivity.getInches(spin_cursor.getDouble(
                        spin_cursor.getColumnIndex("s"))));
        // The "massa" column is read as it is; frRo/7.85 is applied once, in the formulas below.
        massa = (double) spin_cursor.getFloat((spin_cursor.
                getColumnIndex("massa")));
        try {
            l = Double.parseDouble(eT_dlina.getText().toString());
            if(toggleFlag){
                // Reverse mode: the entered value is a mass, so length = value /
                // (massa·frRo/7.85), with C.funt_ves applied when not metric. E.g. metric, value
                // 25, massa 2.5, frRo 7.85 gives 25/2.5 = 10. A zero density or massa makes this
                // double division give Infinity rather than throw, so the catch is not reached.
                MainActivity.gMetrov = ((C.isMetr?1.0:C.funt_ves)* l/ ((massa*1.0)*frRo/7.85));}
            else {
                // Forward mode: mass = massa·mmm·length·frRo/7.85; e.g. massa 2.5, mmm 1, length
                // 10, frRo 7.85 gives 25.
                MainActivity.gVes = ((massa * mmm * l )*frRo)/7.85;}
            if(toggleFlag){
                // The same values are computed again for display; an unparsable length or null
                // toggleFlag ends in setResult(0.0).
                MainActivity.setResult(((C.isMetr?1.0:C.funt_ves)*l/ ((1.0*massa)*frRo/7.85)));}
                else {
                MainActivity.setResult(((massa * mmm * l )*frRo)/7.85);}}
        catch (Exception e){MainActivity.setResult(0.0);}

    }

    /**
     * In reverse mode the input is a weight, so bT_v is hidden and the unit switch is locked to kg
     * or lb; otherwise it offers metres/mm or ft/in.
     */
    protected void toggleCheck(Boolean togFlag){
        MainActivity.setToggleTnKg(togFlag);
        if(togFlag){
            MainActivity.bT_v.setVisibility(View.INVISIBLE);
            tV_local_ed.setClickable(false);
            tV_local_ed.setTextOff(C.isMetr?getResources().getString(R.string.txt_kg):getResources().getString(R.string.txt_lb));
            tV_local_ed.setTextOn(C.isMetr?getResources().getString(R.string.txt_kg):getResources().getString(R.string.txt_lb));
            tV_local_ed.setText(C.isMetr?getResources().getString(R.string.txt_kg):getResources().getString(R.string.txt_lb));
        }
        else{

            MainActivity.bT_v.setVisibility(View.VISIBLE);
            tV_local_ed.setClickable(true);
            tV_local_ed.setTextOff(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            tV_local_ed.setTextOn(C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            // Text is set explicitly to match the current checked state after the on/off labels
            // change.
            if (tV_local_ed.isChecked()) {
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            } else {
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            }
        }
    }
    /**
     * Shared by the length and density fields, so any edit to either recomputes.
     */
    protected TextWatcher textwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            setResult_tubes();
        }
    };
}
