/*
 * Maps song fields onto audio tags with jaudiotagger: the comment holds the id, the artist holds
 * the channel and the title holds the title. Read builds a SongModel from a file's tags and
 * length, and GetEmbeddedPicture pulls out the cover art. Write fills the tags of the song's
 * downloaded file, fetching the picture over the network, then commits them to disk.
 */
package com.rallaro.app.generic.helper;

import android.content.Context;

import com.rallaro.app.data.model.SongModel;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads and writes a downloaded song's tags: title, channel as artist, id as comment, and the
 * picture as cover art.
 */
public class Tagger {
    private static Tagger _instance;

    /**
     * Created lazily on the first call.
     */
    public static Tagger GetInstance() {
        if (_instance == null)
            _instance = new Tagger();
        return _instance;
    }

    public SongModel Read(File file) throws Exception {
        AudioFile audioFile = AudioFileIO.read(file);
        // A file with no tag gets a default one in memory only, so Read does not write to the
        // file.
        Tag tag = audioFile.getTagOrCreateDefault();
        SongModel song = new SongModel();
        song.id = tag.getFirst(FieldKey.COMMENT);
        song.title = tag.getFirst(FieldKey.TITLE);
        song.channel = tag.getFirst(FieldKey.ARTIST);
        // The length in seconds becomes milliseconds; for example, 215.4 s gives 215400 ms, shown
        // as "3:35".
        song.durationNumeric = Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);
        song.duration = Utils.getDuration(song.durationNumeric);
        return song;
    }

    /**
     * The cover art's bytes, or null when the file can't be read or has none.
     */
    public byte[] GetEmbeddedPicture(File file) {
        try {
            // Unlike Read, no tag is created here; a file without one gives null.
            Tag tag = AudioFileIO.read(file).getTag();
            Artwork artwork = tag == null ? null : tag.getFirstArtwork();
            return artwork == null ? null : artwork.getBinaryData();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the song's tags into its downloaded file; the picture is fetched from the song's
     * picture URL. Runs off the main thread.
     */
    public void Write(Context context, SongModel song) throws Exception {
        AudioFile audioFile = AudioFileIO.read(song.getFile());
        // Creates and attaches a tag when the file has none, so commit has one to write.
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, song.title);
        tag.setField(FieldKey.ARTIST, song.channel);
        tag.setField(FieldKey.COMMENT, song.id);
        if (song.picture != null) {
            Artwork artwork = ArtworkFactory.getNew();
            // Downloads the whole picture on the calling thread; a failure throws out of Write
            // before commit, leaving the file unchanged.
            byte[] picture = fetch(song.picture);
            artwork.setBinaryData(picture);
            // The MIME type is taken from the bytes' leading signature, not from the URL.
            artwork.setMimeType(ImageFormats.getMimeTypeForBinarySignature(picture));
            // Existing art is removed first, so the file ends up with only the new picture.
            tag.deleteArtworkField();
            tag.setField(artwork);
        }
        // Nothing reaches the file until this commit.
        audioFile.commit();
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream input = new URL(url).openStream()) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Reads in 4 KiB pieces until the end of the stream; try-with-resources closes the
            // stream even on failure.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1)
                output.write(buffer, 0, count);
            return output.toByteArray();
        }
    }
}
