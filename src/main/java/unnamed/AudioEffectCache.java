/*
 * One process-wide playback state, built eagerly as a single instance, so the service and the
 * screens read and write the same player, effects, playlist, current song and event receiver.
 * setMediaPlayer replaces the player and all four effects in one call, so they never come from
 * different sessions. play only moves the current song within the list given to setPlaylist, so
 * the playlist has to be set before a song can be made current. All fields start null or false,
 * except the playlist, which starts empty.
 */
package unnamed;

import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import java.util.ArrayList;

/**
 * The playback state that the service and the screens share: the player with its effects, the
 * playlist, the current song and the screen that gets the player's events.
 */
public class AudioEffectCache {

    private static final AudioEffectCache instance = new AudioEffectCache();
    private MediaPlayer mediaPlayer;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    /**
     * Starts empty rather than null, so play can call contains before any playlist has been set.
     */
    private ArrayList<Song> playlist = new ArrayList<Song>();
    private Song currentSong;
    private boolean playing;
    private PlayerCallback callback;

    public static AudioEffectCache getInstance() {
        return instance;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** The player and its effects are set together; all null when nothing plays. */
    public void setMediaPlayer(MediaPlayer mediaPlayer, Equalizer equalizer, BassBoost bassBoost,
            Virtualizer virtualizer, PresetReverb presetReverb) {
        this.mediaPlayer = mediaPlayer;
        this.equalizer = equalizer;
        this.bassBoost = bassBoost;
        this.virtualizer = virtualizer;
        this.presetReverb = presetReverb;
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public BassBoost getBassBoost() {
        return bassBoost;
    }

    public Virtualizer getVirtualizer() {
        return virtualizer;
    }

    public PresetReverb getPresetReverb() {
        return presetReverb;
    }

    public ArrayList<Song> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(ArrayList<Song> playlist) {
        // Keeps the caller's list object itself. Later changes the caller makes to that list
        // therefore show up here and in play's membership check.
        this.playlist = playlist;
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    /**
     * Makes the song current. Returns false, and changes nothing, when it is not in the playlist.
     */
    public boolean play(Song song) {
        // contains relies on Song.equals, which Song does not override. Only the same object
        // matches, so a new Song with equal fields is rejected.
        if (song == null || !playlist.contains(song)) {
            return false;
        }
        currentSong = song;
        return true;
    }

    /** True from a song's hand-over to the player until the player reports it prepared. */
    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public PlayerCallback getCallback() {
        return callback;
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }
}
