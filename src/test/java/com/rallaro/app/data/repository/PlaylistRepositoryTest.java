/*
 * One Robolectric test of how PlaylistRepository keeps a current playlist. It checks that
 * clearCurrent empties it, that deleting another playlist leaves it in place, and that deleting
 * the current playlist clears it, with delete returning false for an id that is already gone.
 */
package com.rallaro.app.data.repository;

import static org.junit.Assert.*;

import com.rallaro.app.data.model.PlaylistModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistRepositoryTest {

    private final PlaylistRepository repository = PlaylistRepository.getInstance();
    /**
     * JUnit builds a new instance for each test, so each test gets fresh "A" and "B" playlists.
     */
    private final PlaylistModel a = PlaylistModel.newPlaylist("A");
    private final PlaylistModel b = PlaylistModel.newPlaylist("B");

    @Test
    public void currentPlaylistIsSetClearedAndDroppedWithItsPlaylist() {
        repository.save(a);
        repository.save(b);
        repository.setCurrent(b.id);
        repository.clearCurrent();
        assertNull(repository.getCurrent());

        repository.setCurrent(a.id);
        // Deleting a playlist that is not current leaves the current one in place.
        assertTrue(repository.delete(b.id));
        assertEquals("A", repository.getCurrent().name);
        // Deleting the current playlist also clears the current one.
        assertTrue(repository.delete(a.id));
        assertNull(repository.getCurrent());
        assertFalse(repository.delete(a.id));
    }
}
