/*
 * Weighs screens whose sizes are typed by hand, 1 m long each, and checks some labels those
 * screens show. A fresh activity is started before each test. Several screens are then opened on
 * it in turn within one test, since each weigh call reopens a screen on the same activity.
 */
package brivirio.materials_calc;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

// The screens with typed sizes, each with real sizes, 1 m long, steel 7.85.
@RunWith(RobolectricTestRunner.class)
public class TypedScreensTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = App.start();
    }

    // Opens the screen, types 1 m and then each field's size in turn, and returns the result shown.
    private String weigh(int screen, Object... idAndSize) {
        App.open(activity, screen);
        App.type(activity, R.id.et_svel_dlina, "1");
        // Arguments alternate a view id and its text. An odd count fails at idAndSize[i + 1], and
        // an id that is not an Integer fails the cast.
        for (int i = 0; i < idAndSize.length; i += 2) App.type(activity, (Integer) idAndSize[i], (String) idAndSize[i + 1]);
        return App.result();
    }

    @Test
    public void roundHexagonBarsAndSheet() {
        // For a 20 mm round bar, π × 0.01² m² × 7850 kg/m³ ≈ 2.466, shown as 2.47.
        assertEquals("2.47 кг", weigh(R.string.p_kolo, R.id.et_tubes_diametr, "20"));
        assertEquals("мм", App.text(activity, R.id.tv_mm1_kolo));
        assertEquals("2.72 кг", weigh(R.string.p_octo, R.id.et_octo_razmer, "20"));
        // 1000 mm × 2 mm × 1 m at 7850 kg/m³ gives 15.70 kg.
        assertEquals("15.70 кг", weigh(R.string.p_list, R.id.et_list_a, "1000", R.id.et_list_S, "2"));
    }

    @Test
    public void rebarByNominalDiameter() {
        // No sizes are passed, so only the screen and the 1 m length are set, and the bar is then
        // chosen by spinner row 3.
        weigh(R.string.p_armatura);
        App.pick(activity, R.id.spinner_armatura, 3);
        assertEquals("0.89 кг", App.result());
    }

    @Test
    public void anglesAndBentChannel() {
        assertEquals("2.93 кг", weigh(R.string.p_ugol, R.id.et_list_a, "50", R.id.et_list_b, "50",
                R.id.et_list_S, "4", R.id.et_rinner, "4"));
        assertEquals("3.77 кг", weigh(R.string.p_ugol_ua, R.id.et_ua1, "50", R.id.et_ua2, "50",
                R.id.et_ua3, "5", R.id.et_ua4, "5.5"));
        assertEquals("5.87 кг", weigh(R.string.p_svel, R.id.et_svel_visota, "100", R.id.et_svel_shirina, "50",
                R.id.et_svel_tolshina, "4", R.id.et_svel_radius, "4"));
    }

    @Test
    public void roundPipeByWallAndByInnerDiameter() {
        // The same field holds the wall here and the inner diameter on the next screen, and the
        // label read after each weigh shows which one it is.
        assertEquals("4.62 кг", weigh(R.string.p_tubes, R.id.et_tubes_diametr, "57", R.id.et_svel_shirina, "3.5"));
        assertEquals("Стенка s", App.text(activity, R.id.tv_tube_stenka));
        // An inner diameter of 50 in a 57 pipe leaves a wall of (57 − 50) / 2 = 3.5, so the weight
        // matches the wall case.
        assertEquals("4.62 кг", weigh(R.string.p_tubes_dd, R.id.et_tubes_diametr, "57", R.id.et_svel_shirina, "50"));
        assertEquals("Внутренний диаметр d", App.text(activity, R.id.tv_tube_stenka));
        assertEquals("мм", App.text(activity, R.id.tv_tubes_mm2));
    }

    @Test
    public void squareAndRectangularPipes() {
        assertEquals("2.39 кг", weigh(R.string.p_tubes_kv, R.id.et_tubes_razmer_b, "40", R.id.et_svel_shirina, "2"));
        assertEquals("Стенка s", App.text(activity, R.id.tv_tube_stenka));
        assertEquals("1.76 кг", weigh(R.string.p_tubes_pr, R.id.et_tubes_razmer_b, "40", R.id.et_tubes_razmer_h, "20",
                R.id.et_svel_shirina, "2"));
    }

    @Test
    public void iBeamsByTheirDimensions() {
        // 20Б1 of GOST 26020 (22.4 kg/m) and No. 20 of GOST 8239 (21.0 kg/m)
        assertEquals("22.36 кг", weigh(R.string.p_dtavr_par_arb, R.id.et_dtp1, "200", R.id.et_dtp2, "100",
                R.id.et_dtp3, "5.6", R.id.et_dtp4, "8.5", R.id.et_dtp5, "12"));
        // Labels are read after weigh has opened the screen, so they belong to that screen.
        assertEquals("Высота h", App.text(activity, R.id.tv_txt1));
        assertEquals("Толщина стенки s", App.text(activity, R.id.tv_txt3));
        assertEquals("21.09 кг", weigh(R.string.p_dtavr_ukl_arb, R.id.et_dtp1, "200", R.id.et_dtp2, "100",
                R.id.et_dtp3, "5.2", R.id.et_dtp4, "8.4", R.id.et_dtp5, "9.5"));
    }
}
