/*
 * Drives the main screen and the calculator through App, as a user would: switching settings from
 * the menu and restarting, the system keyboard, opening the calculator from the result, calculator
 * chaining, the share text, custom keyboard keys and the clearing swipe. Each test starts a fresh
 * activity on the first screen in SCREENS, the square bar, with default settings.
 */
package brivirio.materials_calc;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    // Switches a setting from the menu: it is saved and the activity restarts; returns the new instance.
    private static MainActivity restartFromMenu(MainActivity activity, int item) {
        // Clicking the item saves the setting; the assertions check that the old activity is
        // finishing and that MainActivity is started next, and App.start builds the instance that
        // reads the saved value.
        shadowOf(activity).clickMenuItem(item);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return App.start();
    }

    @Test
    public void imperialUnitsFromMenu() {
        MainActivity activity = restartFromMenu(App.start(), R.id.m_imperial);
        assertFalse(App.prefs().getBoolean("isMetr", true));
        // The density shown is the imperial default, because nothing has been saved under the
        // imperial key.
        assertEquals("490.06", App.text(activity, R.id.tv_udel_ves));
        assertEquals("lb/ft³", App.text(activity, R.id.tv_udel_ed));
        App.type(activity, R.id.et_sq_h, "1");
        App.type(activity, R.id.et_svel_dlina, "1");
        assertEquals("in", App.text(activity, R.id.tv_sq_mm));
        assertEquals("ft", App.text(activity, R.id.tv_local_ed));
        // A 1 in square bar 1 ft long at 490.06 lb/ft³ is 1/144 ft² × 1 ft × 490.06 ≈ 3.40 lb.
        assertEquals("3.40 lb", App.result());
    }

    @Test
    public void systemKeyboardFromMenuRegistersNoField() {
        MainActivity activity = restartFromMenu(App.start(), R.id.m_system_keyb);
        assertTrue(App.prefs().getBoolean("isSystemKeyb", false));
        for (int id : new int[]{R.id.tv_udel_ves, R.id.et_sq_h, R.id.et_svel_dlina}) {
            View field = activity.findViewById(id);
            // Focus and a click are the two ways the custom keyboard could open; neither attaches
            // a listener or shows it.
            assertTrue(field.requestFocus());
            field.performClick();
            assertEquals(null, field.getOnFocusChangeListener());
            assertEquals(View.GONE, activity.findViewById(R.id.keyboardview).getVisibility());
        }
    }

    @Test
    public void resultOpensCalculator() {
        MainActivity activity = App.start();
        App.type(activity, R.id.et_sq_h, "10");
        App.type(activity, R.id.et_svel_dlina, "2");
        App.click(activity, R.id.tV_result);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A 10 mm square bar 2 m long at 7.85 t/m³ is 0.0001 m² × 2 m × 7850 kg/m³ = 1.57 kg.
        assertEquals("1.57", intent.getStringExtra("rez"));
        Calc calc = Robolectric.buildActivity(Calc.class, intent).setup().get();
        assertEquals("1.57", App.text(calc, R.id.tv_calcNiz));
        App.click(calc, R.id.bPlus);
        App.click(calc, R.id.b2);
        App.click(calc, R.id.bRavn);
        // 1.57 plus 2 gives 3.57.
        assertEquals(3.57, Double.parseDouble(App.text(calc, R.id.tv_calcVerh)), 1e-9);
    }

    // A second operator keeps the value, and a result in exponent form keeps its exponent.
    @Test
    public void calculatorKeepsValueAndExponent() {
        App.start();
        Calc calc = Robolectric.buildActivity(Calc.class, new Intent().putExtra("rez", "1.57")).setup().get();
        for (int[] ops : new int[][]{{R.id.bUmn, R.id.bPlus}, {R.id.bDiv, R.id.bMin}}) {
            // An operator right after another replaces it, so the upper display keeps 1.57 instead
            // of applying either.
            App.click(calc, ops[0]);
            App.click(calc, ops[1]);
            assertEquals("1.57", App.text(calc, R.id.tv_calcVerh));
        }
        App.click(calc, R.id.bC);
        // 100000 × 100000 is 1e10, checked to within 1.
        for (int key : new int[]{R.id.b1, R.id.b0, R.id.b0, R.id.b0, R.id.b0, R.id.b0, R.id.bUmn,
                R.id.b1, R.id.b0, R.id.b0, R.id.b0, R.id.b0, R.id.b0, R.id.bRavn}) App.click(calc, key);
        assertEquals(1e10, Double.parseDouble(App.text(calc, R.id.tv_calcVerh)), 1);
        // 1e10 × 123456789 is 1.23456789e18; a tolerance of 1e12 still catches a lost or wrong
        // exponent.
        for (int key : new int[]{R.id.bUmn, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6,
                R.id.b7, R.id.b8, R.id.b9, R.id.bRavn}) App.click(calc, key);
        assertEquals(1.23456789e18, Double.parseDouble(App.text(calc, R.id.tv_calcVerh)), 1e12);
    }

    @Test
    public void summaryIsShared() {
        MainActivity activity = App.start();
        App.type(activity, R.id.et_sq_h, "10");
        App.type(activity, R.id.et_svel_dlina, "2");
        shadowOf(activity).clickMenuItem(R.id.m_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The summary has three lines: the side, the length and the total, all taken from the
        // default screen.
        assertEquals("Сторона квадрата a 10 мм\nДлина 2 м\n\u2211 = 1.57 кг", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void customKeyboardTypesDeletesAndClears() throws Exception {
        MainActivity activity = App.start();
        EditText field = (EditText) activity.findViewById(R.id.et_sq_h);
        field.requestFocus();
        KeyboardView keyboard = (KeyboardView) activity.findViewById(R.id.keyboardview);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // The listener getter is protected in KeyboardView, so reflection reaches the keys the
        // view would send.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        KeyboardView.OnKeyboardActionListener keys = (KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard);
        // '1' and '2' are typed, -5 (Keyboard.KEYCODE_DELETE) removes the '2', and '0' follows,
        // leaving "10".
        for (int code : new int[]{'1', '2', -5, '0'}) keys.onKey(code, null);
        assertEquals("10", field.getText().toString());
        // Code 55006 empties the field, as the assertion checks.
        keys.onKey(55006, null);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void swipeRightToLeftClearsFields() {
        MainActivity activity = App.start();
        App.type(activity, R.id.et_sq_h, "10");
        App.type(activity, R.id.et_svel_dlina, "2");
        View gov = activity.findViewById(R.id.gov);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x 300, moves 14 px left every 10 ms for 20 steps and lifts at x
        // 20: 280 px right to left in 210 ms.
        gov.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int i = 1; i <= 20; i++)
            gov.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 14 * i, 200, 0));
        gov.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, 20, 200, 0));
        // The clock advances a second so that any delayed work after the swipe runs before the
        // fields are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", App.text(activity, R.id.et_sq_h));
        assertEquals("", App.text(activity, R.id.et_svel_dlina));
    }
}
