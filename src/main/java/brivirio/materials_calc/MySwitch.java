package brivirio.materials_calc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

// A two-state button whose text follows textOn/textOff as it is checked.
public class MySwitch extends ToggleButton {

    public MySwitch(Context context) {
        super(context);
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
