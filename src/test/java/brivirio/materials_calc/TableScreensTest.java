/*
 * Drives each table-backed screen through one shared helper. The helper picks a spinner row by
 * index, types a length and keeps the weight shown before the density and restart steps run, so
 * each assertion checks the steel figure.
 */
package brivirio.materials_calc;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

// The screens that read their rows from res/raw/profiles.sql: a row picked, a length typed in m,
// then the density halved and the weight typed back, then the app left and come back to.
@RunWith(RobolectricTestRunner.class)
public class TableScreensTest {
    /**
     * Kept after weigh returns so a test can still look up views on the last activity it started.
     */
    private MainActivity activity;

    private String weigh(int screen, int spinner, int row, String length) {
        activity = App.start();
        App.open(activity, screen);
        App.pick(activity, spinner, row);
        App.type(activity, R.id.et_svel_dlina, length);
        String steel = App.result();
        // The length string is parsed here, so it must be a plain decimal such as "2".
        App.densityCountsOnce(activity, R.id.et_svel_dlina, Double.parseDouble(length));
        App.restartKeepsResult();
        return steel;
    }

    @Test
    public void roundPipe76x4() {
        // For the 76x4 pipe, π × 72 mm × 4 mm ≈ 904.8 mm², and at 7.85 g/cm³ that is about 7.10
        // kg/m, so 2 m gives 14.20 kg.
        assertEquals("14.20 кг", weigh(R.string.p_tubes_gost, R.id.spi_tubes, 1, "2"));
    }

    @Test
    public void squarePipe50x50x3() {
        assertEquals("8.50 кг", weigh(R.string.p_tubes_kv_gost, R.id.spi_tubes, 1, "2"));
    }

    @Test
    public void rectangularPipe100x50x4() {
        // Row index 2 and a 3 m length: 25.77 kg is about 8.59 kg/m.
        assertEquals("25.77 кг", weigh(R.string.p_tubes_pr_gost, R.id.spi_tubes, 2, "3"));
    }

    @Test
    public void equalAngle50x50x5() {
        assertEquals("7.54 кг", weigh(R.string.p_ugol_gost, R.id.spi_tubes, 2, "2"));
    }

    @Test
    public void unequalAngle75x50x5() {
        assertEquals("9.58 кг", weigh(R.string.p_unrav_ugol_gost, R.id.spi_tubes, 1, "2"));
    }

    @Test
    public void channel10U() {
        assertEquals("17.18 кг", weigh(R.string.p_svel_gost, R.id.spi_tubes, 1, "2"));
    }

    @Test
    public void unequalFlangeChannelLabelledFromItsSizes() {
        assertEquals("7.08 кг", weigh(R.string.p_svel_gost_unr, R.id.spi_tubes, 1, "2"));
        // The spinner's selected item is compared as a string label.
        assertEquals("50x30x80x3", ((Spinner) activity.findViewById(R.id.spi_tubes)).getSelectedItem());
    }

    // A rotation makes the activity anew: the screen comes back configured and weighs again.
    @Test
    public void tableScreenWorksAfterRotation() {
        activity = App.start();
        App.open(activity, R.string.p_tubes_gost);
        // recreate hands back a new activity, and the old reference is replaced so that later
        // picks and typing reach the live one.
        activity = App.controller.recreate().get();
        App.idle();
        App.pick(activity, R.id.spi_tubes, 1);
        App.type(activity, R.id.et_svel_dlina, "2");
        assertEquals("14.20 кг", App.result());
    }

    @Test
    public void tBarT50() {
        assertEquals("8.88 кг", weigh(R.string.p_tavr, R.id.spi_tubes, 1, "2"));
    }

    @Test
    public void profiledSheetC21() {
        assertEquals("13.74 кг", weigh(R.string.p_profnastil, R.id.spi_tubes, 1, "2"));
    }

    @Test
    public void ipe200() {
        assertEquals("44.80 кг", weigh(R.string.p_eu_ipe, R.id.main_spinner, 3, "2"));
    }

    @Test
    public void europeanAngleShowsOnlyItsThreeSizes() {
        assertEquals("10.84 кг", weigh(R.string.p_eu_ugol, R.id.main_spinner, 2, "2"));
        // findViewById returns null, which means these size views are not in this screen's layout.
        assertEquals(null, activity.findViewById(R.id.tv_b4));
        assertEquals(null, activity.findViewById(R.id.tv_b5));
    }
}
