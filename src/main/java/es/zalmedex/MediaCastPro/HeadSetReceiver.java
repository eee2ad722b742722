/*
 * Records in connected whether the latest headset broadcast's state extra was at least 1; a
 * missing extra counts as 0.
 */
package es.zalmedex.MediaCastPro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadSetReceiver extends BroadcastReceiver {

	public boolean connected = false;

	@Override 
	public final void onReceive(Context context, Intent intent) 
	{
        connected = intent.getIntExtra("state", 0) >= 1; 
    }
}
