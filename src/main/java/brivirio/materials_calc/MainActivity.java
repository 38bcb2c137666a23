package brivirio.materials_calc;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class MainActivity extends Activity {
    public static LayoutInflater layoutInflater;
    public static int sizeText;
    public static String mScrsize = "";
    public static CustomKeyboard mCustomKeyboard;
    public static TextView tV_result, tV_result_ed;
    public static Button bT_v;
    public static Double gVes = 0.0, gMetrov = 0.0;
    static boolean toggleTnKg;
    // 0: kg (lb in imperial), 1: t (US ton)
    static int vesUnit;

    // The profile selector's entries, by their names; newScreen makes each one.
    static final int[] SCREENS = {
            R.string.p_sq,
            // screens with typed sizes
            // screens from the database tables
            R.string.p_tubes_gost, R.string.p_tubes_kv_gost, R.string.p_tubes_pr_gost,
            R.string.p_ugol_gost, R.string.p_unrav_ugol_gost, R.string.p_svel_gost, R.string.p_svel_gost_unr,
            R.string.p_tavr, R.string.p_profnastil, R.string.p_eu_ipe, R.string.p_eu_ugol,
            // screens from record arrays
    };

    private SharedPreferences sharepref;
    private EditText eT_udel_ves;
    // The one database helper, handed to the screens that read the profile tables.
    MyDBHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharepref = getPreferences(0);
        C.isMetr = sharepref.getBoolean("isMetr", true);
        C.isSystemKeyb = sharepref.getBoolean("isSystemKeyb", false);
        vesUnit = sharepref.getInt("vesUnit", 0);
        layoutInflater = getLayoutInflater();
        sizeText = getResources().getDisplayMetrics().heightPixels / 25;
        mScrsize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE ? "X" : "";
        setContentView(R.layout.activity_main);
        db = new MyDBHelper(this);

        tV_result = (TextView) findViewById(R.id.tV_result);
        tV_result_ed = (TextView) findViewById(R.id.tv_result_ed);
        bT_v = (Button) findViewById(R.id.bT_v);
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.keyboard);
        mCustomKeyboard.hideCustomKeyboard();
        mCustomKeyboard.setTextSize((int) (sizeText * C.kTextSize5F));
        setTSfromFragment((ViewGroup) findViewById(R.id.gov), C.kTextSize5F);

        eT_udel_ves = (EditText) findViewById(R.id.tv_udel_ves);
        eT_udel_ves.setText(sharepref.getString(roKey(), C.isMetr ? "7.85" : "490.06"));
        if (!C.isSystemKeyb) mCustomKeyboard.registerEditText(eT_udel_ves);
        ((TextView) findViewById(R.id.tv_udel_ed)).setText(C.isMetr ? R.string.txt_tnm3 : R.string.txt_lbft3);
        setVesButton();
        bT_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vesUnit = 1 - vesUnit;
                sharepref.edit().putInt("vesUnit", vesUnit).apply();
                setVesButton();
                setToggleTnKg(toggleTnKg);
                setResult(gVes);
            }
        });

        ArrayList<String> names = new ArrayList<>();
        for (int name : SCREENS) names.add(getString(name));
        Spinner spinner = (Spinner) findViewById(R.id.sp_profile);
        spinner.setAdapter(new FragmentSpinAdapter(this, R.layout.layoutspinfragment, R.id.tv_spin_fragment, names));
        spinner.setSelection(Math.min(sharepref.getInt("screen", 0), SCREENS.length - 1));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sharepref.edit().putInt("screen", position).apply();
                // The old screen goes first: the new one looks its views up in the window as it starts.
                Fragment old = getFragmentManager().findFragmentById(R.id.fl_fragment);
                if (old != null) getFragmentManager().beginTransaction().remove(old).commitNow();
                getFragmentManager().beginTransaction().add(R.id.fl_fragment, newScreen(SCREENS[position])).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    // Creates the screen named in the selector, configured as its code requires before it starts.
    Fragment newScreen(int name) {
        switch (name) {
            // screens with typed sizes
            // screens from the database tables
            case R.string.p_tubes_gost:
                Fragment_tubes_gost tubesGost = new Fragment_tubes_gost();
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
            default:
                return new Fragment_sq();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sharepref.edit().putString(roKey(), eT_udel_ves.getText().toString()).apply();
    }

    private String roKey() {
        return C.isMetr ? "udelVes" : "udelVesIn";
    }

    private void setVesButton() {
        // The button names the unit it switches to.
        int other = 1 - vesUnit;
        bT_v.setText(C.isMetr ? (other == 0 ? R.string.txt_kg : R.string.txt_tn)
                : (other == 0 ? R.string.txt_lb : R.string.txt_us_ton));
    }

    public static float setTS(TextView tv, float k) {
        float size = sizeText * k;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return size;
    }

    public static void setTSfromFragment(ViewGroup group, float k) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView) setTS((TextView) v, k);
            else if (v instanceof ViewGroup) setTSfromFragment((ViewGroup) v, k);
        }
    }

    // true: the screen computes a length from a weight.
    public static void setToggleTnKg(Boolean isLength) {
        toggleTnKg = isLength;
        tV_result_ed.setText(isLength ? (C.isMetr ? R.string.txt_rus_metrov : R.string.txt_ft)
                : C.isMetr ? (vesUnit == 0 ? R.string.txt_kg : R.string.txt_tn)
                : (vesUnit == 0 ? R.string.txt_lb : R.string.txt_us_ton));
    }

    // Shows kg (a weight) or metres (a length) in the chosen unit.
    public static void setResult(Double value) {
        double k = toggleTnKg ? (C.isMetr ? 1.0 : C.fut_dlina_obratno)
                : C.isMetr ? (vesUnit == 0 ? 1.0 : 0.001)
                : (vesUnit == 0 ? C.kgToLb : 1.0 / C.usTonne);
        tV_result.setText(String.format(!toggleTnKg && vesUnit == 1 ? "%.4f" : "%.2f", value * k));
    }

    // The factor from the length field's unit to metres: m or ft, checked mm or in.
    public static Double getMMM(boolean checked) {
        return checked ? (C.isMetr ? 0.001 : C.InToM) : (C.isMetr ? 1.0 : C.fut_dlina);
    }

    public static void setMmIn(Activity activity, int[] ids, int mmRes, int inRes) {
        for (int id : ids) ((TextView) activity.findViewById(id)).setText(C.isMetr ? mmRes : inRes);
    }

    public static String getInches(double mm) {
        return String.format("%.2f", C.isMetr ? mm : mm * C.inch_verte);
    }
}
