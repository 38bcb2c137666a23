package brivirio.materials_calc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The app's start under Robolectric, its host here: prints the screen shown and the result and
// writes a picture of the window to target/screen.png. Run it with mvn test -Dtest=Start.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = App.start();
        Spinner selector = (Spinner) activity.findViewById(R.id.sp_profile);
        System.out.println("Screen: " + ((TextView) selector.getSelectedView().findViewById(R.id.tv_spin_fragment)).getText());
        System.out.println("Result: " + App.result());
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
