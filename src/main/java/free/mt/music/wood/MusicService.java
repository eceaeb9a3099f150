/*
 * Owns one MediaPlayer and the four audio effects on its session, driven by intents from the
 * screens: onStartCommand strips the package-name prefix and dispatches play, toggle, next,
 * previous, stop, shuffle and repeat. The playlist and current song live in AudioEffectCache and
 * are set before an action arrives. play() always releases the old player, builds a new one,
 * applies the saved effects and prepares asynchronously, and onPrepared starts it. Events go out
 * through the cache's callback, or to a proxy that ignores them when no screen is registered.
 */
package free.mt.music.wood;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Random;

import unnamed.AudioEffectCache;
import unnamed.PlayerCallback;
import unnamed.Preferences;
import unnamed.Song;
import unnamed.StringUtils;

/**
 * Plays the playlist of AudioEffectCache. The screens send it actions prefixed with the package
 * name, and get its events through the cache's PlayerCallback.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String TAG = MusicService.class.getSimpleName();
    /** Takes the events while no screen is registered. */
    private static final PlayerCallback NO_SCREEN = (PlayerCallback) Proxy.newProxyInstance(
            PlayerCallback.class.getClassLoader(), new Class<?>[] {PlayerCallback.class}, (proxy, method, args) -> null);
    /**
     * The same singleton the screens use; the playlist, current song, player and effects are all
     * shared through it.
     */
    private final AudioEffectCache cache = AudioEffectCache.getInstance();
    private final Handler handler = new Handler();
    private final Random random = new Random();
    private MediaPlayer player;
    private boolean shuffle;
    /**
     * 1 repeats the current song, 2 repeats the whole playlist, and any other value stops after
     * the last song.
     */
    private int repeatMode;

    /** Reports the position each second while playing. */
    private final Runnable progressUpdate = new Runnable() {
        @Override public void run() {
            // Reschedules itself only while the player is playing, so a pause, completion or
            // release ends the loop.
            if (player != null && player.isPlaying()) {
                callback().onProgressChanged(player.getCurrentPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        shuffle = Preferences.isShuffleOn(this);
        repeatMode = Preferences.getRepeatMode(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action and is ignored.
        String action = intent == null ? null : intent.getAction();
        // Only actions built as package name plus suffix, as FragmentActivity.sendAction builds
        // them, are handled.
        if (action != null && action.startsWith(getPackageName())) {
            switch (action.substring(getPackageName().length())) {
                case ".action.PLAY":
                    play();
                    break;
                case ".action.TOGGLE_PLAYBACK":
                    togglePlayback();
                    break;
                case ".action.NEXT":
                    step(1);
                    break;
                case ".action.PREVIOUS":
                    step(-1);
                    break;
                case ".action.STOP":
                    stop();
                    break;
                case ".action.SHUFFLE":
                    // Only the mode changes; the current song keeps playing, and the next step
                    // uses the new mode.
                    shuffle = intent.getBooleanExtra(FragmentActivity.EXTRA_FLAG, false);
                    callback().onModeChanged();
                    break;
                case ".action.REPEAT":
                    repeatMode = intent.getIntExtra(FragmentActivity.EXTRA_VALUE, 0);
                    callback().onModeChanged();
                    break;
            }
        }
        // Not sticky: after the system kills the service it is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    private PlayerCallback callback() {
        PlayerCallback callback = cache.getCallback();
        return callback != null ? callback : NO_SCREEN;
    }

    /** Plays the current song on a new player, with the saved effects on its session. */
    private void play() {
        Song song = cache.getCurrentSong();
        // With no current song there is nothing to play, and the old player is left as it is.
        if (song == null) {
            return;
        }
        // Releasing first means only one player and one set of effects exist at a time.
        release();
        // The cache flag stays set while preparing; togglePlayback ignores requests until
        // onPrepared or onError clears it.
        cache.setPlaying(true);
        callback().onPreparing();
        try {
            player = new MediaPlayer();
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setDataSource(song.getPath());
            // Effects attach to the new player's session before it prepares and starts.
            applyEffects(player.getAudioSessionId());
            Preferences.addRecent(this, song.getId());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure, in the effects too, is reported like a player error: the flag
            // clears and the screen's onPlayError runs.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** The equalizer, bass boost, virtualizer and reverb as the equalizer screen saved them. */
    private void applyEffects(int sessionId) {
        boolean enabled = Preferences.isEqEnabled(this);
        Equalizer equalizer = new Equalizer(0, sessionId);
        String preset = Preferences.getSavedPreset(this);
        String levels = Preferences.getSavedBandLevels(this);
        // A saved preset index in range wins; otherwise the saved band levels apply, and with
        // neither the equalizer keeps its defaults.
        int presetIndex = StringUtils.isNumber(preset) ? Integer.parseInt(preset) : -1;
        if (presetIndex >= 0 && presetIndex < equalizer.getNumberOfPresets()) {
            equalizer.usePreset((short) presetIndex);
        } else if (!StringUtils.isEmpty(levels)) {
            // Levels are colon-separated, one short per band in band order: "300:0:-200" sets
            // bands 0, 1 and 2 to 300, 0 and -200.
            String[] bands = levels.split(":");
            for (short i = 0; i < bands.length; i++) {
                equalizer.setBandLevel(i, Short.parseShort(bands[i]));
            }
        }
        BassBoost bassBoost = new BassBoost(0, sessionId);
        // Saved strengths are multiplied by ten, e.g. a saved 50 becomes 500.
        bassBoost.setStrength((short) (Preferences.getBassStrength(this) * 10));
        Virtualizer virtualizer = new Virtualizer(0, sessionId);
        virtualizer.setStrength((short) (Preferences.getVirtualizerStrength(this) * 10));
        PresetReverb presetReverb = new PresetReverb(0, sessionId);
        presetReverb.setPreset(Preferences.getReverbPreset(this));
        // All four follow the one enabled setting, though they are created and configured either
        // way.
        for (AudioEffect effect : new AudioEffect[] {equalizer, bassBoost, virtualizer, presetReverb}) {
            effect.setEnabled(enabled);
        }
        // The cache holds the player and effects so screens can reach them and release can free
        // them.
        cache.setMediaPlayer(player, equalizer, bassBoost, virtualizer, presetReverb);
    }

    private void togglePlayback() {
        if (player == null) {
            play();
        } else if (!cache.isPlaying()) {
            if (player.isPlaying()) {
                player.pause();
                handler.removeCallbacks(progressUpdate);
            } else {
                player.start();
                handler.post(progressUpdate);
            }
            callback().onPlayStateChanged(player.isPlaying());
        }
    }

    /**
     * Steps through the playlist, wrapping at both ends, or picks another song at random under
     * shuffle.
     */
    private void step(int direction) {
        ArrayList<Song> playlist = cache.getPlaylist();
        if (playlist.isEmpty()) {
            return;
        }
        int size = playlist.size();
        int index = playlist.indexOf(cache.getCurrentSong());
        int next;
        if (shuffle && size > 1) {
            // Draws among the other size-1 positions and shifts those at or past the current one
            // up, so the current song is never picked: size 5 at index 2 draws 0..3, mapped to 0,
            // 1, 3, 4.
            next = random.nextInt(size - 1);
            next = next >= index ? next + 1 : next;
        } else {
            // Adding size keeps the sum non-negative before the modulo: size 5, index 0, direction
            // -1 gives 4, and index 4, direction 1 gives 0.
            next = (index + direction + size) % size;
        }
        cache.play(playlist.get(next));
        play();
    }

    private void stop() {
        release();
        callback().onStopped();
    }

    /** Releases the player and its effects. */
    private void release() {
        handler.removeCallbacks(progressUpdate);
        cache.setPlaying(false);
        if (player != null) {
            player.release();
            player = null;
        }
        // Reads the effects back from the cache, which applyEffects filled, and skips missing
        // ones.
        for (AudioEffect effect : new AudioEffect[] {cache.getEqualizer(), cache.getBassBoost(), cache.getVirtualizer(), cache.getPresetReverb()}) {
            if (effect != null) {
                effect.release();
            }
        }
        cache.setMediaPlayer(null, null, null, null, null);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparing is over, so the flag clears and togglePlayback can act again.
        cache.setPlaying(false);
        mp.start();
        callback().onPrepared();
        callback().onPlayStateChanged(true);
        handler.post(progressUpdate);
    }

    /** Repeat one plays the song again, repeat all goes on and wraps, off stops after the last. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        ArrayList<Song> playlist = cache.getPlaylist();
        if (repeatMode == 1) {
            play();
        } else if (repeatMode == 2 || playlist.indexOf(cache.getCurrentSong()) < playlist.size() - 1) {
            step(1);
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        cache.setPlaying(false);
        callback().onPlayError();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }
}
