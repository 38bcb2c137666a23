package brivirio.materials_calc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Drives the app in tests as a user would: starts it, picks a screen, types, reads the result.
class App {
    // The last activity that start() made, to pause, resume or recreate it.
    static ActivityController<MainActivity> controller;

    static MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        return activity;
    }

    // The activity's preferences, where MainActivity keeps its settings ("isMetr", "isSystemKeyb",
    // "vesUnit", "screen"); set them before start() to start in that state.
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void open(Activity activity, int screenName) {
        Spinner spinner = (Spinner) activity.findViewById(R.id.sp_profile);
        for (int i = 0; i < MainActivity.SCREENS.length; i++)
            if (MainActivity.SCREENS[i] == screenName) spinner.setSelection(i);
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    static void pick(Activity activity, int spinner, int row) {
        ((Spinner) activity.findViewById(spinner)).setSelection(row);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String result() {
        return MainActivity.tV_result.getText() + " " + MainActivity.tV_result_ed.getText();
    }

    // Half the steel density halves the weight, and that weight typed back in the weight-input mode
    // gives the length again: the density counts once in each mode.
    static void densityCountsOnce(Activity activity, int lengthField, double length) {
        double weight = shown();
        type(activity, R.id.tv_udel_ves, "3.925");
        assertEquals(weight / 2, shown(), 0.01);
        click(activity, R.id.toggleButton);
        type(activity, lengthField, String.valueOf(weight / 2));
        assertEquals(length, shown(), 0.01);
    }

    private static double shown() {
        return Double.parseDouble(MainActivity.tV_result.getText().toString());
    }

    // Leaving the app and coming back (from the calculator that the result opens, say) keeps the
    // screen's row and its result.
    static void restartKeepsResult() {
        String shown = result();
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(shown, result());
    }
}
