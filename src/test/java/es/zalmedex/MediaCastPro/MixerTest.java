/*
 * Runs MediaCast's live mixer with microphone blocks passed in through Robolectric's AudioRecord
 * source. feed() hands one block to the recorder thread over the SynchronousQueue MIC. start()
 * wraps FragmentRadio.playbackState.callback, so each mixed block is copied into mixes and
 * releases one permit of done, which feed waits for. The monitor AudioTrack is replaced by one
 * that records its writes. Settings must be committed before start(). After each test, stop() ends
 * the recorder loop and the encoder thread so the next app starts clean. NoKill turns the stop
 * button's process kill into an exception.
 */
package es.zalmedex.MediaCastPro;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sdsmdg.harjot.crollerTest.Croller;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import app.audio.EffectItem;
import app.audio.EffectsEngine;
import app.callback.AudioDataCallback;
import app.stream.RadioSettings;
import es.zalmedex.MediaCast.R;
import es.zalmedex.MediaCastPro.Fragments.FragmentRadio;
import net.sourceforge.quaretor.Lame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live mixer as MediaCast builds it: microphone blocks fed through Robolectric's AudioRecord
 * source, the mix read back from the recorder thread's callback and the monitor's writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MixerTest.NoKill.class)
public class MixerTest {

	/**
	 * A SynchronousQueue: an offer succeeds only while the recorder thread is polling. So each
	 * block is taken once, in step with feed.
	 */
	static final BlockingQueue<short[]> MIC = new SynchronousQueue<>();
	/**
	 * mixes is appended by the wrapped callback and monitor by the AudioTrack override; both are
	 * read from the test thread after feed returns.
	 */
	final List<short[]> mixes = new ArrayList<>(), monitor = new ArrayList<>();
	/**
	 * Gets one permit for each block the mixer has finished.
	 */
	final Semaphore done = new Semaphore(0);
	final Application app = RuntimeEnvironment.getApplication();
	MediaCast activity;
	FragmentRadio radio;

	@Before
	public void setUp() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					// Waits only 50 ms and then returns 0 samples, so the recorder thread keeps
					// looping and can see running set to false.
					short[] block = MIC.poll(50, TimeUnit.MILLISECONDS);
					if (block == null) {
						return 0;
					}
					// Copies size samples, so blocks must hold at least that many; feed builds
					// them with RadioSettings.minBufferSize.
					System.arraycopy(block, 0, data, offset, size);
					return size;
				} catch (InterruptedException e) {
					return 0;
				}
			}
		});
		// The base levels the factors below assume; for example, the tracks at -25 dB give
		// 10^(-25/20).
		FragmentRadio.micLevel = Integer.MIN_VALUE;
		FragmentRadio.tracksLevel = FragmentRadio.effectsLevel = -25;
		String effects = Environment.getExternalStorageDirectory() + "/MediaCast/Effects/";
		for (String name : new String[] {"kidstoymelody", "grillo", "interrupcion", "risatroll", "tantantaan", "cuack", "whattheheck"}) {
			// Registers a 120000 ms duration for each of the seven effects. a.mp3 and b.mp3 become
			// the two tracks.
			Robo.media(effects + name + ".mp3", 120000, 2, 44100);
		}
		Robo.media(Robo.mp3("cuack", "MediaCast", "a.mp3").getAbsolutePath(), 120000, 2, 44100);
		Robo.media(Robo.mp3("grillo", "MediaCast", "b.mp3").getAbsolutePath(), 120000, 2, 44100);
	}

	/** Starts the app; the gauges get a holder with a Surface, as on a device. */
	void start() {
		activity = Robo.start();
		for (Object f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentRadio) {
				radio = (FragmentRadio) f;
			}
		}
		Robo.surfaces();
		// The override keeps a copy of each monitor write, taken from offset for size samples, and
		// reports everything as written.
		radio.trackOutput.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, 32768, AudioTrack.MODE_STREAM) {
			@Override
			public int write(short[] data, int offset, int size) {
				monitor.add(Arrays.copyOfRange(data, offset, offset + size));
				return size;
			}
		};
		// The real mixer runs first and the copy is taken afterwards, so mixes holds the data the
		// mixer left in the buffer.
		final AudioDataCallback mixer = FragmentRadio.playbackState.callback;
		FragmentRadio.playbackState.callback = new AudioDataCallback() {
			@Override
			public void onAudioData(short[] data, int numSamples) {
				mixer.onAudioData(data, numSamples);
				mixes.add(Arrays.copyOf(data, numSamples));
				done.release();
			}
		};
		// Both lists must finish loading before a test taps them.
		assertTrue(Robo.waitFor(() -> FragmentRadio.tracksList.getCount() == 2 && FragmentRadio.effectsList.getCount() == 7, 5000));
	}

	@After
	public void stop() throws InterruptedException {
		// Ends the recorder loop; its next empty poll lets it stop.
		FragmentRadio.playbackState.running = false;
		stopEncoder();
	}

	/** Ends the encoder thread; its end closes LAME's encoder, which the next test's app shares. */
	static void stopEncoder() throws InterruptedException {
		// Clearing recordingEnabled makes the encoder thread finish. Each thread with that name is
		// then joined for up to 3 s.
		FragmentRadio.settings.recordingEnabled = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Encoder Thread")) {
				t.join(3000);
			}
		}
	}

	/** Hands one microphone block of value to the recorder thread and returns the mix it made. */
	short[] feed(short[] block) throws Exception {
		// Moves the clock 50 ms per block, so time-based code sees time pass between blocks.
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		assertTrue(MIC.offer(block, 5, TimeUnit.SECONDS));
		// Times out if the recorder thread stopped taking blocks. Robo.idle(40) then runs the UI
		// work the block posted, such as the peak images.
		assertTrue("the recorder thread died", done.tryAcquire(5, TimeUnit.SECONDS));
		Robo.idle(40);
		return mixes.get(mixes.size() - 1);
	}

	short[] feed(int value) throws Exception {
		// One block of minBufferSize samples, every sample equal to value.
		short[] block = new short[RadioSettings.minBufferSize];
		Arrays.fill(block, (short) value);
		return feed(block);
	}

	static void tap(ListView list, int position) {
		// Clicks by position with no row view; the position also serves as the id.
		list.performItemClick(null, position, position);
	}

	static void touch(View view, int action, float x, float y) {
		// The event has down and event time 0 and no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	int peakImage(int id) {
		// Returns the resource id of the image the view currently shows.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Feeds blocks until the playing track ends and the end listener has run. */
	void playToEnd() throws Exception {
		FileInputStream track = FragmentRadio.player.input;
		// Stops after 20 blocks at most, or once playback ends, or once FragmentRadio.player.input
		// changes, which means another track was opened.
		for (int i = 0; i < 20 && FragmentRadio.player.playing && FragmentRadio.player.input == track; i++) {
			feed(0);
		}
	}

	String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void micBlocksAreScaledMeteredAndQueuedWhenConnected() throws Exception {
		settings().putString("OutputMode", "file").commit();
		start();
		assertFalse(FragmentRadio.settings.soundTouchEnabled);
		// With the encoder stopped, nothing drains the queue, so its contents can be checked.
		stopEncoder(); // the queue then keeps what the mixer puts in it
		// Not talking, the mic is closed, so 20000 mixes to 0.
		assertEquals(0, feed(20000)[0]);
		radio.micKnob.setProgress(50);
		radio.talkButton.performClick();
		// Knob 50 is 0 dB, so a full-scale 32767 passes unchanged and lights the peak image.
		assertEquals(32767, feed(32767)[0]);
		assertEquals(R.drawable.peak_on, peakImage(R.id.peakMicImageView));
		radio.micKnob.setProgress(30);
		// Knob 30 is -20 dB, a factor of 0.1: 32767 × 0.1 = 3276.7, truncated to 3276, and below
		// the peak.
		assertEquals(3276, feed(32767)[9]);
		assertEquals(R.drawable.peak_off, peakImage(R.id.peakMicImageView));
		assertTrue(FragmentRadio.settings.queue.isEmpty());
		activity.findViewById(R.id.RecordButton).performClick();
		short[] mix = feed(20000);
		assertTrue(FragmentRadio.stream.isConnected());
		// Until recording connects, nothing is queued; after that, each mix is queued as it is.
		assertArrayEquals(mix, FragmentRadio.settings.queue.poll());
	}

	@Test
	public void tappedTrackPlaysStopFlushesAndItsEndFollowsThePlayMode() throws Exception {
		start();
		ListView tracks = FragmentRadio.tracksList;
		tap(tracks, 0);
		// With the mic closed, a nonzero sample can only come from the track.
		assertNotEquals(0, feed(0)[5000]);
		activity.findViewById(R.id.stopTrackButton).performClick();
		assertFalse(FragmentRadio.player.playing);
		assertEquals(0, feed(0)[5000]);
		View mode = activity.findViewById(R.id.playTrackButton);
		// Each press moves the play mode on, from normal to next to random and back to normal, and
		// shows a toast.
		mode.performClick();
		assertEquals(activity.getString(R.string.mode_next), toast());
		tap(tracks, 1);
		// In next mode, the end of the last row's track starts row 0.
		playToEnd();
		assertTrue(FragmentRadio.player.playing);
		assertEquals(((EffectItem) tracks.getItemAtPosition(0)).path, FragmentRadio.trackPath);
		mode.performClick();
		assertEquals(activity.getString(R.string.mode_random), toast());
		playToEnd();
		assertTrue(FragmentRadio.player.playing);
		mode.performClick();
		assertEquals(activity.getString(R.string.mode_normal), toast());
		playToEnd();
		// In normal mode, playback stops when the track ends.
		assertFalse(FragmentRadio.player.playing);
	}

	@Test
	public void nextAndRandomStayWithinTheRowsTheSearchLeaves() throws Exception {
		start();
		((EditText) activity.findViewById(R.id.search)).setText("b.");
		// The search leaves only b.mp3, so both next and random must stay on it.
		assertTrue(Robo.waitFor(() -> FragmentRadio.tracksList.getCount() == 1, 2000));
		String shown = ((EffectItem) FragmentRadio.tracksList.getItemAtPosition(0)).path;
		View mode = activity.findViewById(R.id.playTrackButton);
		for (int next = 0; next < 2; next++) {
			mode.performClick();
			tap(FragmentRadio.tracksList, 0);
			playToEnd();
			assertTrue(FragmentRadio.player.playing);
			assertEquals(shown, FragmentRadio.trackPath);
		}
	}

	@Test
	public void tappedEffectIsMixedOverTheTracksByTheFactorOfTheVolumeDial() throws Exception {
		start();
		tap(FragmentRadio.tracksList, 0);
		short[] tracks = feed(0);
		// Each measured block follows a fresh tap on track 0, so its track part lines up with the
		// first block. The difference is then the effect alone.
		tap(FragmentRadio.tracksList, 0);
		tap(FragmentRadio.effectsList, 0);
		short[] quiet = feed(0);
		activity.findViewById(R.id.effectvol).performClick();
		((Croller) ShadowDialog.getLatestDialog().findViewById(R.id.faderViewTrackseffect)).setProgress(50);
		// The volume dial at 50 is 0 dB, 25 dB above the -25 dB effects base.
		tap(FragmentRadio.tracksList, 0);
		tap(FragmentRadio.effectsList, 0);
		short[] loud = feed(0);
		double a = 0, b = 0;
		for (int i = 0; i < tracks.length; i++) {
			a += Math.abs(quiet[i] - tracks[i]);
			b += Math.abs(loud[i] - tracks[i]);
		}
		assertTrue(a > 0);
		// A 25 dB step multiplies the effect's part by 10^(25/20) ≈ 17.78, within 0.1.
		assertEquals(Math.pow(10, 25 / 20.0), b / a, 0.1);
		// The effect must end within ten more blocks.
		for (int i = 0; i < 10 && FragmentRadio.filePlayer.playing; i++) {
			feed(0);
		}
		assertFalse(FragmentRadio.filePlayer.playing);
	}

	@Test
	public void talkOpensTheMicAtTheKnobDucksTheTracksAndLockedKnobsDoNotTurn() throws Exception {
		settings().putBoolean("ReduceAudio", true).commit();
		start();
		EffectsEngine fx = FragmentRadio.effects;
		radio.micKnob.setProgress(40);
		assertEquals(0, fx.micFactor, 0);
		radio.talkButton.performClick();
		// Knob 40 opens the mic at 40 - 50 = -10 dB. With ReduceAudio on, the tracks duck from -25
		// to -50 dB.
		assertEquals(Math.pow(10, -10 / 20.0), fx.micFactor, 1e-9);
		assertEquals(Math.pow(10, -50 / 20.0), fx.tracksFactor, 1e-9);
		radio.talkButton.performClick();
		assertEquals(0, fx.micFactor, 0);
		assertEquals(Math.pow(10, -25 / 20.0), fx.tracksFactor, 1e-9);
		radio.micKnob.setProgress(2); // the knob's lowest positions are off: talking then neither opens nor ducks
		radio.talkButton.performClick();
		assertEquals(0, fx.micFactor, 0);
		assertEquals(Math.pow(10, -25 / 20.0), fx.tracksFactor, 1e-9);
		for (int[] ids : new int[][] {{R.id.lockMicswitch, R.id.faderViewTracks2mic}, {R.id.lockTrackswitch, R.id.faderViewTracks2}}) {
			Croller knob = activity.findViewById(ids[1]);
			int level = knob.getProgress();
			activity.findViewById(ids[0]).performClick();
			// A touch at the knob's top must not turn it while locked, and must turn it once
			// unlocked.
			touch(knob, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, 0);
			assertEquals(level, knob.getProgress());
			activity.findViewById(ids[0]).performClick();
			touch(knob, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, 0);
			assertNotEquals(level, knob.getProgress());
		}
	}

	@Test
	public void monitorPlaysTheTracksOrWithAHeadsetTheWholeMixUnlessMuted() throws Exception {
		start();
		tap(FragmentRadio.tracksList, 0);
		radio.micKnob.setProgress(50);
		radio.talkButton.performClick();
		short[] mix = feed(1000);
		// The mic at 0 dB adds exactly 1000 to every sample. Subtracting it leaves the tracks
		// alone, which is what the monitor plays without a headset.
		for (int i = 0; i < mix.length; i++) {
			mix[i] -= 1000;
		}
		assertArrayEquals(mix, monitor.get(monitor.size() - 1));
		// Once a headset is plugged in (state 1), the monitor plays the whole mix. Muting the
		// tracks then stops monitor writes altogether.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		Robo.idle(40);
		assertArrayEquals(feed(1000), monitor.get(monitor.size() - 1));
		activity.findViewById(R.id.muteTrackswitch).performClick();
		int writes = monitor.size();
		feed(1000);
		assertEquals(writes, monitor.size());
	}

	@Test
	public void voiceAndSampleRateSwitchSoundTouchOnAndShiftTheEncodedPitch() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "rec");
		// A 22050 Hz sample rate turns SoundTouch on, unlike the default rate in the first test.
		settings().putInt("Samplerate", 22050).putString("OutputMode", "file").putString("OutputFolder", folder.getPath()).commit();
		start();
		assertTrue(FragmentRadio.settings.soundTouchEnabled);
		FragmentRadio.applyAudioMode(12);
		radio.micKnob.setProgress(50);
		radio.talkButton.performClick();
		activity.findViewById(R.id.RecordButton).performClick();
		short[] sine = new short[RadioSettings.minBufferSize];
		for (int i = 0; i < sine.length; i++) {
			// i/2 gives both channels of a frame the same value, with a period of 100 frames, so
			// 0.01 cycles per frame.
			sine[i] = (short) (10000 * Math.sin(Math.PI * 2 * (i / 2) / 100));
		}
		for (int i = 0; i < 15; i++) {
			feed(sine);
		}
		// Waits until the encoder has taken every queued block. stopEncoder then ends the thread,
		// which closes the recording.
		assertTrue(Robo.waitFor(() -> FragmentRadio.settings.queue.isEmpty(), 5000));
		stopEncoder();
		// cycles per frame of the recorded file's left channel: 1/100 in, one octave up
		FileInputStream in = new FileInputStream(folder.listFiles()[0]);
		Lame.initializeDecoder();
		Lame.seekFirstFrame(in);
		// Room for the interleaved samples of one frame; decodeFrame returns samples per channel,
		// and the left channel is at even indices.
		short[] pcm = new short[4608];
		int frame = 0, first = -1, last = 0, crossings = 0, sign = 0;
		for (int n; (n = Lame.decodeFrame(in, pcm, new byte[1024])) > 0; ) {
			for (int i = 0; i < n; i++, frame++) {
				// Only values beyond ±1000 change the sign; values near zero keep the previous
				// one, so noise cannot add crossings.
				int s = pcm[2 * i] > 1000 ? 1 : pcm[2 * i] < -1000 ? -1 : sign;
				if (s != sign && sign != 0) {
					crossings++;
					first = first < 0 ? frame : first;
					last = frame;
				}
				sign = s;
			}
		}
		// Two crossings per cycle: (crossings - 1) / 2 cycles span last - first frames. One octave
		// up from 0.01 is 0.02.
		assertEquals(0.02, (crossings - 1) / 2.0 / (last - first), 0.002);
	}

	@Test
	public void draggingTheSeekBarShowsTheTimeAndReleaseMovesTheTrack() throws Exception {
		start();
		tap(FragmentRadio.tracksList, 0);
		feed(0);
		DiscreteSeekBar bar = FragmentRadio.seekBar;
		// The bar runs in file bytes, not time.
		assertEquals(new File(FragmentRadio.trackPath).length(), bar.getMax());
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 0);
		int value = bar.getProgress();
		Field indicator = DiscreteSeekBar.class.getDeclaredField("indicator");
		indicator.setAccessible(true);
		long millis = 120000L * value / bar.getMax();
		// The indicator shows the time as mm:ss from 120000 ms × value / max; half the max shows
		// "01:00".
		assertEquals(String.format("%02d:%02d", millis / 60000, millis / 1000 % 60), indicator.get(bar));
		feed(0);
		// A block fed while the bar is held must not move it.
		assertEquals(value, bar.getProgress());
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 0);
		// Releasing the bar seeks the track's file channel to the chosen byte.
		assertEquals(value, FragmentRadio.player.input.getChannel().position());
	}

	@Test
	public void notificationShowsTheTitleAndItsStopButtonEndsPlayback() throws Exception {
		start();
		ShadowNotificationManager notifications = shadowOf(FragmentRadio.notificationManager);
		tap(FragmentRadio.tracksList, 1);
		// Notification 1's layout is inflated so its title and stop button can be checked.
		View content = notifications.getNotification(1).contentView.apply(activity, null);
		assertEquals(((EffectItem) FragmentRadio.tracksList.getItemAtPosition(1)).title,
				((TextView) content.findViewById(R.id.title)).getText().toString());
		content.findViewById(R.id.parar).performClick();
		// The stop button ends up in Process.killProcess, which NoKill turns into this exception,
		// thrown while the looper runs.
		assertEquals("killProcess", assertThrows(IllegalStateException.class, () -> Robo.idle(100)).getMessage());
		assertFalse(FragmentRadio.playbackState.running);
		assertFalse(FragmentRadio.player.playing);
		assertEquals(0, notifications.size());
	}

	SharedPreferences.Editor settings() {
		// The preferences file the app reads its settings from; edits must be committed before
		// start().
		return app.getSharedPreferences("SettingsFile", 0).edit();
	}

	/** Process.killProcess as a throw, so that the System.exit after it is not reached. */
	@Implements(android.os.Process.class)
	public static class NoKill extends ShadowProcess {
		@Implementation
		protected static void killProcess(int pid) {
			// Throwing ends the caller there, so the System.exit after it never runs.
			throw new IllegalStateException("killProcess");
		}
	}
}
