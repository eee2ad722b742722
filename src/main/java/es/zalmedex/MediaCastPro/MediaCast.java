/*
 * Runs the main screen. onCreate only checks permissions, and setupViews builds the interface once
 * the needed runtime permissions are held, either straight from checkPermissions or after a
 * permission result grants the first one. setupViews inflates the layout and attaches a rotating
 * slide-down menu whose entries open an about dialog, store pages, a share chooser and the
 * settings screen. It also creates three tabs bound to a pager and registers a headset-plug
 * receiver kept in a static field. Settings come back through onActivityResult, which pushes gains
 * into the radio fragment's static effects and may restart the process or reload the track list,
 * while the back key asks for confirmation before stopping playback and exiting.
 */
package es.zalmedex.MediaCastPro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import app.media.loader.RadioPagerAdapter;
import app.settings2.Prefs;

import com.dd.CircularProgressButton;
import com.google.android.material.tabs.TabLayout;
import com.jakewharton.processphoenix.ProcessPhoenix;

import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;
import es.zalmedex.MediaCastPro.settings.MainSettings;

import app.rotator.RotatingToggle;

import util.UrlBuilder;

import java.io.File;

public class MediaCast extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

	/**
	 * Pager with one page per tab; onTabSelected moves it to the tapped tab's position.
	 */
	public ViewPager viewPager; 
	public TabLayout tabLayout;

	/**
	 * Fully qualified because the helper shares this activity's simple name; setupViews reads its
	 * Codec value into codec.
	 */
	public final es.zalmedex.MediaCastPro.helper.MediaCast mch = 
			new es.zalmedex.MediaCastPro.helper.MediaCast(); 

	/**
	 * Static, so the value set in setupViews is visible outside this instance; the literal here is
	 * replaced before the menu and cleanup checks use it.
	 */
	public static String codec = "KyA";

	/**
	 * Built at the end of setupViews; the settings entry reads its collapsing flag and starts its
	 * collapse animator.
	 */
	public RotatingToggle guillotineMenu;

	/**
	 * Created in setupViews and read in onActivityResult for the gain offsets, the recreate flag
	 * and the playlist flag.
	 */
	public Prefs AjustesComun;

	/**
	 * Static so that the static stopPlayback can unregister it; each setupViews call replaces it
	 * with a new receiver.
	 */
	public static HeadSetReceiver mHeadSetReceiver;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// No layout is set here; the interface appears only once checkPermissions finds everything
		// granted or a permission result grants it.
		checkPermissions();

	}

	/**
	 * Asks for the permissions the device level needs and returns early while any is missing,
	 * leaving setupViews to onRequestPermissionsResult; with all granted, or below Android 6 where
	 * no runtime check is made, it builds the views at once.
	 */
	public final void checkPermissions() {
		// Android 13 and up adds the notification and media-audio permissions and leaves
		// read-storage out of both the check and the request.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
	        		|| checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
	        		|| checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED
	        		|| checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
			        || checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
	        	final String[] PERMISSIONS = {
	                    Manifest.permission.RECORD_AUDIO,
	                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
				        Manifest.permission.MODIFY_AUDIO_SETTINGS,
						Manifest.permission.READ_MEDIA_AUDIO,
			            Manifest.permission.POST_NOTIFICATIONS
	            };
	        	// Request code 1 is also used for the settings activity, but the two answers
	        	// arrive through different callbacks.
	        	ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
	        	// Returning here keeps setupViews from running before the user answers.
	        	return;
	         }
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
	        		|| checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
	        		|| checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
	        	final String[] PERMISSIONS = {
	                    Manifest.permission.RECORD_AUDIO,
	                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.MODIFY_AUDIO_SETTINGS,
	                    Manifest.permission.READ_EXTERNAL_STORAGE
	            };
	        	ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
	        	return;
	         }
		} 	
		// Reached only when every checked permission is granted or the device is below Android 6.
		setupViews();
	}

	/**
	 * Must run after the permissions are held, since it registers the headset receiver and deletes
	 * files from external storage.
	 */
	public final void setupViews(){
		setContentView(R.layout.activity_main);

		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		// Read before the menu is built because it decides whether the upgrade entry shows and
		// whether stored effect files are removed.
		codec = mch.Codec();

		final View contentHamburger = findViewById(R.id.content_hamburger);
		final ViewGroup root = findViewById(R.id.root);
		// Inflated without a parent and then added to root, so the menu lies over the content
		// inside the same root view.
		final View guillotineMenuView = LayoutInflater.from(this).inflate(R.layout.guillotine, null);
		root.addView(guillotineMenuView);

		final View info = guillotineMenuView.findViewById(R.id.profile_group);// Botón de lanzamiento de creditos
		final View rating = guillotineMenuView.findViewById(R.id.feed_group);// Botón de lanzamiento de valoración
		final View recomend = guillotineMenuView.findViewById(R.id.activity_group);// Botón de lanzamiento de Compartir
		final View settings = guillotineMenuView.findViewById(R.id.settings_group);// Botón de lanzamiento de ajustes
		final View rateProApp = guillotineMenuView.findViewById(R.id.settings_pro);// Botón de lanzamiento de la versión PRO

		// When codec equals this fixed value the upgrade entry is hidden; the same comparison near
		// the end skips the effect-file cleanup.
		if (codec.equals("5199a897655e571a9f620968395a8b23")) {
			rateProApp.setVisibility(View.GONE);
		} 

		info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Creates a WebView to load the html page.
				WebView wv = new WebView(MediaCast.this);
				// Loads the file in Assets
				wv.loadUrl("file:///android_asset/acercade.html");// Loads the html
				// Returning true after loading the URL keeps tapped links inside this WebView
				// instead of handing them to another app.
				wv.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
				// Creates a custom view with the html
				AlertDialog.Builder builder = new AlertDialog.Builder(MediaCast.this);
				builder.setTitle(getString(R.string.about));
				builder.setView(wv);
				// The close button only dismisses the dialog; the WebView is dropped with it.
				builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				//Shows the dialog
				builder.show();

			}
		});

		rating.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The market scheme targets the store app for this package; when no activity
				// handles it, the catch opens the web page of the same listing.
				Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// NO_HISTORY keeps the store page out of the back stack once left, and
				// NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task each time.
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
						Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					// The fallback intent carries none of the flags set above.
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
				}
			}
		});

		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close the menu before opening the settings
				if (!guillotineMenu.collapsing)
					guillotineMenu.collapseAnimator.start();
				// Request code 1 is the one onActivityResult checks before applying the changed
				// settings.
				startActivityForResult(new Intent(MediaCast.this, MainSettings.class), 1);
			}
		});

		recomend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subject comes from the app's label resource, so it follows the label's
				// translation.
				int stringId = getApplicationContext().getApplicationInfo().labelRes;
				String url = getApplicationContext().getPackageName();
				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(stringId));
				// The text is the share message, one space, then the address UrlBuilder builds
				// from the store prefix and this package name.
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_share) + " " + UrlBuilder.build("https://play.google.com/store/apps/details?id=", url));
				startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
			}
		});

		rateProApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same store-then-web fallback as the rating entry, but for a fixed package name
				// instead of this app's own.
				Uri uri = Uri.parse("market://details?id=es.zalmedex.MediaCastPro");
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
						Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=es.zalmedex.MediaCastPro")));
				}
			}
		});

		//Menu contextual
		RotatingToggle.Builder guillotineBuild = new RotatingToggle.Builder(guillotineMenuView,
		        guillotineMenuView.findViewById(R.id.guillotine_hamburger), contentHamburger);
		// The timing, toolbar indicator and start-hidden setting are all set on the builder before
		// the RotatingToggle is created from it.
		guillotineBuild.delay = 50;
		guillotineBuild.duration = 150;
		guillotineBuild.indicator = toolbar;
		guillotineBuild.startHidden = true;
		// An empty subclass is passed rather than any ToggleCallback, since the rotator listeners
		// cast the callback to GuillotineListener.
		guillotineBuild.callback = new GuillotineListener() {};
		guillotineMenu = new RotatingToggle(guillotineBuild);

		// Inicializando las Tab
		tabLayout = findViewById(R.id.tabs);

		// Tabs are added as radio, music and effects, so their positions 0, 1 and 2 are the pager
		// positions onTabSelected selects.
		TabLayout.Tab tab = tabLayout.newTab();
		tab.setText(getString(R.string.radiotab));
		tabLayout.addTab(tab);
		tab = tabLayout.newTab();
		tab.setText(getString(R.string.musictab));
		tabLayout.addTab(tab);
		tab = tabLayout.newTab();
		tab.setText(getString(R.string.efecttab));
		tabLayout.addTab(tab);

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		viewPager = findViewById(R.id.viewpager);
		// With three pages, a limit of 2 keeps every page's fragment alive whichever tab is
		// showing.
		viewPager.setOffscreenPageLimit(2);

		// The adapter gets the tab count, three here, so tabs and pages come from the same number.
		final RadioPagerAdapter adapter = new RadioPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
		viewPager.setAdapter(adapter);

		// This activity handles tab taps; its onTabSelected moves the pager.
		tabLayout.setOnTabSelectedListener(this);

		AjustesComun = new Prefs(this);

		mHeadSetReceiver = new HeadSetReceiver();
		IntentFilter headSetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// Priority 1000 places this receiver ahead of lower-priority receivers when the headset
		// broadcast is delivered in order.
		headSetFilter.setPriority(1000); 
		// Registered on this activity; stopPlayback is the only place it is unregistered.
		registerReceiver(mHeadSetReceiver, headSetFilter); 

		//Delete old files
		if (!codec.equals("5199a897655e571a9f620968395a8b23")) {
			// Outside the matching codec case, each call deletes the direct entries of the
			// MediaCast/Effects folder on external storage; failed deletions, such as a non-empty
			// subfolder, are ignored.
			File effFolder = new File(Environment.getExternalStorageDirectory() + "/MediaCast/Effects");
			if (effFolder.isDirectory()) {
				String[] children = effFolder.list();
				// list returns null when the folder cannot be read, so the loop is skipped.
				if (children != null) {
					for (String name : children) {
						new File(effFolder, name).delete();
					}
				}
			}
		}
	}

	/**
	 * Steps run in order: stop the effect, clear the track, pause the wave gauge, unregister the
	 * receiver. Each is skipped when its object is null. An exception aborts the steps after it.
	 */
	public static void stopPlayback(MediaCast ob){

		try {
			// The file player is stopped only while it reports playing.
			if (FragmentRadio.filePlayer != null && FragmentRadio.filePlayer.playing) FragmentRadio.filePlayer.stop();
			if (FragmentRadio.player != null) FragmentRadio.player.flush(null, 0);
			if (FragmentRadio.waveGauge != null) FragmentRadio.waveGauge.paused = true;
			// The static field is not cleared, so a second call would unregister an already
			// removed receiver, and the resulting IllegalArgumentException falls into the catch
			// below.
			if (mHeadSetReceiver != null) ob.unregisterReceiver(mHeadSetReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		// Notifications are cancelled only when the radio fragment has stored its manager in this
		// static field; cancelAll removes every notification this app posted.
		NotificationManager notManager = FragmentRadio.notificationManager;
		if (notManager != null) notManager.cancelAll();
	}

	@Override
	public final void onBackPressed()
	{
	// The default back handling is not called, so cancelling the dialog leaves the activity open.
	AlertDialog.Builder dialog=new AlertDialog.Builder(MediaCast.this);
	dialog.setTitle(getString(R.string.closetitle))
	.setMessage(getString(R.string.closemsg))
	.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
	@Override
	public void onClick(DialogInterface dialog, int _id)
	{
	// Playback is stopped and the receiver released before System.exit ends the process, which
	// skips onDestroy.
	stopPlayback(MediaCast.this);
	System.exit(0);
	}
	})
	.setNegativeButton(getString(R.string.cancel), null)
	.show();
	
	}
	
	/**
	 * Tab positions match pager positions one to one, so the position is passed through unchanged.
	 */
	@Override
	public final void onTabSelected(TabLayout.Tab tab) {
		// show respected fragment view
		viewPager.setCurrentItem(tab.getPosition());
	}
	
	/**
	 * Unselect and reselect need no action, since selection alone drives the pager.
	 */
	@Override
	public final void onTabUnselected(TabLayout.Tab tab) {} 

	@Override
	public final void onTabReselected(TabLayout.Tab tab) {} 

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);
		
		//Aplicamos los cambios del Ajustes.
		if ( requestCode == 1 ){
		  
				// Each gain is a base plus the user offset. For example, base 2 plus setting 1
				// gives 3.
			// As the mic knob does, the mic gain is pushed only while talking.
			if (((CircularProgressButton) FragmentRadio.rootView.findViewById(R.id.presstalk)).getProgress() == 100) {
				FragmentRadio.effects.setMicGain(FragmentRadio.micLevel  + AjustesComun.getMicGain());
			}
				// The track gain is pushed on every return from settings, whether or not the talk
				// button is active.
				FragmentRadio.effects.setTracksGain(FragmentRadio.tracksLevel  + AjustesComun.getTrackGain()); 
		  
			// Recrear wins: when set, the playlist flag is neither read nor cleared in this pass
			// and stays stored for a later return.
			if (AjustesComun.prefs.getBoolean("Recrear", false)) {
				AlertDialog.Builder dialog=new AlertDialog.Builder(MediaCast.this);
		        dialog.setTitle(getString(R.string.reloadtitle))
		        .setMessage(getString(R.string.reloadmsg))
		        .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int _id) {
                        // Playback is stopped first, then ProcessPhoenix starts a new process that
                        // opens a fresh MediaCast and ends the current one.
                        stopPlayback(MediaCast.this);
                        Intent completeRestart = new Intent(MediaCast.this, MediaCast.class);
                        Context context = getApplicationContext();
                        Intent[] intents = new Intent[]{completeRestart};
                        ProcessPhoenix.triggerRebirth(context, intents);
                    }
                })
		        .setNegativeButton(getString(R.string.cancel), null)
		        .show();

		        // The flag is cleared as soon as the dialog is shown, not when the user answers,
		        // so choosing cancel does not bring the prompt back next time.
		        AjustesComun.setRecreate(false);
		      
			}else if(AjustesComun.prefs.getBoolean("ListaCancionesModificada", false)) {
				
				// Reloads from the folder and playlist name stored in settings, then clears the
				// flag so the next return skips the reload.
				FragmentRadio.tracksList.loadTracks(AjustesComun.getTracksFolder(), AjustesComun.getPlaylistName());
				AjustesComun.setPlaylistModified(false);
			}
		}  
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result, the microphone's, is inspected. A denial the user may still be
		// asked about calls checkPermissions, which asks again while anything is still missing. A
		// denial for good asks no more, nor does an interrupted request, which has no results.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// This is the only place a permission result leads to setupViews.
			setupViews();
		} else if (grantResults.length > 0 && shouldShowRequestPermissionRationale(permissions[0])) {
			checkPermissions();
		}
	}
	
	/**
	 * Callback of the guillotine menu. The rotator listeners cast to it before hiding or showing
	 * the gauges.
	 */
	public static class GuillotineListener implements app.callback.ToggleCallback {
	}

}
