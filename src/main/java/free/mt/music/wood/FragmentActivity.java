/*
 * Holds what every screen shares: colour values read on each create, four typefaces built once per
 * process into static fields, and the commands sent to MusicService. A command is an intent whose
 * action is the package name plus a suffix such as ".action.PLAY", with an optional boolean under
 * EXTRA_FLAG or int under EXTRA_VALUE, which is what MusicService.onStartCommand strips and reads.
 * Player events come back through the PlayerCallback that registerCallback stores in
 * AudioEffectCache, and onDestroy takes it out again. setupPlayerTheme and setupCommonViews read
 * the colour fields, so they belong after onCreate has run.
 */
package free.mt.music.wood;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import unnamed.AppInitializer;
import unnamed.AudioEffectCache;
import unnamed.DoneCallback;
import unnamed.PlayerCallback;

/**
 * Base of every screen: the shared library, theme values, typefaces and the commands to the
 * playback service.
 */
public class FragmentActivity extends android.support.v4.app.FragmentActivity {

    /**
     * MusicService reads this as a boolean for the shuffle action and defaults to false when it is
     * missing.
     */
    public static final String EXTRA_FLAG = "flag";
    /**
     * MusicService reads this as an int for the repeat action and defaults to 0 when it is
     * missing; 1 repeats one song, 2 repeats all.
     */
    public static final String EXTRA_VALUE = "value";
    /** The typefaces are made again while this is false. */
    protected static boolean initialized;
    /**
     * Static, so every screen uses the same Typeface objects: the first onCreate builds them and
     * later screens reuse them.
     */
    protected static Typeface regularTypeface, boldTypeface, lightTypeface, secondaryTypeface;
    /**
     * One library for the whole process, so every screen sees the same loaded lists.
     */
    protected static final AppInitializer appInitializer = new AppInitializer();
    /** Parallel to R.array.list_languages. */
    protected final String[] languageCodes = {"en", "fr"};
    /**
     * Index i pairs with languageCodes[i], e.g. index 1 gives fr and FR.
     */
    protected final String[] countryCodes = {"US", "FR"};
    protected int accentColor, backgroundColor, textColor;
    /**
     * Zero until setupPlayerTheme copies the accent and text colours in.
     */
    protected int colorSelected, colorUnselected;
    protected Typeface typeface;
    protected ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Kept so onDestroy can tell whether the cache still holds this screen's callback.
     */
    private PlayerCallback registeredCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accentColor = getResources().getColor(R.color.accent);
        backgroundColor = getResources().getColor(R.color.background);
        textColor = getResources().getColor(R.color.text);
        // The flag is static, so only the first screen of the process builds the typefaces.
        if (!initialized) {
            initialized = true;
            regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
            boldTypeface = Typeface.create("sans-serif", Typeface.BOLD);
            lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
            secondaryTypeface = Typeface.create("serif", Typeface.NORMAL);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache's callback only while it is still this screen's, so destroying an old
        // screen does not cut off a newer screen that registered after it.
        if (registeredCallback != null && AudioEffectCache.getInstance().getCallback() == registeredCallback) {
            AudioEffectCache.getInstance().setCallback(null);
        }
    }

    /** Starts the playback service. */
    public void startMusicService() {
        // With no action, onStartCommand matches nothing, so this only gets the service running.
        startService(new Intent(this, MusicService.class));
    }

    /** Sets the player's theme values. */
    public void setupPlayerTheme() {
        colorSelected = accentColor;
        colorUnselected = textColor;
        typeface = lightTypeface;
    }

    /**
     * Paints the action bar in the accent colour and the content root in the background colour;
     * call it after onCreate so those fields are set.
     */
    public void setupCommonViews() {
        getActionBar().setBackgroundDrawable(new ColorDrawable(accentColor));
        findViewById(android.R.id.content).setBackgroundColor(backgroundColor);
    }

    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void sendAction(String action) {
        // The package-name prefix is what onStartCommand checks, so action is only the suffix,
        // such as ".action.NEXT".
        startService(new Intent(this, MusicService.class).setAction(getPackageName() + action));
    }

    public void sendActionWithFlag(String action, boolean flag) {
        startService(new Intent(this, MusicService.class).setAction(getPackageName() + action).putExtra(EXTRA_FLAG, flag));
    }

    public void sendActionWithValue(String action, int value) {
        startService(new Intent(this, MusicService.class).setAction(getPackageName() + action).putExtra(EXTRA_VALUE, value));
    }

    /** The callback gets the player's events until this screen is destroyed. */
    public void registerCallback(PlayerCallback callback) {
        // Replaces whatever callback the cache held, so only the last screen to register gets
        // events.
        registeredCallback = callback;
        AudioEffectCache.getInstance().setCallback(callback);
    }

    public void seekTo(int time) {
        // The cache holds no player before the first play and after a release, and the seek is
        // then dropped.
        MediaPlayer player = AudioEffectCache.getInstance().getMediaPlayer();
        if (player != null) {
            player.seekTo(time);
        }
    }

    public void runWithCallback(DoneCallback callback) {
        // Runs the callback at once, on the caller's thread.
        callback.onDone();
    }

    /** The image shows the drawable, tinted with the colour unless plain. */
    public void setIconState(int viewId, int color, int drawableId, boolean plain) {
        Drawable drawable = getResources().getDrawable(drawableId);
        if (plain) {
            drawable.clearColorFilter();
        } else {
            // SRC_ATOP paints the colour only over the drawable's visible pixels, so the icon
            // keeps its shape and transparency.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        ((ImageView) findViewById(viewId)).setImageDrawable(drawable);
    }
}
