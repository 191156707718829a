/*
 * Shows a paged list of featured songs fetched through ApiRepository.featured, one offset-based
 * page per request. onCreateView requests offset 0. The adapter asks for the next page through
 * onLastElementShown. A pull-to-refresh clears the list and asks for offset 0 again. All three
 * requests report to the one shared _callback, which fills or extends the adapter and hides every
 * progress indicator. Errors are routed to the ErrorView. The swipe gesture is enabled only while
 * the top of the list is fully in view.
 */
package com.rallaro.app.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallaro.app.R;
import com.rallaro.app.data.adapter.PopularSongsAdapter;
import com.rallaro.app.data.model.SongListModel;
import com.rallaro.app.data.model.response.ErrorResponse;
import com.rallaro.app.data.model.response.callback.ResponseCallback;
import com.rallaro.app.data.repository.ApiRepository;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.view.ErrorView;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;

import okhttp3.Call;

public class PopularsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    
    /**
     * Shared by the first load, paging and refresh. Every outcome branch hides both spinners and
     * ends the swipe refresh, so no indicator stays visible whichever request finished.
     */
    ResponseCallback<SongListModel> _callback = new ResponseCallback<SongListModel>() {
        @Override
        public void onSuccess(SongListModel result) {
            _errorView.hide();
            
            _loading.setVisibility(View.GONE);
            _loadingBottom.setVisibility(View.GONE);
            
            _loading.stop();
            _swipe.setRefreshing(false);
            
            // An empty adapter means this is the first page, or a refresh whose onRefresh just
            // cleared the list, so the page replaces the collection. Any other page is appended.
            if (_adapter.getCollection().size() == 0) {
                _adapter.setCollection(result.items);
            } else {
                _adapter.appendCollection(result.items);
            }
            
            // A page with no items marks the list as fully loaded. For example, if a page request
            // returns 0 items, setLoaded(true) is called.
            _adapter.setLoaded(result.items.size() == 0);
        }
        
        @Override
        public void onFailure(Exception e) {
            _errorView.setException(e);
            
            _loading.setVisibility(View.GONE);
            _loadingBottom.setVisibility(View.GONE);
            
            _loading.stop();
            _swipe.setRefreshing(false);
        }
        
        @Override
        public void onError(ErrorResponse errorResponse) {
            // The HTTP code is prefixed to the generic unknown-error text. For example, code 500
            // yields "500 " followed by that string.
            _errorView.setException(new Exception(String.format("%d %s", errorResponse.code, getString(R.string.error_unknown))));
            
            _loading.setVisibility(View.GONE);
            _loadingBottom.setVisibility(View.GONE);
            
            _loading.stop();
            _swipe.setRefreshing(false);
        }
        
        // The call and task handles are not kept, so nothing here can cancel an in-flight request.
        @Override
        public void onCallStarted(Call call) {
        }
        
        @Override
        public void onTaskStarted(AsyncTask task) {
        }
    };
    
    private RecyclerView.OnScrollListener _scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            
            // Pull-to-refresh is enabled only when item 0 is completely visible, so a downward
            // swipe mid-list scrolls instead of refreshing. The cast relies on the
            // LinearLayoutManager set in onCreateView.
            _swipe.setEnabled(
                ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0
            );
        }
    };
    private ProgressView _loading;
    private ProgressView _loadingBottom;
    private SwipeRefreshLayout _swipe;
    private PopularSongsAdapter.AdapterListener _adapterListener = new PopularSongsAdapter.AdapterListener() {
        @Override
        public void onLastElementShown(int offset) {
            _loadingBottom.setVisibility(View.VISIBLE);
            _adapter.setLoading(true);
            ApiRepository.getInstance().featured(offset, _callback, false);
        }
    };
    private PopularSongsAdapter _adapter;
    private ErrorView _errorView;
    
    
    public static PopularsFragment newInstance() {
        return new PopularsFragment();
    }
    
    @Override
    public boolean onBackPressed() {
        return false;
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _mainView = Utils.inflate(inflater, R.layout.fragment_populars, null);
        
        RecyclerView _recycler = Utils.getView(_mainView, R.id._recycler, RecyclerView.class);
        _loading = Utils.getView(_mainView, R.id._loading, ProgressView.class);
        _loadingBottom = Utils.getView(_mainView, R.id._loadingBottom, ProgressView.class);
        _swipe = Utils.getView(_mainView, R.id._swipe, SwipeRefreshLayout.class);
        _errorView = Utils.getView(_mainView, R.id._errorView, ErrorView.class);
        
        _swipe.setOnRefreshListener(this);
        // The refresh spinner's end position is converted from 96 dp to pixels.
        _swipe.setProgressViewOffset(false, 0, Utils.dp(getActivity(), 96));
        
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        
        _adapter = new PopularSongsAdapter(getActivity(), getActivity());
        _adapter.setAdapterListener(_adapterListener);
        
        _errorView.setAdapter(_adapter);
        
        _recycler.setHasFixedSize(true);
        _recycler.setLayoutManager(layoutManager);
        _recycler.setAdapter(_adapter);
        _recycler.addOnScrollListener(_scrollListener);
        
        // The first page is requested at offset 0. The third argument is false here and for
        // paging, and true only from onRefresh.
        ApiRepository.getInstance().featured(0, _callback, false);
        
        _loading.setVisibility(View.VISIBLE);
        
        return _mainView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onRefresh() {
        // Clearing the collection first makes the next onSuccess take the replace branch rather
        // than appending.
        _adapter.setCollection(new ArrayList<>());
        ApiRepository.getInstance().featured(0, _callback, true);
    }
}
