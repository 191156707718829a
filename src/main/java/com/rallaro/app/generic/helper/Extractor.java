/*
 * Requests a song's media URL from the server and turns the plain-text reply into a ParseResult.
 * Every other callback event is passed straight to the caller's callback.
 */
package com.rallaro.app.generic.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.rallaro.app.data.constants.SubDomainTypes;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.model.response.ErrorResponse;
import com.rallaro.app.data.model.response.callback.ResponseCallback;
import com.rallaro.app.data.repository.ApiRepository;
import com.rallaro.app.generic.model.ParseResult;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Asks the server's download subdomain for a song's media URL; an answer that is no URL is an
 * unsuccessful extraction.
 */
public class Extractor {

    public static void Extract(Context context, SongModel song, final ResponseCallback<ParseResult> callback) {
        ApiRepository repository = ApiRepository.getInstance();
        // The song id is appended without encoding; for example, id abc asks for the download
        // subdomain's folder followed by "?v=abc".
        repository.executeRequest(new Request.Builder().url(repository.path(SubDomainTypes.DOWNLOAD, "?v=" + song.id)), new ResponseCallback<String>() {
            @Override
            public void onSuccess(String url) {
                boolean success = url != null && url.trim().startsWith("http");
                callback.onSuccess(new ParseResult(success, success ? url.trim() : null));
            }

            @Override
            public void onFailure(Exception e) {
                // Network and parse failures, and the error codes handled below, reach the caller
                // unchanged.
                callback.onFailure(e);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                callback.onError(errorResponse);
            }

            @Override
            public void onCallStarted(Call call) {
                callback.onCallStarted(call);
            }

            @Override
            public void onTaskStarted(AsyncTask asyncTask) {
                callback.onTaskStarted(asyncTask);
            }
        });
    }
}
