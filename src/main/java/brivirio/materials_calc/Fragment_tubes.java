/*
 * Computes a tube's weight from its length, or its length from a weight, using an outer diameter,
 * a second size and a specific density read from the screen, and sends the figure to MainActivity.
 * The second size is a wall thickness when checktubes is 1 and an inner diameter when it is 2;
 * checkTubes sets that mode and the picture before the fragment starts. onStart looks up views in
 * the activity, onResume restores saved inputs and switch states and attaches listeners, and
 * onPause detaches them and saves the inputs. Every edit and switch change ends in
 * setResult_tubes, which reparses all inputs and recomputes.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class Fragment_tubes extends Fragment {
    final String TAGCon = "tubesToggle"; // toggle state key
    /**
     * Preference key for the unit switch, "2tubesToggle2", kept distinct from TAGCon so both
     * switch states persist side by side.
     */
    final String TAGCon2 = "2" + TAGCon + "2";
    /**
     * Parsed inputs and the last result; mmMultiplier comes from MainActivity.getMMM for the unit
     * switch state and scales the length only in weight mode.
     */
    Double specificDensity, result, length, stenka, diameter, mmMultiplier;
    MySwitch toggle, tV_local_ed; // toggle - переключатель веса-длины, tV_local_ed - переключатель единиц измерения
    TextView tV_main_ed, tV_fr_ud_ves, t_s_d;
    private EditText eT_tubes_diametr, eT_tubes_dlina, eT_tubes_stenka; // eT - EditText
    private SharedPreferences sharepref;
    Boolean toggleFlag;
    /**
     * 1 means the second input is a wall thickness and 2 means it is an inner diameter; with any
     * other value setResult_tubes only zeroes the globals and sends no result.
     */
    public int checktubes;
    ImageView pictureView;
    int imageResId;
    /**
     * Labels handed to MainActivity.setMmIn in onResume so they show millimetres or inches.
     */
    final int[] unitLabelIds = {R.id.tv_tubes_mm1, R.id.tv_tubes_mm2};
//-----Gesture------------
    GestureOverlayView gView;
    private GestureLibrary gLibrary;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_tubes, container, false);
    }

    /**
     * Stores the mode and picture for the next start; the picture is applied only in onStart.
     * Before onStart the fields are unset and clearing them throws, which the empty catch absorbs;
     * once the watchers are attached, each cleared field fires a recompute that falls to zero
     * because parsing fails.
     */
    public void checkTubes(int ch, int iv) {
        checktubes = ch;
        imageResId = iv;
        try {
            eT_tubes_dlina.setText("");
            eT_tubes_diametr.setText("");
            eT_tubes_stenka.setText("");
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume adds these listeners anew each time, so they are removed here; otherwise every
        // pause and resume cycle would stack another watcher and gesture listener and recompute
        // several times per edit.
        tV_fr_ud_ves.removeTextChangedListener(textwatcher);
        eT_tubes_dlina.removeTextChangedListener(textwatcher);
        eT_tubes_diametr.removeTextChangedListener(textwatcher);
        eT_tubes_stenka.removeTextChangedListener(textwatcher);
        gView.removeAllOnGesturePerformedListeners();
        toggle.setOnCheckedChangeListener(null);
        tV_local_ed.setOnCheckedChangeListener(null);
        try {
            // The raw texts are saved, empty strings included, so onResume can put back exactly
            // what was typed.
            SharedPreferences.Editor ed = sharepref.edit();
            ed.putString("TrDiametr", eT_tubes_diametr.getText().toString());
            ed.putString("TrDlina", eT_tubes_dlina.getText().toString());
            ed.putString("TrStenka", eT_tubes_stenka.getText().toString());
            ed.apply();
            Log.d("TUBES", "SHPREF");
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setMmIn(getActivity(), unitLabelIds, R.string.txt_rus_mm, R.string.txt_in);
        MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);
        // Watchers go on before the saved texts are restored, so each setText below triggers a
        // recompute; toggleFlag is read first so those recomputes already use the saved mode.
        tV_fr_ud_ves.addTextChangedListener(textwatcher);
        eT_tubes_dlina.addTextChangedListener(textwatcher);
        eT_tubes_diametr.addTextChangedListener(textwatcher);
        eT_tubes_stenka.addTextChangedListener(textwatcher);
        toggleFlag = sharepref.getBoolean(TAGCon, false);  // чекбокс
        eT_tubes_diametr.setText(sharepref.getString("TrDiametr", ""));
        eT_tubes_dlina.setText(sharepref.getString("TrDlina", ""));
        eT_tubes_stenka.setText(sharepref.getString("TrStenka", ""));
        // The switch listeners were cleared in onPause and are attached only further down, so
        // these setChecked calls fire nothing; toggleCheck and setResult_tubes are therefore
        // called explicitly at the end.
        toggle.setChecked(toggleFlag);
        tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2, false));
        // Read after the unit switch state is restored so the multiplier matches it.
        mmMultiplier = MainActivity.getMMM(tV_local_ed.isChecked());
        switch (checktubes) {
            case 1:
                t_s_d.setText(getResources().getString(R.string.txt_tubes_stenka));
                break;
            case 2:
                t_s_d.setText(getResources().getString(R.string.txt_tubes_diam_mal));
                break;
        }

        // The gesture listener is attached only if the library loads from the raw resource;
        // otherwise gestures are ignored.
        if (gLibrary.load()) {
            gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> gestureList = gLibrary.recognize(gesture);
                    if (gestureList.size() > 0) {
                        Prediction gest = gestureList.get(0);
                        // Only the top prediction counts, and only when its score exceeds 1.0; an
                        // "RToL" match clears all three inputs, which through the watcher drops
                        // the result to zero.
                        if (gest.score > 1.0) {
                            String action = gestureList.get(0).name;
//----- при непустом списке и успешном распознавании выполняем действие
                            if ("RToL".equals(action)) { // очистить поля ввода с помощью жеста
                                try {
                                    eT_tubes_diametr.setText("");
                                    eT_tubes_dlina.setText("");
                                    eT_tubes_stenka.setText("");
                                    eT_tubes_diametr.requestFocus();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            });
        }
        // Saves the new mode, swaps the unit labels for it and recomputes.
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
        // Saves the unit choice and refreshes mmMultiplier before recomputing, since the weight
        // formula depends on it.
        tV_local_ed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor ed2 = sharepref.edit();
                ed2.putBoolean(TAGCon2, isChecked);
                ed2.apply();
                mmMultiplier = MainActivity.getMMM(tV_local_ed.isChecked());
                setResult_tubes();
            }
        });
        // Brings the unit labels and the result in line with the restored state now that all
        // inputs and switches are set.
        toggleCheck(toggleFlag);
        setResult_tubes();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared on each start so earlier values do not linger.
        length = stenka = diameter = 0.0;
        // All views are looked up on the activity rather than on this fragment's own view, so
        // these ids must be present in the activity's view hierarchy.
        pictureView = (ImageView) getActivity().findViewById(R.id.imageView);
        pictureView.setImageResource(imageResId);
        t_s_d = (TextView) getActivity().findViewById(R.id.tv_tube_stenka);
        gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
        eT_tubes_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
        eT_tubes_diametr = (EditText) getActivity().findViewById(R.id.et_tubes_diametr);
        eT_tubes_diametr.setSelected(true);
        eT_tubes_stenka = (EditText) getActivity().findViewById(R.id.et_svel_shirina);
        // кастомная клавиатура, если она включена в настройках
        if (!C.isSystemKeyb) {
            MainActivity.mCustomKeyboard.registerEditText(eT_tubes_dlina);
            MainActivity.mCustomKeyboard.registerEditText(eT_tubes_diametr);
            MainActivity.mCustomKeyboard.registerEditText(eT_tubes_stenka);
        }
        tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);
        // The activity's own preferences file, so the keys used here share a namespace with
        // whatever else the activity stores there.
        sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
        toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);
        tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
        tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);
//----НАСТРАИВАЕМ РАЗМЕРЫ ШРИФТА В FRAGMENT-е -----
        tV_local_ed.setMinHeight((int) (MainActivity.sizeText * 0.5));
        tV_local_ed.setMinWidth((int) (MainActivity.sizeText * 1.0f));
        toggle.setMinHeight((int) (MainActivity.sizeText * 0.5));
        toggle.setMinWidth((int) (MainActivity.sizeText * 3f));
        tV_local_ed.setMinHeight((int) (MainActivity.sizeText * 0.5));
        tV_local_ed.setMinWidth((int) (MainActivity.sizeText * 1.0f));
        toggle.setMinHeight((int) (MainActivity.sizeText * 0.5));
        toggle.setMinWidth((int) (MainActivity.sizeText * 3f));
//-----закончили настройку шрифта
    }

    /**
     * Only afterTextChanged recomputes, once per edit of any watched field.
     */
    protected TextWatcher textwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            setResult_tubes();
        }
    };

    /**
     * Builds an HTML summary that labels the second input as a wall thickness; size units follow
     * C.isMetr, the length line takes its label and unit from the two switches so it reflects the
     * current mode, and the total is read from MainActivity.tV_result.
     */
    public String getResult() {// формирует HTML-описание расчёта
        return getResources().getString(R.string.txt_tube_diametr) + " <font color=\"#000000\">"
                + eT_tubes_diametr.getText().toString() + "</font> "
                + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in))
                + "<br />"
                + getResources().getString(R.string.txt_tubes_stenka) + " <font color=\"#000000\">"
                + eT_tubes_stenka.getText().toString() + "</font> "
                + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in))
                + "<br />"
                + toggle.getText().toString() + " <font color=\"#000000\">"
                + eT_tubes_dlina.getText().toString() + "</font> " +
                tV_local_ed.getText().toString() + "<br />"
                + "\u2211 = <font color=\"#000000\">"
                + MainActivity.tV_result.getText().toString() + "</font> " + tV_main_ed.getText().toString();
    }

    /**
     * Same summary as getResult, except the second input is labelled as an inner diameter.
     */
    public String getResultDd() {
        return getResources().getString(R.string.txt_tube_diametr) + " <font color=\"#000000\">"
                + eT_tubes_diametr.getText().toString() + "</font> "
                + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in))
                + "<br />"
                + getResources().getString(R.string.txt_tubes_diam_mal) + " <font color=\"#000000\">"
                + eT_tubes_stenka.getText().toString() + "</font> "
                + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in))
                + "<br />"
                + toggle.getText().toString() + " <font color=\"#000000\">"
                + eT_tubes_dlina.getText().toString() + "</font> " +
                tV_local_ed.getText().toString() + "<br />"
                + "\u2211 = <font color=\"#000000\">"
                + MainActivity.tV_result.getText().toString() + "</font> " + tV_main_ed.getText().toString();
    }

    protected void setResult_tubes() {
        // Both globals are zeroed first, so after a parse failure or negative value neither keeps
        // a stale figure; only the one matching the mode is set below.
        MainActivity.gMetrov = MainActivity.gVes = 0.0;
        switch (checktubes){
            case 1:
                t_s_d.setText(getResources().getString(R.string.txt_tubes_stenka));
                break;
            case 2:
                t_s_d.setText(getResources().getString(R.string.txt_tubes_diam_mal));
                break;
        }
        try {
            // An empty or non-numeric field, density included, throws here and the catch below
            // sends 0.
            specificDensity = Double.parseDouble(tV_fr_ud_ves.getText().toString()) /
                    (C.isMetr ? 1D : C.tnm3_1TOlbft3);// удельный вес преобразуем в фунты для английской версии
            length = Double.parseDouble(eT_tubes_dlina.getText().toString());  //Длина
            // In imperial mode both sizes are multiplied by C.inches before entering the formula.
            stenka = (C.isMetr ? 1D : C.inches) * Double.parseDouble(eT_tubes_stenka.getText().toString()); //стенка или внутренний диаметр
            diameter = (C.isMetr ? 1D : C.inches) * Double.parseDouble(eT_tubes_diametr.getText().toString()); //диаметр
            switch (checktubes){
                case 1:
                    // In length mode the length field holds a weight, which is divided by the
                    // weight per unit length. Metric example: D 57, wall 3.5, density 7.85 gives a
                    // divisor of 0.02466 × 53.5 × 3.5 = 4.6176, so 46.18 yields about 10.
                    if (toggleFlag) { // погонные метры через переключатель
                        result = (C.isMetr ? 1D : C.funt_ves) * length /
                                (0.02466 * (diameter - stenka) * stenka * specificDensity / 7.85D);
                        if (result >= 0) MainActivity.gMetrov = result;
                    } else { //2 Килограммы
                        // Weight grows linearly with length, mmMultiplier and the density relative
                        // to 7.85. Example: D 57, wall 3.5, length 10, density 7.85 gives 4.6176 ×
                        // 10 × mmMultiplier, which is 46.18 × mmMultiplier.
                        result = 0.02466 * (diameter - stenka) * stenka * length * mmMultiplier * specificDensity / 7.85D;
                        if (result >= 0) MainActivity.gVes = result;
                    }
                    // A negative result, such as when the wall exceeds the diameter, is sent as 0
                    // and leaves both globals at zero.
                    if (result >= 0D) {
                        MainActivity.setResult(result);
                    } else {
                        MainActivity.setResult(0D);
                    }
                    break;
                case 2:
                    if (toggleFlag) { // погонные метры через переключатель
                        result = (C.isMetr ? 1D : C.funt_ves) * length /
                                (0.02466 * (diameter - (diameter - stenka) / 2) * ((diameter - stenka) / 2) * specificDensity / 7.85D);
                        if (result >= 0) MainActivity.gMetrov = result;
                    } else { //2 Килограммы
                        result = 0.02466 * (diameter - (diameter - stenka) / 2) * ((diameter - stenka) / 2) * length * mmMultiplier * specificDensity / 7.85D;
                        if (result >= 0) MainActivity.gVes = result;
                    }
                    if (result >= 0D) {
                        MainActivity.setResult(result);
                    } else {
                        MainActivity.setResult(0D);
                    }
                    break;
            }
        } catch (Exception e) {
            // Any parse failure shows zero instead of the previous result.
            MainActivity.setResult(0D);
        }
    }

    /**
     * In length mode the unit switch shows the weight unit in both states, cannot be clicked, and
     * bT_v is hidden. Otherwise its off state reads metres or feet and its on state millimetres or
     * inches, and the visible text is set to match the current checked state.
     */
    protected void toggleCheck(Boolean togFlag) {
        MainActivity.setToggleTnKg(togFlag);
        if (togFlag) {
            // если переключатель равен КГ = true, то прячем возоможность переключения ед.изм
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
            if (tV_local_ed.isChecked()) {
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_mm) : getResources().getString(R.string.txt_in));
            } else {
                tV_local_ed.setText(C.isMetr ? getResources().getString(R.string.txt_rus_metrov) : getResources().getString(R.string.txt_ft));
            }
        }
    }

}
