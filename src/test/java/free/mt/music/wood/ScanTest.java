/*
 * Drives a library rescan under Robolectric. The scan menu item on the main screen starts
 * ActivityScan, and the scan's AsyncTask work is caught in a list instead of run, so the test
 * decides when the scan ends. While that work waits, back is refused with a loading toast. Once it
 * runs, the main list shows only the song added after the scan screen opened, and back then closes
 * the scan screen.
 */
package free.mt.music.wood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ScanTest extends AppTestBase {

    /** After 5 s the rescan reloads the library; back is refused until it is done. */
    @Test
    public void rescanReloadsLibraryAndRefusesBackWhileScanning() {
        List<Runnable> background = new ArrayList<>();
        // Background steps are only queued here, so the scan cannot finish until the test runs
        // background.get(0) itself.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        addSong("Old", "Ann", 1, 60000, false);
        FragmentActivity.appInitializer.loadSongs(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_scan);
        ActivityScan scan = Robolectric.buildActivity(ActivityScan.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The old song is removed and a new one added after the scan screen opens but before its
        // task runs. A list holding "New - Bob" alone can therefore only have come from the
        // rescan, not from the earlier loadSongs.
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        addSong("New", "Bob", 2, 60000, false);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        idle(5000);
        assertEquals(1, background.size());
        assertTrue(scan.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(scan.isFinishing());
        assertEquals(app.getString(R.string.info_loading), ShadowToast.getTextOfLatestToast());

        background.get(0).run();
        idle(0);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.layout_scan_done).getVisibility());
        // The main list is read only after a pause and resume, since that is when the test expects
        // the reloaded songs to appear.
        main.pause().resume();
        ListView list = (ListView) main.get().findViewById(R.id.list_items);
        assertEquals(1, list.getCount());
        assertEquals("New - Bob", list.getItemAtPosition(0).toString());
        scan.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(scan.isFinishing());
    }
}
