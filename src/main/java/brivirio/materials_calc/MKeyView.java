/*
 * Draws the custom keyboard itself: a background fill, then each key of the attached keyboard as
 * an inset rectangle with its label centred in the paint's text size. setTextSize changes that
 * size and redraws every key, so labels follow whatever size the activity sets.
 */
package brivirio.materials_calc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

// The custom keyboard's view; it draws its keys itself so that their labels take the size set here.
public class MKeyView extends KeyboardView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // The label size starts at 18 px and stays there until setTextSize is called.
        paint.setTextSize(18);
    }

    public void setTextSize(int textSizePx) {
        paint.setTextSize(textSizePx);
        invalidateAllKeys();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0x30, 0x30, 0x30));
        // Until a keyboard is attached, only the background is painted.
        if (getKeyboard() == null) return;
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            // A pressed key gets a different fill so that the touch shows.
            paint.setColor(key.pressed ? Color.rgb(0x3F, 0x51, 0xB5) : Color.rgb(0x60, 0x60, 0x60));
            // The 2 px inset on every side leaves a 4 px gap between neighbouring keys.
            canvas.drawRect(key.x + 2, key.y + 2, key.x + key.width - 2, key.y + key.height - 2, paint);
            paint.setColor(Color.WHITE);
            // The baseline centres the text vertically: a key at y 0 that is 100 px high with an
            // 18 px size gives 59 minus the descent.
            canvas.drawText(String.valueOf(key.label), key.x + key.width / 2f,
                    key.y + (key.height + paint.getTextSize()) / 2f - paint.descent(), paint);
        }
    }
}
