/*
 * Typed values kept in one private SharedPreferences file; each getter returns its default when
 * the key was never written. Writes use apply, so a getter called right after a setter already
 * sees the new value, while the disk write happens later. The short settings are stored as ints
 * and cast back to short on read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings.
 */
public class Preferences {

    private static final String NAME = "settings";

    /**
     * Looked up on every call rather than cached, so any Context works and none is kept.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void markLaunched(Context context, boolean launched) {
        get(context).edit().putBoolean("launched", launched).apply();
    }

    public static String getLanguage(Context context) {
        return get(context).getString("language", null);
    }

    public static void setLanguage(Context context, String language) {
        get(context).edit().putString("language", language).apply();
    }

    public static boolean isEqEnabled(Context context) {
        return get(context).getBoolean("eq_enabled", false);
    }

    public static void saveEqEnabled(Context context, boolean enabled) {
        get(context).edit().putBoolean("eq_enabled", enabled).apply();
    }

    public static short getBassStrength(Context context) {
        // Stored with putInt from a short, so the cast back returns exactly what saveBassStrength
        // was given.
        return (short) get(context).getInt("bass_strength", 0);
    }

    public static void saveBassStrength(Context context, short strength) {
        get(context).edit().putInt("bass_strength", strength).apply();
    }

    public static short getVirtualizerStrength(Context context) {
        return (short) get(context).getInt("virtualizer_strength", 0);
    }

    public static void saveVirtualizerStrength(Context context, short strength) {
        get(context).edit().putInt("virtualizer_strength", strength).apply();
    }

    public static String getSavedPreset(Context context) {
        return get(context).getString("preset", null);
    }

    /**
     * Kept as text, so a value that is not a number is saved and read back unchanged.
     */
    public static void savePresetIndex(Context context, String index) {
        get(context).edit().putString("preset", index).apply();
    }

    /** Band levels in band order, as "level:level:...". */
    public static String getSavedBandLevels(Context context) {
        return get(context).getString("band_levels", null);
    }

    public static void saveBandLevels(Context context, String levels) {
        get(context).edit().putString("band_levels", levels).apply();
    }

    public static short getReverbPreset(Context context) {
        return (short) get(context).getInt("reverb_preset", 0);
    }

    public static void saveReverbPreset(Context context, short preset) {
        get(context).edit().putInt("reverb_preset", preset).apply();
    }

    public static boolean isShuffleOn(Context context) {
        return get(context).getBoolean("shuffle", false);
    }

    public static void setShuffleOn(Context context, boolean on) {
        get(context).edit().putBoolean("shuffle", on).apply();
    }

    /** 0 off, 1 repeat one, 2 repeat all. */
    public static int getRepeatMode(Context context) {
        return get(context).getInt("repeat_mode", 0);
    }

    public static void setRepeatMode(Context context, int mode) {
        get(context).edit().putInt("repeat_mode", mode).apply();
    }

    /** The ids of the recently played songs, the newest first. */
    public static String getRecents(Context context) {
        // Defaults to the empty string, not null, so addRecent can wrap it in commas without a
        // null check.
        return get(context).getString("recents", "");
    }

    /** Puts the id first, dropping its older entry. */
    public static void addRecent(Context context, long id) {
        // Wrapping the list in commas lets the first and last ids match ",id," too. With recents
        // "5,7,3" and id 7 this gives ",5,3,", and with empty recents it gives ",,". Putting the
        // id in front then gives "7,5,3," or "7,,". Stripping the trailing commas leaves "7,5,3"
        // or "7".
        String older = ("," + getRecents(context) + ",").replace("," + id + ",", ",");
        get(context).edit().putString("recents", (id + older).replaceAll(",+$", "")).apply();
    }
}
