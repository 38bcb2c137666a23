/*
 * Turns five section dimensions, a density and a length or weight into a weight or length, and
 * posts the number to MainActivity. onStart looks up the views through the activity. onResume
 * fills the labels and image from the fragment arguments, restores saved field text and switch
 * states, and attaches the text watcher, gesture and switch listeners; onPause detaches them and
 * saves the field text. Every edit, switch change or resume runs setResult_tubes, which parses all
 * fields and writes MainActivity.gVes or gMetrov and the shown result. toggleFlag picks the
 * direction and MMM scales the length unit.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

 /**
  * Calculates weight from length, or length from weight, for a section described by five
  * dimensions and a density, using formula C.DTAVR_PAR or C.DTAVR_UKL chosen by the
  * C.formulaBundleId argument.
  */
 public class Fragment_dtavr_par_arb extends Fragment {

        /**
         * Density field; setResult_tubes parses it, and its edits trigger a recompute like the
         * input fields.
         */
        TextView tV_fr_ud_ves;
        private EditText eT_dlina;
        private EditText eT, eT2, eT3, eT4, eT5;
        Double length, density;
        /**
         * Dimensions as parsed by setResult_tubes, already multiplied by C.inches when C.isMetr is
         * false.
         */
        Double value1, value2, value3, value4, value5;
        private GestureLibrary gLibrary;
        GestureOverlayView gView;
        private SharedPreferences sharepref;
        TextView tV_main_ed;
        MySwitch tV_local_ed;
        MySwitch toggle;
        /**
         * When true, eT_dlina holds a weight and the result is a length stored in
         * MainActivity.gMetrov; when false, eT_dlina holds a length and the result is a weight
         * stored in MainActivity.gVes.
         */
        Boolean toggleFlag;
        Double result;
        Double MMM;//множитель единиц длины (метры или миллиметры)
        /**
         * Preference keys for the two switch states.
         */
        final String TAGCon = "dtpp", TAGCon2 = "22dtpp";

        /**
         * Set from the fragment arguments in onResume; only C.DTAVR_PAR and C.DTAVR_UKL produce a
         * result.
         */
        int noFormula;
        TextView tV, tV2, tV3, tV4, tV5;//подписи размеров
        ImageView imageView;
        int imageId;
        String imena[];
        /**
         * Passed to MainActivity.setMmIn on every resume, together with the millimetre and inch
         * string ids.
         */
        int tV_mmIn[] = {R.id.tv_dtpmm1, R.id.tv_dtpmm2, R.id.tv_dtpmm4, R.id.tv_dtpmm3, R.id.tv_dtpmm5}; // массив, который бужем изменять

        /**
         * attachToRoot is false because the fragment manager adds the returned view to the
         * container itself.
         */
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_dtavr_par_arb, container, false);
        }

        /**
         * onResume adds the watcher and gesture listener again each time, so removing them here
         * keeps each view from getting a second copy per pause and resume cycle.
         */
        @Override
        public void onPause() {
            super.onPause();
            // Any exception, for example from a view that was never found, skips the remaining
            // lines, including the save.
            try {

                tV_fr_ud_ves.removeTextChangedListener(textwatcher);
                eT_dlina.removeTextChangedListener(textwatcher);
                eT.removeTextChangedListener(textwatcher);
                eT2.removeTextChangedListener(textwatcher);
                eT3.removeTextChangedListener(textwatcher);
                eT4.removeTextChangedListener(textwatcher);
                eT5.removeTextChangedListener(textwatcher);

                gView.removeAllOnGesturePerformedListeners();
                toggle.setOnCheckedChangeListener(null);
                tV_local_ed.setOnCheckedChangeListener(null);

                // Only the field text is saved here; both switch states are written to preferences
                // as soon as they change.
                SharedPreferences.Editor ed = sharepref.edit();
                ed.putString("dtppdl", eT_dlina.getText().toString());
                ed.putString("dtpp1", eT.getText().toString());
                ed.putString("dtpp2", eT2.getText().toString());
                ed.putString("dtpp3", eT3.getText().toString());
                ed.putString("dtpp4", eT4.getText().toString());
                ed.putString("dtpp5", eT5.getText().toString());
                ed.apply();
            }
            catch (Exception ex){
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            MainActivity.setMmIn(getActivity(), tV_mmIn, R.string.txt_rus_mm, R.string.txt_in);//сюда пихаем массив id tv которые надо менять

            // Applies C.fragmentTextSize to the views under this fragment's root.
            MainActivity.setTSfromFragment((ViewGroup) getView(), C.fragmentTextSize);


            // Watchers are attached before the fields are restored below, so each restored setText
            // recomputes, and the last one leaves the result for the full set of values.
            tV_fr_ud_ves.addTextChangedListener(textwatcher);
            eT_dlina.addTextChangedListener(textwatcher);
            eT.addTextChangedListener(textwatcher);
            eT2.addTextChangedListener(textwatcher);
            eT3.addTextChangedListener(textwatcher);
            eT4.addTextChangedListener(textwatcher);
            eT5.addTextChangedListener(textwatcher);

            // The C.arrayBundleId array must hold at least five labels. A missing argument or a shorter
            // array ends this block early, and the remaining labels and the image stay unset.
            try {
                noFormula = getArguments().getInt(C.formulaBundleId);
                imageId = getArguments().getInt(C.imageBundleId);
                imena = getArguments().getStringArray(C.arrayBundleId);

                tV.setText(imena[0]);
                tV2.setText(imena[1]);
                tV3.setText(imena[2]);
                tV4.setText(imena[3]);
                tV5.setText(imena[4]);

                imageView.setImageResource(imageId);

            }
            catch (Exception ex){
            }

            // Read and applied while the toggle has no listener (none yet, or cleared in onPause),
            // so setChecked here does not save or recompute; toggleCheck at the end applies it
            // instead.
            toggleFlag =  sharepref.getBoolean(TAGCon, false);

            toggle.setChecked(toggleFlag);
            eT_dlina.setText(sharepref.getString("dtppdl",""));
            eT.setText(sharepref.getString("dtpp1",""));
            eT2.setText(sharepref.getString("dtpp2",""));
            eT3.setText(sharepref.getString("dtpp3",""));
            eT4.setText(sharepref.getString("dtpp4",""));
            eT5.setText(sharepref.getString("dtpp5",""));


            // The unit switch is restored the same way, before its listener is attached.
            tV_local_ed.setChecked(sharepref.getBoolean(TAGCon2,false));

            MMM = MainActivity.getMMM(tV_local_ed.isChecked());

            // If the gesture library fails to load, no swipe listener is added and fields can only
            // be cleared by hand.
            if (gLibrary.load()) {
                gView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {

                    @Override
                    public void onGesturePerformed(GestureOverlayView overlay,
                                                   Gesture gesture) {
                        ArrayList<Prediction> gestureList = gLibrary
                                .recognize(gesture);
                        // Only the best prediction is considered, and it must score above 1.0 to
                        // count.
                        if (gestureList.size() > 0) {
                            Prediction gest = gestureList.get(0);
                            if (gest.score > 1.0) {
                                String action = gestureList.get(0).name;

                                // жест справа налево очищает все поля
                                if ("RToL".equals(action)) {

                                    try {
                                        // Each setText fires the watcher; with empty fields
                                        // parsing fails and the shown result drops to 0.
                                        eT_dlina.setText("");
                                        eT.setText("");
                                        eT2.setText("");
                                        eT3.setText("");
                                        eT4.setText("");
                                        eT5.setText("");

                                        eT.requestFocus();
                                    }
                                    catch (Exception ex){
                                    }
                                }
                            }
                        }
                    }
                });
            }

            // Changing the direction saves the flag, swaps the unit labels and recomputes with the
            // new direction.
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

            tV_local_ed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor ed = sharepref.edit();
                    ed.putBoolean(TAGCon2, isChecked);
                    ed.apply();
                    // MMM is taken again from the switch, because the formulas multiply by it in
                    // the weight direction.
                    MMM = MainActivity.getMMM(tV_local_ed.isChecked());
                    setResult_tubes();
                }
            });

            // Applied directly because the earlier setChecked calls ran without listeners.
            toggleCheck(toggleFlag);
            setResult_tubes();
        }

        /**
         * Runs before onResume, so all views, preferences and the gesture library are ready when
         * onResume uses them. Views are found through the activity rather than getView, so their
         * ids must be unique in the whole activity layout.
         */
        @Override
        public void onStart() {
            super.onStart();

            length = 0.0;
            value1 = 0.0;
            value2 = 0.0;
            value3 = 0.0;
            value4 = 0.0;
            value5 = 0.0;
            eT_dlina = (EditText) getActivity().findViewById(R.id.et_svel_dlina);
            eT = (EditText) getActivity().findViewById(R.id.et_dtp1);
            eT2 = (EditText) getActivity().findViewById(R.id.et_dtp2);
            eT3 = (EditText) getActivity().findViewById(R.id.et_dtp3);
            eT4 = (EditText) getActivity().findViewById(R.id.et_dtp4);
            eT5 = (EditText) getActivity().findViewById(R.id.et_dtp5);

            tV = (TextView) getActivity().findViewById(R.id.tv_txt1);
            tV2 = (TextView) getActivity().findViewById(R.id.tv_txt2);
            tV3 = (TextView) getActivity().findViewById(R.id.tv_txt3);
            tV4 = (TextView) getActivity().findViewById(R.id.tv_txt4);
            tV5 = (TextView) getActivity().findViewById(R.id.tv_txt5);
            imageView = (ImageView) getActivity().findViewById(R.id.iv_dtp);


            // The custom keyboard is used only when C.isSystemKeyb is false; otherwise the system
            // keyboard serves these fields.
            if (!C.isSystemKeyb) {
                MainActivity.mCustomKeyboard.registerEditText(eT_dlina);
                MainActivity.mCustomKeyboard.registerEditText(eT);
                MainActivity.mCustomKeyboard.registerEditText(eT2);
                MainActivity.mCustomKeyboard.registerEditText(eT3);
                MainActivity.mCustomKeyboard.registerEditText(eT5);
                MainActivity.mCustomKeyboard.registerEditText(eT4);
            }

            tV_fr_ud_ves = (TextView) getActivity().findViewById(R.id.tv_udel_ves);

            gView = (GestureOverlayView) getActivity().findViewById(R.id.gov);
            gLibrary = GestureLibraries
                    .fromRawResource(getActivity(), R.raw.gestures);

            // Activity-level preferences are shared with the activity's other screens, so keys
            // here start with dtpp.
            sharepref = getActivity().getPreferences(Context.MODE_PRIVATE);
            toggle = (MySwitch) getActivity().findViewById(R.id.toggleButton);

            tV_main_ed = (TextView) getActivity().findViewById(R.id.tv_result_ed);
            tV_local_ed = (MySwitch) getActivity().findViewById(R.id.tv_local_ed);

            // Minimum switch sizes scale with MainActivity.sizeText; the direction toggle is three
            // times wider than the unit switch.
            tV_local_ed.setMinHeight((int) (MainActivity.sizeText * 0.5));
            tV_local_ed.setMinWidth((int) (MainActivity.sizeText * 1.0f));

            toggle.setMinHeight((int) (MainActivity.sizeText * 0.5));
            toggle.setMinWidth((int) (MainActivity.sizeText * 3.0f));
        }

        /**
         * Builds HTML text, one line per dimension (label, raw field text in black, then mm or in
         * by C.isMetr), a line with the toggle's text, the eT_dlina text and the unit switch text,
         * and a sum line from MainActivity.tV_result and tV_main_ed. It uses the field text as
         * typed, not the parsed values.
         */
        public String getResult() {
            String res;
            res = tV.getText().toString() + " <font color=\"#000000\">" + eT.getText().toString() + "</font> " + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) :  getResources().getString(R.string.txt_in)) + "<br />";
            res += tV2.getText().toString() + " <font color=\"#000000\">" + eT2.getText().toString() + "</font> " + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) :  getResources().getString(R.string.txt_in)) + "<br />";
            res += tV3.getText().toString() + " <font color=\"#000000\">" + eT3.getText().toString() + "</font> " + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) :  getResources().getString(R.string.txt_in)) + "<br />";
            res += tV4.getText().toString() + " <font color=\"#000000\">" + eT4.getText().toString() + "</font> " + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) :  getResources().getString(R.string.txt_in)) + "<br />";
            res += tV5.getText().toString() + " <font color=\"#000000\">" + eT5.getText().toString() + "</font> " + (C.isMetr ? getResources().getString(R.string.txt_rus_mm) :  getResources().getString(R.string.txt_in)) + "<br />";
            res += toggle.getText().toString() + " <font color=\"#000000\">" + eT_dlina.getText().toString() + "</font> " + (tV_local_ed.getText().toString()) + "<br />";
            res += "\u2211 = " + "<font color=\"#000000\">" + MainActivity.tV_result.getText().toString() + "</font> " + tV_main_ed.getText().toString();
            return res;
        }

        private void setResult_tubes() {

            // Both globals are zeroed first, so a failed parse or negative result leaves neither
            // holding a value from an earlier input.
            MainActivity.gMetrov = MainActivity.gVes = 0.0;

            try {
                // Any empty or non-numeric field throws NumberFormatException, caught below, and
                // the result shows 0. In imperial mode density is divided by C.tnm3_1TOlbft3 and
                // each dimension multiplied by C.inches.
                density = Double.parseDouble(tV_fr_ud_ves.getText().toString())/(C.isMetr?1:C.tnm3_1TOlbft3) ;
                length = Double.parseDouble(eT_dlina.getText().toString());
                value1 = (C.isMetr?1:C.inches) * Double.parseDouble(eT.getText().toString());
                value2 = (C.isMetr?1:C.inches) * Double.parseDouble(eT2.getText().toString());
                value3 = (C.isMetr?1:C.inches) * Double.parseDouble(eT3.getText().toString());
                value4 = (C.isMetr?1:C.inches) * Double.parseDouble(eT4.getText().toString());
                value5 = (C.isMetr?1:C.inches) * Double.parseDouble(eT5.getText().toString());
                // If noFormula is neither C.DTAVR_PAR nor C.DTAVR_UKL, result keeps its previous
                // value. On the first run it is null, and the comparison below throws, so 0 is shown.
                switch (noFormula) {

                    case C.DTAVR_PAR: {
                        // The bracketed area is (value1 - 2·value4)·value3 + 2·value4·value2 + (4
                        // - π)·value5²; dividing density by 7.85 makes a density of 7.85 a factor
                        // of 1. Example: value1=100, value2=50, value3=10, value4=5, value5=0,
                        // length 1, MMM 1, density 7.85 gives (900 + 500)·0.785·0.01 = 10.99.
                        result = ((((value1 - 2 * value4) * value3) + (2 * value4 * value2) + ((4 * value5 * value5) - ((Math.PI * value5 * value5)))) * 0.785) * 0.01 * length * MMM * density/7.85;
                        break;
                    }

                    case C.DTAVR_UKL: {
                        // Example: value1=100, value2=50, value3=10, value4=8 gives 1000 +
                        // (40/4·8/2)·4.13584·4 ≈ 1661.73, and with length 1, MMM 1 and density
                        // 7.85 the result is 1661.73·0.785·0.01 ≈ 13.04.
                        result = ((value1 * value3) + ((((value2 - value3) / 4) * value4) / 2) * 4.13584 * 4) * 0.785 * 0.01 * length * MMM * density/7.85;
                        break;
                    }
                }

                // In the length direction the weight just computed is replaced: eT_dlina is
                // divided by the weight per unit length, which leaves out MMM, and the quotient is
                // multiplied by C.funt_ves in imperial mode. With the PAR example above, an input
                // of 21.98 gives 21.98 / 10.99 = 2.
                if(toggleFlag){
                    switch (noFormula) {

                        case C.DTAVR_PAR: {
                            result = (C.isMetr?1:C.funt_ves)* length/(((((value1 - 2 * value4) * value3) + (2 * value4 * value2) + ((4 * value5 * value5) - ((Math.PI * value5 * value5)))) * 0.785) * 0.01 *  density/7.85);
                            break;
                        }
                        case C.DTAVR_UKL: {
                            result = (C.isMetr?1:C.funt_ves)*  length/(((value1 * value3) + ((((value2 - value3) / 4) * value4) / 2) * 4.13584 * 4) * 0.785 * 0.01 *  density/7.85);
                            break;
                        }
                    }
                    // A zero denominator gives Infinity for a positive weight, which passes this
                    // check, and MainActivity.setResult shows it as 0. A 0/0 case gives NaN, which
                    // fails it and shows 0.
                    if(result>=0)
                    MainActivity.gMetrov = result;
                } else {
                    // A negative result, such as when value1 is less than 2·value4, leaves gVes at
                    // 0.
                    if(result>=0)
                    MainActivity.gVes = result;
                }

                if(result>=0)
                    MainActivity.setResult(result);
                else
                    MainActivity.setResult(0.0);
            } catch (Exception ex) {
                MainActivity.setResult(0.0);
            }

        }

        /**
         * One watcher serves all seven views, and any edit recomputes from every field, whichever
         * one changed.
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

        /**
         * Tells MainActivity the direction, then sets the unit switch: in the weight direction it
         * is clickable and toggles between metres and millimetres (feet and inches in imperial
         * mode); in the length direction it is locked and shows kg or lb.
         */
        protected void toggleCheck(Boolean flag)
        {            MainActivity.setToggleTnKg(flag);

            if(!flag){
                MainActivity.bT_v.setVisibility(View.VISIBLE);

                tV_local_ed.setClickable(true);

                tV_local_ed.setTextOff((C.isMetr ? getResources().getString(R.string.txt_rus_metrov) :  getResources().getString(R.string.txt_ft)));
                tV_local_ed.setTextOn((C.isMetr ? getResources().getString(R.string.txt_rus_mm) :  getResources().getString(R.string.txt_in)));
                // The visible text is set to match the current checked state, next to the on and
                // off texts.
                if(tV_local_ed.isChecked())
                {tV_local_ed.setText( (C.isMetr ? getResources().getString(R.string.txt_rus_mm) :  getResources().getString(R.string.txt_in)) );
                } else
                {tV_local_ed.setText( (C.isMetr ? getResources().getString(R.string.txt_rus_metrov) :  getResources().getString(R.string.txt_ft)) );}

            } else {
                MainActivity.bT_v.setVisibility(View.INVISIBLE);

                // The unit switch is locked here because the length formulas leave out MMM.
                tV_local_ed.setClickable(false);

                tV_local_ed.setTextOff((C.isMetr ? getResources().getString(R.string.txt_kg) :  getResources().getString(R.string.txt_lb)));
                tV_local_ed.setTextOn((C.isMetr ? getResources().getString(R.string.txt_kg) :  getResources().getString(R.string.txt_lb)));
                tV_local_ed.setText(  C.isMetr ? getResources().getString(R.string.txt_kg) :  getResources().getString(R.string.txt_lb) );
            }
        }
    }
