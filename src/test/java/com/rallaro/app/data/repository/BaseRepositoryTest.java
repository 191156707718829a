/*
 * Robolectric tests of how ApiRepository delivers results and builds requests against the local
 * server. Answers records each callback as a short string, with a note when it did not run on the
 * main looper. This lets one list comparison check both which callback fired and which thread ran
 * it. A second test checks the cache headers of the featured request, read from the Call that the
 * repository passes to onCallStarted.
 */
package com.rallaro.app.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.Looper;

import com.rallaro.app.Host;
import com.rallaro.app.data.constants.SubDomainTypes;
import com.rallaro.app.data.model.SongListModel;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.model.response.ErrorResponse;
import com.rallaro.app.data.model.response.callback.ResponseCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class BaseRepositoryTest {

    /** Writes down each answer and whether it came on the main thread. */
    static class Answers<T> implements ResponseCallback<T> {
        /**
         * Each entry is "success", "failure" or "error <code>". If the callback ran on another
         * looper, " off the main thread" is added.
         */
        final List<String> got = new ArrayList<>();
        /**
         * The last Call passed to onCallStarted, kept so that a test can inspect the request that
         * was built.
         */
        Call call;

        private void add(String answer) {
            got.add(answer + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
        }

        public void onSuccess(T result) { add("success"); }
        public void onFailure(Exception e) { add("failure"); }
        public void onError(ErrorResponse errorResponse) { add("error " + errorResponse.code); }
        public void onCallStarted(Call call) { this.call = call; }
        public void onTaskStarted(AsyncTask task) { }
    }

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @Test
    public void httpErrorsAndFailuresReachTheirCallbacksOnTheMainThread() {
        ApiRepository api = ApiRepository.getInstance();
        Answers<SongListModel> unknown = new Answers<>(), notJson = new Answers<>();
        Answers<String> closedPort = new Answers<>();
        // An id the server does not know gets HTTP 404, which should arrive through onError with
        // that code.
        api.related(new SongModel("nope", "", "", "", "", "0:03"), unknown);
        // Nothing listens on port 1, so the connection fails and onFailure is called.
        api.executeRequest(new Request.Builder().url("http://localhost:1/"), closedPort);
        // the download URL comes as plain text, not JSON
        api.executeRequest(new Request.Builder().url(api.path(SubDomainTypes.DOWNLOAD, "?v=s01")), notJson, SongListModel.class);
        // Waiting for all three answers lets the three requests run at the same time.
        Host.idleUntil(() -> unknown.got.size() + closedPort.got.size() + notJson.got.size() == 3);

        // No entry has the " off the main thread" suffix, so each callback ran on the main looper.
        assertEquals("[error 404]", unknown.got.toString());
        assertEquals("[failure]", closedPort.got.toString());
        assertEquals("[failure]", notJson.got.toString());
    }

    @Test
    public void onlyTheRefreshOfFeaturedAsksPastTheCache() {
        Answers<SongListModel> refresh = new Answers<>(), page = new Answers<>();
        ApiRepository.getInstance().featured(0, refresh, true);
        ApiRepository.getInstance().featured(6, page, false);
        // The call is read without idling, so onCallStarted must fire before the method returns.
        // Only the refresh request (true) is marked no-cache.
        assertTrue(refresh.call.request().cacheControl().noCache());
        assertEquals(false, page.call.request().cacheControl().noCache());
    }
}
