/*
 * Calculates the mass of a chosen section from an entered length, or the length from an entered
 * mass, using rows of a database table shown in a spinner. checkTubes supplies the cursor and
 * image id. onStart rebuilds the spinner from that cursor, looks up views in the host activity and
 * loads gestures. onResume restores both switches from preferences and attaches listeners that
 * onPause removes again; each edit, switch change or spinner selection reruns setResult_tubes,
 * which reads the row at num and reports through MainActivity. The shared cursor must be set by
 * checkTubes before onStart reads it, and onDestroy closes it.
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

public class Fragment_svel_gost extends Fragment {

    /**
     * Preference keys for the mass/length mode switch and for the local length unit switch.
     */
    final String TAGCon = "svelGost";
    final String TAGCon2 ="2svelGost2";

    private GestureLibrary gLibrary;
    private EditText eT_dlina;
    /**
     * mmm is the length multiplier for the unit chosen on tV_local_ed; massa and l hold the
     * tabulated mass and the entered value; frRo is the entered density in metric units.
     */
    Double mmm,massa,l,frRo;
    /**
     * True when the entered value is a mass and a length is computed, false when a length is
     * entered and a mass is computed.
     */
    Boolean toggleFlag;
    private SharedPreferences sharepref;
    GestureOverlayView gView;
    ImageView iV;
    int iv;
    FragmentSpinAdapter spin_adapt;
    public MyDBHelper db;
    public Spinner spin_tubes;
    public  int checktubes;
    public Cursor spin_cursor;
    MySwitch toggle,tV_local_ed;
    TextView tV_fr_ud_ves,tV_main_ed,tV_b,tV_h,tV_s,tV_r;

    /**
     * Cursor row of the selected spinner item; it survives restarts because onStart resets it only
     * when null.
     */
    Integer num;

    /**
     * Unit labels set to millimetres or inches by MainActivity.setMmIn in onResume.
     */
    final int[] tV_mmIn = {R.id.tv_svgr_mm1,R.id.tv_svgr_mm2,R.id.tv_svgr_mm3,R.id.tv_svgr_mm4};

    /**
     * Keeps the marker and image id, replaces spin_cursor with the rows of the table and fills the
     * spinner with the "number" column. An exception, such as a spinner not yet looked up, is
     * swallowed, but the new cursor and image id are still kept for onStart.
     */
    public void checkTubes(int ch,MyDBHelper db_b,String table,String[] fields_b,int iv_2){

        checktubes = ch;
        iv=iv_2;
        spin_cursor = db_b.getRows(table, fields_b);
        try{
            spin_cursor.moveToFirst();

            ArrayList<String> spin_array = new ArrayList<>();
            spin_cursor.moveToFirst();
            // One label per row in cursor order, so a spinner position equals the cursor position
            // that setResult_tubes moves to.
            while(!spin_cursor.isAfterLast()){
                spin_array.add(spin_cursor.getString(spin_cursor.getColumnIndex("number")));
                spin_cursor.moveToNext();
            }
            spin_adapt =new FragmentSpinAdapter(getActivity(),R.layout.layoutspinfragment,R.id.tv_spin_fragment, spin_array);
            spin_tubes.setAdapter(spin_adapt);
        }
        catch (Exception e){
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_svel_gost, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any failure while closing is ignored.
        try {
            spin_cursor.close();
        }catch (Exception e){}
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are removed here and added again in onResume, so resuming never stacks
        // duplicates.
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
        // The switches are restored while their change listeners are detached, so restoring a
        // state neither writes preferences back nor recalculates early.
        toggleFlag = sharepref.getBoolean(TAGCon, false);
        toggle.setChecked(toggleFlag);
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));

        // mmm must match the restored unit before the final setResult_tubes call.
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());
        // Gestures work only if the raw library loads; a right-to-left swipe whose best prediction
        // scores above 1.0 clears the length field and focuses it.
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
                                } catch (Exception e) {
                                    // Do nothing here
                                }
                            }
                        }
                    }
                }
            });
        }
        // Switching mode saves it, relabels units through toggleCheck and recalculates.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleFlag=isChecked;
                SharedPreferences.Editor ed1 = sharepref.edit();
                ed1.putBoolean(TAGCon, toggleFlag);
                ed1.apply();
                toggleCheck(toggleFlag);
                setResult_tubes();
            }
        });
        // Changing the length unit saves it and refreshes mmm before recalculating.
        tV_local_ed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor ed1 = sharepref.edit();
                ed1.putBoolean(TAGCon2, isChecked);
                ed1.apply();
                mmm = MainActivity.getMMM(tV_local_ed.isChecked());
                setResult_tubes();
            }
        });

        // Runs once per resume so labels and result match the restored state.
        toggleCheck(toggleFlag);
        setResult_tubes();


    }

    /**
     * Recalculates after every change to the density or length text.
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

    @Override
    public void onStart() {

        super.onStart();
        massa=l=0.0;
        // Starts at the first row (on a restart, the row picked before) until the spinner reports a
        // selection.
        if (num == null) num = 0;

        // Views are looked up in the host activity rather than in this fragment's view, so the
        // activity layout must hold these ids.
        spin_tubes = (Spinner)  getActivity().findViewById(R.id.spi_tubes);

        // Same list building as checkTubes, so the spinner is refilled from the current cursor
        // each time the fragment starts.
        spin_cursor.moveToFirst();

        ArrayList<String> spin_array = new ArrayList<>();
        spin_cursor.moveToFirst();
        while(!spin_cursor.isAfterLast()){
            spin_array.add(spin_cursor.getString(spin_cursor.getColumnIndex("number")));
            spin_cursor.moveToNext();
        }
        spin_adapt =new FragmentSpinAdapter(getActivity(),R.layout.layoutspinfragment,R.id.tv_spin_fragment, spin_array);
        spin_tubes.setAdapter(spin_adapt);
        spin_tubes.setSelection(num);
        eT_dlina =(EditText) getActivity().findViewById(R.id.et_svel_dlina);
        // The app's own keyboard is attached only when the system keyboard is not chosen.
        if (!C.isSystemKeyb) MainActivity.mCustomKeyboard.registerEditText(eT_dlina);
        tV_b =(TextView) getActivity().findViewById(R.id.tv_data_F2);
        tV_h =(TextView) getActivity().findViewById(R.id.tv_data_F1);
        tV_s =(TextView) getActivity().findViewById(R.id.tv_data_F22);
        tV_r =(TextView) getActivity().findViewById(R.id.tv_data_F11);

        iV=(ImageView) getActivity().findViewById(R.id.imageView);

        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
        iV.setImageResource(iv);

        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);

        // Switch sizes follow MainActivity.sizeText; for 40 the mode switch gets at least 20 high
        // and 120 wide.
        tV_local_ed.setMinHeight((int)(MainActivity.sizeText*0.5));
        tV_local_ed.setMinWidth((int)(MainActivity.sizeText*1));
        toggle.setMinHeight((int)(MainActivity.sizeText*0.5));
        toggle.setMinWidth((int)(MainActivity.sizeText*3));

        spin_tubes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                num = position;
                setResult_tubes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection num becomes 1, the second row, without a recalculation.
                num =1;
            }
        });

    }

    /**
     * Builds an HTML summary: selected item, mode label with the entered value and local unit,
     * then the sum sign with the displayed result and its unit.
     */
    public String getResult(){
        return "     <font color=\"#000000\">    "+spin_tubes.getSelectedItem().toString()+"</font> <br />"
                +toggle.getText().toString()+" <font color=\"#000000\">"+eT_dlina.getText().toString()+"</font> "
                +tV_local_ed.getText().toString()+"<br />\u2211 = <font color=\"#000000\">"+MainActivity.tV_result.getText().toString()+"</font> "
                +tV_main_ed.getText().toString();
    }

    protected void setResult_tubes(){
        // Both global outputs are cleared first; a successful run sets only the one for the
        // current mode, and a failed length parse leaves both at 0.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;
        spin_cursor.moveToPosition(num);
        try{
            // In imperial mode the density is divided by tnm3_1TOlbft3 to get the metric value; an
            // empty or invalid entry gives 0.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString())/(C.isMetr?1.0:C.tnm3_1TOlbft3);
        }
        catch (Exception e){
            frRo=0.0;}
        // Each dimension is shown with two decimals, multiplied by inch_verte in imperial mode.
        tV_b.setText(String.format("%.2f",(C.isMetr?1.0:C.inch_verte)*spin_cursor.getDouble(spin_cursor.getColumnIndex("b"))));
        tV_h.setText(String.format("%.2f",(C.isMetr?1.0:C.inch_verte)*spin_cursor.getDouble(spin_cursor.getColumnIndex("h"))));
        tV_s.setText(String.format("%.2f",(C.isMetr?1.0:C.inch_verte)*spin_cursor.getDouble(spin_cursor.getColumnIndex("s"))));
        tV_r.setText(String.format("%.2f",(C.isMetr?1.0:C.inch_verte)*spin_cursor.getDouble(spin_cursor.getColumnIndex("R"))));

        // The tabulated mass is read as it is; frRo / 7.85 is applied once, in the formulas below.
        massa = (double) spin_cursor.getFloat(spin_cursor.getColumnIndex("massa"));
        try {
            l = Double.parseDouble(eT_dlina.getText().toString());
            // Mass mode gives length = factor·l / (massa·frRo/7.85), factor 1 in metric; with
            // massa 2.0, frRo 7.85 and l 20 that is 20/2.0 = 10. Length mode gives mass =
            // massa·mmm·l·frRo/7.85; with massa 2.0, mmm 1, l 10 and frRo 7.85 that is 20.
            if (toggleFlag){MainActivity.gMetrov = (C.isMetr?1.0:C.funt_ves)*l/(massa*1*frRo/7.85);
            }else{MainActivity.gVes =massa * mmm * l *frRo/7.85;}
            // The shown result is the same value stored above; a length that does not parse shows
            // 0.
            if (toggleFlag){MainActivity.setResult((C.isMetr?1.0:C.funt_ves)*l/(massa*1*frRo/7.85));
                    }else{MainActivity.setResult(massa * mmm * l *frRo/7.85);}
        }catch (Exception e){MainActivity.setResult(0.0);}
    }

    /**
     * Mass mode fixes the local unit to kg or lb, makes it unclickable and hides
     * MainActivity.bT_v. Length mode makes it clickable again, labels off as metres or feet and on
     * as millimetres or inches, and picks the shown text from the current check state.
     */
    protected void toggleCheck(Boolean togFlag){
        MainActivity.setToggleTnKg(togFlag);
        if (togFlag){
            MainActivity.bT_v.setVisibility(View.INVISIBLE);
            tV_local_ed.setClickable(false);
            tV_local_ed.setTextOff(C.isMetr ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
            tV_local_ed.setTextOn(C.isMetr ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
            tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
        }
        else{
            MainActivity.bT_v.setVisibility(View.VISIBLE);
            tV_local_ed.setClickable(true);
            tV_local_ed.setTextOff(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            tV_local_ed.setTextOn(C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            if (tV_local_ed.isChecked()) tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            else tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
        }
    }
}
