/*
 * Lists every playlist from the PlaylistRepository singleton in a vertical RecyclerView. After the
 * first synchronous load, two anonymous listeners keep the list current. A playlist change reloads
 * the list directly. A media change first runs the playlist repository's cleanUp and then reloads.
 * Both listeners are registered at the end of onCreateView and removed in onDestroyView, so their
 * lifetime matches the view's.
 */
package com.rallaro.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallaro.app.R;
import com.rallaro.app.data.adapter.PlaylistsAdapter;
import com.rallaro.app.data.repository.MediaRepository;
import com.rallaro.app.data.repository.PlaylistRepository;
import com.rallaro.app.generic.helper.Utils;
import com.rey.material.widget.ProgressView;

public class PlaylistsFragment extends BaseFragment {
    
    private ProgressView _loading;
    
    private PlaylistsAdapter _adapter;
    
    /**
     * This listener reacts to MediaRepository changes rather than playlist changes. cleanUp runs
     * before getAll, so the reload reads the playlist repository only after that pass has
     * finished.
     */
    private MediaRepository.OnChangeListener _mediaChangeListener = new MediaRepository.OnChangeListener() {
        @Override
        public void onChange() {
            PlaylistRepository.getInstance().cleanUp();
            _adapter.setCollection(PlaylistRepository.getInstance().getAll());
        }
    };
    
    /**
     * Reloads the full playlist collection with no cleanUp, because here the change originates in
     * the playlist repository itself.
     */
    private PlaylistRepository.OnChangeListener _playlistChangeListener = new PlaylistRepository.OnChangeListener() {
        @Override
        public void onChange() {
            _adapter.setCollection(PlaylistRepository.getInstance().getAll());
        }
    };
    
    public static PlaylistsFragment newInstance() {
        return new PlaylistsFragment();
    }
    
    @Override
    public boolean onBackPressed() {
        // Back presses are never consumed here.
        return false;
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _mainView = Utils.inflate(inflater, R.layout.fragment_playlists, null);
        
        RecyclerView _recycler = Utils.getView(_mainView, R.id._recycler, RecyclerView.class);
        _loading = Utils.getView(_mainView, R.id._loading, ProgressView.class);
        
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _recycler.setHasFixedSize(true);
        _recycler.setLayoutManager(layoutManager);
        
        _adapter = new PlaylistsAdapter(getActivity());
        
        _recycler.setAdapter(_adapter);
        
        _loading.setVisibility(View.VISIBLE);
        _adapter.setCollection(PlaylistRepository.getInstance().getAll());
        _loading.setVisibility(View.GONE);
        
        // Both callbacks dereference _adapter, so they are registered only after it is created. A
        // notification arriving earlier would throw a NullPointerException.
        MediaRepository.getInstance().registerOnChangeListener(_mediaChangeListener);
        PlaylistRepository.getInstance().registerOnChangeListener(_playlistChangeListener);
        
        return _mainView;
    }
    
    @Override
    public void onDestroyView() {
        // Both listeners must be removed with the view that registered them; the repositories are
        // singletons and would otherwise keep this fragment alive, or hold it twice once the
        // view is created again.
        MediaRepository.getInstance().unregisterOnChangeListener(_mediaChangeListener);
        PlaylistRepository.getInstance().unregisterOnChangeListener(_playlistChangeListener);
        super.onDestroyView();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
}
