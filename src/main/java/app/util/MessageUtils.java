/*
 * Shows short coloured toasts with a plain text view as their content.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short messages as toasts. The type picks the look: 0 notice, 1 warning, 2 error.
 */
public final class MessageUtils {

	/**
	 * Indexed by type, so a type outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] COLORS = {Color.rgb(33, 33, 33), Color.rgb(178, 106, 0), Color.rgb(183, 28, 28)};

	/**
	 * length is a Toast length (Toast.LENGTH_SHORT or Toast.LENGTH_LONG).
	 */
	public static void show(int length, int type, Context context, String message) {
		TextView view = new TextView(context);
		view.setText(message);
		view.setTextColor(Color.WHITE);
		// The padding is in pixels, not dp.
		view.setPadding(32, 16, 32, 16);
		view.setBackgroundColor(COLORS[type]);
		// A toast built this way needs its own view, which setView supplies.
		Toast toast = new Toast(context);
		toast.setDuration(length);
		toast.setView(view);
		toast.show();
	}
}
