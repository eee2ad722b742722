/*
 * Builds the main screen's fragments by tab position.
 */
package app.media.loader;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.settings.EffectsFragment;
import app.settings.MusicFragment;
import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;

/**
 * Pages of the main screen, in tab order: radio, music, effects.
 */
public class RadioPagerAdapter extends FragmentPagerAdapter {

	public final int numTabs;

	public RadioPagerAdapter(FragmentManager fm, int numTabs) {
		super(fm);
		this.numTabs = numTabs;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when a position's fragment does not exist yet,
		// so each of these is built once per manager.
		if (position == 0) {
			return new FragmentRadio();
		} else if (position == 1) {
			return new MusicFragment();
		}
		// Any position from 2 upward gives the effects page.
		return new EffectsFragment();
	}

	@Override
	public int getCount() {
		return numTabs;
	}
}
