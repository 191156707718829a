/*
 * Round-trips tags through Tagger on a copy of a stub media file. The song's fields are written
 * and read back. Then two pictures are written one after the other, to check that only the last
 * one stays embedded.
 */
package com.rallaro.app.generic.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rallaro.app.Host;
import com.rallaro.app.data.model.SongModel;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class TaggerTest {

    private static final String PICTURES = "http://localhost:8090/pictures/";

    @Test
    public void writeThenReadGivesTheTagsBackAndAWrittenPictureReplacesTheOldOne() throws Exception {
        Host.startServer();
        // The title contains a slash on purpose, to test how the file name is built from it.
        SongModel song = new SongModel("s03", "Cloud/Song", "Attic Choir", null, null, "0:03");
        File file = song.getFile();
        // The slash in the title becomes an underscore in the file name.
        assertEquals("Cloud_Song.m4a", file.getName());
        // Files.copy fails if the target already exists, so the test needs a fresh file location.
        // The relative stubs path is resolved from the working directory.
        Files.copy(Paths.get("stubs/server/media/s03.m4a"), file.toPath());
        Tagger tagger = Tagger.GetInstance();

        tagger.Write(RuntimeEnvironment.getApplication(), song);
        SongModel read = tagger.Read(file);
        // The tag keeps the raw title with its slash, unlike the file name.
        assertEquals("s03|Cloud/Song|Attic Choir|0:03", read.id + "|" + read.title + "|" + read.channel + "|" + read.duration);
        assertEquals(Host.SONG_MILLIS, read.durationNumeric);
        // The song had no picture set, so nothing is embedded after the first write.
        assertNull(tagger.GetEmbeddedPicture(file));

        song.picture = PICTURES + "s01.png";
        tagger.Write(RuntimeEnvironment.getApplication(), song);
        song.picture = PICTURES + "s02.png";
        tagger.Write(RuntimeEnvironment.getApplication(), song);
        try (InputStream picture = new URL(song.picture).openStream()) {
            // The embedded bytes match the second picture exactly, as fetched from the same server
            // URL.
            assertArrayEquals(picture.readAllBytes(), tagger.GetEmbeddedPicture(file));
        }
        // A single artwork entry shows that the second write replaced the first picture instead of
        // adding to it.
        assertEquals(1, AudioFileIO.read(file).getTag().getArtworkList().size());
    }
}
