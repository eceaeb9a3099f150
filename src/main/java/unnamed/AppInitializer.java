/*
 * Holds the media library as public lists that screens read directly, filled from the external
 * MediaStore by the load methods. Each loader appends to its list rather than replacing it, so a
 * reload needs clearData first or entries repeat. loadFolders and loadRecents work from songs, so
 * loadSongs must run before them. sortData orders songs, albums, artists, genres and playlists,
 * and leaves folders, favorites and recents in load order.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * The media library that the screens show, read from MediaStore.
 */
public class AppInitializer {

    /**
     * Keeps only rows whose IS_MUSIC column is non-zero.
     */
    private static final String MUSIC = MediaStore.Audio.Media.IS_MUSIC + " != 0";
    public final ArrayList<Song> songs = new ArrayList<Song>();
    public final ArrayList<String> albums = new ArrayList<String>();
    public final ArrayList<String> artists = new ArrayList<String>();
    public final ArrayList<String> genres = new ArrayList<String>();
    public final ArrayList<String> playlists = new ArrayList<String>();
    public final ArrayList<String> folders = new ArrayList<String>();
    public final ArrayList<Song> favorites = new ArrayList<Song>();
    public final ArrayList<Song> recents = new ArrayList<Song>();

    /** Sets up ImageLoader once. */
    public void init(Context context) {
        // ImageLoader is a process-wide singleton initialised once; later calls skip the init.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public void loadSongs(Context context) {
        querySongs(context, MUSIC, songs);
    }

    public void loadAlbums(Context context) {
        queryNames(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaStore.Audio.Albums.ALBUM, albums);
    }

    public void loadArtists(Context context) {
        queryNames(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Artists.ARTIST, artists);
    }

    public void loadGenres(Context context) {
        queryNames(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, MediaStore.Audio.Genres.NAME, genres);
    }

    public void loadPlaylists(Context context) {
        queryNames(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists.NAME, playlists);
    }

    /** The distinct folders of the loaded songs. */
    public void loadFolders(Context context) {
        // Parent directories of the song paths, each added once in the order songs are met;
        // contains scans the whole list each time.
        for (Song song : songs) {
            String folder = new File(song.getPath()).getParent();
            if (folder != null && !folders.contains(folder)) {
                folders.add(folder);
            }
        }
    }

    public void loadFavorites(Context context) {
        // The loadSongs query narrowed to rows marked favourite.
        querySongs(context, MUSIC + " AND " + MediaStore.Audio.Media.IS_FAVORITE + " = 1", favorites);
    }

    /** The recently played ids from Preferences, as loaded songs, the newest first. */
    public void loadRecents(Context context) {
        // Preferences holds ids separated by commas; each is matched against the loaded songs, so
        // an id with no loaded song is left out.
        for (String id : Preferences.getRecents(context).split(",")) {
            for (Song song : songs) {
                if (String.valueOf(song.getId()).equals(id)) {
                    recents.add(song);
                }
            }
        }
    }

    /** Songs by title, the name lists by name. */
    public void sortData() {
        Collections.sort(songs, new Comparator<Song>() {
            @Override public int compare(Song a, Song b) {
                // Titles compare without regard to case, so "apple" sorts before "Banana".
                return String.CASE_INSENSITIVE_ORDER.compare(a.getTitle(), b.getTitle());
            }
        });
        Collections.sort(albums, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(artists, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(genres, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(playlists, String.CASE_INSENSITIVE_ORDER);
    }

    public void clearData() {
        songs.clear();
        albums.clear();
        artists.clear();
        genres.clear();
        playlists.clear();
        folders.clear();
        favorites.clear();
        recents.clear();
    }

    /** Applies the saved language to the app's resources. */
    public void loadConfig(Context context) {
        String language = Preferences.getLanguage(context);
        if (!StringUtils.isEmpty(language)) {
            Resources resources = context.getApplicationContext().getResources();
            Configuration config = resources.getConfiguration();
            // Only a language is set, with no country, e.g. "fr" gives new Locale("fr").
            config.setLocale(new Locale(language));
            // Updates the application's resources, so screens created afterwards load text in that
            // language.
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    private void querySongs(Context context, String selection, ArrayList<Song> list) {
        // This column order fixes the cursor indexes below: 0 id, 1 title, 2 artist, 3 album id, 4
        // duration, 5 file path.
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection, null, null);
        // A null cursor leaves the list unchanged.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3),
                        cursor.getLong(4), cursor.getString(5)));
            }
            cursor.close();
        }
    }

    private void queryNames(Context context, Uri uri, String column, ArrayList<String> list) {
        // Reads one column from every row of the table, with no selection or sort order.
        Cursor cursor = context.getContentResolver().query(uri, new String[] {column}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            cursor.close();
        }
    }
}
