package com.free.fastvideodownloader.download.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.free.fastvideodownloader.player.VideoListActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the videos this app downloaded: the ids the tabs keep in the "IDS" set of the
 * "Downloader" preferences, looked up in DownloadManager and shown by file name.
 */
public class WAVideoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        List<String> names = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        for (String id : context.getSharedPreferences("Downloader", Context.MODE_PRIVATE).getStringSet("IDS", new HashSet<String>())) {
            // An id the DownloadManager no longer knows is left out.
            long downloadId = Long.parseLong(id);
            Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor.moveToFirst()) {
                names.add(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getLastPathSegment());
                uris.add(dm.getUriForDownloadedFile(downloadId));
            }
            cursor.close();
        }
        return VideoListActivity.videoList(context, names, uris);
    }
}
