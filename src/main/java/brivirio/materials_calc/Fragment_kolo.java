/*
 * Computes the weight of a circular cross-section (the formula uses (d/2)²) from a diameter, a
 * length and the density shown in the tv_udel_ves view, or the length from a weight, and writes
 * the result to MainActivity. onStart looks up the views through the activity and must run before
 * onResume. onResume restores saved inputs and switch states from the activity preferences and
 * attaches text, switch and gesture listeners. Every change funnels into setResult_tubes, while
 * toggleCheck relabels the local unit switch for the chosen direction. onPause detaches the
 * listeners and saves the two inputs.
 */
package brivirio.materials_calc;

import android.app.AlertDialog;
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

public class Fragment_kolo extends Fragment {

    /**
     * Boxed working values: l is the length-field value, d the diameter after any inch conversion,
     * frRo the density after unit conversion, rez the last result, and mmm the multiplier
     * MainActivity.getMMM returns for the unit switch state. mmm stays null until the first
     * onResume assigns it.
     */
    Double  l, d, frRo, rez, mmm;

    private EditText eT_tubes_dlina, eT_tubes_diametr;
    TextView tV_fr_ud_ves, tV_main_ed;
    /**
     * toggle picks the direction (checked means weight to length); tV_local_ed picks the unit of
     * the second input and is locked while toggle is checked.
     */
    MySwitch toggle, tV_local_ed;
    View view;
    /**
     * Mirrors the toggle state; it is null until onResume reads it from preferences, so
     * setResult_tubes and toggleCheck must not run before that.
     */
    Boolean toggleFlag;
    private SharedPreferences sharepref; //настройки
    /**
     * Switch-state keys for this calculator; Fragment_list uses its own keys in the same activity
     * preferences, so each calculator keeps its own switch positions.
     */
    final String toggleKey = "kolo";
    final String localKey = "2kolo2";
    AlertDialog aDialog;
    GestureOverlayView gView;
    private GestureLibrary gLibrary;


    /**
     * Label view ids handed to MainActivity.setMmIn in onResume together with the mm and inch
     * string resources.
     */
    final int [] mmInputIds = {R.id.tv_mm1_kolo};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are inflated here, but onStart looks them up through the activity rather than
        // through this view.
        return inflater.inflate(R.layout.fragment_kolo, container, false);
    }

    @Override
    public void onPause() {
            super.onPause();
        // Listeners come off before saving. Fragment_list looks up the toggle, unit switch,
        // density view and length field by the same ids, so leaving them attached would keep this
        // fragment recomputing while another is shown.
        tV_fr_ud_ves.removeTextChangedListener(textwatcher);
        eT_tubes_dlina.removeTextChangedListener(textwatcher);
        eT_tubes_diametr.removeTextChangedListener(textwatcher);
        gView.removeAllOnGesturePerformedListeners();
        toggle.setOnCheckedChangeListener(null);
        tV_local_ed.setOnCheckedChangeListener(null);
        // These keys are the ones read back in onResume; apply writes asynchronously.
        SharedPreferences.Editor ed = sharepref.edit();
        ed.putString("Dkolo1", eT_tubes_diametr.getText().toString());
        ed.putString("Dkolo2", eT_tubes_dlina.getText().toString());
        ed.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setMmIn(getActivity(),mmInputIds, R.string.txt_rus_mm, R.string.txt_in);
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);
            // Watchers go on before the saved text is restored below, so each setText fires
            // setResult_tubes.
            tV_fr_ud_ves.addTextChangedListener(textwatcher);
            eT_tubes_dlina.addTextChangedListener(textwatcher);
            eT_tubes_diametr.addTextChangedListener(textwatcher);
        toggleFlag = sharepref.getBoolean(toggleKey, false);
        // The toggle listener is still null here (removed in onPause, attached further down), so
        // restoring the state neither writes preferences nor calls toggleCheck; both are done
        // explicitly at the end.
        toggle.setChecked(toggleFlag);    // true включено
        eT_tubes_diametr.setText(sharepref.getString("Dkolo1",""));
        eT_tubes_dlina.setText(sharepref.getString("Dkolo2",""));
        tV_local_ed.setChecked(sharepref.getBoolean(localKey, false));
        // mmm is read after the setText calls above, so the recalculations those calls trigger use
        // the previous mmm; the last setResult_tubes call uses the current one.
        mmm=MainActivity.getMMM(tV_local_ed.isChecked());


        // The gesture listener is attached only if the raw gesture library loads; otherwise swipes
        // do nothing.
        if(gLibrary.load() ) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        // Only the first prediction is checked; it must score above 1.0 and be
                        // named RToL. Clearing both fields fires the watcher, and the empty text
                        // makes parsing fail, so the result shows 0.
                        if (gest.score > 1.0) {
                            String action = gestureList.get(0).name;
                            if ("RToL".equals(action)) {
                                try {
                                    eT_tubes_dlina.setText("");
                                    eT_tubes_diametr.setText("");
                                    eT_tubes_diametr.requestFocus();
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
                // The direction is stored, the unit switch relabelled and the result recomputed in
                // that order, so setResult_tubes sees the updated toggleFlag.
                toggleFlag = isChecked;
                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(toggleKey, toggleFlag);
                ed.apply();
                toggleCheck(toggleFlag);
                setResult_tubes(); // для пересчета результата
            }
        });

        tV_local_ed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(localKey, isChecked);
                ed.apply();
                // The multiplier for the new unit is re-read before recomputing.
                mmm=MainActivity.getMMM(tV_local_ed.isChecked());
                setResult_tubes(); // для пересчета результата
            }
        });
        // Needed because setChecked above ran without the listener; the setResult_tubes call that
        // follows computes with toggleFlag, mmm and all inputs current.
        toggleCheck(toggleFlag); // для отображения текста на toggle-кнопке
        setResult_tubes();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Zeroed on each start; the next successful parse in setResult_tubes overwrites them.
        d = l = 0.0;

        // Views come from the activity, not from this fragment's own view, and are fetched again
        // on each start; onResume and onPause rely on these fields being set.
        eT_tubes_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        eT_tubes_diametr = (EditText) getActivity().findViewById(R.id.et_tubes_diametr);

        // The inputs are registered with the custom keyboard only when C says the system keyboard
        // is off.
        if (!C.isSystemKeyb)
        {
            MainActivity.mCustomKeyboard.registerEditText(eT_tubes_dlina);
            MainActivity.mCustomKeyboard.registerEditText(eT_tubes_diametr);
        }

        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);

         gView = (GestureOverlayView) getActivity().findViewById((R.id.gov));
         // The library is created here but only loaded in onResume.
         gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);
        //устанавливаем параметры отображения переключателей: высота=0.5*высота текста; ширина=1 (tV_local_ed) или 3 (toggle) высоты текста
        tV_local_ed.setMinHeight( (int) (0.5 * MainActivity.sizeText ));
        tV_local_ed.setMinWidth( (int) (1 * MainActivity.sizeText)   );
        toggle.setMinHeight( (int) (0.5 * MainActivity.sizeText ));
        toggle.setMinWidth( (int) (3 * MainActivity.sizeText)   );
    }


    /**
     * Builds HTML-formatted text with the diameter and mm or in chosen by C.isMetr. It adds the
     * toggle's text as the label for the second input with the unit switch's text, then the value
     * in MainActivity.tV_result with the main unit label. Field texts are used as typed, not
     * parsed.
     */
    public String getResult(){
        return getResources().getString(R.string.txt_tube_diametr)+" <font color=\"#000000\">"+ eT_tubes_diametr.getText().toString() +"</font> "
                + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in))+"<br />"

                +toggle.getText().toString()+" <font color=\"#000000\">"+ eT_tubes_dlina.getText().toString()+"</font> "+tV_local_ed.getText().toString()+"<br />"
                +"\u2211 = <font color=\"#000000\">"+ MainActivity.tV_result.getText().toString()+"</font> "+tV_main_ed.getText().toString();
    }

    private TextWatcher textwatcher = new TextWatcher() { // чтобы правильно отслеживать изменение поля
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable editable) {
            setResult_tubes(); // для пересчета результата
        }
    };

    private void setResult_tubes(){ // обработчик ввода в любом поле
        // Both globals are cleared first, so after this call only the one for the current
        // direction can hold a value.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;
        try {
            // Any empty or non-numeric field makes parseDouble throw NumberFormatException, and
            // the catch turns that into a result of 0. In non-metric mode the density is divided
            // by C.tnm3_1TOlbft3 and the diameter multiplied by C.inches.
            frRo=(Double.parseDouble(tV_fr_ud_ves.getText().toString()))/(C.isMetr ? 1d : C.tnm3_1TOlbft3);
            l=Double.parseDouble(eT_tubes_dlina.getText().toString());
            d = (C.isMetr ? 1d : C.inches)* Double.parseDouble(eT_tubes_diametr.getText().toString());
            if( toggleFlag)  { // если переключатель в положении "вес -> длина"
                 // Metric example: l=1.233, d=10, frRo=7.85 gives 1.233 / (0.02466*5*5*7.85/7.85)
                 // = 1.233 / 0.6165 = 2. A zero diameter or density throws nothing; double
                 // division yields Infinity or NaN, which is passed on to setResult.
                 rez = (C.isMetr ? 1d : C.funt_ves) * l / (0.02466*(d/2)*(d/2)*frRo/7.85);
                MainActivity.gMetrov=rez;
            }
            else { // если переключатель в положении "длина -> вес"
                 // Metric example: d=10, l=2, mmm=1, frRo=7.85 gives 0.02466*5*5*2*1*7.85/7.85 =
                 // 1.233, the inverse of the other branch.
                 rez = 0.02466 * (d/2) * (d/2) * l * mmm * frRo / 7.85;
                MainActivity.gVes=rez;
            }

            MainActivity.setResult(rez);
        }
        catch (Exception e)
        {
            MainActivity.setResult(0d);
        }
    }

    /**
     * Tells MainActivity the direction, then relabels tV_local_ed. In weight-to-length mode it
     * becomes unclickable and shows kg or lb on both sides, and bT_v is hidden. Otherwise its off
     * label is meters (ft) and its on label mm (in), and its text is set to match its current
     * checked state.
     */
    protected void toggleCheck(Boolean togFlag){ //смена флажка переключателя
    MainActivity.setToggleTnKg(togFlag);
        if (togFlag) {
            MainActivity.bT_v.setVisibility(View.INVISIBLE);
            tV_local_ed.setClickable(false);
            // на переключателе показываем форму доступную для редактирования
           tV_local_ed.setTextOff(C.isMetr? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
            tV_local_ed.setTextOn(C.isMetr? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
            tV_local_ed.setText(C.isMetr? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
        }
        else {
            MainActivity.bT_v.setVisibility(View.VISIBLE);
            tV_local_ed.setClickable(true);
            // на переключателе показываем форму доступную для редактирования
            tV_local_ed.setTextOff(C.isMetr? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            tV_local_ed.setTextOn(C.isMetr? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            if(tV_local_ed.isChecked()){
                tV_local_ed.setText(C.isMetr? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            }
            else {
                tV_local_ed.setText(C.isMetr? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            }

        }
    }

}
