/*
 * Records the outcome of an asynchronous API call so tests can check it. Each callback stores its
 * argument in a public field. Tests poll done while idling the main looper, and then read the
 * field that was set.
 */
package com.rallaro.app;

import android.os.AsyncTask;

import com.rallaro.app.data.model.response.ErrorResponse;
import com.rallaro.app.data.model.response.callback.ResponseCallback;

import okhttp3.Call;

/** Keeps what a ResponseCallback was told: a result, an error code or an exception. */
public class Answer<T> implements ResponseCallback<T> {
    public T result;
    public Integer code;
    public Exception exception;
    public AsyncTask task;

    public boolean done() {
        // A success that delivers a null result leaves done false.
        return result != null || code != null || exception != null;
    }

    @Override
    public void onSuccess(T result) {
        this.result = result;
    }

    @Override
    public void onFailure(Exception exception) {
        this.exception = exception;
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
        // Only the error's code is kept. It is boxed so that null can mean no error has arrived.
        code = errorResponse.code;
    }

    @Override
    public void onCallStarted(Call call) {
    }

    @Override
    public void onTaskStarted(AsyncTask task) {
        this.task = task;
    }
}
