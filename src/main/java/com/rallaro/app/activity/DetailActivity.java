/*
 * Shows one song passed in the intent: a blurred cover header, download and play buttons, and a
 * list of related songs from ApiRepository. Downloads draw their progress on the download button.
 * While _downloading is true, play is disabled and a second tap cancels the stored AsyncTask and
 * deletes the partial file. Play pauses or resumes the song already loaded in the shared
 * MediaPlayerWrapper, plays a downloaded file, or extracts a stream URL first. A wrapper listener,
 * registered in onCreate and removed in onDestroy, keeps the play icon and buffering ring in sync.
 */
package com.rallaro.app.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.analytics.HitBuilders;
import com.rallaro.app.DoremiApp;
import com.rallaro.app.R;
import com.rallaro.app.classes.AdManager;
import com.rallaro.app.data.adapter.RelatedSongsAdapter;
import com.rallaro.app.data.adapter.SongAdapter;
import com.rallaro.app.data.model.SongListModel;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.model.response.ErrorResponse;
import com.rallaro.app.data.model.response.callback.ResponseCallback;
import com.rallaro.app.data.repository.ApiRepository;
import com.rallaro.app.data.repository.BaseRepository;
import com.rallaro.app.data.repository.MediaRepository;
import com.rallaro.app.generic.helper.BackgroundHelper;
import com.rallaro.app.generic.helper.Extractor;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.generic.model.ParseResult;
import com.rallaro.app.service.enums.MediaPlayerStatus;
import com.rallaro.app.service.helper.MediaPlayerWrapper;
import com.rallaro.app.service.helper.MediaServiceConnector;
import com.rallaro.app.view.ErrorView;
import com.rallaro.app.view.ProgressFABView;
import com.rey.material.widget.ProgressView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import okhttp3.Call;

public class DetailActivity extends BaseActivity {

    // Private properties
    private RecyclerView _recycler;
    private ProgressView _loading;
    private ErrorView _errorView;
    /**
     * Both buttons take progress as a fraction from 0 to 1, and every reset passes 0.
     */
    private ProgressFABView _download, _play;

    // Data properties
    private SongModel _model;
    private SongAdapter _adapter;
    /**
     * Set by the download's onTaskStarted; the cancel branch needs it, so a cancel tap before it
     * arrives does nothing.
     */
    private AsyncTask _task;
    private InterstitialAd _interstitialAd;

    // Flags
    private boolean _downloading = false;

    // Listeners
    ResponseCallback<SongListModel> _callback = new ResponseCallback<SongListModel>() {
        // Every outcome stops and hides the spinner; only success fills the adapter and hides the
        // error view.
        @Override
        public void onSuccess(SongListModel result) {
            _errorView.hide();
            _loading.setVisibility(View.GONE);
            _loading.stop();
            _adapter.setCollection(result.items);
        }

        @Override
        public void onFailure(Exception exception) {
            _errorView.setException(exception);
            _loading.setVisibility(View.GONE);
            _loading.stop();
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            // Server errors show as the status code followed by the generic unknown-error text;
            // for example, code 500 gives "500 " plus that string.
            _errorView.setException(new Exception(String.format("%d %s", errorResponse.code, getString(R.string.error_unknown))));
            _loading.setVisibility(View.GONE);
            _loading.stop();
        }

        @Override
        public void onCallStarted(Call call) {

        }

        @Override
        public void onTaskStarted(AsyncTask task) {

        }
    };
    View.OnClickListener _downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A finished download makes the button inert; taps only start a download or cancel a
            // running one.
            if (_model.isDownloaded() && !_downloading)
                return;

            // The flag is raised before the request, so the play button and the cancel branch see
            // it at once; play shows a disabled icon meanwhile.
            if (!_downloading) {
                _downloading = true;
                _download.start();
                _download.setIcon(R.drawable.ic_stop);
                _play.setIcon(R.drawable.ic_action_play_disabled);
                ApiRepository.getInstance().download(_model, new ResponseCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        // Success clears the flag and the ring and swaps the stop icon for a done
                        // icon.
                        _downloading = false;
                        _download.setProgress(0);
                        _download.setIcon(R.drawable.ic_action_done);
                        DoremiApp.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Detail")
                                .setAction("Downloaded")
                                .setLabel(_model.id)
                                .build());
                        // Change listeners are notified before the media store refresh, so they
                        // still fire if the refresh below throws.
                        MediaRepository.getInstance().fireChange();
                        try {
                            // Every downloaded song's path is passed, not only the new one; three
                            // downloads give a three-element array. Exceptions here are swallowed
                            // after the download is already shown as done.
                            List<SongModel> songs = MediaRepository.getInstance().getDownloadedSongs(true);
                            String[] paths = new String[songs.size()];
                            for (int i = 0; i < paths.length; i++) {
                                paths[i] = songs.get(i).getFile().getAbsolutePath();
                            }
                            Utils.refreshMediaStore(DetailActivity.this, paths);
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        Log.d("onFailure", "" + exception.getMessage());
                        // Both failure paths reset the same state: flag off, ring cleared, retry
                        // icon, play re-enabled, a toast, and a "Download Failed" analytics event.
                        _downloading = false;
                        _download.setProgress(0);
                        _download.setIcon(R.drawable.ic_action_retry);
                        _play.setIcon(R.drawable.ic_action_play);
                        Toast.makeText(DetailActivity.this, R.string.error_download, Toast.LENGTH_LONG).show();
                        DoremiApp.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Detail")
                                .setAction("Download Failed")
                                .setLabel(_model.id)
                                .build());
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        Log.d("onError", "" + errorResponse.code);
                        _downloading = false;
                        _download.setProgress(0);
                        _download.setIcon(R.drawable.ic_action_retry);
                        _play.setIcon(R.drawable.ic_action_play);
                        Toast.makeText(DetailActivity.this, R.string.error_download, Toast.LENGTH_LONG).show();
                        DoremiApp.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Detail")
                                .setAction("Download Failed")
                                .setLabel(_model.id)
                                .build());
                    }

                    @Override
                    public void onCallStarted(Call call) {

                    }

                    @Override
                    public void onTaskStarted(AsyncTask task) {
                        _task = task;
                    }
                }, new BaseRepository.ProgressListener() {
                    @Override
                    public void update(int progress) {
                        // Updates arriving after a cancel only clear the ring. Otherwise the
                        // percentage is scaled to a fraction, so 45 becomes 0.45.
                        if (_downloading) {
                            if (progress != 100)
                                _download.setProgress(progress / 100f);
                            else {
                                // At 100 the ring is cleared and play is re-enabled, while the
                                // done icon waits for onSuccess.
                                _download.setProgress(0);
                                _play.setIcon(R.drawable.ic_action_play);
                            }
                        } else {
                            _download.setProgress(0);
                        }
                    }
                });
            } else {
                // Without a task reference the cancel tap is ignored and the flag stays set.
                if (_task != null) {
                    _downloading = false;
                    // The cancel call is handed to BackgroundHelper.Execute rather than being made
                    // directly in the click handler.
                    BackgroundHelper.Execute(new Runnable() {
                        @Override
                        public void run() {
                            _task.cancel(true);
                        }
                    });
                    // Any partial file at the model's path is deleted once the cancel has been
                    // requested.
                    if (_model.getFile().exists())
                        _model.getFile().delete();
                    _download.setProgress(0);
                    _download.setIcon(R.drawable.ic_action_download);
                    _play.setIcon(R.drawable.ic_action_play);
                }
            }
        }
    };
    View.OnClickListener _playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while a download runs, matching the disabled play icon.
            if (!_downloading) {
                // Only when the wrapper's current song is this model does a tap pause (if playing
                // or streaming) or resume (if paused). Any other state, or another current song,
                // starts this model instead.
                if ((MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING || MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.STREAMING) && MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model)) {
                    MediaServiceConnector.getInstance().getMediaWrapper().pause();
                } else if (MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PAUSED && MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model)) {
                    MediaServiceConnector.getInstance().getMediaWrapper().play();
                } else {
                    // For a song that is not downloaded, the play button spins while Extractor
                    // resolves a stream URL. The URL is then stored on the model and streamed.
                    // Downloaded songs go straight to play(_model).
                    if (!_model.isDownloaded()) {
                        _play.start();
                        Extractor.Extract(DetailActivity.this, _model, new ResponseCallback<ParseResult>() {
                            @Override
                            public void onSuccess(ParseResult result) {
                                if (result.success) {
                                    _model.setUrl(result.result);
                                    MediaServiceConnector.getInstance().getMediaWrapper().stream(_model);
                                } else {
                                    // An unresolved or failed extraction resets the spinner and
                                    // shows the load-error toast, leaving the icon unchanged.
                                    _play.setProgress(0);
                                    Toast.makeText(DetailActivity.this, R.string.error_load, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onError(ErrorResponse errorResponse) {
                                _play.setProgress(0);
                                Toast.makeText(DetailActivity.this, R.string.error_load, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(Exception exception) {
                                _play.setProgress(0);
                                Toast.makeText(DetailActivity.this, R.string.error_load, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onCallStarted(Call call) {

                            }

                            @Override
                            public void onTaskStarted(AsyncTask task) {

                            }
                        });
                    } else
                        MediaServiceConnector.getInstance().getMediaWrapper().play(_model);
                }
            }
        }
    };
    MediaPlayerWrapper.MediaPlayerWrapperEventListener _mediaPlayerWrapperEventListener = new MediaPlayerWrapper.MediaPlayerWrapperEventListener() {
        // Clearing progress ends the extraction or buffering ring. The icon depends on whether the
        // started song is this one, because the wrapper is shared through MediaServiceConnector.
        @Override
        public void onPlay() {
            _play.setProgress(0);
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model))
                _play.setIcon(R.drawable.ic_action_pause);
            else
                _play.setIcon(R.drawable.ic_action_play);
        }

        // Any pause or stop, even of another song, shows the play icon.
        @Override
        public void onPause() {
            _play.setIcon(R.drawable.ic_action_play);
        }

        @Override
        public void onStop() {
            _play.setIcon(R.drawable.ic_action_play);
        }

        @Override
        public void onUpdate(int second) {

        }

        @Override
        public void onChange() {

        }

        @Override
        public void onBuffering(final int percent) {
            // The update is posted to the looper of the thread calling onBuffering. Below 100 the
            // percentage becomes a fraction, so 40 gives 0.4; 100 or more clears the ring.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (percent < 100)
                        _play.setProgress(percent / 100f);
                    else
                        _play.setProgress(0);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop on, the status bar is drawn solid black instead of translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        setContentView(R.layout.activity_detail);

        // Missing extras or a value that is not a SongModel throws; the activity then finishes and
        // returns before any view or listener is set up.
        try {
            _model = (SongModel) getIntent().getExtras().getSerializable(SongModel.class.getName());
        } catch (Exception ex) {
            finish();
            return;
        }

        prepareToolbar();
        prepare();

        // Registered only once a valid model exists; onDestroy removes it.
        MediaServiceConnector.getInstance().getMediaWrapper().addMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
    }

    private void prepareToolbar() {
        Toolbar toolbar = Utils.getView(this, R.id._toolbar, Toolbar.class);
        CircleImageView picture = Utils.getView(this, R.id._picture, CircleImageView.class);
        TextView title = Utils.getView(this, R.id._title, TextView.class);
        TextView channel = Utils.getView(this, R.id._channel, TextView.class);
        ImageView background = Utils.getView(this, R.id._background, ImageView.class);

        toolbar.setTitle("");
        title.setText(_model.title);
        channel.setText(_model.channel);
        // The same picture is loaded twice: cropped into the round avatar, and full-size into the
        // background, whose callback starts the blur.
        Picasso.with(this).load(Uri.parse(_model.picture)).fit().centerCrop().into(picture);
        Picasso.with(this).load(Uri.parse(_model.picture)).into(background, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // After a 1000 ms delay on the main looper, the background container is blurred
                // (radius 25, sampling 2) and the _closer overlay is hidden. If blurring throws,
                // _closer stays and gets a translucent black fill instead.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Blurry.with(DetailActivity.this).radius(25).sampling(2).onto((RelativeLayout) findViewById(R.id._backgroundContainer));
                            Utils.getView(DetailActivity.this, R.id._closer, View.class).setVisibility(View.GONE);
                        } catch (Exception ex) {
                            Utils.getView(DetailActivity.this, R.id._closer, View.class).setBackgroundColor(Color.parseColor("#66000000"));
                        }
                    }
                }, 1000);
            }

            // A failed load leaves the background unblurred and _closer untouched.
            @Override
            public void onError() {

            }
        });
        // A transparent toolbar lets the blurred header show through; its title is blanked because
        // title and channel have their own TextViews.
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The navigation icon behaves like the back key.
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Views and click listeners are set up before the related request, so its callback can reach
     * the spinner, error view and adapter.
     */
    private void prepare() {
        _recycler = Utils.getView(this, R.id._recycler, RecyclerView.class);
        _loading = Utils.getView(this, R.id._loading, ProgressView.class);
        _download = Utils.getView(this, R.id._download, ProgressFABView.class);
        _play = Utils.getView(this, R.id._play, ProgressFABView.class);
        _errorView = Utils.getView(this, R.id._errorView, ErrorView.class);

        _play.setOnClickListener(_playClickListener);
        _download.setOnClickListener(_downloadClickListener);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        _adapter = new RelatedSongsAdapter(getApplicationContext(), this);

        _recycler.setHasFixedSize(true);
        _recycler.setLayoutManager(manager);
        _recycler.setAdapter(_adapter);

        _errorView.setAdapter(_adapter);

        // _callback hides the spinner again whichever way the request ends.
        ApiRepository.getInstance().related(_model, _callback);
        _loading.setVisibility(View.VISIBLE);

        // Downloaded songs get no download button at all.
        if (_model.isDownloaded())
            _download.setVisibility(View.GONE);

        // Only PLAYING with this song sets the pause icon up front; a STREAMING state keeps the
        // layout's icon until onPlay.
        if (MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING && MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model)) {
            _play.setIcon(R.drawable.ic_action_pause);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the shared wrapper from calling into this destroyed activity's
        // views.
        MediaServiceConnector.getInstance().getMediaWrapper().removeMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
        super.onDestroy();
    }

    /**
     * When ads are enabled, an interstitial is requested and shown as soon as it loads, and the
     * show time is stored; all other ad events are ignored.
     */
    private void loadInterstitialAd() {
        if (Utils.showAdEnabled(this)) {
            _interstitialAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
            _interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    _interstitialAd.show();
                    Utils.setLastAdShown(DetailActivity.this, System.currentTimeMillis());
                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            _interstitialAd.loadAd();
        }
    }

    /**
     * Only when ads are enabled, an AdManager is set to the interstitial type and the current time
     * is stored as the last ad shown.
     */
    private void InterstitialShow() {
        if (Utils.showAdEnabled(this)) {
            AdManager adManager = new AdManager(getApplicationContext(), this, null);
            adManager.setType("interstitial");
            Utils.setLastAdShown(this, System.currentTimeMillis());
        }
    }
}
