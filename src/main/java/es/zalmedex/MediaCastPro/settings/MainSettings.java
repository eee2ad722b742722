/*
 * Settings screen with a toolbar, two tabs and a fragment pager. The second tab's label depends on
 * whether the stored output mode is "icecast". The adapter is sized from the tab count, and
 * selecting a tab moves the pager to the same index. An ad banner loads unless MediaCast.codec
 * equals a fixed value.
 */
package es.zalmedex.MediaCastPro.settings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.ads.AdRequest;
import app.media.loader.ServerPagerAdapter;
import app.settings2.Prefs;

import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.MediaCast;

public class MainSettings extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
	/**
	 * Static, so onTabSelected always moves the pager of the most recently created screen.
	 */
	public static ViewPager viewPager;
	public static TabLayout tabLayout;
	public Prefs settings;

	@Override
	public final void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public final void onTabSelected(TabLayout.Tab tab) {
		// Tab position maps directly to a page index; for example, the second tab (position 1)
		// shows page 1.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public final void onTabReselected(TabLayout.Tab tab) {

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		settings = new Prefs(getApplicationContext());

		Toolbar toolbar = findViewById(R.id.toolbar);
		getDelegate().setSupportActionBar(toolbar);

		tabLayout = findViewById(R.id.tabs);
		TabLayout.Tab tab = tabLayout.newTab();
		tab.setText("GENERAL");
		tabLayout.addTab(tab);
		// Any output mode other than "icecast" gets the shoutcast label, so exactly one server tab
		// follows GENERAL.
		if (Prefs.getOutputMode().equals("icecast")) {
			tab = tabLayout.newTab();
			tab.setText(getString(R.string.ajusteicecast));
			tabLayout.addTab(tab);
		} else {
			tab = tabLayout.newTab();
			tab.setText(getString(R.string.ajusteshoutcast));
			tabLayout.addTab(tab);
		}
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		viewPager = findViewById(R.id.viewpager);
		// The page count comes from the tabs added above (two), so tabs and pages line up by
		// index.
		ServerPagerAdapter adapter = new ServerPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), getApplicationContext());
		viewPager.setAdapter(adapter);
		// The tab layout ignores a listener that is already registered.
		tabLayout.addOnTabSelectedListener(this);

		// The ad is only loaded when the value doesn't match
		if (!MediaCast.codec.equals("5199a897655e571a9f620968395a8b23")) {
			AdView mAdView = findViewById(R.id.adView);
			mAdView.loadAd(new AdRequest(new AdRequest.Builder()));
		} else
			findViewById(R.id.adview).setVisibility(View.GONE);
	}
}
