/*
 * Shows the now-playing screen: play, next and previous buttons, a 0–100 seek slider, elapsed and
 * total time, repeat and shuffle toggles, and a two-page pager with a playlist page and a song
 * page. It reads the playlist and current song from the shared AudioEffectCache. User commands go
 * out as action strings through the sendAction helpers. Playback events come back through the
 * PlayerCallback methods, which onCreate registers. While a track is being prepared, a spinner
 * takes the place of the content area. A banner ad may load; until it does, the control bar is
 * pinned to the bottom of the screen in the ad's place.
 */
package free.mt.music.wood;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import free.mt.music.wood.fragments.FragListSongPlay;
import free.mt.music.wood.fragments.FragPlayListenMscPlay;
import free.mt.music.wood.theme.view.CustomSliderView;
import free.mt.music.wood.theme.view.IndicLinePage;
import free.mt.music.wood.theme.view.MaterialDsgnIconView;
import free.mt.music.wood.theme.view.ProgressBarCirc;

import java.util.ArrayList;

import unnamed.AudioEffectCache;
import unnamed.Song;
import unnamed.Preferences;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.ActivityNavigator;
import unnamed.TabPagerAdapter;
import unnamed.PlayerCallback;

public class ActivityMusPlayer extends FragmentActivity implements View.OnClickListener, PlayerCallback {

    public static final String TAG = ActivityMusPlayer.class.getSimpleName();
    /**
     * Refreshed from the cache on each play state change; the seek slider and onProgressChanged
     * both scale against its duration.
     */
    public Song currentSong;
    /**
     * Built once in onCreate and released in onDestroy. It caches images in memory and on disk and
     * shows the default record image while loading.
     */
    public DisplayImageOptions imageOptions;
    private MaterialDsgnIconView nextButton;
    private MaterialDsgnIconView prevButton;
    private MaterialDsgnIconView playButton;
    private CustomSliderView seekBar;
    private ImageView repeatButton;
    private ImageView shuffleButton;
    private TextView currentTimeText;
    private TextView durationText;
    private ArrayList<Song> playlist;
    private ViewPager viewPager;
    private IndicLinePage indicator;
    private TabPagerAdapter pagerAdapter;
    private ProgressBarCirc progressBar;
    private RelativeLayout controlLayout;
    private LinearLayout contentLayout;
    /**
     * Comes from the "type" boolean extra. When it is false, which includes when the extra is
     * absent, goBack opens MainActivity instead of just finishing.
     */
    private boolean finishOnBack;
    /**
     * Page titles, kept in the same order as the fragments list handed to the pager adapter.
     */
    private ArrayList<String> titles = new ArrayList<String>();
    private ShapeDrawable playButtonBackground;
    private AdView adView;
    /**
     * While no ad shows, adLayoutParams pins the control bar to the parent bottom.
     * controlLayoutParams holds the bar's own layout params, which are put back once an ad is
     * visible.
     */
    private RelativeLayout.LayoutParams adLayoutParams;
    private RelativeLayout.LayoutParams controlLayoutParams;
    private RelativeLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // turn on activity back button
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_music_player);

        // retrieve arguments
        Intent extra = getIntent();
        if (extra != null) {
            finishOnBack = extra.getBooleanExtra("type", false);
        }

        appInitializer.init(this);

        playlist = AudioEffectCache.getInstance().getPlaylist();
        currentSong = AudioEffectCache.getInstance().getCurrentSong();
        // With no playlist or no current song there is nothing to show, so the screen leaves at
        // once. None of the views, listeners or the callback below are set up in that case.
        if (playlist == null || playlist.size() == 0 || currentSong == null) {
            goBack();
            return;
        }

        updateActionBarTitle();
        setupPlayerTheme();
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_rec_music_default)
                                                        .resetViewBeforeLoading(false)
                                                        .cacheInMemory(true)
                                                        .cacheOnDisk(true)
                                                        .considerExifParams(true)
                                                        .build();


        // view pager indicator
        viewPager = (ViewPager) findViewById(R.id.pager);
        indicator = (IndicLinePage) findViewById(R.id.indicator);
        indicator.setUnselectedColor(colorUnselected);
        indicator.setSelectedColor(colorSelected);

        progressBar = (ProgressBarCirc) findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.VISIBLE);
        controlLayout = (RelativeLayout) findViewById(R.id.layout_control);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);

        currentTimeText = (TextView) findViewById(R.id.tv_current_time);
        currentTimeText.setTypeface(typeface);
        durationText = (TextView) findViewById(R.id.tv_duration);
        durationText.setTypeface(typeface);

        setupControls();

        seekBar = (CustomSliderView) findViewById(R.id.seekBar1);
        seekBar.setBackgroundColor(colorSelected);
        seekBar.setOnValueChangedListener(new CustomSliderView.OnValueChangedListener() {
            @Override public void onValueChanged(int value) {
                if (currentSong != null) {
                    // Maps the 0–100 slider value to milliseconds; for example, 50 on a 240000 ms
                    // song seeks to 120000 ms.
                    int seekTime = (int) ((value * currentSong.getDuration()) / 100f);
                    seekTo(seekTime);
                }
            }
        });

        shuffleButton = (ImageView) findViewById(R.id.cb_shuffle);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                boolean shuffleOn = Preferences.isShuffleOn(ActivityMusPlayer.this);
                Preferences.setShuffleOn(ActivityMusPlayer.this, !shuffleOn);
                // Reads the preference back after writing it, so both the icon and the broadcast
                // flag follow the stored value. The last setIconState argument is true when
                // shuffle is off.
                setIconState(R.id.cb_shuffle, accentColor, R.drawable.ic_shuffle_grey600_36dp, !Preferences.isShuffleOn(ActivityMusPlayer.this));
                sendActionWithFlag(".action.SHUFFLE", Preferences.isShuffleOn(ActivityMusPlayer.this));
            }
        });
        // The on look is applied at start only when shuffle is stored as on; otherwise the icon
        // stays as the layout draws it.
        if (Preferences.isShuffleOn(this)) {
            setIconState(R.id.cb_shuffle, accentColor, R.drawable.ic_shuffle_grey600_36dp, false);
        }

        repeatButton = (ImageView) findViewById(R.id.cb_repeat);
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                int mode = Preferences.getRepeatMode(ActivityMusPlayer.this) + 1;
                // Cycles the repeat mode 0 → 1 → 2 → 0. A stored value of 2 or more becomes 0 on
                // the next tap.
                mode = mode > 2 ? 0 : mode;
                Preferences.setRepeatMode(ActivityMusPlayer.this, mode);
                updateRepeatIcon();
                sendActionWithValue(".action.REPEAT", Preferences.getRepeatMode(ActivityMusPlayer.this));
            }
        });
        updateRepeatIcon();

        registerCallback(this);
        refreshPlaybackState();
        setupViewPager();
        startMusicService();
        setLoadingVisible(AudioEffectCache.getInstance().isPlaying());
        Preferences.markLaunched(this, true);

        setupAds();
    }

    private void updateRepeatIcon() {
        int repeatMode = Preferences.getRepeatMode(this);
        // Mode 0 is drawn with the off flag on the repeat-all icon, mode 1 as repeat-one on, and
        // mode 2 as repeat-all on. Any other value leaves the icon unchanged.
        if (repeatMode == 0) {
            setIconState(R.id.cb_repeat, accentColor, R.drawable.ic_repeat_all_grey600_36dp, true);
        } else if (repeatMode == 1) {
            setIconState(R.id.cb_repeat, accentColor, R.drawable.ic_repeat_one_grey600_36dp, false);
        } else if (repeatMode == 2) {
            setIconState(R.id.cb_repeat, accentColor, R.drawable.ic_repeat_all_grey600_36dp, false);
        }
    }

    private void updateActionBarTitle() {
        if (currentSong != null) {
            getActionBar().setTitle(currentSong.getTitle());
            getActionBar().setSubtitle(currentSong.getArtist());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_listen, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        playButtonBackground = null;
        imageOptions = null;
        if (titles != null) {
            titles.clear();
            titles = null;
        }
    }

    /**
     * Runs as a track starts preparing. It shows the spinner, rebuilds the options menu and
     * reloads the playlist page.
     */
    @Override public void onPreparing() {
        setLoadingVisible(true);
        supportInvalidateOptionsMenu();
        refreshPlaylist();
    }

    @Override public void onPrepared() {
        setLoadingVisible(false);
    }

    @Override public void onPlayStateChanged(boolean isPlaying) {
        // update play/pause button
        playButton.setText(Html.fromHtml(getString(isPlaying ? R.string.icon_pause : R.string.icon_play)));
        // Re-reads the current song from the cache, so the title, duration and song page follow
        // whichever track the player now holds.
        currentSong = AudioEffectCache.getInstance().getCurrentSong();
        if (currentSong != null) {
            durationText.setText(formatTime(currentSong.getDuration()));
        }
        updateActionBarTitle();
        refreshSongFragment(isPlaying);
    }

    /**
     * Shows the error, tells the service to stop, and drops the spinner so the controls come back.
     */
    @Override public void onPlayError() {
        showMessage(R.string.info_play_song_error);
        sendAction(".action.STOP");
        setLoadingVisible(false);
    }

    @Override public void onProgressChanged(int time) {
        // Zero ticks are ignored; the reset to 0:00 comes from onStopped instead. Example: 60000
        // ms into a 240000 ms song gives 0.25 × 100 = 25 on the slider.
        if (time > 0 && currentSong != null) {
            currentTimeText.setText(formatTime(time));
            int value = (int) (((float) time / currentSong.getDuration()) * 100f);
            seekBar.setValue(value);
        }
    }

    @Override public void onStopped() {
        playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
        seekBar.setValue(0);
        currentTimeText.setText(formatTime(0));
        durationText.setText(formatTime(0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                goBack();
                break;
            }
            case R.id.action_equalizer: {
                ActivityNavigator.navigate(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, new Intent(this, ActivityEq.class));
                break;
            }
        }
        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override public void onModeChanged() {
        updateRepeatIcon();
        setIconState(R.id.cb_shuffle, accentColor, R.drawable.ic_shuffle_grey600_36dp, !Preferences.isShuffleOn(this));
    }

    private void setupAds() {
        adContainer = (RelativeLayout) findViewById(R.id.layout_ad);

        adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Captured before the hideAd calls below swap in adLayoutParams. If it were read
        // afterwards, it would return the bottom-pinned params, and showAd could never restore the
        // bar's layout.
        controlLayoutParams = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();

        // ad
        if (AppUtils.shouldShowAds(this)) {
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.SMART_BANNER);

            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {
                @Override public void onAdLoaded() {
                    super.onAdLoaded();
                    showAd();
                }
            });
            // The ad container stays hidden until onAdLoaded fires, so a request that never loads
            // leaves no empty space.
            hideAd();

            adView.loadAd(adRequest);
        } else {
            hideAd();
        }
    }

    /**
     * Runs only from onAdLoaded. It shows the container and gives the control bar back its
     * original params.
     */
    private void showAd() {
        adContainer.setVisibility(View.VISIBLE);
        controlLayout.setLayoutParams(controlLayoutParams);
    }

    /**
     * Hides the container and pins the control bar to the bottom in its place.
     */
    private void hideAd() {
        adContainer.setVisibility(View.GONE);
        controlLayout.setLayoutParams(adLayoutParams);
    }

    private void setupViewPager() {
        // Order matters here. Index 0 must be the playlist page and index 1 the song page, because
        // refreshPlaylist and refreshSongFragment cast by position.
        Fragment frag = Fragment.instantiate(this, FragListSongPlay.class.getName(), null);
        fragments.add(frag);
        titles.add(getString(R.string.title_playlist));

        frag = Fragment.instantiate(this, FragPlayListenMscPlay.class.getName(), null);
        fragments.add(frag);
        titles.add(getString(R.string.title_song));

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the song page without a slide, and the indicator starts on the same index. The
        // offscreen limit keeps both pages alive across swipes.
        viewPager.setCurrentItem(1, false);        
        viewPager.setOffscreenPageLimit(2);
        indicator.setViewPager(viewPager, 1);
    }

    private void refreshPlaybackState() {
        try {
            // A session ID of 0 means there is no prepared player, and it keeps the spinner up. A
            // non-zero ID can only come from a non-null player, so the isPlaying call below always
            // has one.
            int sessionID = 0;
            MediaPlayer player = AudioEffectCache.getInstance().getMediaPlayer();
            if (player != null) {
                sessionID = player.getAudioSessionId();
            }

            if (sessionID != 0) {
                playButton.setText(Html.fromHtml(getString(player.isPlaying() ? R.string.icon_pause : R.string.icon_play)));
            }
            // on loading
            AppLogger.log(TAG, "===========>sessionId=" + sessionID);
            setLoadingVisible(sessionID == 0);
            durationText.setText(formatTime(currentSong.getDuration()));
        } catch (Exception e) {
            // Any failure while reading the player or the song is only logged, and the controls
            // keep their current state.
            e.printStackTrace();
        }
    }

    /**
     * Back to previous activity
     * 
     */
    private void goBack() {
        // Whichever path runs, the repeat-one and shuffle icon filters are cleared afterwards.
        if (!finishOnBack) {
            ActivityNavigator.navigate(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true, new Intent(this, MainActivity.class));
        } else {
            finish();
        }
        resetIconFilters();
    }

    private void refreshPlaylist() {
        FragListSongPlay frag = (FragListSongPlay) fragments.get(0);
        if (frag != null) {
            frag.refresh();
        }
    }

    private void refreshSongFragment(boolean playing) {
        FragPlayListenMscPlay frag = (FragPlayListenMscPlay) fragments.get(1);
        if (frag != null) {
            frag.refresh();
        }
    }

    /**
     * Show the loading indicator and hide the playing controller, or the reverse
     * 
     * @param visible true to show the loading indicator
     */
    private void setLoadingVisible(boolean visible) {
        // The content goes INVISIBLE rather than GONE, so it keeps its space in the layout while
        // the spinner shows.
        contentLayout.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Set click listener.
     * 
     */
    private void setupControls() {
        RelativeLayout playLayout = (RelativeLayout) findViewById(R.id.layout_play);
        playButton = (MaterialDsgnIconView) findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        
        nextButton = (MaterialDsgnIconView) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        prevButton = (MaterialDsgnIconView) findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(this);

        // An oval the size of height_button_play, filled with the accent color, becomes the round
        // background behind the play icon.
        int dim = getResources().getDimensionPixelOffset(R.dimen.height_button_play);
        playButtonBackground = new ShapeDrawable(new OvalShape());
        playButtonBackground.setIntrinsicHeight(dim);
        playButtonBackground.setIntrinsicWidth(dim);
        playButtonBackground.setBounds(new Rect(0, 0, dim, dim));
        playButtonBackground.getPaint().setColor(accentColor);
        playLayout.setBackgroundDrawable(playButtonBackground);
        
        nextButton.setTextColor(accentColor);
        prevButton.setTextColor(accentColor);
    }

    /* convert millisecond to mm:ss format */
    public String formatTime(long milliseconds) {
        // Works in whole seconds. For example, 125000 ms gives 125 s, so "2" and "5" are padded to
        // "02:05". Minutes are not capped, so 6000000 ms prints "100:00".
        long seconds = milliseconds / 1000;
        String min = String.valueOf(seconds / 60);
        String sec = String.valueOf(seconds % 60);

        if (min.length() < 2) {
            min = "0" + min;
        }

        if (sec.length() < 2) {
            sec = "0" + sec;
        }

        return min + ":" + sec;
    }

    public void playSong(Song song) {
        Song current = AudioEffectCache.getInstance().getCurrentSong();
        // Picking the song that is already current does nothing. Otherwise PLAY is sent only when
        // the cache accepted the new song.
        boolean sameSong = current != null && current.getId() == (song.getId());
        if (!sameSong) {
            if (AudioEffectCache.getInstance().play(song)) {
                sendAction(".action.PLAY");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_play: {
                sendAction(".action.TOGGLE_PLAYBACK");
                break;
            }
            case R.id.btn_next: {
                // The song page is refreshed before the skip command goes out.
                refreshSongFragment(false);
                sendAction(".action.NEXT");
                break;
            }
            case R.id.btn_prev: {
                refreshSongFragment(false);
                sendAction(".action.PREVIOUS");
                break;
            }
        }
    }

    public void resetIconFilters() {
        try {
            // Clears color filters left on the repeat-one and shuffle drawables; any failure is
            // only logged.
            getResources().getDrawable(R.drawable.ic_repeat_one_grey600_36dp).clearColorFilter();
            getResources().getDrawable(R.drawable.ic_shuffle_grey600_36dp).clearColorFilter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
       
        switch (keyCode) {
            // Back is always consumed and routed through goBack, so the default back handling
            // never runs for this key.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                processed = true;
                break;
        }
        if (!processed) {
            processed = processed || super.onKeyDown(keyCode, event);
        }
        return processed;
    }
}
