/*
 * Checks the reverse mode that the toggle switches on, where the length field takes a weight and a
 * length comes out. It also checks that a bent channel typed in inches and feet matches its metric
 * sizes typed in mm and m, shown in pounds.
 */
package brivirio.materials_calc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SlipsTypedTest {
    @Test
    public void bentAngleLengthDoublesWithWeight() {
        MainActivity activity = App.start();
        App.open(activity, R.string.p_ugol);
        App.type(activity, R.id.et_list_a, "50");
        App.type(activity, R.id.et_list_b, "50");
        App.type(activity, R.id.et_list_S, "4");
        App.type(activity, R.id.et_rinner, "4");
        App.click(activity, R.id.toggleButton);
        App.type(activity, R.id.et_svel_dlina, "29.3352");
        // 29.3352 kg over 10 m is 2.93352 kg/m, which rounds to the 2.93 kg per metre this angle
        // gives in TypedScreensTest.
        assertEquals("10.00 м", App.result());
        App.type(activity, R.id.et_svel_dlina, "58.6704");
        assertEquals("20.00 м", App.result());
    }

    // 4 x 2 x 1/4 in, r 1/4 in, 10 ft long, typed in inches and ft and again in mm and m.
    @Test
    public void bentChannelInImperialAgreesWithMetric() {
        String kg = channel("101.6", "50.8", "6.35", "3.048");
        // Written with commit only after the metric figure is taken, so just the inch run follows
        // the flag set to false.
        App.prefs().edit().putBoolean("isMetr", false).commit();
        String lb = channel("4", "2", "0.25", "10");
        assertEquals("27.70 кг", kg);
        // 27.70 kg times about 2.2046 lb/kg is 61.07 lb.
        assertEquals("61.07 lb", lb);
    }

    private String channel(String h, String b, String s, String length) {
        MainActivity activity = App.start();
        App.open(activity, R.string.p_svel);
        App.type(activity, R.id.et_svel_visota, h);
        App.type(activity, R.id.et_svel_shirina, b);
        App.type(activity, R.id.et_svel_tolshina, s);
        App.type(activity, R.id.et_svel_radius, s);
        App.type(activity, R.id.et_svel_dlina, length);
        return App.result();
    }
}
