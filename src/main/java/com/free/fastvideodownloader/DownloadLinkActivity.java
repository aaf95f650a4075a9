/*
 * Main screen that shows a banner ad and an interstitial ad, swaps four tab fragments into one
 * container from a bottom bar, and opens two video-list screens once the read-storage permission
 * is granted. Each permission request code records which screen the user asked for, so
 * onRequestPermissionsResult can open that screen after a grant. Download IDs are kept as strings
 * in the "Downloader" preferences under key "IDS". downloadlist reloads dlist from preferences
 * before it saves, but remove and removeall save dlist as it stands.
 */
package com.free.fastvideodownloader;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.free.fastvideodownloader.fragments.FBFragment;
import com.free.fastvideodownloader.fragments.HomeFragment;
import com.free.fastvideodownloader.fragments.IGFragment;
import com.free.fastvideodownloader.fragments.TTFragment;
import com.free.fastvideodownloader.player.VideoListActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.ibrahimsn.lib.OnItemSelectedListener;
import me.ibrahimsn.lib.SmoothBottomBar;

public class DownloadLinkActivity extends AppCompatActivity {
    /**
     * Request codes for requestPermissions: 101 opens the all-videos list and 100 opens the
     * downloaded-videos screen when the permission is granted.
     */
    public static final int ALL_FOLDER = 101;
    public static final int DOWNLOADED_FOLDER = 100;
    private static final String TAG = "DownloadLink";
    private AdView adView;
    LinearLayout bannerLayout;
    AlertDialog.Builder builder;
    private DownloadManager dm;
    String downlink;
    long downloadID;
    Button downloadbutton;
    EditText editText;
    FloatingActionButton fab;
    ImageView img;
    InterstitialAd interstitialAd;
    String matag;
    ProgressDialog progressDialog;
    ScrollView scrollView;
    SharedPreferences sharedpreferences;
    SmoothBottomBar smoothBottomBar;
    TextView textView;
    WebView wv;
    private boolean show = true;
    Map<Long, String> dloads = new HashMap<>();
    /**
     * In-memory copy of the saved ID set. After a reload its order is the set's iteration order,
     * and duplicate entries collapse into one when it is saved.
     */
    List<String> dlist = new ArrayList<>();
    /**
     * Glide listener for image loads. Both methods return false, so Glide still does its normal
     * handling of the target. On failure it shows a toast, and any IllegalStateException or
     * NullPointerException from building that toast is swallowed.
     */
    private RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            try {
                Toast.makeText(DownloadLinkActivity.this, DownloadLinkActivity.this.getResources().getString(R.string.failedloadimage), Toast.LENGTH_SHORT).show();
            } catch (IllegalStateException e1) {
            } catch (NullPointerException e2) {
            }
            return false;
        }

        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A private preferences file that only the IDS set uses here. Every save below calls
        // clear() first, so any other key put in this file would be wiped on the next save.
        this.sharedpreferences = getSharedPreferences("Downloader", MODE_PRIVATE);
        AudienceNetworkAds.initialize(this);
        this.adView = new AdView(this, "BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(this.adView);
        this.adView.loadAd();
        this.interstitialAd = new InterstitialAd(this, "INTERSTITIAL_PLACEMENT_ID");
        // The listener calls show() as soon as the ad finishes loading, so the interstitial
        // appears whenever loading completes. Load errors are only logged, and nothing retries.
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                DownloadLinkActivity.this.interstitialAd.show();
            }

            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };
        this.interstitialAd.loadAd(this.interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
        this.smoothBottomBar = findViewById(R.id.bottomBar);
        HomeFragment fragment = new HomeFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.frame_layout, fragment, "Tube");
        // Only this first add goes on the back stack. The tab switches below use replace without
        // addToBackStack, so they add no back-stack entries.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // Bottom-bar indices 0 to 3 map to the Home, IG, TT and FB fragments, and any other index
        // changes nothing. Each selection builds a new fragment, so a tab's state is not kept when
        // the user switches away and back.
        this.smoothBottomBar.setOnItemSelectedListener(new OnItemSelectedListener() {
            public boolean onItemSelect(int i) {
                Fragment selectedFragment;
                FragmentTransaction fragmentTransaction;
                if (i == 0) {
                    selectedFragment = new HomeFragment();
                    fragmentTransaction = DownloadLinkActivity.this.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_layout, selectedFragment);
                    fragmentTransaction.commit();
                } else if (i == 1) {
                    selectedFragment = new IGFragment();
                    fragmentTransaction = DownloadLinkActivity.this.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_layout, selectedFragment);
                    fragmentTransaction.commit();
                } else if (i == 2) {
                    selectedFragment = new TTFragment();
                    fragmentTransaction = DownloadLinkActivity.this.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_layout, selectedFragment);
                    fragmentTransaction.commit();
                } else if (i == 3) {
                    selectedFragment = new FBFragment();
                    fragmentTransaction = DownloadLinkActivity.this.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_layout, selectedFragment);
                    fragmentTransaction.commit();
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Destroys the banner before the activity goes away so the ad view releases its resources.
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public boolean isStoragePermissionGranted() {
        // Only READ_EXTERNAL_STORAGE is checked, and both menu paths depend on this single
        // permission.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission(int folderType) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, folderType);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A request that is cancelled delivers an empty grantResults array, which counts as denied
        // here. Only the first result is read because each request asks for one permission.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Storage Permission Denied", Toast.LENGTH_SHORT).show();
        } else if (requestCode == DOWNLOADED_FOLDER) {
            openDownloadedVideosActivity();
        } else if (requestCode == ALL_FOLDER) {
            openAllVideosActivity();
        } else {
            // A grant under any other request code only shows a confirmation toast.
            Toast.makeText(this, "Permissions granted!", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_download) {
            if (isStoragePermissionGranted()) {
                openAllVideosActivity();
            } else {
                requestStoragePermission(ALL_FOLDER);
            }
        }
        // Returns the superclass result even after handling action_download, so this method does
        // not mark that item as consumed itself.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Has the public (View) signature that an android:onClick layout attribute needs. It opens the
     * downloaded-videos screen directly, or asks for permission with code 100.
     */
    public void fab_onClick(View view) {
        if (isStoragePermissionGranted()) {
            openDownloadedVideosActivity();
        } else {
            requestStoragePermission(DOWNLOADED_FOLDER);
        }
    }

    private void openDownloadedVideosActivity() {
        startActivity(new Intent(this, DownloadVideosActivty.class));
    }

    private void openAllVideosActivity() {
        startActivity(new Intent(this, VideoListActivity.class));
    }

    /**
     * Reloads the saved IDs, appends the new one and writes the whole set back. For example, if
     * {"5"} is saved and id is 7, dlist becomes ["5","7"] and {"5","7"} is saved. Saving an
     * existing id again adds a duplicate to dlist, but the saved set is unchanged.
     */
    public void downloadlist(long id) {
        getdownloadlist();
        this.dlist.add(String.valueOf(id));
        SharedPreferences.Editor prefsEditor = this.sharedpreferences.edit();
        Set<String> hashSet = new HashSet<>(this.dlist);
        prefsEditor.clear();
        prefsEditor.putStringSet("IDS", hashSet);
        prefsEditor.apply();
    }

    /**
     * Removes the first matching string from dlist as currently held, without reloading first,
     * then saves what remains. An id that is not present still causes a full rewrite.
     */
    public void remove(String id) {
        this.dlist.remove(id);
        SharedPreferences.Editor prefsEditor = this.sharedpreferences.edit();
        Set<String> hashSet = new HashSet<>(this.dlist);
        prefsEditor.clear();
        prefsEditor.putStringSet("IDS", hashSet);
        prefsEditor.apply();
    }

    public List<String> getdownloadlist() {
        // With a null default, getStringSet returns null when the key is absent. addAll then
        // throws a NullPointerException, which is caught, so dlist stays empty.
        Set<String> stringSet = this.sharedpreferences.getStringSet("IDS", null);
        this.dlist.clear();
        try {
            this.dlist.addAll(stringSet);
        } catch (NullPointerException e) {
        }
        // Returns the field itself, not a copy, so the caller's list changes on later calls to
        // downloadlist, remove or removeall.
        return this.dlist;
    }

    /**
     * Writes an empty set instead of removing the key, so a later getdownloadlist reads an empty
     * set rather than null.
     */
    public void removeall() {
        this.dlist.clear();
        SharedPreferences.Editor prefsEditor = this.sharedpreferences.edit();
        Set<String> hashSet = new HashSet<>(this.dlist);
        prefsEditor.clear();
        prefsEditor.putStringSet("IDS", hashSet);
        prefsEditor.apply();
    }

    /**
     * Back does not leave at once. A dialog asks first: Yes finishes the activity, and Rate opens
     * the app's store page. The dialog has no dismiss button, so cancelling it keeps the app open.
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Please confirm!");
        builder.setMessage("Are you sure to exit app? ");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                DownloadLinkActivity.this.finish();
                DownloadLinkActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton("Rate", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    // Tries the market: scheme first. If no installed app can handle it,
                    // ActivityNotFoundException falls through to the web address form of the same
                    // page.
                    DownloadLinkActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + DownloadLinkActivity.this.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    DownloadLinkActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + DownloadLinkActivity.this.getPackageName())));
                }
            }
        });
        builder.show();
    }
}
