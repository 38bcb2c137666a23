/*
 * Weighs a 10 mm square bar 2 m long, then flips the toggle so the same field takes a weight, and
 * expects the length back.
 */
package brivirio.materials_calc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SquareBarTest {
    @Test
    public void weightOfSquareBarAndLengthFromWeight() {
        MainActivity activity = App.start();
        App.open(activity, R.string.p_sq);
        App.type(activity, R.id.et_sq_h, "10");
        App.type(activity, R.id.et_svel_dlina, "2");
        // 0.01 m × 0.01 m × 2 m × 7850 kg/m³ = 1.57 kg.
        assertEquals("1.57 кг", App.result());

        App.click(activity, R.id.toggleButton);
        App.type(activity, R.id.et_svel_dlina, "1.57");
        assertEquals("2.00 м", App.result());
    }
}
