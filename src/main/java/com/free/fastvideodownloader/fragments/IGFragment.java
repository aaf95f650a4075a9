/*
 * Lets the user paste a video page link, checks it, and for Instagram links fetches the page in a
 * background task to read its og:video and og:image meta tags, then shows the page title, a
 * thumbnail and a download button. Pressing that button hands the video URL to the system
 * DownloadManager and shows an interstitial ad if one has loaded. It then records the returned
 * download id both in an in-memory map and in a string set in the "Downloader" shared preferences.
 * The tasks and click handlers share fragment fields: downlink carries the pasted link into the
 * background task, while progressDialog and the text, image and button views are set up in
 * onCreateView, so no task may start before the view is created. Other link types only produce a
 * toast; two further task classes parse stream lists or Facebook-style pages in the same manner.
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
import android.view.ViewGroup.LayoutParams;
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

@SuppressWarnings("deprecation")
public class IGFragment extends Fragment {
    /**
     * Revealed after a successful fetch; each task replaces its click listener, so it downloads
     * the link found by the latest task.
     */
    Button downloadbutton;
    /**
     * Id of the most recent DownloadManager enqueue, overwritten by every download click.
     */
    long downloadID;
    TextView genLinkText,title;
    EditText editText;
    ProgressDialog progressDialog;
    ImageView img;
    /**
     * Link text read on each Download Now click; background tasks read it from their worker
     * thread, and the Facebook fallback overwrites it.
     */
    String downlink;
    ScrollView scrollView;
    private DownloadManager dm;
    private boolean show = true;
    private Activity activity;
    AlertDialog.Builder builder ;
    InterstitialAd interstitialAd;
    /**
     * og:video URL found by the Facebook task; the button listener that task wires reads this
     * field at click time, so a later fetch changes what an earlier listener downloads.
     */
    String matag;
    FloatingActionButton fab;
    LinearLayout tubeLayout;
    /**
     * Maps each enqueued download id to the title used for its file name; held only in memory,
     * unlike the ids persisted through downloadlist.
     */
    Map<Long, String> dloads = new HashMap<>();
    private static final String TAG = "DownloadLink";
    /**
     * In-memory copy of the ids stored under the "IDS" key; getdownloadlist refills it from
     * preferences, and the other list methods write it back as a whole set.
     */
    List<String> dlist = new ArrayList<>();
    public static final int DOWNLOADED_FOLDER = 100;
    public static final int ALL_FOLDER = 101;

    SharedPreferences sharedpreferences;
    WebView webView;

    public IGFragment() {
        // Required empty public constructor
    }


    public static IGFragment newInstance(String param1, String param2) {
        IGFragment fragment = new IGFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // requireActivity throws if the fragment is not attached; the stored activity then serves
        // as the Context for every dialog, toast, Glide call and download below.
        activity = requireActivity();
        loadFacebookInterstitial();
        progressDialog= new ProgressDialog(activity);
        // After any write from this class the file holds only the "IDS" set, because each writer
        // clears the file first.
        sharedpreferences = activity.getSharedPreferences("Downloader", Context.MODE_PRIVATE);

        editText= v.findViewById(R.id.dsrlink);
        editText.setHint("Paste IG Video Link here...");
        title= v.findViewById(R.id.choose);
        title.setText("Enter IG video Link");
        img=  v.findViewById(R.id.instaimg);

        genLinkText = v.findViewById(R.id.genlink);
        tubeLayout= v.findViewById(R.id.tubedload);
        downloadbutton= v.findViewById(R.id.downloadbutton);
        Button downloadNow = v.findViewById(R.id.download);
        downloadNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buttons added by a previous stream extraction are dropped so results from two
                // links never mix.
                tubeLayout.removeAllViews();
                downlink  = editText.getText().toString();
                // Any text that URLUtil does not accept as a URL stops here with the
                // please-enter-link toast, before the network check.
                if ( URLUtil.isValidUrl(downlink) && !downlink.isEmpty()) {
                    if (checkNetwork.isConnected(activity)) {
                        // The download button stays hidden until a task finds a video link and
                        // reveals it in onPostExecute.
                        downloadbutton.setVisibility(View.INVISIBLE);

                        // Branches are tested in order, so a link containing "youtu" anywhere
                        // takes this branch before the Instagram test. Only the instagram.com
                        // branch starts a network task; every other match just shows a toast.
                        if (downlink.contains("youtu")) {
                            if(show) {
                                if (AppSettings.getAppSettings(activity)) {
                                    Toast.makeText(activity, "Please choose video option from menu", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, "Sorry! This Video is not allowed to download", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(activity, getResources().getString(R.string.nolink), Toast.LENGTH_SHORT).show();
                            }

                        } else if (downlink.contains("facebook.com")) {
                            Toast.makeText(activity, "Please choose FB option from menu", Toast.LENGTH_SHORT).show();
                        } else if (downlink.contains("instagram.com")) {
                            // A new task object is needed on each click because an AsyncTask
                            // instance can be executed only once.
                            new InstaVideo().execute();
                        } else if (downlink.contains("tiktok.com")) {
                            Toast.makeText(activity, "Please choose TToption from menu", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, getResources().getString(R.string.nolink), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Without a connection nothing is fetched; a non-cancelable dialog with a
                        // single OK button explains why.
                        builder = new AlertDialog.Builder(activity);
                        builder.setMessage(getResources().getString(R.string.connectinternet))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.setTitle(getResources().getString(R.string.internetrequired));

                        alert.show();
                    }
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.pleaseenterlink), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }
    /**
     * Creates the interstitial each time the view is created and starts loading it; the listener
     * only logs events, so showInterstitial later decides by isAdLoaded whether anything is shown.
     */
    private void loadFacebookInterstitial() {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(activity, "YOUR_PLACEMENT_ID");
        // Load a new ad.
        interstitialAd.loadAd();

        // Set listeners for the InterstitialAd instance
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(listener).build());
    }

    /**
     * When no ad has finished loading, this returns without showing anything and the download flow
     * continues without an ad.
     */
    private void showInterstitial() {

        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            return;
        }
        // Show the ad
        interstitialAd.show();

    }
    /**
     * Runs the stream extractor on the pasted link and, for each muxed stream it reports, adds a
     * full-width button plus a spacer to tubeLayout; each button downloads that stream's URL under
     * the sanitized video title.
     */
    private class Tube extends AsyncTask<Void, Void, Void> {
        /**
         * Sanitized video title shared by every stream button of this task and used as the
         * downloaded file's base name.
         */
        String title;
        @Override
        public void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.pleasewait));
            progressDialog.setCancelable(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... v) {
            // Collect each stream's URL and quality label in the same order as the buttons are
            // added.
            final List<String> finalqualityList = new ArrayList<>();
            final List<String> finalLinkList = new ArrayList<>();


            try {
                // Extract runs from doInBackground with the shared downlink; results come back
                // through the listener below, and onPostExecute does nothing, so all UI work
                // happens in these callbacks.
                new StreamExtractor(new StreamExtractor.ExtractorListner() {
                    @Override
                    public void onExtractionDone(List<YTMedia> adativeStream,
                                                 List<YTMedia> muxedStream,
                                                 List<YTSubtitles> subList,
                                                 Meta metainfo) {

                        try {
                            progressDialog.dismiss();
                        } catch (NullPointerException ignored) {

                        }

                        // The first pass deletes the characters \ > < " | * ? % : # / outright;
                        // for example, "Clip: A/B?" becomes "Clip AB".
                        title = metainfo.getTitle().replaceAll("[\\\\><\"|*?%:#/]", "");
                        if (title == null) {
                            tubeLayout.setVisibility(View.VISIBLE);
                            img.setVisibility(View.INVISIBLE);
                        }else {
                            // The pattern is a union character class, so every single character
                            // that is not a letter or decimal digit becomes one space; "Reel #1"
                            // gives "Reel  1" with two spaces.
                            title = title.replaceAll("[[^\\p{L}\\p{Nd}]+\\s]", " ");
                            title = title.replaceAll(":", "");
                            title = title.replaceAll("/", "");
                            genLinkText.setText(title);
                            tubeLayout.setVisibility(View.VISIBLE);
                            img.setVisibility(View.VISIBLE);

                            try {
                                // The thumbnail URL is built from the video id; a failed load
                                // shows the error drawable and requestListener's toast.
                                Glide.with(IGFragment.this.activity).load("https://i.ytimg.com/vi/" + metainfo.getVideoId() + "/mqdefault.jpg")
                                        .error(R.drawable.error).listener(requestListener)
                                        .into(img);
                            }catch (IllegalArgumentException | NullPointerException ignored){}

                            for (final YTMedia yTMedia : muxedStream) {

                                Log.d(yTMedia.getItag() + "", yTMedia.getQualityLabel());

                                try {

                                    final Button button = new Button(activity);
                                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                    button.setLayoutParams(params);
                                    // getResources throws IllegalStateException once the fragment
                                    // is detached; the label then falls back to " - MP4".
                                    try {
                                        button.setText(getResources().getString(R.string.downarrow) + " " +yTMedia.getQualityLabel() + " - MP4");
                                    }catch (IllegalStateException ignored){
                                        button.setText( " - MP4");
                                    }
                                    button.setBackgroundResource(R.drawable.button);
                                    button.setTextColor(Color.WHITE);
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(yTMedia.getUrl()));
                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                            // Tube.this.title is read at click time, so the file
                                            // name follows the title this task set.
                                            String fileName = Tube.this.title + ".mp4";

                                            request.setMimeType("video/mp4");
                                            // From Android 10 (Q) the file goes into the app's own
                                            // external files directory; earlier versions write
                                            // into a public "/Downloader" folder, where a missing
                                            // storage permission surfaces as the SecurityException
                                            // caught below.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                try {
                                                    // A failure to set the destination is ignored and
                                                    // the request is still enqueued.
                                                    request.setDestinationInExternalFilesDir(activity, "/", fileName);
                                                }catch (IllegalArgumentException | IllegalStateException ignored){}
                                            } else {
                                                request.setDestinationInExternalPublicDir("/Downloader", fileName);
                                            }
                                            try {

                                                // enqueue returns the id used below as the dloads
                                                // key and as the entry persisted by downloadlist.
                                                downloadID = dm.enqueue(request);

                                                StyleableToast.makeText(activity, getResources().getString(R.string.downloadstarted), Toast.LENGTH_SHORT, R.style.mytoast).show();
                                                // The ad is shown only after the download has been
                                                // handed to the system, so the download never waits
                                                // on it.
                                                showInterstitial();
                                                // Here title resolves to Tube's own String field,
                                                // not the fragment's TextView of the same name.
                                                dloads.put(downloadID, title);
                                                downloadlist(downloadID);
                                            } catch (SecurityException e) {
                                                Toast.makeText(activity, getResources().getString(R.string.permissionfailed), Toast.LENGTH_SHORT).show();
                                            } catch (IllegalArgumentException ignored){}


                                        }
                                    });

                                    tubeLayout.addView(button);
                                    // A 10-pixel-high empty View separates consecutive buttons;
                                    // LayoutParams sizes are in pixels, not dp.
                                    View view = new View(activity); view.setLayoutParams(new LayoutParams(0, 10)); tubeLayout.addView(view);

                                    finalLinkList.add(yTMedia.getUrl());
                                    finalqualityList.add(yTMedia.getQualityLabel());


                                    if (scrollView != null){
                                        scrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                            }
                                        });
                                    }
                                }catch (NullPointerException ignored){}

                            }
                            try {
                                // A taller 20-pixel spacer closes the list of stream buttons.
                                View view = new View(activity); view.setLayoutParams(new LayoutParams(0, 20)); tubeLayout.addView(view);
                            }catch (NullPointerException ignored){}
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

                        }catch (IllegalStateException | NullPointerException ignored){}
                        progressDialog.dismiss();
                    }
                }).useDefaultLogin().Extract(downlink);

            } catch (NullPointerException ignored) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Fetches the page at downlink with a desktop browser user agent and reads the last og:video
     * and og:image meta tags; if they are missing, it scrapes a video_url value from the page body
     * and restarts itself on that link.
     */
    private class Facebook extends AsyncTask<Void, Void, Void> {
        Document doc;
        String title, imglink;
        @Override
        public void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.pleasewait));
            progressDialog.setCancelable(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... v) {

            try {
                // On a fetch error doc stays null; the next block then throws a
                // NullPointerException and enters the fallback, whose doc.body() call throws again
                // and leads to the no-video toast.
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

                // last() returns null when no such tag exists, so a missing tag surfaces as the
                // NullPointerException handled below; title is assigned only after both tags are
                // found, so any failure leaves it null.
                matag = doc.select("meta[property=\"og:video\"]").last().attr("content");
                imglink = doc.select("meta[property=\"og:image\"]").last().attr("content");
                title = doc.title();
            } catch (NullPointerException e) {
                try {
                    // split puts the text before the first video_url:" marker at index 0, so index
                    // 2 is the text after the second occurrence, cut at the next ",is_broadcast:
                    // marker; fewer than two occurrences throw ArrayIndexOutOfBoundsException,
                    // which leads to the private-video toast.
                    final String link = doc.body().html().split("video_url:\"")[2].split("\",is_broadcast:")[0];
                    if (!link.isEmpty()) {
                        // The extracted link replaces downlink, and a new Facebook task, started
                        // from the main thread as onPreExecute needs, fetches it. The field now
                        // points at the media link, not at the page the user pasted.
                        downlink = link;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Facebook().execute();
                            }
                        });
                    }

                } catch (NullPointerException e2) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, getResources().getString(R.string.novideoorlive), Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (ArrayIndexOutOfBoundsException e3) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(activity, getResources().getString(R.string.privatevideofailed), Toast.LENGTH_SHORT).show();
                            }catch (IllegalStateException | NullPointerException ignored){}
                        }
                    });
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            try {
                progressDialog.dismiss();
            }catch (NullPointerException ignored){}

            // title is null whenever the meta lookup failed, including the restart case, so the
            // download button stays hidden for this run.
            if (title == null) {

                downloadbutton.setVisibility(View.INVISIBLE);

                img.setVisibility(View.VISIBLE);

            } else {


                // Every character other than a letter or decimal digit becomes a space, one for
                // one, so "Trip: Day 2" becomes "Trip  Day 2".
                title = title.replaceAll("[[^\\p{L}\\p{Nd}]+\\s]", " ");
                title = title.replaceAll(":", "");
                title = title.replaceAll("/", "");


                genLinkText.setText(title);

                downloadbutton.setVisibility(View.VISIBLE);

                img.setVisibility(View.VISIBLE);
                try {
                    Glide.with(IGFragment.this.activity).load(imglink).error(R.drawable.error).listener(requestListener)
                            .into(img);
                }catch (NullPointerException ignored){}


                // The listener reads matag and title when clicked, so it downloads whatever a
                // Facebook task last stored there.
                downloadbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(matag));
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        String fileName = title + ".mp4";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                request.setDestinationInExternalFilesDir(activity, "/", fileName);
                            }catch (IllegalArgumentException | IllegalStateException ignored){}
                        } else {
                            request.setDestinationInExternalPublicDir("/Downloader", fileName);
                        }
                        try {
                            downloadID = dm.enqueue(request);

                            StyleableToast.makeText(activity, getResources().getString(R.string.downloadstarted), Toast.LENGTH_SHORT, R.style.mytoast).show();
                            showInterstitial();
                            dloads.put(downloadID, title);
                            downloadlist(downloadID);
                        } catch (SecurityException e) {
                            Toast.makeText(activity, getResources().getString(R.string.permissionfailed), Toast.LENGTH_LONG).show();
                        }catch (IllegalArgumentException ignored){}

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
     * Handles the instagram.com branch: it fetches the pasted page with a desktop user agent and
     * reads the last og:video and og:image tags in the background, then onPostExecute shows the
     * sanitized page title, the thumbnail and a download button wired to the video URL.
     */
    private class InstaVideo extends AsyncTask<Void, Void, Void> {
        Document doc;
        String title, imglink;
        /**
         * Video URL from og:video; stays null when the page or the tag is missing, and
         * onPostExecute then hides the result views.
         */
        String dlink;

        @Override
        public void onPreExecute() {

            progressDialog.setMessage(getResources().getString(R.string.pleasewait));
            progressDialog.setCancelable(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... v) {
            try {
                // An IOException is only logged, leaving doc null for the lookups below.
                doc = Jsoup.connect(downlink).userAgent("Mozilla/5.0 (Windows NT 6.3; Win64; x64; rv:76.0) Gecko/20100101 Firefox/76.0").get();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Constraints", "doInBackground: Error4");
            }

            try {
                // A null doc or a missing tag (last() returns null) both throw inside this block,
                // so the catch covers fetch and parse failures alike and leaves dlink null.
                dlink = doc.select("meta[property=\"og:video\"]").last().attr("content");
                imglink = doc.select("meta[property=\"og:image\"]").last().attr("content");

            } catch (Exception e) {
                try {
                    // The toast is posted through runOnUiThread because doInBackground runs off
                    // the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                        }
                    });
                }catch (NullPointerException ignored){}
                try {
                    progressDialog.dismiss();
                }catch (NullPointerException ignored){}
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

            try {
                // If doc is null this throws at once and the outer catch skips every view update,
                // so the download button stays hidden as set on click; only the scroll below still
                // runs.
                title = doc.title();
                // Every character that is not a letter or decimal digit turns into a space, one
                // for one: "Cat & Dog!" becomes "Cat   Dog ".
                title = title.replaceAll("[[^\\p{L}\\p{Nd}]+\\s]", " ");
                title = title.replaceAll(":", "");
                title = title.replaceAll("/", "");
                // The title text is set before the dlink check and is hidden again when no video
                // was found.
                genLinkText.setText(title);
                if (dlink == null) {

                    genLinkText.setVisibility(View.INVISIBLE);

                    downloadbutton.setVisibility(View.INVISIBLE);

                    img.setVisibility(View.INVISIBLE);

                } else {

                    genLinkText.setVisibility(View.VISIBLE);

                    downloadbutton.setVisibility(View.VISIBLE);

                    img.setVisibility(View.VISIBLE);

                    Glide.with(IGFragment.this.activity).load(imglink).error(R.drawable.error).listener(requestListener)
                            .into(img);

                    downloadbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(dlink));

                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            String fileName = title + ".mp4";

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                try {
                                    request.setDestinationInExternalFilesDir(activity, "/", fileName);
                                }catch (IllegalArgumentException | IllegalStateException ignored){}
                            } else {
                                request.setDestinationInExternalPublicDir("/Downloader", fileName);
                            }
                            try {
                                downloadID = dm.enqueue(request);
                                StyleableToast.makeText(activity, getResources().getString(R.string.downloadstarted), Toast.LENGTH_SHORT, R.style.mytoast).show();
                                showInterstitial();
                                dloads.put(downloadID, title);
                                downloadlist(downloadID);
                            } catch (SecurityException e) {
                                Toast.makeText(activity, getResources().getString(R.string.permissionfailed), Toast.LENGTH_LONG).show();
                            }catch (IllegalArgumentException ignored){}
                        }
                    });
                    // The wait dialog is dismissed here only on success; on failure doInBackground
                    // has already dismissed it.
                    progressDialog.dismiss();
                }
            }catch (NullPointerException ignored){}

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
     * Reloads the stored ids first so that ids written by an earlier fragment instance are kept,
     * appends the new one and rewrites the whole set; the HashSet drops duplicates and keeps no
     * insertion order.
     */
    public void downloadlist(long id) {
        getdownloadlist();
        dlist.add(String.valueOf(id));
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Set<String> set = new HashSet<>(dlist);
        // clear() removes every key in the "Downloader" file before the set is written, so "IDS"
        // is the only entry left after apply.
        editor.clear();
        editor.putStringSet("IDS", set);
        editor.apply();
    }

    /**
     * Works on dlist as it stands without reloading it, so calling it before dlist has been loaded
     * replaces the stored set with whatever is in memory.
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
     * A missing "IDS" key gives null, which addAll rejects with a NullPointerException; the catch
     * turns that into an empty list. The returned list is the dlist field itself, so callers see
     * later changes.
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
     * Stores an empty set under "IDS" rather than removing the key, so getdownloadlist afterwards
     * returns an empty list.
     */
    public void removeall() {
        dlist.clear();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Set<String> set = new HashSet<>(dlist);
        editor.clear();
        editor.putStringSet("IDS", set);
        editor.apply();
    }

    private void openDownloadedVideosActivity() {
        startActivity(new Intent(activity, DownloadVideosActivty.class));
    }

    private void openAllVideosActivity() {
        startActivity(new Intent(activity, VideoListActivity.class));
    }

    /**
     * Shared by every Glide load here. On failure it shows a toast, guarded against a detached
     * fragment, and returns false so Glide still applies the error drawable; returning false on
     * success lets Glide set the image as usual.
     */
    private RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            try {
                Toast.makeText(activity, getResources().getString(R.string.failedloadimage),Toast.LENGTH_SHORT).show();
            }catch (IllegalStateException | NullPointerException ignored){}
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };
}
