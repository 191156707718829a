/*
 * Builds its header just as PopularSongsAdapter does, a view_ad_title TitleView given setAd with
 * the context and activity, but titled with the related_songs string.
 */
package com.rallaro.app.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.rallaro.app.R;
import com.rallaro.app.data.constants.ViewTypes;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.view.BaseViewHolder;
import com.rallaro.app.view.TitleView;

/**
 * Related songs, shown under an ad header. Uses SONG_VIEW, the same as the popular songs list.
 */
public class RelatedSongsAdapter extends SongAdapter {

    private Context _context;
    private Activity _activity;

    public RelatedSongsAdapter(Context context, Activity activity) {
        super();

        _context = context;
        _activity = activity;
    }

    @Override
    public int getViewType() {
        return ViewTypes.SONG_VIEW;
    }

    /**
     * Unlike PopularSongsAdapter, reaching the last row is not passed on, as there is no listener
     * to receive it.
     */
    @Override
    public void lastElementShown(int total) {
        //Ignore
    }

    @Override
    public BaseViewHolder getHeaderView(ViewGroup parent) {
        TitleView titleView = new TitleView(Utils.inflate(_context, R.layout.view_ad_title, parent, false));
        titleView.setAd(_context, _activity);
        titleView.setModel(_context.getString(R.string.related_songs));
        return titleView;
    }

    @Override
    public boolean showHeader() {
        return true;
    }

}
