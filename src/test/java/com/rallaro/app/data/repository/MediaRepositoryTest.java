/*
 * Robolectric tests of how MediaRepository picks the next and previous song from the current
 * playlist. current() saves a playlist of songs named by title and makes it the current one. The
 * steps are then checked in plain order, where the ends wrap around, and in shuffle mode, where
 * the current song and the song beside it in that direction are skipped when another song is left.
 */
package com.rallaro.app.data.repository;

import static org.junit.Assert.*;

import com.rallaro.app.data.model.PlaylistModel;
import com.rallaro.app.data.model.SongModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaRepositoryTest {

    private final MediaRepository repository = MediaRepository.getInstance();

    private static SongModel song(String title) {
        // The title is passed twice so that songs with the same title compare as the same song in
        // the repository.
        return new SongModel(title, title, "Channel", null, null, "0:03");
    }

    /** Makes the titles the current playlist (songs match by file path, so no files are needed). */
    private static void current(String... titles) {
        PlaylistModel playlist = PlaylistModel.newPlaylist("P");
        for (String title : titles)
            playlist.songs.add(song(title));
        PlaylistRepository.getInstance().save(playlist);
        PlaylistRepository.getInstance().setCurrent(playlist.id);
    }

    @Test
    public void nextAndPreviousFollowTheCurrentPlaylistAndWrapAround() {
        current("a", "b", "c", "d");
        // The ends wrap: the next song after "d" is "a" and the previous song before "a" is "d".
        assertEquals("c", repository.getNextSong(song("b")).title);
        assertEquals("a", repository.getNextSong(song("d")).title);
        assertEquals("b", repository.getPreviousSong(song("c")).title);
        assertEquals("d", repository.getPreviousSong(song("a")).title);
    }

    @Test
    public void shuffledStepsAvoidTheCurrentSongAndItsNeighbour() {
        // Shuffle is set on the singleton before the playlist is made current.
        repository.shuffle();
        current("a", "b", "c");
        // With three songs, the next song from "a" skips "a" and its neighbour "b", which leaves
        // "c". Going back skips "a" and "c", which wraps around as its neighbour, and gives "b".
        assertEquals("c", repository.getNextSong(song("a")).title);
        assertEquals("b", repository.getPreviousSong(song("a")).title);

        current("a", "b");
        // With two songs only "b" is left, so it is chosen even though it is the neighbour.
        assertEquals("b", repository.getNextSong(song("a")).title);
    }
}
