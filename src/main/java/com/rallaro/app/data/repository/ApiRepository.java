/*
 * Singleton that builds HTTP requests for the app's API and log endpoints and hands them to the
 * inherited three-argument executeRequest together with the model class each response is expected
 * as. Callers pass a ResponseCallback that receives the outcome. download chains two asynchronous
 * steps: Extractor resolves a song, then a DownloadTask fetches its result while reporting to the
 * caller's callback. build must run once with a Context before getInstance returns anything but
 * null.
 */
package com.rallaro.app.data.repository;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.rallaro.app.data.constants.SubDomainTypes;
import com.rallaro.app.data.model.CheckModel;
import com.rallaro.app.data.model.SearchPackModel;
import com.rallaro.app.data.model.SongListModel;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.model.response.BaseResponse;
import com.rallaro.app.data.model.response.ErrorResponse;
import com.rallaro.app.data.model.response.callback.ResponseCallback;
import com.rallaro.app.generic.helper.DownloadTask;
import com.rallaro.app.generic.helper.Extractor;
import com.rallaro.app.generic.model.ParseResult;

import java.io.File;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;

public class ApiRepository extends BaseRepository {

    /**
     * Set only by build; stays null until build has been called.
     */
    private static ApiRepository _instance = null;

    /**
     * @return instance of api repository
     */
    public static ApiRepository build(Context context){
        // Only the first build creates the instance, so the Context given to later calls is
        // ignored.
        if(_instance == null)
            _instance = new ApiRepository(context);
        return _instance;
    }

    /**
     * @return api repository
     */
    public static ApiRepository getInstance(){
        return _instance;
    }

    private ApiRepository(Context context){
        super(context);
    }

    public void check(String languageCode, String versionCode, ResponseCallback<CheckModel> responseCallback){
        // noStore keeps OkHttp from writing this response to its cache, so every check goes to the
        // network.
        this.executeRequest(new Request.Builder()
                .url(path(SubDomainTypes.API, String.format("check/%s/%s/", languageCode, versionCode))).cacheControl(new CacheControl.Builder().noStore().build()), responseCallback, CheckModel.class);
    }

    public void search(SearchPackModel searchPack, ResponseCallback<SongListModel> responseCallback){
        // The search key goes through Uri.encode so spaces or characters such as & in it do not
        // break the query string.
        this.executeRequest(new Request.Builder()
                .url(path(SubDomainTypes.API, String.format("search/?q=%s&pageToken=%s", Uri.encode(searchPack.key), searchPack.pageToken))), responseCallback, SongListModel.class);
    }

    public void related(SongModel song, ResponseCallback<SongListModel> responseCallback){
        this.executeRequest(new Request.Builder()
                .url(path(SubDomainTypes.API, String.format("related/%s/", song.id))), responseCallback, SongListModel.class);
    }

    public void log(SongModel song){
        // Fire-and-forget: every callback method is empty, so the result and any failure of the
        // log request are dropped.
        this.executeRequest(new Request.Builder()
                .url(path(SubDomainTypes.LOG, String.format("?v=%s", song.id))), new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse o) {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onError(ErrorResponse errorResponse) {

            }

            @Override
            public void onCallStarted(Call call) {

            }

            @Override
            public void onTaskStarted(AsyncTask asyncTask) {

            }
        }, BaseResponse.class);
    }

    public void featured(int offset, ResponseCallback<SongListModel> callback, boolean noCache) {

        Request.Builder builder = new Request.Builder().url(path(SubDomainTypes.API, String.format("featured/?offset=%d", offset)));
        // With noCache, OkHttp may not use a cached response without revalidating it with the
        // server; without it, the default cache rules apply.
        if (noCache) {
            builder.cacheControl(new CacheControl.Builder().noCache().build());
        }
        executeRequest(builder, callback, SongListModel.class);
    }

    public void download(final SongModel song, final ResponseCallback<File> responseCallback, ProgressListener progressListener){
        // A song already on disk completes at once on the calling thread with its local file, and
        // no request or task is started.
        if(song.isDownloaded())
            responseCallback.onSuccess(song.getFile());
        else {
            // The extractor's failures and error responses are forwarded unchanged, and its
            // started call is forwarded so the caller holds it too.
            Extractor.Extract(getContext(), song, new ResponseCallback<ParseResult>() {
                @Override
                public void onSuccess(ParseResult o) {
                    if (o.success) {
                        DownloadTask task = new DownloadTask(getContext(), song, progressListener, responseCallback);
                        // The task is started before its handle goes to onTaskStarted, so the
                        // caller always receives a task that is already running.
                        task.execute(o.result);
                        responseCallback.onTaskStarted(task);
                    } else
                        responseCallback.onError(new ErrorResponse(508));
                }

                @Override
                public void onFailure(Exception e) {
                    responseCallback.onFailure(e);
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    responseCallback.onError(errorResponse);
                }

                @Override
                public void onCallStarted(Call call) {
                    responseCallback.onCallStarted(call);
                }

                @Override
                public void onTaskStarted(AsyncTask asyncTask) {

                }
            });
        }
    }


    /**
     * The calls above pass three arguments and so reach a different overload; this two-argument
     * one only delegates to the parent.
     */
    @Override
    public void executeRequest(Request.Builder requestBuilder, ResponseCallback<String> responseCallback) {
        super.executeRequest(requestBuilder, responseCallback);
    }
}
