/*
 * Shows one of the eight lists of the shared AppInitializer at a time, chosen by the category
 * spinner, and rebuilds the list on every resume and every spinner change. Tapping a song copies
 * the shown list into AudioEffectCache as the playlist, makes the song current, asks MusicService
 * to play and opens ActivityMusPlayer; the menu opens the equalizer and scan screens.
 */
package free.mt.music.wood;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityNavigator;
import unnamed.AudioEffectCache;
import unnamed.PresetSpinnerAdapter;
import unnamed.Song;

/**
 * Library screen: the lists that the splash loaded, one category at a time. A tap on a song plays
 * the shown list from it and opens the player.
 */
public class MainActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {

    public static final String TAG = MainActivity.class.getSimpleName();
    private Spinner categorySpinner;
    private ListView listView;
    private List<?> shownList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        categorySpinner = (Spinner) findViewById(R.id.list_category);
        // Spinner positions follow R.array.list_categories, and refresh maps them onto its lists
        // array by the same index.
        categorySpinner.setAdapter(new PresetSpinnerAdapter(this, R.layout.item_preset_name,
                getResources().getStringArray(R.array.list_categories), regularTypeface));
        categorySpinner.setOnItemSelectedListener(this);
        listView = (ListView) findViewById(R.id.list_items);
        listView.setOnItemClickListener(this);
        setupCommonViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each resume so lists that changed while another screen was open show up.
        refresh();
    }

    /** Shows the list of the chosen category, in the order of R.array.list_categories. */
    private void refresh() {
        // The order must match R.array.list_categories: position 0 shows songs, 4 playlists, 7
        // recents.
        List<?>[] lists = {appInitializer.songs, appInitializer.albums, appInitializer.artists, appInitializer.genres,
                appInitializer.playlists, appInitializer.folders, appInitializer.favorites, appInitializer.recents};
        shownList = lists[categorySpinner.getSelectedItemPosition()];
        // The adapter gets an array copy, while shownList keeps the list itself so onItemClick can
        // look rows up by position.
        listView.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, shownList.toArray()));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        refresh();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The cast is unchecked: a list whose tapped item is a Song is taken to hold only songs.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = shownList.get(position);
        // Rows of the name lists are strings, so tapping an album, artist, genre, playlist or
        // folder does nothing.
        if (item instanceof Song) {
            // A copy becomes the playlist, so MusicService steps through the rows shown now,
            // whatever later happens to the library list.
            AudioEffectCache.getInstance().setPlaylist(new ArrayList<Song>((List<Song>) shownList));
            // The service is told to play only when the cache's play returns true, but the player
            // screen opens either way.
            if (AudioEffectCache.getInstance().play((Song) item)) {
                sendAction(".action.PLAY");
            }
            Intent intent = new Intent(this, ActivityMusPlayer.class).putExtra("type", true);
            ActivityNavigator.navigate(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_equalizer: {
                ActivityNavigator.navigate(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, new Intent(this, ActivityEq.class));
                break;
            }
            case R.id.action_scan: {
                ActivityNavigator.navigate(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, new Intent(this, ActivityScan.class));
                break;
            }
        }
        // Both handled items still fall through to super, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
}
