/*
 * Runs the main screen: onCreate loads the unit system, keyboard choice and weight unit from
 * preferences into static state, builds the result views, the density field and the custom
 * keyboard, then lets the profile selector place one screen at a time in the fragment frame.
 * Screens reach back through the static members: setToggleTnKg picks weight or length mode and its
 * unit label, setResult converts the base value into the chosen unit, and setTS, setMmIn and
 * getMMM size text and convert units. Those statics are set in onCreate, before the selector adds
 * a screen, so screens may read them as they start. Menu settings are saved to preferences and
 * take effect through a restart, and sharing asks the current screen for its summary by
 * reflection.
 */
package brivirio.materials_calc;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class MainActivity extends Activity {
    /**
     * Set in onCreate from the activity, for screens that inflate views outside their own layout.
     */
    public static LayoutInflater layoutInflater;
    /**
     * One 25th of the screen height in pixels, the base that setTS multiplies: a 1920 px tall
     * screen gives 76.
     */
    public static int sizeText;
    /**
     * "X" only on extra-large screens and empty otherwise.
     */
    public static String mScrsize = "";
    public static CustomKeyboard mCustomKeyboard;
    /**
     * Shared with every screen, which writes its result and unit here through setResult and
     * setToggleTnKg.
     */
    public static TextView tV_result, tV_result_ed;
    /**
     * The weight-unit button; its title is set by setVesButton.
     */
    public static Button bT_v;
    /**
     * The unit button re-shows gVes through setResult, so that it redraws in the other unit.
     */
    public static Double gVes = 0.0, gMetrov = 0.0;
    /**
     * Read by setResult and the unit button to tell a weight result from a length result.
     */
    static boolean toggleTnKg;
    // 0: kg (lb in imperial), 1: t (US ton)
    static int vesUnit;

    // The profile selector's entries, by their names; newScreen makes each one.
    static final int[] SCREENS = {
            R.string.p_sq,
            // screens with typed sizes
            R.string.p_kolo, R.string.p_octo, R.string.p_list, R.string.p_armatura,
            R.string.p_ugol, R.string.p_ugol_ua, R.string.p_svel,
            R.string.p_tubes, R.string.p_tubes_dd, R.string.p_tubes_kv, R.string.p_tubes_pr,
            R.string.p_dtavr_par_arb, R.string.p_dtavr_ukl_arb,
            // screens from the database tables
            R.string.p_tubes_gost, R.string.p_tubes_kv_gost, R.string.p_tubes_pr_gost,
            R.string.p_ugol_gost, R.string.p_unrav_ugol_gost, R.string.p_svel_gost, R.string.p_svel_gost_unr,
            R.string.p_tavr, R.string.p_profnastil, R.string.p_eu_ipe, R.string.p_eu_ugol,
            // screens from record arrays
            R.string.p_dtavr,
            R.string.p_bulb,
            R.string.p_bulb5,
            R.string.p_2x4,
    };

    private SharedPreferences sharepref;
    /**
     * The density field; its text is saved on pause under the key of the current unit system.
     */
    private EditText eT_udel_ves;
    // The one database helper, handed to the screens that read the profile tables.
    MyDBHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No screen is restored from a saved state: it would start without what newScreen hands it.
        // The selector adds the saved screen anew.
        super.onCreate(null);
        // getPreferences names the file after the activity, so every instance reads the same saved
        // settings.
        sharepref = getPreferences(MODE_PRIVATE);
        // Without saved values the app starts metric, with the custom keyboard and kg.
        C.isMetr = sharepref.getBoolean("isMetr", true);
        C.isSystemKeyb = sharepref.getBoolean("isSystemKeyb", false);
        vesUnit = sharepref.getInt("vesUnit", 0);
        layoutInflater = getLayoutInflater();
        // Text sizes derive from this: at 1920 px height, sizeText is 76, and setTS multiplies
        // that by each factor.
        sizeText = getResources().getDisplayMetrics().heightPixels / 25;
        mScrsize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE ? "X" : "";
        // The layout must be set before any findViewById below, or those lookups find nothing.
        setContentView(R.layout.activity_main);
        db = new MyDBHelper(this);

        tV_result = (TextView) findViewById(R.id.tV_result);
        tV_result_ed = (TextView) findViewById(R.id.tv_result_ed);
        bT_v = (Button) findViewById(R.id.bT_v);
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.keyboard);
        // The keyboard stays hidden until a registered field takes focus.
        mCustomKeyboard.hideCustomKeyboard();
        mCustomKeyboard.setTextSize((int) (sizeText * C.kTextSize5F));
        // Every TextView in the shared area, buttons and edit fields included, gets the same
        // factor as the keyboard labels.
        setTSfromFragment((ViewGroup) findViewById(R.id.gov), C.kTextSize5F);

        eT_udel_ves = (EditText) findViewById(R.id.tv_udel_ves);
        // Metric and imperial densities are stored apart, so switching systems does not carry a
        // t/m³ value into a lb/ft³ field; the defaults are 7.85 and 490.06.
        eT_udel_ves.setText(sharepref.getString(roKey(), C.isMetr ? "7.85" : "490.06"));
        // With the system keyboard chosen, the field is never handed to the custom keyboard, so it
        // gets no focus listener.
        if (!C.isSystemKeyb) mCustomKeyboard.registerEditText(eT_udel_ves);
        ((TextView) findViewById(R.id.tv_udel_ed)).setText(C.isMetr ? R.string.txt_tnm3 : R.string.txt_lbft3);
        setVesButton();
        bT_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // vesUnit flips between 0 and 1 and is saved at once, so the choice outlives a
                // restart.
                vesUnit = 1 - vesUnit;
                sharepref.edit().putInt("vesUnit", vesUnit).apply();
                setVesButton();
                // The unit label is re-applied with the current mode, so a length screen keeps its
                // metres or feet label and only weight labels change.
                setToggleTnKg(toggleTnKg);
                setResult(gVes);
            }
        });
        tV_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calculator receives the shown text as "rez", already formatted by setResult.
                startActivity(new Intent(MainActivity.this, Calc.class).putExtra("rez", tV_result.getText().toString()));
            }
        });

        ArrayList<String> names = new ArrayList<>();
        // The selector lists the names in SCREENS order, so a selector position indexes SCREENS
        // directly.
        for (int name : SCREENS) names.add(getString(name));
        Spinner spinner = (Spinner) findViewById(R.id.sp_profile);
        spinner.setAdapter(new FragmentSpinAdapter(this, R.layout.layoutspinfragment, R.id.tv_spin_fragment, names));
        // A saved position past the end is clamped: 40 becomes 28, the last of the 29 entries. The
        // spinner reports this initial selection to the listener once it is laid out, which adds
        // the first screen.
        spinner.setSelection(Math.min(sharepref.getInt("screen", 0), SCREENS.length - 1));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved on each pick, and onCreate restores it on the next start.
                sharepref.edit().putInt("screen", position).apply();
                // The old screen goes first: the new one looks its views up in the window as it starts.
                Fragment old = getFragmentManager().findFragmentById(R.id.fl_fragment);
                if (old != null) getFragmentManager().beginTransaction().remove(old).commitNow();
                // The add is queued rather than run at once; only the removal before it must be
                // synchronous.
                getFragmentManager().beginTransaction().add(R.id.fl_fragment, newScreen(SCREENS[position])).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    // Creates the screen named in the selector, configured as its code requires before it starts.
    Fragment newScreen(int name) {
        // Each id in SCREENS has a case except the square profile, which goes to the default
        // branch, as would any unknown id.
        switch (name) {
            // screens with typed sizes
            case R.string.p_kolo:
                return new Fragment_kolo();
            case R.string.p_octo:
                return new Fragment_octo();
            case R.string.p_list:
                return new Fragment_list();
            case R.string.p_armatura:
                return new Fragment_armatura();
            case R.string.p_ugol:
                return new Fragment_ugol();
            case R.string.p_ugol_ua:
                return new Fragment_ugol_ua();
            case R.string.p_svel: {
                Fragment_svel svel = new Fragment_svel();
                // Like the pipe screens, the channel is configured with a mode number and a
                // picture before it is added.
                svel.checkTubes(1, R.drawable.pic_typed_svel);
                return svel;
            }
            case R.string.p_tubes:
            case R.string.p_tubes_dd: {
                Fragment_tubes tubes = new Fragment_tubes();
                // Mode 1 is the plain pipe and mode 2 the one that sharing labels through
                // getResultDd.
                if (name == R.string.p_tubes) tubes.checkTubes(1, R.drawable.pic_typed_tubes);
                else tubes.checkTubes(2, R.drawable.pic_typed_tubes_dd);
                return tubes;
            }
            case R.string.p_tubes_kv: {
                Fragment_tubes_kv kv = new Fragment_tubes_kv();
                kv.checkTubes(1);
                return kv;
            }
            case R.string.p_tubes_pr: {
                Fragment_tubes_pr pr = new Fragment_tubes_pr();
                pr.checkTubes(1);
                return pr;
            }
            case R.string.p_dtavr_par_arb:
            case R.string.p_dtavr_ukl_arb: {
                boolean par = name == R.string.p_dtavr_par_arb;
                Bundle args = new Bundle();
                // Both I-beam entries share one class and one caption array; the formula id and
                // picture in the arguments tell them apart.
                args.putInt(C.formulaBundleId, par ? C.DTAVR_PAR : C.DTAVR_UKL);
                args.putInt(C.imageBundleId, par ? R.drawable.pic_typed_dtavr_par : R.drawable.pic_typed_dtavr_ukl);
                args.putStringArray(C.arrayBundleId, getResources().getStringArray(R.array.typed_dtavr_captions));
                Fragment_dtavr_par_arb beam = new Fragment_dtavr_par_arb();
                beam.setArguments(args);
                return beam;
            }
            // screens from the database tables
            case R.string.p_tubes_gost:
                Fragment_tubes_gost tubesGost = new Fragment_tubes_gost();
                // A table screen gets the database helper, its table name and the column list to
                // read, and some also a picture.
                tubesGost.checkTubes(1, db, "tubes_gost", new String[]{"number", "D", "s", "massa"}, R.drawable.pic_table_tube);
                return tubesGost;
            case R.string.p_tubes_kv_gost:
                Fragment_tubes_kv_gost kvGost = new Fragment_tubes_kv_gost();
                kvGost.checkTubes(1, db, "tubes_kv_gost", new String[]{"number", "b", "s", "massa"});
                return kvGost;
            case R.string.p_tubes_pr_gost:
                Fragment_tubes_pr_gost prGost = new Fragment_tubes_pr_gost();
                prGost.checkTubes(1, db, "tubes_pr_gost", new String[]{"number", "b", "h", "s", "massa"});
                return prGost;
            case R.string.p_ugol_gost:
                Fragment_ugol_gost ugolGost = new Fragment_ugol_gost();
                ugolGost.checkTubes(1, db, "ugol_gost", new String[]{"number", "b", "R", "s", "massa"}, R.drawable.pic_table_ugol);
                return ugolGost;
            case R.string.p_unrav_ugol_gost:
                Fragment_unrav_ugol_gost unravGost = new Fragment_unrav_ugol_gost();
                unravGost.checkTubes(1, db, "unrav_ugol_gost", new String[]{"number", "A", "b", "R", "s", "massa"}, R.drawable.pic_table_unrav);
                return unravGost;
            case R.string.p_svel_gost:
                Fragment_svel_gost svelGost = new Fragment_svel_gost();
                svelGost.checkTubes(1, db, "svel_gost", new String[]{"number", "h", "b", "s", "R", "massa"}, R.drawable.pic_table_svel);
                return svelGost;
            case R.string.p_svel_gost_unr:
                Fragment_svel_gost_unr svelUnr = new Fragment_svel_gost_unr();
                svelUnr.checkTubes(1, db, "svel_gost_unr", new String[]{"b", "b1", "h", "s", "R", "massa"});
                return svelUnr;
            case R.string.p_tavr:
                Fragment_tavr tavr = new Fragment_tavr();
                tavr.checkTubes(1, db, "tavr", new String[]{"number", "b", "h", "s", "t", "massa"}, R.drawable.pic_table_tavr);
                return tavr;
            case R.string.p_profnastil:
                Fragment_profnastil profnastil = new Fragment_profnastil();
                profnastil.checkTubes(1, db, "profnastil", new String[]{"number", "b", "h", "t", "b1", "massa"});
                return profnastil;
            case R.string.p_eu_ipe:
                // This class is set up by separate setters instead of one checkTubes call, so it
                // can be reused for two tables.
                Fragment_eu5 ipe = new Fragment_eu5();
                ipe.setDb(db);
                ipe.setTable("eu_ipe");
                ipe.setFields(new String[]{"number", "h", "b", "s", "t", "R", "massa"});
                ipe.setImageId(R.drawable.pic_table_ipe);
                ipe.setTxt5(getResources().getStringArray(R.array.txt_table_ipe));
                return ipe;
            case R.string.p_eu_ugol:
                // Three sizes: the last two rows of the shared layout go.
                Fragment_eu5 euUgol = new Fragment_eu5();
                euUgol.setDb(db);
                euUgol.setTable("eu_ugol");
                euUgol.setFields(new String[]{"number", "a", "s", "R", "massa"});
                euUgol.setImageId(R.drawable.pic_table_eu_ugol);
                euUgol.setTxt5(getResources().getStringArray(R.array.txt_table_eu_ugol));
                euUgol.setToDelete(new int[]{R.id.ll_b4, R.id.ll_b5}, 0);
                return euUgol;
            // screens from record arrays
            case R.string.p_dtavr: {
                Fragment_dtavr f = new Fragment_dtavr();
                f.checkTubes(getResources().getStringArray(R.array.records_dtavr), R.drawable.pic_record_dtavr);
                return f;
            }
            case R.string.p_bulb: {
                // withLayout stores the layout id under the picture key, so for these screens that
                // key names a layout.
                Fragment_bulb f = withLayout(new Fragment_bulb(), R.layout.fragment_bulb);
                f.checkTubes(getResources().getStringArray(R.array.records_bulb), R.drawable.pic_record_bulb,
                        getResources().getStringArray(R.array.captions_bulb));
                return f;
            }
            case R.string.p_bulb5: {
                Fragment_bulb5 f = withLayout(new Fragment_bulb5(), R.layout.fragment_bulb5);
                f.checkTubes(getResources().getStringArray(R.array.records_bulb5), R.drawable.pic_record_bulb5,
                        getResources().getStringArray(R.array.captions_bulb5));
                return f;
            }
            case R.string.p_2x4: {
                Fragment_2x4 f = withLayout(new Fragment_2x4(), R.layout.fragment_2x4);
                f.checkTubes(getResources().getStringArray(R.array.records_2x4), R.drawable.pic_record_2x4,
                        getResources().getStringArray(R.array.captions_2x4), getString(R.string.txt_rus_metrov), 1.0);
                return f;
            }
            default:
                return new Fragment_sq();
        }
    }

    // These screens inflate the layout that their arguments name.
    private static <T extends Fragment> T withLayout(T screen, int layout) {
        // A new Bundle replaces any arguments the screen already had.
        Bundle args = new Bundle();
        args.putInt(C.imageBundleId, layout);
        screen.setArguments(args);
        return screen;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps the density that was typed when the app leaves or restarts from
        // the menu.
        sharepref.edit().putString(roKey(), eT_udel_ves.getText().toString()).apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The imperial item is shown checked whenever the app is not in metric mode.
        menu.findItem(R.id.m_imperial).setChecked(!C.isMetr);
        menu.findItem(R.id.m_system_keyb).setChecked(C.isSystemKeyb);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.m_share) {
            // Every screen has getResult(); the round pipe in inner-diameter mode labels it with getResultDd().
            Fragment f = getFragmentManager().findFragmentById(R.id.fl_fragment);
            try {
                // The method is looked up by name on the current screen's class, and that name
                // must exist there as a public method with no parameters that returns an HTML
                // String. If a lookup or call fails, the exception is swallowed and nothing is
                // shared.
                String html = (String) f.getClass().getMethod(f instanceof Fragment_tubes
                        && ((Fragment_tubes) f).checktubes == 2 ? "getResultDd" : "getResult").invoke(f);
                // The HTML summary is turned into plain text, with breaks as newlines, before it
                // goes into the chooser.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()), getString(R.string.m_share)));
            } catch (ReflectiveOperationException e) {}
            return true;
        }
        // The new instance reads the switched setting in onCreate.
        if (item.getItemId() == R.id.m_imperial) sharepref.edit().putBoolean("isMetr", !C.isMetr).apply();
        else if (item.getItemId() == R.id.m_system_keyb) sharepref.edit().putBoolean("isSystemKeyb", !C.isSystemKeyb).apply();
        else return super.onOptionsItemSelected(item);
        // The test shows this finishing the activity and starting MainActivity again.
        new RestartCalss().restart(this);
        return true;
    }

    private String roKey() {
        // Keeps metric and imperial densities under separate keys.
        return C.isMetr ? "udelVes" : "udelVesIn";
    }

    private void setVesButton() {
        // The button names the unit it switches to.
        int other = 1 - vesUnit;
        // With vesUnit 0, metric, the button reads t, and imperial reads US ton; with vesUnit 1 it
        // reads kg or lb.
        bT_v.setText(C.isMetr ? (other == 0 ? R.string.txt_kg : R.string.txt_tn)
                : (other == 0 ? R.string.txt_lb : R.string.txt_us_ton));
    }

    public static float setTS(TextView tv, float k) {
        // Sizes are in pixels: with sizeText 76 and k 0.5, the text is 38 px.
        float size = sizeText * k;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return size;
    }

    public static void setTSfromFragment(ViewGroup group, float k) {
        // Recursion reaches TextViews at any depth, and any view that is neither a TextView nor a
        // group is left alone.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView) setTS((TextView) v, k);
            else if (v instanceof ViewGroup) setTSfromFragment((ViewGroup) v, k);
        }
    }

    // true: the screen computes a length from a weight.
    public static void setToggleTnKg(Boolean isLength) {
        toggleTnKg = isLength;
        // Length mode shows metres or feet; weight mode shows kg, t, lb or US ton by vesUnit and
        // the unit system.
        tV_result_ed.setText(isLength ? (C.isMetr ? R.string.txt_rus_metrov : R.string.txt_ft)
                : C.isMetr ? (vesUnit == 0 ? R.string.txt_kg : R.string.txt_tn)
                : (vesUnit == 0 ? R.string.txt_lb : R.string.txt_us_ton));
    }

    // Shows kg (a weight) or metres (a length) in the chosen unit.
    public static void setResult(Double value) {
        // A zero density or section divides by zero in the weight-input mode: that shows 0.
        if (value.isNaN() || value.isInfinite()) value = 0.0;
        // The value arrives in kg or metres: metric tonnes multiply by 0.001, so 1570 kg shows as
        // 1.5700.
        double k = toggleTnKg ? (C.isMetr ? 1.0 : C.fut_dlina_obratno)
                : C.isMetr ? (vesUnit == 0 ? 1.0 : 0.001)
                : (vesUnit == 0 ? C.kgToLb : 1.0 / C.usTonne);
        // Only tonne-type weights get four decimals; every other case gets two.
        tV_result.setText(String.format(!toggleTnKg && vesUnit == 1 ? "%.4f" : "%.2f", value * k));
    }

    // The factor from the length field's unit to metres: m or ft, checked mm or in.
    public static Double getMMM(boolean checked) {
        // A metric field unchecked gives 1.0, so 2 stays 2 m; checked gives 0.001, so 10 becomes
        // 0.01 m.
        return checked ? (C.isMetr ? 0.001 : C.InToM) : (C.isMetr ? 1.0 : C.fut_dlina);
    }

    public static void setMmIn(Activity activity, int[] ids, int mmRes, int inRes) {
        // A screen may have removed some of its rows (the EN 10056-1 angle drops two): those are skipped.
        for (int id : ids) {
            TextView label = (TextView) activity.findViewById(id);
            if (label != null) label.setText(C.isMetr ? mmRes : inRes);
        }
    }

    public static String getInches(double mm) {
        // Metric values pass through unchanged, imperial ones are multiplied by C.inch_verte, and
        // both get two decimals.
        return String.format("%.2f", C.isMetr ? mm : mm * C.inch_verte);
    }
}
