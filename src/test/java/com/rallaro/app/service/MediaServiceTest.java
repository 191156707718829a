/*
 * Drives the MediaPlayerWrapper, obtained from MediaServiceConnector, while the home activity is
 * open and two downloaded songs exist. The tests cover the player bar and notification controls,
 * advancing or repeating when a song ends, stopping a stream that is still preparing, and pausing
 * for a ringing phone call. Time passes only through Host.idleFor, so each check follows a set
 * amount of idle time.
 */
package com.rallaro.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.rallaro.app.Downloads;
import com.rallaro.app.Host;
import com.rallaro.app.R;
import com.rallaro.app.Screens;
import com.rallaro.app.activity.HomeActivity;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.repository.MediaRepository;
import com.rallaro.app.service.enums.MediaPlayerStatus;
import com.rallaro.app.service.helper.MediaPlayerWrapper;
import com.rallaro.app.service.helper.MediaServiceConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

    private HomeActivity _activity;
    private MediaPlayerWrapper _wrapper;
    private SongModel _first, _second;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        // Newest first: "Song 2", then "Song 1".
        List<SongModel> songs = Downloads.add(RuntimeEnvironment.getApplication(), 2);
        // Index 1 is the song started first, and index 0 is the one that next and auto-advance
        // move to.
        _first = songs.get(1);
        _second = songs.get(0);
        _activity = Screens.home();
        _wrapper = MediaServiceConnector.getInstance().getMediaWrapper();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first posted notification; get(0) throws if the service has posted none.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void playShowsThePlayerBarAndTheNotificationWhoseControlsWork() throws Exception {
        _wrapper.play(_first);
        Host.idleFor(100);

        View player = _activity.findViewById(R.id._player);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("Song 2", ((TextView) player.findViewById(R.id._title)).getText().toString());
        assertEquals("Song 2", notification().extras.getString(Notification.EXTRA_TITLE));

        // Next switches songs synchronously, so the checks after it need no idling.
        player.findViewById(R.id._next).performClick();
        assertTrue(_wrapper.isCurrentSong(_second));
        assertEquals(MediaPlayerStatus.PLAYING, _wrapper.getStatus());
        assertEquals("Song 1", ((TextView) player.findViewById(R.id._title)).getText().toString());

        // While a song plays, the play button pauses it.
        player.findViewById(R.id._play).performClick();
        assertEquals(MediaPlayerStatus.PAUSED, _wrapper.getStatus());
        // Action 1 of the notification resumes playback; sending its PendingIntent and then idling
        // lets the service handle it.
        notification().actions[1].actionIntent.send();
        Host.idleFor(100);
        assertEquals(MediaPlayerStatus.PLAYING, _wrapper.getStatus());
    }

    @Test
    public void aFinishedSongAdvancesOrRepeats() {
        _wrapper.play(_first);
        // Idling for one song length plus 100 ms lets the first song end and playback move on to
        // the second.
        Host.idleFor(Host.SONG_MILLIS + 100);
        assertTrue(_wrapper.isCurrentSong(_second));

        _activity.findViewById(R.id._repeat).performClick();
        assertTrue(MediaRepository.getInstance().isRepeating());
        Host.idleFor(Host.SONG_MILLIS + 100);
        // With repeat on, the song that ended starts again and stays current instead of advancing
        // or stopping.
        assertTrue(_wrapper.isCurrentSong(_second));
        assertEquals(MediaPlayerStatus.PLAYING, _wrapper.getStatus());
    }

    @Test
    public void stopCancelsAStreamStillPreparingAndPlayThenLoadsItAgain() {
        // This song is not among the downloads and is played from its URL on the test server.
        SongModel song = new SongModel("s04", "Song 4", "Channel", null, null, "0:03");
        song.setUrl("http://localhost:8090/media/s04.m4a");
        _wrapper.stream(song);
        // The stop comes right after the stream starts, before preparation can finish, and still
        // resets the status and the position to 0.
        _wrapper.stop(false);
        Host.idleFor(100);
        assertEquals(MediaPlayerStatus.STOPPED, _wrapper.getStatus());
        assertEquals(0, _wrapper.getCurrentSecond());

        // Play with no argument loads the stream again, which shows as STREAMING.
        _wrapper.play();
        Host.idleFor(100);
        assertEquals(MediaPlayerStatus.STREAMING, _wrapper.getStatus());
    }

    @Test
    public void aRingingCallPausesEvenAfterASeekAndASeekThenKeepsItPaused() {
        _wrapper.play(_first);
        _wrapper.seek(2);
        // Seek takes whole seconds, and the new position can be read back at once.
        assertEquals(2, _wrapper.getCurrentSecond());
        assertEquals(MediaPlayerStatus.PLAYING, _wrapper.getStatus());

        // Setting the shadowed call state to ringing is what makes the service pause.
        shadowOf((TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Host.idleFor(100);
        assertEquals(MediaPlayerStatus.PAUSED, _wrapper.getStatus());
        _wrapper.seek(1);
        Host.idleFor(1100);
        // Seeking while paused does not resume playback, and 1100 ms of idling leaves the position
        // at second 1 because paused playback does not advance.
        assertEquals(MediaPlayerStatus.PAUSED, _wrapper.getStatus());
        assertEquals(1, _wrapper.getCurrentSecond());
    }
}
