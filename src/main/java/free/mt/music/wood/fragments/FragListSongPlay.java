/*
 * Lists AudioEffectCache's playlist in a single-choice ListView whose activated row marks the
 * current song, and hands a tapped song to ActivityMusPlayer.playSong. refresh rebuilds the list
 * from the cache and can run again whenever the playlist or current song changes.
 */
package free.mt.music.wood.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import free.mt.music.wood.ActivityMusPlayer;

import java.util.ArrayList;

import unnamed.AudioEffectCache;
import unnamed.Song;

/**
 * The player's playlist page, with the current song marked. A tap plays the song.
 */
public class FragListSongPlay extends Fragment {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        // Single choice with the activated row layout lets setItemChecked highlight one row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The host must be an ActivityMusPlayer, or this cast fails.
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ActivityMusPlayer) getActivity()).playSong((Song) parent.getItemAtPosition(position));
            }
        });
        refresh();
        return listView;
    }

    /** Reads the playlist and the current song again. */
    public void refresh() {
        // Null until onCreateView has run, so an earlier refresh does nothing.
        if (listView != null) {
            ArrayList<Song> playlist = AudioEffectCache.getInstance().getPlaylist();
            listView.setAdapter(new ArrayAdapter<Song>(getActivity(), android.R.layout.simple_list_item_activated_1, playlist));
            // Checks the row whose song equals the current song under indexOf.
            listView.setItemChecked(playlist.indexOf(AudioEffectCache.getInstance().getCurrentSong()), true);
        }
    }
}
