/*
 * License screen whose single button sends the user to this app's store listing and then closes
 * the screen. It first tries a market: URI; if no activity can handle it, the catch opens the web
 * store page instead.
 */
package es.zalmedex.MediaCastPro.helper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import es.zalmedex.MediaCast.R;

public class LC extends AppCompatActivity {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_default);

		Button buttonBuy = findViewById(R.id.button);
		buttonBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The package name comes from the running application, so the link points at
				// whatever package the app is installed under.
				final Uri gpm = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
				final Intent toMarket = new Intent(Intent.ACTION_VIEW, gpm);
				// These flags open the store as a separate document task and keep it out of the
				// history stack.
				toMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				try {
					startActivity(toMarket);
				} catch (ActivityNotFoundException e) {
					// No store app installed: open the store page in a browser instead
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
				}
				// Runs after the first or the fallback launch, so the license screen closes once
				// the store has been opened.
				finish();
			}
		});
	}
}
