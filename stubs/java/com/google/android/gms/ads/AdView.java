// Stand-in for the ad service's banner view: the ad service is not rebuilt, so it shows nothing and asks no server.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View here, whereas the library's AdView is a ViewGroup.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Does nothing: no ad is fetched or shown. */
	public void loadAd(AdRequest request) {
	}
}
