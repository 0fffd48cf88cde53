/*
 * STAND-IN, NOT PART OF THE APP: the host's text toast for apps that target an SDK below 30, as the app does.
 * There Toast.makeText gives the toast its view, a TextView android.R.id.message, which the app looks up;
 * Robolectric's own toast has no view. Registered for every test in robolectric.properties.
 */
package host;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class LegacyToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		TextView message = new TextView(context);
		message.setId(android.R.id.message);
		message.setText(text);
		LinearLayout view = new LinearLayout(context);
		view.addView(message);
		toast.setView(view);
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
}
