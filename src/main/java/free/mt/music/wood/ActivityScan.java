/*
 * Rescans the media library. Five seconds after creation it clears the app's data, then reloads
 * songs, albums, artists, genres, playlists, folders, favorites and recents on a LoadingTask. A
 * cloud layout shows while the task runs and a done layout afterwards. The scanning flag ties the
 * steps together: it blocks a second scan, and it makes back show a loading message instead of
 * closing. onDestroy drops the pending start and cancels a running task.
 */
package free.mt.music.wood;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import free.mt.music.wood.theme.viewscan.ViewRadarScan;

import unnamed.LoadingTask;
import unnamed.LoadingListener;

public class ActivityScan extends FragmentActivity {

    public static final String TAG = ActivityScan.class.getSimpleName();
    private ViewRadarScan radarView;
    private Handler handler = new Handler();
    private LoadingTask scanTask;
    private TextView scanningText;
    private TextView doneText;
    private LinearLayout cloudLayout;
    private LinearLayout doneLayout;
    private boolean scanning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // turn on activity back button
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);

        // set title
        getActionBar().setTitle(R.string.title_scan_media);

        setContentView(R.layout.activity_scan_media);
        radarView = (ViewRadarScan) findViewById(R.id.img_scan);
        radarView.setColors(getResources().getColor(R.color.from_color_scan), getResources().getColor(R.color.to_color_scan));

        scanningText = (TextView) findViewById(R.id.tv_scanning);
        scanningText.setTypeface(secondaryTypeface);
        doneText = (TextView) findViewById(R.id.tv_done);
        doneText.setTypeface(secondaryTypeface);
        cloudLayout = (LinearLayout) findViewById(R.id.layout_cloud);
        doneLayout = (LinearLayout) findViewById(R.id.layout_scan_done);
        
        // Until this delay fires, scanning is still false, so back closes the screen without any
        // scan.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                startScan();
            }
        }, 5000);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    public void startScan() {
        // A call while a scan is running is ignored.
        if (!scanning) {
            scanning = true;
            scanTask = new LoadingTask(new LoadingListener() {
                @Override public void onStart() {
                    cloudLayout.setVisibility(View.VISIBLE);
                    doneLayout.setVisibility(View.GONE);
                }

                @Override public void onLoad() {
                    // Clears the existing data first, so the loads below start from empty lists.
                    appInitializer.clearData();
                    appInitializer.loadSongs(ActivityScan.this);
                    appInitializer.loadAlbums(ActivityScan.this);
                    appInitializer.loadArtists(ActivityScan.this);
                    appInitializer.loadGenres(ActivityScan.this);
                    appInitializer.loadPlaylists(ActivityScan.this);
                    appInitializer.sortData();
                    appInitializer.loadFolders(ActivityScan.this);
                    appInitializer.loadFavorites(ActivityScan.this);
                    appInitializer.loadRecents(ActivityScan.this);
                }

                @Override public void onFinish() {
                    cloudLayout.setVisibility(View.GONE);
                    doneLayout.setVisibility(View.VISIBLE);
                    // Clearing the flag here is what lets back close the screen again.
                    scanning = false;
                }
            });
            scanTask.execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                handleBack();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                handleBack();
                processed = true;
                break;
            }
        }
        if (!processed) {
            processed = processed || super.onKeyDown(keyCode, event);
        }
        return processed;
    }

    private void handleBack() {
        // During a scan, both the up arrow and the back key only show the loading message.
        if (scanning) {
            showMessage(R.string.info_loading);
        } else {
            finish();
        }
    }
}
