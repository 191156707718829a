/*
 * Shows song search results under a header naming the search key. It clears its list when a pack
 * starts a new search and asks a listener for more when the last song is bound. setPack must be
 * called before the header is created or bound, since both read the pack's key.
 */
package com.rallaro.app.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.rallaro.app.R;
import com.rallaro.app.data.constants.ViewTypes;
import com.rallaro.app.data.model.SearchPackModel;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.view.BaseViewHolder;
import com.rallaro.app.view.TitleView;

import java.util.ArrayList;

public class SearchAdapter extends SongAdapter {
    private Context _context;
    private Activity _activity;
    private AdapterListener _adapterListener;
    private SearchPackModel _pack;

    public SearchAdapter(Context context, Activity activity) {
        super();
        this._context = context;
        this._activity = activity;
    }

    @Override
    public boolean showHeader() {
        return true;
    }

    @Override
    public BaseViewHolder getHeaderView(ViewGroup viewGroup) {
        // The header is built from the ad title layout and gets the context and activity for its
        // ad. Its label is the search_results_for_key string formatted with the key.
        TitleView titleView = new TitleView(Utils.inflate(_context, R.layout.view_ad_title, viewGroup, false));
        titleView.setAd(_context, _activity);
        titleView.setModel(String.format(_context.getString(R.string.search_results_for_key), _pack.key));
        return titleView;
    }

    @Override
    protected void onBindHeaderView(BaseViewHolder baseViewHolder) {
        super.onBindHeaderView(baseViewHolder);
        ((TitleView) baseViewHolder).setModel(String.format(_context.getString(R.string.search_results_for_key), _pack.key));
    }

    @Override
    public int getViewType() {
        return ViewTypes.SONG_VIEW;
    }

    @Override
    public void lastElementShown(int last) {
        if (_adapterListener != null)
            _adapterListener.onLastElementShown(_pack);
    }

    public void setPack(SearchPackModel pack) {
        // An empty page token marks a fresh search, so earlier results are dropped; any other
        // token keeps them for appending. A null token would throw here.
        this._pack = pack;
        if (_pack.pageToken.equals("")) {
            setCollection(new ArrayList<>());
        }
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this._adapterListener = adapterListener;
    }

    public interface AdapterListener {
        void onLastElementShown(SearchPackModel pack);
    }
}
