/*
 * Plays one bundled audio track with play and pause, five-second skips, a seek bar and a loop
 * toggle, and shows an adaptive banner ad in a container. onCreate wires it all up: the
 * MediaPlayer is created from a raw resource, and a Runnable on mHandler reads the playback
 * position every 500 ms and sends it as Message.what to a main-looper handler, which moves the
 * seek bar and rewrites both time labels. The pause button, audio focus loss and an ad click all
 * pause the same way: pause the player, set paused, show the play icon, blink the elapsed label
 * and stop the poller. On API 26 and later, audio focus is requested at creation and abandoned in
 * onDestroy, which also releases the player and destroys the ad.
 */
package com.prirovel.alhuthaifysorabakarharabic;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class Adhan extends AppCompatActivity {

	private MediaPlayer mp;
	/**
	 * One static animation is shared by every instance of this activity and fades from transparent
	 * to opaque; blink sets its timing again on each call.
	 */
	private static final Animation anim = new AlphaAnimation(0.0f, 1.0f);
	private SeekBar seekBar = null;
	private TextView remainingTimeLabel;
	private TextView elapsedTimeLabel;
	private Button btnPlay, btnFF, btnFB, btnRep;
	/**
	 * Set to true on each pause path; blink starts the animation only while it is true.
	 */
	private Boolean paused = false;

	private Runnable positionPoller;
	private final Handler mHandler = new Handler();
	private AudioFocusRequest focusRequest;

	/**
	 * Receives position messages from the poller and, because it runs on the main looper, updates
	 * the views on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			try {

				// Message.what carries the playback position in milliseconds, the unit the seek
				// bar uses once its max is set to the duration.
				int currentPosition = msg.what;

				seekBar.setProgress(currentPosition);

				String elapsedTime = createTimeLabel(currentPosition);
				elapsedTimeLabel.setText(elapsedTime);

				assert mp != null;
				// With a 200000 ms track at 75000 ms, the remaining time is 125000 ms and shows as
				// "2:05".
				String remainingTime = createTimeLabel(mp.getDuration() - currentPosition);

				remainingTimeLabel.setText(remainingTime);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Formats milliseconds as minutes and seconds, for example 75000 gives "1:15". At one hour
		// or more the hours come first and the minutes are padded: 3725000 gives "1:02:05".
		private String createTimeLabel(int time) {
			String timeLabel = "";
			try {
				int min = time / 1000 / 60;
				// Hours come from the total minutes, and the minutes are then reduced to the
				// remainder within the hour.
				int hrs = min / 60 % 60;
				min = min % 60;
				int sec = time / 1000 % 60;

				if (hrs > 0) {
					timeLabel += hrs + ":";
					// Appending the int 0 adds the character "0", which pads minutes below ten
					// when an hour is shown.
					if (min < 10) timeLabel += 0;
				}
				timeLabel += min + ":";
				// Pads single-digit seconds, so 65000 gives "1:05". Below an hour minutes are not padded.
				if (sec < 10) timeLabel += 0;
				timeLabel += sec;

			} catch (Exception e) {
				e.printStackTrace();
			}

			return timeLabel;
		}
	};

	/**
	 * Attached on every start from the play button; it restores the play icon and stops the poller
	 * so position updates end with the track.
	 */
	private final MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			try {
				btnPlay.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);

				stopRunnable();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private FrameLayout adContainerView;
	private AdView adView;
	/**
	 * A global layout listener fires on every layout pass, so this flag limits the banner load to
	 * the first pass.
	 */
	private boolean initialLayoutComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_adhan);

		try {
			seekBar = findViewById(R.id.seekBar);
			btnPlay = findViewById(R.id.btnPlay);
			btnFF = findViewById(R.id.btnFF);
			btnFB = findViewById(R.id.btnFB);
			btnRep = findViewById(R.id.btnRep);
			elapsedTimeLabel = findViewById(R.id.elapsedTimeLabel);
			remainingTimeLabel = findViewById(R.id.remainingTimeLabel);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Banner
		try {
			adContainerView = findViewById(R.id.ad_view_container);

			// Create an ad.
			adView = new AdView(this);
			adContainerView.addView(adView);

			// Waiting for layout lets getAdSize read the container's real width instead of zero.
			adContainerView
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							() -> {
								// Ensure we only load the banner ad once.
								if (!initialLayoutComplete) {
									try {
										initialLayoutComplete = true;

										// Load an ad into the AdMob banner view.
										loadBanner();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (mp == null) {
				// MediaPlayer.create returns an already prepared player, so the play button can
				// call start directly.
				mp = MediaPlayer.create(this, R.raw.athan_16kbps);
				assert mp != null;
				mp.setVolume(1.0f, 1.0f);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// This poller reposts itself on mHandler every 500 ms until stopRunnable() removes it; the
		// play button starts it again. It only sends a position update while the track is playing.
		Adhan.this.runOnUiThread(positionPoller = new Runnable() {

			@Override
			public void run() {
				// The poller keeps reposting while paused but sends nothing, so the labels stay
				// frozen on the last position.
				if (mp != null) {
					Message msg = new Message();
					if (mp != null && mp.isPlaying()) {
						try {
							msg.what = mp.getCurrentPosition();
							handler.sendMessage(msg);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				mHandler.postDelayed(this, 500);
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The handler's setProgress calls arrive with fromUser false, so only a user drag
				// seeks; without this check each position update would seek the player.
				if (fromUser) {
					try {
						mp.seekTo(progress);
						seekBar.setProgress(progress);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// AudioFocusRequest exists only from API 26; on older devices no focus is requested
			// and focusRequest stays null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				assert audioManager != null;
				audioManager.requestAudioFocus(
						focusRequest = new AudioFocusRequest.Builder(
								AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(
								new AudioAttributes.Builder()
										.setUsage(AudioAttributes.USAGE_MEDIA)
										.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
										.build()).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(
								focusChange -> {
									try {
										// Transient and permanent loss are handled the same way,
										// and playback resumes only through the play button.
										if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
											if (mp != null) {
												if (mp.isPlaying()) {
													try {
														btnPlay.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);

														mp.pause();
														paused = true;
														blink();

														stopRunnable();

													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
											if (mp != null) {
												if (mp.isPlaying()) {
													try {
														btnPlay.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);

														mp.pause();
														paused = true;
														blink();

														stopRunnable();

													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}).build());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Toggles between play and pause. The completion listener and the seek bar max are set on
		// every start, so progress stays in milliseconds, and the poller is started again.
		btnPlay.setOnClickListener(view -> {
			try {
				if (mp != null) {
					if (mp.isPlaying()) {
						try {
							mp.pause();
							paused = true;
							btnPlay.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
							blink();

							stopRunnable();

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							if (mp != null) {
								mp.start();

								btnPlay.setBackgroundResource(R.drawable.ic_pause_black_24dp);
								elapsedTimeLabel.clearAnimation();

								mp.setOnCompletionListener(onCompletion);
								seekBar.setMax(mp.getDuration());
								// Removing any pending poller before posting keeps one copy
								// running; two copies would each repost and double the update
								// rate.
								stopRunnable();
								mHandler.post(positionPoller);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});

		btnFF.setOnClickListener(view -> {
			try {
				assert mp != null;
				// Uses the position at click time, so from 10000 ms it asks for 15000 ms; the
				// range is left to MediaPlayer.
				mp.seekTo(mp.getCurrentPosition() + 5000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});

		btnFB.setOnClickListener(view -> {
			try {
				assert mp != null;
				// From 3000 ms this asks for -2000 ms, and the value is passed to MediaPlayer as
				// it is.
				mp.seekTo(mp.getCurrentPosition() - 5000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});

		try {
			// The two branches test opposite conditions, so each tap switches looping and sets the
			// yellow icon for on and the black icon for off.
			btnRep.setOnClickListener(view -> {
				if (!mp.isLooping()) {
					try {
						mp.setLooping(true);

						Toast.makeText(getApplicationContext(), getResources().getString(R.string.looping_is_on), Toast.LENGTH_SHORT).show();

						btnRep.setBackgroundResource(R.drawable.ic_baseline_repeat_yellow);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (mp.isLooping()) {
					try {
						mp.setLooping(false);

						Toast.makeText(getApplicationContext(), getResources().getString(R.string.looping_is_off), Toast.LENGTH_SHORT).show();

						btnRep.setBackgroundResource(R.drawable.ic_baseline_repeat_black);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Ad
		try {
			// Clicking the ad pauses playback with the same steps as the pause button.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdClicked() {
					// Code to be executed when the user clicks on an ad.
					super.onAdClicked();

					try {
						if (mp != null) {
							if (mp.isPlaying()) {
								mp.pause();
								paused = true;
								btnPlay.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
								blink();

								stopRunnable();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onAdClosed() {
					// Code to be executed when the user is about to return
					// to the app after tapping on an ad.
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(@NonNull LoadAdError adError) {
					// Code to be executed when an ad request fails.
					super.onAdFailedToLoad(adError);
				}

				@Override
				public void onAdImpression() {
					// Code to be executed when an impression is recorded
					// for an ad.
					super.onAdImpression();
				}

				@Override
				public void onAdLoaded() {
					// Code to be executed when an ad finishes loading.
					super.onAdLoaded();
				}

				@Override
				public void onAdOpened() {
					// Code to be executed when an ad opens an overlay that
					// covers the screen.
					super.onAdOpened();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes only pending posts of positionPoller and has no effect when none are queued; the
	 * play button calls it before each new post.
	 */
	public void stopRunnable() {
		try {
			mHandler.removeCallbacks(positionPoller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once from the layout listener, and the ad size must be set before loadAd is called.
	 */
	private void loadBanner() {
		try {
			// Set the ad unit ID and size the ad view, then initiate the ad
			// request.
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			AdSize adSize = getAdSize();
			adView.setAdSize(adSize);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Determine the screen width to use for the ad width.
	private AdSize getAdSize() {
		int adWidth = 0;
		try {
			// Determine the screen width (less decorations) to use for the ad
			// width.
			WindowMetrics windowMetrics = null;
			// Window bounds are read only on API 30 and later; on older devices bounds stays null
			// and there is no full-width fallback.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				windowMetrics = getWindowManager().getCurrentWindowMetrics();
			}

			Rect bounds = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				assert windowMetrics != null;
				bounds = windowMetrics.getBounds();
			}

			float density = getResources().getDisplayMetrics().density;

			// The width is in pixels; at density 2.625, 1080 px becomes 411 dp after the division
			// below.
			float adWidthPixels = adContainerView.getWidth();

			// If the ad hasn't been laid out, default to the full screen width.
			if (adWidthPixels == 0f) {
				if (bounds != null) {
					adWidthPixels = bounds.width();
				}
			}

			adWidth = (int) (adWidthPixels / density);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Builds an anchored adaptive banner for the current orientation at the computed width in
		// dp.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Sets a 400 ms fade with a 20 ms offset that reverses and repeats forever, so the label keeps
	 * pulsing until the play button clears it.
	 */
	public void blink() {
		try {
			anim.setDuration(400);
			anim.setStartOffset(20);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);
			if (paused)
				elapsedTimeLabel.startAnimation(anim);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A stopped player is released directly; a playing one is stopped, reset and released, and its
	 * queued updates and the poller are cleared. Setting mp to null makes the null checks in the
	 * listeners skip later events.
	 */
	public void releaseMediaPlayer() {
		if (mp != null) {
			if (!mp.isPlaying()) {
				mp.release();
				mp = null;
			} else {
				try {
					mp.stop();
					mp.reset();
					mp.release();
					mp = null;
					// A null token drops every queued position message, so handleMessage does not
					// run after the player is gone.
					handler.removeCallbacksAndMessages(null);
					stopRunnable();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			// adView can be null when creating it in onCreate threw.
			if (adView != null) {
				adView.pause();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when returning to the activity
	 */
	@Override
	public void onResume() {
		try {
			super.onResume();
			if (adView != null) {
				adView.resume();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called before the activity is destroyed
	 */
	@Override
	protected void onDestroy() {
		// Releases the player first, then stops the poller, gives up audio focus and destroys the
		// ad.
		super.onDestroy();

		try {
			releaseMediaPlayer();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Covers the branch of releaseMediaPlayer for a stopped player, which does not call
		// stopRunnable.
		stopRunnable();

		// Non-null only when focus was requested on API 26 or later.
		if (focusRequest != null) {
			try {
				((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocusRequest(focusRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// adView can be null when creating it in onCreate threw, so the null check keeps destroy
		// from being called on no view.
		if (adView != null) {
			try {
				adView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
