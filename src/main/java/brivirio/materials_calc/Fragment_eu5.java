/*
 * Shows one database table as a spinner of items, shows five dimensions of the picked row, and
 * turns a typed amount into a result using the row's "massa" column and a density read from the
 * screen. The owner calls the setters (database, table, fields, image, labels, views to remove)
 * before the fragment starts. onStart opens the cursor and binds views that live in the activity
 * layout; onResume restores both switches from preferences, attaches listeners and computes once;
 * onPause detaches them. Every change in the spinner, the two text fields or the switches ends in
 * setResult_tubes, which writes the result through MainActivity's static members.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class Fragment_eu5 extends Fragment {
    /**
     * Preference key for the direction switch, equal to the table name; TAGCon2 is the same name
     * with an "x" prefix and keys the unit switch, so each table keeps its own pair.
     */
    private String TAGCon;
    private String TAGCon2;
    private SharedPreferences sharepref;
    TextView tV_fr_ud_ves;
    /**
     * Column names: fields[0] gives the spinner labels, fields[1] to fields[5] feed the five
     * dimension views.
     */
    private String[] fields;
    private Cursor spin_cursor;
    private MyDBHelper db;
    private EditText eT_dlina;
    private String table;
    private Spinner spin_tubes;
    FragmentSpinAdapter spin_adapt;
    private TextView tV_main_ed;
    private MySwitch toggle;
    private MySwitch tV_local_ed;
    private int ivId;
    private Boolean toggleFlag;
    /**
     * View ids removed in each onResume, from lL_UP when upDown is 1 and from lL_DOWN otherwise.
     */
    private int[] toDelete;
    /**
     * Labels copied in order into the tV_txt views; missing entries leave those views as they are.
     */
    private String[] txt5;
    private GestureLibrary gLibrary;
    GestureOverlayView gView;
    private final int[] tV_mmIn =
            {
                    R.id.tv_bublb5_mm1,
                    R.id.tv_bublb5_mm2,
                    R.id.tv_bublb5_mm3,
                    R.id.tv_bublb5_mm4,
                    R.id.tv_bublb5_mm5
            };
    private int[] tV_txt =
            {
                    R.id.tv_tx_b1,
                    R.id.tv_tx_b2,
                    R.id.tv_tx_b3,
                    R.id.tv_tx_b4,
                    R.id.tv_tx_b5
            };
    TextView tV_1, tV_2, tV_3, tV_4, tV_5;
    /**
     * frRo is the parsed density, l the typed amount, massa the row's mass column, mmm the factor
     * from MainActivity.getMMM for the unit switch state.
     */
    Double frRo, l, massa, mmm;
    ImageView iV;
    LinearLayout lL_UP, lL_DOWN;
    int upDown;
    /**
     * Spinner position and cursor row used by setResult_tubes; it is a field, so a restarted
     * fragment reselects the same row.
     */
    Integer num;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("FREU%", "ONCrV");
        return inflater.inflate(R.layout.fragment_bulb5, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FREU%", "ONDESTR");
        // Closing fails and is ignored when onStart never opened a cursor.
        try {
            this.spin_cursor.close();
        } catch (Exception ignored) {

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("FREU%", "ONPAUSE");
        // The listeners added in onResume are removed here so the next onResume does not register
        // them twice; the null switch listeners also keep onResume's setChecked calls from saving
        // and recomputing while state is restored.
        tV_fr_ud_ves.removeTextChangedListener(textwatcher);
        eT_dlina.removeTextChangedListener(textwatcher);
        gView.removeAllOnGesturePerformedListeners();
        toggle.setOnCheckedChangeListener(null);
        tV_local_ed.setOnCheckedChangeListener(null);

    }

    /**
     * Only stored; the views are removed in onResume, so this must be called before the fragment
     * resumes to take effect.
     */
    public void setToDelete(int[] toDelete, int upDown) {
        this.toDelete = toDelete;
        this.upDown = upDown;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setMmIn(getActivity(), tV_mmIn, R.string.txt_rus_mm, R.string.txt_in);
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);
        tV_fr_ud_ves.addTextChangedListener(textwatcher);
        eT_dlina.addTextChangedListener(textwatcher);
        // sharepref is set in onStart, which runs before onResume.
        this.toggleFlag = sharepref.getBoolean(this.TAGCon, false);
        this.toggle.setChecked(this.toggleFlag);
        if (this.toDelete != null) {
            for (int i = 0; i < this.toDelete.length; i++) {
                if (this.upDown == 1) {
                    try {
                        this.lL_UP.removeView(this.getActivity().findViewById(this.toDelete[i]));
                    } catch (Exception ignored) {

                    }
                } else {
                    try {
                        this.lL_DOWN.removeView(this.getActivity().findViewById(this.toDelete[i]));
                    } catch (Exception ignored) {

                    }
                }
            }
        }
        tV_local_ed.setChecked(sharepref.getBoolean(this.TAGCon2, false));
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());
        // If the gesture file fails to load, no gesture listener is added.
        if (gLibrary.load()) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        // Only the best prediction counts, and only above a score of 1.0; "RToL"
                        // clears the amount field and focuses it.
                        if (gest.score > 1.0) {
                            String action = gestureList.get(0).name;
                            if ("RToL".equals(action)) {
                                try {
                                    eT_dlina.setText("");
                                    eT_dlina.requestFocus();
                                } catch (Exception ignored) {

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
                // Saves the new direction, relabels the unit switch and recomputes the result.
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
                // mmm is refreshed before recomputing, since the mass formula depends on it.
                mmm = MainActivity.getMMM(tV_local_ed.isChecked());
                setResult_tubes();
            }
        });
        // Runs once after state is restored, because the listeners above were not attached during
        // setChecked.
        toggleCheck(this.toggleFlag);
        setResult_tubes();
    }

    public void setDb(MyDBHelper db) {
        this.db = db;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }

    public void setImageId(int ivId) {
        this.ivId = ivId;
    }

    /**
     * Example: table "abc" gives preference keys "abc" and "xabc".
     */
    public void setTable(String table) {
        Log.d("SETTABLE", table);
        this.table = table;
        this.TAGCon = table;
        this.TAGCon2 = ("x" + table);
    }

    public void setTxt5(String[] txt5) {
        this.txt5 = txt5;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts at row 0 (on a restart, the row picked before) with zero values until the spinner
        // reports a selection.
        massa = l = 0.0;
        if (num == null) num = 0;
        // On a restart the previous cursor is closed before a new one is opened.
        if (this.spin_cursor != null) this.spin_cursor.close();
        this.spin_cursor = db.getRows(this.table, this.fields);
        this.spin_tubes = (Spinner) this.getActivity().findViewById(R.id.main_spinner);
        spin_cursor.moveToFirst();
        ArrayList<String> spin_array = new ArrayList<String>();
        spin_cursor.moveToFirst();
        // Labels are collected in cursor order, so spinner position i matches cursor row i in
        // setResult_tubes.
        while (!spin_cursor.isAfterLast()) {
            spin_array.add(spin_cursor.getString(spin_cursor.getColumnIndex((fields[0]))));
            spin_cursor.moveToNext();
        }
        spin_adapt = new FragmentSpinAdapter(getActivity(), R.layout.layoutspinfragment, R.id.tv_spin_fragment, spin_array);
        spin_tubes.setAdapter(spin_adapt);
        // The spinner's selection callback later sets num and computes the result.
        spin_tubes.setSelection(num);
        eT_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        // The custom keyboard is attached only when the system keyboard is not chosen.
        if (!C.isSystemKeyb)
            MainActivity.mCustomKeyboard.registerEditText(this.eT_dlina);
        for (int i = 0; i < this.tV_txt.length; i++) {
            try {
                ((TextView) getActivity().findViewById(this.tV_txt[i])).setText(this.txt5[i]);
            } catch (Exception ignored) {

            }
        }
        lL_DOWN = (LinearLayout) getActivity().findViewById(R.id.ll_down);
        lL_UP = (LinearLayout) getActivity().findViewById(R.id.ll_up);
        tV_1 = (TextView) getActivity().findViewById(R.id.tv_b1);
        tV_2 = (TextView) getActivity().findViewById(R.id.tv_b2);
        tV_3 = (TextView) getActivity().findViewById(R.id.tv_b3);
        tV_4 = (TextView) getActivity().findViewById(R.id.tv_b4);
        tV_5 = (TextView) getActivity().findViewById(R.id.tv_b5);
        iV = (ImageView) getActivity().findViewById(R.id.iv_main);
        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        // Only created here; loading happens in onResume.
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
        iV.setImageResource(this.ivId);
        this.tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        // Activity-wide preferences, which is why keys are made from the table name.
        this.sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        this.toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        this.tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        this.tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);
        tV_local_ed.setMinHeight((int) (MainActivity.sizeText * 0.5));
        tV_local_ed.setMinWidth((int) (MainActivity.sizeText * 1));
        toggle.setMinHeight((int) (MainActivity.sizeText * 0.5));
        toggle.setMinWidth((int) (MainActivity.sizeText * 3));
        spin_tubes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                num = position;
                setResult_tubes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to row 1 without recomputing.
                num = 1;
            }
        });
    }

    public String getResult() {
        // Builds an HTML summary: item name, direction label, typed amount with its unit, then the
        // total from MainActivity.tV_result with its unit.
        return "     " + "<font color=\"#000000\">    " + this.spin_tubes.getSelectedItem().toString() + "</font>" + " <br />" + this.toggle.getText().toString() + " " + "<font color=\"#000000\">" + this.eT_dlina.getText().toString() + "</font> " + this.tV_local_ed.getText().toString() + "<br />" + "∑ = " + "<font color=\"#000000\">" + MainActivity.tV_result.getText().toString() + "</font> " + this.tV_main_ed.getText().toString();
    }

    /**
     * Shared by the density and amount fields; only afterTextChanged acts, recomputing after every
     * edit.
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
        // Globals are cleared first, so any failure below leaves both at zero.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;
        spin_cursor.moveToPosition(num);
        try {
            frRo = Double.parseDouble(this.tV_fr_ud_ves.getText().toString());
            // In non-metric mode the typed density is divided by C.tnm3_1TOlbft3 before use.
            frRo = frRo / (C.isMetr ? 1 : C.tnm3_1TOlbft3);
        } catch (Exception e) {
            frRo = 0.0;
        }
        try {
            // Each dimension is shown with two decimals and scaled by C.inch_verte in non-metric
            // mode; a missing field entry or column leaves that view unchanged.
            this.tV_1.setText(String.format("%.2f", spin_cursor.getDouble(spin_cursor.getColumnIndex((fields[1]))) * (C.isMetr ? 1 : C.inch_verte)));
        } catch (Exception e) {
        }
        try {
            this.tV_2.setText(String.format("%.2f", spin_cursor.getDouble(spin_cursor.getColumnIndex((fields[2]))) * (C.isMetr ? 1 : C.inch_verte)));
        } catch (Exception e) {
        }
        try {
            this.tV_3.setText(String.format("%.2f", spin_cursor.getDouble(spin_cursor.getColumnIndex((fields[3]))) * (C.isMetr ? 1 : C.inch_verte)));
        } catch (Exception e) {
        }
        try {
            this.tV_4.setText(String.format("%.2f", spin_cursor.getDouble(spin_cursor.getColumnIndex((fields[4]))) * (C.isMetr ? 1 : C.inch_verte)));
        } catch (Exception e) {
        }
        try {
            this.tV_5.setText(String.format("%.2f", spin_cursor.getDouble(spin_cursor.getColumnIndex((fields[5]))) * (C.isMetr ? 1 : C.inch_verte)));
        } catch (Exception e) {
        }
        // The table mass is read as it is; frRo / 7.85 is applied once, in the formulas below. If
        // the density text fails to parse, frRo is 0 and so is the result.
        massa = (double) spin_cursor.getFloat(spin_cursor.getColumnIndex("massa"));
        try {
            // An empty or non-numeric amount throws here and the result becomes 0.0.
            l = Double.parseDouble(this.eT_dlina.getText().toString());
            if (this.toggleFlag) {
                // Amount to length: l, scaled by C.funt_ves in non-metric mode, divided by
                // massa·frRo/7.85. Example, metric, massa 2, frRo 7.85, l 10: 10 / 2 = 5.
                MainActivity.gMetrov = (l * ((C.isMetr ? 1 : C.funt_ves)) / ((1 * massa * frRo / 7.85)));
            } else {
                // Length to amount: massa·mmm·l·frRo/7.85. Example, massa 2, mmm 1, l 10, frRo
                // 7.85: 20.
                MainActivity.gVes = massa * mmm * l * frRo / 7.85;
            }
            if (this.toggleFlag) {
                // The same formula is shown on screen through MainActivity.setResult, apart from
                // the global stored above.
                MainActivity.setResult(l * ((C.isMetr ? 1 : C.funt_ves)) / ((1 * massa * frRo / 7.85)));
            } else {
                MainActivity.setResult(massa * mmm * l * frRo / 7.85);
            }
        } catch (Exception e) {
            MainActivity.setResult(0.0);
        }
    }

    protected void toggleCheck(Boolean togFlag) {
        // true fixes the unit label to kg or lb, hides MainActivity.bT_v and locks the unit
        // switch; false shows bT_v and lets the switch pick metres/feet (off) or mm/inches (on).
        MainActivity.setToggleTnKg(togFlag);
        if (togFlag) {
            MainActivity.bT_v.setVisibility(View.INVISIBLE);
            this.tV_local_ed.setClickable(false);
            this.tV_local_ed.setTextOff(C.isMetr ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
            this.tV_local_ed.setTextOn(C.isMetr ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
            tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));

        } else {
            MainActivity.bT_v.setVisibility(View.VISIBLE);
            this.tV_local_ed.setClickable(true);
            this.tV_local_ed.setTextOff(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            this.tV_local_ed.setTextOn(C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            // The shown text is set to match the current checked state, since only the on/off
            // labels were changed above.
            if (tV_local_ed.isChecked()) {
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            } else {
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            }
        }
    }

}
