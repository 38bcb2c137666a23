/*
 * Computes either a weight from a length or a length from a weight, for one row picked in a
 * spinner from a database cursor. checkTubes must run before onStart, which reads the cursor and
 * image id that checkTubes stores; onStart then binds views found in the hosting activity.
 * onResume restores two switch states from the activity's preferences and attaches listeners, and
 * onPause detaches them. Any change to the length, density text, selected row or either switch
 * goes through setResult_tubes, which writes MainActivity.gMetrov or MainActivity.gVes and the
 * shown result. getResult turns the current inputs and result into an HTML summary.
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

public class Fragment_ugol_gost extends Fragment {

    /**
     * Preference key for the toggle switch state; TAGCon2 below holds the tV_local_ed switch
     * state.
     */
    final String TAGCon = "ugolGost";
    final String TAGCon2 = "2ugolGost2";
    private SharedPreferences sharepref;
    private EditText eT_dlina;
    TextView tV_b, tV_h, tV_s, tV_fr_ud_ves, tV_main_ed;
    MySwitch tV_local_ed, toggle;
    ImageView iV;
    public Spinner spin_tubes;
    public int checktubes;
    GestureOverlayView gView;
    private GestureLibrary gLibrary;
    /**
     * Spinner position of the chosen cursor row; null before the first onStart, then kept across
     * restarts so the earlier choice is selected again.
     */
    Integer num;
    /**
     * View ids handed to MainActivity.setMmIn in onResume, together with the mm and inch string
     * ids.
     */
    final int[] tV_mmIn = {R.id.tv_ugg_1, R.id.tv_ugg_11, R.id.tv_ugg_111};
    int imageResId;
    /**
     * mmm is the factor from MainActivity.getMMM for the tV_local_ed state; it multiplies the
     * weight formula.
     */
    Double length, density, massa, mmm;
    /**
     * True means the entered value is turned into a length (gMetrov); false means the length is
     * turned into a weight (gVes).
     */
    Boolean toggleFlag;
    public Cursor spin_cursor;
    public MyDBHelper db;
    FragmentSpinAdapter spin_adapt;

    /**
     * Stores the image id and queries the given table, then lists the "number" column of each row
     * for the spinner. If spin_tubes is not bound yet, the exception is swallowed and onStart
     * builds the adapter again from the same cursor.
     */
    public void checkTubes(int ch, MyDBHelper db_b, String table, String[] fields_b, int imageResId_2) {
        checktubes = ch;
        imageResId = imageResId_2;
        // The cursor stays open in this field; onStart and setResult_tubes read it, and onDestroy
        // closes it.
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
        return inflater.inflate(R.layout.fragment_ugol_gost, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The catch covers a cursor that was never set because checkTubes did not run.
        try {
            spin_cursor.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are removed here and added again in onResume; addTextChangedListener appends,
        // so without this step each resume would add one more watcher and run setResult_tubes once
        // more per edit.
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
        // The state is restored before the switch listeners are attached below, so setChecked here
        // neither writes preferences nor recomputes; the calls at the end of onResume do that
        // once.
        toggleFlag = sharepref.getBoolean(TAGCon, false);
        toggle.setChecked(toggleFlag);
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());
        // Gestures are handled only when the raw gesture library loads.
        if (gLibrary.load()) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        // Only the best prediction counts, and only with a score above 1. "RToL"
                        // clears the length field, which fires the text watcher; the empty text
                        // then fails to parse and the result becomes 0.
                        if (gest.score > 1) {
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
                // The flag is stored and saved before toggleCheck and the recompute, which both
                // read it.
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
        // Resets state on each start, all but the row picked before. Views are looked up from the
        // activity, not from this fragment's own view.
        massa = length = 0.0;
        if (num == null) num = 0;
        spin_tubes = (Spinner) getActivity().findViewById(R.id.spi_tubes);
        // Needs the cursor set by checkTubes; a null cursor throws here.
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
        // The custom keyboard is registered only when the system keyboard is turned off.
        if (!C.isSystemKeyb) MainActivity.mCustomKeyboard.registerEditText(eT_dlina);
        tV_b = (TextView) getActivity().findViewById(R.id.tv_data_F1);
        tV_h = (TextView) getActivity().findViewById(R.id.tv_data_F11);
        tV_s = (TextView) getActivity().findViewById(R.id.tv_data_F22);
        iV = (ImageView) getActivity().findViewById(R.id.imageView);
        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);

        // Minimum sizes scale with MainActivity.sizeText; for a sizeText of 40 the local switch
        // gets 20 by 40 and the toggle 20 by 120.
        tV_local_ed.setMinHeight((int) (MainActivity.sizeText * 0.5));
        tV_local_ed.setMinWidth((int) (MainActivity.sizeText * 1.0F));
        toggle.setMinHeight((int) (MainActivity.sizeText * 0.5));
        toggle.setMinWidth((int) (MainActivity.sizeText * 3.0F));

        iV.setImageResource(imageResId);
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
     * Reads views bound in onStart and the selected spinner item, so it needs a started fragment
     * with a selection; the sum sign precedes MainActivity.tV_result's text and the main unit.
     */
    public String getResult() {
        return "     <font color=\"#000000\">    " + spin_tubes.getSelectedItem().toString() + "</font> <br />" +
                toggle.getText().toString() + " <font color=\"#000000\">" + eT_dlina.getText().toString() + "</font> " +
                tV_local_ed.getText().toString() + "<br />\u2211 = <font color=\"#000000\">" +
                MainActivity.tV_result.getText().toString() + "</font> " + tV_main_ed.getText().toString();
    }

    /**
     * Shared by the density text and the length field; only afterTextChanged acts, recomputing
     * with both current values.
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
        // Both outputs are zeroed first, so only the one for the current mode is set; after a
        // parse failure both stay 0.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;
        spin_cursor.moveToPosition(num);
        try {
            // Outside metric mode the entered density is divided by C.tnm3_1TOlbft3. Empty or
            // non-numeric text gives a density of 0.
            density = Double.parseDouble(tV_fr_ud_ves.getText().toString()) / (C.isMetr ? 1 : C.tnm3_1TOlbft3);
        } catch (Exception e) {
            density = 0.0;
        }
        // Columns b, R and s of the chosen row are shown through MainActivity.getInches.
        tV_b.setText(MainActivity.getInches(spin_cursor.getDouble(spin_cursor.getColumnIndex("b"))));
        tV_h.setText(MainActivity.getInches(spin_cursor.getDouble(spin_cursor.getColumnIndex("R"))));
        tV_s.setText(MainActivity.getInches(spin_cursor.getDouble(spin_cursor.getColumnIndex("s"))));
        // The row's mass is read as it is; density / 7.85 is applied once, in the formulas below.
        massa = (double) spin_cursor.getFloat(spin_cursor.getColumnIndex("massa"));
        try {
            // A length that does not parse jumps to the catch, which shows 0.
            length = Double.parseDouble(eT_dlina.getText().toString());
            if (toggleFlag) {
                // Example in metric mode: length 100, massa 2.5, density 7.85 gives 100 / 2.5 =
                // 40. A density of 0 divides by zero in double arithmetic, giving Infinity rather
                // than an exception, so the catch does not reset it.
                MainActivity.gMetrov = ((C.isMetr ? 1 : C.funt_ves) * length) / (massa * 1 * density / 7.85);
            } else {
                // Example: massa 2.5, mmm 1, length 4 and density 7.85 give 2.5 × 4 = 10.
                MainActivity.gVes = (massa * mmm * length * density / 7.85);
            }

            // The same expressions as above are evaluated again to feed the shown result.
            if (toggleFlag) {
                MainActivity.setResult(((C.isMetr ? 1 : C.funt_ves) * length) / (massa * 1 * density / 7.85));
            } else {
                MainActivity.setResult(massa * mmm * length * density / 7.85);
            }
        } catch (Exception e) {
            MainActivity.setResult(0.0);
        }
    }

    /**
     * In length mode bT_v is hidden and the local unit switch is locked, with the txt_kg or txt_lb
     * label for both states. Otherwise it is clickable, with metres or txt_ft when off and mm or
     * txt_in when on, and the text follows its checked state. C.isMetr picks between the string
     * pairs.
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
