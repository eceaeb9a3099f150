/*
 * Checks ActivityLocalPlay, the screen an audio VIEW intent reaches. The manifest routes the
 * intent to it; it plays the file under its decoded name, shows times as mm:ss, and swaps the play
 * button's picture whenever the playing state changes. Intents it cannot use, and files it cannot
 * open, close the screen.
 */
package free.mt.music.wood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class LocalPlayTest extends AppTestBase {

    /**
     * The %20 has to be decoded, so the title reads "My Song.mp3".
     */
    private final Uri song = Uri.parse("file:///sdcard/Download/My%20Song.mp3");

    private ActivityLocalPlay open(Uri uri, String type) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        return Robolectric.buildActivity(ActivityLocalPlay.class, view).setup().get();
    }

    private int picture(Button button) {
        // The drawable resource the background came from tells which picture the button shows.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /** Another app's audio file plays: title, play/pause picture and time. */
    @Test
    public void viewIntentForAudioFilePlaysIt() {
        // Registers 125000 ms for this URI, which the screen shows as 02:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song), new ShadowMediaPlayer.MediaInfo(125000, 0));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(song, "audio/mpeg");
        assertEquals(ActivityLocalPlay.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActivityLocalPlay screen = open(song, "audio/mpeg");
        idle(0);
        Button play = (Button) screen.findViewById(R.id.btn_play);
        assertEquals("My Song.mp3", ((TextView) screen.findViewById(R.id.tv_songs)).getText().toString());
        assertEquals("02:05", ((TextView) screen.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals(R.drawable.ic_pause_white_36dp, picture(play));

        // Three seconds of playback move the shown position to 00:03.
        idle(3000);
        assertEquals("00:03", ((TextView) screen.findViewById(R.id.tv_current_time)).getText().toString());
        play.performClick();
        assertEquals(R.drawable.ic_play_arrow_white_36dp, picture(play));
        play.performClick();
        assertEquals(R.drawable.ic_pause_white_36dp, picture(play));
        // Running past the end completes playback, which brings back the play picture.
        idle(125000);
        assertEquals(R.drawable.ic_play_arrow_white_36dp, picture(play));
    }

    /** A non-audio type closes the screen; a file that can't be opened, or no action, shows the error and closes. */
    @Test
    public void badIntentOrFileClosesScreen() {
        assertTrue(open(song, "text/plain").isFinishing());
        // Nothing is registered for this path, so opening it fails and the error toast appears.
        assertTrue(open(Uri.parse("file:///sdcard/missing.mp3"), "audio/mpeg").isFinishing());
        assertEquals(app.getString(R.string.info_playing_error), ShadowToast.getTextOfLatestToast());
        // An explicit intent with no action and no data.
        ActivityLocalPlay noAction = Robolectric.buildActivity(ActivityLocalPlay.class, new Intent(app, ActivityLocalPlay.class)).setup().get();
        assertTrue(noAction.isFinishing());
    }
}
