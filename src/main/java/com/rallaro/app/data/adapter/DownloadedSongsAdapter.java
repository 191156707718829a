/*
 * SongAdapter variant for downloaded songs: rows use DOWNLOADED_SONG_VIEW and a header is always
 * requested, a ShuffleView from view_shuffle labelled with the downloaded_music string. Reaching
 * the last element is ignored, unlike PopularSongsAdapter, which passes it to a listener.
 */
package com.rallaro.app.data.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.rallaro.app.R;
import com.rallaro.app.data.constants.ViewTypes;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.view.BaseViewHolder;
import com.rallaro.app.view.ShuffleView;

public class DownloadedSongsAdapter extends SongAdapter {

    private Context _context;

    public DownloadedSongsAdapter(Context context) {
        super();

        // The context is kept for inflating and labelling the header.
        _context = context;
    }

    @Override
    public int getViewType() {
        return ViewTypes.DOWNLOADED_SONG_VIEW;
    }

    @Override
    public void lastElementShown(int total) {
        //Ignore
    }

    @Override
    public BaseViewHolder getHeaderView(ViewGroup parent) {
        ShuffleView shuffleView = new ShuffleView(Utils.inflate(_context, R.layout.view_shuffle, parent, false));
        shuffleView.setModel(_context.getString(R.string.downloaded_music));
        return shuffleView;
    }

    @Override
    public boolean showHeader() {
        return true;
    }

}
