/*
 * Runs the splash screen. On the first resume it flips the logo in, then shows the app name and a
 * spinner, waits two seconds, and loads the media library on a LoadingTask. When loading finishes,
 * it opens MainActivity. Before any of that, onCreate styles the views, initialises the app,
 * stores the chosen language and starts the music service. The started and animating flags make
 * the sequence run once per instance, and onDestroy drops both the pending wait and the load. Back
 * presses are swallowed for the whole screen.
 */
package free.mt.music.wood;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import free.mt.music.wood.theme.view.ProgressBarCirc;

import java.util.Locale;

import unnamed.Preferences;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.ActivityNavigator;
import unnamed.StringUtils;
import unnamed.DoneCallback;
import unnamed.LoadingTask;
import unnamed.LoadingListener;

public class ActivitySPL extends FragmentActivity {

    public static final String TAG = ActivitySPL.class.getSimpleName();
    private ImageView logoImage;
    private ProgressBarCirc progressBar;
    private LoadingTask loadingTask;
    private Handler handler = new Handler();
    private TextView appNameText;
    private TextView copyrightText;
    private TextView versionText;
    private boolean started;
    private boolean animating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initialized = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBarCirc) findViewById(R.id.progressBar1);
        copyrightText = (TextView) findViewById(R.id.tv_copyright);
        versionText = (TextView) findViewById(R.id.tv_version);
        appNameText = (TextView) findViewById(R.id.tv_app_name);

        View root = findViewById(R.id.layout_root);
        root.setBackgroundColor(accentColor);

        logoImage = (ImageView) findViewById(R.id.img_logo);

        copyrightText.setTypeface(secondaryTypeface);
        versionText.setTypeface(secondaryTypeface);
        appNameText.setTypeface(secondaryTypeface);

        progressBar.setVisibility(View.INVISIBLE);
        appNameText.setVisibility(View.INVISIBLE);
        
        versionText.setText(String.format(getString(R.string.info_version_format), AppUtils.getVersionName(this)));
        // Turns app logging off from here on.
        AppLogger.setEnabled(false);
        
        appInitializer.init(this);
        applyLanguage();
        startMusicService();

        Preferences.markLaunched(this, true);
    }

    /**
     * Picks an index into languageCodes. If a language is stored, it is matched by code; otherwise
     * the device country is matched against countryCodes. Both arrays are read at the indices of
     * list_languages. The last match wins, and with no match index 0 is used, so a language is
     * written whenever the array resource is present.
     */
    private void applyLanguage() {
        String[] languages = getResources().getStringArray(R.array.list_languages);
        if (languages != null) {
            int length = languages.length;
            int selectedIndex = 0;
            String country = Locale.getDefault().getCountry();
            String selectedLanguage = Preferences.getLanguage(this);
            boolean hasLanguage = !StringUtils.isEmpty(selectedLanguage);
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    if (hasLanguage) {
                        if (selectedLanguage.equalsIgnoreCase(languageCodes[i])) {
                            selectedIndex = i;
                        }
                    } else {
                        if (country != null && country.equalsIgnoreCase(countryCodes[i])) {
                            selectedIndex = i;
                        }
                    }
                }
            }
            Preferences.setLanguage(this, languageCodes[selectedIndex]);
        }
    }

    private void openMain() {
        runWithCallback(new DoneCallback() {
            @Override public void onDone() {
                Intent intent = new Intent(ActivitySPL.this, MainActivity.class);
                ActivityNavigator.navigate(ActivitySPL.this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, intent);
            }
        });
    }

    public void startLoading() {
        loadingTask = new LoadingTask(new LoadingListener() {
            @Override public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            // Loads run in this order: songs, albums, artists, genres and playlists, then
            // sortData, then folders, favorites, recents and config.
            @Override public void onLoad() {
                appInitializer.loadSongs(ActivitySPL.this);
                appInitializer.loadAlbums(ActivitySPL.this);
                appInitializer.loadArtists(ActivitySPL.this);
                appInitializer.loadGenres(ActivitySPL.this);
                appInitializer.loadPlaylists(ActivitySPL.this);
                appInitializer.sortData();
                appInitializer.loadFolders(ActivitySPL.this);
                appInitializer.loadFavorites(ActivitySPL.this);
                appInitializer.loadRecents(ActivitySPL.this);
                appInitializer.loadConfig(ActivitySPL.this);
            }

            // Hides the spinner and moves on to MainActivity once every load above has finished.
            @Override public void onFinish() {
                progressBar.setVisibility(View.INVISIBLE);
                // open main activity
                openMain();
            }
        });
        loadingTask.execute();
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed startLoading if the screen goes away during the wait, and a
        // running load, so that only a new instance opens main.
        handler.removeCallbacksAndMessages(null);
        if (loadingTask != null) {
            loadingTask.cancel(true);
        }
    }

    private void animateLogo(final DoneCallback callback) {
        // If the flag is already set, the animation is skipped and the callback runs at once.
        if (!animating) {
            animating = true;
            progressBar.setVisibility(View.INVISIBLE);
            // The logo starts turned to -180° about its vertical axis and rotates to 0 over 1000
            // ms, easing in and out.
            logoImage.setRotationY(-180f);
            AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
            ViewPropertyAnimator propertyAnimator = logoImage.animate().rotationY(0).setDuration(1000).setInterpolator(interpolator);
            propertyAnimator.setListener(new Animator.AnimatorListener() {
                // A cancel is followed by an end; the callback runs once.
                private boolean cancelled;

                @Override public void onAnimationStart(Animator animation) {
                }

                @Override public void onAnimationRepeat(Animator animation) {
                }

                @Override public void onAnimationEnd(Animator animation) {
                    if (callback != null && !cancelled) {
                        callback.onDone();
                    }
                }

                // The callback runs here on cancel, and the flag then stops onAnimationEnd from
                // running it a second time.
                @Override public void onAnimationCancel(Animator animation) {
                    if (callback != null) {
                        callback.onDone();
                    }
                    cancelled = true;
                }
            });
            propertyAnimator.start();
        } else if (callback != null) {
            callback.onDone();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The started flag stops later resumes, such as coming back from the background, from
        // replaying the animation and the load.
        if (!started) {
            started = true;
            animateLogo(new DoneCallback() {
                @Override public void onDone() {
                    progressBar.setVisibility(View.VISIBLE);
                    appNameText.setVisibility(View.VISIBLE);
                    // The spinner and app name appear first, and loading starts 2000 ms after the
                    // logo animation is done.
                    handler.postDelayed(new Runnable() {
                        @Override public void run() {
                            startLoading();
                        }
                    }, 2000);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        switch (keyCode) {
            // Back is consumed and ignored, so the key cannot close the splash before MainActivity
            // opens.
            case KeyEvent.KEYCODE_BACK: {
                processed = true;
                break;
            }
        }
        if (!processed) {
            processed = processed || super.onKeyDown(keyCode, event);
        }
        return processed;
    }
}
