/*
 * Lists playlists under one fixed header row, a NewPlaylistView titled with the playlists string.
 * Position 0 is the header and position n shows playlist n − 1, so the row count is always one
 * more than the list size, and with no playlists only the header shows.
 */
package com.rallaro.app.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.rallaro.app.R;
import com.rallaro.app.data.constants.ViewTypes;
import com.rallaro.app.data.interfaces.ICollectionContainer;
import com.rallaro.app.data.model.PlaylistModel;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.view.BaseViewHolder;
import com.rallaro.app.view.NewPlaylistView;
import com.rallaro.app.view.PlaylistView;

import java.util.ArrayList;
import java.util.List;

public class PlaylistsAdapter extends RecyclerView.Adapter<BaseViewHolder>
        implements ICollectionContainer<PlaylistModel> {

    private List<PlaylistModel> _collection;
    private Context _context;

    public PlaylistsAdapter(Context context) {
        _collection = new ArrayList<PlaylistModel>();
        _context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The fixed first row is the header; every other row is a playlist.
        if (position == 0) return ViewTypes.HEADER_VIEW;
        else return ViewTypes.PLAYLIST_VIEW;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        switch (viewType) {
            case ViewTypes.HEADER_VIEW:
                // The header gets its text once, here at creation; onBindViewHolder skips it
                // because it is not a PlaylistView.
                NewPlaylistView newPlaylistView =
                        new NewPlaylistView(Utils.inflate(_context,
                                R.layout.view_new_playlist,
                                parent,
                                false));

                newPlaylistView.setModel(_context.getString(R.string.playlists));
                holder = newPlaylistView;
                break;

            case ViewTypes.PLAYLIST_VIEW:
                holder = new PlaylistView(Utils.inflate(parent.getContext(),
                        R.layout.view_playlist,
                        parent,
                        false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof PlaylistView) {
            PlaylistView playlistView = (PlaylistView) holder;
            // Offset by one for the header: position 1 binds the first playlist, position 3 the
            // third.
            playlistView.setModel(_collection.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        return _collection.size() + 1;
    }

    @Override
    public void setCollection(List<PlaylistModel> collection) {
        // Replaces the reference and redraws every row; appendCollection then adds to whichever
        // list was last set.
        _collection = collection;
        notifyDataSetChanged();
    }

    @Override
    public void appendCollection(List<PlaylistModel> collection) {
        _collection.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public List<PlaylistModel> getCollection() {
        return _collection;
    }

}
