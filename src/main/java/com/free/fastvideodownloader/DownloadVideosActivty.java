/*
 * Shows the downloaded-videos screen by placing a new WAVideoFragment into fragment_container.
 */
package com.free.fastvideodownloader;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.free.fastvideodownloader.download.fragment.WAVideoFragment;

public class DownloadVideosActivty extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_videos_activty);
        // The replace runs on every onCreate, including after recreation, so a fresh fragment
        // replaces any restored one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new WAVideoFragment()).commit();
    }
}
