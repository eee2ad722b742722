package es.zalmedex.MediaCastPro.settings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import ads.AdRequest;
import appcompat.AppCompatActivity;
import app.media.loader.ServerPagerAdapter;
import app.settings2.Prefs;

import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.MediaCast;

import viewpager.ViewPager;

import java.util.ArrayList;

public class MainSettings extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
	/**
	 * Static, so g always moves the pager of the most recently created screen.
	 */
	public static ViewPager viewPager;
	public static TabLayout tabLayout;
	public Prefs settings;

	@Override
	public final void b() {

	}

	@Override
	public final void g(TabLayout.Tab tab) {
		// Keeps the pager in step with the selected tab by using the tab's position.
		viewPager.setCurrentItem(tab.d);
	}

	@Override
	public final void m() {

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		settings = new Prefs(getApplicationContext());

		Toolbar toolbar = findViewById(R.id.toolbar);
		getDelegate().setSupportActionBar(toolbar);

		tabLayout = findViewById(R.id.tabs);
		TabLayout.Tab tab = tabLayout.i();
		tab.a("GENERAL");
		tabLayout.a(tab);
		settings.getClass();
		// Only one server tab is ever added, so there are always exactly two tabs.
		if (Prefs.getOutputMode().equals("icecast")) {
			tab = tabLayout.i();
			tab.a(getString(R.string.ajusteicecast));
			tabLayout.a(tab);
		} else {
			tab = tabLayout.i();
			tab.a(getString(R.string.ajusteshoutcast));
			tabLayout.a(tab);
		}
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		viewPager = findViewById(R.id.viewpager);
		// Built after the tabs are added, so the adapter receives their final count of 2.
		ServerPagerAdapter adapter = new ServerPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), getApplicationContext());
		viewPager.setAdapter(adapter);
		ArrayList<TabLayout.BaseOnTabSelectedListener> list = tabLayout.T;
		// The contains check stops the same screen being registered twice as a tab listener.
		if (!list.contains(this)) {
			list.add(this);
		}

		// The ad is only loaded when the value doesn't match
		if (!MediaCast.codec.equals("5199a897655e571a9f620968395a8b23")) {
			AdView mAdView = findViewById(R.id.adView);
			mAdView.loadAd(new AdRequest(new AdRequest.Builder()));
		} else
			findViewById(R.id.adview).setVisibility(View.GONE);
	}
}
