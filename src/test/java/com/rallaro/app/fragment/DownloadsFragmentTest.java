/*
 * Robolectric tests of the Downloads tab on the home screen, run on a 900dp-tall screen with three
 * downloaded songs. Row 0 is the header with the shuffle button. The songs follow newest first, so
 * Song 3, Song 2 and Song 1 are at rows 1 to 3. choose() opens a row's "more" popup and picks an
 * entry by index, reaching the popup through a private field of the view holder. The tests cover
 * playback and pausing from a tap, adding a song to playlists through a dialog of checkboxes,
 * deleting a song while it is playing and when it is not, and rows stopping to follow the player
 * after the screen is destroyed.
 */
package com.rallaro.app.fragment;

import static com.rallaro.app.Downloads.row;
import static com.rallaro.app.Downloads.text;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rallaro.app.Downloads;
import com.rallaro.app.Host;
import com.rallaro.app.R;
import com.rallaro.app.Screens;
import com.rallaro.app.data.model.PlaylistModel;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.repository.MediaRepository;
import com.rallaro.app.data.repository.PlaylistRepository;
import com.rallaro.app.service.enums.MediaPlayerStatus;
import com.rallaro.app.service.helper.MediaPlayerWrapper;
import com.rallaro.app.service.helper.MediaServiceConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class DownloadsFragmentTest {

    private List<SongModel> songs;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        songs = Downloads.add(RuntimeEnvironment.getApplication(), 3);
        // Index 1 of the home tabs is Downloads, opened here as a DownloadsFragment.
        list = Downloads.tab(1, DownloadsFragment.class);
    }

    /** Opens the row's "more" menu and picks an entry of R.array.downloaded_options. */
    private void choose(int position, int option) throws Exception {
        row(list, position).findViewById(R.id._more).performClick();
        // The view holder keeps its popup in a private "_popup" field. Renaming that field breaks
        // this helper.
        Field popup = list.findViewHolderForAdapterPosition(position).getClass().getDeclaredField("_popup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(list.findViewHolderForAdapterPosition(position))).getListView().performItemClick(null, option, option);
        Host.idleFor(10);
    }

    @Test
    public void rowsAreNewestFirstUnderTheShuffleHeaderAndATapPlaysThenPauses() {
        // A current playlist is set first, so that the test can show that playing from Downloads
        // clears it.
        PlaylistModel playlist = PlaylistModel.newPlaylist("A");
        PlaylistRepository.getInstance().save(playlist);
        PlaylistRepository.getInstance().setCurrent(playlist.id);
        assertEquals("Downloaded music", text(list, 0, R.id._title));
        assertEquals("Song 3", text(list, 1, R.id._title));
        assertEquals("Song 2", text(list, 2, R.id._title));
        assertEquals("Song 1", text(list, 3, R.id._title));

        MediaPlayerWrapper player = MediaServiceConnector.getInstance().getMediaWrapper();
        // Row 2 is Song 2, which is songs.get(1).
        row(list, 2).performClick();
        assertEquals(MediaPlayerStatus.PLAYING, player.getStatus());
        assertTrue(player.isCurrentSong(songs.get(1)));
        assertNull(PlaylistRepository.getInstance().getCurrent());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id._equalizer).getVisibility());
        // A second tap on the song that is playing pauses it.
        row(list, 2).performClick();
        assertEquals(MediaPlayerStatus.PAUSED, player.getStatus());

        row(list, 0).findViewById(R.id._shuffle).performClick();
        assertTrue(MediaRepository.getInstance().isShuffling());
    }

    @Test
    public void rowsOfAClosedListNoLongerFollowThePlayer() {
        View row = row(list, 1);
        MediaPlayerWrapper player = MediaServiceConnector.getInstance().getMediaWrapper();
        // Destroying the home screen is expected to unhook the rows. Playing Song 3, the song in
        // the kept row 1, then leaves its equalizer hidden.
        Screens.lastHome.pause().stop().destroy();
        player.play(songs.get(2));
        assertEquals(View.GONE, row.findViewById(R.id._equalizer).getVisibility());
    }

    @Test
    public void moreMenuAddsTheSongToTheCheckedPlaylists() throws Exception {
        for (String name : new String[]{"A", "B", "C"})
            PlaylistRepository.getInstance().save(PlaylistModel.newPlaylist(name));

        choose(1, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView choices = (RecyclerView) dialog.findViewById(R.id._recycler);
        // The first two choices, "A" and "B", are checked. "C" stays unchecked and gets no song.
        row(choices, 0).findViewById(R.id._choiceText).performClick();
        row(choices, 1).findViewById(R.id._choiceText).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(10);

        // The toast joins the chosen names with " , ".
        assertEquals("Added to A , B", ShadowToast.getTextOfLatestToast());
        List<PlaylistModel> playlists = PlaylistRepository.getInstance().getAll();
        assertEquals("Song 3", playlists.get(0).songs.get(0).title);
        assertEquals("Song 3", playlists.get(1).songs.get(0).title);
        assertTrue(playlists.get(2).songs.isEmpty());
    }

    @Test
    public void deleteIsRefusedForThePlayingSongAndRemovesAnother() throws Exception {
        // Tapping row 1 plays Song 3, so option 1, delete, on that row is refused and its file
        // stays.
        row(list, 1).performClick();
        choose(1, 1);
        assertEquals("A song that is playing can't be deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(songs.get(2).getFile().exists());

        // Deleting Song 2 removes its file and leaves the header plus two songs. Song 1 moves up
        // to row 2.
        choose(2, 1);
        assertFalse(songs.get(1).getFile().exists());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Song 1", text(list, 2, R.id._title));
    }
}
