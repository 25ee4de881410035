package com.prirovel.alhuthaifysorabakarharabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AdhanTest {

	private static final String PACKAGE = "com.prirovel.alhuthaifysorabakarharabic";
	// The data source that MediaPlayer.create(context, R.raw.athan_16kbps) opens under Robolectric.
	private static final DataSource RECORDING = DataSource.toDataSource("android.resource://" + PACKAGE + "/" + R.raw.athan_16kbps);

	private MediaPlayer mp;
	private ActivityController<Adhan> controller;

	@Before
	public void giveTheRecordingADuration() {
		// A device's decoder would read the duration from the file; three minutes here.
		ShadowMediaPlayer.addMediaInfo(RECORDING, new MediaInfo(180000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mp = player);
	}

	// Starts the screen as a launcher does, from the package's launch intent.
	private Adhan launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
		assertEquals(Adhan.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(Adhan.class, intent).setup();
		return controller.get();
	}

	@Test
	public void opensFromLauncher() {
		Adhan adhan = launch();

		for (int id : new int[] {R.id.seekBar, R.id.elapsedTimeLabel, R.id.remainingTimeLabel, R.id.btnPlay, R.id.btnFB, R.id.btnFF, R.id.btnRep, R.id.ad_view_container})
			assertNotNull(adhan.findViewById(id));
		assertEquals(R.raw.athan_16kbps, shadowOf(mp).getSourceResId());
		assertNotNull(shadowOf(adhan.getSystemService(AudioManager.class)).getLastAudioFocusRequest());
	}
}
