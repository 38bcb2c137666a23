/*
 * Computes the weight of a rectangular cross-section (width a times thickness s) over a length, or
 * the length from a weight, using the density in the tv_udel_ves view, and writes the result to
 * MainActivity. The lifecycle matches Fragment_kolo. onStart looks up views through the activity,
 * and onResume restores three saved inputs and the switch states from the activity preferences,
 * then attaches text, switch and gesture listeners. onPause detaches them and saves the inputs.
 * Every input or switch change funnels into setResult_tubes, and toggleCheck relabels the local
 * unit switch for the chosen direction.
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

public class Fragment_list extends Fragment {

    /**
     * Boxed working values: l is the length-field value, stenka the thickness s, d the width a,
     * frRo the converted density, rez the last result, and mmm the multiplier from
     * MainActivity.getMMM for the unit switch state. mmm stays null until the first onResume.
     */
    Double  l, stenka, d, frRo, rez, mmm;

    private EditText eT_list_dlina, eT_list_a, eT_list_s;
    TextView tV_fr_ud_ves, tV_main_ed;
    MySwitch toggle, tV_local_ed;
    /**
     * Mirrors the toggle state; it is null until onResume reads it from preferences, so
     * setResult_tubes and toggleCheck must not run before that.
     */
    Boolean toggleFlag;
    private SharedPreferences sharepref; //настройки
    /**
     * Switch-state keys separate from Fragment_kolo's, so each calculator keeps its own positions
     * in the shared activity preferences.
     */
    final String toggleKey = "list";
    final String localKey = "2list2";

    GestureOverlayView gView;
    private GestureLibrary gLibrary;


    /**
     * Two label view ids handed to MainActivity.setMmIn in onResume with the mm and inch string
     * resources.
     */
    final int [] mmInputIds = {R.id.tv_list_mm1, R.id.tv_list_mm2};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // All steps share one try, so an exception at any step silently skips the remaining
        // removals and the save.
        try {
            // Fragment_kolo looks up the toggle, unit switch, density view and length field by the
            // same ids, so these listeners must come off or this fragment would keep recomputing
            // while another is shown.
            tV_fr_ud_ves.removeTextChangedListener(textwatcher);
            eT_list_dlina.removeTextChangedListener(textwatcher);
            eT_list_a.removeTextChangedListener(textwatcher);
            eT_list_s.removeTextChangedListener(textwatcher);
            gView.removeAllOnGesturePerformedListeners();
            toggle.setOnCheckedChangeListener(null);
            tV_local_ed.setOnCheckedChangeListener(null);
            SharedPreferences.Editor ed = sharepref.edit();
            ed.putString("DlistDlina", eT_list_dlina.getText().toString());
            ed.putString("DlistA", eT_list_a.getText().toString());
            ed.putString("DlistS", eT_list_s.getText().toString());
            ed.apply();
        } catch (Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setMmIn(getActivity(),mmInputIds, R.string.txt_rus_mm, R.string.txt_in);
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);
            // Watchers go on before the saved text is restored below, so each setText fires
            // setResult_tubes.
            tV_fr_ud_ves.addTextChangedListener(textwatcher);
            eT_list_dlina.addTextChangedListener(textwatcher);
            eT_list_a.addTextChangedListener(textwatcher);
            eT_list_s.addTextChangedListener(textwatcher);
        toggleFlag = sharepref.getBoolean(toggleKey, false);
        // The toggle listener is null at this point, so restoring the state neither writes
        // preferences nor calls toggleCheck; both are done explicitly at the end.
        toggle.setChecked(toggleFlag);    // true включено
        try {
            eT_list_dlina.setText(sharepref.getString("DlistDlina", ""));
            eT_list_a.setText(sharepref.getString("DlistA", ""));
            eT_list_s.setText(sharepref.getString("DlistS", ""));
        } catch (Exception e) {}
        tV_local_ed.setChecked(sharepref.getBoolean(localKey, false));
         // Read after the restores above, so the recalculations those setText calls trigger use
         // the previous mmm; the last setResult_tubes call uses the current one.
         mmm=MainActivity.getMMM(tV_local_ed.isChecked());

        // The gesture listener is attached only if the raw gesture library loads.
        if(gLibrary.load() ) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        // Only the first prediction is checked; it must score above 1.0 and be
                        // named RToL. All three fields are cleared, so parsing fails and the
                        // result shows 0; focus then goes to the width a.
                        if (gest.score > 1.0) {
                            String action = gestureList.get(0).name;
                            if ("RToL".equals(action)) {
                                try {
                                    eT_list_dlina.setText("");
                                    eT_list_a.setText("");
                                    eT_list_s.setText("");
                                    eT_list_a.requestFocus();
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

        // Needed because setChecked above ran without the listener; the next line recomputes with
        // toggleFlag, mmm and all inputs current.
        toggleCheck(toggleFlag); // для отображения текста на toggle-кнопке
        setResult_tubes();
    }

    @Override
    public void onStart() {
        super.onStart();
        // These hold only until setResult_tubes next parses the fields.
        l = stenka = d = 0.0; // инициализация нулями
        // The length field has the same id Fragment_kolo uses, so both calculators work on the one
        // activity view.
        eT_list_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        eT_list_a = (EditText) getActivity().findViewById(R.id.et_list_a);
        eT_list_s = (EditText) getActivity().findViewById(R.id.et_list_S);

        // The inputs are registered with the custom keyboard only when C says the system keyboard
        // is off.
        if (!C.isSystemKeyb)
        {
            MainActivity.mCustomKeyboard.registerEditText(eT_list_s);
            MainActivity.mCustomKeyboard.registerEditText(eT_list_a);
            MainActivity.mCustomKeyboard.registerEditText(eT_list_dlina);
        }

        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);
        //устанавливаем параметры отображения переключателей: высота=0.5*высота текста; ширина=1 (tV_local_ed) или 3 (toggle) высоты текста
        tV_local_ed.setMinHeight( (int) (0.5 * MainActivity.sizeText ));
        tV_local_ed.setMinWidth( (int) (1 * MainActivity.sizeText)   );
        toggle.setMinHeight( (int) (0.5 * MainActivity.sizeText ));
        toggle.setMinWidth( (int) (3 * MainActivity.sizeText)   );


        // Set last in onStart; onResume loads the library and onPause clears gView's listeners, so
        // both depend on this having run.
        gView = (GestureOverlayView) getActivity().findViewById((R.id.gov));
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);

    }


    /**
     * Builds HTML-formatted text listing width a and thickness s with mm or in chosen by C.isMetr.
     * It adds the toggle's text as the label for the length input with the unit switch's text,
     * then the value in MainActivity.tV_result with the main unit label.
     */
    public String getResult(){
        return getResources().getString(R.string.txt_list_razmer_a)+" <font color=\"#000000\">"+ eT_list_a.getText().toString() +"</font> "
                + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in))+"<br />"
                +getResources().getString(R.string.txt_list_tolshina_s)+" <font color=\"#000000\">"+ eT_list_s.getText().toString() +"</font> "
                + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in))+"<br />"
                +toggle.getText().toString()+" <font color=\"#000000\">"+ eT_list_dlina.getText().toString()+"</font> "+tV_local_ed.getText().toString()+"<br />"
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
            // Any empty or non-numeric field throws NumberFormatException, and the catch shows 0.
            // In non-metric mode the density is divided by C.tnm3_1TOlbft3.
            frRo=(Double.parseDouble(tV_fr_ud_ves.getText().toString()))/(C.isMetr ? 1d : C.tnm3_1TOlbft3);
            l=Double.parseDouble(eT_list_dlina.getText().toString());
            stenka = Double.parseDouble(eT_list_s.getText().toString());
            d = Double.parseDouble(eT_list_a.getText().toString());

            if( toggleFlag)  { // если переключатель в положении "вес -> длина"
                // In non-metric mode the entered weight is multiplied by C.funt_ves. mmm is not
                // applied in this branch, matching the locked unit switch.
                double DlVkg = l*(C.isMetr ? 1d : C.funt_ves); // длина из ввода переводится в Килограммы или Фунты
                // plotnost carries the C.inches factor once and the divisor below multiplies by
                // C.inches again, so in non-metric mode the divisor carries C.inches squared.
                double plotnost=(C.isMetr ? 1d : C.inches) * 7850.0;// в зависимости от настройки изменяем плотность
                double kvmetrPogonnogo=d * plotnost ; // вычисляем вес квадратного метра листа
                // Metric example: l=15.7, a=1000, s=2, frRo=7.85 gives kvmetrPogonnogo = 7,850,000
                // and a divisor of 7,850,000*2*7.85/7.85/1E06 = 15.7, so rez = 1. A zero width,
                // thickness or density throws nothing and yields Infinity or NaN.
                rez= DlVkg /((C.isMetr ? 1d : C.inches) * kvmetrPogonnogo * stenka * frRo / 7.85 / 1E06) ;
                MainActivity.gMetrov=rez;
            }
            else { // если переключатель в положении "длина -> вес"
                double plotnost=(C.isMetr ? 1d : C.inches) * 7850.0;// в зависимости от настройки изменяем плотность
                double kvmetrPogonnogo=d * plotnost ; // вычисляем вес квадратного метра листа
                // Metric example: a=1000, s=2, l=1, mmm=1, frRo=7.85 gives
                // 7,850,000*2*1*1*7.85/7.85/1E06 = 15.7, the inverse of the other branch. As
                // above, C.inches enters twice in non-metric mode.
                rez = (C.isMetr ? 1d : C.inches) * kvmetrPogonnogo * stenka * l * mmm * frRo / 7.85 / 1E06;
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
