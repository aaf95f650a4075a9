/*
 * Submits links to the four tabs, reached by position (0 Home, 1 IG, 2 TT, 3 FB), and checks the
 * answer to empty or non-link text, to lost network, to links of another site, and to YouTube
 * links under the remote settings. It also checks the download record that the tabs and the
 * activity share through the IDS set in the Downloader preferences.
 */
package com.free.fastvideodownloader;

import static com.free.fastvideodownloader.TestUtil.submit;
import static com.free.fastvideodownloader.TestUtil.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.free.fastvideodownloader.fragments.FBFragment;
import com.free.fastvideodownloader.fragments.IGFragment;
import com.free.fastvideodownloader.fragments.TTFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/** What every tab does before it fetches, the remote settings' gate, and the download record. */
@RunWith(RobolectricTestRunner.class)
public class LinkChecksTest {
    /**
     * Indexed by tab position; entry 0 is never read, because the site loop below starts at 1.
     */
    private static final String[] NAMES = {"", "IG", "TT", "FB"};
    private DownloadLinkActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(DownloadLinkActivity.class).setup().get();
    }

    private String toast(Fragment tab, String link) {
        // The reset keeps a toast from an earlier submit from being returned; the result is null
        // when nothing was shown.
        ShadowToast.reset();
        submit(tab, link);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emptyOrInvalidLinksAskForALink() {
        for (int i = 0; i < 4; i++) {
            Fragment tab = tab(activity, i);
            assertEquals(activity.getString(R.string.pleaseenterlink), toast(tab, ""));
            assertEquals(activity.getString(R.string.pleaseenterlink), toast(tab, "not a link"));
        }
    }

    @Test
    public void offlineTabsAskForTheInternet() {
        // With no active network info, checkNetwork.isConnected returns false on every tab.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int i = 0; i < 4; i++) {
            ShadowAlertDialog.reset();
            // When offline, a valid link raises no toast but a dialog titled internetrequired.
            assertEquals(null, toast(tab(activity, i), "https://www.instagram.com/p/x/"));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.internetrequired), shadowOf(dialog).getTitle().toString());
        }
    }

    @Test
    public void linksOfAnotherSiteNameTheirTabAndUnknownSitesHaveNoLink() {
        String[] links = {"https://youtu.be/abcdefghijk", "https://www.instagram.com/p/x/", "https://www.tiktok.com/@a/video/1", "https://www.facebook.com/watch/?v=1"};
        for (int i = 0; i < 4; i++) {
            Fragment tab = tab(activity, i);
            for (int site = 1; site < 4; site++) {
                if (site != i) {
                    // Worked cases: on Home (0) an IG link gives "Please choose IG option from
                    // menu", while on IG (1) a TT link gives "Please choose TToption from menu"
                    // with no space.
                    assertEquals("Please choose " + NAMES[site] + (i == 1 && site == 2 ? "" : " ") + "option from menu", toast(tab, links[site]));
                }
            }
            if (i > 0) {
                // Never fetched: is_app_live is false.
                assertEquals("Sorry! This Video is not allowed to download", toast(tab, links[0]));
            }
            // A host that no tab knows gives nolink on every tab.
            assertEquals(activity.getString(R.string.nolink), toast(tab, "https://example.org/v/1"));
        }
    }

    @Test
    public void settingsGiveTheHintAndGateYouTube() throws Exception {
        // With is_app_live false, even the Home tab refuses a YouTube link, and the hint comes
        // from textbox_hint.
        startWithSettings("{\"app_settings\":{\"s\":{\"is_app_live\":false,\"textbox_hint\":\"Paste it\"}}}");
        Fragment home = tab(activity, 0);
        assertEquals("Paste it", ((EditText) home.requireView().findViewById(R.id.dsrlink)).getHint().toString());
        assertEquals("Sorry! This Video is not allowed to download", toast(home, "https://www.youtube.com/watch?v=abcdefghijk"));

        // Without textbox_hint the default hint comes back, and with YouTube live the FB tab names
        // the video option instead of refusing.
        startWithSettings("{\"app_settings\":{\"s\":{\"is_app_live\":true}}}");
        home = tab(activity, 0);
        assertEquals("Paste link here to get video...", ((EditText) home.requireView().findViewById(R.id.dsrlink)).getHint().toString());
        assertEquals("Please choose video option from menu", toast(tab(activity, 3), "https://youtu.be/abcdefghijk"));
    }

    /** Starts the app on a database file that holds json. */
    private void startWithSettings(String json) throws Exception {
        File file = File.createTempFile("settings", ".json");
        Files.write(file.toPath(), json.getBytes());
        String before = System.getProperty("firebase.database.file");
        // The property is swapped only for this splash run and restored in finally, so later tests
        // read their usual file.
        System.setProperty("firebase.database.file", file.getPath());
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // Idling the main looper lets the work the splash posted finish before the tabs are
            // checked.
            shadowOf(activity.getMainLooper()).idle();
        } finally {
            System.setProperty("firebase.database.file", before);
        }
    }

    @Test
    public void downloadRecordKeepsTheIdsInDownloaderPreferences() {
        SharedPreferences prefs = activity.getSharedPreferences("Downloader", Context.MODE_PRIVATE);
        // A key the record does not use is stored first, to show that writing ids clears it.
        prefs.edit().putString("other", "x").apply();
        IGFragment ig = (IGFragment) tab(activity, 1);
        ig.downloadlist(5);
        ig.downloadlist(7);
        // Adding 7 twice leaves one entry, so 5, 7, 7 gives the set {5, 7}.
        ig.downloadlist(7);
        assertEquals(new HashSet<>(Arrays.asList("5", "7")), prefs.getStringSet("IDS", null));
        assertTrue(!prefs.contains("other"));

        TTFragment tt = (TTFragment) tab(activity, 2);
        // Another tab reads the same set; it is compared as a set because order is not kept.
        assertEquals(new HashSet<>(Arrays.asList("5", "7")), new HashSet<>(tt.getdownloadlist()));
        tt.remove("5");
        assertEquals(new HashSet<>(Arrays.asList("7")), prefs.getStringSet("IDS", null));
        activity.downloadlist(9);
        assertEquals(new HashSet<>(Arrays.asList("7", "9")), prefs.getStringSet("IDS", null));
        ((FBFragment) tab(activity, 3)).removeall();
        // Removing all leaves an empty set under IDS rather than no key, since a null here would
        // fail the check.
        assertEquals(new HashSet<String>(), prefs.getStringSet("IDS", null));
    }
}
