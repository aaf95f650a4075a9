/*
 * Turns a pasted video link into a download: it looks the link up through a JSON web API, shows
 * the result and hands the media URL to the system DownloadManager. The main button handler in
 * onCreateView checks the text and the network, then routes by substring; only links containing
 * "tiktok.com" start the TikTok AsyncTask, and every other case ends in a toast. TikTok fetches
 * the API reply off the main thread, and its onPostExecute fills the title and thumbnail and wires
 * the inner download button, which enqueues the file. The field downlink holds, in turn, the
 * pasted text, the API request address and the media URL. Each enqueued id is saved in the "IDS"
 * string set through downloadlist.
 */
package com.free.fastvideodownloader.fragments;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Holds the views and the lookup state that the click handlers and the TikTok task share; all of
 * it is used on the main thread except downlink, which doInBackground also reads.
 */
public class TTFragment extends Fragment {
    public static final int ALL_FOLDER = 101;
    public static final int DOWNLOADED_FOLDER = 100;
    TextView genLinkText;
    WebView webView;
    /**
     * Read by the inner download handler when it is tapped, not when it is wired, so it downloads
     * whatever the last step stored here.
     */
    String downlink;
    TextView title;
    EditText editText;
    ImageView img;
    Button downloadbutton;
    LinearLayout tubeDownloadLayout;
    ProgressDialog progressDialog;
    String matag;
    private DownloadManager dm;
    private Activity activity;
    AlertDialog.Builder builder;
    long downloadID;
    ScrollView scrollView;
    FloatingActionButton fab;
    private boolean show=true;
    SharedPreferences sharedpreferences;
    /**
     * Maps each enqueued download id to the title used as its file name; entries are added only
     * after a successful enqueue.
     */
    Map<Long, String> dloads = new HashMap<>();
    /**
     * In-memory copy of the saved id set; getdownloadlist reloads it, and downloadlist, remove and
     * removeall write the whole list back.
     */
    List<String> dlist = new ArrayList<>();
    private static final String TAG = "DownloadLink";
    InterstitialAd interstitialAd;
    public TTFragment() {
    }

    /**
     * Both parameters are ignored and no arguments bundle is set.
     */
    public static TTFragment newInstance(String param1, String param2) {
        TTFragment fragment = new TTFragment();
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
        // Must be assigned before loadFacebookInterstitial and the ProgressDialog are created,
        // because both use activity.
        activity = requireActivity();
        loadFacebookInterstitial();
        progressDialog = new ProgressDialog(activity);
        sharedpreferences = activity.getSharedPreferences("Downloader", Context.MODE_PRIVATE);
        editText = view.findViewById(R.id.dsrlink);
        editText.setHint("Paste TT Video Link here...");
        title = view.findViewById(R.id.choose);
        title.setText("Enter TT video Link");
        img = view.findViewById(R.id.instaimg);
        genLinkText = view.findViewById(R.id.genlink);
        tubeDownloadLayout = view.findViewById(R.id.tubedload);

        downloadbutton = view.findViewById(R.id.downloadbutton);


        Button download = view.findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Drops views left from an earlier lookup before a new one starts.
                tubeDownloadLayout.removeAllViews();
                downlink = editText.getText().toString();
                if (!URLUtil.isValidUrl(downlink) || downlink.isEmpty()) {

                    Toast.makeText(activity, getResources().getString(R.string.pleaseenterlink), Toast.LENGTH_SHORT).show();
                } else {

                    // With no connection the user sees a dialog and return ends the handler before
                    // any routing.
                    if (!checkNetwork.isConnected(activity)) {
                        builder = new AlertDialog.Builder(activity);
                        builder.setMessage(getResources().getString(R.string.connectinternet)).setCancelable(
                                false).setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setTitle(getResources().getString(R.string.internetrequired));

                        alert.show();
                        return;

                    } else {
                        // Stays hidden until onPostExecute shows it again for a lookup that
                        // returned a title.
                        downloadbutton.setVisibility(View.INVISIBLE);


                        // Checks run in this order and the first match wins, so a link containing
                        // both "youtu" and "tiktok.com" only gets a toast.
                        if (downlink.contains("youtu")) {
                            if (show){
                                // The stored app setting only picks which message to show; links
                                // in this branch never start a download.
                                if (AppSettings.getAppSettings(activity)){
                                    Toast.makeText(activity,"Please choose video option from menu",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(activity, "Sorry! This Video is not allowed to download", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(activity,getResources().getString(R.string.nolink), Toast.LENGTH_SHORT).show();
                            }



                        } else if (downlink.contains("facebook.com")) {
                            Toast.makeText(activity, "Please choose FB option from menu", Toast.LENGTH_SHORT).show();
                        } else if (downlink.contains("instagram.com")) {
                            Toast.makeText(activity, "Please choose IG option from menu", Toast.LENGTH_SHORT).show();
                        } else if (downlink.contains("tiktok.com")) {
                            // The pasted link is passed, encoded, to the API as its url parameter,
                            // and downlink now holds that request address. After a successful lookup,
                            // onPostExecute replaces downlink with the media URL.
                            downlink = "https://api.example/souncloudapi.php?url=" + Uri.encode(downlink);
                            // A new task is made for each click because an AsyncTask instance can
                            // be executed only once.
                            new TikTok().execute();

                        } else {
                            Toast.makeText(activity,getResources().getString(R.string.nolink), Toast.LENGTH_SHORT).show();
                        }
                    }




                }

            }
        });



        return view;
    }

    /**
     * Shared by every thumbnail load in onPostExecute; it only reports failures.
     */
    private RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Fragment.getResources throws IllegalStateException once the fragment is detached,
            // which can happen before a slow load fails.
            try {
                Toast.makeText(activity, getResources().getString(R.string.failedloadimage), Toast.LENGTH_SHORT).show();
            }catch (IllegalStateException | NullPointerException ignored){

            }
            // Returning false lets Glide go on to show the error drawable set on the request.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };
    /**
     * Creates the interstitial for the activity and loads it with a listener that only logs
     * events; nothing is shown here.
     */
    private void loadFacebookInterstitial() {
        interstitialAd = new InterstitialAd(activity, "YOUR_PLACEMENT_ID");
        interstitialAd.loadAd();

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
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

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }
    private void showInterstitial() {
        // If the ad has not loaded, nothing is shown and no reload is started.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    private void openDownloadedVideosActivity() {
        Intent intent = new Intent(activity, DownloadVideosActivty.class);
        startActivity(intent); // Open DownloadedVideosActivity
    }

    private void openAllVideosActivity() {
        Intent intent = new Intent(activity, VideoListActivity.class);
        startActivity(intent); // Open AllVideosActivity
    }


    /**
     * Reloads the saved set first so that ids from earlier sessions are kept; for example, saved
     * {"5"} plus id 7 is written back as {"5","7"}, and a repeated id collapses in the HashSet.
     */
    public  void downloadlist(long id) {

        getdownloadlist();
        dlist.add(String.valueOf(id));
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Set<String> set = new HashSet<>(dlist);
        // clear() drops every key in the "Downloader" preferences file, so after apply the file
        // holds only "IDS".
        editor.clear();
        editor.putStringSet("IDS", set);
        editor.apply();


    }
    /**
     * Works on dlist as last loaded; unless getdownloadlist ran first, the saved set is replaced
     * by whatever dlist holds minus this id.
     */
    public void remove(String id){

        dlist.remove(id);

        //Transform the List
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Set<String> set = new HashSet<>(dlist);
        editor.clear();
        editor.putStringSet("IDS", set);
        editor.apply();

    }
    /**
     * getStringSet returns null when "IDS" was never written; addAll(null) then throws, the catch
     * swallows it, and an empty list is returned.
     */
    public List<String> getdownloadlist() {

        Set<String> idlist = sharedpreferences.getStringSet("IDS", null);

        //retrieve the values
        dlist.clear();
        try {
            dlist.addAll(idlist);
        }catch (NullPointerException ignored){

        }
        return dlist;
    }

    /**
     * Writes an empty set rather than removing the key, and wipes other keys in the file as well.
     */
    public void removeall() {
        dlist.clear();
        //overwrite the old list variable
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Set<String> set = new HashSet<>(dlist);
        editor.clear();
        editor.putStringSet("IDS", set);
        editor.apply();
    }


    /**
     * Its String field title shadows the fragment's TextView title, so inside this class title
     * always means the file name text.
     */
    @SuppressLint("StaticFieldLeak")
    private class TikTok extends AsyncTask<Void, Void, Document> {

        Document doc;
        String title;
        String imglink;

        @Override
        public void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.pleasewait));
            // Cancelling only closes the dialog; the task keeps running and onPostExecute still
            // fills the views.
            progressDialog.setCancelable(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Document doInBackground(Void... params) {

            try {
                Map<String, String> data = new HashMap<>();
                data.put("Cookie","1");
                // Request headers sent with the API call; Accept asks for a JSON reply.
                data.put("User-Agent","Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:47.0) Gecko/20100101 Firefox/47.0");
                data.put("Accept", "application/json");
                data.put("Connection", "keep-alive");
                // ignoreContentType is needed because jsoup otherwise rejects a non-HTML reply;
                // any failure is swallowed and leaves doc null.
                doc = Jsoup.connect(downlink).ignoreContentType(true).headers(data).get();
            } catch (Exception e) {
            }
            return doc;
        }

        @Override
        protected void onPostExecute(Document doc) {
            try {
                // Dismissed first so that no outcome below leaves the dialog open.
                progressDialog.dismiss();
            } catch (NullPointerException ignored) {

            }

            try {
                // Jsoup parses the JSON reply as HTML, so the body's unescaped text is the JSON
                // text. A null doc from a failed fetch throws NullPointerException here, which
                // ends in the generic error toast.
                String text = doc.body().wholeText();
                JSONObject jObj = new JSONObject(text);

                 // Expects a reply such as {"links":[{"url":...}],"thumbnail":...,"title":...};
                 // only the first link is used, and a missing key throws JSONException.
                 if (jObj.getJSONArray("links").length()>0){
                     JSONArray array =  jObj.getJSONArray("links");
                     JSONObject firstLink = array.getJSONObject(0);
                     imglink = jObj.getString("thumbnail");
                     title = jObj.getString("title");
                     Log.d("errorLog", ""+jObj.getString("title"));
                     // From here downlink is the media URL that the inner download button will
                     // enqueue.
                     downlink = firstLink.getString("url");
                 }else{
                     Toast.makeText(activity, "No links found", Toast.LENGTH_SHORT).show();
                 }


                Log.d("errorLog", "title"+title);
                 // title can be null only when "links" was empty, because getString never returns
                 // null.
                 if (title==null){
                     img.setVisibility(View.VISIBLE);
                     downloadbutton.setVisibility(View.INVISIBLE);
                 }else {

                     // The title becomes the file name, so each character that is not a letter or
                     // digit becomes a space: "a/b: c" becomes "a b  c".
                     title = title.replaceAll("[[^\\p{L}\\p{Nd}]+\\s]", " ");
                     title = title.replaceAll(":", "");
                     title = title.replaceAll("/", "");
                     genLinkText.setText(title);


                     downloadbutton.setVisibility(View.VISIBLE);

                     img.setVisibility(View.VISIBLE);
                     Glide.with(activity)
                             .load(imglink)
                             .error(R.drawable.error)
                             .listener(
                                     requestListener)
                             .into(img);

                     // Replaced on every successful lookup, so only the latest result is
                     // downloadable.
                     downloadbutton.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             title = title.replaceAll("#", "");
                             // A 40-character title is cut to its first 30 characters before
                             // ".mp4" is appended.
                             if (title.length() > 31) {
                                 int end = Math.min(title.length(), 30);
                                 title = title.substring(0, end);
                             }

                             dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

                             DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downlink));
                             request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                             String nameOfFile = title + ".mp4";


                             // From Android Q on, the file goes to the app's own external files
                             // directory, which needs no storage permission; older versions write
                             // to a public "Downloader" folder.
                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                 try {
                                     // If the directory cannot be used, the exception is swallowed
                                     // and the request is enqueued with no destination set.
                                     request.setDestinationInExternalFilesDir(activity, "/", nameOfFile);
                                 } catch (IllegalArgumentException | IllegalStateException ignored) {

                                 }
                             } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                 request.setDestinationInExternalPublicDir("/Downloader", nameOfFile);
                             }


                             try {
                                 // The id is recorded only after enqueue succeeds, so a failed
                                 // request leaves dloads and the saved set unchanged.
                                 downloadID = dm.enqueue(request);

                                 StyleableToast.makeText(activity,getResources().getString(R.string.downloadstarted ), Toast.LENGTH_SHORT, R.style.mytoast).show();
                                 showInterstitial();
                                 dloads.put(downloadID, title);
                                 downloadlist(downloadID);
                             } catch (SecurityException e) {

                                 // Shown when the download service refuses the request, for
                                 // example when storage permission is missing before Android Q.
                                 Toast.makeText(activity, getString(R.string.permissionfailed), Toast.LENGTH_LONG).show();

                             } catch (IllegalArgumentException e) {
                                 Toast.makeText(activity, getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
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
            } catch (JSONException jex) {
                // Reached when the reply is not JSON or lacks "links", "thumbnail", "title" or the
                // first link's "url".
                Log.d("Error1", jex.toString());

                Toast.makeText(activity, getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            } catch (
                    NullPointerException nullPointer) {
                Log.d("Error1", nullPointer.toString());
                // The inner try is needed because getResources throws IllegalStateException if the
                // fragment was detached while the fetch ran.
                try {
                    Toast.makeText(activity, getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                } catch (IllegalStateException ignored) {

                }
            }





        }







            }


}
