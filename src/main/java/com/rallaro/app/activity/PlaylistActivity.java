/*
 * Loads one playlist from the repository in onCreate and, once the media service is bound, fills a
 * list whose drags and swipes go through the adapter. Each change the adapter reports is copied
 * back into the playlist and saved. onBound relies on onCreate having already set _playlist, and
 * it also copes with the screen closing early.
 */
package com.rallaro.app.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.rallaro.app.R;
import com.rallaro.app.data.adapter.PlaylistAdapter;
import com.rallaro.app.data.model.PlaylistModel;
import com.rallaro.app.data.repository.PlaylistRepository;
import com.rallaro.app.generic.helper.Utils;

/**
 * One playlist's songs: a tap plays inside the playlist, dragging reorders and swiping removes,
 * each change saved at once.
 */
public class PlaylistActivity extends BaseActivity {

    /**
     * Intent extra holding the id looked up in PlaylistRepository; a missing or unknown id closes
     * the screen.
     */
    public static final String EXTRA_PLAYLIST_ID = "playlist_id";

    private PlaylistModel _playlist;
    /**
     * Built once in onBound and stays null until the service is bound.
     */
    private PlaylistAdapter _adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        _playlist = PlaylistRepository.getInstance().get(getIntent().getStringExtra(EXTRA_PLAYLIST_ID));
        if (_playlist == null) {
            // Returns before the toolbar is set up, so onBound must still cope with a null
            // playlist.
            finish();
            return;
        }

        Toolbar toolbar = Utils.getView(this, R.id._toolbar, Toolbar.class);
        toolbar.setTitle(_playlist.name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBound() {
        super.onBound();
        // The rows read the media service's player, so the list is built once it is bound.
        if (_adapter != null || _playlist == null)
            return;

        // The guard above stops a second onBound from adding a second adapter and a second touch
        // helper to the same list.
        _adapter = new PlaylistAdapter(this, _playlist);
        _adapter.setCollection(_playlist.songs);
        _adapter.setChangeListener(new PlaylistAdapter.ChangeListener() {
            @Override
            public void onChange() {
                // The adapter's list becomes the playlist's songs before saving, so the stored
                // order and contents match what is on screen.
                _playlist.songs = _adapter.getCollection();
                PlaylistRepository.getInstance().save(_playlist);
            }
        });

        RecyclerView recycler = Utils.getView(this, R.id._recycler, RecyclerView.class);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(_adapter);

        // The drag flags allow up and down moves, and the swipe flags allow either side.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                _adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                // Returning true tells the helper the move was applied, so it keeps tracking the
                // dragged row.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // A swipe in either direction removes the row at its current adapter position.
                _adapter.onItemDismiss(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(recycler);
    }
}
