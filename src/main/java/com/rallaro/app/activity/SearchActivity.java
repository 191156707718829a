/*
 * Searches for the query passed in the intent and shows the results in a list that asks for the
 * next page when its last row appears. One shared callback handles the first request and every
 * later page. It hides the spinner, appends results or shows an error, and stores the next page
 * token in the pack the adapter holds. The adapter's loading and loaded flags decide when another
 * page may be asked for.
 */
package com.rallaro.app.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.rallaro.app.R;
import com.rallaro.app.data.adapter.SearchAdapter;
import com.rallaro.app.data.model.SearchPackModel;
import com.rallaro.app.data.model.SongListModel;
import com.rallaro.app.data.model.response.ErrorResponse;
import com.rallaro.app.data.model.response.callback.ResponseCallback;
import com.rallaro.app.data.repository.ApiRepository;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.view.ErrorView;
import com.rey.material.widget.ProgressView;

import okhttp3.Call;

/**
 * Results of the query given in the "query" extra, a page at a time by the server's page token.
 */
public class SearchActivity extends BaseActivity {

    private SearchAdapter _adapter;
    /**
     * Carries the query and the current page token between requests; the same object is given to
     * the adapter with setPack.
     */
    private SearchPackModel _pack;
    private ErrorView _errorView;
    private ProgressView _loading;

    /**
     * Shared by the first search and every page request, so each branch hides the full-screen
     * spinner even though only the first request shows it.
     */
    ResponseCallback<SongListModel> _callback = new ResponseCallback<SongListModel>() {
        @Override
        public void onSuccess(SongListModel result) {
            _loading.setVisibility(View.GONE);
            if (result.items.isEmpty()) {
                // ErrorView shows a NullPointerException as "no results", and only over an empty list.
                _errorView.setException(new NullPointerException());
            } else {
                _errorView.hide();
                // Results are appended, never replaced, so pages add up in arrival order.
                _adapter.appendCollection(result.items);
            }
            // An empty token means the server has no page after this one.
            _pack.pageToken = result.pageToken;
            // The list counts as fully loaded on an empty page or an empty token. For example, 20
            // items with a token leave more pages to fetch, while the same 20 items with an empty
            // token stop further requests.
            _adapter.setLoaded(result.items.isEmpty() || TextUtils.isEmpty(result.pageToken));
        }

        @Override
        public void onFailure(Exception e) {
            _loading.setVisibility(View.GONE);
            // Clears the loading flag so the list can ask again later; the loaded flag is left as
            // it was.
            _adapter.setLoading(false);
            _errorView.setException(e);
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            _loading.setVisibility(View.GONE);
            _adapter.setLoading(false);
            // The HTTP code leads the message, so a 500 reads as "500" followed by the
            // unknown-error text.
            _errorView.setException(new Exception(String.format("%d %s", errorResponse.code, getString(R.string.error_unknown))));
        }

        @Override
        public void onCallStarted(Call call) {
        }

        @Override
        public void onTaskStarted(AsyncTask task) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The same text serves as the toolbar title and as the search text.
        String query = getIntent().getStringExtra("query");

        Toolbar toolbar = Utils.getView(this, R.id._toolbar, Toolbar.class);
        toolbar.setTitle(query);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView recycler = Utils.getView(this, R.id._recycler, RecyclerView.class);
        _loading = Utils.getView(this, R.id._loading, ProgressView.class);
        _errorView = Utils.getView(this, R.id._errorView, ErrorView.class);

        _pack = new SearchPackModel(query);
        _adapter = new SearchAdapter(this, this);
        _adapter.setPack(_pack);
        _adapter.setAdapterListener(new SearchAdapter.AdapterListener() {
            @Override
            public void onLastElementShown(SearchPackModel pack) {
                // Set before the request, so the adapter knows a page is on its way until a
                // failure clears the flag or a success reports the loaded state.
                _adapter.setLoading(true);
                ApiRepository.getInstance().search(pack, _callback);
            }
        });
        _errorView.setAdapter(_adapter);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(_adapter);

        // Only the first request shows the full-screen spinner; later pages rely on the adapter's
        // loading state.
        _loading.setVisibility(View.VISIBLE);
        ApiRepository.getInstance().search(_pack, _callback);
    }
}
