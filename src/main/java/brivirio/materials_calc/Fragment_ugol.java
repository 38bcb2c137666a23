/*
 * Computes, for a profile given by sides a and b, thickness s and inner radius R, either the mass
 * for an entered length or the length for an entered mass, using a density read from a shared text
 * view. onStart looks up the activity's views and preferences; onResume restores saved inputs and
 * attaches listeners; onPause detaches them and saves the inputs. onStart must therefore run
 * before onResume. Input edits, density changes and switch changes all run setResult_tubes, which
 * reports through MainActivity's static setResult and its gMetrov and gVes fields. A right-to-left
 * gesture clears the inputs, and getResult formats them as HTML.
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

public class Fragment_ugol extends Fragment {
    private  EditText eT_list_dlina;
    private  EditText eT_list_a;
    private  EditText eT_list_b;
    private  EditText eT_list_s;
    private  EditText eT_rinner;
    TextView tV_fr_ud_ves;
    private GestureLibrary gLibrary;
    GestureOverlayView gView;
    private SharedPreferences sharepref;
    MySwitch toggle;
    TextView tV_main_ed;
    MySwitch tV_local_ed;
    /**
     * Parsed inputs and the result of setResult_tubes. mmm is the multiplier from
     * MainActivity.getMMM for the unit switch state, refreshed in onResume and whenever that
     * switch changes.
     */
    Double r , b , a, st, l, rez, mmm, frRo ;
    /**
     * True selects mass-to-length mode. It is read from preferences in onResume, so it is null
     * before then.
     */
    Boolean toggleFlag;
    /**
     * Preference keys for the mode switch and unit switch states.
     */
    final String TAGCon = "ugol";
    final String TAGCon2 = "2ugol2";

    /**
     * Label views that onResume hands to MainActivity.setMmIn along with the mm and inch strings.
     */
    final int[] tV_mmIn = {R.id.tv_ug_1, R.id.tv_ug_11, R.id.tv_ug_111, R.id.tv_ug_1111};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ugol,container,false);
    }

    /**
     * One watcher is shared by the five inputs and the density view, so any change to them
     * recomputes the result.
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
            setResult_tubes();
        }
    };



    @Override
    public void onPause() {
        super.onPause();
        // Listeners come off before the texts are read and saved, so later view changes do not
        // recompute. Any failure, such as views not yet found, is silently ignored.
        try{
            tV_fr_ud_ves.removeTextChangedListener(textwatcher);
            eT_list_dlina.removeTextChangedListener(textwatcher);
            eT_list_a.removeTextChangedListener(textwatcher);
            eT_list_b.removeTextChangedListener(textwatcher);
            eT_list_s.removeTextChangedListener(textwatcher);
            eT_rinner.removeTextChangedListener(textwatcher);
            gView.removeAllOnGesturePerformedListeners();
            toggle.setOnCheckedChangeListener(null);
            tV_local_ed.setOnCheckedChangeListener(null);
            SharedPreferences.Editor ed = sharepref.edit();
            ed.putString("UGdlina", eT_list_dlina.getText().toString());
            ed.putString("UGA", eT_list_a.getText().toString());
            ed.putString("UGB", eT_list_b.getText().toString());
            ed.putString("UGS", eT_list_s.getText().toString());
            ed.putString("UGRIN", eT_rinner.getText().toString());
            ed.apply();
        }
        catch (Exception e){}
    }

    @Override
    public void onResume(){
        super.onResume();
        MainActivity.setMmIn(getActivity(), tV_mmIn, R.string.txt_rus_mm, R.string.txt_in);
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);
        // Watchers are attached before the saved texts are restored below, so each setText fires a
        // recalculation.
        tV_fr_ud_ves.addTextChangedListener(textwatcher);
        eT_list_dlina.addTextChangedListener(textwatcher);
        eT_list_a.addTextChangedListener(textwatcher);
        eT_list_b.addTextChangedListener(textwatcher);
        eT_list_s.addTextChangedListener(textwatcher);
        eT_rinner.addTextChangedListener(textwatcher);
        // The mode is read before the texts are restored, so the recalculations they trigger see a
        // set flag.
        toggleFlag = sharepref.getBoolean(TAGCon, false);
        toggle.setChecked(toggleFlag);
        eT_list_dlina.setText(sharepref.getString("UGdlina", ""));
        eT_list_a.setText(sharepref.getString("UGA", ""));
        eT_list_b.setText(sharepref.getString("UGB", ""));
        eT_list_s.setText(sharepref.getString("UGS", ""));
        eT_rinner.setText(sharepref.getString("UGRIN", ""));
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());
        // The gesture listener is added only when the raw gesture library loads.
        if (gLibrary.load()) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        // Only the best prediction counts, and only when its score exceeds 1.0 and
                        // its name is RToL. Clearing the fields makes parsing fail, so the shown
                        // result drops to 0.
                        if (gest.score > 1.0) {
                            String action = gestureList.get(0).name;
                            if ("RToL".equals(action)) {
                                try{
                                    eT_list_dlina.setText("");
                                    eT_list_a.setText("");
                                    eT_list_b.setText("");
                                    eT_list_s.setText("");
                                    eT_rinner.setText("");
                                    eT_list_a.requestFocus();
                                }
                                catch(Exception e){}
                            }
                        }
                    }
                }
            });
        }

        // Stores the new mode, relabels the unit switch and recomputes.
        toggle.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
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

        // Stores the unit switch state and refreshes mmm before recomputing, since weight mode
        // multiplies by it.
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
        // The setChecked call above ran before this listener was attached, so labels and result
        // are brought in line explicitly here.
        toggleCheck(toggleFlag);
        setResult_tubes();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Views are looked up through the activity, not through the fragment's own view.
        r = 0.0; b = 0.0; a= 0.0; st= 0.0; l = 0.0;
        eT_list_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        eT_list_a = (EditText) getActivity().findViewById(R.id.et_list_a);
        eT_list_b = (EditText) getActivity().findViewById(R.id.et_list_b);
        eT_list_s = (EditText) getActivity().findViewById(R.id.et_list_S);
        eT_rinner = (EditText) getActivity().findViewById(R.id.et_rinner);
        // When the system keyboard is off, the five inputs are bound to MainActivity's custom
        // keyboard.
        if(!C.isSystemKeyb){
            MainActivity.mCustomKeyboard.registerEditText(eT_list_dlina);
            MainActivity.mCustomKeyboard.registerEditText(eT_list_a);
            MainActivity.mCustomKeyboard.registerEditText(eT_list_b);
            MainActivity.mCustomKeyboard.registerEditText(eT_rinner);
            MainActivity.mCustomKeyboard.registerEditText(eT_list_s);
        }
        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);
        // Minimum switch sizes scale with MainActivity.sizeText. The unit switch is half of it
        // high and one times it wide; the mode switch is half of it high and three times it wide.
        tV_local_ed.setMinHeight((int)(MainActivity.sizeText*0.5));
        tV_local_ed.setMinWidth((int)(MainActivity.sizeText*1.0f));
        toggle.setMinHeight((int)(MainActivity.sizeText*0.5));
        toggle.setMinWidth((int)(MainActivity.sizeText*3.0f));
    }

    /**
     * Builds an HTML summary. Each of a, b, s and R is shown with its value in black and mm or in,
     * chosen by C.isMetr. Then comes the length line, labelled by the mode switch text, with the
     * unit switch text. Last is the total from MainActivity.tV_result with its unit label, and
     * lines are joined with HTML line breaks.
     */
    public String getResult(){
        return getResources().getString(R.string.txt_list_razmer_a) + " <font color=\"#000000\">" +
                eT_list_a.getText().toString() + "</font> " +
                (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in)) + "<br />" +
                getResources().getString(R.string.txt_razmer_b) + " <font color=\"#000000\">" +
                eT_list_b.getText().toString() + "</font> " +
                (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in)) + "<br />" +
                getResources().getString(R.string.txt_list_tolshina_s) + " <font color=\"#000000\">" +
                eT_list_s.getText().toString() + "</font> " +
                (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in)) + "<br />" +
                "R " + " <font color=\"#000000\">" + eT_rinner.getText().toString() + "</font> " +
                (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in)) + "<br />" +
                toggle.getText().toString() + " <font color=\"#000000\">" + eT_list_dlina.getText().toString() + "</font> " +
                tV_local_ed.getText().toString() + "<br />" +
                "\u2211 = <font color=\"#000000\">" + MainActivity.tV_result.getText().toString() + "</font> " +
                tV_main_ed.getText().toString();
    }

    private void setResult_tubes() {
        // Both outputs are zeroed first, so only the one for the current mode holds a value after
        // a successful run.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;
        try {
            // Outside metric mode, density is divided by C.tnm3_1TOlbft3 and a, b, s and R are
            // multiplied by C.inches, while L stays as entered. An empty or non-numeric field
            // throws and lands in the catch, which shows 0.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString())/(C.isMetr ? 1 : C.tnm3_1TOlbft3 );
            l = Double.parseDouble(eT_list_dlina.getText().toString());    // L
            st = (C.isMetr ? 1 : C.inches) * Double.parseDouble(eT_list_s.getText().toString());  // S
            a = (C.isMetr ? 1 : C.inches) * Double.parseDouble(eT_list_a.getText().toString()); // a
            b = (C.isMetr ? 1 : C.inches) * Double.parseDouble(eT_list_b.getText().toString()); // b
            r = (C.isMetr ? 1 : C.inches) * Double.parseDouble(eT_rinner.getText().toString()); // r
            // In this mode L is the entered mass. rez is L divided by the per-length mass
            // s*|0.00785*(a+b-2(R+s)) + 0.006165*(2R+s)|*frRo/7.85, times C.funt_ves outside
            // metric mode. Metric example: a=b=50, s=5, R=0 and frRo=7.85 give
            // 5*(0.7065+0.030825)=3.686625, so L=10 yields about 2.7125.
            if (toggleFlag) {
                // (Свесовой режим)
                rez = (C.isMetr ? 1 : C.funt_ves) * l / (st*
                        Math.abs(0.00785*(a + b -2*(r + st)) + 0.006165*(2*r + st))*frRo/7.85);
                if(rez>=0)
                    MainActivity.gMetrov = rez;
            } else {
                // (меры длинны)
                rez = st* Math.abs(0.00785*(a + b -2*(r + st)) + 0.006165*(2*r + st))*l*mmm*frRo/7.85;
                if(rez>=0)
                    MainActivity.gVes = rez;
            }
            // A negative value, or NaN (such as 0/0 when L and s are 0), fails this test, so 0 is
            // shown instead.
            if(rez>=0)
                MainActivity.setResult(rez);
            else
                MainActivity.setResult(0.0);
        } catch (Exception e) {
            MainActivity.setResult(0.0);
        }
    }

    /**
     * Sets the unit switch for the mode. In mass-to-length mode it is locked, both of its texts
     * read kg or lb, and MainActivity.bT_v is hidden. Otherwise it is clickable, with on meaning
     * mm or in and off meaning metres or feet, and its shown text follows its checked state.
     */
    protected void toggleCheck(Boolean  togFlag) {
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
            else tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
        }
    }
}
