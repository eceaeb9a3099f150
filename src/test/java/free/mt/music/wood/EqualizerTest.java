/*
 * Checks the equalizer screen against the effects held in AudioEffectCache. openFromPlayer plays a
 * song so that a session with effects exists, sets what those effects report they support, and
 * opens ActivityEq from the player's menu. Changes are made with touch events and spinner
 * selections. They are then read back from Preferences, from the live effects, and from the
 * effects of the next song's session, which shows that the saved values are applied to new
 * effects.
 */
package free.mt.music.wood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import unnamed.Preferences;

public class EqualizerTest extends AppTestBase {

    /**
     * Plays a song and opens the equalizer from the player's menu. The session's effects first
     * report what a device does: five bands of -1500..1500 mB, three presets, bass and virtualizer
     * strength. The song is paused first when asked.
     */
    private ActivityController<ActivityEq> openFromPlayer(boolean pause) {
        ActivityMusPlayer player = playFromLibrary(0);
        if (pause) {
            click(player, R.id.btn_play);
        }
        Equalizer equalizer = cache.getEqualizer();
        // The level range is packed as two shorts, minimum then maximum, giving a span of 3000 mB.
        equalizer.setParameter(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE), AudioEffect.concatArrays(
                AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500)));
        // Three built-in presets, indexes 0 to 2, so index 3 is the first position past them.
        equalizer.setParameter(Equalizer.PARAM_GET_NUM_OF_PRESETS, (short) 3);
        // Bands 0 to 4 get level 0, so every band starts flat.
        for (short i = 0; i < 5; i++) {
            equalizer.setBandLevel(i, (short) 0);
        }
        // Marks strength as supported on both effects, so setting their strength takes effect.
        ReflectionHelpers.setField(cache.getBassBoost(), "mStrengthSupported", true);
        ReflectionHelpers.setField(cache.getVirtualizer(), "mStrengthSupported", true);
        shadowOf(player).clickMenuItem(R.id.action_equalizer);
        return Robolectric.buildActivity(ActivityEq.class, shadowOf(player).getNextStartedActivity()).setup();
    }

    private void touch(View view, float x, float y) {
        // Only ACTION_DOWN is sent; the bar has to take its value from that single touch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Switch, band, bass and reverb changes are saved, and the next song's session gets them. */
    @Test
    public void equalizerChangesAreSavedAndReachNextSession() {
        ActivityEq screen = openFromPlayer(false).get();
        ((CompoundButton) screen.findViewById(R.id.switch1)).setChecked(true);
        assertTrue(Preferences.isEqEnabled(app) && cache.getEqualizer().getEnabled() && cache.getBassBoost().getEnabled());

        View band = ((LinearLayout) screen.findViewById(R.id.layout_bands)).getChildAt(0).findViewById(R.id.mySeekBar);
        // The band bar is vertical with the maximum at the top. A touch a quarter of the way down
        // is 75% of the 3000 mB span: -1500 + 2250 = 750.
        touch(band, 0, band.getHeight() * 0.25f);
        assertEquals("750:0:0:0:0", Preferences.getSavedBandLevels(app));
        // Setting a band by hand switches the preset to index 3, one past the three built-ins.
        assertEquals("3", Preferences.getSavedPreset(app));

        View bass = screen.findViewById(R.id.seekBass);
        // A touch at the right end gives the maximum, which is saved as 25 and reaches the effect
        // as 250.
        touch(bass, bass.getWidth(), bass.getHeight() / 2f);
        assertEquals(25, Preferences.getBassStrength(app));
        assertEquals(250, cache.getBassBoost().getRoundedStrength());

        ((Spinner) screen.findViewById(R.id.list_reverb)).setSelection(3);
        // The spinner reports its selection through a posted callback, so the looper must run
        // before the preference is read.
        idle(0);
        assertEquals(3, Preferences.getReverbPreset(app));

        // The next song gets a new session, so the checks below read new effects built from the
        // saved values.
        sendNext(screen);
        assertEquals(750, cache.getEqualizer().getBandLevel((short) 0));
        assertEquals(250, cache.getBassBoost().getRoundedStrength());
        assertEquals(3, cache.getPresetReverb().getPreset());
        assertTrue(cache.getEqualizer().getEnabled() && cache.getPresetReverb().getEnabled());
    }

    private void sendNext(FragmentActivity screen) {
        screen.sendAction(".action.NEXT");
        deliverServiceIntents();
    }

    /** The equalizer opened on a paused song leaves that song's effects in place on the way out. */
    @Test
    public void pausedSongKeepsItsEffects() {
        // Destroying the screen runs its teardown; setEnabled returning SUCCESS afterwards shows
        // the paused song's effects were not released.
        openFromPlayer(true).destroy();
        assertEquals(AudioEffect.SUCCESS, cache.getEqualizer().setEnabled(true));
        assertEquals(AudioEffect.SUCCESS, cache.getBassBoost().setEnabled(true));
        assertEquals(AudioEffect.SUCCESS, cache.getPresetReverb().setEnabled(true));
    }

    /** A saved built-in index, the last one too, is used; custom or not a number restores the levels. */
    @Test
    public void savedPresetIsRestored() {
        // With three presets, "2" is the last built-in index.
        Preferences.savePresetIndex(app, "2");
        ActivityEq screen = openFromPlayer(false).get();
        idle(0);
        assertEquals(2, ((Spinner) screen.findViewById(R.id.list_preset)).getSelectedItemPosition());
        assertEquals(2, cache.getEqualizer().getCurrentPreset());

        Preferences.saveBandLevels(app, "100:-200:300:0:0");
        // Both "3" (custom) and "x" (not a number) fall back to the saved band levels and show
        // position 3.
        for (String saved : new String[] {"3", "x"}) {
            Preferences.savePresetIndex(app, saved);
            screen = Robolectric.buildActivity(ActivityEq.class).setup().get();
            idle(0);
            assertEquals(3, ((Spinner) screen.findViewById(R.id.list_preset)).getSelectedItemPosition());
            assertEquals(-200, cache.getEqualizer().getBandLevel((short) 1));
            // Putting band 1 back to 0 makes the second pass show its own restore, not the first
            // one's.
            cache.getEqualizer().setBandLevel((short) 1, (short) 0);
        }
    }
}
