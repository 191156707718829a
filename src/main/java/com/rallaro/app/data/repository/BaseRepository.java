/*
 * Builds request URLs against the configured server and runs calls on one OkHttp client with a
 * disk cache. executeRequest queues each call and turns the response into either the raw body text
 * or a Gson-parsed object. Every outcome is posted to the main thread through one Handler, so
 * callers may touch views in each result callback except onCallStarted.
 */
package com.rallaro.app.data.repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.rallaro.app.R;
import com.rallaro.app.data.constants.SubDomainTypes;
import com.rallaro.app.data.model.response.ErrorResponse;
import com.rallaro.app.data.model.response.callback.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs server calls on OkHttp (with a disk cache) and reports every result on the main thread.
 */
public class BaseRepository {

    public interface ProgressListener {
        void update(int progress);
    }

    private final Context _context;
    private final OkHttpClient _client;
    private final Gson _gson = new Gson();
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    public BaseRepository(Context context) {
        // Keeps the application context, so a repository built from an activity does not hold on
        // to that activity.
        _context = context.getApplicationContext();
        // Responses are cached in the app's cache folder under "http", up to 10 MiB (10 * 1024 *
        // 1024 bytes).
        _client = new OkHttpClient.Builder()
                .cache(new Cache(new File(_context.getCacheDir(), "http"), 10 * 1024 * 1024))
                .build();
    }

    public Context getContext() {
        return _context;
    }

    /**
     * The server setting followed by the subdomain's folder, e.g. "http://localhost:8090/api/featured/".
     */
    public String path(SubDomainTypes type, String path) {
        // Nothing is inserted between the server setting and the subdomain, so server_url must end
        // in a slash. The enum name is lowercased with Locale.ROOT so the device language cannot
        // change it.
        return _context.getString(R.string.server_url) + type.name().toLowerCase(Locale.ROOT) + "/" + path;
    }

    /**
     * Parses a successful body into the given class; a code other than 2xx goes to onError.
     */
    protected <T> void executeRequest(Request.Builder requestBuilder, final ResponseCallback<T> responseCallback, final Class<T> type) {
        Call call = _client.newCall(requestBuilder.build());
        // Runs on the caller's thread before the call is queued, and is the only callback not
        // posted to the main thread.
        responseCallback.onCallStarted(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp calls this on its own thread; the post moves the failure to the main
                // thread.
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // The code is copied out now because the response is closed in finally
                        // before the posted runnable runs.
                        final int code = response.code();
                        _mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                responseCallback.onError(new ErrorResponse(code));
                            }
                        });
                        return;
                    }
                    // The whole body is read here on OkHttp's thread, before anything is posted.
                    String body = response.body().string();
                    // A String result skips Gson, so plain text that is not JSON still arrives
                    // intact.
                    final T result = type == String.class ? type.cast(body) : _gson.fromJson(body, type);
                    _mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseCallback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    // A read or parse error is wrapped as an IOException when needed and reported
                    // through onFailure, so the caller sees it on the main thread like a network
                    // failure.
                    onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                } finally {
                    // Closes the response on every path, including the early return for an error
                    // code.
                    response.close();
                }
            }
        });
    }

    /**
     * Hands the raw body over as text.
     */
    protected void executeRequest(Request.Builder requestBuilder, ResponseCallback<String> responseCallback) {
        // Same path with String as the result type, so the body text reaches onSuccess unparsed.
        executeRequest(requestBuilder, responseCallback, String.class);
    }
}
