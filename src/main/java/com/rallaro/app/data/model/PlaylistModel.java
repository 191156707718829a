/*
 * Serializable playlist holding an id, a name and its songs. It has helpers to create a playlist,
 * test membership and stamp the playlist id onto its songs.
 */
package com.rallaro.app.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlaylistModel implements Serializable {
    public String id;
    public String name;
    public List<SongModel> songs;

    public static PlaylistModel newPlaylist(String name) {
        PlaylistModel playlistModel = new PlaylistModel();
        playlistModel.id = UUID.randomUUID().toString();
        playlistModel.name = name;
        playlistModel.songs = new ArrayList<>();
        return playlistModel;
    }

    public boolean isInPlaylist(SongModel model) {
        // Membership is decided by absolute file path, which comes from the song title, so two
        // songs with the same title match. songs must be non-null.
        for (SongModel songModel : songs) {
            if (songModel.getFile().getAbsolutePath().equals(model.getFile().getAbsolutePath()))
                return true;
        }
        return false;
    }

    public void prepare() {
        // Gives every song this playlist's id so each song knows which playlist it came from.
        for (int i = 0; i < songs.size(); i++) {
            songs.get(i).setPlaylistId(id);
        }
    }
}
