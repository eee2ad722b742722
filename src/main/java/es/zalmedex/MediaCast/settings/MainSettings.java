/*
 * Settings screen built from a tab strip and a pager. onCreate adds a fixed first tab and a second
 * tab whose title depends on the stored server type. It then builds a TabPagerAdapter from the
 * resulting tab count, so pages match tabs. The activity registers itself as the tab listener, and
 * its method a moves the pager to the item given by tab.c(). tabLayout and viewPager are static,
 * so they hold the views of the most recently created instance.
 */
package es.zalmedex.MediaCast.settings;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.c;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import es.zalmedex.MediaCast.MediaCast;
import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCast.helper.TabPagerAdapter;

public class MainSettings extends c implements TabLayout.b {
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    AppSettings preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        preferences = new AppSettings(this.getApplicationContext());

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        tabLayout.a(tabLayout.a().a("GENERAL"));
        // Only the exact value "icecast" selects the Icecast title; any other server type gets the
        // Shoutcast settings tab.
        if(preferences.getServerType().equals("icecast"))
            tabLayout.a(tabLayout.a().a(this.getString(R.string.ajusteicecast)));
        else
            tabLayout.a(tabLayout.a().a(this.getString(R.string.ajusteshoutcast)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The tab count is read after both tabs are added, so the adapter is always built for two
        // pages.
        final TabPagerAdapter adapter = new TabPagerAdapter
                (e(), tabLayout.getTabCount(), this.getApplicationContext());
        viewPager.setAdapter(adapter);

        tabLayout.setOnTabSelectedListener(this);

        //Load Ad
        if(!MediaCast.codec.equals("5199a897655e571a9f620968395a8b23")) {
            AdView mAdView = (AdView) findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);
        } else
            this.findViewById(R.id.adview).setVisibility(View.GONE);
    }

    @Override
    public void a(TabLayout.e tab) {
        viewPager.setCurrentItem(tab.c());
    }

    @Override
    public void b(TabLayout.e tab) {}

    @Override
    public void c(TabLayout.e tab) {}
}
