/*
 * Applies the chosen server type. It stores "OutputMode" as "icecast" or "shoutcast", updates the
 * label, renames the second tab of MainSettings.tabLayout, installs a new ServerPagerAdapter on
 * MainSettings.viewPager and sets the recreate flag. Both cases take the same steps and differ
 * only in the stored value, the label and the tab title.
 */
package app.settings;

import android.content.DialogInterface;

import app.media.loader.ServerPagerAdapter;
import app.settings2.Prefs;
import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.settings.MainSettings;

public final class ServerDialogListener implements DialogInterface.OnClickListener {
    public final ServerClickListener clickListener;

    public ServerDialogListener(ServerClickListener cl) {
        this.clickListener = cl;
    }

    public final void onClick(DialogInterface dialog, int which) {
        ServerPagerAdapter adapterTab;

        switch(which) {
            case 0:
                // commit writes before the adapter is built, so anything that reads "OutputMode"
                // while the new pages are made sees the new mode.
                Prefs.prefs.edit().putString("OutputMode", "icecast").commit();
                this.clickListener.serverTypeView.setText("Icecast V2");
                MainSettings.tabLayout.getTabAt(1).setText(this.clickListener.settingsFragment.getString(R.string.ajusteicecast));
                // The new adapter is built with the current tab count. Setting it makes the pager
                // drop its current pages and ask the new adapter for them again.
                adapterTab = new ServerPagerAdapter(this.clickListener.settingsFragment.getActivity().getSupportFragmentManager(), MainSettings.tabLayout.getTabCount(), this.clickListener.settingsFragment.getActivity().getApplicationContext());

                MainSettings.viewPager.setAdapter(adapterTab);
                SettingsFragment.settingsStore.setRecreate(true);
                break;
            case 1:
                Prefs.prefs.edit().putString("OutputMode", "shoutcast").commit();
                this.clickListener.serverTypeView.setText("Shoutcast");
                MainSettings.tabLayout.getTabAt(1).setText(this.clickListener.settingsFragment.getString(R.string.ajusteshoutcast));
                adapterTab = new ServerPagerAdapter(this.clickListener.settingsFragment.getActivity().getSupportFragmentManager(), MainSettings.tabLayout.getTabCount(), this.clickListener.settingsFragment.getActivity().getApplicationContext());
                MainSettings.viewPager.setAdapter(adapterTab);
                SettingsFragment.settingsStore.setRecreate(true);
                break;
        }
    }

}
