/*
 * Song list for popular music: SONG_VIEW rows under a header from view_ad_title, which is given
 * setAd with the context and activity and the popular_music title. It is the only song adapter
 * here that passes on reaching the last element, handing the total to an optional AdapterListener.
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

public class PopularSongsAdapter extends SongAdapter {

    private Context _context;
    /**
     * Kept only to pass to setAd on the header.
     */
    private Activity _activity;
    private AdapterListener _adapterListener;

    public PopularSongsAdapter(Context context, Activity activity) {
        super();

        _context = context;
        _activity = activity;
    }

    @Override
    public BaseViewHolder getHeaderView(ViewGroup parent) {
        TitleView titleView = new TitleView(Utils.inflate(_context, R.layout.view_ad_title, parent, false));
        titleView.setAd(_context, _activity);
        titleView.setModel(_context.getString(R.string.popular_music));
        return titleView;
    }

    @Override
    public boolean showHeader() {
        return true;
    }

    @Override
    public int getViewType() {
        return ViewTypes.SONG_VIEW;
    }

    @Override
    public void lastElementShown(int total) {
        // Without a listener the event is dropped.
        if (_adapterListener != null) {
            _adapterListener.onLastElementShown(total);
        }
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        _adapterListener = adapterListener;
    }

    //region AdapterListener
    public interface AdapterListener {

        void onLastElementShown(int total);

    }
    //endregion

}
