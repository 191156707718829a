/*
 * Checks two ways Extractor.Extract can fail. Both extractions start before a single wait, so they
 * run side by side. Song s05 is the case the test treats as an empty answer: it must come back as
 * an unsuccessful ParseResult with a null result. The unknown id zz must come back as an HTTP 404
 * code instead of a result.
 */
package com.rallaro.app.generic.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.rallaro.app.Answer;
import com.rallaro.app.Host;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.generic.model.ParseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtractorTest {

    @Test
    public void anEmptyAnswerIsAnUnsuccessfulParseAndAnUnknownSongAnError() throws Exception {
        Host.startServer();
        Answer<ParseResult> empty = new Answer<>();
        Answer<ParseResult> unknown = new Answer<>();

        Extractor.Extract(RuntimeEnvironment.getApplication(), new SongModel("s05", "Blue Bicycle", null, null, null, null), empty);
        Extractor.Extract(RuntimeEnvironment.getApplication(), new SongModel("zz", "None", null, null, null, null), unknown);
        // One wait covers both answers, so neither assertion runs before its request has finished.
        Host.idleUntil(() -> empty.done() && unknown.done());

        assertFalse(empty.result.success);
        assertNull(empty.result.result);
        assertEquals(Integer.valueOf(404), unknown.code);
    }
}
