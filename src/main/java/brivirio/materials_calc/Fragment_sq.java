/*
 * Calculates either the weight of a square bar from its side and length, or the length a given
 * weight yields, using a density read from a shared text view and converting inch and pound input
 * when C.isMetr is false. onStart finds the views in the activity and prepares the gesture
 * library. onResume attaches listeners, restores the saved inputs and switches, and recalculates.
 * onPause detaches the listeners and saves both inputs. Text edits, toggle flips and unit switches
 * all go through setResult_tubes, which writes the result and one of two totals into MainActivity
 * statics, so onStart must run before onResume fills in the views.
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

public class Fragment_sq extends Fragment {
    /**
     * Preference key for the weight/length mode toggle; TAGCon2 below keys the local unit switch.
     */
    final String TAGCon = "sq";
    final String TAGCon2 = "2sq2";
    Boolean toggleFlag;
    Double d, l, frRo, rez;
    Double mmm;
    MySwitch toggle;
    private EditText eT_sq_dlina,eT_sq_a;
    TextView tV_fr_ud_ves,tV_main_ed;
    MySwitch tV_local_ed;
    private SharedPreferences sharepref;
    private GestureLibrary gLibrary;
    GestureOverlayView gView;
    /**
     * View ids whose mm/in label onResume sets through MainActivity.setMmIn.
     */
    final int[] tV_mmIn = {R.id.tv_sq_mm};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sq, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume adds these listeners again each time, so removing them here keeps them from
        // stacking and stops recalculation while paused.
        try {
            tV_fr_ud_ves.removeTextChangedListener(textwatcher);
            eT_sq_dlina.removeTextChangedListener(textwatcher);
            eT_sq_a.removeTextChangedListener(textwatcher);
            gView.removeAllOnGesturePerformedListeners();
            toggle.setOnCheckedChangeListener(null);
            tV_local_ed.setOnCheckedChangeListener(null);
        }catch (Exception e){}
        try {
            // Raw strings are stored so onResume can restore exactly what was typed.
            SharedPreferences.Editor ed = sharepref.edit();
            ed.putString("SqA", eT_sq_a.getText().toString());
            ed.putString("SqDlina", eT_sq_dlina.getText().toString());
            ed.apply();
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setMmIn(getActivity(),tV_mmIn,R.string.txt_rus_mm, R.string.txt_in);
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);

        tV_fr_ud_ves.addTextChangedListener(textwatcher);
        eT_sq_dlina.addTextChangedListener(textwatcher);
        eT_sq_a.addTextChangedListener(textwatcher);

        toggleFlag = sharepref.getBoolean(TAGCon,false);
        // The toggle listeners are attached later, so restoring their checked state here neither
        // writes preferences nor recalculates.
        toggle.setChecked(toggleFlag);
        eT_sq_a.setText(sharepref.getString("SqA",""));
        eT_sq_dlina.setText(sharepref.getString("SqDlina",""));
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());


        // The gesture listener is registered only when the raw gesture library loads.
        if (gLibrary.load()) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);

                if (gestureList.size() > 0) {
                    Prediction gest=gestureList.get(0);
                    // Only the top prediction counts, and only with a score above 1.0.
                    if (gest.score>1.0) {
                        String action = gestureList.get(0).name;
                            if ("RToL".equals(action)) {
                                try {
                                    // Clearing both fields fires the watcher; parsing the empty
                                    // text fails, so the result shown becomes 0.
                                    eT_sq_dlina.setText("");
                                    eT_sq_a.setText("");
                                    eT_sq_a.requestFocus();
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
                toggleFlag=isChecked;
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

        // Labels for the current mode are set before the result is computed.
        toggleCheck(toggleFlag);
        setResult_tubes();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the cached side and length each time the fragment starts.
        d=l=0.0;
        eT_sq_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        eT_sq_a = (EditText) getActivity().findViewById(R.id.et_sq_h);
        // The custom keyboard is attached only when the system keyboard is not in use.
        if (!C.isSystemKeyb) {
            MainActivity.mCustomKeyboard.registerEditText(eT_sq_dlina);
            MainActivity.mCustomKeyboard.registerEditText(eT_sq_a);
        }
        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);
        // Minimum switch sizes scale with MainActivity.sizeText.
        tV_local_ed.setMinHeight((int) (MainActivity.sizeText * 0.5));
        tV_local_ed.setMinWidth((int) (MainActivity.sizeText * 1.0f));
        toggle.setMinHeight((int) (MainActivity.sizeText * 0.5));
        toggle.setMinWidth((int) (MainActivity.sizeText * 3.0f));

        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        // Only builds the library; it is loaded in onResume.
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
    }

    /**
     * Returns an HTML summary: the side with mm or in, the toggle label with the length or weight
     * value and its unit, then the total from MainActivity.tV_result with its unit.
     */
    public String getResult() {
        return
                getResources().getString(R.string.txt_sq_razmer_H) + " <font color=\"#000000\">" +
                        eT_sq_a.getText().toString() + "</font> " +
                        (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in)) + "<br />" +
                        toggle.getText().toString() + " <font color=\"#000000\">" +
                        eT_sq_dlina.getText().toString() + "</font> " +
                        tV_local_ed.getText().toString() + "<br />" +
                        "\u2211 = <font color=\"#000000\">" + MainActivity.tV_result.getText().toString() + "</font> " + tV_main_ed.getText().toString();
    }

    private void setResult_tubes() {
        // Both totals are zeroed first, so only the one for the current mode holds a value.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;

        try {
            // Outside metric mode the density is divided by C.tnm3_1TOlbft3 to match the metric
            // formula.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString()) / (C.isMetr ? 1.0 : C.tnm3_1TOlbft3);
            l = Double.parseDouble(eT_sq_dlina.getText().toString());
            // The side is scaled by C.inches outside metric mode.
            d = (C.isMetr ? 1.0 : C.inches) * Double.parseDouble(eT_sq_a.getText().toString());


            // 0.00785 * d^2 is the mass per metre of a steel square bar (density 7.85), scaled to frRo
            if (toggleFlag) {
                // Length mode divides the weight by the mass per metre; for example d=10,
                // frRo=7.85 gives 100*0.00785 = 0.785, so a weight of 7.85 yields 10. Outside
                // metric mode the weight is first multiplied by C.funt_ves.
                rez = l * (!C.isMetr ? C.funt_ves : 1.0) /
                        (d * d * 0.00785 * frRo / 7.85);
                MainActivity.gMetrov = rez;
            } else {
                // Weight mode multiplies the mass per metre by length and mmm; for example d=10,
                // l=2, mmm=1, frRo=7.85 gives 0.785*2 = 1.57.
                rez = d * d * 0.00785 * l * mmm * frRo / 7.85;
                MainActivity.gVes = rez;
            }
            MainActivity.setResult(rez);
        } catch (Exception e) {
            MainActivity.setResult(0.0);
        }

    }

    /**
     * Length mode fixes the local unit label to kg or lb, makes it unclickable and hides
     * MainActivity.bT_v; weight mode lets it switch between metres and mm, or ft and in.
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
            // The label shown follows the switch's current checked state.
            if (tV_local_ed.isChecked()) {
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            } else {
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            }
        }

    }

    /**
     * One watcher is shared by the density view and both inputs; only afterTextChanged
     * recalculates.
     */
    private TextWatcher textwatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){}

        @Override
        public void afterTextChanged(Editable s) {
            setResult_tubes();
        }
    };
}
