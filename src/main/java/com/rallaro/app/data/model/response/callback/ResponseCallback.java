/*
 * Callback contract for asynchronous work, reporting success, an exception, an error response, or
 * the started call or task handle.
 */
package com.rallaro.app.data.model.response.callback;

import android.os.AsyncTask;

import com.rallaro.app.data.model.response.ErrorResponse;

import okhttp3.Call;

public interface ResponseCallback<T> {
    void onSuccess(T t);

    void onFailure(Exception e);

    void onError(ErrorResponse errorResponse);

    void onCallStarted(Call call);

    void onTaskStarted(AsyncTask asyncTask);
}
