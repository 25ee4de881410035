/*
 * Robolectric tests that start the Adhan screen from the launcher intent and check its player
 * controls, time labels, looping, audio focus, banner and teardown. The @Before hook gives the
 * bundled recording a duration and stores each MediaPlayer the screen creates in mp, so tests
 * assert on the player the screen itself made. The click, drag and idle helpers run the paused
 * main looper after each action, so seeks and periodic label updates land before assertions. Every
 * test calls launch first, which also records the controller later used to pause, stop and destroy
 * the screen.
 */
package com.prirovel.alhuthaifysorabakarharabic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AdhanTest {

	/**
	 * Must match the application id, or the launch intent and the resource URI below will not
	 * resolve.
	 */
	private static final String PACKAGE = "com.prirovel.alhuthaifysorabakarharabic";
	// The data source that MediaPlayer.create(context, R.raw.athan_16kbps) opens under Robolectric.
	private static final DataSource RECORDING = DataSource.toDataSource("android.resource://" + PACKAGE + "/" + R.raw.athan_16kbps);

	/**
	 * Null until the screen creates a player; each later creation overwrites it, so it holds the
	 * newest player.
	 */
	private MediaPlayer mp;
	/**
	 * Set by launch and reused by tests that drive the lifecycle past resume.
	 */
	private ActivityController<Adhan> controller;

	@Before
	public void giveTheRecordingADuration() {
		// A device's decoder would read the duration from the file; three minutes here.
		ShadowMediaPlayer.addMediaInfo(RECORDING, new MediaInfo(180000, 0));
		// Registered before any launch so that the player created during setup is caught.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mp = player);
	}

	// Starts the screen as a launcher does, from the package's launch intent.
	private Adhan launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
		// Fails here if the manifest's launcher entry stops pointing at Adhan.
		assertEquals(Adhan.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so anything done in those callbacks has happened on
		// return.
		controller = Robolectric.buildActivity(Adhan.class, intent).setup();
		return controller.get();
	}

	@Test
	public void opensFromLauncher() {
		Adhan adhan = launch();

		// Every listed view must exist in the inflated layout.
		for (int id : new int[] {R.id.seekBar, R.id.elapsedTimeLabel, R.id.remainingTimeLabel, R.id.btnPlay, R.id.btnFB, R.id.btnFF, R.id.btnRep, R.id.ad_view_container})
			assertNotNull(adhan.findViewById(id));
		assertEquals(R.raw.athan_16kbps, shadowOf(mp).getSourceResId());
		// Audio focus is requested at launch, before any play click.
		assertNotNull(shadowOf(adhan.getSystemService(AudioManager.class)).getLastAudioFocusRequest());
	}

	// Clicks, then lets the player finish what the click asked of it, such as a seek.
	private void click(Adhan adhan, int id) {
		adhan.findViewById(id).performClick();
		idle(0);
	}

	private void idle(long millis) {
		// idleFor moves the looper clock forward and runs tasks due within that window; idle(0)
		// runs only what is already due.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private String text(Adhan adhan, int id) {
		return ((TextView) adhan.findViewById(id)).getText().toString();
	}

	private int icon(Adhan adhan, int id) {
		// Compares the resource id the background was built from, so the screen must set icons by
		// resource id.
		return shadowOf(adhan.findViewById(id).getBackground()).getCreatedFromResId();
	}

	// The user drags the seek bar to a position, in milliseconds.
	private void drag(Adhan adhan, int to) {
		SeekBar seekBar = adhan.findViewById(R.id.seekBar);
		// Calls the listener directly with fromUser true, as a touch would, bypassing setProgress.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, to, true);
		idle(0);
	}

	@Test
	public void playPausesAndPlaysAgain() {
		Adhan adhan = launch();
		View elapsed = adhan.findViewById(R.id.elapsedTimeLabel);

		click(adhan, R.id.btnPlay);
		assertTrue(mp.isPlaying());
		assertEquals(R.drawable.ic_pause_black_24dp, icon(adhan, R.id.btnPlay));
		// The seek bar's range is the player's duration, 180000 ms from @Before.
		assertEquals(180000, ((SeekBar) adhan.findViewById(R.id.seekBar)).getMax());

		click(adhan, R.id.btnPlay);
		assertFalse(mp.isPlaying());
		assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(adhan, R.id.btnPlay));
		// While paused, the elapsed label carries an animation, which resuming clears.
		assertNotNull(elapsed.getAnimation());

		click(adhan, R.id.btnPlay);
		assertTrue(mp.isPlaying());
		assertNull(elapsed.getAnimation());
	}

	@Test
	public void labelsAndSeekBarFollowPlayback() {
		Adhan adhan = launch();
		click(adhan, R.id.btnPlay);
		// At 60900 ms the elapsed label truncates to 60 s, "1:00", and the remaining 119100 ms
		// truncates to 119 s, "1:59"; the extra 900 ms keeps an update up to 500 ms old on the
		// same values.
		idle(60900);

		// The last update, at most 500 ms old, left the player's position in the seek bar.
		int progress = ((SeekBar) adhan.findViewById(R.id.seekBar)).getProgress();
		// The lower bound only holds if the screen refreshes progress at least every 500 ms.
		assertTrue(progress > mp.getCurrentPosition() - 500 && progress <= mp.getCurrentPosition());
		assertEquals("1:00", text(adhan, R.id.elapsedTimeLabel));
		assertEquals("1:59", text(adhan, R.id.remainingTimeLabel));
	}

	@Test
	public void onlyUsersDragSeeks() {
		Adhan adhan = launch();
		click(adhan, R.id.btnPlay);
		drag(adhan, 90000);
		assertEquals(90000, mp.getCurrentPosition());

		((SeekBar) adhan.findViewById(R.id.seekBar)).setProgress(30000);
		idle(0);
		// A programmatic setProgress reaches the listener with fromUser false, so the player stays
		// at 90000.
		assertEquals(90000, mp.getCurrentPosition());
	}

	@Test
	public void skipsFiveSeconds() {
		Adhan adhan = launch();
		click(adhan, R.id.btnFF);
		click(adhan, R.id.btnFF);
		// Skips work without playing: two forward steps from 0 give 10000, one back gives 5000.
		assertEquals(10000, mp.getCurrentPosition());

		click(adhan, R.id.btnFB);
		assertEquals(5000, mp.getCurrentPosition());
	}

	@Test
	public void repeatTurnsLoopingOnAndOff() {
		Adhan adhan = launch();

		click(adhan, R.id.btnRep);
		assertTrue(mp.isLooping());
		assertEquals(adhan.getString(R.string.looping_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_baseline_repeat_yellow, icon(adhan, R.id.btnRep));

		click(adhan, R.id.btnRep);
		assertFalse(mp.isLooping());
		assertEquals(adhan.getString(R.string.looping_is_off), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_baseline_repeat_black, icon(adhan, R.id.btnRep));
	}

	@Test
	public void endOfTrackShowsPlay() {
		Adhan adhan = launch();
		click(adhan, R.id.btnPlay);
		// 181000 ms passes the 180000 ms duration, so the completion callback has run.
		idle(181000);

		assertFalse(mp.isPlaying());
		assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(adhan, R.id.btnPlay));
	}

	@Test
	public void losingAudioFocusPauses() {
		Adhan adhan = launch();
		AudioManager.OnAudioFocusChangeListener listener = shadowOf(adhan.getSystemService(AudioManager.class))
				.getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener();

		// Both transient and permanent loss must pause; each pass clicks play again because the
		// previous pass left it paused.
		for (int loss : new int[] {AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS}) {
			click(adhan, R.id.btnPlay);
			// Ducking is not a pause: playback continues.
			listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
			assertTrue(mp.isPlaying());

			listener.onAudioFocusChange(loss);
			assertFalse(mp.isPlaying());
			assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(adhan, R.id.btnPlay));
			assertNotNull(adhan.findViewById(R.id.elapsedTimeLabel).getAnimation());
		}
	}

	@Test
	public void bannerLoadsAndItsClickPauses() {
		Adhan adhan = launch();
		FrameLayout container = adhan.findViewById(R.id.ad_view_container);
		AdView adView = (AdView) container.getChildAt(0);

		assertEquals("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adView.getAdUnitId());
		assertTrue(container.getWidth() > 0);
		// The banner's width is the container's pixel width converted to dp and truncated.
		assertEquals((int) (container.getWidth() / adhan.getResources().getDisplayMetrics().density), adView.getAdSize().getWidth());

		click(adhan, R.id.btnPlay);
		// The stub AdView sends this click to the listener's onAdClicked, where the screen pauses
		// playback.
		adView.performClick();
		assertFalse(mp.isPlaying());
		assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(adhan, R.id.btnPlay));
	}

	@Test
	public void leavingReleasesThePlayerAndStopsThePoller() {
		// Left without playing: nothing of the screen is left to run on the main looper.
		launch();
		controller.pause().stop().destroy();
		idle(0);
		// Duration.ZERO means nothing is queued, so no periodic poller survived destroy.
		assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());

		Adhan adhan = launch();
		click(adhan, R.id.btnPlay);
		controller.pause().stop().destroy();

		// END is the state a released player reaches.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	@Test
	public void timeLabels() {
		// An hour and a bit, so that both forms show.
		ShadowMediaPlayer.addMediaInfo(RECORDING, new MediaInfo(3730000, 0));
		// Added after @Before for the same source, this MediaInfo replaces the 180000 ms one.
		Adhan adhan = launch();
		click(adhan, R.id.btnPlay);

		// 1 h 2 min 5.5 s played, 4.5 s left. Seconds are always padded, minutes from an hour on.
		drag(adhan, 3725000);
		// 3725500 ms played gives 3725 s, shown as "1:02:05"; 4500 ms left truncates to 4 s, shown
		// as "0:04".
		idle(500);
		assertEquals("1:02:05", text(adhan, R.id.elapsedTimeLabel));
		assertEquals("0:04", text(adhan, R.id.remainingTimeLabel));
	}

	@Test
	public void recordingThatCannotBeOpenedLeavesPlayDoingNothing() {
		ShadowMediaPlayer.addException(RECORDING, new IOException("unreadable"));
		Adhan adhan = launch();
		// mp is never read here; the test checks only that the click changes neither the play icon
		// nor the label's animation.
		click(adhan, R.id.btnPlay);

		assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(adhan, R.id.btnPlay));
		assertNull(adhan.findViewById(R.id.elapsedTimeLabel).getAnimation());
	}
}
