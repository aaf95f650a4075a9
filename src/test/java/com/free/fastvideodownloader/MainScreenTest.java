/*
 * Drives DownloadLinkActivity directly. It covers bottom bar clicks that swap the fragment in
 * frame_layout, and the menu item and floating button that open VideoListActivity and
 * DownloadVideosActivty once READ_EXTERNAL_STORAGE is granted. It also covers the permission
 * callback's handling of each answer and the back dialog with its rate and leave choices. Each
 * test starts from a new activity built in start().
 */
package com.free.fastvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.free.fastvideodownloader.fragments.FBFragment;
import com.free.fastvideodownloader.fragments.HomeFragment;
import com.free.fastvideodownloader.fragments.IGFragment;
import com.free.fastvideodownloader.fragments.TTFragment;
import com.free.fastvideodownloader.player.VideoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The main screen: its tabs, the menu and floating button with their permission flow, back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The menu item and the floating button both ask for this one permission, each with its own
     * request code.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private DownloadLinkActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(DownloadLinkActivity.class).setup().get();
    }

    @Test
    public void bottomBarSwapsTheTabs() {
        ViewGroup bar = activity.findViewById(R.id.bottomBar);
        Class<?>[] tabs = {HomeFragment.class, IGFragment.class, TTFragment.class, FBFragment.class};
        String[] headings = {"tube", "IG", "TT", "FB"};
        // Home (0) is clicked last, which shows that it is swapped back in and not only shown at
        // start.
        for (int i : new int[]{1, 2, 3, 0}) {
            bar.getChildAt(i).performClick();
            // Idling lets the fragment transaction from the click commit before the frame is read.
            shadowOf(activity.getMainLooper()).idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            assertEquals(tabs[i], shown.getClass());
            // Headings follow "Enter X video Link", where X is tube on Home.
            assertEquals("Enter " + headings[i] + " video Link", ((TextView) shown.requireView().findViewById(R.id.choose)).getText().toString());
        }
    }

    @Test
    public void menuAndButtonOpenTheirListsOnceReadAccessIsGranted() {
        ArrayList<View> found = new ArrayList<>();
        // The floating button is found by its Downloads text, and the first match is taken.
        activity.getWindow().getDecorView().findViewsWithText(found, "Downloads", View.FIND_VIEWS_WITH_TEXT);
        View button = found.get(0);
        assertEquals("All videos", ((TextView) activity.findViewById(R.id.action_download)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_download);
        // Without the permission the menu item only requests it, with ALL_FOLDER as the code;
        // nothing starts until the grant comes through onRequestPermissionsResult.
        assertEquals(DownloadLinkActivity.ALL_FOLDER, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(DownloadLinkActivity.ALL_FOLDER, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(VideoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        button.performClick();
        assertEquals(DownloadLinkActivity.DOWNLOADED_FOLDER, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The button follows the same path under DOWNLOADED_FOLDER but opens
        // DownloadVideosActivty.
        activity.onRequestPermissionsResult(DownloadLinkActivity.DOWNLOADED_FOLDER, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(DownloadVideosActivty.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Once the application holds the permission, both entries open their screen at once, with
        // no new request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        button.performClick();
        assertEquals(DownloadVideosActivty.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_download);
        assertEquals(VideoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedCancelledOrForeignPermissionAnswersOpenNothing() {
        activity.onRequestPermissionsResult(DownloadLinkActivity.ALL_FOLDER, new String[]{READ}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage Permission Denied", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Empty arrays, as a cancelled request gives, are treated like a denial.
        activity.onRequestPermissionsResult(DownloadLinkActivity.DOWNLOADED_FOLDER, new String[0], new int[0]);
        assertEquals("Storage Permission Denied", ShadowToast.getTextOfLatestToast());
        // An unknown code with a grant only shows a toast, and none of the three answers starts an
        // activity.
        activity.onRequestPermissionsResult(7, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permissions granted!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAsksToConfirmThenLeavesOrRates() {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please confirm!", shadowOf(dialog).getTitle().toString());
        answer(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The negative button rates the app, first through a market uri for the package.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());

        // Without a store app the web page opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true) only resolvable intents start; below, this web intent is
        // given a resolver while the market intent has none, so the web page is what opens.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        // A ResolveInfo holding just a package and a class name is enough to make the web intent
        // resolve.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.onBackPressed();
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        activity.onBackPressed();
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button leaves by finishing the activity.
        assertTrue(activity.isFinishing());
    }

    private void answer(AlertDialog dialog, int button) {
        // Idling after the click lets any work it posted run before the caller's assertions.
        dialog.getButton(button).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }
}
