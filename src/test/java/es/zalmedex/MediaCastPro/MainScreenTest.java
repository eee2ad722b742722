/*
 * Tests the main MediaCast activity: that it inflates, the permission request, the three tabs, and
 * the guillotine menu with each of its items. It also covers back and exit, and what the app does
 * when it comes back from MainSettings. That includes gain factors, the restart offer and the
 * playlist reload, plus device rotation and the LC licence screen. Most tests start through
 * Robo.start, and run() or click() then advance the main looper by virtual time so posted UI work
 * finishes. settingsRoundTrip plays the settings screen's result back to the activity, as Android
 * would.
 */
package es.zalmedex.MediaCastPro;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.sdsmdg.harjot.crollerTest.Croller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.settings.EffectsFragment;
import app.settings.IcecastSettingsFragment;
import app.settings.MusicFragment;
import app.settings.SettingsFragment;
import app.settings.ShoucastSettingsFragment;
import app.settings2.Prefs;
import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;
import es.zalmedex.MediaCastPro.helper.LC;
import es.zalmedex.MediaCastPro.settings.MainSettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: start, tabs, the guillotine menu and its items, back,
 * and the return from the settings screen; the licence screen LC.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The store path that the rate and share assertions build their expected addresses from.
	 */
	static final String STORE = "play.google.com/store/apps/details?id=";
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Advances the main looper's virtual clock, running everything posted within that time.
	 */
	static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Asserts that each fragment has a view, so it was inflated, and returns their classes in
	 * fragment-manager order.
	 */
	static List<Class<?>> pages(androidx.fragment.app.FragmentActivity activity) {
		List<Class<?>> pages = new ArrayList<>();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			assertNotNull(f.getView());
			pages.add(f.getClass());
		}
		return pages;
	}

	static void click(MediaCast main, int id) {
		main.findViewById(id).performClick();
		// 500 ms lets menu animations and posted work finish before the next assertion.
		run(500);
	}

	/** Opens the settings from the menu and comes back from them, as Android would. */
	static void settingsRoundTrip(MediaCast main) {
		click(main, R.id.settings_group);
		// receiveResult hands the started intent back with RESULT_OK, which runs the activity's
		// onActivityResult.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(started.intent, android.app.Activity.RESULT_OK, null);
		run(100);
	}

	@Test
	public void screensAndDialogLayoutsInflate() {
		MediaCast main = Robo.start();
		assertNotNull(main.findViewById(R.id.settings_pro));
		assertEquals(Arrays.asList(FragmentRadio.class, MusicFragment.class, EffectsFragment.class), pages(main));
		assertEquals(Arrays.asList(SettingsFragment.class, IcecastSettingsFragment.class),
				pages(Robolectric.buildActivity(MainSettings.class).setup().get()));
		// The "shoutcast" output mode switches MainSettings' second page from Icecast to Shoutcast
		// settings.
		Prefs.prefs.edit().putString("OutputMode", "shoutcast").commit();
		assertEquals(Arrays.asList(SettingsFragment.class, ShoucastSettingsFragment.class),
				pages(Robolectric.buildActivity(MainSettings.class).setup().get()));
		assertNotNull(Robolectric.buildActivity(LC.class).setup().get().findViewById(R.id.button));
		ViewGroup parent = new FrameLayout(main);
		// Each dialog layout is inflated with a parent, for its layout parameters, but is not
		// attached to it.
		for (int layout : new int[]{R.layout.alertdialogseek, R.layout.alertdialogspinner, R.layout.alertdialogtext,
				R.layout.alertdialogvolume, R.layout.listview}) {
			assertNotNull(LayoutInflater.from(main).inflate(layout, parent, false));
		}
	}

	@Test
	public void startAsksPermissionsThenShowsThreeTabs() {
		// Built directly instead of through Robo.start, so no permission is granted yet and the
		// tabs stay unbuilt.
		MediaCast main = Robolectric.buildActivity(MediaCast.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertTrue(Arrays.asList(request.requestedPermissions).contains(android.Manifest.permission.RECORD_AUDIO));
		assertNull(main.tabLayout);
		// A denial the user may be asked about again asks again; a denial for good, or an
		// interrupted request (no results), asks no more.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO, true);
		main.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		// The first argument is evaluated before the assignment, so this compares the old request
		// with the new one and leaves request holding the new one.
		assertNotSame(request, request = shadowOf(main).getLastRequestedPermission());
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO, false);
		// A denial for good and an empty, interrupted result must both leave the last request
		// unchanged.
		main.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		main.onRequestPermissionsResult(1, new String[0], new int[0]);
		assertSame(request, shadowOf(main).getLastRequestedPermission());
		assertNull(main.tabLayout);

		Robo.grant();
		// Only after Robo.grant does a granted result build the three tabs within 300 ms.
		main.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		run(300);
		assertEquals(main.getString(R.string.radiotab), main.tabLayout.getTabAt(0).getText());
		assertEquals(main.getString(R.string.musictab), main.tabLayout.getTabAt(1).getText());
		assertEquals(main.getString(R.string.efecttab), main.tabLayout.getTabAt(2).getText());
		assertEquals(3, main.viewPager.getAdapter().getCount());
	}

	@Test
	public void tabsSwitchPages() {
		MediaCast main = Robo.start();
		// The first child of the TabLayout is the strip that holds one view per tab.
		ViewGroup strip = (ViewGroup) main.tabLayout.getChildAt(0);
		strip.getChildAt(2).performClick();
		assertEquals(2, main.viewPager.getCurrentItem());
		strip.getChildAt(1).performClick();
		assertEquals(1, main.viewPager.getCurrentItem());
	}

	@Test
	public void guillotineMenuOpensAndClosesOverTheGauges() {
		MediaCast main = Robo.start();
		View panel = main.guillotineMenu.panel;
		// The panel starts INVISIBLE. Opening the menu shows it unrotated and hides the radio
		// page's cover, titles and controls; closing sets it GONE and shows them again.
		assertEquals(View.INVISIBLE, panel.getVisibility());
		click(main, R.id.content_hamburger);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(0f, panel.getRotation(), 0f);
		for (View gauge : new View[]{FragmentRadio.coverView, FragmentRadio.titleView, FragmentRadio.subtitleView, FragmentRadio.controlsView}) {
			assertEquals(View.INVISIBLE, gauge.getVisibility());
		}
		click(main, R.id.guillotine_hamburger);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, FragmentRadio.coverView.getVisibility());
		assertEquals(View.VISIBLE, FragmentRadio.controlsView.getVisibility());
	}

	@Test
	public void aboutShowsThePageInADialog() {
		MediaCast main = Robo.start();
		click(main, R.id.profile_group);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		WebView page = (WebView) shadowOf(dialog).getView();
		// The about dialog's view is a WebView loaded from the app's assets.
		assertEquals("file:///android_asset/acercade.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void rateAndProOpenTheStoreOrItsWebPage() {
		MediaCast main = Robo.start();
		// With checkActivities on, starting an intent that nothing resolves fails. So only the
		// addresses given a resolver here can be started.
		shadowOf(app).checkActivities(true);
		String web = "http://" + STORE + app.getPackageName();
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = browser.activityInfo.name = "browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		// For rate, only the http store page has a resolver, so it is the intent that gets
		// started.
		click(main, R.id.feed_group);
		assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());

		// The Pro item's address names a fixed package, not app.getPackageName().
		String pro = "market://details?id=es.zalmedex.MediaCastPro";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(pro)), browser);
		click(main, R.id.settings_pro);
		assertEquals(pro, shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareOpensAChooser() {
		MediaCast main = Robo.start();
		click(main, R.id.activity_group);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent, whose text is msg_share, a space, then the https
		// store address.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.msg_share) + " https://" + STORE + app.getPackageName(),
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void settingsItemClosesTheMenuAndOpensSettingsForResult() {
		MediaCast main = Robo.start();
		click(main, R.id.content_hamburger);
		click(main, R.id.settings_group);
		// The settings item first closes the menu, leaving the panel GONE, then starts
		// MainSettings with request code 1.
		assertEquals(View.GONE, main.guillotineMenu.panel.getVisibility());
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals(MainSettings.class.getName(), started.intent.getComponent().getClassName());
	}

	@Test
	public void unlicensedShowsProAndDeletesOldEffects() throws Exception {
		// Placed before start, so the start itself must delete it.
		File old = Robo.mp3("cuack", "MediaCast/Effects", "old.mp3");
		MediaCast main = Robo.start();
		assertNotEquals("5199a897655e571a9f620968395a8b23", MediaCast.codec);
		// Without a licence, the Pro item stays visible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.settings_pro).getVisibility());
		assertFalse(old.exists());
	}

	@Test
	public void backAsksBeforeExitAndCancelKeepsTheApp() {
		MediaCast main = Robo.start();
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.closetitle), shadowOf(dialog).getTitle());
		// Cancelling the exit dialog dismisses it and leaves the activity running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(100);
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void backFromSettingsAppliesGainsAsBasePlusOffsetTheMicOnlyWhileTalking() {
		MediaCast main = Robo.start();
		// The mic knob at 24 gives 24 - 50 = -26 dB. MicGain 6 and TrackGain -5 are offsets added
		// to the knob levels.
		Prefs.prefs.edit().putFloat("MicGain", 6f).putFloat("TrackGain", -5f).commit();
		((Croller) main.findViewById(R.id.faderViewTracks2mic)).setProgress(24);
		settingsRoundTrip(main);
		// While not talking, the mic factor stays 0. The tracks factor is 10^(-30/20) ≈ 0.0316: a
		// -25 dB base plus the -5 dB offset.
		assertEquals(0, FragmentRadio.effects.micFactor, 0);
		assertEquals(Math.pow(10, -30 / 20.0), FragmentRadio.effects.tracksFactor, 1e-9);
		main.findViewById(R.id.presstalk).performClick();
		Prefs.prefs.edit().putFloat("MicGain", 0f).commit();
		settingsRoundTrip(main);
		// Talking, with MicGain now 0, gives the knob's own -26 dB, 10^(-26/20) ≈ 0.0501.
		assertEquals(Math.pow(10, -26 / 20.0), FragmentRadio.effects.micFactor, 1e-9);
	}

	@Test
	public void turningTheDeviceKeepsOneMixerAndOneHeadsetReceiver() {
		Robo.startLive();
		RuntimeEnvironment.setQualifiers("+land");
		Robo.controller.configurationChange(app.getResources().getConfiguration());
		Robo.idle(500);
		// Rotation must leave one recorder thread and one HeadSetReceiver, not one for each
		// activity instance.
		assertEquals(1, Robo.threads("AudioRecorder Thread"));
		int receivers = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			receivers += wrapper.broadcastReceiver instanceof HeadSetReceiver ? 1 : 0;
		}
		assertEquals(1, receivers);
		// A recreated activity builds the radio page again: its mixer replaces the old one.
		Robo.live = false;
		Robo.controller.recreate();
		Robo.surfaces();
		Robo.live = true;
		Robo.idle(500);
		assertEquals(1, Robo.threads("AudioRecorder Thread"));
		// Ends the recorder loop so the thread does not run on into later tests.
		FragmentRadio.playbackState.running = false;
	}

	@Test
	public void backFromSettingsWithRecreateOffersRestart() {
		MediaCast main = Robo.start();
		Prefs.setRecreate(true);
		settingsRoundTrip(main);
		// The return clears the "Recrear" flag, so the restart is offered only once.
		assertFalse(Prefs.prefs.getBoolean("Recrear", true));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.reloadtitle), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
		// Confirming starts ProcessPhoenix, whose "phoenix_restart_intents" extra carries the
		// intent that reopens MediaCast.
		Intent rebirth = shadowOf(app).getNextStartedActivity();
		assertEquals(ProcessPhoenix.class.getName(), rebirth.getComponent().getClassName());
		Intent restart = rebirth.<Intent>getParcelableArrayListExtra("phoenix_restart_intents").get(0);
		assertEquals(MediaCast.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void backFromSettingsWithNewPlaylistReloadsTracks() throws Exception {
		MediaCast main = Robo.start();
		File track = Robo.mp3("cuack", "Music", "song.mp3");
		// A 1000 ms duration so the track can be listed. OnlySupport false keeps the track in the
		// list.
		ShadowMediaMetadataRetriever.addMetadata(track.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		Prefs.prefs.edit().putString("TracksFolder", track.getParent()).putBoolean("OnlySupport", false).commit();
		Prefs.setPlaylistModified(true);
		settingsRoundTrip(main);
		// The playlist-modified flag is cleared on the return, and the tracks list reloads to the
		// one file.
		assertFalse(Prefs.prefs.getBoolean("ListaCancionesModificada", true));
		assertTrue(Robo.waitFor(() -> {
			ListAdapter list = FragmentRadio.tracksList.getAdapter();
			return list != null && list.getCount() == 1;
		}, 5000));
	}

	@Test
	public void licenceScreenBuyOpensTheStoreAndCloses() {
		Robo.grant();
		LC lc = Robolectric.buildActivity(LC.class).setup().get();
		lc.findViewById(R.id.button).performClick();
		// Buy opens the store page for this package and closes the licence screen.
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(lc).getNextStartedActivity().getDataString());
		assertTrue(lc.isFinishing());
	}
}
