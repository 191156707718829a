/*
 * Song data used for search results and for downloaded audio files. A file's location is the media
 * folder plus a name made from the title. Map fills the metadata from the file's tags,
 * getEmbeddedPicture reads embedded art through a bitmap cache keyed by file name, and writeTags
 * stores the model back into the file's tags. isDownloaded, getFile and isInPlaylist all rely on
 * this title-derived name.
 */
package com.rallaro.app.data.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallaro.app.data.repository.MediaRepository;
import com.rallaro.app.generic.helper.LruCacheHelper;
import com.rallaro.app.generic.helper.Tagger;
import com.rallaro.app.generic.helper.Utils;

import java.io.File;
import java.io.Serializable;

public class SongModel implements Serializable {
    public String id;
    public String title;
    public String channel;
    public String description;
    public String picture;
    public String duration;
    public long durationNumeric = 0;

    private String playlistId;
    private String url;

    public SongModel(String id, String title, String channel, String description, String picture, String duration) {
        this.id = id;
        this.title = title;
        this.channel = channel;
        this.description = description;
        this.picture = picture;
        this.duration = duration;
    }

    public SongModel() {

    }

    public SongModel Map(File source) throws Exception {
        // Copies id, channel, title and both duration fields from the tags; description and
        // picture keep their old values. Any failure is rethrown wrapped in
        // UnsupportedOperationException.
        try {
            SongModel songModel = Tagger.GetInstance().Read(source);
            this.id = songModel.id;
            this.channel = songModel.channel;
            this.title = songModel.title;
            this.duration = songModel.duration;
            this.durationNumeric = songModel.durationNumeric;

            return this;
        } catch (Exception exc) {
            throw new UnsupportedOperationException(exc);
        }
    }

    public long getDurationNumeric() {
        // Zero means unset, so the text duration is parsed instead.
        return this.durationNumeric == 0 ? Utils.parseDuration(this.duration) : this.durationNumeric;
    }

    public String getFilename() {
        // For example, the title AC/DC gives AC_DC.m4a, and a null title formats as null.m4a.
        return String.format("%s.m4a", toFileNamePart(this.title));
    }

    private static String toFileNamePart(String name) {
        // Slash, backslash and NUL are replaced with underscores so the title can serve as a
        // single file name.
        return name == null ? null : name.replaceAll("[/\\\\\\x00]", "_");
    }

    public boolean isDownloaded() {
        File file = new File(MediaRepository.getFolder(), getFilename());
        return file.exists();
    }

    public File getFile() {
        return new File(MediaRepository.getFolder(), getFilename());
    }

    public Bitmap getEmbeddedPicture() {
        Bitmap bitmap = null;
        // Only files already on disk are read. If the cache misses, the art is decoded from the
        // tags and cached, and a file with no embedded art returns null without caching.
        if (isDownloaded()) {
            bitmap = LruCacheHelper.getInstance().get(getFilename());
            if (bitmap == null) {
                byte[] bytes = Tagger.GetInstance().GetEmbeddedPicture(getFile());
                if (bytes == null)
                    return bitmap;
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                LruCacheHelper.getInstance().add(getFilename(), bitmap);
            }
        }
        return bitmap;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void writeTags(Context context) {
        try {
            Tagger.GetInstance().Write(context, this);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

}
