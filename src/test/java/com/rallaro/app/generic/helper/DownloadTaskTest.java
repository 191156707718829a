/*
 * Checks how DownloadTask reports failures. A 404 from the test server arrives as a code in the
 * Answer and leaves no file behind, while a connection that cannot be made arrives as an
 * exception. download() runs the task with a no-op progress listener and returns only when both
 * the answer and the wake-lock release have happened.
 */
package com.rallaro.app.generic.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.rallaro.app.Answer;
import com.rallaro.app.Host;
import com.rallaro.app.data.model.SongModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private static Answer<File> download(SongModel song, String url) {
        Answer<File> answer = new Answer<>();
        new DownloadTask(RuntimeEnvironment.getApplication(), song, progress -> { }, answer).execute(url);
        // Waiting for the latest wake lock to be released as well as for the answer means a failed
        // download is not counted as finished while it still holds the lock.
        Host.idleUntil(() -> answer.done() && !ShadowPowerManager.getLatestWakeLock().isHeld());
        return answer;
    }

    @Test
    public void aMissingMediaFileIsAnErrorWithItsCodeAndARefusedConnectionAFailure() throws Exception {
        Host.startServer();
        SongModel song = new SongModel("s09", "Nine", "Nobody", null, null, "1:00");

        assertEquals(Integer.valueOf(404), download(song, "http://localhost:8090/media/s09.m4a").code);
        assertFalse(song.getFile().exists());
        // Nothing listens on port 1, so the connection is refused and the result is an exception
        // rather than an HTTP code.
        assertNotNull(download(song, "http://localhost:1/media/s09.m4a").exception);
    }
}
