/*
 * Runs the splash under Robolectric and checks that it finishes and starts DownloadLinkActivity.
 * It then builds that activity from the same intent and reads its Home tab. The expected hint
 * comes from the JSON file named by the firebase.database.file property, so the test and the app
 * read the same settings.
 */
package com.free.fastvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.free.fastvideodownloader.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start, as the README runs it: the splash fetches the settings from the database
 * stand-in (stubs/database.json unless -Dfirebase.database.file names another), then opens the
 * main screen, whose Home tab shows the hint from those settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensMainScreenWithHomeTab() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The next started activity is polled for through TestUtil.waitFor rather than read once.
        Intent next = TestUtil.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        assertEquals(DownloadLinkActivity.class.getName(), next.getComponent().getClassName());

        // Building the activity from the intent the splash sent keeps any extras that intent
        // carried.
        ActivityController<DownloadLinkActivity> main = Robolectric.buildActivity(DownloadLinkActivity.class, next).setup();
        Fragment home = main.get().getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(home instanceof HomeFragment);
        // The heading is fixed text, unlike the hint checked below.
        assertEquals("Enter tube video Link", ((TextView) home.requireView().findViewById(R.id.choose)).getText().toString());
        String hint = ((EditText) home.requireView().findViewById(R.id.dsrlink)).getHint().toString();
        assertEquals(hintInSettingsFile(), hint);
        System.out.println("Started: " + next.getComponent().getShortClassName() + " showing the Home tab, hint \"" + hint + "\"");
    }

    private static String hintInSettingsFile() throws Exception {
        // If the property is unset, Paths.get receives null and throws, so the test needs it set.
        // The hint lives at app_settings.settings.textbox_hint.
        return new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                System.getProperty("firebase.database.file"))))).getJSONObject("app_settings")
                .getJSONObject("settings").getString("textbox_hint");
    }
}
