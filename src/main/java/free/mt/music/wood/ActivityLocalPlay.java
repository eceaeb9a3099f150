/*
 * Plays an audio URI from a view intent on a private MediaPlayer. onCreate checks the intent and
 * builds the views. preparePlayer then sends a stop action and prepares the player, and onPrepared
 * starts playback and a one-second progress loop that updates the time label and the slider. The
 * play button toggles pause and restarts the loop, and the slider seeks by percent of the
 * duration. onDestroy releases the player and removes pending callbacks.
 */
package free.mt.music.wood;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import free.mt.music.wood.theme.view.CustomSliderView;

import java.io.IOException;

import unnamed.ActivityNavigator;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.StringUtils;

public class ActivityLocalPlay extends FragmentActivity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
	public static final String	TAG	= ActivityLocalPlay.class.getSimpleName();
	private MediaPlayer			mediaPlayer;
	private Uri					mediaUri;
	private String				dataString;
	private TextView			durationLabel, titleLabel, currentTimeLabel;
	private RelativeLayout		playLayout;
	private ShapeDrawable		playButtonBackground;
	private Button				playButton;
	/**
	 * Created in a field initializer, so it posts to the creating thread. Only the progress loop
	 * uses it, so removing all its callbacks stops the loop.
	 */
	private Handler				progressHandler	= new Handler();
	private AdView				adView;
	private CustomSliderView	progressSlider;

	/**
	 * Each run reads the position one second after it was scheduled. It reschedules itself only
	 * while the position is below the duration, so the loop stops at the end of the track or once
	 * the player is null.
	 */
	private void scheduleProgressUpdate() {
		progressHandler.postDelayed(new Runnable() {
			public void run() {
				if (mediaPlayer != null) {
					int position = mediaPlayer.getCurrentPosition();
					if (position < mediaPlayer.getDuration()) {
						updateTimeDisplay(position);
						scheduleProgressUpdate();
					}
				}
			}
		}, 1000L);
	}

	/**
	 * Formats milliseconds as mm:ss and sets the slider to percent played. For example, 125000 ms
	 * is 125 s, shown as "02:05", and on a 250000 ms track that gives progress 50. A time of zero
	 * or less is ignored.
	 */
	private void updateTimeDisplay(int time) {
		if (time > 0) {
			long totalSeconds = time / 1000;
			long minutes = totalSeconds / 60;
			long seconds = totalSeconds % 60;
			String strMinute = String.valueOf(minutes);
			String strSeconds = String.valueOf(seconds);
			if (strMinute.length() < 2) {
				strMinute = "0" + strMinute;
			}
			if (strSeconds.length() < 2) {
				strSeconds = "0" + strSeconds;
			}
			currentTimeLabel.setText(strMinute + ":" + strSeconds);
			// The float cast keeps the ratio from truncating to 0 before it is scaled to percent.
			int progress = (int) ((float) time / mediaPlayer.getDuration() * 100);
			progressSlider.setValue(progress);
		}
	}

	/**
	 * The banner is added only when AppUtils.shouldShowAds returns true. Otherwise its container
	 * is hidden.
	 */
	private void setupAdBanner() {
		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.layout_ad);
		boolean showAds = AppUtils.shouldShowAds(this);
		if (showAds) {
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			adView.setAdSize(AdSize.SMART_BANNER);
			adLayout.addView(adView);
			AdRequest request = new AdRequest.Builder().build();
			adView.loadAd(request);
		} else adLayout.setVisibility(View.GONE);
	}

	/**
	 * The title is the file name taken from the raw data string, then decoded. The unknown title
	 * is shown when there is no URI, the name is empty or the lookup throws.
	 */
	private void showTitle() {
		if (mediaUri == null) {
			titleLabel.setText(R.string.title_unknown);
		} else {
			try {
				String title = StringUtils.getFileName(dataString);
				if (!StringUtils.isEmpty(title)) {
					titleLabel.setText(StringUtils.decodeName(title));
				} else {
					titleLabel.setText(R.string.title_unknown);
				}
			} catch (Exception e) {
				e.printStackTrace();
				titleLabel.setText(R.string.title_unknown);
			}
		}
	}

	/**
	 * Any setup failure shows the error message and finishes the screen. A successful prepare
	 * leads on to onPrepared.
	 */
	private void preparePlayer() {
		sendAction(".action.STOP");
		try {
			mediaPlayer = new MediaPlayer();
			// The partial wake lock keeps the CPU running during playback while the screen is off.
			mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setDataSource(ActivityLocalPlay.this, mediaUri);
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			showMessage(R.string.info_playing_error);
			finish();
		} catch (SecurityException e) {
			e.printStackTrace();
			showMessage(R.string.info_playing_error);
			finish();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			showMessage(R.string.info_playing_error);
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			showMessage(R.string.info_playing_error);
			finish();
		} catch (NullPointerException e) {
			// An intent without a view action leaves no data URI to open.
			e.printStackTrace();
			showMessage(R.string.info_playing_error);
			finish();
		}
	}

	private void openSplashScreen() {
		Intent splashIntent = new Intent(ActivityLocalPlay.this, ActivitySPL.class);
		ActivityNavigator.navigate(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, splashIntent);
	}

	/**
	 * Stops and releases the player, then nulls the field so later calls skip it.
	 */
	private void releasePlayer() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// stop throws in a state where it is invalid; the player is still released.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Uses the same mm:ss format as updateTimeDisplay, applied to the full duration. It also
	 * resets the current time label.
	 */
	private void showDuration() {
		long totalSeconds = mediaPlayer.getDuration() / 1000;
		long minutes = totalSeconds / 60;
		long seconds = totalSeconds % 60;
		String strMinute = String.valueOf(minutes);
		String strSeconds = String.valueOf(seconds);
		if (strMinute.length() < 2) {
			strMinute = "0" + strMinute;
		}
		if (strSeconds.length() < 2) {
			strSeconds = "0" + strSeconds;
		}
		durationLabel.setText(strMinute + ":" + strSeconds);
		currentTimeLabel.setText("00:00");
	}

	@Override
	public void onClick(View v) {
		// Pausing does not stop the progress loop; while paused it keeps redrawing the same
		// position each second.
		switch (v.getId()) {
		case R.id.btn_play:
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					playButton.setBackgroundResource(R.drawable.ic_play_arrow_white_36dp);
				} else {
					playButton.setBackgroundResource(R.drawable.ic_pause_white_36dp);
					mediaPlayer.start();
					// The progress loop ends at the end of the track, so it starts again here.
					progressHandler.removeCallbacksAndMessages(null);
					scheduleProgressUpdate();
				}
			}
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playButton.setBackgroundResource(R.drawable.ic_play_arrow_white_36dp);
	}

	/**
	 * An ACTION_VIEW intent needs an audio/ MIME type and a data URI, or the screen closes. An
	 * intent with any other action continues with mediaUri null, which showTitle and preparePlayer
	 * both handle.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_play_local_track);
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			String type = intent.getType();
			if (Intent.ACTION_VIEW.equals(action)) {
				if (type != null) {
					if (type.startsWith("audio/")) {
						mediaUri = intent.getData();
						dataString = intent.getDataString();
						AppLogger.log(TAG, "===========>mUriData");
						if (mediaUri == null) {
							finish();
							return;
						}
					} else {
						finish();
						return;
					}
				} else {
					finish();
					return;
				}
			}
			currentTimeLabel = (TextView) findViewById(R.id.tv_current_time);
			currentTimeLabel.setTypeface(lightTypeface);
			currentTimeLabel.setText("00:00");
			playLayout = (RelativeLayout) findViewById(R.id.layout_play);
			// The play button background is a circle in the accent color, as wide and high as
			// height_button_play.
			int diameter = getResources().getDimensionPixelOffset(R.dimen.height_button_play);
			playButtonBackground = new ShapeDrawable(new OvalShape());
			playButtonBackground.setIntrinsicHeight(diameter);
			playButtonBackground.setIntrinsicWidth(diameter);
			playButtonBackground.setBounds(new Rect(0, 0, diameter, diameter));
			playButtonBackground.getPaint().setColor(accentColor);
			playLayout.setBackgroundDrawable(playButtonBackground);
			durationLabel = (TextView) findViewById(R.id.tv_duration);
			durationLabel.setTypeface(lightTypeface);
			durationLabel.setText("00:00");
			titleLabel = (TextView) findViewById(R.id.tv_songs);
			titleLabel.setTypeface(boldTypeface);
			playButton = (Button) findViewById(R.id.btn_play);
			playButton.setOnClickListener(this);
			progressSlider = (CustomSliderView) findViewById(R.id.seekBar1);
			progressSlider.setBackgroundColor(backgroundColor);
			progressSlider.setOnValueChangedListener(new CustomSliderView.OnValueChangedListener() {
				@Override
				public void onValueChanged(int newValue) {
					if (mediaPlayer != null) {
						// Slider values are percent, so 25 on a 200000 ms track seeks to 50000 ms.
						int seekPosition = (int) (mediaPlayer.getDuration() * newValue / 100f);
						mediaPlayer.seekTo(seekPosition);
					}
				}
			});
			setupCommonViews();
			showTitle();
			setupAdBanner();
			// Prepared last, after every view that onPrepared touches already exists.
			preparePlayer();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePlayer();
		if (adView != null) {
			adView.destroy();
		}
		playButtonBackground = null;
		// Removing the callbacks keeps the progress loop from running after destroy.
		progressHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		showMessage(R.string.info_playing_error);
		// Returning false makes MediaPlayer also call onCompletion, which resets the play icon.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// Up opens the splash screen, while Back only finishes.
			openSplashScreen();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mediaPlayer.start();
		playButton.setBackgroundResource(R.drawable.ic_pause_white_36dp);
		showDuration();
		scheduleProgressUpdate();
	}
}
