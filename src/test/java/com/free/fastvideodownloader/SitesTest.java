/*
 * Checks each tab's whole download path against pages written into a temporary folder, which
 * SiteServer serves for the links the tabs fetch. Pages are laid out by host and path, and og
 * builds the Open Graph markup they carry. download and tap press the button and then look up the
 * request stored under the id in the Downloader preferences. Failing cases assert the toast each
 * tab shows, awaited through TestUtil.waitFor.
 */
package com.free.fastvideodownloader;

import static com.free.fastvideodownloader.TestUtil.submit;
import static com.free.fastvideodownloader.TestUtil.tab;
import static com.free.fastvideodownloader.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import stubs.SiteServer;

/** Each tab's download, on pages that the site stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class SitesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SiteServer server;
    private DownloadLinkActivity activity;

    @Before
    public void start() throws Exception {
        // Each test gets its own server over its own temporary folder, and stop() shuts it down
        // afterwards.
        server = new SiteServer(folder.getRoot());
        activity = Robolectric.buildActivity(DownloadLinkActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void page(String hostAndPath, String html) throws Exception {
        File file = new File(folder.getRoot(), hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), html.getBytes(StandardCharsets.UTF_8));
    }

    private static String og(String title, String video, String image) {
        // A null video leaves out the og:video tag, which the cases without a video use.
        return "<html><head><title>" + title + "</title><meta property=\"og:title\" content=\"" + title + "\">"
                + (video == null ? "" : "<meta property=\"og:video\" content=\"" + video + "\">")
                + "<meta property=\"og:image\" content=\"" + image + "\"></head><body></body></html>";
    }

    /** Waits for the tab's download button, taps it, and returns the DownloadManager request. */
    private DownloadManager.Request download(Fragment tab, String title) throws Exception {
        Button button = tab.requireView().findViewById(R.id.downloadbutton);
        // The visible button marks the page as read, and the title label is checked only after
        // that.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(title, ((TextView) tab.requireView().findViewById(R.id.genlink)).getText().toString());
        return tap(button);
    }

    private DownloadManager.Request tap(Button button) {
        ShadowToast.reset();
        button.performClick();
        // The downloadstarted toast must appear, or the tap started no download.
        assertEquals(activity.getString(R.string.downloadstarted), ShadowToast.getTextOfLatestToast());
        Set<String> ids = activity.getSharedPreferences("Downloader", Context.MODE_PRIVATE).getStringSet("IDS", null);
        // Each test taps only once, so the set holds a single id, the one just made.
        long id = Long.parseLong(ids.iterator().next());
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
    }

    private static void assertRequest(DownloadManager.Request request, String video, String fileName) {
        assertEquals(video, shadowOf(request).getUri().toString());
        // The destination is passed as the failure message, and only its file name is checked.
        assertTrue(shadowOf(request).getDestination().toString(), shadowOf(request).getDestination().getPath().endsWith("/" + fileName));
    }

    /** Submits link and waits for the toast that says expected. */
    private void toastAfter(Fragment tab, String link, String expected) throws Exception {
        ShadowToast.reset();
        submit(tab, link);
        awaitToast(expected);
    }

    private static void awaitToast(String expected) throws Exception {
        waitFor(() -> ShadowToast.showedToast(expected));
    }

    @Test
    public void instagramPageGivesItsVideo() throws Exception {
        page("www.instagram.com/p/abc/index.html", og("Beach day?", "https://www.instagram.com/media/abc.mp4", "https://www.instagram.com/media/abc.png"));
        Fragment ig = tab(activity, 1);
        submit(ig, "https://www.instagram.com/p/abc/");
        // The title "Beach day?" is shown and saved as "Beach day " because the question mark
        // becomes a space.
        assertRequest(download(ig, "Beach day "), "https://www.instagram.com/media/abc.mp4", "Beach day .mp4");
    }

    @Test
    public void instagramPageWithoutVideoOrMissingSaysSo() throws Exception {
        page("www.instagram.com/p/still/index.html", og("Still", null, "https://www.instagram.com/media/s.png"));
        Fragment ig = tab(activity, 1);
        toastAfter(ig, "https://www.instagram.com/p/still/", activity.getString(R.string.somethingwrong));
        // A page with no og:video and a path with no page written both show somethingwrong, and
        // the download button stays INVISIBLE.
        toastAfter(ig, "https://www.instagram.com/p/gone/", activity.getString(R.string.somethingwrong));
        assertEquals(View.INVISIBLE, ig.requireView().findViewById(R.id.downloadbutton).getVisibility());
    }

    @Test
    public void facebookPageGivesItsVideoAndAFailedThumbnailShowsTheError() throws Exception {
        page("www.facebook.com/watch?v=1", og("Cake", "https://www.facebook.com/media/1.mp4", "https://www.facebook.com/media/none.png"));
        Fragment fb = tab(activity, 3);
        ShadowToast.reset();
        submit(fb, "https://www.facebook.com/watch?v=1");
        // none.png is never written, so the thumbnail fails and shows failedloadimage, yet the
        // title and video still load.
        awaitToast(activity.getString(R.string.failedloadimage));
        assertRequest(download(fb, "Cake"), "https://www.facebook.com/media/1.mp4", "Cake.mp4");
    }

    @Test
    public void facebookFallsBackToTheSecondVideoUrl() throws Exception {
        // Of the two video_url entries, the first points to a page that is never written; the tab
        // falls back to the second, whose og:video is downloaded.
        page("www.facebook.com/watch?v=2", "<html><body><script>a={video_url:\"https://www.facebook.com/v/first\",is_broadcast:false};"
                + "b={video_url:\"https://www.facebook.com/v/second\",is_broadcast:false}</script></body></html>");
        page("www.facebook.com/v/second", og("Second", "https://www.facebook.com/media/2.mp4", "https://www.facebook.com/media/2.png"));
        page("www.facebook.com/watch?v=3", "<html><body><script>a={video_url:\"https://www.facebook.com/v/first\",is_broadcast:false}</script></body></html>");
        Fragment fb = tab(activity, 3);
        submit(fb, "https://www.facebook.com/watch?v=2");
        assertRequest(download(fb, "Second"), "https://www.facebook.com/media/2.mp4", "Second.mp4");

        // A single video_url whose page is not written gives privatevideofailed, while a watch
        // page that is not written gives novideoorlive.
        toastAfter(fb, "https://www.facebook.com/watch?v=3", activity.getString(R.string.privatevideofailed));
        toastAfter(fb, "https://www.facebook.com/watch?v=4", activity.getString(R.string.novideoorlive));
    }

    @Test
    public void tiktokLinkGoesThroughTheLinkApi() throws Exception {
        String title = "A dance that goes on for longer than thirty one";
        // The query stays in the page's file name, and the video url's own query with & must come
        // through unchanged.
        page("www.tiktok.com/@me/video/42?lang=en&is_copy=1", og(title, "https://www.tiktok.com/media/42.mp4?a=1&b=2", "https://www.tiktok.com/media/42.png"));
        Fragment tt = tab(activity, 2);
        submit(tt, "https://www.tiktok.com/@me/video/42?lang=en&is_copy=1");
        // The label keeps the full title, while the file name takes its first 30 characters, "A
        // dance that goes on for longe", plus .mp4.
        assertRequest(download(tt, title), "https://www.tiktok.com/media/42.mp4?a=1&b=2", title.substring(0, 30) + ".mp4");
    }

    @Test
    public void tiktokWithoutLinksOrPageSaysSo() throws Exception {
        page("www.tiktok.com/@me/video/7", og("Photo", null, "https://www.tiktok.com/media/7.png"));
        Fragment tt = tab(activity, 2);
        // A page without og:video gives "No links found", and a link with no page written gives
        // somethingwrong.
        toastAfter(tt, "https://www.tiktok.com/@me/video/7", "No links found");
        toastAfter(tt, "https://www.tiktok.com/@me/video/8", activity.getString(R.string.somethingwrong));
    }

    @Test
    public void youtubeLinkGivesAButtonPerMuxedStream() throws Exception {
        // There are three muxed formats; itag 22 has only signatureCipher and is dropped by
        // StreamExtractor.media, leaving 360p and 1080p. There is also one adaptive stream, and
        // the trailing var other = {} is left unread.
        page("www.youtube.com/watch?v=abcdefghijk", "<html><body><script>var ytInitialPlayerResponse = {\"playabilityStatus\":{\"status\":\"OK\"},"
                + "\"videoDetails\":{\"videoId\":\"abcdefghijk\",\"title\":\"Tube clip\"},\"streamingData\":{\"formats\":["
                + "{\"itag\":18,\"qualityLabel\":\"360p\",\"url\":\"https://www.youtube.com/s/18.mp4\"},"
                + "{\"itag\":22,\"qualityLabel\":\"720p\",\"signatureCipher\":\"s=1\"},"
                + "{\"itag\":37,\"qualityLabel\":\"1080p\",\"url\":\"https://www.youtube.com/s/37.mp4\"}],"
                + "\"adaptiveFormats\":[{\"itag\":137,\"url\":\"https://www.youtube.com/s/137.mp4\"}]}};var other = {};</script></body></html>");
        // A splash run first loads the settings file, which governs whether YouTube links are
        // accepted.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Fragment home = tab(activity, 0);
        // Both link forms yield the id abcdefghijk, so each must give the same buttons.
        for (String link : new String[]{"https://youtu.be/abcdefghijk", "https://www.youtube.com/watch?v=abcdefghijk"}) {
            submit(home, link);
            LinearLayout streams = home.requireView().findViewById(R.id.tubedload);
            waitFor(() -> streams.getChildCount() > 0);
            assertEquals("Tube clip", ((TextView) home.requireView().findViewById(R.id.genlink)).getText().toString());
            assertEquals(5, streams.getChildCount());
            // A button's text is the downarrow string, a space, the quality label, then " - MP4".
            assertEquals(activity.getString(R.string.downarrow) + " 360p - MP4", ((Button) streams.getChildAt(0)).getText().toString());
            assertEquals(activity.getString(R.string.downarrow) + " 1080p - MP4", ((Button) streams.getChildAt(2)).getText().toString());
        }
        // Child 2 is the 1080p button, so the request uses itag 37's url and the file is named
        // after the title.
        assertRequest(tap((Button) ((LinearLayout) home.requireView().findViewById(R.id.tubedload)).getChildAt(2)),
                "https://www.youtube.com/s/37.mp4", "Tube clip.mp4");
        // An id with no page fails the fetch inside StreamExtractor, and the Home tab shows
        // nolink.
        toastAfter(home, "https://www.youtube.com/watch?v=zzzzzzzzzzz", activity.getString(R.string.nolink));
    }
}
