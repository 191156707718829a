/*
 * Row holder for a song inside a playlist, built like DownloadedSongView without the overflow menu
 * and with a stricter test for the playing row. A row counts as current only when the player holds
 * its song and the repository's current playlist exists and contains it, so playing the same song
 * while no playlist is current leaves this row idle. Tapping the row makes the song's own playlist
 * current before playing, so that test can pass for the tapped row. The player listener is added
 * on bind and on attach, removed on detach, and each add is followed by dispatchEvents to redraw
 * the row from the player's state.
 */
package com.rallaro.app.view;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.rallaro.app.R;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.repository.PlaylistRepository;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.service.enums.MediaPlayerStatus;
import com.rallaro.app.service.helper.MediaPlayerWrapper;
import com.rallaro.app.service.helper.MediaServiceConnector;

import de.hdodenhof.circleimageview.CircleImageView;

//------------------------------------------------------------------------------------------------------|
public class DraggableDownloadedSongView extends BaseViewHolder<SongModel> implements View.OnClickListener, View.OnAttachStateChangeListener
{
    //--------------------------------------------------------------------------------------------------|
    private CircleImageView _picture;
    private CircleImageView _pause;
    private View _equalizer;
    /**
     * Background of _equalizer, cast in init; the layout must give it an AnimationDrawable.
     */
    private AnimationDrawable _animation;
    private TextView _title;
    private TextView _duration;
    //--------------------------------------------------------------------------------------------------|
    public DraggableDownloadedSongView(View itemView)
    {
        super(itemView);
        init(itemView);
    }
    //--------------------------------------------------------------------------------------------------|
    private void init(View itemView)
    {
        _picture = Utils.getView(itemView, R.id._picture, CircleImageView.class);
        _pause   = Utils.getView(itemView, R.id._pause, CircleImageView.class);
        _equalizer = Utils.getView(itemView, R.id._equalizer, View.class);
        _title = Utils.getView(itemView, R.id._title, TextView.class);
        _duration = Utils.getView(itemView, R.id._duration, TextView.class);

        // The cast throws ClassCastException if the equalizer's background is any other drawable.
        _animation = (AnimationDrawable) _equalizer.getBackground();

        itemView.setOnClickListener(this);
        // Attach and detach callbacks drive the player listener in onViewAttachedToWindow and
        // onViewDetachedFromWindow.
        itemView.addOnAttachStateChangeListener(this);
        _pause.setOnClickListener(_pauseListener);
    }
    //--------------------------------------------------------------------------------------------------|
    @Override
    public void setModel(SongModel model)
    {
        super.setModel(model);

        _title.setText(model.title);
        // Three checks decide the playing row; the null test comes before isInPlaylist so that
        // call is never made on a missing current playlist.
        if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model) &&
            PlaylistRepository.getInstance().getCurrent() != null &&
            PlaylistRepository.getInstance().getCurrent().isInPlaylist(_model))
        {
            // Time left in milliseconds: a 240000 ms song at second 60 passes 180000 to
            // Utils.getDuration.
            _duration.setText(Utils.getDuration(_model.getDurationNumeric() - MediaServiceConnector.getInstance().getMediaWrapper().getCurrentSecond() * 1000));
        }
        else
        {
            _duration.setText(model.duration);
        }

        // Registered once, however often the holder is bound.
        MediaServiceConnector.getInstance().getMediaWrapper().addMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
        // Replays the player's state through the listener, so the equalizer and pause button match
        // the song just bound.
        MediaServiceConnector.getInstance().getMediaWrapper().dispatchEvents();
    }
    //--------------------------------------------------------------------------------------------------|
    MediaPlayerWrapper.MediaPlayerWrapperEventListener _mediaPlayerWrapperEventListener = new MediaPlayerWrapper.MediaPlayerWrapperEventListener() {
        @Override
        public void onPlay()
        {
            // Same three-part test as setModel; a row whose song plays while another playlist, or
            // none, is current resets instead of animating.
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model) &&
                PlaylistRepository.getInstance().getCurrent() != null &&
                PlaylistRepository.getInstance().getCurrent().isInPlaylist(_model))
                startEqualizer();
            else
                stopEqualizer(false);
        }

        @Override
        public void onPause()
        {
            // Paused and current in the current playlist: the equalizer freezes and the button
            // turns to play; every other row resets.
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model) &&
                PlaylistRepository.getInstance().getCurrent() != null &&
                PlaylistRepository.getInstance().getCurrent().isInPlaylist(_model))
                stopEqualizer(true);
            else
                stopEqualizer(false);
        }

        @Override
        public void onStop()
        {
            // A stop resets every row, whatever its song.
            stopEqualizer(false);
        }

        @Override
        public void onChange()
        {

        }

        @Override
        public void onBuffering(int percent)
        {

        }

        @Override
        public void onUpdate(int second)
        {
            // Only the row that passes the three-part test counts down; second is whole seconds
            // played.
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model) &&
                PlaylistRepository.getInstance().getCurrent() != null &&
                PlaylistRepository.getInstance().getCurrent().isInPlaylist(_model))
            {
                _duration.setText(Utils.getDuration(_model.getDurationNumeric() - second * 1000));
            }
        }
    };
    //--------------------------------------------------------------------------------------------------|
    @Override
    public void onClick(View v)
    {
        // A tap can arrive before the first bind, while _model is still null.
        if (getModel() == null) return;

        // Pauses only when this song is playing as part of the current playlist; otherwise the
        // song is played within its own playlist.
        if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model) &&
            MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING &&
            PlaylistRepository.getInstance().getCurrent() != null &&
            PlaylistRepository.getInstance().getCurrent().isInPlaylist(_model))
        {
            MediaServiceConnector.getInstance().getMediaWrapper().pause();
        }
        else
        {
            // Makes the song's own playlist current before play, so the playlist checks above can
            // pass for this row once playback begins.
            PlaylistRepository.getInstance().setCurrent(_model.getPlaylistId());

            MediaServiceConnector.getInstance().getMediaWrapper().play(_model);
        }
    }
    //--------------------------------------------------------------------------------------------------|
    private View.OnClickListener _pauseListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Acts on the whole player, not on this row's song; play() with no argument is called
            // when the player is not playing.
            if (MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING)
            {
                MediaServiceConnector.getInstance().getMediaWrapper().pause();
            }
            else
            {
                MediaServiceConnector.getInstance().getMediaWrapper().play();
            }
        }
    };
    //--------------------------------------------------------------------------------------------------|
    private void startEqualizer()
    {
        _equalizer.setVisibility(View.VISIBLE);
        // Start is posted to the view's queue so it runs after the visibility change above has
        // been applied.
        _equalizer.post(new Runnable() {
            @Override
            public void run()
            {
                _animation.start();
            }
        });

        _pause.setVisibility(View.VISIBLE);
        _pause.setImageResource(R.drawable.ic_action_pause_white);
    }
    //--------------------------------------------------------------------------------------------------|
    private void stopEqualizer(boolean isPause)
    {
        // isPause true keeps the equalizer visible but frozen; false hides it.
        _equalizer.setVisibility(isPause ? View.VISIBLE : View.GONE);
        if (_animation.isRunning())
        {
            _equalizer.post(new Runnable() {
                @Override
                public void run()
                {
                    _animation.stop();
                }
            });
        }

        // A full reset hides the pause button and restores the stored duration; a pause keeps the
        // countdown and turns the button into play.
        if (!isPause)
        {
            _pause.setVisibility(View.GONE);
            _duration.setText(_model.duration);
        }
        else
        {
            _pause.setImageResource(R.drawable.ic_action_play_white);
        }
    }
    //--------------------------------------------------------------------------------------------------|
    @Override
    public void onViewAttachedToWindow(View v)
    {
        // A row put back on screen without a new bind listens again and catches up on the player.
        MediaServiceConnector.getInstance().getMediaWrapper().addMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
        MediaServiceConnector.getInstance().getMediaWrapper().dispatchEvents();
    }
    //--------------------------------------------------------------------------------------------------|
    @Override
    public void onViewDetachedFromWindow(View v)
    {
        // A row scrolled off, or in a closed list, stops reacting to the player and is let go.
        MediaServiceConnector.getInstance().getMediaWrapper().removeMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
    }
    //--------------------------------------------------------------------------------------------------|
    @Override
    protected void finalize() throws Throwable
    {
        // The listener is removed when the row leaves the window (onViewDetachedFromWindow); the
        // registration keeps this holder reachable until then.
        MediaServiceConnector.getInstance().getMediaWrapper().removeMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
        super.finalize();
    }
    //--------------------------------------------------------------------------------------------------|
}
//------------------------------------------------------------------------------------------------------|
