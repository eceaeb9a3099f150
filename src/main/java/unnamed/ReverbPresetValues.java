/*
 * Maps a spinner position to the PresetReverb constant it selects, so position 0 means no reverb.
 */
package unnamed;

import android.media.audiofx.PresetReverb;

/**
 * The reverb presets in the order of R.array.list_reverb.
 */
public class ReverbPresetValues {

    public static final short[] REVERB_PRESETS = {PresetReverb.PRESET_NONE, PresetReverb.PRESET_SMALLROOM,
            PresetReverb.PRESET_MEDIUMROOM, PresetReverb.PRESET_LARGEROOM, PresetReverb.PRESET_MEDIUMHALL,
            PresetReverb.PRESET_LARGEHALL, PresetReverb.PRESET_PLATE};
}
