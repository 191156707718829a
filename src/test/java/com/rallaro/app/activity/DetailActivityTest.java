/*
 * Tests DetailActivity against the local server and the bound media service. setUp binds
 * MediaService through the connector and fetches the first featured page. It waits until both the
 * songs and the wrapper exist, so each test can open a detail screen for a catalogue song. The
 * tests press the download and play buttons, then check the files written, the wrapper's status
 * and the icon each ProgressFABView shows. That icon is compared by the drawable resource id it
 * was created from.
 */
package com.rallaro.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallaro.app.Answer;
import com.rallaro.app.Host;
import com.rallaro.app.R;
import com.rallaro.app.Screens;
import com.rallaro.app.data.adapter.RelatedSongsAdapter;
import com.rallaro.app.data.model.SongListModel;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.repository.ApiRepository;
import com.rallaro.app.data.repository.MediaRepository;
import com.rallaro.app.generic.helper.Tagger;
import com.rallaro.app.service.MediaService;
import com.rallaro.app.service.enums.MediaPlayerStatus;
import com.rallaro.app.service.helper.MediaPlayerWrapper;
import com.rallaro.app.service.helper.MediaServiceConnector;
import com.rallaro.app.view.ProgressFABView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * The first featured page, in the server's order; tests pick songs by their index.
     */
    private List<SongModel> songs;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // Binding through the connector is what gives wrapper() a value once the service connects.
        app.bindService(new Intent(app, MediaService.class), MediaServiceConnector.getInstance(), Context.BIND_AUTO_CREATE);
        Answer<SongListModel> featured = new Answer<>();
        ApiRepository.getInstance().featured(0, featured, false);
        // The API answer and the service connection arrive on their own schedules, so the wait
        // covers both.
        Host.idleUntil(() -> featured.done() && wrapper() != null);
        songs = featured.result.items;
    }

    @After
    public void tearDown() {
        // Some tests override the AsyncTask executor; resetting here keeps that override from
        // carrying into the next test.
        ShadowPausedAsyncTask.reset();
    }

    private static MediaPlayerWrapper wrapper() {
        return MediaServiceConnector.getInstance().getMediaWrapper();
    }

    private static DetailActivity start(SongModel song) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra(SongModel.class.getName(), song);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static ProgressFABView fab(DetailActivity activity, int id) {
        return (ProgressFABView) activity.findViewById(id);
    }

    private static int icon(ProgressFABView fab) {
        // getCreatedFromResId returns the resource id the drawable was made from, so checks
        // compare R.drawable ids.
        return shadowOf(((ImageView) fab.findViewById(R.id._icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void downloadWritesTheTaggedSongAndRefreshesTheLists() throws Exception {
        SongModel song = songs.get(0);
        boolean[] changed = {false};
        // The download counts as finished once MediaRepository reports a change. The file checks
        // below run only after that.
        MediaRepository.getInstance().registerOnChangeListener(() -> changed[0] = true);
        DetailActivity activity = start(song);

        fab(activity, R.id._download).performClick();
        Host.idleUntil(() -> changed[0]);

        File file = new File(MediaRepository.getFolder(), song.getFilename());
        // The tags are read back from the file in the download folder, not from the model that was
        // passed in.
        SongModel tags = Tagger.GetInstance().Read(file);
        assertEquals(song.id + "|" + song.title + "|" + song.channel, tags.id + "|" + tags.title + "|" + tags.channel);
        // 3000 ms is the length Host's ShadowMediaPlayer provider gives every source, so this
        // checks that the duration was read by decoding.
        assertEquals(Host.SONG_MILLIS, tags.durationNumeric);
        // The embedded picture must equal, byte for byte, what the server returns for the song's
        // picture URL.
        try (InputStream picture = new URL(song.picture).openStream()) {
            assertArrayEquals(picture.readAllBytes(), Tagger.GetInstance().GetEmbeddedPicture(file));
        }
        assertEquals(R.drawable.ic_action_done, icon(fab(activity, R.id._download)));
        assertEquals(R.drawable.ic_action_play, icon(fab(activity, R.id._play)));
    }

    @Test
    public void secondClickCancelsTheDownloadAndDeletesThePartialFile() throws Exception {
        List<Runnable> queued = new ArrayList<>();
        // Runnables are queued and never run, so the download cannot progress and the second click
        // finds a task that has not started.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        SongModel song = songs.get(1);
        DetailActivity activity = start(song);
        ProgressFABView download = fab(activity, R.id._download);

        download.performClick();
        // Waits until the first click has queued the download task.
        Host.idleUntil(() -> !queued.isEmpty());
        // Puts 100 bytes at the song's file path, so the test can see that cancelling deletes it.
        Files.write(song.getFile().toPath(), new byte[100]);
        download.performClick();

        // The queued runnable is the task's FutureTask; the second click should cancel it.
        Host.idleUntil(() -> ((FutureTask<?>) queued.get(0)).isCancelled());
        assertFalse(song.getFile().exists());
        assertEquals(R.drawable.ic_action_download, icon(download));
        assertEquals(R.drawable.ic_action_play, icon(fab(activity, R.id._play)));
        // the cancelled task lets its wake lock go (onCancelled)
        Host.idleUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void songWithoutMediaShowsRetryAndTheFailureToast() {
        // Uses the fifth featured song, whose download this test expects to fail.
        DetailActivity activity = start(songs.get(4));
        ProgressFABView download = fab(activity, R.id._download);

        download.performClick();
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("The download failed", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_retry, icon(download));
        // After the failure the ring must be INVISIBLE, while the icon shows retry.
        assertEquals(View.INVISIBLE, download.findViewById(R.id._progress).getVisibility());
    }

    @Test
    public void playStreamsASongNotOnDiskThenPausesAndResumes() {
        ProgressFABView play = fab(start(songs.get(0)), R.id._play);

        play.performClick();
        // A song with no file on disk reaches STREAMING rather than PLAYING, and only after the
        // looper has run.
        Host.idleUntil(() -> wrapper().getStatus() == MediaPlayerStatus.STREAMING);
        assertEquals(R.drawable.ic_action_pause, icon(play));

        // Pause and resume need no idling. Resuming reports PLAYING, not STREAMING.
        play.performClick();
        assertEquals(MediaPlayerStatus.PAUSED, wrapper().getStatus());
        assertEquals(R.drawable.ic_action_play, icon(play));

        play.performClick();
        assertEquals(MediaPlayerStatus.PLAYING, wrapper().getStatus());
        assertEquals(R.drawable.ic_action_pause, icon(play));
    }

    @Test
    public void aDownloadedSongPlaysFromItsFileInPlaceOfTheStreamedOne() throws Exception {
        ProgressFABView streamed = fab(start(songs.get(0)), R.id._play);
        streamed.performClick();
        Host.idleUntil(() -> wrapper().getStatus() == MediaPlayerStatus.STREAMING);
        SongModel song = songs.get(1);
        // Copies the server's media file to the second song's path, so that song is on disk before
        // its screen opens.
        Files.copy(Paths.get("stubs/server/media/s02.m4a"), song.getFile().toPath());

        DetailActivity activity = start(song);
        fab(activity, R.id._play).performClick();

        // Playing from a file is checked with no idling, so the status must change within the
        // click.
        assertEquals(MediaPlayerStatus.PLAYING, wrapper().getStatus());
        assertTrue(wrapper().isCurrentSong(song));
        assertEquals(R.drawable.ic_action_pause, icon(fab(activity, R.id._play)));
        // The first screen's play button, still attached, shows play again once another song takes
        // over the wrapper.
        assertEquals(R.drawable.ic_action_play, icon(streamed));
    }

    @Test
    public void tappingASongRowOpensItsScreenWithTitleChannelAndRelatedSongs() {
        HomeActivity home = Screens.home();
        RecyclerView list = Screens.popularList(home);
        // Waits for at least three laid-out children before tapping the second one, which must be
        // the first song, s01.
        Host.idleUntil(() -> list.getChildCount() > 2);
        list.getChildAt(1).performClick();

        // The tap does not open the screen in Robolectric. The test reads the recorded intent and
        // builds DetailActivity from that same intent.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("s01", ((SongModel) started.getSerializableExtra(SongModel.class.getName())).id);

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started).setup().get();
        assertEquals("Morning Scale", text(detail, R.id._title));
        assertEquals("Do Re Mi Trio", text(detail, R.id._channel));
        RecyclerView related = (RecyclerView) detail.findViewById(R.id._recycler);
        // All eight related songs must be in the adapter before the titles are read.
        Host.idleUntil(() -> ((RelatedSongsAdapter) related.getAdapter()).getCollection().size() == 8);
        // the same genre (folk) comes first
        assertEquals(Arrays.asList("Related songs", "Tin Roof Rain", "River Stones"), Screens.titles(related).subList(0, 3));
    }

    @Test
    public void unknownSongShowsTheHttpCodeInTheErrorView() {
        // An id the server does not know; the error view should show the HTTP status 404 before
        // its message.
        SongModel song = new SongModel("nope", "Nope", "Nobody", "", "http://localhost:8090/pictures/nope.png", "0:03");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra(SongModel.class.getName(), song)).setup().get();
        TextView error = (TextView) detail.findViewById(R.id._errorView).findViewById(R.id._text);
        // isShown is true only when the error text and all of its ancestors are visible.
        Host.idleUntil(error::isShown);
        assertEquals("404 Something went wrong", error.getText().toString());
    }

    private static String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
