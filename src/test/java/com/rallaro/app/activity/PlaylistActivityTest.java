/*
 * Robolectric test of the screen for a single playlist, opened with a playlist id. The test adds
 * three downloaded songs, saves them as a playlist in a shuffled order, and opens the screen. It
 * then taps a row to start playback through the shared media player, reorders and swipes rows
 * through the adapter, and reads the saved order back from PlaylistRepository. This shows that
 * each change is stored as soon as it is made. At the end the screen is destroyed to show that its
 * rows stop following the player.
 */
package com.rallaro.app.activity;

import static com.rallaro.app.Downloads.row;
import static com.rallaro.app.Downloads.text;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rallaro.app.Downloads;
import com.rallaro.app.Host;
import com.rallaro.app.R;
import com.rallaro.app.data.adapter.PlaylistAdapter;
import com.rallaro.app.data.model.PlaylistModel;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.repository.PlaylistRepository;
import com.rallaro.app.service.enums.MediaPlayerStatus;
import com.rallaro.app.service.helper.MediaPlayerWrapper;
import com.rallaro.app.service.helper.MediaServiceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

    /**
     * Reads the playlist back from the repository, not from the adapter, so the asserts check what
     * was stored.
     */
    private static List<String> saved(String id) {
        return PlaylistRepository.getInstance().get(id).songs.stream().map(s -> s.title).collect(Collectors.toList());
    }

    @Test
    public void tapPlaysInsideThePlaylistAndMovesAndSwipesAreSavedAtOnce() throws Exception {
        List<SongModel> songs = Downloads.add(RuntimeEnvironment.getApplication(), 3);
        PlaylistModel playlist = PlaylistModel.newPlaylist("Mix");
        // The stored order is Song 2, Song 3, Song 1, which is songs indexes 1, 2, 0. This is why
        // row 0 shows "Song 2" and row 2 shows "Song 1".
        playlist.songs.addAll(Arrays.asList(songs.get(1), songs.get(2), songs.get(0)));
        PlaylistRepository.getInstance().save(playlist);

        // The playlist id extra picks which playlist the screen loads. setup() runs the activity
        // through create, start and resume.
        ActivityController<PlaylistActivity> screen = Robolectric.buildActivity(PlaylistActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PlaylistActivity.class).putExtra(PlaylistActivity.EXTRA_PLAYLIST_ID, playlist.id)).setup();
        PlaylistActivity activity = screen.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id._recycler);
        // The adapter is attached later, so rows can only be read after the wait.
        Host.idleUntil(() -> list.getAdapter() != null);
        assertEquals("Song 2", text(list, 0, R.id._title));
        assertEquals("Song 1", text(list, 2, R.id._title));

        MediaPlayerWrapper player = MediaServiceConnector.getInstance().getMediaWrapper();
        // Tapping row 0 plays songs.get(1) and also makes this playlist the current one.
        row(list, 0).performClick();
        assertEquals(MediaPlayerStatus.PLAYING, player.getStatus());
        assertTrue(player.isCurrentSong(songs.get(1)));
        assertEquals(playlist.id, PlaylistRepository.getInstance().getCurrent().id);
        // next() follows the playlist's order, so Song 2 is followed by Song 3 (songs.get(2)).
        player.next();
        assertTrue(player.isCurrentSong(songs.get(2)));

        PlaylistAdapter adapter = (PlaylistAdapter) list.getAdapter();
        // Moving row 0 to 1 turns Song 2, Song 3, Song 1 into Song 3, Song 2, Song 1. This is
        // saved without any save call from the test.
        adapter.onItemMove(0, 1);
        assertEquals(Arrays.asList("Song 3", "Song 2", "Song 1"), saved(playlist.id));
        // Dismissing index 2 removes Song 1 from both the store and the adapter.
        adapter.onItemDismiss(2);
        assertEquals(Arrays.asList("Song 3", "Song 2"), saved(playlist.id));
        assertEquals(2, adapter.getItemCount());

        // Once the screen is closed its rows no longer follow the player.
        View row = row(list, 1);
        // The row is kept from before the destroy. Playing Song 2, the song in that row, would
        // show its equalizer if the row were still listening.
        screen.pause().stop().destroy();
        player.play(songs.get(1));
        assertEquals(View.GONE, row.findViewById(R.id._equalizer).getVisibility());
    }
}
