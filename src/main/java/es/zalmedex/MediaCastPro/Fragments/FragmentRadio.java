/*
 * Runs the live-broadcast screen. onCreateView builds the settings, stream group, effects engine,
 * track and effects decks, gauges, knobs and a notification, then starts a recorder thread;
 * audioListener is registered as playbackState's callback. Each block handed to onAudioData is
 * scaled, mixed with the decoded decks under clamping, drawn on the meters and waveform, sent to
 * the monitor output and queued for the streams. The same callback also serves connect, disconnect
 * and reconnect requests. Most state is static, so the knob listener, the notification receiver
 * and the stream callbacks reach it without a reference, and onCreateView must run before most
 * other methods.
 */
package es.zalmedex.MediaCastPro.Fragments;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dd.CircularProgressButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rm.rmswitch.RMSwitch;
import com.rm.rmswitch.RMTristateSwitch;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.smp.soundtouchandroid.SoundTouch;

import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.MediaCast;
import es.zalmedex.MediaCastPro.visual.EffectsListView;
import es.zalmedex.MediaCastPro.visual.PowerGauge;
import es.zalmedex.MediaCastPro.visual.TracksListView;
import es.zalmedex.MediaCastPro.visual.WavGauge;

import app.audio.AudioPlayer;
import app.audio.EffectItem;
import app.audio.EffectsEngine;
import app.audio.FilePlayer;
import app.audio.PeakIndicator;
import app.audio.PlaybackState;
import app.audio.TrackOutput;
import app.callback.AudioDataCallback;
import app.callback.EndOfTrackListener;
import app.callback.PlaybackListener;
import app.group.StreamGroup;
import app.playback.TrackAdapter;
import app.settings.PlayButtonClickListener;
import app.settings.ProgressUpdater;
import app.settings2.Prefs;
import app.stream.FileStream;
import app.stream.IcecastStream;
import app.stream.RadioSettings;
import app.stream.RadioStream;
import app.stream.ShoutcastStream;
import app.stream.StreamCallback;
import app.util.MessageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import net.sourceforge.quaretor.Lame;
import net.sourceforge.quaretor.Lame2;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class FragmentRadio extends androidx.fragment.app.Fragment {

	/**
	 * Static, so static helpers such as setupStream and the stream runnables can find the record
	 * button; each onCreateView replaces it.
	 */
	public static View rootView;
	public static Prefs preferences;
	/**
	 * Rebuilt by configureSettings; holds the encoder choice, the stream group and the queue that
	 * mixed audio is put on.
	 */
	public static RadioSettings settings;
	/**
	 * The primary output; setupStream keeps the existing instance when the output type is
	 * unchanged, so a live connection survives a settings reload.
	 */
	public static RadioStream stream;
	public static FileStream liveRecordStream;
	/**
	 * Created once in setupStream and reused; the stream callbacks post their UI work through it.
	 */
	public static Handler mainHandler;

	// Audio input and output
	public static PlaybackState playbackState;
	public static AudioPlayer player;
	public static FilePlayer filePlayer;
	public Handler handler;
	/**
	 * Scratch buffer for decoded track audio, sized to player.bufferSize and reused every block,
	 * so only its first trackSamples entries are valid for a given block.
	 */
	public short[] tracksBuffer;
	/**
	 * Scratch buffer for the effects deck, sized to filePlayer.bufferSize; only its first
	 * effectSamples entries are valid for a given block.
	 */
	public short[] effectsBuffer;
	public TrackOutput trackOutput;
	/**
	 * Set outside the audio callback, acted on once by the next onAudioData call, then cleared
	 * there; volatile so the recorder thread sees the change.
	 */
	public volatile boolean connectRequested;

	// Effects
	public static EffectsEngine effects;

	// Level indicators
	public static WavGauge waveGauge;
	/** The gauges are surfaces drawn on top, so the open menu hides them (see app.rotator). */
	public static View coverView, titleView, subtitleView, controlsView;
	public static PowerGauge tracksGauge;
	public static PowerGauge masterGauge;
	public static PowerGauge micGauge;

	public PeakIndicator tracksPeakIndicator;
	public PeakIndicator masterPeak;
	public PeakIndicator micPeak;

	public AudioDataListener audioListener;
	public TrackEndListener trackEndListener;
	public EmptyPlaybackListener playbackListener;
	public static StreamListener streamListener;
	public static TrackClickListener trackClickListener;
	public static FileClickListener fileClickListener;

	/**
	 * Position of the tristate switch: 0 leaves the deck stopped after a track ends, 1 advances to
	 * the next track with wrap-around, and any other value picks one at random.
	 */
	public int mode;

	public static DiscreteSeekBar seekBar;

	public TextView durationView;
	public static TextView timeLeftView;
	public CircularProgressButton talkButton;
	public static TracksListView tracksList;
	public static EffectsListView effectsList;
	public static String trackPath;
	public static String trackTitle;
	public static String trackArtist;
	public boolean lockTracks = false;
	public boolean lockMic = false;
	public TextView songName;
	/**
	 * Loaded from the AutoRecon preference on each successful connect. While true, a dropped
	 * stream is reconnected from the audio callback and onDisconnected doesn't end the take.
	 */
	public volatile boolean autoReconnect;
	public Croller tracksKnob;
	public Croller micKnob;
	/**
	 * Last time, in ms, that each message type was shown; keyed by type and read by
	 * notifyThrottled.
	 */
	public SparseArray<Long> lastMessageTimes;
	public static NotificationManager notificationManager;
	public RemoteViews contentView;
	public Notification notification;
	public int retryCount = 0;
	public long trackDuration = 1L;
	public boolean PIT = false;
	public boolean seeking = false;
	public int timeMode = 0;
	public long trackPosition = 1L;
	public Context applicationContext;
	/**
	 * Knob offset added to the saved mic gain. Integer.MIN_VALUE marks the knob at its bottom, and
	 * that value fails the micLevel >= -47 test used by the talk button.
	 */
	public static int micLevel = Integer.MIN_VALUE;
	/**
	 * Starts at -25, which is what the tracks knob's initial progress of 25 maps to (25 - 50).
	 */
	public static int tracksLevel = -25;
	public static int effectsLevel = -25;

	/**
	 * Wires the lock, mute, mode, stop, seek and talk controls. The handlers use effects, player,
	 * tracksBuffer and preferences, so onCreateView calls this only after those exist.
	 */
	public final void setupControls(View rootView) {

		RMSwitch lock = rootView.findViewById(R.id.lockTrackswitch);
		lock.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
			@Override
			public void onCheckStateChange() {
				// The flag is flipped rather than read from the switch, so it stays correct only
				// with exactly one callback per change. The touch listener in setupFaders reads
				// it.
				lockTracks = !lockTracks;
			}
		});

		RMSwitch lockMicSwitch = rootView.findViewById(R.id.lockMicswitch);
		lockMicSwitch.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
			@Override
			public void onCheckStateChange() {
				lockMic = !lockMic;
			}
		});
		final RMSwitch mutePlaybackSwitch = rootView.findViewById(R.id.muteTrackswitch);
		mutePlaybackSwitch.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
			@Override
			public void onCheckStateChange() {
				// Toggled under trackOutput's monitor; onAudioData checks muted before each write
				// to the monitor track.
				synchronized (trackOutput) {
					if (trackOutput.muted) {
						trackOutput.muted = false;
					} else {
						trackOutput.muted = true;
					}
				}
			}
		});

		RMTristateSwitch loopandshufflebutton = rootView.findViewById(R.id.playTrackButton);
		RMTristateSwitch.RMTristateSwitchObserver t = new RMTristateSwitch.RMTristateSwitchObserver() {
			@Override
			public void onCheckStateChange(int currentPosition) {
				// Stored for NextTrackRunnable; the toast names the new mode.
				mode = currentPosition;

				if (currentPosition == 0) {
					MessageUtils.show(Toast.LENGTH_SHORT, 1,
							FragmentRadio.this.applicationContext,
							FragmentRadio.this.getString(R.string.mode_normal));
				} else if (currentPosition == 1) {
					MessageUtils.show(Toast.LENGTH_SHORT, 1,
							FragmentRadio.this.applicationContext,
							FragmentRadio.this.getString(R.string.mode_next));
				} else {
					MessageUtils.show(Toast.LENGTH_SHORT, 1,
							FragmentRadio.this.applicationContext,
							FragmentRadio.this.getString(R.string.mode_random));
				}

			}
		};
		// The switch's observer list may still be null, so it is created on first use.
		if (loopandshufflebutton.mObservers == null) {
			loopandshufflebutton.mObservers = new ArrayList<>();
		}
		loopandshufflebutton.mObservers.add(t);

		CircularProgressButton stopTrackButton = rootView.findViewById(R.id.stopTrackButton);
		stopTrackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				player.flush(tracksBuffer, tracksBuffer.length);
			}

		});

		// SeekBar

		seekBar = rootView.findViewById(R.id.avance);
		seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override
			public void onStartTrackingTouch(DiscreteSeekBar bar) {
				seeking = true;
			}

			@Override
			public void onProgressChanged(DiscreteSeekBar bar, int value, boolean fromUser) {
				// Follows every change, whether from the user or from code, and is the position
				// onStopTrackingTouch seeks to.
				trackPosition = value;
				// While dragging, the thumb shows the time of the byte offset it points at.
				if (seeking) {
					// The product is a long because trackDuration is long. For example, a 180000
					// ms track with value 50 of max 100 gives 90000 ms, shown as 01:30.
					long millis = trackDuration * value / bar.getMax();
					bar.setIndicatorFormatter(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
							TimeUnit.MILLISECONDS.toSeconds(millis) % 60));
				}
			}

			@Override
			public void onStopTrackingTouch(DiscreteSeekBar bar) {
				// The seek is applied only on release.
				player.seekTo(trackPosition);
				seeking = false;
			}
		});

		talkButton = rootView.findViewById(R.id.presstalk);
		talkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Progress 100 is the talk-on state. Turning talk on sets the mic gain to saved
				// gain plus micLevel. With ReduceAudio and a live mic knob, the tracks also drop
				// 25 below their level: saved gain 0 and tracksLevel -25 give -50. Turning talk
				// off restores the tracks to saved gain plus tracksLevel.
				if (talkButton.getProgress() != 100) {

					if (preferences.prefs.getBoolean("ReduceAudio", false) && micLevel >= -47) {
						// Lower the tracks while talking.
						effects.setTracksGain((double) preferences.getTrackGain() + tracksLevel - 25.0);
					}
					effects.setMicGain((double) preferences.getMicGain() + micLevel);

					talkButton.setProgress(100);
				} else {
					if (preferences.prefs.getBoolean("ReduceAudio", false) && micLevel >= -47) {
						effects.setTracksGain((double) preferences.getTrackGain() + tracksLevel);
					}
					// Adding negative infinity gives negative infinity whatever the saved gain is;
					// this is how talk-off silences the mic.
					effects.setMicGain(preferences.getMicGain() + Double.NEGATIVE_INFINITY);

					talkButton.setProgress(0);
				}
			}

		});

		durationView = rootView.findViewById(R.id.tiempoduracion);
		timeLeftView = rootView.findViewById(R.id.timpolleva);

	}

	/**
	 * Wires both knobs and sets the initial track and effects gains. It writes to effects
	 * directly, so initEffects must have run first.
	 */
	public final void setupFaders(View rootView) {

		micKnob = rootView.findViewById(R.id.faderViewTracks2mic);
		micKnob.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				// Returning true consumes the touch, so a locked knob can't be turned; false lets
				// the Croller handle it.
				if (lockMic) {

					return true;

				} else {
					return false;
				}
			}
		});

		micKnob.setOnProgressChangedListener(new Croller.onProgressChangedListener() {
			@Override
			public void onProgressChanged(int progress) {
				// Progress is offset by 50: 30 gives -20, 3 gives -47, and 2 gives -48, which
				// becomes Integer.MIN_VALUE. The engine is updated only while talk is on;
				// otherwise the new level takes effect on the next talk press.
				micLevel = progress - 50;
				if (micLevel < -47) {
					micLevel = Integer.MIN_VALUE;
				}
				if (talkButton.getProgress() == 100) {
					effects.setMicGain((double) preferences.getMicGain() + micLevel);

				}
			}
		});

		tracksKnob = rootView.findViewById(R.id.faderViewTracks2);
		tracksKnob.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				if (lockTracks) {

					return true;

				} else {
					return false;
				}
			}
		});

		tracksKnob.setOnProgressChangedListener(new TracksFaderListener());
		// Starting at 25 matches the tracksLevel default of -25. The gain is then set directly to
		// saved gain minus 25, so the engine agrees with the knob from the start.
		tracksKnob.setProgress(25);
		effects.setTracksGain(preferences.getTrackGain() + -25.0);
		// The linear multiplier for that level: with a saved gain of 0 it is 10^(-25/20), about
		// 0.056.
		effects.effectsFactor = Math.pow(10.0, (preferences.getTrackGain() + -25.0) / 20.0);

	}

	/**
	 * Builds the ongoing, silent notification whose stop button broadcasts to
	 * switchButtonListener. Id 1 is reused by the track listeners, so notifying again replaces it
	 * with the new title.
	 */
	public final void setupNotification() {

		// Channels exist only from Android O on. The channel id must equal the one given to the
		// builder below, and the channel's sound is cleared so that updates stay silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("es.zalmedex.mediacast.notification", "MediaCast",
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(null, null);
			channel.setDescription("MediaCast notifications");

			notificationManager = getContext().getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		} else {
			notificationManager = (NotificationManager) this.applicationContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		contentView = new RemoteViews(this.applicationContext.getPackageName(), R.layout.notification_player);
		contentView.setTextViewText(R.id.title, "No Song");
		Intent notificationIntent = new Intent(this.applicationContext, MediaCast.class);
		// SINGLE_TOP with CLEAR_TOP brings back the running activity instead of stacking a new one
		// when the notification is tapped.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(this.applicationContext, 0, notificationIntent,
				PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.applicationContext,
				"es.zalmedex.mediacast.notification");
		builder.setSmallIcon(R.mipmap.ic_launcher);

		builder.setContent(contentView);
		builder.setContentIntent(pendingIntent);
		builder.setOngoing(true);
		builder.setSound(null);
		builder.setPriority(NotificationCompat.PRIORITY_LOW);
		Intent switchIntent = new Intent(this.applicationContext, switchButtonListener.class);

		// An explicit broadcast to switchButtonListener, which shuts the whole process down.
		PendingIntent stop = PendingIntent.getBroadcast(this.applicationContext, 0, switchIntent,
				PendingIntent.FLAG_IMMUTABLE);

		contentView.setOnClickPendingIntent(R.id.parar, stop);
		notification = builder.build();

		// Send the notification.
		notificationManager.notify(1, notification);

	}

	/**
	 * Each power gauge reports peaks to its own indicator image. waveGauge must already be
	 * assigned, because it is copied into coverView here.
	 */
	public final void setupGauges(View rootView) {

		masterPeak = new PeakIndicator(rootView.findViewById(R.id.peakMasterImageView));
		micPeak = new PeakIndicator(rootView.findViewById(R.id.peakMicImageView));
		tracksPeakIndicator = new PeakIndicator(rootView.findViewById(R.id.peakTracksImageView));

		masterGauge = rootView.findViewById(R.id.PowerGaugeMaster);
		masterGauge.setOnPeakListener(masterPeak);

		micGauge = rootView.findViewById(R.id.powerGaugeMic);
		micGauge.setOnPeakListener(micPeak);

		tracksGauge = rootView.findViewById(R.id.powerGaugeTracks);
		tracksGauge.setOnPeakListener(tracksPeakIndicator);

		coverView = waveGauge;
		titleView = micGauge;
		subtitleView = tracksGauge;
		controlsView = masterGauge;

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_radio, container, false);
		this.applicationContext = getActivity().getApplicationContext();
		preferences = new Prefs(applicationContext);
		mode = 0;
		// These statics outlive the fragment, so they are reset. With stream null, setupStream
		// always builds a fresh primary stream.
		stream = null;
		liveRecordStream = null;
		mainHandler = null;
		autoReconnect = false;
		connectRequested = false;
		trackPath = "";
		trackTitle = "";
		trackArtist = "";

		streamListener = new StreamListener();
		trackClickListener = new TrackClickListener();
		fileClickListener = new FileClickListener();
		audioListener = new AudioDataListener();
		trackEndListener = new TrackEndListener();
		playbackListener = new EmptyPlaybackListener();
		songName = rootView.findViewById(R.id.songName);
		songName.setSelected(true);
		// Order matters: configureSettings creates settings, which setupStream and applyAudioMode
		// use; initEffects creates effects before setupFaders writes to it; player and
		// tracksBuffer exist before setupControls. An IOException from any step skips every later
		// step, including the recorder thread.
		try {
			waveGauge = rootView.findViewById(R.id.WavGauge);

			setupGauges(rootView);

			configureSettings();
			setupStream();
			initEffects();

			CircularProgressButton recordButton = rootView.findViewById(R.id.RecordButton);
			recordButton.setOnClickListener(new PlayButtonClickListener(this, recordButton));

			// Audio player
			playbackState = new PlaybackState();
			playbackState.callback = audioListener;
			player = new AudioPlayer(playbackState.sampleRate);
			player.endListener = trackEndListener;
			handler = new Handler();
			tracksBuffer = new short[player.bufferSize];

			setupFaders(rootView);
			setupControls(rootView);

			lastMessageTimes = new SparseArray<Long>();

			setupNotification();

			applyAudioMode(preferences.prefs.getInt("AudioMod", 0));

			filePlayer = new FilePlayer(playbackState.sampleRate);
			filePlayer.listener = playbackListener;
			effectsBuffer = new short[filePlayer.bufferSize];

			// Set before the thread starts. switchButtonListener and onDestroy clear it to halt the
			// loop.
			playbackState.running = true;
			new Thread(playbackState.new RecorderRunnable(), "AudioRecorder Thread").start();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Ads
		if (!MediaCast.codec.equals("5199a897655e571a9f620968395a8b23")) {
			AdView adView = rootView.findViewById(R.id.adView);
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adView.loadAd(new AdRequest(adRequestBuilder));
		} else {
			rootView.findViewById(R.id.adview).setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The gauges were paused in onPause; onAudioData skips waveform drawing while
		// waveGauge.paused is set.
		waveGauge.setPaused(false);
		micGauge.setPaused(false);
		tracksGauge.setPaused(false);
		masterGauge.setPaused(false);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// A view built again, as when the activity is recreated, starts a recorder thread of its own.
		if (playbackState != null) {
			playbackState.running = false;
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		waveGauge.setPaused(true);
		micGauge.setPaused(true);
		tracksGauge.setPaused(true);
		masterGauge.setPaused(true);
	}

	/**
	 * Loads the tapped track into the deck. It marks the track selected, restarts the player on
	 * its path, pushes title and artist to the stream metadata, and refreshes the duration text
	 * and the notification title.
	 */
	public final class TrackClickListener implements AdapterView.OnItemClickListener {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			EffectItem listItem = (EffectItem) parent.getAdapter().getItem(position);
			TrackAdapter tracksAdapter = (TrackAdapter) tracksList.getAdapter();
			tracksAdapter.selectedPosition = position;
			tracksAdapter.notifyDataSetChanged();
			tracksAdapter.notifyDataSetInvalidated();
			player.flush(null, 0);
			player.load(listItem.path);
			FragmentRadio.trackPath = listItem.path;
			FragmentRadio.trackTitle = listItem.title;
			FragmentRadio.trackArtist = listItem.artist;
			if (stream != null)
				stream.setMetadata(trackPath, trackTitle, trackArtist);
			songName.setText(trackTitle + "                                " + trackTitle);
			trackDuration = listItem.duration;
			// Minutes, then the seconds left over: 215000 ms gives 3 and 215 - 180 = 35, shown as
			// 03:35.
			durationView.setText(String.valueOf(String.format("%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(trackDuration),
					TimeUnit.MILLISECONDS.toSeconds(trackDuration)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(trackDuration)))));
			trackPosition = player.position;
			if (contentView != null)
				contentView.setTextViewText(R.id.title, trackTitle);
			if (notificationManager != null) {
				notificationManager.notify(1, notification);
			}
		}

	}

	/**
	 * Starts a tapped file on the effects deck. playing is set only after the stream is open and
	 * the decoder sits at the first frame; if any of those steps throws, the error is printed and
	 * playing isn't set here.
	 */
	public final class FileClickListener implements AdapterView.OnItemClickListener {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			EffectItem listItem = (EffectItem) effectsList.getItemAtPosition(position);
			TrackAdapter tracksAdapter = (TrackAdapter) effectsList.getAdapter();
			tracksAdapter.selectedPosition = position;
			tracksAdapter.notifyDataSetChanged();
			tracksAdapter.notifyDataSetInvalidated();
			filePlayer.stop();
			String path = listItem.path;
			if (filePlayer.input != null) {
				filePlayer.stop();
			}
			try {
				filePlayer.input = new FileInputStream(path);
				Lame2.initializeDecoder();
				Lame2.seekFirstFrame(filePlayer.input);
				filePlayer.playing = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public final class AudioDataListener implements AudioDataCallback {

		@Override
		public final void onAudioData(short[] data, int numSamples) {
			// First apply any microphone gain.
			for (int i = 0; i != numSamples; i++) {
				data[i] = (short) (data[i] * effects.micFactor);
			}

			// Draw microphone levels.
			micGauge.drawLevels(data, numSamples);

			// Now decode a block of audio from the MP3 file.
			int trackSamples = 0;
			// Leftover data from the previous block must be copied out first, because each decode
			// overwrites pcmBuffer from index 0.
			// The deck is checked and decoded under its lock, which taps take to open or close it.
			player.lock.lock();
			// The deck decodes only while playing. When it is stopped, trackSamples stays 0 and
			// the block carries mic and effects only.
			if (player.playing) {
				try {
					// Check if any previous data left over
					if (player.pcmOffset < player.pcmEnd) {
						// Copy left over data to track array.
						int amountLeft = player.pcmEnd - player.pcmOffset;
						System.arraycopy(player.pcmBuffer, player.pcmOffset, tracksBuffer, trackSamples, amountLeft);
						// Move amount copied into output samples.
						trackSamples += amountLeft;
						// Reset pcm offset and end since they've been copied out.
						player.pcmEnd = 0;
						player.pcmOffset = 0;
					}
					// Decode samples until we reach the desired amount (or file ends).
					while (trackSamples < numSamples) {
						// Decode a block of audio from the MP3 file.
						int decodedSamples = Lame.decodeFrame(player.input, player.pcmBuffer, player.mp3Buffer);
						if (decodedSamples == -1) {
							// Reached end of input file in decoder.
							EndOfTrackListener listener = player.endListener;
							if (listener != null) {
								TrackEndListener endListener = (TrackEndListener) listener;
								endListener.outerRadio().handler.post(endListener.new NextTrackRunnable());
							}
							break;
						}
						// Example: numSamples 4096, trackSamples 3000 and a decode of 1152 give
						// 2304 shorts, which overflow. 1096 are copied, pcmOffset becomes 1096 and
						// pcmEnd 2304, so the next call starts with the remaining 1208.
						if ((trackSamples + decodedSamples * 2) > numSamples) {
							// Decoded samples puts us over the desired number. Keep track of leftover data.
							decodedSamples = decodedSamples * 2;
							player.pcmOffset = numSamples - trackSamples;
							player.pcmEnd = decodedSamples;
							// Move decoded samples into output.
							int amountToCopy = numSamples - trackSamples;
							System.arraycopy(player.pcmBuffer, 0, tracksBuffer, trackSamples, amountToCopy);
							// Update decoded samples copied.
							trackSamples += amountToCopy;
						} else {
							// Move decoded samples into output.
							System.arraycopy(player.pcmBuffer, 0, tracksBuffer, trackSamples, decodedSamples * 2);
							// Update decoded samples copied.
							trackSamples += decodedSamples * 2;
						}
					}
				} catch (IOException ex) {
					Log.e("Error Read", "Error: " + ex.toString());
					ex.printStackTrace();
				}
			}
			player.lock.unlock();

			// File effects

			// Now decode a block of audio from File decoder.
			int effectSamples = 0;
			// The effects deck uses the same scheme with its own decoder and buffers. At the end
			// of its input it stops instead of moving to another file.
			filePlayer.lock.lock();
			if (filePlayer.playing) {
				try {
					// Check if any previous data left over
					if (filePlayer.pcmOffset < filePlayer.pcmEnd) {
						// Copy left over data to track array.
						int amountLeft = filePlayer.pcmEnd - filePlayer.pcmOffset;
						System.arraycopy(filePlayer.pcmBuffer, filePlayer.pcmOffset, effectsBuffer, effectSamples, amountLeft);
						// Move amount copied into output samples.
						effectSamples += amountLeft;
						// Reset pcm offset and end since they've been copied out.
						filePlayer.pcmEnd = 0;
						filePlayer.pcmOffset = 0;
					}
					// Decode samples until we reach the desired amount (or file ends).
					while (effectSamples < numSamples) {
						// Decode a block of audio from the MP3 file.
						int decodedSamples = Lame2.decodeFrame(filePlayer.input, filePlayer.pcmBuffer, filePlayer.mp3Buffer);
						if (decodedSamples == -1) {
							// Reached end of input file in decoder.
							if (filePlayer.listener != null) {
								filePlayer.stop();
							}
							break;
						}
						if ((effectSamples + decodedSamples * 2) > numSamples) {
							// Decoded samples puts us over the desired number. Keep track of leftover
							// data.
							decodedSamples = decodedSamples * 2;
							filePlayer.pcmOffset = numSamples - effectSamples;
							filePlayer.pcmEnd = decodedSamples;
							// Move decoded samples into output.
							int amountToCopy = numSamples - effectSamples;
							System.arraycopy(filePlayer.pcmBuffer, 0, effectsBuffer, effectSamples, amountToCopy);
							// Update decoded samples copied.
							effectSamples += amountToCopy;
						} else {
							// Move decoded samples into output.
							System.arraycopy(filePlayer.pcmBuffer, 0, effectsBuffer, effectSamples, decodedSamples * 2);
							// Update decoded samples copied.
							effectSamples += decodedSamples * 2;
						}
					}
				} catch (IOException ex) {
					Log.e("Error Read", "Error: " + ex.toString());
					ex.printStackTrace();
				}
			}
			filePlayer.lock.unlock();

			// Each sum is clamped to the short range, so loud peaks clip rather than wrap: 30000 +
			// 10000 becomes 32767. Effects are first added into tracksBuffer, then tracks go into
			// data, so the tracks meter and the headset-less monitor include the effects.
			if (trackSamples > 0) {

				// First, apply tracks gain.
				for (int i = 0; i != trackSamples; i++) {
					tracksBuffer[i] = (short) (tracksBuffer[i] * effects.tracksFactor);
				}

				if (effectSamples > 0) {
					// Apply track effects factor.
					for (int i = 0; i != effectSamples; i++) {
						effectsBuffer[i] = (short) (effectsBuffer[i] * effects.effectsFactor);
					}
					for (int i = 0; i != effectSamples; i++) {
						tracksBuffer[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, tracksBuffer[i] + effectsBuffer[i]));
					}
				}

				// Now mix the tracks and microphone data together.
				for (int i = 0; i != trackSamples; i++) {
					data[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, data[i] + tracksBuffer[i]));
				}
				// The progress display is updated only while a track produced samples. getActivity() is
				// checked for null before use.
				FragmentRadio radio = FragmentRadio.this;
				if (radio.getActivity() != null) {
					// Runs on the UI thread. getActivity() is null once the fragment is detached,
					// and the callback can still arrive then.
					radio.getActivity().runOnUiThread(new ProgressUpdater(radio));
				}
			} else if (effectSamples > 0) {
				for (int i = 0; i != effectSamples; i++) {
					effectsBuffer[i] = (short) (effectsBuffer[i] * effects.effectsFactor);
				}
				for (int i = 0; i != effectSamples; i++) {
					data[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, data[i] + effectsBuffer[i]));
				}

			}

			if (!waveGauge.paused) {

				long currentTimeMillis = System.currentTimeMillis();
				// Redraws at most once per 41 ms, about 24 frames a second. A lastUpdateTime of 0
				// or less lets the first block draw at once.
				if (waveGauge.lastUpdateTime <= 0
						|| currentTimeMillis - waveGauge.lastUpdateTime >= 41L) {
					waveGauge.lastUpdateTime = currentTimeMillis;
					if (waveGauge.holder.getSurface().isValid()) {
						int width = waveGauge.getWidth();
						int height = waveGauge.getHeight();
						Canvas c = waveGauge.holder.lockCanvas();
						if (c != null) {
							// calculate units of measurement to fit viewport layout
							final double exponentialFactor = Math.pow(1.3f, 0.7);
							// With a height of 200, pow(1.3, 0.7) ≈ 1.2016 gives a scale of about
							// 0.0066 pixels per sample unit. The result is clamped to 0.001..1000.
							float scale = (float) exponentialFactor / 36384.0f * height;
							if (scale < 0.001f || Float.isInfinite(scale)) {
								scale = 0.001f;
							} else if (scale > 1000) {
								scale = 1000;
							}
							int center = height / 2;
							// Sample step between drawn lines; 4096 samples across 1024 pixels
							// give 4. The index advances only on pixels that draw a line.
							int delta = numSamples / width;
							int newDelta = 0;
							int m = 0, n = 0;

							c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

							// draw grid
							waveGauge.paint.setColor(Color.GRAY);
							c.drawLine(0, height / 4, width, height / 4, waveGauge.paint);
							c.drawLine(0, height - height / 4, width, height - height / 4, waveGauge.paint);
							waveGauge.paint.setColor(Color.GREEN);
							c.drawLine(0, height - center, width, height - center, waveGauge.paint);

							// draw wave on every second pixel
							for (m = 0; m < width; m++) {
								n = 1 - n;
								if (n != 1) {
									c.drawLine(m, center, m, (int) (center - scale * data[newDelta]),
											waveGauge.paint);
									newDelta += delta;
								}
							}
							waveGauge.holder.unlockCanvasAndPost(c);
						}
					}
				}
			}

			// Both meters are drawn after mixing: the tracks meter gets track plus effects audio
			// after gain, and the master meter gets the full mix.
			tracksGauge.drawLevels(tracksBuffer, trackSamples);
			masterGauge.drawLevels(data, numSamples);

			if (trackOutput != null) {
				// With a headset plugged in, monitor the full mix.
				if (MediaCast.mHeadSetReceiver.connected) {
					if (!trackOutput.muted && trackOutput.audioTrack != null) {
						trackOutput.audioTrack.write(data, 0, numSamples);
					}
				} else {
					// Otherwise monitor only the tracks, without the microphone.
					if (trackSamples > 0) {
						if (!trackOutput.muted && trackOutput.audioTrack != null) {
							trackOutput.audioTrack.write(tracksBuffer, 0, trackSamples);
						}
					} else if (effectSamples > 0) {
						if (!trackOutput.muted && trackOutput.audioTrack != null) {
							trackOutput.audioTrack.write(effectsBuffer, 0, effectSamples);
						}
					}
				}
			}

			// Connect or disconnect on request, reconnect after losing the connection
			if (connectRequested) {
				// A request toggles the state. If the stream is connected or still in reconnect
				// mode, the take ends and the group is disabled. autoReconnect is cleared first so
				// the lost-connection branch below doesn't reconnect afterwards.
				if (stream.isConnected() || autoReconnect) {
					autoReconnect = false;
					// What the take queued and the encoder's last bytes reach the streams first.
					settings.endTake();
					settings.getStreamGroup().setEnabled(false);
				} else {
					// connect every stream of the group that isn't connected yet
					StreamGroup group = settings.getStreamGroup();

					String serverHost = preferences.getServerHost();
					int serverPort = preferences.getServerPort();
					String serverPath = preferences.prefs.getString("ServerPath", "/stream");
					String username = preferences.prefs.getString("ServerUsername", "source");
					String password = preferences.getServerPassword();
					boolean success = true;
					// Every unconnected stream in the group gets the same host, port, path
					// (default "/stream"), user (default "source") and password. If any connect
					// returns false, the group is enabled.
					for (RadioStream stream : group.streams) {
						if (!stream.isConnected()) {
							if (!stream.connect(serverHost, serverPort, serverPath, username, password)) {
								success = false;
							}
						}
					}
					if (!success) {
						group.setEnabled(true);
					}
				}
				connectRequested = false;
			} else if (!stream.isConnected() && autoReconnect) {
				// lost connection
				String serverHost = preferences.getServerHost();
				int serverPort = preferences.getServerPort();
				String serverPath = preferences.prefs.getString("ServerPath", "/stream");
				String username = preferences.prefs.getString("ServerUsername", "source");
				String password = preferences.getServerPassword();
				stream.connect(serverHost, serverPort, serverPath, username, password);
			}

			// Queue a copy of the mixed buffer for the streams.
			if (stream.isConnected()) {
				if (numSamples != 0) {
					try {
						settings.queue.put(Arrays.copyOf(data, numSamples));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	public final class TrackEndListener implements EndOfTrackListener {

		/**
		 * Runs on the fragment's handler after a track ends. In mode 0 it only flushes, leaving
		 * the deck idle.
		 */
		public final class NextTrackRunnable implements Runnable {

			@Override
			public final void run() {

				player.flush(null, 0);

				if (TrackEndListener.this.outerRadio().mode != 0) {

					TrackAdapter tracksAdapter = (TrackAdapter) tracksList.getAdapter();
					EffectItem listItem;
					int position;
					if (TrackEndListener.this.outerRadio().mode == 1) {

						// Wraps at the end: with 5 items and item 4 selected, position 5 exceeds 4
						// and becomes 0.
						position = tracksAdapter.selectedPosition + 1;
						if (position > tracksAdapter.getCount() - 1) {
							position = 0;
						}
					} else {
						// Uniform over 0..count-1; it can pick the track that just ended.
						position = (int) (Math.random() * tracksAdapter.getCount());
					}

					listItem = (EffectItem) tracksList.getItemAtPosition(position);
					tracksAdapter.selectedPosition = position;
					tracksAdapter.notifyDataSetChanged();
					tracksAdapter.notifyDataSetInvalidated();
					player.load(listItem.path);
					trackPath = listItem.path;
					trackTitle = listItem.title;
					trackArtist = listItem.artist;
					if (stream != null)
						stream.setMetadata(trackPath, trackTitle, trackArtist);
					songName.setText(trackTitle + "                                " + trackTitle);

					trackDuration = listItem.duration;

					durationView.setText(String.valueOf(String.format("%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(trackDuration),
							TimeUnit.MILLISECONDS.toSeconds(trackDuration)
									- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(trackDuration)))));
					if (contentView != null)
						contentView.setTextViewText(R.id.title, trackTitle);
					if (notificationManager != null) {
						notificationManager.notify(1, notification);
					}
				}
			}
		}

		/**
		 * Lets the decode loop, which holds only an EndOfTrackListener, reach this fragment's
		 * handler.
		 */
		final FragmentRadio outerRadio() {
			return FragmentRadio.this;
		}
	}

	public final class EmptyPlaybackListener implements PlaybackListener {
	}

	/**
	 * Receives the primary stream's events and moves all UI work onto mainHandler.
	 */
	public final class StreamListener implements StreamCallback {

		@Override
		public final void onError(String message) {
			final int resourceId;
			// A message equal to "1" selects the aut_pass_error text; any other message selects
			// aut_host_error.
			if (message.equals("1")) {
				resourceId = R.string.aut_pass_error;
			} else {
				resourceId = R.string.aut_host_error;
			}
			mainHandler.post(new ErrorRunnable(getString(resourceId)));
		}

		@Override
		public final void onDisconnected(boolean wasConnected) {
			// A lost connection that is not reconnected ends the take of the other streams.
			if (wasConnected && !autoReconnect) {
				settings.endTake();
			}
			mainHandler.post(new DisconnectRunnable(wasConnected));
		}

		@Override
		public final void onConnected() {
			mainHandler.post(new ButtonStateRunnable());
			// Pushing the metadata on connect means a track chosen before connecting is still
			// announced.
			stream.setMetadata(trackPath, trackTitle, trackArtist);
		}

		public final class DisconnectRunnable implements Runnable {

			public final boolean wasConnected;

			public DisconnectRunnable(boolean wasConnected) {
				this.wasConnected = wasConnected;
			}

			@Override
			public final void run() {

				// Resets the button. In file mode it reloads the track list. In the reconnect case
				// it shows a throttled notice and, when LiveRecord is set, shows the button as
				// running again; otherwise it toasts "disconnected".
				CircularProgressButton recordButton = rootView.findViewById(R.id.RecordButton);
				recordButton.setProgress(0);

				if (preferences.getOutputMode().compareTo("file") == 0) {
					tracksList.loadTracks(preferences.getTracksFolder(), preferences.getPlaylistName());
				} else if (wasConnected && preferences.prefs.getBoolean("AutoRecon", false)
						&& stream != null) {
					if (preferences.prefs.getBoolean("LiveRecord", false)) {
						recordButton = rootView.findViewById(R.id.RecordButton);
						recordButton.setProgress(100);
					}
					FragmentRadio radio = outerRadio();
					notifyThrottled(radio, 2, radio.getString(R.string.reconec_attemp));
				} else {
					FragmentRadio radio = outerRadio();
					MessageUtils.show(Toast.LENGTH_LONG, 2, radio.applicationContext, radio.getString(R.string.desconectado));
				}
			}
		}

		public final class ErrorRunnable implements Runnable {

			public final String message;

			public ErrorRunnable(String message) {
				this.message = message;
			}

			@Override
			public final void run() {

				// The two notices use separate types, 2 and 1, so neither suppresses the other
				// within the five-second window.
				CircularProgressButton recordButton = rootView.findViewById(R.id.RecordButton);
				recordButton.setProgress(-1);
				FragmentRadio radio = outerRadio();
				notifyThrottled(radio, 2, radio.getString(R.string.reconec_attemp));
				notifyThrottled(outerRadio(), 1, this.message);
			}
		}

		final FragmentRadio outerRadio() {
			return FragmentRadio.this;
		}

		public final class ButtonStateRunnable implements Runnable {

			@Override
			public final void run() {

				// autoReconnect is taken from the preference at connect time. The button shows 100
				// without a live recording and -1 with one.
				autoReconnect = preferences.prefs.getBoolean("AutoRecon", false);
				CircularProgressButton recordButton;
				if (FragmentRadio.liveRecordStream == null) {
					recordButton = rootView.findViewById(R.id.RecordButton);
					recordButton.setProgress(100);
				} else {
					recordButton = rootView.findViewById(R.id.RecordButton);
					recordButton.setProgress(-1);
				}

			}
		}

	}

	/**
	 * Rebuilds settings on every call. MP3 and AAC take the LAME bitrate, and OGG takes the float
	 * quality. For any other format, apply is not called and PlaybackState.format keeps its old
	 * value.
	 */
	public static void configureSettings() {

		int sampleRate = preferences.prefs.getInt("Samplerate", 44100);
		int minBufferSize = RadioSettings.minBufferSize;
		int bufferFactor = preferences.prefs.getInt("BufferFactor", 4);
		settings = new RadioSettings(bufferFactor);
		RadioSettings.sampleRate = sampleRate;
		String formato = "";
		if (preferences.getEncodingFormat().equals("MP3") || preferences.getEncodingFormat().equals("AAC")) {
			formato = "MP3";
			if (preferences.getEncodingFormat().equals("AAC")) {
				formato = "AAC";
			}

			PlaybackState.format = formato;

			settings.lameBitrate = preferences.getLameBitrate();
			settings.format = formato;
			settings.apply();
		} else if (preferences.getEncodingFormat().equals("OGG")) {
			formato = "OGG";
			PlaybackState.format = formato;
			settings.oggQuality = preferences.prefs.getFloat("LameBitratefloat", 0.0F);
			settings.format = formato;
			settings.apply();

		}

	}

	/**
	 * Creates the monitor output and the engine. Each gain is the level plus the saved gain, and
	 * effectsFactor is the same kind of value turned linear with 10^(dB/20).
	 */
	public final void initEffects() {

		trackOutput = new TrackOutput();
		effects = new EffectsEngine();
		effects.setMicGain((double) micLevel + (double) preferences.getMicGain());
		effects.setTracksGain((double) tracksLevel + (double) preferences.getTrackGain());
		effects.effectsFactor = Math.pow(10.0, ((double) effectsLevel + (double) preferences.getTrackGain()) / 20.0);

	}

	public static void applyAudioMode(int audioMode) {
		int sampleRate = preferences.prefs.getInt("Samplerate", 44100);
		// SoundTouch is needed when the mode is non-zero or the rate isn't 44100; mode 0 at 48000
		// still builds one. An existing instance is replaced, with the flag cleared while the old
		// one is released.
		if (audioMode != 0 || sampleRate != 44100) {
			if (RadioSettings.soundTouch == null) {
				RadioSettings.soundTouch = new SoundTouch(sampleRate, audioMode);
				settings.soundTouchEnabled = true;
			} else {
				settings.soundTouchEnabled = false;
				RadioSettings.soundTouch.release();
				RadioSettings.soundTouch = new SoundTouch(sampleRate, audioMode);
				settings.soundTouchEnabled = true;
			}
		} else {
			if (RadioSettings.soundTouch == null) {
				settings.soundTouchEnabled = false;
			} else {
				settings.soundTouchEnabled = false;
				SoundTouch.clearBuffer();
				RadioSettings.soundTouch.release();
				// Released, so a later non-zero mode builds a new one instead of releasing it again.
				RadioSettings.soundTouch = null;
			}
		}
	}

	/**
	 * Picks the primary stream by output mode, with icecast as the default, adds the live-record
	 * file stream when enabled, and sets the record button state. The new group is then handed to
	 * settings.
	 */
	public static void setupStream() {

		if (mainHandler == null) {

			mainHandler = new Handler();
		}

		StreamGroup streams = new StreamGroup();
		RadioStream type = null;

		String outputMode = preferences.getOutputMode();

		if (outputMode.compareTo("icecast") == 0) {
			type = new IcecastStream();
		} else if (outputMode.compareTo("shoutcast") == 0) {
			type = new ShoutcastStream();
		} else if (outputMode.compareTo("file") == 0) {

			// File mode makes sure the default folder exists, though the OutputFolder preference
			// can point elsewhere.
			String defaultFolder = Environment.getExternalStorageDirectory().getPath() + "/MediaCast";
			File pathURL = new File(defaultFolder);
			if (!pathURL.exists()) {
				pathURL.mkdir();
			}
			String folder = preferences.prefs.getString("OutputFolder", defaultFolder);
			type = new FileStream(folder);
		} else { // Default to icecast
			type = new IcecastStream();
		}

		// The primary stream is replaced only when its class changes. The new stream gets the
		// callback, and the old group is disabled.
		if (stream == null || type.getClass().getName() != stream.getClass().getName()) {

			stream = type;
			settings.getStreamGroup().setEnabled(false);
			stream.callback = streamListener;
		}

		streams.streams.add(stream);

		// check if we want to record live.
		boolean recordLive = preferences.prefs.getBoolean("LiveRecord", false);
		if (recordLive) {
			String folder = preferences.getLiveRecordFolder();
			liveRecordStream = new FileStream(folder);
			streams.streams.add(liveRecordStream);
		}

		CircularProgressButton recordButton;
		if (liveRecordStream == null && recordLive && outputMode.compareTo("file") != 0) {
			String folder = preferences.getLiveRecordFolder();
			liveRecordStream = new FileStream(folder);
			streams.streams.add(liveRecordStream);
			if (stream.isConnected()) {
				liveRecordStream.connect(null, 0, null, null, null);
				recordButton = rootView.findViewById(R.id.RecordButton);
				recordButton.setProgress(-1);
			}
		} else {

			// The live record stream made above stays, so the button shows the live record.
			if (!recordLive) {
				liveRecordStream = null;
			}
			if (!stream.isConnected()) {
				recordButton = rootView.findViewById(R.id.RecordButton);
				recordButton.setProgress(0);
			} else {
				recordButton = rootView.findViewById(R.id.RecordButton);
				recordButton.setProgress(100);
			}
		}

		// Assigned under the settings monitor.
		synchronized (settings) {
			settings.streams = streams;
		}

		String metadataFormat = preferences.getMetadataFormat();
		stream.metadataFormat = metadataFormat == null ? "" : metadataFormat;

		// Advertises the configured bitrate in the stream headers.
		stream.headers.put("icy-br", Integer.toString(preferences.getLameBitrate()));
	}

	/**
	 * Handles the notification's stop button. Each shutdown step sits in its own try, so a failure
	 * still reaches the process kill and System.exit.
	 */
	public static class switchButtonListener extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {

			try {

				// halt the thread.
				if (playbackState.running) {
					playbackState.running = false;
				}
				player.flush(null, 0);
				settings.recordingEnabled = false;
				context.unregisterReceiver(MediaCast.mHeadSetReceiver);

			} catch (Exception e) {

				e.printStackTrace();
			}
			try {
				notificationManager.cancelAll();
			} catch (Exception e) {

				e.printStackTrace();
			}

			int pid = android.os.Process.myPid();

			// Kill application process
			android.os.Process.killProcess(pid);
			// End application
			System.exit(0);
		}
	}

	// Shows a message at most once every five seconds per message type.
	public static void notifyThrottled(FragmentRadio radio, int type, String message) {
		if (radio.lastMessageTimes.get(type, 0L) == 0
				|| (radio.lastMessageTimes.get(type, 0L)) < (System.currentTimeMillis() - (5 * 1000))) {
			MessageUtils.show(Toast.LENGTH_LONG, 1, radio.applicationContext, message);
			radio.lastMessageTimes.put(type, System.currentTimeMillis());
		}
	}
}
