/*
 * Builds an equalizer screen on one audio session in a fixed order from onCreate. It first picks
 * the session source: the cached player if that player is playing, otherwise a new MediaPlayer.
 * Band setup then creates or reuses the equalizer and sets eq, bandCount and the level range,
 * which the later steps read. Bass boost, virtualizer and reverb are attached next, then the
 * preset and reverb spinners, the enabled flag and finally the saved preset or custom levels.
 * presets must be filled before applySavedBandLevels or saveBandLevels read its length. User edits
 * go straight to the effect and to Preferences.
 */
package free.mt.music.wood;

import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.triggertrap.seekarc.SeekArc;

import free.mt.music.wood.theme.view.SwitchCustomView;

import java.util.ArrayList;

import unnamed.AppLogger;
import unnamed.AudioEffectCache;
import unnamed.Preferences;
import unnamed.PresetSpinnerAdapter;
import unnamed.ReverbPresetValues;
import unnamed.StringUtils;

/**
 * Screen that edits the equalizer, bass boost, virtualizer and reverb for one audio session. It
 * reuses effects from AudioEffectCache where present. When no cached player is playing, it builds
 * its own MediaPlayer only to get a session id. It releases that player and the effects it made
 * on destroy.
 */
public class ActivityEq extends FragmentActivity {
	public static final String			TAG	= ActivityEq.class.getSimpleName();
	private MediaPlayer					mediaPlayer;
	/**
	 * One vertical seek bar per equalizer band, in band order, so list index i matches band i.
	 * setupEqualizerBands fills it and onDestroy clears it.
	 */
	private ArrayList<VerticalSeekBar>	bandSeekBars;
	/**
	 * Number of bands the equalizer reports. It stays 0 if the query throws, and then band setup
	 * stops before building any bars.
	 */
	private short						bandCount;
	/**
	 * Band level range in millibels, taken from getBandLevelRange. A seek bar's progress is the
	 * band level minus mMinBandLevel.
	 */
	private short						mMinBandLevel, mMaxBandLevel;
	private BassBoost					bassBoost;
	private PresetReverb				presetReverb;
	private Spinner						presetSpinner, reverbSpinner;
	private LinearLayout				bandsLayout, bassVirLayout;
	/**
	 * presets holds the equalizer's preset names plus one final custom entry, so its last index
	 * always means the custom band levels. savedDataBands holds the most recently parsed saved
	 * levels.
	 */
	private String						presets[], savedDataBands[];
	/**
	 * Set when this screen created its own MediaPlayer. onDestroy releases the player and the
	 * effects only when this is true.
	 */
	private boolean						ownMP;
	private Equalizer					eq;
	private SwitchCustomView			enableSwitch;
	private TextView					bassLabel, virtualizerLabel, reverbLabel, bassInfo, virtualizerInfo;
	private SeekArc						seekBassArc, seekVirArc;
	private Virtualizer					virtualizer;

	public ActivityEq() {
		bandSeekBars = new ArrayList<VerticalSeekBar>();
	}

	/**
	 * Attaches bass boost and virtualizer only when both report strength support. Otherwise, or if
	 * any call throws, the whole bass and virtualizer section is hidden and both fields stay null;
	 * the arc listeners and refreshControlsEnabled check for that null. Stored strengths are
	 * multiplied by 10 before reaching the effect, so a saved 50 sets strength 500.
	 */
	private void setupBassAndVirtualizer() {
		BassBoost bassEffect = AudioEffectCache.getInstance().getBassBoost();
		if (bassEffect == null) {
			// New effects use priority 0 on this screen's session id. When ownMP is set, that id
			// belongs to a player with no data source.
			bassEffect = new BassBoost(0, mediaPlayer.getAudioSessionId());
		}
		try {
			if (bassEffect.getStrengthSupported()) {
				Virtualizer virtualizerEffect = AudioEffectCache.getInstance().getVirtualizer();
				if (virtualizerEffect == null) {
					virtualizerEffect = new Virtualizer(0, mediaPlayer.getAudioSessionId());
				}
				if (virtualizerEffect.getStrengthSupported()) {
					short bassStrength = Preferences.getBassStrength(this);
					bassEffect.setStrength((short) (bassStrength * 10));
					bassEffect.setEnabled(Preferences.isEqEnabled(this));
					short virtualizerStrength = Preferences.getVirtualizerStrength(this);
					virtualizerEffect.setStrength((short) (virtualizerStrength * 10));
					virtualizerEffect.setEnabled(Preferences.isEqEnabled(this));
					// The arcs are set after the effects are configured. Their listeners save and
					// apply strength only when fromUser is set.
					seekBassArc.setProgress(bassStrength);
					seekVirArc.setProgress(virtualizerStrength);
					bassBoost = bassEffect;
					virtualizer = virtualizerEffect;
				} else {
					bassVirLayout.setVisibility(View.GONE);
				}
			} else {
				bassVirLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bassVirLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the spinner with the equalizer's own preset names plus a trailing custom entry. The
	 * spinner is made invisible when there is no equalizer or it reports no presets.
	 */
	private void setupPresetSpinner() {
		if (eq != null) {
			short numberPresets = eq.getNumberOfPresets();
			if (numberPresets > 0) {
				// the extra last entry stands for the user's custom band levels
				presets = new String[numberPresets + 1];
				for (short i = 0; i < numberPresets; i++) {
					presets[i] = eq.getPresetName(i);
				}
				presets[numberPresets] = getString(R.string.title_custom);
				PresetSpinnerAdapter adapter = new PresetSpinnerAdapter(this, R.layout.item_preset_name, presets,
						regularTypeface);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				presetSpinner.setAdapter(adapter);
				presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The position is stored as a string, and restoreSavedPreset parses it
						// back.
						Preferences.savePresetIndex(ActivityEq.this, String.valueOf(position));
						// Every position below the last is a real preset. The last position, for
						// example 5 of 6 entries when there are 5 presets, reapplies the saved
						// custom levels.
						if (position < presets.length - 1) {
							eq.usePreset((short) position);
						} else {
							applySavedBandLevels();
						}
						// After either branch, the bars are resynced from the equalizer by
						// subtracting the minimum. With a -1500 minimum, a level of 300 gives
						// progress 1800.
						for (short i = 0; i < bandCount; i++) {
							bandSeekBars.get(i).setProgress(eq.getBandLevel(i) - mMinBandLevel);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			} else {
				presetSpinner.setVisibility(View.INVISIBLE);
			}
		} else {
			presetSpinner.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does anything only if setupReverb stored a reverb. The names come from list_reverb, while
	 * the stored preference holds the value at the same index in
	 * ReverbPresetValues.REVERB_PRESETS, so the two arrays are matched by position.
	 */
	private void setupReverbSpinner() {
		if (presetReverb != null) {
			String reverbNames[] = getResources().getStringArray(R.array.list_reverb);
			PresetSpinnerAdapter reverbAdapter = new PresetSpinnerAdapter(this, R.layout.item_preset_name, reverbNames,
					regularTypeface);
			reverbAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			reverbSpinner.setAdapter(reverbAdapter);
			for (int i = 0; i < reverbNames.length; i++) {
				// Selects the entry whose mapped value equals the stored preset. If no entry
				// matches, the selection is left unchanged.
				if (Preferences.getReverbPreset(this) == ReverbPresetValues.REVERB_PRESETS[i]) reverbSpinner.setSelection(i);
			}
			reverbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The preference receives the mapped value, while the effect receives the
					// spinner position cast to short.
					Preferences.saveReverbPreset(ActivityEq.this, ReverbPresetValues.REVERB_PRESETS[position]);
					presetReverb.setPreset((short) position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	private void exitScreen() {
		finish();
	}

	/**
	 * Runs last in onCreate, after the spinners exist. A stored numeric index from 0 up to one
	 * below the preset count selects that preset. Anything else falls back to the saved band
	 * levels: the custom index (equal to the preset count), a missing value or a non-numeric
	 * value.
	 */
	private void restoreSavedPreset() {
		if (eq != null) {
			String savedPreset = Preferences.getSavedPreset(this);
			if (!StringUtils.isEmpty(savedPreset) && StringUtils.isNumber(savedPreset)) {
				short presetIndex = Short.parseShort(savedPreset);
				int numPresets = eq.getNumberOfPresets();
				if (numPresets > 0 && presetIndex < numPresets && presetIndex >= 0) {
					eq.usePreset(presetIndex);
					presetSpinner.setSelection(presetIndex);
				} else {
					applySavedBandLevels();
				}
			} else {
				applySavedBandLevels();
			}
		}
	}

	/**
	 * Parses the colon-separated string written by saveBandLevels and applies level i to band i
	 * and to bar i. For example, "-300:0:200" sets three bands. It then selects and saves the
	 * custom entry. Nothing happens when no levels are stored.
	 */
	private void applySavedBandLevels() {
		if (eq != null) {
			String savedDataBandLevels = Preferences.getSavedBandLevels(this);
			if (!StringUtils.isEmpty(savedDataBandLevels)) {
				savedDataBands = savedDataBandLevels.split(":");
				if (savedDataBands != null && savedDataBands.length > 0) {
					for (int i = 0, c = savedDataBands.length; i < c; i++) {
						eq.setBandLevel((short) i, Short.parseShort(savedDataBands[i]));
						bandSeekBars.get(i).setProgress(Short.parseShort(savedDataBands[i]) - mMinBandLevel);
					}
					presetSpinner.setSelection(presets.length - 1);
					Preferences.savePresetIndex(this, String.valueOf(presets.length - 1));
				}
			}
		}
	}

	/**
	 * Joins every band level with colons, so levels 300, 0 and -150 become "300:0:-150". It also
	 * records the custom index as the chosen preset.
	 */
	private void saveBandLevels() {
		if (eq != null && bandCount > 0) {
			// band levels are stored as a colon separated list
			String dataSave = "";
			for (short i = 0; i < bandCount; i++) {
				dataSave += eq.getBandLevel(i);
				if (i < bandCount - 1) {
					dataSave += ":";
				}
			}
			AppLogger.log(TAG, "================>dataSave=" + dataSave);
			Preferences.savePresetIndex(this, String.valueOf(presets.length - 1));
			Preferences.saveBandLevels(this, dataSave);
		}
	}

	/**
	 * Reads the enabled flag from Preferences and pushes it to every control and to each effect
	 * that exists. The switch handler calls this after saving a new flag, and onCreate calls it
	 * once before restoring presets.
	 */
	private void refreshControlsEnabled() {
		boolean enabled = Preferences.isEqEnabled(this);
		presetSpinner.setEnabled(enabled);
		reverbSpinner.setEnabled(enabled);
		if (eq != null) {
			eq.setEnabled(enabled);
		}
		if (bandSeekBars.size() > 0) {
			for (int i = 0; i < bandSeekBars.size(); i++) {
				bandSeekBars.get(i).setEnabled(enabled);
			}
		}
		seekBassArc.setEnabled(enabled);
		seekVirArc.setEnabled(enabled);
		enableSwitch.setChecked(enabled);
		if (bassBoost != null) {
			bassBoost.setEnabled(enabled);
		}
		if (virtualizer != null) {
			virtualizer.setEnabled(enabled);
		}
	}

	/**
	 * Reuses the cached equalizer or creates one on this screen's session. Only a newly created
	 * equalizer gets the enabled flag here; refreshControlsEnabled sets it later in either case.
	 * Returns without building bars when no bands are reported or the range has fewer than two
	 * values.
	 */
	private void setupEqualizerBands() {
		eq = AudioEffectCache.getInstance().getEqualizer();
		if (eq == null) {
			eq = new Equalizer(0, mediaPlayer.getAudioSessionId());
			eq.setEnabled(Preferences.isEqEnabled(this));
		}
		try {
			bandCount = eq.getNumberOfBands();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bandCount == 0) return;
		final short[] bandLevelRange = eq.getBandLevelRange();
		if (bandLevelRange == null || bandLevelRange.length < 2) return;
		mMinBandLevel = bandLevelRange[0];
		mMaxBandLevel = bandLevelRange[1];
		for (short i = 0; i < bandCount; i++) {
			final short bandIndex = i;
			// Each band gets its own inflated row with min and max labels and a bar. The labels
			// divide millibels by 100 with integer division, so a -1500 minimum shows "-15 dB".
			final View patternView = LayoutInflater.from(this).inflate(R.layout.item_equalizer, null);
			TextView dbLabel = (TextView) patternView.findViewById(R.id.tv_min_db);
			dbLabel.setText((mMinBandLevel / 100) + " dB");
			dbLabel.setTextColor(textColor);
			dbLabel.setTypeface(regularTypeface);
			dbLabel = (TextView) patternView.findViewById(R.id.tv_max_db);
			dbLabel.setText((mMaxBandLevel / 100) + " dB");
			dbLabel.setTextColor(textColor);
			dbLabel.setTypeface(regularTypeface);
			VerticalSeekBar seekBar = (VerticalSeekBar) patternView.findViewById(R.id.mySeekBar);
			// The bar runs from 0 to max minus min, which is 3000 for a range of -1500 to 1500.
			seekBar.setMax(mMaxBandLevel - mMinBandLevel);
			seekBar.setProgress(eq.getBandLevel(i) - mMinBandLevel);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags change the equalizer. Each drag saves all band levels and
					// moves the spinner to the custom entry.
					if (fromUser) {
						// Converts progress back to a level as minimum plus progress. Progress
						// 1800 on a -1500 minimum sets 300.
						eq.setBandLevel(bandIndex, (short) (mMinBandLevel + progress));
						saveBandLevels();
						presetSpinner.setSelection(presets.length - 1);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			bandSeekBars.add(seekBar);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			bandsLayout.addView(patternView, params);
		}
	}

	/**
	 * Reuses or creates a reverb and applies the stored preset. If that throws, presetReverb stays
	 * null, the reverb spinner and its label are hidden, and setupReverbSpinner does nothing.
	 */
	private void setupReverb() {
		PresetReverb reverb = AudioEffectCache.getInstance().getPresetReverb();
		if (reverb == null) {
			reverb = new PresetReverb(0, mediaPlayer.getAudioSessionId());
		}
		try {
			reverb.setPreset(Preferences.getReverbPreset(this));
			presetReverb = reverb;
		} catch (Exception e) {
			e.printStackTrace();
			reverbSpinner.setVisibility(View.GONE);
			reverbLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Views and listeners are wired first because the setup methods write to them. ownMP marks a
	 * player created here for release in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_equalizer);
		getActionBar().setTitle(R.string.title_equalizer);
		bandsLayout = (LinearLayout) findViewById(R.id.layout_bands);
		presetSpinner = (Spinner) findViewById(R.id.list_preset);
		reverbSpinner = (Spinner) findViewById(R.id.list_reverb);
		enableSwitch = (SwitchCustomView) findViewById(R.id.switch1);
		enableSwitch.setBackgroundColor(backgroundColor);
		bassLabel = (TextView) findViewById(R.id.tv_bass);
		bassLabel.setTypeface(boldTypeface);
		reverbLabel = (TextView) findViewById(R.id.tv_reverb);
		reverbLabel.setTypeface(boldTypeface);
		virtualizerLabel = (TextView) findViewById(R.id.tv_virtualizer);
		virtualizerLabel.setTypeface(boldTypeface);
		virtualizerInfo = (TextView) findViewById(R.id.tv_info_virtualizer);
		virtualizerInfo.setTypeface(regularTypeface);
		bassInfo = (TextView) findViewById(R.id.tv_info_bass);
		bassInfo.setTypeface(regularTypeface);
		bassVirLayout = (LinearLayout) findViewById(R.id.layout_bass_vir);
		seekBassArc = (SeekArc) findViewById(R.id.seekBass);
		seekBassArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {
			}

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
				// The info text follows every progress change. Strength is saved and applied only
				// for user input and only when the effect exists.
				bassInfo.setText(String.valueOf(progress));
				if (fromUser && bassBoost != null) {
					Preferences.saveBassStrength(ActivityEq.this, (short) progress);
					bassBoost.setStrength((short) (progress * 10));
				}
			}

			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
			}

		});
		seekVirArc = (SeekArc) findViewById(R.id.seekVir);
		seekVirArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {
			}

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
				virtualizerInfo.setText(String.valueOf(progress));
				if (fromUser && virtualizer != null) {
					Preferences.saveVirtualizerStrength(ActivityEq.this, (short) progress);
					virtualizer.setStrength((short) (progress * 10));
				}
			}

			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
			}

		});
		enableSwitch.setOncheckListener(new SwitchCustomView.OnCheckListener() {
			@Override
			public void onCheck(boolean checked) {
				Preferences.saveEqEnabled(ActivityEq.this, checked);
				refreshControlsEnabled();
			}
		});
		mediaPlayer = AudioEffectCache.getInstance().getMediaPlayer();
		if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
			ownMP = true;
			mediaPlayer = new MediaPlayer();
		}
		// The order matters: band setup sets eq and the level range before the spinner and restore
		// steps, and setupReverb must run before setupReverbSpinner, which checks presetReverb.
		setupCommonViews();
		setupEqualizerBands();
		setupBassAndVirtualizer();
		setupReverb();
		setupPresetSpinner();
		setupReverbSpinner();
		refreshControlsEnabled();
		restoreSavedPreset();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bandSeekBars != null) {
			bandSeekBars.clear();
			bandSeekBars = null;
		}
		// Effects are released only together with a player this screen created. The cached
		// session's effects, of a playing or a paused song, are left in place.
		if (ownMP) {
			try {
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				// An effect is released only if it is a different object from the one the cache
				// now holds, so any cached effect this screen reused stays alive.
				if (eq != null && eq != AudioEffectCache.getInstance().getEqualizer()) {
					eq.release();
					eq = null;
				}

				if (bassBoost != null && bassBoost != AudioEffectCache.getInstance().getBassBoost()) {
					bassBoost.release();
					bassBoost = null;
				}
				if (virtualizer != null && virtualizer != AudioEffectCache.getInstance().getVirtualizer()) {
					virtualizer.release();
					virtualizer = null;
				}
				if (presetReverb != null && presetReverb != AudioEffectCache.getInstance().getPresetReverb()) {
					presetReverb.release();
					presetReverb = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitScreen();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// The action bar's up button also just finishes the screen.
		case android.R.id.home:
			exitScreen();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
