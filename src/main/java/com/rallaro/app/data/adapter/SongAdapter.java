package com.rallaro.app.data.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.rallaro.app.R;
import com.rallaro.app.data.constants.ViewTypes;
import com.rallaro.app.data.interfaces.ICollectionContainer;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.view.BaseViewHolder;
import com.rallaro.app.view.DownloadedSongView;
import com.rallaro.app.view.DraggableDownloadedSongView;
import com.rallaro.app.view.NativeAdView;
import com.rallaro.app.view.SongView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for song lists. When showHeader() is true, adapter position 0 is the header and
 * item i sits at position i + 1.
 */
public abstract class SongAdapter extends RecyclerView.Adapter<BaseViewHolder> implements ICollectionContainer<SongModel> {
    private boolean _loading, _loaded;
    private List<SongModel> _collection = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        // The header check comes first, so with a header the ad slot at position 4 still holds.
        if (showHeader() && position == 0) {
            return ViewTypes.HEADER_VIEW;
        }
        // A native ad takes the fifth adapter position in song lists
        if (getViewType() == ViewTypes.SONG_VIEW && position == 4) {
            return ViewTypes.NATIVE_AD_VIEW;
        }
        return getViewType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder baseViewHolder = null;
        switch (viewType) {
            case ViewTypes.HEADER_VIEW:
                baseViewHolder = getHeaderView(viewGroup);
                break;
            case ViewTypes.SONG_VIEW:
                baseViewHolder = new SongView(Utils.inflate(viewGroup.getContext(), R.layout.view_song, viewGroup, false));
                break;
            case ViewTypes.NATIVE_AD_VIEW:
                baseViewHolder = new NativeAdView(Utils.inflate(viewGroup.getContext(), R.layout.view_native_ad, viewGroup, false));
                ((NativeAdView)baseViewHolder).setAd(viewGroup.getContext(),(Activity) viewGroup.getContext());
                break;
            case ViewTypes.DOWNLOADED_SONG_VIEW:
                baseViewHolder = new DownloadedSongView(Utils.inflate(viewGroup.getContext(), R.layout.view_downloaded_song, viewGroup, false));
                break;
            case ViewTypes.DRAGGABLE_DOWNLOADED_SONG_VIEW:
                baseViewHolder = new DraggableDownloadedSongView(Utils.inflate(viewGroup.getContext(), R.layout.view_draggable_downloaded_song, viewGroup, false));
                break;
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        // Any holder that is not one of the song or ad views is taken to be the header.
        if (baseViewHolder instanceof SongView)
            ((SongView) baseViewHolder).setModel(getModel(position));
        else if (baseViewHolder instanceof DownloadedSongView)
            ((DownloadedSongView) baseViewHolder).setModel(getModel(position));
        else if (baseViewHolder instanceof DraggableDownloadedSongView)
            ((DraggableDownloadedSongView) baseViewHolder).setModel(getModel(position));
        else if (baseViewHolder instanceof NativeAdView)
            ((NativeAdView) baseViewHolder).setModel(getModel(position));
        else
            onBindHeaderView(baseViewHolder);
        // Fires once when the last row is bound and no load is running or finished; callers
        // set loading or loaded to stop repeat requests.
        if (getCollection() != null && getCollection().size() > 0 && getItemCount() - 1 == position && !isLoading() && !isLoaded()) {
            lastElementShown(getCollection().size());
        }
    }

    protected SongModel getModel(int position) {
        // Shifts past the header row: with a header, position 3 maps to list index 2.
        return getCollection().get(showHeader() ? position - 1 : position);
    }

    protected void onBindHeaderView(BaseViewHolder baseViewHolder) {
    }

    @Override
    public int getItemCount() {
        // A null collection gives zero rows, header included; an empty list with a header gives
        // one row.
        int count = 0;
        if (getCollection() != null) {
            count += getCollection().size();
            if (showHeader()) {
                count++;
            }
        }
        return count;
    }

    public abstract BaseViewHolder getHeaderView(ViewGroup viewGroup);

    public abstract int getViewType();

    public abstract boolean showHeader();

    public abstract void lastElementShown(int last);

    @Override
    public void setCollection(List<SongModel> collection) {
        // The list is kept by reference, not copied, and any loading flag is cleared.
        this._collection = collection;
        setLoading(false);
        notifyDataSetChanged();
    }

    @Override
    public void appendCollection(List<SongModel> collection) {
        // Adds to the current list in place, so it must be mutable.
        this._collection.addAll(collection);
        setLoading(false);
        notifyDataSetChanged();
    }

    @Override
    public synchronized List<SongModel> getCollection() {
        return this._collection;
    }

    public boolean isLoaded() {
        return this._loaded;
    }

    public boolean isLoading() {
        return this._loading;
    }

    public void setLoaded(boolean loaded) {
        this._loaded = loaded;
    }

    public void setLoading(boolean loading) {
        this._loading = loading;
    }
}
