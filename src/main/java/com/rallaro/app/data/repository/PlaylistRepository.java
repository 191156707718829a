/*
 * Keeps all playlists as one JSON array, converted with Gson, under a single key in default shared
 * preferences. The id of the current playlist is stored under a separate key. Each change reads
 * the whole array, edits it in memory, writes it back with commit and then notifies listeners.
 * Setting or clearing the current playlist does not notify them. build replaces the instance on
 * every call, dropping any listeners registered on the old one.
 */
package com.rallaro.app.data.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.rallaro.app.data.model.PlaylistModel;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.generic.helper.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistRepository {

    public static final String PLAYLIST_REPO_KEY = "playlist_repo_key";
    public static final String CURRENT_PLAYLIST_KEY = "current_playlist_key";

    public interface OnChangeListener{
        void onChange();
    }

    private static PlaylistRepository _instance;

    private Context _context;
    private Gson _gson;
    /**
     * Held per instance, so a later build starts with an empty list.
     */
    private List<OnChangeListener> _onChangeListeners = new ArrayList<>();

    private PlaylistRepository(Context context){
        _context = context;
        _gson = new Gson();
    }

    public static void build(Context context){
        _instance = new PlaylistRepository(context);
    }

    public static PlaylistRepository getInstance(){
        return _instance;
    }

    public Context getContext(){
        return _context;
    }

    public List<PlaylistModel> getAll(){
        // The default "[]" makes getAll give an empty list before anything has been saved.
        String playlistJson = PreferenceManager.getDefaultSharedPreferences(_context).getString(PLAYLIST_REPO_KEY, "[]");
        PlaylistModel[] playlists = _gson.fromJson(playlistJson, PlaylistModel[].class);
        return Utils.toList(playlists);
    }

    public PlaylistModel get(String id){
        List<PlaylistModel> playlists = getAll();
        for (int i = 0; i < playlists.size(); i++)
            if(playlists.get(i).id.equals(id))
                return playlists.get(i);
        return null;
    }

    public int index(String id){
        List<PlaylistModel> playlists = getAll();
        for (int i = 0; i < playlists.size(); i++)
            if(playlists.get(i).id.equals(id))
                return i;
        return -1;
    }

    public boolean delete(String id){
        List<PlaylistModel> playlists = getAll();
        // index reads and parses the stored array again; both reads come from the same string, so
        // the position matches this list.
        int index = index(id);
        if(index != -1) {
            // Deleting the current playlist also clears the current id, so getCurrent does not
            // keep pointing at it.
            if(isCurrent(playlists.get(index)))
                clearCurrent();

            playlists.remove(index);
            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context).edit();
            preferences.putString(PLAYLIST_REPO_KEY, _gson.toJson(playlists));
            preferences.commit();
            fireChange();
            return true;
        }
        // A missing id changes nothing: nothing is written and no listeners are called.
        return false;
    }

    public void save(PlaylistModel model){
        List<PlaylistModel> playlists = getAll();
        int index = index(model.id);

        model.prepare();
        // A new id is appended at the end.
        if(index == -1)
            playlists.add(model);
        else{
            // For an existing id only the name and songs are copied; every other field keeps its
            // stored value.
            playlists.get(index).name = model.name;
            playlists.get(index).songs = model.songs;
        }
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context).edit();
        preferences.putString(PLAYLIST_REPO_KEY, _gson.toJson(playlists));
        preferences.commit();
        fireChange();
    }

    public void cleanUp(){
        List<PlaylistModel> playlists = getAll();
        for (int i = 0; i < playlists.size(); i++){
            List<SongModel> songs = new ArrayList<>();
            for (int j = 0; j < playlists.get(i).songs.size(); j++)
                if(playlists.get(i).songs.get(j).getFile().exists())
                    songs.add(playlists.get(i).songs.get(j));
            playlists.get(i).songs = songs;
        }
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context).edit();
        preferences.putString(PLAYLIST_REPO_KEY, _gson.toJson(playlists));
        preferences.commit();
        fireChange();
    }

    public void setCurrent(String id){
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context).edit();
        // The id is not checked, so an unknown id makes getCurrent return null.
        preferences.putString(CURRENT_PLAYLIST_KEY, id);
        preferences.commit();
    }

    public PlaylistModel getCurrent(){
        String current = PreferenceManager.getDefaultSharedPreferences(_context).getString(CURRENT_PLAYLIST_KEY, "");
        // An empty string stands for no current playlist, the same as a key that was never set or
        // has been removed.
        return !current.equals("") ? get(current) : null;
    }

    public boolean isCurrent(PlaylistModel model){
        String current = PreferenceManager.getDefaultSharedPreferences(_context).getString(CURRENT_PLAYLIST_KEY, "");
        return current.equals(model.id);
    }

    public void fireChange(){
        for(OnChangeListener onChangeListener : _onChangeListeners)
            onChangeListener.onChange();
    }

    public void registerOnChangeListener(OnChangeListener onChangeListener){
        _onChangeListeners.add(onChangeListener);
    }

    public void unregisterOnChangeListener(OnChangeListener onChangeListener){
        _onChangeListeners.remove(onChangeListener);
    }

    public void clearCurrent() {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context).edit();
        // Removing the key makes getCurrent return null again, so MediaRepository falls back to
        // the downloaded songs.
        preferences.remove(CURRENT_PLAYLIST_KEY);
        preferences.commit();
    }
}
