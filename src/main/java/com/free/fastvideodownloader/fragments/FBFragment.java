/*
 * Lets the user paste a Facebook video link, reads the page for its video URL, thumbnail and
 * title, and queues the video with the system DownloadManager. A click on the first button checks
 * the link and the connection, then routes by the text of the link; only Facebook links start the
 * background Facebook task. That task fetches the page with Jsoup on a worker thread and stores
 * the video URL in the shared matag field. Its onPostExecute shows the title and thumbnail and
 * wires the download button to enqueue the file. Each queued download id is saved in
 * SharedPreferences under "IDS", and an interstitial ad loaded with the view is shown after a
 * download starts.
 */
package com.free.fastvideodownloader.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.free.fastvideodownloader.DownloadVideosActivty;
import com.free.fastvideodownloader.R;
import com.free.fastvideodownloader.checkNetwork;
import com.free.fastvideodownloader.player.VideoListActivity;
import com.free.fastvideodownloader.utils.AppSettings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.muddzdev.styleabletoast.StyleableToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FBFragment extends Fragment {

    /**
     * matag holds the direct video URL found by the Facebook task; downlink holds the pasted link
     * and may be replaced by a link found in the page.
     */
    String matag, downlink;
    EditText editText;
    TextView linkText;
    ProgressDialog progressDialog;
    Button downloadbutton;


    long downloadID;
    private DownloadManager dm;
    ImageView img;
    private boolean show = true;
    AlertDialog.Builder builder;
    InterstitialAd interstitialAd;

    public static final int DOWNLOADED_FOLDER = 100;
    public static final int ALL_FOLDER = 101;


    private Activity activity;
    TextView title;
    ScrollView scrollView;
    WebView webView;

    /**
     * Maps each download id queued here to the title used for its file name.
     */
    Map<Long, String> dloads = new HashMap<Long, String>();
    FloatingActionButton fab;
    /**
     * In-memory copy of the stored download ids as strings, shared by downloadlist, remove,
     * getdownloadlist and removeall.
     */
    List<String> dlist = new ArrayList<String>();
    SharedPreferences sharedpreferences;
    LinearLayout tubedLoad;

    private static final String TAG = "DownloadLink";

    public FBFragment() {
        // Required empty public constructor
    }

    /**
     * The two parameters are not read; it returns a fresh fragment with no arguments.
     */
    public static FBFragment newInstance(String param1, String param2) {
        FBFragment fragment = new FBFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Kept in a field because the background task and the callbacks use the activity after
        // onCreateView returns.
        activity = requireActivity();

        loadFacebookInterstitial();


        progressDialog = new ProgressDialog(activity);
        // The download-id methods use this file, so they need onCreateView to have run first.
        sharedpreferences = activity.getSharedPreferences("Downloader", Context.MODE_PRIVATE);

        editText = view.findViewById(R.id.dsrlink);
        editText.setHint("Paste FB Video Link here...");

        title = view.findViewById(R.id.choose);
        title.setText("Enter FB video Link");


        img = view.findViewById(R.id.instaimg);
        linkText = view.findViewById(R.id.genlink);
        tubedLoad = view.findViewById(R.id.tubedload);
        downloadbutton = view.findViewById(R.id.downloadbutton);
        Button download = view.findViewById(R.id.download);


        download.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Clears views left from an earlier attempt before the new link is checked.
                tubedLoad.removeAllViews();
                downlink = editText.getText().toString();
                // Only text that URLUtil accepts as a URL goes on; anything else, including empty
                // text, gets the pleaseenterlink toast.
                if (URLUtil.isValidUrl(downlink) && !(downlink.isEmpty())) {

                    if (!checkNetwork.isConnected(activity)) {

                        builder = new AlertDialog.Builder(activity);
                        builder.setMessage(getResources().getString(R.string.connectinternet))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setTitle(getResources().getString(R.string.internetrequired));
                        alert.show();
                    } else {
                        // The download button stays hidden until a fetch succeeds and
                        // onPostExecute shows it again.
                        downloadbutton.setVisibility(View.INVISIBLE);


                        // The substring checks run in this order, so a link matching several takes
                        // the first branch; a link containing both "youtu" and "facebook.com"
                        // never reaches the Facebook task.
                        if (downlink.contains("youtu")) {
                            if (show) {
                                if (AppSettings.getAppSettings(activity)) {
                                    Toast.makeText(activity, "Please choose video option from menu", Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(activity, "Sorry! This Video is not allowed to download", Toast.LENGTH_SHORT).show();

                                }

                            } else {
                                Toast.makeText(activity, getResources().getString(R.string.nolink), Toast.LENGTH_SHORT).show();
                            }


                        } else if (downlink.contains("facebook.com")) {
                            // Only this branch starts a fetch; the task reads the downlink field
                            // set above.
                            new Facebook().execute();

                        } else if (downlink.contains("instagram.com")) {
                            Toast.makeText(activity, "Please choose IG option from menu", Toast.LENGTH_SHORT).show();

                        } else if (downlink.contains("tiktok.com")) {
                            Toast.makeText(activity, "Please choose TT option from menu", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(activity, getResources().getString(R.string.nolink), Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(activity, getResources().getString(R.string.pleaseenterlink), Toast.LENGTH_SHORT).show();
                }


            }

        });




        return view;
    }

    private void loadFacebookInterstitial(){
        // The placement id is built from two parts joined by an underscore.
        interstitialAd = new InterstitialAd(activity,  "YOUR_APP_ID" + "_" +  "YOUR_PLACEMENT_ID") ;

        // Load a new interstitial ad
        interstitialAd.loadAd();

        // Callback for interstitial ad events.
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

                // The listener above only logs events, and it is attached through this load
                // config.
                interstitialAd.loadAd(
                        interstitialAd.buildLoadAdConfig()
                                .withAdListener(interstitialAdListener)
                                .build());
    }

    private void showInterstitial(){
        // Shows the ad only once one has finished loading; otherwise the call does nothing.
        if (interstitialAd != null && interstitialAd.isAdLoaded())
            interstitialAd.show();
    }

    private void openDownloadedVideosActivity() {
        Intent intent = new Intent(activity, DownloadVideosActivty.class);
        startActivity(intent);
    }

    private void openAllVideosActivity() {
        Intent intent = new Intent(activity, VideoListActivity.class);
        startActivity(intent);
    }


    /**
     * Fetches the page at downlink. onPreExecute and onPostExecute run on the main thread,
     * doInBackground on a worker thread. Its title field shadows the fragment's title view.
     */
    private class Facebook extends AsyncTask<Void, Void, Void> {
        String imglink, title;
        Document doc;


        @Override
        public void onPreExecute() {

            progressDialog.setMessage(getResources().getString(R.string.pleasewait));
            // The user may dismiss the wait dialog; onPostExecute dismisses it anyway when the
            // task ends.
            progressDialog.setCancelable(true);
            progressDialog.show();
            super.onPreExecute();
        }


        @Override
        public Void doInBackground(Void... arg0) {
            try {
                doc = Jsoup.connect(downlink)
                        .userAgent("Mozilla/5.0 (Windows NT 6.3; Win64; x64; rv:76.0) Gecko/20100101 Firefox/76.0").get();

            } catch (IOException | RuntimeException e) {
                // Toasts must run on the main thread, so they are posted through the activity.
                // After a failed fetch doc stays null, so the select below throws
                // NullPointerException, and the fallback's doc.body() throws again, ending in the
                // novideoorlive toast.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, getResources().getString(R.string.connectionerror), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            try {
                // When a page has several og:video or og:image tags, the last one is used. A
                // missing tag makes last() return null and attr throw NullPointerException, which
                // leads to the fallback.
                matag = doc.select("meta[property=\"og:video\"]").last().attr("content");
                imglink = doc.select("meta[property=\"og:image\"]").last().attr("content");
                // title is set only after both tags were read, so a non-null title in
                // onPostExecute means matag and imglink were found.
                title = doc.title();


            } catch (NullPointerException e) {
                // No og:video tag, fall back to the video_url embedded in the page body
                try {
                    // Takes the text after the second video_url:" marker, up to the next
                    // ",is_broadcast: marker. For example, 'video_url:"a",is_broadcast:x
                    // video_url:"b",is_broadcast:y' splits into "", 'a",is_broadcast:x ' and
                    // 'b",is_broadcast:y', so vidLink is b. With fewer than two markers, index 2
                    // is out of range and privatevideofailed is shown.
                    String vidLink = doc.body().html().split("video_url:\"")[2].split("\",is_broadcast:")[0];
                    // An empty match starts no task, so this task ends with a null title and the
                    // download button stays hidden.
                    if (!vidLink.isEmpty()) {
                        downlink = vidLink;
                        // Starts a new task on the extracted link, from the main thread as
                        // onPreExecute needs. That task fills matag, imglink and title if the new
                        // page has the og tags.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This task's own title stays null, so its onPostExecute hides the
                                // button while the new task takes over and shows the wait dialog
                                // again.
                                new Facebook().execute();
                            }
                        });
                    }
                } catch (NullPointerException ex) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, getResources().getString(R.string.novideoorlive), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (ArrayIndexOutOfBoundsException ex) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be detached by the time this runs, so a failure to
                            // read resources is swallowed.
                            try {
                                Toast.makeText(activity, getResources().getString(R.string.privatevideofailed), Toast.LENGTH_SHORT).show();
                            } catch (IllegalStateException | NullPointerException ignored) {

                            }
                        }
                    });
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                // Errors from dismissing are ignored so the result handling below still runs.
                progressDialog.dismiss();
            } catch (NullPointerException e) {
            }


            // Without a title the download button stays hidden and only the image view is shown.
            if (title == null) {
                downloadbutton.setVisibility(View.INVISIBLE);
                img.setVisibility(View.VISIBLE);



            } else {


                // The character class is a union of every non-letter, non-digit character, '+' and
                // whitespace. Each such character becomes one space, so "Video: A/B" becomes
                // "Video  A B".
                title = title.replaceAll("[[^\\p{L}\\p{Nd}]+\\s]", " ");
                title = title.replaceAll(":", "");
                title = title.replaceAll("/", "");

                linkText.setText(title);
                downloadbutton.setVisibility(View.VISIBLE);
                img.setVisibility(View.VISIBLE);
                try {
                    // Glide loads the thumbnail into img and shows R.drawable.error if the load
                    // fails; requestListener adds a toast in that case.
                    Glide.with((FragmentActivity) activity).load(imglink).error(R.drawable.error).listener(requestListener).into(img);
                } catch (NullPointerException e) {
                }


                // Each finished task sets its own listener, which replaces the last one. On click
                // it reads the fragment field matag and this task's title.
                downloadbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        Uri uri = Uri.parse(matag);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                        // The cleaned title names the file; for example, "My clip" becomes "My
                        // clip.mp4".
                        String fileName = title + ".mp4";
                        // On Android 10 (Q) and later, the file goes to the root of the app's
                        // external files directory, and errors there are ignored. Earlier versions
                        // write to a Downloader folder in public external storage.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                request.setDestinationInExternalFilesDir(activity,
                                        "/", fileName);
                            } catch (IllegalArgumentException | IllegalStateException e) {
                            }
                        } else {
                            request.setDestinationInExternalPublicDir("/Downloader", fileName);

                        }

                        try {
                            downloadID = dm.enqueue(request);

                            StyleableToast toast = StyleableToast.makeText(activity, getResources().getString(R.string.downloadstarted), Toast.LENGTH_SHORT, R.style.mytoast);
                            toast.show();
                            showInterstitial();

                            dloads.put(downloadID, title);
                            // The id is stored only after enqueue succeeds. A SecurityException
                            // shows permissionfailed and an IllegalArgumentException is ignored;
                            // in both cases nothing is stored.
                            downloadlist(downloadID);
                        } catch (SecurityException e) {
                            Toast.makeText(activity, getResources().getString(R.string.permissionfailed), Toast.LENGTH_LONG).show();
                        } catch (IllegalArgumentException e) {
                        }

                    }
                });
            }
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }

        }
    }

    /**
     * Both callbacks return false, so Glide goes on with its default handling and the error
     * drawable is still set after the toast.
     */
    private RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            try {
                Toast.makeText(activity, getResources().getString(R.string.failedloadimage), Toast.LENGTH_SHORT).show();

            } catch (IllegalStateException | NullPointerException ignored) {

            }
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };


    /**
     * Reloads the stored ids so earlier ones are kept, appends the new id and writes the list back
     * as a set, which drops duplicates and order. editor.clear() wipes every key in the Downloader
     * file, leaving IDS as the only key.
     */
    public void downloadlist(long id) {
        getdownloadlist();
        dlist.add(String.valueOf(id));
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Set<String> set = new HashSet<String>(dlist);
        editor.clear();
        editor.putStringSet("IDS", set);
        editor.apply();
    }

    /**
     * Works on dlist as it is, without reloading it, so getdownloadlist should run first or the
     * write-back drops stored ids that were never loaded.
     */
    public void remove(String id) {

        dlist.remove(id);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Set<String> set = new HashSet<String>(dlist);
        editor.clear();
        editor.putStringSet("IDS", set);
        editor.apply();

    }

    /**
     * Replaces dlist with the stored ids. With no IDS key, getStringSet returns null, addAll
     * throws NullPointerException and the list stays empty. It returns the shared dlist itself,
     * not a copy.
     */
    public List<String> getdownloadlist() {
        Set<String> idlist = sharedpreferences.getStringSet("IDS", null
        );
        dlist.clear();
        try {
            dlist.addAll(idlist);
        } catch (NullPointerException e) {
        }
        return dlist;
    }

    /**
     * Leaves an empty IDS set as the only key in the file.
     */
    public void removeall() {

        dlist.clear();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Set<String> set = new HashSet<String>(dlist);
        editor.clear();
        editor.putStringSet("IDS", set);
        editor.apply();
    }


}
