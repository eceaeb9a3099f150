/*
 * Drives ActivityMusPlayer after a library tap. It checks that each control reaches MusicService
 * and that the screen, AudioEffectCache and Preferences follow its events. playFromLibrary lists A
 * (60 s), B (120 s) and C (90 s) in that order, and every expected title and time below follows
 * from those durations and that order, including wrapping from the last song to the first.
 */
package free.mt.music.wood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.Preferences;

public class PlayerTest extends AppTestBase {

    /** A tap in the library plays the song through MusicService and opens the player. */
    @Test
    public void tapInLibraryPlaysSongAndOpensPlayer() {
        ActivityMusPlayer player = playFromLibrary(1);
        assertEquals("B", cache.getCurrentSong().getTitle());
        assertTrue(cache.getMediaPlayer().isPlaying());
        // Robolectric gives each test fresh preferences, so the recents list holds just this one
        // id.
        assertEquals(String.valueOf(cache.getCurrentSong().getId()), Preferences.getRecents(app));
        assertEquals("Pause", text(player, R.id.btn_play));
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_content).getVisibility());
        assertEquals("02:00", text(player, R.id.tv_duration));
    }

    /** Every control goes through the service, and the screen follows its events. */
    @Test
    public void playerControlsGoThroughService() {
        ActivityMusPlayer player = playFromLibrary(0);
        idle(30000);
        assertEquals("00:30", text(player, R.id.tv_current_time));

        click(player, R.id.btn_play);
        assertFalse(cache.getMediaPlayer().isPlaying());
        assertEquals("Play", text(player, R.id.btn_play));
        click(player, R.id.btn_play);
        assertTrue(cache.getMediaPlayer().isPlaying());

        SeekBar slider = (SeekBar) player.findViewById(R.id.seekBar1);
        // Progress 25 on the 60000 ms song A moves the player to 15000 ms, so the bar runs in
        // percent of the song.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 25, true);
        idle(0);
        assertEquals(15000, cache.getMediaPlayer().getCurrentPosition());

        click(player, R.id.btn_next);
        assertEquals("B", cache.getCurrentSong().getTitle());
        assertEquals("02:00", text(player, R.id.tv_duration));
        // Back from B reaches A, and back again wraps round to the last song, C.
        click(player, R.id.btn_prev);
        click(player, R.id.btn_prev);
        assertEquals("C", cache.getCurrentSong().getTitle());

        click(player, R.id.cb_shuffle);
        assertTrue(Preferences.isShuffleOn(app));
        // With shuffle on, next never stays on the current song; five steps check it.
        for (int i = 0; i < 5; i++) {
            String before = cache.getCurrentSong().getTitle();
            click(player, R.id.btn_next);
            assertNotEquals(before, cache.getCurrentSong().getTitle());
        }
    }

    /** Repeat cycles off, one, all; at a song's end one replays, all wraps, off stops after the last. */
    @Test
    public void repeatModesAtSongEnd() {
        ActivityMusPlayer player = playFromLibrary(2);
        click(player, R.id.cb_repeat);
        assertEquals(1, Preferences.getRepeatMode(app));
        // Song C lasts 90000 ms; with repeat one it starts again and stays current.
        idle(90000);
        assertEquals("C", cache.getCurrentSong().getTitle());
        assertTrue(cache.getMediaPlayer().isPlaying());

        click(player, R.id.cb_repeat);
        assertEquals(2, Preferences.getRepeatMode(app));
        // With repeat all, the end of C, the last song, wraps to A.
        idle(90000);
        assertEquals("A", cache.getCurrentSong().getTitle());
        assertTrue(cache.getMediaPlayer().isPlaying());

        click(player, R.id.cb_repeat);
        assertEquals(0, Preferences.getRepeatMode(app));
        // A lasts 60000 ms, so B follows; next then moves to C. With repeat off, C's end stops
        // playback, the player is released, and the button reads Play again.
        idle(60000);
        assertEquals("B", cache.getCurrentSong().getTitle());
        click(player, R.id.btn_next);
        idle(90000);
        assertNull(cache.getMediaPlayer());
        assertEquals("Play", text(player, R.id.btn_play));
    }
}
