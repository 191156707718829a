/*
 * Connects the bottom player bar to the service's MediaPlayerWrapper. Its buttons and seek bar
 * send user actions to the wrapper, and the wrapper's callbacks redraw the bar. bind must run
 * before any button or seek handler fires, since they all read _wrapper. unbind removes the
 * listener so the wrapper stops calling this view. showSong is the one redraw path for play, pause
 * and stop; onUpdate only moves the seek bar.
 */
package com.rallaro.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallaro.app.R;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.repository.MediaRepository;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.service.enums.MediaPlayerStatus;
import com.rallaro.app.service.helper.MediaPlayerWrapper;
import com.rallaro.app.service.helper.MediaServiceConnector;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Player bar shown under every screen while a song is loaded: picture, title, play/pause,
 * previous/next, a seek bar in seconds and the repeat toggle.
 */
public class PlayerView extends LinearLayout implements MediaPlayerWrapper.MediaPlayerWrapperEventListener {
    private CircleImageView _picture;
    private TextView _title;
    private ImageButton _play, _previous, _next, _repeat;
    private SeekBar _seek;
    /**
     * Null until bind fetches it from MediaServiceConnector.
     */
    private MediaPlayerWrapper _wrapper;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.inflate(context, R.layout.view_player, this);
        _picture = Utils.getView(this, R.id._picture, CircleImageView.class);
        _title = Utils.getView(this, R.id._title, TextView.class);
        _play = Utils.getView(this, R.id._play, ImageButton.class);
        _previous = Utils.getView(this, R.id._previous, ImageButton.class);
        _next = Utils.getView(this, R.id._next, ImageButton.class);
        _repeat = Utils.getView(this, R.id._repeat, ImageButton.class);
        _seek = Utils.getView(this, R.id._seek, SeekBar.class);

        _play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // STREAMING and PLAYING both count as playing, so the button pauses in either
                // case. Any other status calls play.
                if (_wrapper.getStatus() == MediaPlayerStatus.PLAYING || _wrapper.getStatus() == MediaPlayerStatus.STREAMING)
                    _wrapper.pause();
                else
                    _wrapper.play();
            }
        });
        _previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _wrapper.previous();
            }
        });
        _next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _wrapper.next();
            }
        });
        _repeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _wrapper.repeat();
                // showRepeat reads the flag from MediaRepository, so the icon is redrawn just
                // after the wrapper toggles repeat.
                showRepeat();
            }
        });
        _seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. setProgress from showSong or onUpdate also fires this
                // callback, with fromUser false, and that must not send the player back to where
                // it already is. Progress is in whole seconds.
                if (fromUser)
                    _wrapper.seek(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Hidden until bind or a later event finds a song that is loaded and neither stopped nor
        // in error.
        setVisibility(GONE);
    }

    public void bind() {
        _wrapper = MediaServiceConnector.getInstance().getMediaWrapper();
        _wrapper.addMediaPlayerWrapperEventListener(this);
        // Draws the state at once, because the listener only hears about changes that happen after
        // this point.
        showSong();
        showRepeat();
    }

    public void unbind() {
        // The null check lets unbind run even when bind never did.
        if (_wrapper != null)
            _wrapper.removeMediaPlayerWrapperEventListener(this);
    }

    private void showSong() {
        SongModel song = _wrapper.getCurrentSong();
        MediaPlayerStatus status = _wrapper.getStatus();
        // Hiding returns early, so the title, picture and seek bar keep their old contents while
        // the bar is gone.
        if (song == null || status == MediaPlayerStatus.STOPPED || status == MediaPlayerStatus.ERROR) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        _title.setText(song.title);
        Bitmap picture = song.getEmbeddedPicture();
        if (picture != null)
            _picture.setImageBitmap(picture);
        else
            _picture.setImageResource(R.drawable.ic_music);
        // The duration is in milliseconds and the bar counts seconds. 3000 ms gives a max of 3,
        // and integer division turns 3500 ms into 3 as well.
        _seek.setMax((int) (song.getDurationNumeric() / 1000));
        _seek.setProgress(_wrapper.getCurrentSecond());
        // Only PAUSED shows the play icon. PLAYING and STREAMING show pause.
        _play.setImageResource(status == MediaPlayerStatus.PAUSED ? R.drawable.ic_action_play : R.drawable.ic_action_pause);
    }

    private void showRepeat() {
        _repeat.setImageResource(MediaRepository.getInstance().isRepeating() ? R.drawable.ic_action_repeat_on : R.drawable.ic_action_repeat);
    }

    @Override
    public void onBuffering(int percentage) {
    }

    @Override
    public void onPlay() {
        showSong();
    }

    @Override
    public void onStop() {
        showSong();
    }

    @Override
    public void onPause() {
        showSong();
    }

    @Override
    public void onChange() {
    }

    @Override
    public void onUpdate(int second) {
        // Moves only the seek bar. Status changes arrive through onPlay, onPause and onStop
        // instead.
        _seek.setProgress(second);
    }
}
