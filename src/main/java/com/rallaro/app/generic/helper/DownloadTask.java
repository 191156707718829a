/*
 * Streams a song from the first URL argument into the song's file on the AsyncTask worker thread.
 * It reports percentage progress to a ProgressListener through onProgressUpdate. A partial wake
 * lock is acquired in onPreExecute and released in onPostExecute or onCancelled. The outcome
 * callbacks (success, error or failure) are posted to the main looper, so they run on the UI
 * thread even though they are raised from doInBackground. On success, the task writes the song's
 * tags before reporting and logs the song through ApiRepository afterwards. The String result is
 * always null.
 */
package com.rallaro.app.generic.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;

import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.model.response.ErrorResponse;
import com.rallaro.app.data.model.response.callback.ResponseCallback;
import com.rallaro.app.data.repository.ApiRepository;
import com.rallaro.app.data.repository.BaseRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {
    
    private final SongModel _song;
    private final BaseRepository.ProgressListener _progressListener;
    private final ResponseCallback<File> _callback;
    private final Context _context;
    /**
     * Bound to the context's main looper, so every _callback invocation posted through it runs on
     * the UI thread.
     */
    private Handler _uiHandler;
    /**
     * Held from onPreExecute until onPostExecute or onCancelled.
     */
    private PowerManager.WakeLock mWakeLock;
    
    public DownloadTask(Context context, SongModel songModel, BaseRepository.ProgressListener progressListener, ResponseCallback<File> responseCallback) {
        this._context = context;
        this._song = songModel;
        this._progressListener = progressListener;
        this._callback = responseCallback;
        this._uiHandler = new Handler(context.getMainLooper());
    }
    
    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        
        try {
            // Only the first argument is read. Calling execute with no URL throws here, and the
            // catch block reports that exception as a failure.
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            
            final int code = connection.getResponseCode();
            // Both 200 and 206 are treated as success. Any other status is passed to onError with
            // that code.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                
                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(_song.getFile());
                
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        // A cancelled task returns with no callback. The finally block still
                        // closes the streams and disconnects.
                        input.close();
                        return null;
                    }
                    // The percentage is computed in long before the int cast, so large files do
                    // not overflow. For example, 2048 of 4096 bytes gives 2048*100/4096 = 50.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                
                output.close();
                
                // Tags are written only after the output stream is closed, and before success is
                // posted.
                _song.writeTags(_context);
                
                _uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        _callback.onSuccess(_song.getFile());
                    }
                });
                
                // Logging runs on the worker thread right after success is posted, independent of
                // when the UI callback actually executes.
                ApiRepository.getInstance().log(_song);
            } else {
                _uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        _callback.onError(new ErrorResponse(code));
                    }
                });
            }
        } catch (final Exception e) {
            
            // Only an interruption by cancel produces no callback; a timeout is reported as a
            // failure.
            if (!(e instanceof InterruptedIOException) || !isCancelled()) {
                _uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        _callback.onFailure(e);
                    }
                });
            }
        } finally {
            // Close failures are ignored, so connection.disconnect still runs.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        PowerManager pm = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Runs on the UI thread; progress[0] is a percentage from 0 to 100.
        _progressListener.update(progress[0]);
    }
    
    @Override
    protected void onPostExecute(String result) {
        // A cancelled task gets onCancelled instead, which releases it as well.
        mWakeLock.release();
    }

    @Override
    protected void onCancelled() {
        mWakeLock.release();
    }
}
