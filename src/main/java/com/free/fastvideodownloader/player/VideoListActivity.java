/*
 * Builds the on-device video list from MediaStore and supplies the list view that both this screen
 * and WAVideoFragment show. onCreate gathers parallel lists of names and uris and hands them to
 * videoList, which binds the names to rows and opens the matching uri on a tap.
 */
package com.free.fastvideodownloader.player;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every video on the device by name, from MediaStore; a tap opens it in the device's player.
 */
public class VideoListActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Rows come sorted by display name, and the projection order makes column 0 the id and
        // column 1 the name.
        Cursor cursor = getContentResolver().query(collection, new String[]{MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME}, null, null, MediaStore.Video.Media.DISPLAY_NAME);
        // A null cursor leaves both lists empty, so the screen shows "No videos".
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The row id is appended to the collection uri, so id 42 becomes that uri ending
                // in /42.
                uris.add(ContentUris.withAppendedId(collection, cursor.getLong(0)));
                names.add(cursor.getString(1));
            }
            cursor.close();
        }
        setContentView(videoList(this, names, uris));
    }

    /**
     * The list both video screens show: names, with "No videos" when there are none; tapping
     * position i views uris[i] as a video.
     */
    public static View videoList(final Context context, List<String> names, final List<Uri> uris) {
        FrameLayout frame = new FrameLayout(context);
        ListView list = new ListView(context);
        TextView empty = new TextView(context);
        empty.setText("No videos");
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        // The empty view is shown only while the adapter has no rows, and it is added to the same
        // frame below so that it can appear.
        list.setEmptyView(empty);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes uris directly, so names and uris must keep the same length
                // and order.
                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uris.get(position), "video/*");
                // The read grant lets the chosen player read the content uri.
                context.startActivity(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
        });
        frame.addView(list);
        frame.addView(empty);
        return frame;
    }
}
