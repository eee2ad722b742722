/*
 * Builds the settings screen's fragments by tab position.
 */
package app.media.loader;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.settings.IcecastSettingsFragment;
import app.settings.SettingsFragment;
import app.settings.ShoucastSettingsFragment;
import app.settings2.Prefs;

/**
 * Pages of the settings screen: the general page, then the page of the server type that is
 * stored. A new adapter builds new pages, so the second page follows a changed server type.
 */
public class ServerPagerAdapter extends FragmentStatePagerAdapter {

	public final int numTabs;

	public ServerPagerAdapter(FragmentManager fm, int numTabs, Context context) {
		super(fm);
		this.numTabs = numTabs;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new SettingsFragment();
		}
		// The stored mode is read each time this page is built. Any mode other than "icecast"
		// gives the Shoutcast page.
		return Prefs.getOutputMode().equals("icecast") ? new IcecastSettingsFragment() : new ShoucastSettingsFragment();
	}

	@Override
	public int getCount() {
		// numTabs comes from the caller, and getItem is only asked for positions below it.
		return numTabs;
	}
}
