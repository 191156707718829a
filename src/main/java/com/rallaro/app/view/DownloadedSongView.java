/*
 * Row holder for a downloaded song: it shows the title and either the stored duration or, for the
 * song the player currently holds, the time left, and mirrors play, pause and stop with an
 * animated equalizer and a pause/play button. Player state comes from the shared wrapper behind
 * MediaServiceConnector through one listener that is added on bind and on attach, removed on
 * detach, and followed by dispatchEvents so the row catches up at once. A row tap plays this song
 * with no current playlist or pauses it, and the overflow menu offers adding the song to playlists
 * or deleting it.
 */
package com.rallaro.app.view;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaro.app.R;
import com.rallaro.app.data.adapter.ChoiceAdapter;
import com.rallaro.app.data.model.PlaylistModel;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.repository.MediaRepository;
import com.rallaro.app.data.repository.PlaylistRepository;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.generic.model.ChoiceItem;
import com.rallaro.app.service.enums.MediaPlayerStatus;
import com.rallaro.app.service.helper.MediaPlayerWrapper;
import com.rallaro.app.service.helper.MediaServiceConnector;
import com.rey.material.widget.ImageButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------------------------------|
public class DownloadedSongView extends BaseViewHolder<SongModel> implements View.OnClickListener, View.OnAttachStateChangeListener
{
    //--------------------------------------------------------------------------------------------------|
    private CircleImageView _picture;
    private CircleImageView _pause;
    /**
     * Its background must be an AnimationDrawable, because init casts it.
     */
    private View _equalizer;
    /**
     * Taken from _equalizer's background in init; started and stopped through runnables posted to
     * _equalizer.
     */
    private AnimationDrawable _animation;
    private TextView _title;
    /**
     * Shows the stored duration text, or the countdown of time left while this row's song is the
     * player's current one.
     */
    private TextView _duration;
    private ImageButton _more;
    /**
     * Built once per holder and anchored to _more; the clicked position picks the action in
     * onItemClick.
     */
    private ListPopupWindow _popup;
    //--------------------------------------------------------------------------------------------------|
    public DownloadedSongView(View itemView)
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
        _more = Utils.getView(itemView, R.id._more, ImageButton.class);

        // The cast throws ClassCastException if the layout gives the equalizer another kind of
        // background, so the layout and this line must agree.
        _animation = (AnimationDrawable) _equalizer.getBackground();

        // Must come after _more is looked up, since the popup uses it as its anchor.
        buildPopupWindow();

        itemView.setOnClickListener(this);
        // Attach and detach callbacks drive the player listener in onViewAttachedToWindow and
        // onViewDetachedFromWindow.
        itemView.addOnAttachStateChangeListener(this);
        _pause.setOnClickListener(_pauseListener);
        _more.setOnClickListener(_moreListener);
    }
    //--------------------------------------------------------------------------------------------------|
    private void buildPopupWindow()
    {
        _popup = new ListPopupWindow(itemView.getContext());
        _popup.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.lightest_gray_panel));
        _popup.setAnchorView(_more);
        // Menu rows come from the downloaded_options string array; their order must match the
        // switch in onItemClick, where position 0 adds to playlists and 1 deletes.
        _popup.setAdapter(new ArrayAdapter<>(itemView.getContext(),
                                             R.layout.select_item_dark,
                                             itemView.getContext().getResources().getStringArray(R.array.downloaded_options)));
        _popup.setWidth(Utils.dp(itemView.getContext(), 200));
        // The negative offset moves the popup up by 48 dp from its default place below the anchor;
        // the width is fixed at 200 dp.
        _popup.setVerticalOffset(Utils.dp(itemView.getContext(), 48) * -1);
        _popup.setModal(true);
        _popup.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The menu is closed before the chosen action opens a dialog or shows a toast.
                _popup.dismiss();
                switch (position)
                {
                    case 0:
                        {
                            // choices is built in the same order as playlists, and the OK handler
                            // pairs adapter item i with playlists.get(i) by that index.
                            final List<PlaylistModel> playlists = PlaylistRepository.getInstance().getAll();
                            final List<ChoiceItem> choices = new ArrayList<>();
                            for (int i = 0 ; i < playlists.size() ; i ++)
                            {
                                // Every playlist starts unchecked, even ones that already hold
                                // this song.
                                choices.add(new ChoiceItem(false, playlists.get(i).name));
                            }

                            final ChoiceAdapter choiceAdapter = new ChoiceAdapter();

                            // Inflated without a parent because the dialog takes it as its content
                            // through setView.
                            RelativeLayout relativeLayout = (RelativeLayout) Utils.inflate(itemView.getContext(), R.layout.dialog_multi_choice, null);
                            AlertDialog dialog = new AlertDialog.Builder(itemView.getContext(), R.style.MyAlertDialogStyle)
                                        .setView(relativeLayout)
                                        .setTitle(R.string.text_choose_playlist)
                                        .setPositiveButton(itemView.getContext().getString(R.string.action_ok), new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                String addedLists = "";
                                                // Walks the adapter's list, which holds the checked
                                                // flags ChoiceView wrote back as the user tapped.
                                                for (int i = 0 ; i < choiceAdapter.getCollection().size() ; i ++)
                                                {
                                                    ChoiceItem item = choiceAdapter.getCollection().get(i);
                                                    if (item.checked)
                                                    {
                                                        // A playlist that already holds the song is neither
                                                        // added to again nor saved, but its name still goes
                                                        // into the success message.
                                                        if (!playlists.get(i).isInPlaylist(_model))
                                                        {
                                                            playlists.get(i).songs.add(_model);
                                                            PlaylistRepository.getInstance().save(playlists.get(i));
                                                        }

                                                        // Joins names with " , ": checking playlists A and B
                                                        // yields "A , B" in the message.
                                                        if (!addedLists.isEmpty()) addedLists += " , ";
                                                        addedLists += playlists.get(i).name;
                                                    }
                                                }

                                                // With nothing checked nothing was added, so no
                                                // success is shown.
                                                if (!addedLists.isEmpty())
                                                    Toast.makeText(itemView.getContext(),
                                                                   String.format(itemView.getContext().getString(R.string.text_successfully_added_to), addedLists),
                                                                   Toast.LENGTH_LONG).show();
                                            }
                                        })
                                        .setNegativeButton(itemView.getContext().getString(R.string.action_cancel), new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create();

                            // The list inside the dialog is wired up after create() and before
                            // show(), on the layout already handed to the builder.
                            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
                            manager.setOrientation(LinearLayoutManager.VERTICAL);
                            RecyclerView recyclerView = (RecyclerView) relativeLayout.findViewById(R.id._recycler);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setLayoutManager(manager);
                            recyclerView.setAdapter(choiceAdapter);

                            choiceAdapter.setCollection(choices);
                            // The dialog waits for OK or Cancel; playlists change only in the OK
                            // handler.
                            dialog.show();
                        }
                        break;
                    case 1:
                        {
                            // Deleting is refused when this song is the player's current one and
                            // is playing or paused; in any other state the repository is asked to
                            // delete it.
                            if ((MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING ||
                                MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PAUSED) &&
                                MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model))
                            {
                                Toast.makeText(itemView.getContext(), R.string.error_deleting_playing_song, Toast.LENGTH_LONG).show();
                            }
                            else if (!MediaRepository.getInstance().deleteSong(_model))
                            {
                                // deleteSong returned false, so a generic error message is shown.
                                Toast.makeText(itemView.getContext(), R.string.error_deleting_unknown, Toast.LENGTH_LONG).show();
                            }

                        }
                        break;
                }
            }
        });
    }
    //--------------------------------------------------------------------------------------------------|
    @Override
    public void setModel(SongModel model)
    {
        super.setModel(model);

        _title.setText(model.title);
        // Only the row of the player's current song shows time left; every other row shows the
        // stored duration text.
        if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model))
        {
            // The numeric duration is in milliseconds, since seconds played are multiplied by
            // 1000: a 180000 ms song at second 45 passes 135000 to Utils.getDuration.
            _duration.setText(Utils.getDuration(_model.getDurationNumeric() - MediaServiceConnector.getInstance().getMediaWrapper().getCurrentSecond() * 1000));
        }
        else
        {
            _duration.setText(model.duration);
        }

        // The listener is registered once, however often the holder is bound. dispatchEvents then
        // replays the player state, so the equalizer and pause icon match the newly bound song.
        MediaServiceConnector.getInstance().getMediaWrapper().addMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
        MediaServiceConnector.getInstance().getMediaWrapper().dispatchEvents();
    }
    //--------------------------------------------------------------------------------------------------|
    MediaPlayerWrapper.MediaPlayerWrapperEventListener _mediaPlayerWrapperEventListener = new MediaPlayerWrapper.MediaPlayerWrapperEventListener() {
        // onPlay: only the row whose song is current animates, and every other row resets, so when
        // the player moves to another song the old row drops its equalizer and countdown.
        @Override
        public void onPlay()
        {
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model))
                startEqualizer();
            else
                stopEqualizer(false);
        }

        @Override
        public void onPause()
        {
            // On pause the current song's row keeps the frozen equalizer and shows a play icon;
            // other rows reset fully.
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model))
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
            // Ticks are ignored by rows whose song is not the current one.
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model))
            {
                // second counts whole seconds played: at second 10 of a 200000 ms song the label
                // gets Utils.getDuration(190000).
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

        // Tapping the row of the song that is playing pauses it; any other case, including the
        // current song paused or stopped, hands this song to play(_model).
        if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model) &&
            MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING)
        {
            MediaServiceConnector.getInstance().getMediaWrapper().pause();
        }
        else
        {
            // Clears the current playlist first, so the song is played with no playlist current
            // rather than inside whichever one was current.
            PlaylistRepository.getInstance().clearCurrent();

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
            // when the player is not playing. The button is shown by startEqualizer and hidden by
            // stopEqualizer(false).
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
    private View.OnClickListener _moreListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Opens the menu built in buildPopupWindow under this button.
            _popup.show();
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
        // A pause icon while playing, swapped for a play icon by stopEqualizer(true).
        _pause.setImageResource(R.drawable.ic_action_pause_white);
    }
    //--------------------------------------------------------------------------------------------------|
    private void stopEqualizer(boolean isPause)
    {
        // isPause true keeps the equalizer visible but frozen; false hides it.
        _equalizer.setVisibility(isPause ? View.VISIBLE : View.GONE);
        // A stop is posted only while the animation runs, through the same view queue as the
        // start.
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

        // A full reset hides the pause button and puts the stored duration back in place of the
        // countdown; a pause keeps the countdown and turns the button into play.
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
        // The listener is unregistered when the row leaves the window (onViewDetachedFromWindow);
        // while it is registered, the wrapper's reference keeps this holder reachable.
        MediaServiceConnector.getInstance().getMediaWrapper().removeMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
        super.finalize();
    }
    //--------------------------------------------------------------------------------------------------|
}
//------------------------------------------------------------------------------------------------------|
