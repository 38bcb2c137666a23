/*
 * Opens each screen built from record arrays, picks a record, types sizes and checks the record's
 * shown size and the weight. Two screens also check that the density scales the result once in
 * each direction, and every test checks that a restart keeps the result.
 */
package brivirio.materials_calc;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {
    /**
     * Every test starts a fresh app, so the screen and row come only from these arguments.
     */
    private static MainActivity open(int screen, int spinner, int record) {
        MainActivity activity = App.start();
        App.open(activity, screen);
        App.pick(activity, spinner, record);
        return activity;
    }

    @Test
    public void iBeamWeighsItsTableMassOnceScaledByDensity() {
        MainActivity activity = open(R.string.p_dtavr, R.id.spi_tubes, 5);
        assertEquals("200.00", App.text(activity, R.id.tv_data_F1));
        App.type(activity, R.id.et_svel_dlina, "2");
        // 42.00 kg over 2 m means record 5 gives 21 kg per metre.
        assertEquals("42.00 кг", App.result());
        // Halving the density gives 21.00 kg, and typing 21 in weight mode gives back 2 m.
        App.densityCountsOnce(activity, R.id.et_svel_dlina, 2);
        App.restartKeepsResult();
    }

    @Test
    public void bulbFlatWeight() {
        MainActivity activity = open(R.string.p_bulb, R.id.main_spinner, 2);
        assertEquals("37.00", App.text(activity, R.id.tv_b3));
        App.type(activity, R.id.et_svel_dlina, "3");
        // 74.70 kg over 3 m is 24.9 kg per metre.
        assertEquals("74.70 кг", App.result());
        App.restartKeepsResult();
    }

    @Test
    public void bulbFlatWithFiveSizesWeight() {
        MainActivity activity = open(R.string.p_bulb5, R.id.main_spinner, 3);
        assertEquals("43.00", App.text(activity, R.id.tv_b5));
        App.type(activity, R.id.et_svel_dlina, "2");
        // 46.00 kg over 2 m is 23 kg per metre.
        assertEquals("46.00 кг", App.result());
        App.restartKeepsResult();
    }

    @Test
    public void meshWeighsByLengthAndWidth() {
        MainActivity activity = open(R.string.p_2x4, R.id.main_spinner_2x4, 3);
        App.type(activity, R.id.et_dlina, "2");
        App.type(activity, R.id.et_shirina_2x4, "1.5");
        // 9.24 kg over 2 m × 1.5 m is 3.08 kg per square metre.
        assertEquals("9.24 кг", App.result());
        App.densityCountsOnce(activity, R.id.et_dlina, 2);
        App.restartKeepsResult();
    }
}
