/*
 * Restarts the given activity by finishing it and starting a new instance of its class.
 */
package brivirio.materials_calc;

import android.app.Activity;
import android.content.Intent;

public class RestartCalss {

	public void restart(Activity activity) {

		activity.finish();
		activity.startActivity(new Intent(activity, activity.getClass()));
	}

}
