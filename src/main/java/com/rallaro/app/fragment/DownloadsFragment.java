/*
 * Shows the downloaded songs in a vertical list backed by a DownloadedSongsAdapter. The list is
 * filled once while the view is built, by reading the MediaRepository singleton on the calling
 * thread. The fragment then registers itself as that repository's change listener and reloads the
 * whole list on each notification. It unregisters in onDestroy.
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
import com.rallaro.app.data.adapter.DownloadedSongsAdapter;
import com.rallaro.app.data.adapter.SongAdapter;
import com.rallaro.app.data.repository.MediaRepository;
import com.rallaro.app.generic.helper.Utils;
import com.rey.material.widget.ProgressView;

public class DownloadsFragment extends BaseFragment implements MediaRepository.OnChangeListener {
    
    private SongAdapter _adapter;
    private ProgressView _loading;
    
    public static DownloadsFragment newInstance() {
        return new DownloadsFragment();
    }
    
    @Override
    public boolean onBackPressed() {
        // Back presses are never consumed here.
        return false;
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _mainView = Utils.inflate(inflater, R.layout.fragment_downloads, null);
        
        RecyclerView _recycler = Utils.getView(_mainView, R.id._recycler, RecyclerView.class);
        _loading = Utils.getView(_mainView, R.id._loading, ProgressView.class);
        
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _recycler.setHasFixedSize(true);
        _recycler.setLayoutManager(layoutManager);
        
        _adapter = new DownloadedSongsAdapter(getActivity());
        
        _recycler.setAdapter(_adapter);
        
        _loading.setVisibility(View.VISIBLE);
        _adapter.setCollection(MediaRepository.getInstance().getDownloadedSongs(true));
        _loading.setVisibility(View.GONE);

        // Registration comes after _adapter is assigned, because onChange dereferences it and
        // would throw if notified earlier.
        MediaRepository.getInstance().registerOnChangeListener(this);
        
        return _mainView;
    }
    
    @Override
    public void onDestroy() {
        MediaRepository.getInstance().unregisterOnChangeListener(this);
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onChange() {
        // Replaces the whole collection with a fresh repository read instead of applying a delta,
        // so every change costs a full reload.
        _adapter.setCollection(MediaRepository.getInstance().getDownloadedSongs(true));
    }
}
