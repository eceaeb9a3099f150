/*
 * Fills the song page from the cache's current song: title, artist and album art loaded by
 * Universal Image Loader with the host's options. refresh can run again as the song changes and
 * does nothing before the view exists or while no song is current.
 */
package free.mt.music.wood.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import free.mt.music.wood.ActivityMusPlayer;
import free.mt.music.wood.R;

import unnamed.AudioEffectCache;
import unnamed.Song;

/**
 * The player's song page: album art, title and artist of the current song.
 */
public class FragPlayListenMscPlay extends Fragment {

    /**
     * The song's album id is appended to this MediaStore album-art base, e.g. album 12 gives the
     * base followed by 12.
     */
    private static final String ALBUM_ART = "content://media/external/audio/albumart/";
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_play_song, container, false);
        refresh();
        return root;
    }

    /** Reads the current song again. */
    public void refresh() {
        Song song = AudioEffectCache.getInstance().getCurrentSong();
        if (root != null && song != null) {
            ((TextView) root.findViewById(R.id.tv_title)).setText(song.getTitle());
            ((TextView) root.findViewById(R.id.tv_artist)).setText(song.getArtist());
            // The host must be an ActivityMusPlayer, whose imageOptions configure the load.
            ImageLoader.getInstance().displayImage(ALBUM_ART + song.getAlbumId(), (ImageView) root.findViewById(R.id.img_album),
                    ((ActivityMusPlayer) getActivity()).imageOptions);
        }
    }
}
