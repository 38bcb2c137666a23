/*
 * Computes either a weight or a running length for a profile described by legs A and B, thickness
 * T, radius R, a length-or-amount field and a density read from a shared text view, and pushes the
 * figure to MainActivity. onStart binds the activity's views and preferences. onResume restores
 * saved inputs and switch states and attaches watchers and listeners, and onPause detaches them
 * and stores the inputs again, so onStart must run before the other two. Every input change,
 * switch flip or clearing gesture ends in setResult_tubes, which resets MainActivity.gMetrov and
 * gVes and then sets whichever one the current mode produces.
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

public class Fragment_ugol_ua extends Fragment {
    private EditText eT_dlina, eTA, eTT, eTR, eTB;
    TextView tV_fr_ud_ves, tV_main_ed;
    GestureOverlayView gView;
    /**
     * True means the length field holds an amount and the result is a length; false means the
     * result is a weight. It is boxed, so it must be read from preferences before setResult_tubes
     * unboxes it.
     */
    Boolean toggleFlag;
    private GestureLibrary gLibrary;
    private SharedPreferences sharepref;
    MySwitch toggle, tV_local_ed;

    /**
     * Boxed doubles shared by onResume, the listeners and setResult_tubes; mmm stays null until
     * onResume reads it, so a weight calculation before that throws and reports 0.
     */
    Double frRo, rez, mmm, l, t, r, b, a;
    /**
     * Preference keys for the mode switch and the unit switch.
     */
    final String TAGCon = "ugol_arb";
    final String TAGCon2 = "2ugol_arb2";
    /**
     * Labels that setMmIn fills with the millimetre or inch string on each resume.
     */
    int[] tV_mmIn = new int[]{R.id.tv_ugar_1, R.id.tv_ugar_11, R.id.tv_ugar_111, R.id.tv_ugar_1111};
    // пересчёт результата при любом изменении полей ввода
    private TextWatcher textwatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputes from all fields, not only the edited one, so one watcher instance can
            // serve every field and the density view.
            setResult_tubes();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ugol_arb, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Detaching pairs with the add calls in onResume; without it each resume would stack
            // another copy of the watcher on every field.
            tV_fr_ud_ves.removeTextChangedListener(textwatcher);
            eT_dlina.removeTextChangedListener(textwatcher);
            eTA.removeTextChangedListener(textwatcher);
            eTB.removeTextChangedListener(textwatcher);
            eTT.removeTextChangedListener(textwatcher);
            eTR.removeTextChangedListener(textwatcher);
            gView.removeAllOnGesturePerformedListeners();
            // Clearing the switch listeners keeps the setChecked calls in the next onResume from
            // firing old handlers.
            toggle.setOnCheckedChangeListener(null);
            tV_local_ed.setOnCheckedChangeListener(null);
            // Inputs are saved as raw text, so an empty or half-typed field is restored exactly as
            // left.
            SharedPreferences.Editor ed = sharepref.edit();
            ed.putString("UGAdlina", eT_dlina.getText().toString());
            ed.putString("UGAA", eTA.getText().toString());
            ed.putString("UGAB", eTB.getText().toString());
            ed.putString("UGAT", eTT.getText().toString());
            ed.putString("UGAR", eTR.getText().toString());
            ed.apply();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity.setMmIn(getActivity(), tV_mmIn, R.string.txt_rus_mm, R.string.txt_in); // установка ед. изм.
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize); // установка размера текста
        // Watchers go on before the fields are refilled, so each setText below triggers a
        // recalculation.
        tV_fr_ud_ves.addTextChangedListener(textwatcher);
        eT_dlina.addTextChangedListener(textwatcher);
        eTA.addTextChangedListener(textwatcher);
        eTB.addTextChangedListener(textwatcher);
        eTT.addTextChangedListener(textwatcher);
        eTR.addTextChangedListener(textwatcher);

        // Read before the fields are refilled, because the recalculations they trigger unbox
        // toggleFlag.
        toggleFlag = sharepref.getBoolean(TAGCon, false);  //читаем sharedPref для kg/tn
        // The switch has no listener yet at this point, so toggleCheck and the recalculation are
        // run explicitly at the end.
        toggle.setChecked(toggleFlag);               //устанавливаем положение переключателя
        eT_dlina.setText(sharepref.getString("UGAdlina", ""));
        eTA.setText(sharepref.getString("UGAA", ""));
        eTB.setText(sharepref.getString("UGAB", ""));
        eTT.setText(sharepref.getString("UGAT", ""));
        eTR.setText(sharepref.getString("UGAR", ""));
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));  //получаем значение переключателя
        // диаметр метры/дюймы
        mmm = MainActivity.getMMM(tV_local_ed.isChecked());
        // Слушатель жестов
        if (gLibrary.load()) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    String action;
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    // Only the best-ranked prediction is considered, and only with a score above
                    // 1.0; weaker matches are ignored.
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        if (gest.score > 1.0) {
                            action = gestureList.get(0).name;
                            // жест справа налево очищает поля ввода
                            if ("RToL".equals(action)) {
                                try {
                                    // Each cleared field fires the watcher; with the inputs empty,
                                    // parsing throws and the shown result drops to 0.
                                    eT_dlina.setText("");
                                    eTA.setText("");
                                    eTB.setText("");
                                    eTR.setText("");
                                    eTT.setText("");
                                    eTA.requestFocus();
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                }
            });
        }
        //  переключение кг/тонны
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new mode is saved, the unit switch labels are switched, and the result is
                // recomputed in the new mode.
                toggleFlag = isChecked;
                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon, toggleFlag);
                ed.apply();
                toggleCheck(toggleFlag);
                setResult_tubes();
            }
        });
// переключение метры / дюймы
        tV_local_ed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // сохранение значения переключателя
                SharedPreferences.Editor ed = sharepref.edit();
                ed.putBoolean(TAGCon2, isChecked);
                ed.apply();
                // диаметр метры/дюймы
                mmm = MainActivity.getMMM(tV_local_ed.isChecked());
                // mmm is refreshed just before this, so the recalculation uses the newly chosen
                // unit.
                setResult_tubes();
            }
        });
        // Applies the restored mode's labels and computes once with both toggleFlag and the
        // freshly read mmm, since the setText calls above ran before mmm was set.
        toggleCheck(toggleFlag);
        setResult_tubes();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the parsed inputs; otherwise these fields stay null until the first successful
        // parse.
        l = t = r = b = a = 0.0;
        eT_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        eTA = (EditText) getActivity().findViewById(R.id.et_ua1);
        eTB = (EditText) getActivity().findViewById(R.id.et_ua2);
        eTT = (EditText) getActivity().findViewById(R.id.et_ua3);
        eTR = (EditText) getActivity().findViewById(R.id.et_ua4);

        // With the system keyboard off, each field is handed to MainActivity's custom keyboard.
        if (!C.isSystemKeyb) {
            MainActivity.mCustomKeyboard.registerEditText(eT_dlina);
            MainActivity.mCustomKeyboard.registerEditText(eTA);
            MainActivity.mCustomKeyboard.registerEditText(eTB);
            MainActivity.mCustomKeyboard.registerEditText(eTR);
            MainActivity.mCustomKeyboard.registerEditText(eTT);
        }
        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        // Gestures come from a raw resource; onResume attaches the gesture listener only if this
        // library loads.
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);
        // Minimum sizes scale with MainActivity.sizeText; for example, sizeText 40 gives the unit
        // switch 20 by 40 and the mode switch 20 by 120.
        tV_local_ed.setMinHeight((int) (MainActivity.sizeText * 0.5));
        tV_local_ed.setMinWidth((int) (MainActivity.sizeText * 1.0f));
        toggle.setMinHeight((int) (MainActivity.sizeText * 0.5));
        toggle.setMinWidth((int) (MainActivity.sizeText * 3.0f));

    }

    /**
     * Builds an HTML summary: A, B, T and R each with the mm or inch label chosen by C.isMetr,
     * then the mode switch text with the length field and unit switch text, then the total from
     * MainActivity.tV_result with its unit; only the values are wrapped in black font tags.
     */
    public String getResult() {
        return "A " + " <font color=\"#000000\">" + eTA.getText().toString() + "</font> " + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in)) + "<br />"
                + "B " + " <font color=\"#000000\">" + eTB.getText().toString() + "</font> " + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in)) + "<br />"
                + "T " + " <font color=\"#000000\">" + eTT.getText().toString() + "</font> " + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in)) + "<br />"
                + "R " + " <font color=\"#000000\">" + eTR.getText().toString() + "</font> " + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in)) + "<br />"
                + toggle.getText().toString() + " <font color=\"#000000\">" + eT_dlina.getText().toString() + "</font> " + tV_local_ed.getText().toString() + "<br />"
                + "\u2211 = " + "<font color=\"#000000\">" + MainActivity.tV_result.getText().toString() + "</font> " + tV_main_ed.getText().toString();
    }

    private void setResult_tubes() {

        // Both globals are cleared first, so a failed or negative calculation leaves neither set.
        MainActivity.gMetrov = MainActivity.gVes = 0.0d;

        try {

            // Outside metric mode the density is divided by C.tnm3_1TOlbft3 and the dimensions are
            // multiplied by C.inches, so the same formula below serves both unit systems.
            frRo = Double.parseDouble(tV_fr_ud_ves.getText().toString()) / (C.isMetr ? 1.0d : C.tnm3_1TOlbft3);

            // Any empty or non-numeric field throws here, and the catch reports 0.
            l = Double.parseDouble(eT_dlina.getText().toString());
            t = (C.isMetr ? 1.0d : C.inches) * (Double.parseDouble(eTT.getText().toString()));
            a = (C.isMetr ? 1.0d : C.inches) * (Double.parseDouble(eTA.getText().toString()));
            b = (C.isMetr ? 1.0d : C.inches) * (Double.parseDouble(eTB.getText().toString()));
            r = (C.isMetr ? 1.0d : C.inches) * (Double.parseDouble(eTR.getText().toString()));

// Определение веса или метров
            if (toggleFlag) {
                // Length mode divides the given amount by a per-length weight built from the
                // section term (a+b-t)*t plus 0.0008423*r*r; mmm is not used here, and outside
                // metric mode the amount is first scaled by C.funt_ves.
                rez = (C.isMetr ? 1.0d : C.funt_ves) * l /
                        ((0.00785 * (a + b - t) * t + 0.0008423 * r * r) * 1.00442871 * frRo / 7.85); // погонные метры

                if (rez >= 0.00d)
                    MainActivity.gMetrov = rez;    // метры
            } else {
                // For a=b=50, t=5 and r=0, the section term is 0.00785*95*5 = 3.72875, and times
                // 1.00442871 it is about 3.745; with l, mmm and frRo/7.85 all equal to 1, the
                // weight is about 3.745.
                rez = (0.00785 * (a + b - t) * t + 0.0008423 * r * r) * 1.00442871 * l * mmm * frRo / 7.85;
                if (rez >= 0.00d) MainActivity.gVes = rez;    // вес
            }

            // Negative results, for example from T exceeding A+B with R at 0, are shown as 0.
            if (rez >= 0.00d) {MainActivity.setResult(rez);} else {MainActivity.setResult(0.00d);}
        } catch (Exception e) {
            MainActivity.setResult(0.00d);
        }
    }

    /**
     * In length mode mmm plays no part, so the unit switch is made unclickable, bT_v is hidden,
     * and both switch states show kg or lb; otherwise the switch is re-enabled with metres or feet
     * when off and mm or inches when on.
     */
    protected void toggleCheck(Boolean togFlag) {
        MainActivity.setToggleTnKg(togFlag);
        if (togFlag) {
// выключить метры/диаметр
            MainActivity.bT_v.setVisibility(View.INVISIBLE);
            tV_local_ed.setClickable(false);

// текст на переключатели в зависимости от выключателя кг/тн и метры/диаметр
            tV_local_ed.setTextOff(C.isMetr ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
            tV_local_ed.setTextOn(C.isMetr ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));

            tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_kg) : getResources().getString(R.string.txt_lb));
        } else {
// включить метры/диаметр
            MainActivity.bT_v.setVisibility(View.VISIBLE);
            tV_local_ed.setClickable(true);
            tV_local_ed.setTextOff(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            tV_local_ed.setTextOn(C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));

            // The current label follows the checked state, so it matches the on and off texts just
            // set.
            if (tV_local_ed.isChecked()) {
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            } else {
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            }
        }
    }

}
