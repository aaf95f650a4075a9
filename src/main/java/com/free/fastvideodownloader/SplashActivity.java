package com.free.fastvideodownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.ads.AudienceNetworkAds;
import com.free.fastvideodownloader.utils.AppSettings;

public class SplashActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AudienceNetworkAds.initialize(this);
        AppSettings.fetchData(this);
        // The wait runs off the UI thread so the splash layout can draw.
        new Thread() {
            public void run() {
                int waited = 0;
                // Keep the splash screen up for about 2.5 seconds, then open the main screen
                try {
                    while (waited < 2500) {
                        // 25 steps of 100 ms. An interrupt ends the wait early and still opens the
                        // main screen.
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                } finally {
                    // Opens the main screen after the wait, an interrupt or any other error.
                    SplashActivity.this.finish();
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, DownloadLinkActivity.class));
                }
            }
        }.start();
    }
}
