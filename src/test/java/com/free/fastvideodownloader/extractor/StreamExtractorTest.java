/*
 * Robolectric tests of StreamExtractor's two static entry points. videoId must read the id from
 * each accepted link form and throw ExtractorException for any other link. playerResponse must
 * find the ytInitialPlayerResponse object in a page. It must throw when the page has no such
 * object, when the object is malformed, or when its playability status is not OK.
 */
package com.free.fastvideodownloader.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The extractor's rules: the link forms it reads, and the pages it refuses. */
@RunWith(RobolectricTestRunner.class)
public class StreamExtractorTest {

    @Test
    public void readsTheVideoIdOfEachLinkForm() throws Exception {
        // The id sits in the v parameter, even when v is not the first parameter, or in the path
        // of the short-link and shorts forms; each expected id is 11 characters of letters,
        // digits, '-' and '_'.
        assertEquals("abcdefghijk", StreamExtractor.videoId("https://www.youtube.com/watch?v=abcdefghijk"));
        assertEquals("abc-efg_ijk", StreamExtractor.videoId("https://www.youtube.com/watch?feature=share&v=abc-efg_ijk"));
        assertEquals("abcdefghijk", StreamExtractor.videoId("https://youtu.be/abcdefghijk?t=3"));
        assertEquals("abcdefghijk", StreamExtractor.videoId("https://www.youtube.com/shorts/abcdefghijk"));
        assertThrows(ExtractorException.class, () -> StreamExtractor.videoId("https://www.youtube.com/feed/trending"));
        // A path with no id, and an id of only 5 characters, are both refused.
        assertThrows(ExtractorException.class, () -> StreamExtractor.videoId("https://youtu.be/short"));
    }

    @Test
    public void refusesPagesWithoutAPlayableResponse() throws Exception {
        assertThrows(ExtractorException.class, () -> StreamExtractor.playerResponse("<html>no player here</html>"));
        // Malformed JSON after the marker surfaces as JSONException, not ExtractorException.
        assertThrows(JSONException.class, () -> StreamExtractor.playerResponse("var ytInitialPlayerResponse = {\"videoDetails\": {\"title\": };"));
        ExtractorException unplayable = assertThrows(ExtractorException.class, () -> StreamExtractor.playerResponse(
                "var ytInitialPlayerResponse = {\"playabilityStatus\":{\"status\":\"LOGIN_REQUIRED\",\"reason\":\"Private video\"}};"));
        // The message is the fixed prefix followed by the status's reason field.
        assertEquals("Video unplayable: Private video", unplayable.getMessage());
        // The marker works without "var", and the script after the object's closing brace is not
        // parsed.
        assertEquals("x", StreamExtractor.playerResponse("ytInitialPlayerResponse = {\"playabilityStatus\":{\"status\":\"OK\"},\"v\":\"x\"};var a = {};").getString("v"));
    }
}
