/*
 * Base class for every test. Before each test it resets shared state, and it fills MediaStore
 * through the content resolver. Its helpers drive the screens and advance the main looper. Service
 * intents are not run by the framework on their own: deliverServiceIntents takes each one and
 * calls onStartCommand on a single MusicService. Any action that sends one must therefore be
 * followed by that call, which is why the clicking helpers deliver and idle straight away.
 */
package free.mt.music.wood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import unnamed.AudioEffectCache;

/**
 * The host for every test: the MediaStore stand-in as the only data source, background loads run
 * at once, and the intents that the screens send to MusicService delivered to one service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    /**
     * The same singleton the app uses; state left by one test would carry into the next, hence the
     * resets in setUpHost.
     */
    protected AudioEffectCache cache = AudioEffectCache.getInstance();
    private ServiceController<MusicService> service;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Runs AsyncTask background work on the calling thread, so a load has finished by the time
        // the call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FragmentActivity.appInitializer is static and outlives a test, so its data is cleared
        // first.
        FragmentActivity.appInitializer.clearData();
        cache.setPlaylist(new ArrayList<>());
        cache.setCallback(null);
        cache.setMediaPlayer(null, null, null, null, null);
        cache.setPlaying(false);
    }

    /** Adds a music file to MediaStore and a playable file of that duration to the media host. */
    protected void addSong(String title, String artist, long albumId, int duration, boolean favorite) {
        // The folder is named after the album id, so songs that share an album also share a
        // folder.
        String path = "/sdcard/Music/" + albumId + "/" + title + ".mp3";
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("album_id", albumId);
        values.put("album", "Album " + albumId);
        values.put("duration", duration);
        values.put("_data", path);
        values.put("is_favorite", favorite ? 1 : 0);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Registers the path with the given duration; the second MediaInfo argument is the
        // preparation delay, here 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /** Loads three songs, shows them in MainActivity and taps the one at the index. */
    protected ActivityMusPlayer playFromLibrary(int index) {
        addSong("A", "Ann", 1, 60000, false);
        addSong("B", "Bob", 1, 120000, false);
        addSong("C", "Cy", 2, 90000, false);
        // Loads the library directly rather than through the splash, so MainActivity finds the
        // songs already there.
        FragmentActivity.appInitializer.loadSongs(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list_items);
        // The tap makes MainActivity start the player screen, and the intent it sent is then built
        // into a real activity.
        shadowOf(list).performItemClick(index);
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityMusPlayer player = Robolectric.buildActivity(ActivityMusPlayer.class, next).setup().get();
        // The tap also sends service intents; delivering them here starts the song before the
        // caller checks anything.
        deliverServiceIntents();
        return player;
    }

    protected String text(ActivityMusPlayer player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    protected void click(ActivityMusPlayer player, int id) {
        player.findViewById(id).performClick();
        deliverServiceIntents();
    }

    /** Hands every service intent sent so far to MusicService, then runs what is due. */
    protected void deliverServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The first intent creates the service, and later ones reuse it, so one service
            // instance lives for the whole test.
            if (service == null) {
                service = Robolectric.buildService(MusicService.class, intent).create();
            }
            // Called for the first intent too, because create alone does not run onStartCommand.
            service.get().onStartCommand(intent, 0, 1);
            // Idling after each intent lets the callbacks it posts run before the next intent is
            // handled.
            idle(0);
        }
    }

    protected void idle(long millis) {
        // Advances the main looper's clock by the given time and runs every task due by then; 0
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
