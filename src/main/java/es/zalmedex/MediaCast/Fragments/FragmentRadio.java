/*
 * Runs a live radio mixing desk. It builds the view, creates the encoder, stream output, mixer,
 * audio input, track player and effects engine, and connects their callbacks. Each input buffer
 * goes to AudioDataCallback, which mixes the microphone, the playing track and any effect clip,
 * feeds the gauges and mute monitor, and encodes the result while connected. Connection events
 * come back through StreamerCallback and are handled on uiHandler, and the end of a track is
 * handled by PlaybackCallback for next or random play. Most state is static, so onCreateView must
 * finish its setup before audioInput.start() begins delivering buffers.
 */
package es.zalmedex.MediaCast.Fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rm.rmswitch.RMSwitch;
import com.rm.rmswitch.RMTristateSwitch;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.smp.soundtouchandroid.SoundTouch;

import es.zalmedex.MediaCast.MediaCast;
import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCast.RecorderEngine;
import es.zalmedex.MediaCast.PlaybackEngine;
import es.zalmedex.MediaCast.visual.EffectsListView;
import es.zalmedex.MediaCast.visual.PowerGauge;
import es.zalmedex.MediaCast.visual.TracksListView;
import es.zalmedex.MediaCast.visual.WavGauge;
import es.zalmedex.MediaCast.TrackInfo;
import es.zalmedex.MediaCast.Mixer;
import es.zalmedex.MediaCast.PeakMeter;
import es.zalmedex.MediaCast.MuteMonitor;
import es.zalmedex.MediaCast.AudioInput;
import es.zalmedex.MediaCast.adapters.TrackAdapter;
import es.zalmedex.MediaCast.listeners.RecordingListener;
import es.zalmedex.MediaCast.listeners.AudioDataListener;
import es.zalmedex.MediaCast.listeners.PlaybackListener;
import es.zalmedex.MediaCast.settings.AppSettings;
import es.zalmedex.streaming.AudioStream;
import es.zalmedex.streaming.StreamMultiplexer;
import es.zalmedex.streaming.AudioProcessor;
import es.zalmedex.streaming.FileAudioStream;
import es.zalmedex.streaming.IcecastStream;
import es.zalmedex.streaming.StreamListener;
import es.zalmedex.streaming.ShoutcastStream;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class FragmentRadio extends Fragment {

    /**
     * These fields are static, so they are shared by every instance of this fragment and by the
     * static setupStreamer, setTempoShift and switchButtonListener. A view built later replaces
     * them in onCreateView.
     */
    public static StreamListener playerListener;
    public static TracksListView tracksList;
    public static EffectsListView effectsList;
    public static Handler uiHandler;
    public static RecorderEngine recorder;
    public static NotificationManager notificationManager;
    public static PlaybackEngine player;
    public static AudioInput audioInput;
    public static AppSettings settings;
    public static AdapterView.OnItemClickListener tracksItemClickListener;
    public static AdapterView.OnItemClickListener effectsItemClickListener;
    public static Mixer mixer;
    /**
     * Fader level, computed as Croller progress minus 50. Its start value of -25 matches
     * tracksFader.setProgress(25) in initFaders.
     */
    public static int tracksFaderLevel = -25;
    /**
     * Integer.MIN_VALUE marks a fader below -47. The microphone starts at that level, so initMixer
     * sets a mic gain far below any fader step until the fader is moved.
     */
    public static int micFaderLevel = Integer.MIN_VALUE;
    /**
     * Set only here and read only by initMixer for the record gain.
     */
    public static int masterFaderLevel = -25;
    public static AudioProcessor encoder;
    public static PowerGauge micPowerGauge;
    public static PowerGauge tracksPowerGauge;
    /**
     * Static so setupStreamer, which is static, can reach the record button. It holds the most
     * recently inflated view.
     */
    static View rootView;
    public static PowerGauge masterPowerGauge;

    public static DiscreteSeekBar progressSeekBar;
    public static TextView timeRemainingView;
    public static String currentPath;
    public static String currentTitle;
    public static String currentArtist;
    public static AudioStream streamer;
    public static WavGauge wavGauge;
  public static AudioStream fileStream;
    Context appContext;
    CircularProgressButton pressTalkButton;
    Croller tracksFader, micFader;
    TextView songNameView;
    TextView durationView;
    RemoteViews notificationView;
    Notification notification;
    public RecordingListener recorderListener;
    public short[] recordBuffer;
    public AudioDataListener audioDataListener;
    public PeakMeter masterPeakMeter;
    public PeakMeter micPeakListener;
    public PeakMeter tracksPeakMeter;
    public Handler playbackHandler;
    public PlaybackListener playbackListener;
    public short[] playBuffer;
    public int playMode;
    /**
     * Volatile because it is written by the UI-thread runnables and the record button, and read
     * inside the audio data callback. True means a lost connection is retried on each incoming
     * buffer.
     */
    public volatile boolean reconnectPending;
    /**
     * Set by the record button and consumed once by the next audio callback, which toggles the
     * connection and clears it.
     */
    public volatile boolean recordRequested;
    public MuteMonitor muteMonitor;
    /**
     * Maps a message id to the time, in milliseconds, when showThrottledToast last acted on it.
     * Ids 1 and 2 are used.
     */
    public SparseArray<Long> lastToastTimes;
    private boolean tracksLocked = false;
    private boolean micLocked = false;
    /**
     * Last value reported by the seek bar. It is applied through player.seekTo only when the drag
     * ends.
     */
    int seekPosition = 0;
    /**
     * Duration of the selected track, taken from TrackInfo.duration and used as milliseconds. It
     * starts at 1 so the seek indicator math has a value before any track is chosen.
     */
    long trackDuration = 1;
    /**
     * True while the user drags the seek bar. refreshPlaybackUi then stops moving the bar, so the
     * drag position is not overwritten.
     */
    boolean seeking = false;

    /**
     * Divisor for the seek indicator, taken from player.getDuration() when a track opens. It
     * starts at 1 so the division never sees zero before the first track.
     */
    long trackLength = 1;

    /**
     * c only defers to the superclass.
     */
    @Override
    public void c() {

        super.c();
    }

    /**
     * q clears the paused flag on all four gauges and r sets it. Both assume onCreateView has
     * already bound the gauges.
     */
    @Override
    public void q() {

        super.q();
        wavGauge.setPaused(false);
        micPowerGauge.setPaused(false);
        tracksPowerGauge.setPaused(false);
        masterPowerGauge.setPaused(false);
    }

    @Override
    public void r() {

        super.r();
        wavGauge.setPaused(true);
        micPowerGauge.setPaused(true);
        tracksPowerGauge.setPaused(true);
        masterPowerGauge.setPaused(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_radio, container, false);
  // The application context is kept because it outlives the activity and is used for
  // notifications, messages and settings.
  appContext = getActivity().getApplicationContext();

        settings = new AppSettings(appContext);

   
        // Reset the shared state left by any earlier view before new callbacks and engines are
        // created.
        playMode = 0;
        streamer = null;
        fileStream = null;
        uiHandler = null;
        reconnectPending = false;
        recordRequested = false;
        currentPath = "";
        currentTitle = "";
        currentArtist = "";

        // The callbacks are created before the init steps, because setupStreamer and the engine
        // constructors register them.
        playerListener = new StreamerCallback();

        tracksItemClickListener = new TracksItemClickListener();
        effectsItemClickListener = new EffectsItemClickListener();
        audioDataListener = new AudioDataCallback();
        playbackListener = new PlaybackCallback();
        recorderListener = new RecorderStopCallback();

        songNameView = (TextView) rootView.findViewById(R.id.songName);
        songNameView.setSelected(true);

        // The order matters. initEncoder must come before setupStreamer and setTempoShift, which
        // use encoder. initRecordButton creates audioInput, which initPlayer and initRecorder size
        // their buffers from. audioInput.start() comes last because each buffer immediately
        // touches the player, recorder, mixer and gauges.
        try {
            bindWavGauge(rootView);
            initPeakMeters(rootView);
            initEncoder(rootView);
         setupStreamer();

            initMixer(rootView);
            initRecordButton(rootView);
            initPlayer(rootView);
            initFaders(rootView);
            initSwitchesAndControls(rootView);
            lastToastTimes = new SparseArray<Long>();
         // Creates notification id 1 and its RemoteViews. updateNotificationTitle reuses both, so
         // this call must come before any track is chosen.
         showNotification("No Song");
            setTempoShift(settings.getPitchShift());

            initRecorder(rootView);
            audioInput.start();

        } catch (IOException e) {
            // An IOException from any step skips every step after it, including
            // audioInput.start(), and only prints the trace.
            e.printStackTrace();
        }

        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        // The ad is loaded unless MediaCast.codec equals this fixed string. In that case the view
        // with id adview is hidden instead.
        if (!MediaCast.codec.equals("5199a897655e571a9f620968395a8b23")) {
 AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        }else{
       
       View yourView =  rootView.findViewById(R.id.adview);
       yourView.setVisibility(View.GONE);
        
        
        }

        return rootView;

    }


    /**
     * Rebuilds the stream output from settings. A new StreamMultiplexer is made on each call, and
     * the network or file streamer is added first. A recording file may be added second. The
     * multiplexer then becomes the encoder's output. It requires that settings, encoder,
     * playerListener and rootView are already set.
     */
    public static void setupStreamer() {
        if (uiHandler == null)
            uiHandler = new Handler();

        StreamMultiplexer output = new StreamMultiplexer();

        // Any server type other than "shoutcast" or "file", including an unknown one, falls back
        // to Icecast.
        String streamType = settings.getServerType();

        AudioStream candidate;
        if (streamType.compareTo("icecast") == 0)
            candidate = new IcecastStream();
        else if (streamType.compareTo("shoutcast") == 0)
            candidate = new ShoutcastStream();
        else if (streamType.compareTo("file") == 0)
            candidate = new FileAudioStream(settings.getStreamFilePath());
        else
            candidate = new IcecastStream();

        // Only replace the streamer when its type changed.
        if (streamer == null || candidate.getClass().getName() != streamer.getClass().getName()) {
            streamer = candidate;
            // The previous encoder output is closed before the new streamer takes over, and the
            // new streamer reports through playerListener.
            encoder.getOutput().close(false);
            streamer.setListener(playerListener);
        }

        output.addStream(streamer);

        boolean needsRecording = settings.isRecordEnabled();

        // A recording file is added only when none exists yet, recording is enabled and the main
        // output is not itself a file. If the stream is already live, the file starts at once and
        // the button shows -1, the state this code uses while a file is being recorded.
        if (fileStream == null && needsRecording == true && streamType.compareTo("file") != 0) {
            fileStream = new FileAudioStream(settings.getRecordFilePath());
            output.addStream(fileStream);

            if (streamer.isConnected() == true) {
                fileStream.connect(null, 0, null, null, null); // Starts recording immediately
                ((CircularProgressButton)rootView.findViewById(R.id.RecordButton)).setProgress(-1);
            }

        } else {


            // Every other case drops the recording stream. The button then shows 0 while
            // disconnected and 100 while connected.
            fileStream = null;

            if (streamer.isConnected() == false) {
                ((CircularProgressButton)rootView.findViewById(R.id.RecordButton)).setProgress(0);

            } else {

                ((CircularProgressButton)rootView.findViewById(R.id.RecordButton)).setProgress(100);

            }


        }

        // Stream info and the icy-br header are applied to the streamer on every call, even when
        // it was kept.
        encoder.setOutput(output);
        streamer.setStreamInfo(settings.getStreamInfo());
        streamer.headers.put("icy-br", Integer.toString(settings.getBitrate()));
    }

    /**
     * Acts on a message at most once per 5000 ms for each id. For example, if id 2 fires at t, a
     * call at t+3000 is skipped and a call at t+6000 goes through. A stored time of 0 means the id
     * has never fired.
     */
    private void showThrottledToast(int id, String message) {
        long time = lastToastTimes.get(id, 0L);
        boolean show;

        if (time == 0L)
            show = true;
        else if (time < System.currentTimeMillis() - 5000)
            show = true;
        else
            show = false;

        if (show == true) {
      com.b.a.a.a.a(appContext, message, com.b.a.a.a.a_4, 1);
            lastToastTimes.put(id, System.currentTimeMillis());
        }
    }

    // Displays an ongoing notification that leads back to the app
    // and has a button to stop it.
    private void showNotification(String msg) {

        Intent intent;
        PendingIntent pendingIntent;

        // The notification uses a fixed id of 1, so each call replaces the one shown before rather
        // than adding another.
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notification = new Notification(R.mipmap.ic_launcher, "MediaCast", System.currentTimeMillis());

        notificationView = new RemoteViews(appContext.getPackageName(), R.layout.notification_player);

        Intent notificationIntent = new Intent(appContext, MediaCast.class);
        // CLEAR_TOP with SINGLE_TOP brings the running MediaCast activity to the front instead of
        // stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, 0);

        notificationView.setTextViewText(R.id.title, msg);

        notification.contentView = notificationView;

        notification.contentIntent = contentIntent;
        // FLAG_NO_CLEAR keeps the notification when the user clears all notifications.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // The button with id parar sends a broadcast to switchButtonListener, which tears down the
        // app.
        intent = new Intent(appContext, switchButtonListener.class);
        pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);

        notificationView.setOnClickPendingIntent(R.id.parar, pendingIntent);
        notificationManager.notify(1, notification);
    }

    
    private void bindWavGauge(View view) {
        wavGauge = (WavGauge) view.findViewById(R.id.WavGauge);

    }


 /**
  * Requires showNotification to have run, since it reuses the saved RemoteViews and Notification
  * under id 1.
  */
 private void updateNotificationTitle(String title) {
        notificationView.setTextViewText(R.id.title, title);
        notificationManager.notify(1, notification);
    }


    /**
     * Configures the SoundTouch instance that AudioProcessor keeps in a static field. The shift
     * comes from settings at startup.
     */
    public static void setTempoShift(int shift) {
        int sampleRate = settings.getSampleRate();

        // No pitch shift at 44100 Hz: SoundTouch processing is turned off.
        if (shift == 0 && sampleRate == 44100) {
            // When the shift is 0 and the rate is 44100, processing is disabled whether or not an
            // instance exists. An existing instance is also sent the two calls below.
            if (AudioProcessor.soundTouch == null)
                encoder.setSoundTouchEnabled(false);
            else {
                encoder.setSoundTouchEnabled(false);
                AudioProcessor.soundTouch.a(0);
                AudioProcessor.soundTouch.a();
            }
        } else if (AudioProcessor.soundTouch == null) {
            // The first use with a shift or another rate creates the shared instance and then
            // enables processing.
            AudioProcessor.soundTouch = new SoundTouch(0, 2, sampleRate, 2, 1.0f, shift);
            encoder.setSoundTouchEnabled(true);
        } else {
            // An existing instance is replaced in order: processing is disabled, the old instance
            // gets a(), the new instance is assigned, and processing is enabled again. The encoder
            // is therefore never enabled while the field changes.
            encoder.setSoundTouchEnabled(false);
            AudioProcessor.soundTouch.a();
            AudioProcessor.soundTouch = new SoundTouch(0, 2, sampleRate, 2, 1.0f, shift);
            encoder.setSoundTouchEnabled(true);
        }
    }


 private void initPlayer(View view) {
       // The player buffer is sized from the input buffer, so both hold the same number of samples
       // per callback.
       player = new PlaybackEngine(audioInput.getBufferSize());
        player.setListener(playbackListener);

        // The Handler is created on the thread that runs onCreateView. PlaybackCallback posts the
        // end-of-track handling to it, so that handling runs on this thread.
        playbackHandler = new Handler();

        playBuffer = new short[player.getBufferSize()];
    }


    private void initRecorder(View view) {
        recorder = new RecorderEngine(audioInput.getBufferSize());
        recorder.setListener(recorderListener);
        recordBuffer = new short[recorder.getBufferSize()];

    }

    private void initRecordButton(View view) {
        final CircularProgressButton recordButton = (CircularProgressButton)view.findViewById(R.id.RecordButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Indeterminate mode with progress 50 shows a busy state until a connection
                // callback sets 0, 100 or -1.
                recordButton.setIndeterminateProgressMode(true);

                // Indeterminate Progress Mode
                recordButton.setProgress(50);

                // Only a flag is set here. The connection is opened or closed on the next audio
                // buffer, in AudioDataCallback.
                recordRequested = true;
            }
        });

        // audioInput is created here. initPlayer and initRecorder depend on it. The input of a
        // view built before this one is stopped first.
        if (audioInput != null)
            audioInput.stop();
        audioInput = new AudioInput();
        audioInput.setListener(audioDataListener);

    }


    private void initMixer(View view) {
        muteMonitor = new MuteMonitor();

        mixer = new Mixer();

        // Gain is the fader level plus the setting's offset. The master fader is combined with the
        // tracks setting, not a separate one.
        mixer.setMicGain((double)micFaderLevel + settings.getMicGain());
        mixer.setTracksGain((double)tracksFaderLevel + settings.getTracksGain());
        mixer.setRecordGain((double)masterFaderLevel + settings.getTracksGain());
    }

    /**
     * Wires the lock, mute and play-mode switches, the stop button, the seek bar and the
     * press-to-talk button. Each one reads and writes the fields this fragment shares with the
     * audio callback.
     */
    private void initSwitchesAndControls(View view) {

        RMSwitch switchLock = (RMSwitch)view.findViewById(R.id.lockTrackswitch);

        switchLock.a(new RMSwitch.a() {
            @Override
            public void a(RMSwitch switchView, boolean isChecked) {
                // The lock flips on each callback rather than copying isChecked, so it stays in
                // step with the switch only if each change calls back once.
                tracksLocked = !tracksLocked;

            }
        });

        switchLock = (RMSwitch)view.findViewById(R.id.lockMicswitch);

        switchLock.a(new RMSwitch.a() {
            @Override
            public void a(RMSwitch switchView, boolean isChecked) {
                micLocked = !micLocked;

            }
        });

        switchLock = (RMSwitch)view.findViewById(R.id.muteTrackswitch);

        switchLock.a(new RMSwitch.a() {
            @Override
            public void a(RMSwitch switchView, boolean isChecked) {

                if (!muteMonitor.isMuted()) {
                }
            }
        });

        RMTristateSwitch switchButton = (RMTristateSwitch)view.findViewById(R.id.playTrackButton);
        switchButton.a(new RMTristateSwitch.a() {
            @Override
            public void a(RMTristateSwitch switchView, int state) {

                // The tristate value is kept as the play mode. 0 stops after a track, 1 moves to
                // the next track and 2 picks a random one, as PlaybackTrackRunnable reads it.
                playMode = state;

                if (playMode == 0) {
        com.b.a.a.a.a(appContext, getString(R.string.mode_normal), com.b.a.a.a.b_3 , 1);

                } else if (playMode == 1) {
              com.b.a.a.a.a(appContext, getString(R.string.mode_next), com.b.a.a.a.b_3 ,1);

                } else {

                    com.b.a.a.a.a(appContext, getString(R.string.mode_random), com.b.a.a.a.b_3 ,1);

                }
            }
        });


        final CircularProgressButton recordButton = (CircularProgressButton)view.findViewById(R.id.stopTrackButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The stop button stops the track player using the shared play buffer.
                player.stop(playBuffer, playBuffer.length);

            }
        });


        progressSeekBar = (DiscreteSeekBar)view.findViewById(R.id.avance);

        progressSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.c() {
            @Override
            public void a(DiscreteSeekBar seekBar) {

                // Drag start. From now on the indicator shows a time, and the seek bar is not
                // moved by playback.
                seeking = true;

            }

            @Override
            public void a(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                seekPosition = value;

                if (seeking == true) {
                    // Scales the bar value to milliseconds. For example, with trackDuration
                    // 180000, trackLength 1000 and value 500, the result is 90000, shown as
                    // "01:30".
                    long minutes = (trackDuration * value) / trackLength;

                    // Formats whole minutes, then the leftover seconds. 90000 ms gives 1 minute
                    // and 90 - 60 = 30 seconds.
                    String finalTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(minutes), TimeUnit.MILLISECONDS.toSeconds(minutes) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(minutes)));

                    progressSeekBar.setIndicatorFormatter(finalTime);
                }
            }

            @Override
            public void b(DiscreteSeekBar seekBar) {

                // The seek happens once, on release, using the last value reported during the
                // drag.
                player.seekTo(seekPosition);
                seeking = false;

            }
        });

        pressTalkButton = (CircularProgressButton)view.findViewById(R.id.presstalk);
        pressTalkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Progress 100 means talk is on. Any other value turns it on.
                if (pressTalkButton.getProgress() != 100) {

                    // With ducking on and the mic fader at -47 or above, the tracks drop to a
                    // fixed -25 plus their setting. When the mic fader is below -47, the tracks
                    // keep their own fader level.
                    if (settings.isDuckingEnabled() == true && micFaderLevel >= -47) {
                        mixer.setTracksGain(settings.getTracksGain() + -25.0);

                    } else if (settings.isDuckingEnabled() == true && micFaderLevel < -47) {

                        mixer.setTracksGain((double)settings.getTracksGain() + (double)tracksFaderLevel);

                    }

                    // The mic opens at its current fader level.
                    mixer.setMicGain((double)settings.getMicGain() + (double)micFaderLevel);

                    pressTalkButton.setProgress(100);

                } else {

                    // Releasing undoes the cut: the tracks go back to their own fader.
                    if (settings.isDuckingEnabled() == true && micFaderLevel >= -47) {
                        mixer.setTracksGain((double)settings.getTracksGain() + (double)tracksFaderLevel);

                    } else if (settings.isDuckingEnabled() == true && micFaderLevel < -47) {
                        mixer.setTracksGain((double)settings.getTracksGain() + (double)tracksFaderLevel);

                    }

                    // Negative infinity keeps the mic silent whatever the mic gain setting is,
                    // until talk is pressed again.
                    mixer.setMicGain(Double.NEGATIVE_INFINITY + settings.getMicGain());

                    pressTalkButton.setProgress(0);

                }
            }
        });


        durationView = (TextView)view.findViewById(R.id.tiempoduracion);
        timeRemainingView = (TextView)view.findViewById(R.id.timpolleva);


    }


    private void initEncoder(View view) {
        int sampleRate = settings.getSampleRate();

        // Without a setting of "MP3", "AAC" or "OGG", neither AudioInput nor the encoder gets a
        // codec, and prepare() is never called.
        encoder = new AudioProcessor(settings.getChannels());
        encoder.setSampleRate(sampleRate);


        if (AppSettings.getCodec().equals("MP3")) {
            AudioInput.setCodec("MP3");
            encoder.setBitrate(settings.getBitrate());
            encoder.setCodec("MP3");
            encoder.prepare();


        } else if (AppSettings.getCodec().equals("AAC")) {
            AudioInput.setCodec("AAC");
            encoder.setBitrate(settings.getBitrate());
            encoder.setCodec("AAC");
            encoder.prepare();


        } else if (AppSettings.getCodec().equals("OGG")) {
            AudioInput.setCodec("OGG");
            // OGG takes its bitrate from a setting separate from the one used by MP3 and AAC.
            encoder.setBitrate(settings.getOggBitrate());
            encoder.setCodec("OGG");
            encoder.prepare();


        }

    }

    private void initPeakMeters(View view) {

        // Each PowerGauge reports peaks to its PeakMeter, which is bound to the matching
        // ImageView.
        masterPeakMeter = new PeakMeter((ImageView) view.findViewById(R.id.peakMasterImageView));
        micPeakListener = new PeakMeter((ImageView) view.findViewById(R.id.peakMicImageView));
        tracksPeakMeter = new PeakMeter((ImageView) view.findViewById(R.id.peakTracksImageView));


        masterPowerGauge = (PowerGauge) view.findViewById(R.id.PowerGaugeMaster);
        masterPowerGauge.setOnPeakListener(masterPeakMeter);
        micPowerGauge = (PowerGauge) view.findViewById(R.id.powerGaugeMic);
        micPowerGauge.setOnPeakListener(micPeakListener);
        tracksPowerGauge = (PowerGauge) view.findViewById(R.id.powerGaugeTracks);
        tracksPowerGauge.setOnPeakListener(tracksPeakMeter);

    }


    private void initFaders(View view) {
        micFader = (Croller)view.findViewById(R.id.faderViewTracks2mic);
        micFader.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes the touch, so a locked fader ignores the user while its
                // value stays unchanged.
                return micLocked;
            }
        });
        micFader.setOnProgressChangedListener(new Croller.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {

                // Progress is centred on 50. For example, progress 40 gives -10, and progress 2
                // gives -48, which falls below -47 and becomes Integer.MIN_VALUE.
                micFaderLevel = progress - 50;

                if (micFaderLevel < -47) {
                    micFaderLevel = Integer.MIN_VALUE;
                }

                // While talk is off, only the level is stored. The press-to-talk handler applies
                // it when talk is turned on.
                if (pressTalkButton.getProgress() == 100) {
                    mixer.setMicGain((double)settings.getMicGain() + (double)micFaderLevel);

                }
            }
        });
        // Las pistas
        tracksFader = (Croller)view.findViewById(R.id.faderViewTracks2);
        tracksFader.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return tracksLocked;
            }
        });

        tracksFader.setOnProgressChangedListener(new Croller.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {

                tracksFaderLevel = progress - 50;
                if (tracksFaderLevel < -47)
                    tracksFaderLevel = Integer.MIN_VALUE;
                // Unlike the mic fader, the tracks fader takes effect at once.
                mixer.setTracksGain((double)settings.getTracksGain() + (double)tracksFaderLevel);
            }
        });

        // The fader starts at progress 25, which means level -25. The mixer is set to the same
        // gain, matching the initial tracksFaderLevel.
        tracksFader.setProgress(25);
        mixer.setTracksGain(settings.getTracksGain() + -25.0);
        mixer.setRecordGain(settings.getTracksGain() + -25.0);

    }

    class RecorderStopCallback implements RecordingListener {
        @Override
        public void onFinished() {
            // When the effect clip ends, the recorder engine is stopped with no buffer.
            recorder.stop(null, 0);
        }

    }


    class PlaybackCallback implements PlaybackListener {
        @Override
        public void onFinished() {
            // Posted to playbackHandler, so choosing the next track runs on the thread that
            // created it rather than in the engine's callback.
            playbackHandler.post(new PlaybackTrackRunnable());
        }


        class PlaybackTrackRunnable implements Runnable {
            public void run() {

                // The finished track is always stopped. Play mode 0 ends here, with nothing new
                // opened.
                player.stop(null, 0);
              if (playMode != 0) {

                    TrackAdapter adapter = (TrackAdapter) tracksList.getAdapter();

                    int clickedPosition = 0;

                    if (playMode == 1) {
                        // Next mode wraps around. With 5 tracks and position 4 selected, 5 is
                        // greater than 4, so play returns to 0.
                        clickedPosition = adapter.getSelectedPosition() + 1;

                        if (clickedPosition > adapter.getTrackCount() - 1)
                            clickedPosition = 0;

                    } else {

                        // Random mode picks an index from 0 to getTrackCount()-1. It may pick the
                        // track that just ended.
                        clickedPosition = (int)(Math.random() * adapter.getTrackCount());

                    }

       TrackInfo clickedTrack = (TrackInfo) tracksList.getItemAtPosition(clickedPosition);

                    adapter.setSelectedPosition(clickedPosition);

                    // The new path is opened, then the shared metadata is updated, so the stream
                    // and a later connection report the new track.
                    player.open(clickedTrack.path);

                   currentPath = clickedTrack.path;
                    currentTitle = clickedTrack.title;
                    currentArtist = clickedTrack.artist;

                    if (streamer != null)
                        streamer.updateMetadata(currentPath, currentTitle, currentArtist);

                    // The title is written twice, separated by spaces, into the selected song
                    // view.
                    songNameView.setText(currentTitle + "                                " + currentTitle);
                    trackDuration = clickedTrack.duration;

                    // Shown as mm:ss. For example, 185000 ms gives 3 minutes and 185 - 180 = 5
                    // seconds, so "03:05".
                    String durationText = String.valueOf(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(clickedTrack.duration), TimeUnit.MILLISECONDS.toSeconds(clickedTrack.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(clickedTrack.duration))));
                    durationView.setText(durationText);
                    // The seek-bar divisor follows the new track, as a tap sets it.
                    trackLength = player.getDuration();
       updateNotificationTitle(currentTitle);

                }

            }
        }
    }


    /**
     * Runs for each buffer from AudioInput and builds the broadcast mix in place in data. It also
     * drives the stream connection from the flags, because this is the only code that runs
     * steadily.
     */
    class AudioDataCallback implements AudioDataListener {
        @Override
        public void onAudioData(short[] data, int length) {

            // The mic is processed in data first, so the tracks and effects are added on top of
            // the processed mic.
            mixer.processMic(data, length);
            micPowerGauge.update(data, length);


            // Both engines are asked for the same number of samples as the input, into the buffers
            // sized in initPlayer and initRecorder.
            int playBytesRead = player.read(playBuffer, length);
            int recordBytesRead = recorder.read(recordBuffer, length);

            if (playBytesRead > 0) {
                mixer.processTracks(playBuffer, playBytesRead);

                // When both are playing, the effect buffer goes to mix with the track buffer, then
                // the track buffer with data. A single call to refreshPlaybackUi follows.
                if (recordBytesRead > 0) {
                    mixer.processRecord(recordBuffer, recordBytesRead);
                    mixer.mix(playBuffer, recordBuffer, recordBytesRead);
                }

                mixer.mix(data, playBuffer, playBytesRead);

                refreshPlaybackUi();

            } else if (recordBytesRead > 0) {
                mixer.processRecord(recordBuffer, recordBytesRead);
                mixer.mix(data, recordBuffer, recordBytesRead);
            }

            wavGauge.update(data, length);

            // The tracks gauge gets the read count as is, even when nothing was read.
            tracksPowerGauge.update(playBuffer, playBytesRead);
            masterPowerGauge.update(data, length);


            // With a headset plugged in, the mute monitor gets the full mix, including the mic.
            // Otherwise it gets only the track, or if none, the effect.
            if (MediaCast.headsetReceiver.plugged == true) {
                muteMonitor.write(data, length);

            } else if (playBytesRead > 0) {
                muteMonitor.write(playBuffer, playBytesRead);

            } else if (recordBytesRead > 0) {
                muteMonitor.write(recordBuffer, recordBytesRead);
            }

            if (recordRequested == true) {
                // A record request connects only when nothing is connected and no retry is
                // pending. Otherwise it closes the output and clears the retry, so a second tap
                // during auto-reconnect stops it.
                if (streamer.isConnected() == false && !reconnectPending) {
                    // Not connected yet. Attempt connection.

                    encoder.getOutput().connect(settings.getHost(), settings.getPort(), settings.getUser(), settings.getPassword(), settings.getMountPoint());

                } else {
                    reconnectPending = false;
                    encoder.getOutput().close(false); // Stop streaming
                }

                recordRequested = false;

            } else if ((streamer.isConnected() == false) && (reconnectPending == true)) {

                // The retry calls connect on the streamer directly, not on the multiplexer, and
                // repeats on each buffer until the connection succeeds.
                streamer.connect(settings.getHost(), settings.getPort(), settings.getUser(), settings.getPassword(), settings.getMountPoint());

            }

            // Audio is encoded only while the main streamer is connected. A recording file alone
            // gets nothing while disconnected.
            if (streamer.isConnected() == true) {
                encoder.encode(data, length);

            }

        }
    }

    class StreamerCallback implements StreamListener {
        @Override
        public void onDisconnected(boolean status) {

            // Stream callbacks may arrive off the UI thread, so every view change is posted to
            // uiHandler.
            uiHandler.post(new ConnectResultRunnable(status));

        }

        @Override
        public void onError(String message) {

            String alertMessage;

            // An error message of "1" selects the password error text. Any other message selects
            // the host error text.
            if (message.equals("1"))
                alertMessage = getString(R.string.aut_pass_error);
            else
                alertMessage = getString(R.string.aut_host_error);

            uiHandler.post(new ConnectionErrorRunnable(alertMessage));

        }

        @Override
        public void onConnected() {

            uiHandler.post(new ConnectedStateRunnable());

            // Sends the current track details as soon as the link is up, because a track chosen
            // while offline could not be reported.
            streamer.updateMetadata(currentPath, currentTitle, currentArtist);

        }


        class ConnectResultRunnable implements Runnable {
            private final boolean connected;

            ConnectResultRunnable(boolean status) {
                connected = status;

            }

            public void run() {
                ((CircularProgressButton)rootView.findViewById(R.id.RecordButton)).setProgress(0);

                // A "file" server type reloads the track list on disconnect. Otherwise a
                // disconnect with a true status, auto-reconnect on and a streamer present counts
                // as a retry.
                if (settings.getServerType().compareTo("file") == 0) {
                    tracksList.loadTracks(settings.getTracksPath(), settings.getTracksOrder());

                } else if (connected == true && settings.isAutoReconnect() == true && streamer != null) {

                    if (settings.isRecordEnabled() == true)
                        ((CircularProgressButton)rootView.findViewById(R.id.RecordButton)).setProgress(100);



                    // Shares id 2 with ConnectionErrorRunnable, so the retry message appears at
                    // most once every 5 seconds from either one.
                    showThrottledToast(2, getString(R.string.reconec_attemp));

                } else {

                   com.b.a.a.a.a(appContext, getString(R.string.desconectado), com.b.a.a.a.a_4, 2);

                }

            }
        }



        class ConnectedStateRunnable implements Runnable {
            ConnectedStateRunnable() {
                super();
            }

            public void run() {

                // Arms the retry that AudioDataCallback runs after a later drop, but only when
                // auto-reconnect is enabled.
                reconnectPending = settings.isAutoReconnect();

                // 100 means streaming only. -1 means a recording file is also attached.
                if (fileStream == null) {

                    ((CircularProgressButton)rootView.findViewById(R.id.RecordButton)).setProgress(100);

                } else {
                    ((CircularProgressButton)rootView.findViewById(R.id.RecordButton)).setProgress(-1);

                }
            }
        }

        class ConnectionErrorRunnable implements Runnable {
            private final String errorMessage;

            ConnectionErrorRunnable(String message) {
                errorMessage = message;

            }

            public void run() {

                // Both branches set -1, so the button always shows -1 after an error.
                if (settings.isRecordEnabled() == false) {
                    ((CircularProgressButton)rootView.findViewById(R.id.RecordButton)).setProgress(-1);
                } else {
                    ((CircularProgressButton)rootView.findViewById(R.id.RecordButton)).setProgress(-1);
                }


                showThrottledToast(2, getString(R.string.reconec_attemp));
                // Id 1 limits the server error text separately from the retry message under id 2.
                showThrottledToast(1, errorMessage);

            }
        }
    }

    public class TracksItemClickListener implements AdapterView.OnItemClickListener


     {


        TracksItemClickListener() {}


        @Override


        public void onItemClick(AdapterView<?> parent, View view, int position, long id)


         {

            // The track is read from the clicked parent's adapter, while the selection is marked
            // on tracksList's adapter. Next and random mode count from that selection.
            TrackInfo clickedTrack =(TrackInfo) parent.getAdapter().getItem(position);
     


            TrackAdapter adapter = (TrackAdapter) tracksList.getAdapter();
            adapter.setSelectedPosition(position);

    
            // The current track is stopped before the new path opens, so the player never has two
            // tracks open.
            player.stop(null , 0);

            player.open(clickedTrack.path);

            
            currentPath = clickedTrack.path;
            currentTitle = clickedTrack.title;
            currentArtist = clickedTrack.artist;

    

            if (streamer != null)
                streamer.updateMetadata(currentPath, currentTitle, currentArtist);

            songNameView.setText(currentTitle + "                                " + currentTitle );
            trackDuration = clickedTrack.duration;

            String durationText = String.valueOf(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(clickedTrack.duration), TimeUnit.MILLISECONDS.toSeconds(clickedTrack.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(clickedTrack.duration))));
            durationView.setText(durationText);


            // trackLength is refreshed after the open, so the seek indicator divides by the new
            // track's length.
            trackLength = player.getDuration();

           updateNotificationTitle(currentTitle);

        }
    }


    public class EffectsItemClickListener implements AdapterView.OnItemClickListener {
        EffectsItemClickListener() {}



        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
     
            // Selecting an effect restarts the recorder engine on that file. The audio callback
            // then reads it into recordBuffer and mixes it over the mix.
            TrackInfo clickedTrack = (TrackInfo) effectsList.getItemAtPosition(position);




            TrackAdapter adapter = (TrackAdapter) effectsList.getAdapter();

            adapter.setSelectedPosition(position);

            recorder.stop(null, 0);

            recorder.open(clickedTrack.path);

        }
    }

    /**
     * Declared static so the system can create it from the notification's broadcast. It can
     * therefore reach only the static fields.
     */
    public static class switchButtonListener extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

            // Each teardown step shares one try block, so a failure skips the steps after it. The
            // notification cancel sits in its own block so it still runs.
            try {

                audioInput.stop();

                player.stop(null, 0);

                encoder.release();

                context.unregisterReceiver(MediaCast.headsetReceiver);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                notificationManager.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The process is ended right after cleanup, which also stops any audio thread still
            // running.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    private void refreshPlaybackUi() {
        // onAudioData may run off the UI thread, so view updates are posted to the activity's UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                try {
                    // The bar is left alone during a drag, so it does not jump back under the
                    // user's finger.
                    if (!FragmentRadio.this.seeking) {
                        progressSeekBar.setProgress(player.getProgress());
                    }

                    String timeText = player.formatElapsed(trackDuration);
                    timeRemainingView.setText(timeText);

                } catch (Exception e) {
                }
            }
        });
    }

}
