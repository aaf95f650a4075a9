/*
 * Takes a pasted video link, turns it into one or more direct stream URLs and hands the one the
 * user picks to the system DownloadManager. The click handler on the download button checks the
 * link and the network, then starts the Tube task for links containing "youtu"; other known hosts
 * only get a toast. Tube, InstaVideo and Facebook each show the shared progressDialog, fetch or
 * extract the stream data off the main thread, and then fill the shared views with a title, a
 * thumbnail and download buttons. Every download that is enqueued gets a file name built from the
 * cleaned-up title and is added to the "IDS" string set in the "Downloader" preferences through
 * downloadlist. An interstitial ad is shown after an enqueue, but only if one has finished
 * loading.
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
import android.graphics.Color;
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
import com.free.fastvideodownloader.extractor.ExtractorException;
import com.free.fastvideodownloader.extractor.StreamExtractor;
import com.free.fastvideodownloader.extractor.model.Meta;
import com.free.fastvideodownloader.extractor.model.YTMedia;
import com.free.fastvideodownloader.extractor.model.YTSubtitles;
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

public class HomeFragment extends Fragment {

    private static final String TAG = "DownloadLink";
    private Activity activity;
    /**
     * show starts true, and the click handler starts Tube only while it is true; otherwise it
     * shows the no-link toast.
     */
    private boolean show = true;
    ImageView img;
    EditText editText;
    TextView title, genLinkView;
    Button downloadbutton;
    /**
     * downlink holds the text last read from editText. The tasks read this field instead of taking
     * the link as a parameter, and the Facebook task can overwrite it with a URL it extracted.
     */
    String downlink;
    /**
     * matag receives the og:video URL found by the Facebook task, and it is the URL that task's
     * download button enqueues.
     */
    String matag;
    ProgressDialog progressDialog;
    private DownloadManager dm;
    AlertDialog.Builder builder;
    /**
     * Holds the id of the most recently enqueued download; each download click listener overwrites
     * it.
     */
    long downloadID;
    WebView webView;
    /**
     * Maps each enqueued download id to the title used for its file name, kept only in memory.
     */
    Map<Long, String> dloads = new HashMap<Long, String>();
    /**
     * In-memory copy of the id strings stored under IDS; getdownloadlist reloads it from
     * preferences.
     */
    List<String> dlist = new ArrayList<String>();
    LinearLayout tubeLayout;
    /**
     * scrollView is used only behind null checks, so the automatic scroll to the bottom happens
     * only once it has been set.
     */
    ScrollView scrollView;
    FloatingActionButton fab;
    SharedPreferences sharedpreferences;

    InterstitialAd interstitialAd;

    public static final int DOWNLOADED_FOLDER = 100;
    public static final int ALL_FOLDER = 101;


    /**
     * Returns a fragment with no arguments set; param1 and param2 are not stored.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // requireActivity throws IllegalStateException when the fragment is not attached.
        // onCreateView runs while it is attached, so the listeners and tasks can rely on this
        // field.
        activity = requireActivity();

        // The ad starts loading when the view is created, so one may be ready by the time the
        // first download is enqueued.
        loadFacebookInterstitial();
        progressDialog = new ProgressDialog(activity);

        // This preferences file also holds the IDS set written by downloadlist, remove and
        // removeall.
        sharedpreferences = activity.getSharedPreferences("Downloader", Context.MODE_PRIVATE);

        editText = view.findViewById(R.id.dsrlink);
        editText.setHint(AppSettings.getTextBoxHint(activity));

        title = view.findViewById(R.id.choose);
        title.setText("Enter tube video Link");
        img = view.findViewById(R.id.instaimg);
        genLinkView = view.findViewById(R.id.genlink);
        tubeLayout = view.findViewById(R.id.tubedload);

        downloadbutton = view.findViewById(R.id.downloadbutton);

        Button download = view.findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quality buttons left from an earlier Tube result are removed before each new
                // lookup.
                tubeLayout.removeAllViews();
                downlink = editText.getText().toString();
                // The link must pass URLUtil's check and be non-empty; otherwise the
                // please-enter-link toast is shown and no task starts.
                if (URLUtil.isValidUrl(downlink) && !downlink.isEmpty()) {

                    // Without a connection, a non-cancelable dialog is shown and the handler
                    // returns before any task starts.
                    if (!checkNetwork.isConnected(activity)) {

                        builder = new AlertDialog.Builder(activity);
                        builder.setMessage(getResources().getString(R.string.connectinternet))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setTitle(getResources().getString(R.string.internetrequired));
                        alert.show();

                        return;
                    }
                    // The single downloadbutton is hidden first. Only InstaVideo and Facebook make
                    // it visible again, while Tube adds its own buttons to tubeLayout.
                    downloadbutton.setVisibility(View.INVISIBLE);
                    // This is a substring match, so youtube.com links, youtu.be links and any link
                    // that contains these letters elsewhere all reach this branch.
                    if (downlink.contains("youtu")) {
                        if (show) {
                            // Extraction starts only when AppSettings.getAppSettings returns true
                            // for this activity; otherwise a refusal toast is shown.
                            if (AppSettings.getAppSettings(activity)) {
                                new Tube().execute();
                            } else {
                                Toast.makeText(activity, "Sorry! This Video is not allowed to download", Toast.LENGTH_SHORT).show();

                            }
                        } else
                            Toast.makeText(activity, getResources().getString(R.string.nolink), Toast.LENGTH_SHORT).show();
                    } else if (downlink.contains("facebook.com")) {
                        // Links for these hosts are not handled from this screen; the toast points
                        // the user to another menu option.
                        Toast.makeText(activity, "Please choose FB option from menu", Toast.LENGTH_SHORT).show();
                    } else if (downlink.contains("instagram.com")) {
                        Toast.makeText(activity, "Please choose IG option from menu", Toast.LENGTH_SHORT).show();
                    } else if (downlink.contains("tiktok.com")) {
                        Toast.makeText(activity, "Please choose TT option from menu", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.nolink), Toast.LENGTH_SHORT).show();

                    }
                } else
                    Toast.makeText(activity, getResources().getString(R.string.pleaseenterlink), Toast.LENGTH_SHORT).show();
            }
        });


        return view;
    }




    private void loadFacebookInterstitial()
    {
        interstitialAd = new InterstitialAd(activity, "YOUR_FACEBOOK_PLACEMENT_ID");

        interstitialAd.loadAd();


        // Every callback only logs. Nothing in the fragment waits on them, and showInterstitial
        // checks isAdLoaded itself.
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

        // The listener is attached through the load config, so the callbacks above belong to this
        // load request.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    private void showInterstitial()
    {
        // If no ad has loaded yet, this does nothing and the download flow continues without an
        // ad.
        if (interstitialAd != null && interstitialAd.isAdLoaded())
        {
            interstitialAd.show();
        }
    }

    private void openDownloadedVideosActivity() {
        startActivity(new Intent(activity, DownloadVideosActivty.class));
    }

    private void openAllVideosActivity() {
        startActivity(new Intent(activity, VideoListActivity.class));
    }


    /**
     * Runs the stream extractor on downlink and turns each entry of the muxed stream list into its
     * own download button inside tubeLayout.
     */
    private class Tube extends AsyncTask<Void, Void, Void> {

        /**
         * Holds the cleaned-up video title. It is set in onExtractionDone and read later by the
         * button listeners to build the file name.
         */
        String title;

        @Override
        public void onPreExecute() {

            // The dialog is shared by all three tasks. For Tube it is dismissed in the extractor
            // callbacks, because onPostExecute is empty.
            progressDialog.setMessage(getResources().getString(R.string.pleasewait));
            progressDialog.setCancelable(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {

            // urllist and labels collect the URL and quality label of each stream, in the same
            // order as its button was added.
            final List<String> urllist = new ArrayList<>();
            final List<String> labels = new ArrayList<>();

            try {
                // Extract runs with the default login from this background method. Its results
                // arrive through the listener below, not through the return value of
                // doInBackground.
                new StreamExtractor(new StreamExtractor.ExtractorListner() {
                    @Override
                    public void onExtractionDone(final List<YTMedia> adativeStream, final List<YTMedia> muxedStream, List<YTSubtitles> subtitlesUrls, Meta meta) {

                        try {
                            // The dismiss call is wrapped so that a null dialog does not stop the
                            // buttons from being built.
                            progressDialog.dismiss();
                        } catch (NullPointerException ignored) {
                        }

                        title = meta.getTitle();
                        // A missing title ends the callback before any button is created: the
                        // layout is shown empty and the thumbnail is hidden.
                        if (title == null) {
                            tubeLayout.setVisibility(View.VISIBLE);
                            img.setVisibility(View.INVISIBLE);
                            return;
                        } else {
                            // Characters that file names cannot contain are deleted outright, so
                            // "A/B: C?" becomes "AB C". The next line then turns every remaining
                            // character that is not a letter or digit into a space.
                            title = title.replaceAll("[\\\\><\"|*?%:#/]", "");

                            title = title.replaceAll("[[^\\p{L}\\p{Nd}]+\\s]", " ");
                            title = title.replaceAll(":", "");
                            title = title.replaceAll("/", "");

                            genLinkView.setText(title);
                            tubeLayout.setVisibility(View.VISIBLE);
                            img.setVisibility(View.VISIBLE);
                            try {
                                // The thumbnail URL is built from the video id. On a failed load,
                                // Glide shows the error drawable and requestListener shows a
                                // toast; a bad argument or null here only skips the image.
                                Glide.with(activity).load("https://i.ytimg.com/vi/" + meta.getVideoId() + "/mqdefault.jpg")
                                        .error(R.drawable.error).listener(requestListener).into(img);
                            } catch (IllegalArgumentException | NullPointerException ignored) {
                            }
                        }

                        // Each stream adds one full-width button and a 10-pixel spacer, so three
                        // streams give six children before the final 20-pixel spacer.
                        for (final YTMedia media : muxedStream) {

                            Log.d("" + media.getItag(), media.getQualityLabel());//just for reference

                            try {
                                Button myButton = new Button(activity);
                                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                myButton.setLayoutParams(lp);
                                try {
                                    // getResources throws IllegalStateException when the fragment
                                    // is detached, and the label then falls back to " - MP4"
                                    // alone.
                                    myButton.setText(getResources().getString(R.string.downarrow) + " " + media.getQualityLabel() + " - MP4");
                                } catch (IllegalStateException ignore) {
                                    myButton.setText(" - MP4");
                                }
                                myButton.setBackgroundResource(R.drawable.button);
                                myButton.setTextColor(Color.WHITE);


                                myButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Each click builds a new request for this button's
                                        // stream. media is final, so every listener keeps its own
                                        // URL.
                                        dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(media.getUrl()));
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        request.setMimeType("video/mp4");
                                        // From Android Q on, the file goes to the app's own
                                        // external files directory. Earlier versions write into a
                                        // Downloader folder under public external storage, and a
                                        // SecurityException from enqueue is reported with the
                                        // permission toast.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            try {
                                                // If the destination cannot be set, the exception is
                                                // ignored and the request is enqueued without an
                                                // explicit destination.
                                                request.setDestinationInExternalFilesDir(activity, "/", title + ".mp4");
                                            } catch (IllegalArgumentException | IllegalStateException ignored) {
                                            }
                                        } else {
                                            request.setDestinationInExternalPublicDir("/Downloader", title + ".mp4");
                                        }
                                        try {
                                            // Only an id that enqueue returned is recorded.
                                            downloadID = dm.enqueue(request);
                                            StyleableToast.makeText(activity, getResources().getString(R.string.downloadstarted), Toast.LENGTH_SHORT, R.style.mytoast).show();

                                            showInterstitial();
                                            // The title map and the stored id set change only
                                            // after enqueue succeeded. An IllegalArgumentException
                                            // ends the handler silently.
                                            dloads.put(downloadID, title);
                                            downloadlist(downloadID);
                                        } catch (SecurityException e) {
                                            Toast.makeText(activity, getResources().getString(R.string.permissionfailed), Toast.LENGTH_SHORT).show();
                                        } catch (IllegalArgumentException ignored) {
                                        }

                                    }
                                });

                                tubeLayout.addView(myButton);

                                View v1 = new View(activity);
                                v1.setLayoutParams(new ViewGroup.LayoutParams(0, 10));
                                tubeLayout.addView(v1);


                                urllist.add(media.getUrl());
                                labels.add(media.getQualityLabel());
                                // The post waits until after layout, so the newly added buttons
                                // count when scrolling to the bottom.
                                if (scrollView != null) {
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                        }
                                    });
                                }
                            } catch (NullPointerException npe) {

                            }

                        }
                        // A final 20-pixel spacer is added after the last button, and also when
                        // there are no streams at all.
                        try {
                            View v1 = new View(activity);
                            v1.setLayoutParams(new ViewGroup.LayoutParams(0, 20));
                            tubeLayout.addView(v1);
                        } catch (NullPointerException ignored) {
                        }

                        if (muxedStream.isEmpty()) {
                            return;
                        }


                    }

                    @Override
                    public void onExtractionGoesWrong(ExtractorException e) {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, getResources().getString(R.string.nolink), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (IllegalStateException | NullPointerException ignored) {
                        }
                        progressDialog.dismiss();
                    }
                }).useDefaultLogin().Extract(downlink);
            } catch (NullPointerException ignored) {

            }
            return null;
        }


        /**
         * All the interface work happens in the extractor callbacks, so nothing is left for this
         * step.
         */
        @Override
        public void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Fetches the page at downlink and reads its last og:video and og:image meta tags, then wires
     * the single downloadbutton to that video URL.
     */
    private class InstaVideo extends AsyncTask<Void, Void, Void> {
        Document doc;
        String dlink;
        String imglink;
        String title;

        @Override
        public void onPreExecute() {

            progressDialog.setMessage(getResources().getString(R.string.pleasewait));
            progressDialog.setCancelable(true);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {

            try {
                // The request sends a desktop browser user agent. On IOException, doc stays null
                // and the next block fails into its catch.
                doc = Jsoup.connect(downlink).userAgent("Mozilla/5.0 (Windows NT 6.3; Win64; x64; rv:76.0) Gecko/20100101 Firefox/76.0").get();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Constraints", "doInBackground: Error4");
            }

            try {

                // last() returns null when no such tag exists, so a missing tag and a null doc
                // both land in the catch. attr returns an empty string when the tag has no
                // content.
                dlink = doc.select("meta[property=\"og:video\"]").last().attr("content");
                imglink = doc.select("meta[property=\"og:image\"]").last().attr("content");


            } catch (Exception exception) {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (NullPointerException ignored) {
                }
                try {
                    progressDialog.dismiss();
                } catch (NullPointerException ignored) {
                }
                exception.printStackTrace();

                // An early return leaves dlink null, and onPostExecute uses that to hide the
                // result views.
                return null;
            }


            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

            try {
                // When doc is null, title() throws here and the catch skips every view update,
                // including the dismiss below.
                title = doc.title();
                // Each character that is not a letter or digit becomes a space, so "a! ]b" becomes
                // "a   b" and the title is a valid file name.
                title = title.replaceAll("[[^\\p{L}\\p{Nd}]+\\s]", " ");
                title = title.replaceAll(":", "");
                title = title.replaceAll("/", "");

                genLinkView.setText(title);

                // Example: the page loaded but had no og:video tag, so dlink is null. The title is
                // put into genLinkView, but the view is hidden along with the button and the
                // image.
                if (dlink == null) {
                    genLinkView.setVisibility(View.INVISIBLE);
                    downloadbutton.setVisibility(View.INVISIBLE);
                    img.setVisibility(View.INVISIBLE);

                } else {
                    genLinkView.setVisibility(View.VISIBLE);
                    downloadbutton.setVisibility(View.VISIBLE);
                    img.setVisibility(View.VISIBLE);
                    Glide.with((FragmentActivity) activity).load(imglink)
                            .error(R.drawable.error)
                            .listener(requestListener).into(img);


                    // The listener is replaced on each successful run and reads this task's dlink
                    // and title, so the button downloads the latest result.
                    downloadbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                            // Unlike the Tube requests, this one sets no MIME type.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(dlink));
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                try {
                                    request.setDestinationInExternalFilesDir(activity, "/", title + ".mp4");
                                } catch (IllegalArgumentException | IllegalStateException ignored) {
                                }
                            } else {
                                request.setDestinationInExternalPublicDir("/Downloader", title + ".mp4");
                            }
                            try {
                                downloadID = dm.enqueue(request);
                                StyleableToast.makeText(activity, getResources().getString(R.string.downloadstarted), Toast.LENGTH_SHORT, R.style.mytoast).show();

                                showInterstitial();
                                dloads.put(downloadID, title);
                                downloadlist(downloadID);
                            } catch (SecurityException e) {
                                Toast.makeText(activity, getResources().getString(R.string.permissionfailed), Toast.LENGTH_LONG).show();
                            } catch (IllegalArgumentException ignored) {
                            }

                        }
                    });

                    // The dialog is dismissed here only when a link was found; the failure path in
                    // doInBackground already dismissed it.
                    progressDialog.dismiss();
                }
            } catch (NullPointerException ignored) {

            }
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }


        }
    }


    /**
     * Follows the same flow as InstaVideo, but when the og tags are missing it falls back to
     * pulling the video URL out of the raw body HTML.
     */
    private class Facebook extends AsyncTask<Void, Void, Void> {

        Document doc;
        String imglink, title;

        @Override
        public void onPreExecute() {


            progressDialog.setMessage(getResources().getString(R.string.pleasewait));
            progressDialog.setCancelable(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {

            try {
                // Both IO errors and runtime errors from Jsoup, such as a malformed URL, show the
                // connection-error toast. doc stays null, and the next block falls into its catch.
                doc = Jsoup.connect(downlink).userAgent("Mozilla/5.0 (Windows NT 6.3; Win64; x64; rv:76.0) Gecko/20100101 Firefox/76.0").get();
            } catch (IOException | RuntimeException e) {


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, getResources().getString(R.string.connectionerror), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            try {

                // title is assigned only after both tags are found, so onPostExecute sees a null
                // title whenever this block fails.
                matag = doc.select("meta[property=\"og:video\"]").last().attr("content");
                imglink = doc.select("meta[property=\"og:image\"]").last().attr("content");
                title = doc.title();


            } catch (NullPointerException e) {
                try {
                    // Takes the text after the second video_url:" marker, up to the following
                    // ",is_broadcast: marker. For a body of a video_url:"x",is_broadcast: b
                    // video_url:"y",is_broadcast: the first split gives three pieces, and index 2
                    // yields y. Fewer than two markers throws ArrayIndexOutOfBoundsException,
                    // which is treated as a private video. A null doc throws NullPointerException,
                    // which is treated as no video.
                    String video_url = doc.body().html().split("video_url:\"")[2].split("\",is_broadcast:")[0];
                    // An empty match ends the task with title null, so the download button stays
                    // hidden.
                    if (video_url.isEmpty())
                        return null;
                    // The link is replaced with the extracted URL and a new task is started on it
                    // from the main thread, as onPreExecute needs. This task then finishes with
                    // title null.
                    downlink = video_url;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Facebook().execute();
                        }
                    });
                } catch (NullPointerException e2) {


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, getResources().getString(R.string.novideoorlive), Toast.LENGTH_SHORT).show();
                        }
                    });


                    return null;
                } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(activity, getResources().getString(R.string.privatevideofailed), Toast.LENGTH_SHORT).show();
                            } catch (IllegalStateException | NullPointerException ignored) {
                            }
                        }
                    });


                    return null;
                }
            }


            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {


            try {
                progressDialog.dismiss();
            } catch (NullPointerException ignored) {
            }
            // A null title covers every failure path above, including the hand-off to a new task.
            // In that case only the download button is hidden, and the image is left visible.
            if (title == null) {
                downloadbutton.setVisibility(View.INVISIBLE);
                img.setVisibility(View.VISIBLE);

            } else {
                title = title.replaceAll("[[^\\p{L}\\p{Nd}]+\\s]", " ");
                title = title.replaceAll(":", "");
                title = title.replaceAll("/", "");

                genLinkView.setText(title);
                downloadbutton.setVisibility(View.VISIBLE);
                img.setVisibility(View.VISIBLE);
                try {

                    Glide.with((FragmentActivity) activity).load(imglink).error(R.drawable.error)
                            .listener(requestListener).into(img);

                } catch (NullPointerException npe) {
                }


                downloadbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        // matag is a fragment field, so the button downloads whatever URL the
                        // latest successful Facebook task stored.
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(matag));
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        // The same file name is used for both destination branches below.
                        String fn = title + ".mp4";

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                request.setDestinationInExternalFilesDir(activity, "/", fn);
                            } catch (IllegalArgumentException | IllegalStateException ignored) {
                            }
                        } else {
                            request.setDestinationInExternalPublicDir("/Downloader", fn);
                        }
                        try {
                            downloadID = dm.enqueue(request);

                            StyleableToast.makeText(activity, getResources().getString(R.string.downloadstarted), Toast.LENGTH_SHORT, R.style.mytoast).show();

                            showInterstitial();
                            dloads.put(downloadID, title);
                            downloadlist(downloadID);

                        } catch (SecurityException e) {
                            Toast.makeText(activity, getResources().getString(R.string.permissionfailed), Toast.LENGTH_LONG).show();
                        } catch (IllegalArgumentException ignored) {
                        }

                    }

                });

            }

            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }
    }



    /**
     * Reloads the stored ids first so that they are kept, appends the new id and writes the whole
     * list back as a set. For example, stored {"3"} plus id 7 gives {"3","7"}, and an id that is
     * already stored collapses into a single entry.
     */
    public void downloadlist(long id) {
        getdownloadlist();
        dlist.add(id + "");
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Set<String> set = new HashSet<>(dlist);
        // clear() empties every key in the Downloader preferences before IDS is written, so IDS is
        // the only key this editor leaves behind.
        editor.clear();
        editor.putStringSet("IDS", set);

        // apply writes to disk in the background, while the in-memory preferences show the new set
        // at once.
        editor.apply();
    }


    /**
     * Works on dlist as it was last loaded. Call getdownloadlist first, or ids stored since that
     * load are dropped when IDS is rewritten.
     */
    public void remove(String id) {

        dlist.remove(id);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Set<String> set = new HashSet<>(dlist);
        editor.clear();
        editor.putStringSet("IDS", set);
        editor.apply();
    }

    /**
     * On first use no IDS set exists and getStringSet returns null; addAll then throws, the
     * exception is caught, and dlist is left empty. The returned list is the shared field itself.
     */
    public List<String> getdownloadlist() {
        Set<String> idlist = sharedpreferences.getStringSet("IDS", null);

        dlist.clear();
        try {
            dlist.addAll(idlist);
        } catch (NullPointerException ignored) {


        }

        return dlist;
    }


    /**
     * Writes an empty IDS set instead of removing the key.
     */
    public void removeall() {

        dlist.clear();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Set<String> set = new HashSet<>(dlist);
        editor.clear();
        editor.putStringSet("IDS", set);
        editor.apply();

    }


    /**
     * Shared by the thumbnail loads of all three tasks.
     */
    private RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
            try {
                Toast.makeText(activity, getResources().getString(R.string.failedloadimage), Toast.LENGTH_SHORT).show();
            } catch (IllegalStateException | NullPointerException ignored) {
            }
            // Returning false lets Glide go on to show the error drawable that each request sets.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Returning false lets Glide put the drawable into the ImageView as usual.
            return false;
        }
    };

}
