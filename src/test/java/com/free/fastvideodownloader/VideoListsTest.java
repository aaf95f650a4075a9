/*
 * Robolectric tests of the two video-list screens the main screen opens: the device's videos,
 * listed from the media store, and this app's own downloads. Each test starts from a main screen
 * built after read access is granted. The Media provider answers media-store queries with two
 * fixed rows, and the DownloadProvider shadow gives each download id a content uri. The list
 * helper finds a screen's ListView by walking its views, and tap clicks a row and returns the
 * intent that screen started. Checks cover row counts and titles, the VIEW intent's uri and type,
 * and the empty-list message.
 */
package com.free.fastvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.free.fastvideodownloader.player.VideoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/** The two video lists, opened from the main screen once read access is granted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoListsTest.DownloadProvider.class)
public class VideoListsTest {
    /**
     * Rebuilt before every test by start, so no test sees another's screen.
     */
    private DownloadLinkActivity main;

    /** The device's download provider: a download's content uri. */
    @Implements(DownloadManager.class)
    public static class DownloadProvider extends ShadowDownloadManager {
        @Implementation
        protected Uri getUriForDownloadedFile(long id) {
            return Uri.parse("content://downloads/all_downloads/" + id);
        }
    }

    /** The device's media store, with two videos. */
    public static class Media extends ContentProvider {
        /**
         * Returning true marks the provider as loaded.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores uri, selection and sort, and builds the cursor from the caller's projection;
         * MatrixCursor.addRow throws unless the projection has exactly two columns, read here as
         * id then name.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{4L, "birthday.mp4"});
            cursor.addRow(new Object[]{9L, "holiday.mp4"});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert gives null, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void start() {
        // The grant comes before buildActivity, so read access is already in place when setup()
        // runs the main screen's lifecycle.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(DownloadLinkActivity.class).setup().get();
    }

    private static ListView list(Activity activity) {
        return findList(activity.findViewById(android.R.id.content));
    }

    /**
     * Depth-first and pre-order: returns the first ListView met, or null when there is none; for a
     * view that is not a ViewGroup the loop never runs.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Intent tap(Activity activity, ListView list, int position) {
        // Passes position as both position and id; getChildAt counts laid-out rows, so it matches
        // the adapter position only while row 0 is the first one shown.
        list.performItemClick(list.getChildAt(position), position, position);
        // Robolectric records started intents without launching them; this returns the latest
        // recorded intent, or null if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuListsTheDevicesVideosAndATapViewsOne() {
        // Registered under the media store authority before the list screen is built, so that
        // screen's queries reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(main).clickMenuItem(R.id.action_download);
        // The menu click only records an intent, so the test builds VideoListActivity from it by
        // hand.
        Activity videos = Robolectric.buildActivity(VideoListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = list(videos);
        assertEquals(2, list.getCount());
        assertEquals("birthday.mp4", list.getItemAtPosition(0));
        assertEquals("holiday.mp4", list.getItemAtPosition(1));
        Intent view = tap(videos, list, 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The tapped row's id 9, appended to the external video uri.
        assertEquals(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "9"), view.getData());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void buttonListsThisAppsDownloadsAndATapViewsOne() {
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse("https://www.instagram.com/media/a.mp4"))
                .setDestinationInExternalFilesDir(main, "/", "Beach day.mp4"));
        main.downloadlist(id);
        main.downloadlist(id + 50);
        main.fab_onClick(null);
        Activity downloads = Robolectric.buildActivity(DownloadVideosActivty.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = list(downloads);
        assertEquals(1, list.getCount());
        assertEquals("Beach day.mp4", list.getItemAtPosition(0));
        Intent view = tap(downloads, list, 0);
        assertEquals(Uri.parse("content://downloads/all_downloads/" + id), view.getData());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void emptyListsSayNoVideos() {
        for (Class<? extends Activity> screen : java.util.Arrays.asList(VideoListActivity.class, DownloadVideosActivty.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ListView list = list(activity);
            assertEquals(0, list.getCount());
            assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
            assertEquals("No videos", ((TextView) list.getEmptyView()).getText().toString());
        }
    }
}
