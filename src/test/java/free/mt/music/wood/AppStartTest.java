/*
 * Drives the launch flow. The launcher intent starts ActivitySPL, the main looper is advanced past
 * its waits, and MainActivity is built from the very intent the splash sent, so the library the
 * splash loaded is what gets listed. A second test holds the background loads back to show that a
 * recreated splash opens the main screen only once. A third checks which language the splash
 * stores under different device locales.
 */
package free.mt.music.wood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.Preferences;

public class AppStartTest extends AppTestBase {

    /** The launcher's screen flips, waits, loads the library and opens MainActivity with it. */
    @Test
    public void launcherStartsSplashThatOpensMainWithSortedLibrary() {
        // With a French default locale the splash picks fr, which the configuration assertion
        // below checks.
        Locale.setDefault(Locale.FRANCE);
        // Three songs on two album ids, and only the second is a favorite. That gives one favorite
        // and two albums, plus two folders, since addSong puts the album id in the path.
        addSong("Zebra Song", "Ann", 1, 180000, false);
        addSong("apple Song", "Bob", 2, 200000, true);
        addSong("Middle Song", "Ann", 1, 240000, false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivitySPL splash = Robolectric.buildActivity(ActivitySPL.class, launch).setup().get();
        idle(1000);
        idle(2000);
        // This is the intent the splash sent, so MainActivity gets whatever extras the splash put
        // in it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListAdapter list = ((ListView) main.findViewById(R.id.list_items)).getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            shown.append(list.getItem(i)).append('\n');
        }
        System.out.print("MainActivity lists:\n" + shown);
        // Plain String order would put "apple" after the capitalized titles, so this order shows a
        // case-insensitive sort.
        assertEquals("apple Song - Bob\nMiddle Song - Ann\nZebra Song - Ann\n", shown.toString());
        assertEquals(2, FragmentActivity.appInitializer.albums.size());
        assertEquals(1, FragmentActivity.appInitializer.favorites.size());
        assertEquals(2, FragmentActivity.appInitializer.folders.size());
    }

    /** A splash recreated while the library loads opens main once, from the new screen. */
    @Test
    public void recreatedSplashOpensMainOnce() {
        ArrayList<Runnable> loads = new ArrayList<>();
        // Background runnables are collected instead of run, so both splash instances start their
        // loads before either finishes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<ActivitySPL> splash = Robolectric.buildActivity(ActivitySPL.class).setup();
        idle(3000);
        splash.recreate();
        idle(3000);
        // One queued load for each splash instance, the original and the recreated one.
        assertEquals(2, loads.size());
        loads.forEach(Runnable::run);
        idle(0);
        int opened = 0;
        // Each call removes one intent, so the loop counts every activity that either instance
        // started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            opened++;
        }
        assertEquals(1, opened);
    }

    /** A stored language wins; else the device country picks it; with no match the first is used. */
    @Test
    public void splashChoosesLanguage() {
        // A US default would not lead to French, so keeping fr shows that the stored value wins
        // over the device.
        Locale.setDefault(Locale.US);
        Preferences.setLanguage(app, "fr");
        Robolectric.buildActivity(ActivitySPL.class).create();
        assertEquals("fr", Preferences.getLanguage(app));

        Preferences.setLanguage(app, null);
        Locale.setDefault(Locale.FRANCE);
        Robolectric.buildActivity(ActivitySPL.class).create();
        assertEquals("fr", Preferences.getLanguage(app));

        Preferences.setLanguage(app, null);
        Locale.setDefault(Locale.JAPAN);
        Robolectric.buildActivity(ActivitySPL.class).create();
        assertEquals("en", Preferences.getLanguage(app));
    }
}
