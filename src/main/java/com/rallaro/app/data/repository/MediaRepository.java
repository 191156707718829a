/*
 * Scans one folder on external storage for .m4a files and turns each into a SongModel, newest
 * first. It works out next and previous songs over the current playlist, which comes from
 * PlaylistRepository when one is set and otherwise is the downloaded list. Repeat and shuffle are
 * boolean flags kept in default shared preferences. Turning shuffle on starts playback through
 * MediaServiceConnector. Deleting a song notifies registered listeners.
 */
package com.rallaro.app.data.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.service.helper.MediaServiceConnector;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaRepository {

    public interface OnChangeListener{
        void onChange();
    }

    private static MediaRepository _instance;
    /**
     * Static and assigned by build, so getFolder and getDownloadedSongs rely on build having run
     * first.
     */
    private static File _folder;

    private Context _context;
    private List<OnChangeListener> _onChangeListeners;

    private MediaRepository(Context context){
        _context = context;

        _onChangeListeners = new ArrayList<>();
    }

    public static MediaRepository build(Context context){
        if(_instance == null) {
            // The folder is made on the first build if absent; later builds skip this.
            _folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Doremi/");
            if (!_folder.exists())
                _folder.mkdirs();
            _instance = new MediaRepository(context);
        }
        return _instance;
    }

    public static MediaRepository getInstance(){
        return _instance;
    }

    public List<SongModel> getDownloadedSongs(boolean force){
        List<SongModel> list = new ArrayList<>();
        File[] files = _folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Matches any path ending in those three letters, with or without a dot before
                // them.
                return file.getAbsolutePath().endsWith("m4a");
            }
        });
        if(files != null)
            for (File file : files)
                try {
                    // A file whose mapping throws is left out of the list, and its stack trace is
                    // printed.
                    list.add(new SongModel().Map(file));
                } catch (Exception e) {
                    e.printStackTrace();
                }
        // Sorts by lastModified, newest first: a file modified at 200 comes before one at 100. It
        // compares the values rather than subtracting them, since a long difference cast to int
        // could overflow.
        Collections.sort(list, new Comparator<SongModel>() {
            @Override
            public int compare(SongModel lhs, SongModel rhs) {
                return lhs.getFile().lastModified() > rhs.getFile().lastModified() ? -1 :
                        lhs.getFile().lastModified() < rhs.getFile().lastModified() ? 1 : 0;
            }
        });
        return list;
    }

    public int getSongPosition(List<SongModel> list, SongModel song){
        for (int i = 0; i < list.size(); i++){
            // Songs are matched by absolute file path, not by object identity; -1 means no match.
            if(list.get(i).getFile().getAbsolutePath().equals(song.getFile().getAbsolutePath()))
                return i;
        }
        return -1;
    }

    public SongModel getNextSong(SongModel song){
        List<SongModel> list = getCurrentPlaylist();
        if(list.size() == 0)
            return null;

        // A song not in the list gives -1, so the non-shuffle step goes to (-1 + 1) % size = 0,
        // the first song.
        int position = getSongPosition(list, song);
        if(isShuffling() && list.size() > 2)
            position = getRandomPosition(list, position, true);
        else
            position = (position + 1) % list.size();

        return list.get(position);
    }

    public SongModel getPreviousSong(SongModel song){
        List<SongModel> list = getCurrentPlaylist();
        if(list.size() == 0)
            return null;

        int position = getSongPosition(list, song);

        if(isShuffling() && list.size() > 2)
            position = getRandomPosition(list, position, false);
        else
            position = ((position - 1 < 0) ? (list.size() + position - 1) : (position - 1)) % list.size();

        return list.get(position);
    }

    public static File getFolder(){
        return _folder;
    }

    public boolean deleteSong(SongModel songModel) {
        File file = songModel.getFile();
        // False if the song has no file, the file is missing, or the delete fails; listeners hear
        // only of a real deletion.
        boolean result = file != null && songModel.getFile().exists() && file.delete();
        if(result) {
            fireChange();
        }
        return result;
    }

    public boolean isRepeating() {
        return PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext()).getBoolean("_isRepeating", false);
    }

    public void repeat() {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext()).edit();
        preferences.putBoolean("_isRepeating", !isRepeating());
        // commit writes synchronously, so the new value can be read right after this call.
        preferences.commit();
    }

    public boolean isShuffling() {
        return PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext()).getBoolean("_isShuffling", false);
    }

    public void shuffle() {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext()).edit();
        preferences.putBoolean("_isShuffling", !isShuffling());
        // The flag is written before it is read back, so isShuffling below sees the new value.
        preferences.commit();

        try {
            List<SongModel> list = getCurrentPlaylist();
            if (list.size() > 0 && isShuffling()) {
                int position = 0;
                // With one or two songs the first one plays; otherwise the pick excludes positions
                // 0 and 1.
                if (list.size() > 2)
                    position = getRandomPosition(list, 0, true);
                MediaServiceConnector.getInstance().getMediaWrapper().play(list.get(position));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void fireChange(){
        // Iterating the ArrayList directly means a listener that registers or unregisters during
        // onChange causes a ConcurrentModificationException.
        for(OnChangeListener onChangeListener : _onChangeListeners)
            onChangeListener.onChange();
    }

    /**
     * Picks a time-based position that is neither the given one nor its direct neighbour in the given direction.
     */
    public int getRandomPosition(List<SongModel> list, int position, boolean goingForward){
        int possiblePosition = -1;
        // With under three songs only the current position is excluded, so with one song at
        // position 0 no candidate remains and the modulo below divides by zero. Callers here use
        // it only with more than two songs.
        if(list.size() < 3)
            possiblePosition = -1;
        else if(goingForward)
            possiblePosition = (position + 1) % list.size();
        else
            possiblePosition = ((position - 1 < 0) ? (list.size() + position - 1) : (position - 1)) % list.size();

        List<Integer> possibilities = new ArrayList<>();
        for(int i = 0; i < list.size(); i++)
            if(i != position && i != possiblePosition)
            possibilities.add(i);

        long time = System.currentTimeMillis();
        // Example: 5 songs, position 2, going forward excludes 2 and 3, leaving [0, 1, 4]; a time
        // of 1007 gives 1007 % 3 = 2 and returns 4.
        return possibilities.get((int)(time % possibilities.size()));
    }

    public List<SongModel> getCurrentPlaylist(){
        // Without a current playlist the folder is rescanned on each call.
        return PlaylistRepository.getInstance().getCurrent() == null ? getDownloadedSongs(false) : PlaylistRepository.getInstance().getCurrent().songs;
    }

    public void registerOnChangeListener(OnChangeListener onChangeListener){
        _onChangeListeners.add(onChangeListener);
    }

    public void unregisterOnChangeListener(OnChangeListener onChangeListener){
        _onChangeListeners.remove(onChangeListener);
    }
}
