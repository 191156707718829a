package com.rallaro.app.service.helper;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.repository.MediaRepository;
import com.rallaro.app.service.MediaService;
import com.rallaro.app.service.enums.MediaPlayerStatus;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper of MediaPlayer.
 */
public class MediaPlayerWrapper
    implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

  private List<MediaPlayerWrapperEventListener> _eventListeners = new ArrayList<>();

  private MediaService _service;

  private MediaPlayer _mediaPlayer;

  private SongModel _song;

  private MediaPlayerStatus _status = MediaPlayerStatus.STOPPED;

  private int _times = 0;

  private Handler _timer = new Handler();

  /**
   * Counts whole seconds by reposting itself every 1000 ms; the count is an estimate kept
   * alongside the player, not read from its position.
   */
  private Runnable _timerJob = new Runnable() {
    @Override
    public void run() {
      _times++;

      for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
        eventListener.onUpdate(_times);
      }

      // Reposting keeps the tick going until removeCallbacksAndMessages(null) cancels it.
      _timer.postDelayed(_timerJob, 1000);
    }
  };

  /**
   * Constructor of the wrapper to construct the internal media player.
   * @param service The relating service.
   */
  public MediaPlayerWrapper(MediaService service) {
    _service = service;
    _mediaPlayer = new MediaPlayer();
    _mediaPlayer.setOnCompletionListener(this);
  }

  /**
   * Returns the status of the wrapper.
   * @return The status af the wrapper.
   */
  public MediaPlayerStatus getStatus() {
    return _status;
  }

  /**
   * Plays the given song.
   * @param song The song to play.
   * @return The status of the media player.
   */
  public MediaPlayerStatus play(SongModel song) {
    try {
      _song = song;

      // Stopping first keeps reset from being called on a player that is still running.
      if (this._mediaPlayer.isPlaying()) {
        this._mediaPlayer.stop();
      }

      this._mediaPlayer.reset();
      // A stream's prepared listener would also fire after this synchronous prepare.
      this._mediaPlayer.setOnPreparedListener(null);

      // The descriptor is passed to setDataSource before the stream is closed, on every path.
      try (FileInputStream fileInputStream = new FileInputStream(_song.getFile())) {
        this._mediaPlayer.setDataSource(fileInputStream.getFD());
      }

      this._mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      this._mediaPlayer.prepare();

      this._mediaPlayer.start();

      this._status = MediaPlayerStatus.PLAYING;
      this._service.updateNotification(this._status, this._song);

      for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
        eventListener.onPlay();
      }

      // The counter restarts and any earlier tick is cancelled, so only one timer chain runs.
      _times = 0;
      _timer.removeCallbacksAndMessages(null);
      _timer.postDelayed(_timerJob, 1000);
    } catch (Exception error) {
      // Any failure in loading, preparing or starting leaves the status as ERROR without notifying
      // listeners.
      this._status = MediaPlayerStatus.ERROR;
    }

    return this._status;
  }

  /**
   * Streams the song online.
   * @param song The song to stream.
   * @return The status of the media player.
   */
  public MediaPlayerStatus stream(SongModel song) {
    MediaPlayerStatus status;

    // Downloaded songs are played from the local file even when stream is called.
    if (song.isDownloaded()) {
      status = play(song);
    } else {
      try {
        // Forced stop resets the player and passes the flag on to the notification update.
        stop(true);

        _song = song;

        this._mediaPlayer.reset();
        this._mediaPlayer.setDataSource(song.getUrl());
        this._mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this._mediaPlayer.setOnBufferingUpdateListener(this);
        // Preparation runs in the background; the status stays as it was until onPrepared sets
        // STREAMING.
        this._mediaPlayer.prepareAsync();
        this._mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
          @Override
          public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false lets MediaPlayer go on to call the completion listener after an
            // error.
            return false;
          }
        });
        this._mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          @Override
          public void onPrepared(MediaPlayer mp) {
            _mediaPlayer.start();

            _status = MediaPlayerStatus.STREAMING;
            _service.updateNotification(_status, _song);

            for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
              eventListener.onPlay();
            }
          }
        });

        // The timer starts now, before playback begins, so the seconds count includes the
        // buffering time.
        _times = 0;
        _timer.removeCallbacksAndMessages(null);
        _timer.postDelayed(_timerJob, 1000);
      } catch (Exception error) {
        this._status = MediaPlayerStatus.ERROR;
      }

      // Usually not yet STREAMING here, because preparation is still running.
      status = this._status;
    }

    return status;
  }

  /**
   * Plays the current song.
   * @return The status of the media player.
   */
  public MediaPlayerStatus play() {
    // With no current song, nothing happens and the current status is returned.
    if (_song != null) {
      // After a stop the player holds no source, so the song is loaded again from the start.
      if (this._status == MediaPlayerStatus.STOPPED) {
        return stream(_song);
      }
      try {
        this._mediaPlayer.start();

        this._status = MediaPlayerStatus.PLAYING;
        this._service.updateNotification(this._status, this._song);

        for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
          eventListener.onPlay();
        }

        // The counter is not reset, so resuming carries on from the paused second.
        _timer.removeCallbacksAndMessages(null);
        _timer.postDelayed(_timerJob, 1000);
      } catch (Exception error) {
        this._status = MediaPlayerStatus.ERROR;
      }
    }

    return this._status;
  }

  /**
   * Stops the playback of the current song.
   * @return The status of the media player.
   */
  public MediaPlayerStatus stop(boolean force) {
    // Only states with a loaded source are stopped and reported; in STOPPED and ERROR the player is
    // only reset and no listeners are called.
    if (      this._status.equals(MediaPlayerStatus.PLAYING)
        || this._status.equals(MediaPlayerStatus.PAUSED)
        || this._status.equals(MediaPlayerStatus.STREAMING)) {
      this._mediaPlayer.stop();
      this._mediaPlayer.reset();

      this._status = MediaPlayerStatus.STOPPED;
      // The null song tells the notification that nothing is loaded.
      this._service.updateNotification(this._status, null, force);

      for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
        eventListener.onStop();
      }

      _times = 0;
      _timer.removeCallbacksAndMessages(null);
    } else {
      // A stream that is still preparing is cancelled, with its timer, before onPrepared starts it.
      this._mediaPlayer.reset();
      _timer.removeCallbacksAndMessages(null);
    }

    return this._status;
  }

  /**
   * Pauses the playback of the current song.
   * @return The status of the media player.
   */
  public MediaPlayerStatus pause() {
    try {
      // Pausing a player that is not started throws, which turns into ERROR.
      this._mediaPlayer.pause();

      this._status = MediaPlayerStatus.PAUSED;
      this._service.updateNotification(this._status, this._song);

      for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
        eventListener.onPause();
      }

      _timer.removeCallbacksAndMessages(null);
    } catch (Exception e) {
      this._status = MediaPlayerStatus.ERROR;
    }

    return this._status;
  }

  /**
   * Plays the next song in the current playlist.
   * @return The status of the media player.
   */
  public MediaPlayerStatus next() {
    try {
      SongModel newSong = MediaRepository.getInstance().getNextSong(_song);

      // At the end of the list the status is kept and nothing plays.
      if (newSong == null) {
        return this.getStatus();
      } else {
        _song = newSong;

        for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
          eventListener.onChange();
        }

        _timer.removeCallbacksAndMessages(null);

        _times = 0;
      }
    } catch (Exception error) {
      this._status = MediaPlayerStatus.ERROR;
    }

    // Runs after the catch as well, so the current song is played again even after an error.
    return play(_song);
  }

  /**
   * Plays the previous song in the current playlist.
   * @return The status of the media player.
   */
  public MediaPlayerStatus previous() {
    try {
      SongModel newSong = MediaRepository.getInstance().getPreviousSong(_song);

      if (newSong == null) {
        return this.getStatus();
      } else {
        _song = newSong;

        for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
          eventListener.onChange();
        }

        _timer.removeCallbacksAndMessages(null);

        _times = 0;
      }
    } catch (Exception error) {
      this._status = MediaPlayerStatus.ERROR;
    }

    return play(_song);
  }

  /**
   * Seeks the position of the playback to the given position.
   * @param newValue The given position to seek.
   * @return The status of the media player.
   */
    public MediaPlayerStatus seek(int newValue) {
        try {
            // Pausing while seeking stops the counter and the player from drifting apart; playback
            // goes on from the new position, unless it was paused.
            MediaPlayerStatus status = _status;
            _mediaPlayer.pause();
            _status = MediaPlayerStatus.PAUSED;

            // newValue is in seconds; 90 becomes 90000 ms.
            _mediaPlayer.seekTo(newValue * 1000);

            _timer.removeCallbacksAndMessages(null);
            _times = newValue;
            if (status != MediaPlayerStatus.PAUSED) {
                // Posting with no delay makes the first tick report newValue + 1 at once.
                _timer.postDelayed(_timerJob, 0);
                _mediaPlayer.start();
                _status = status;
            }
        } catch (Exception error) {
            _status = MediaPlayerStatus.ERROR;
        }

        return this._status;
    }

  /**
   * Returns the current song.
   * @return The current song.
   */
  public SongModel getCurrentSong() {
    return _song;
  }

  /**
   * Returns the current playback seconds of the song.
   * @return The current playback seconds of the song.
   */
  public int getCurrentSecond() {
    return _times;
  }

  /**
   * Returns if the given song is equal to the current song in the media player.
   * @param song The song to compare with.
   * @return True if the current song in the media player is equal to the given song.
   */
  public boolean isCurrentSong(SongModel song) {
    // Songs are compared by the absolute path of their files, not by object identity.
    return _song != null && song != null
            && _song.getFile().getAbsolutePath().equals(song.getFile().getAbsolutePath());
  }

  /**
   * Adds the given listener to the media player event listeners, once however often it is added.
   * @param eventListener The given listener to add.
   */
  public void addMediaPlayerWrapperEventListener(MediaPlayerWrapperEventListener eventListener) {
    if (!_eventListeners.contains(eventListener))
      _eventListeners.add(eventListener);
  }

  /**
   * Removes the given listener from the media player event listeners.
   * @param eventListener The given listener to remove.
   */
  public void removeMediaPlayerWrapperEventListener(MediaPlayerWrapperEventListener eventListener) {
    _eventListeners.remove(eventListener);
  }

  /**
   * Manually dispatches initial relating events to all listeners.
   */
  public void dispatchEvents() {
    // STREAMING and ERROR send no event, and nothing is sent while there is no song.
    MediaPlayerStatus status = this.getStatus();

    if (_song != null) {
      for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
        if (status == MediaPlayerStatus.PLAYING) {
          eventListener.onPlay();
        } else if (status == MediaPlayerStatus.PAUSED) {
          eventListener.onPause();
        } else if (status == MediaPlayerStatus.STOPPED) {
          eventListener.onStop();
        }
      }
    }
  }

  /* Events */
  @Override
  public void onCompletion(MediaPlayer mp) {
      try {
          // The timer is cleared before either branch, so a failure in next does not leave it
          // running.
          _timer.removeCallbacksAndMessages(null);
          _times = 0;

          // In repeat mode the same song starts again; otherwise the playlist advances, and with
          // no song to go on to playback stops.
          if (MediaRepository.getInstance().isRepeating()) {
              play(_song);
          } else if (MediaRepository.getInstance().getNextSong(_song) == null) {
              stop(false);
          } else {
              next();
          }
      } catch (Exception ignore) { }
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    for (MediaPlayerWrapperEventListener eventListener : _eventListeners) {
      eventListener.onBuffering(percent);
    }
  }

  /**
   * Turns repeating of media repository on/off.
   */
  public void repeat() {
    try {
      MediaRepository.getInstance().repeat();

      // Updates the notification so it shows the new repeat state.
      _service.updateNotification(_status, _song);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Listener to handle relating MediaPlayerWrapper events.
   */
  public interface MediaPlayerWrapperEventListener {
    /**
     * Gets called if streaming is buffering.
     * @param percentage The percentage of the buffering.
     */
    void onBuffering(int percentage);

    /**
     * Gets called if the playback of the song is starting or proceeding.
     */
    void onPlay();

    /**
     * Gets called if the playback of the song is stopped.
     */
    void onStop();

    /**
     * Gets called if the playback of the song is paused.
     */
    void onPause();

    /**
     * Gets called if the current song has changed.
     */
    void onChange();

    /**
     * Gets called if the song is playing.
     * @param second The current playing second/time.
     */
    void onUpdate(int second);
  }
}
