/*
 * Computes a figure for an octo item from a size input, a length input, the density text in the
 * shared tv_udel_ves view and a factor from MainActivity.getMMM, and sends it to
 * MainActivity.setResult. onStart looks up the views in the activity and prepares preferences and
 * gestures. onResume restores saved values, attaches the text watcher and switch listeners, and
 * computes once. onPause detaches them all and saves both input texts. Every watcher or switch
 * event ends in setResult_octo, where the main toggle picks one of two formulas, storing the
 * figure in MainActivity.gMetrov when on and in MainActivity.gVes when off.
 */
package brivirio.materials_calc;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class Fragment_octo extends Fragment {
    private EditText eT_octo_dlina, eT_octo_razmer;
    private SharedPreferences sharepref;
    private GestureLibrary gLibrary;
    GestureOverlayView gView;
    MySwitch toggle;
    Boolean toggleFlag;
    TextView tV_fr_ud_ves;
    MySwitch tV_local_ed;
    TextView tV_main_ed;
    /**
     * l holds the parsed length and s1 the size after the unit factor; onStart resets both to 0
     * before any parse.
     */
    Double l, s1;
    Double rez;
    /**
     * Preference keys: TAGCon stores the main toggle state and TAGCon2 the local unit switch
     * state, both read back in onResume.
     */
    final String TAGCon = "octo",TAGCon2 = "2octo2";
    /**
     * Factor from MainActivity.getMMM for the local switch's checked state; refreshed in onResume
     * and whenever that switch flips, and used only by the toggle-off formula.
     */
    Double mmm;
    Double frRo;

    /**
     * View ids handed to MainActivity.setMmIn together with the mm and in string ids.
     */
    int[] tV_mmIn={R.id.tv_octo_mm};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_octo, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are removed because onResume adds them again; without this, every pause and
        // resume cycle would attach another copy of the same watcher and the result would be
        // computed several times per edit.
        try {
            tV_fr_ud_ves.removeTextChangedListener(textwatcher);
            eT_octo_dlina.removeTextChangedListener(textwatcher);
            eT_octo_razmer.removeTextChangedListener(textwatcher);
            gView.removeAllOnGesturePerformedListeners();
            toggle.setOnCheckedChangeListener(null);
            tV_local_ed.setOnCheckedChangeListener(null);

            // Both input texts are stored under DOctoDlina and DOctoRazmer and written back into
            // the fields in onResume.
            SharedPreferences.Editor ed = sharepref.edit();
            ed.putString("DOctoDlina", eT_octo_dlina.getText().toString());
            ed.putString("DOctoRazmer", eT_octo_razmer.getText().toString());
            ed.apply();
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setMmIn(getActivity(),tV_mmIn,R.string.txt_rus_mm,R.string.txt_in);
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);

        tV_fr_ud_ves.addTextChangedListener(textwatcher);

        eT_octo_dlina.addTextChangedListener(textwatcher);
        eT_octo_razmer.addTextChangedListener(textwatcher);

        // The saved mode is read before the texts are restored by the setText calls below, so the
        // watcher fired by that restore already computes with the right toggleFlag.
        toggleFlag = sharepref.getBoolean(TAGCon, false);
        // At this point the toggle has no listener (onPause cleared it), so restoring its state
        // neither writes preferences nor recomputes.
        toggle.setChecked(toggleFlag);
        try {
            eT_octo_dlina.setText(sharepref.getString("DOctoDlina", ""));
            eT_octo_razmer.setText(sharepref.getString("DOctoRazmer", ""));
        }catch (Exception e)
        {}
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2,false));
        // mmm is set only after the texts are restored, so calls fired by the restore may use the
        // previous factor; the explicit setResult_octo at the end recomputes with the current one.
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());

        // The gesture listener is attached only when the raw gesture library loads; only the first
        // prediction is checked, and a score above 1.0 named RToL clears both inputs and focuses
        // the size field.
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
                                        eT_octo_dlina.setText("");
                                        eT_octo_razmer.setText("");
                                        eT_octo_razmer.requestFocus();
                                    }catch (Exception e)
                                    {

                                    }
                                }

                            }
                        }
                    }
                });

        // Flipping the main toggle saves the new mode, relabels the local switch through
        // toggleCheck and recomputes.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleFlag = isChecked;

                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon, toggleFlag);
                ed.apply();

                toggleCheck(toggleFlag);

                setResult_octo();

            }
        });
        // The local unit switch saves its state, refreshes mmm from MainActivity.getMMM and
        // recomputes.
        tV_local_ed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon2, isChecked);
                ed.apply();
                mmm = MainActivity.getMMM(tV_local_ed.isChecked());
                setResult_octo();
            }
        });


        // Runs once all state is restored, so labels and result match the restored mode even when
        // no text change fired.
        toggleCheck(toggleFlag);
        setResult_octo();
    }

    @Override
    public void onStart() {
        super.onStart();
        l = s1 = 0.0;

        // Views are looked up in the activity, not in this fragment's own view, so they must exist
        // in the activity layout by onStart; the length field uses the id et_svel_dlina.
        eT_octo_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        eT_octo_razmer = (EditText) getActivity().findViewById(R.id.et_octo_razmer);
        // Both inputs go to MainActivity.mCustomKeyboard unless C.isSystemKeyb is set.
        if (!C.isSystemKeyb) {
            MainActivity.mCustomKeyboard.registerEditText(eT_octo_razmer);
            MainActivity.mCustomKeyboard.registerEditText(eT_octo_dlina);
        }
        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);

        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);

        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);

        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);

        // Minimum sizes scale with MainActivity.sizeText: with 40, the local switch gets at least
        // 20 high by 40 wide and the main toggle 20 by 120.
        tV_local_ed.setMinHeight((int)(MainActivity.sizeText*0.5));
        tV_local_ed.setMinWidth((int)(MainActivity.sizeText*1));
        toggle.setMinHeight((int)(MainActivity.sizeText*0.5));
        toggle.setMinWidth((int)(MainActivity.sizeText*3));

    }

    /**
     * Builds an HTML summary: the size with the in or mm label chosen by C.isMetr, then the toggle
     * caption with the length and the local unit label, then the sum line with the text of
     * MainActivity.tV_result and the result unit; values sit in black font tags and lines are
     * split by <br />.
     */
    public String getResult() {
        return getResources().getString(R.string.txt_octo_razmerA) + " <font color=\"#000000\">" + eT_octo_razmer.getText().toString() + "</font> "
                 + ((!C.isMetr)?getResources().getString(R.string.txt_in):(getResources().getString(R.string.txt_rus_mm))) + "<br />" +
                toggle.getText().toString() + " <font color=\"#000000\">" + eT_octo_dlina.getText().toString() + "</font> " + tV_local_ed.getText().toString() + "<br />" +
                "\u2211 = <font color=\"#000000\">" + MainActivity.tV_result.getText().toString() + "</font> " + tV_main_ed.getText().toString();
    }

    /**
     * One watcher serves the density view and both inputs, so any edit recomputes the whole
     * result.
     */
    private TextWatcher textwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setResult_octo();
        }
    };

    private void setResult_octo() {
        // Both outputs are zeroed first so only the one for the current mode becomes non-zero, and
        // both stay zero when parsing fails.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;
        try {
            // When C.isMetr is false the density is divided by C.tnm3_1TOlbft3 and the size
            // multiplied by C.inches; an empty or non-numeric field makes parseDouble throw, and
            // the catch sets the result to 0.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString())/(C.isMetr?1:C.tnm3_1TOlbft3);
            l = Double.parseDouble(eT_octo_dlina.getText().toString());
            s1 = (C.isMetr?1:C.inches)*Double.parseDouble(eT_octo_razmer.getText().toString());

            // Example for toggle on with C.isMetr true: s1 = 10 and frRo = 7.85 give a divisor of
            // 0.0067983 * 100 = 0.67983, so l = 100 yields about 147.1.
            if (toggleFlag) {
                // pounds are converted to kilograms before dividing by the mass per metre
                rez = (C.isMetr?1:C.funt_ves)*l / (0.0067983 * s1 * s1 * frRo / 7.85);
                MainActivity.gMetrov = rez;
            } else {
                // Example for toggle off: s1 = 10, l = 2, mmm = 1 and frRo = 7.85 give 0.0067983 *
                // 100 * 2 = 1.35966.
                rez = 0.0067983 *s1*s1* l * mmm * frRo / 7.85;
                MainActivity.gVes = rez;
            }

                MainActivity.setResult(rez);
        }
        catch (Exception e)
        {
            MainActivity.setResult(0d);
        }

    }


    /**
     * Passes the mode to MainActivity.setToggleTnKg and relabels the local switch. In toggle-on
     * mode MainActivity.bT_v is hidden (INVISIBLE keeps its space), the switch is made unclickable
     * and both captions become kg or lb, so its state no longer changes the label. In the other
     * mode the captions are mm or in when on and txt_rus_metrov or ft when off.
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

            // The shown text is also set directly to the caption that fits the current checked
            // state.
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
