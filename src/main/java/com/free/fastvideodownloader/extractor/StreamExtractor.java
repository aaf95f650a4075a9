/*
 * Turns a YouTube link into stream lists. It fetches the watch page, cuts out the JSON that the
 * page assigns to ytInitialPlayerResponse, and reads the video details, formats and caption tracks
 * from it. Extract runs videoId, then the fetch, then playerResponse, then media for the muxed and
 * adaptive formats, and posts the four results to the listener on the main looper. The only shared
 * state is the header map, which useDefaultLogin fills, so that call must come before Extract for
 * the request to carry those headers. Any failure ends the extraction with no partial result.
 */
package com.free.fastvideodownloader.extractor;

import android.os.Handler;
import android.os.Looper;

import com.free.fastvideodownloader.extractor.model.Meta;
import com.free.fastvideodownloader.extractor.model.YTMedia;
import com.free.fastvideodownloader.extractor.model.YTSubtitles;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a YouTube video's streams from the player response that its watch page embeds. Extract
 * blocks while it fetches, so it is called from a background thread; the result is delivered on
 * the main thread, and every failure goes to onExtractionGoesWrong.
 */
public class StreamExtractor {

    public interface ExtractorListner {
        void onExtractionDone(List<YTMedia> adativeStream, List<YTMedia> muxedStream, List<YTSubtitles> subtitles, Meta meta);

        void onExtractionGoesWrong(ExtractorException e);
    }

    /**
     * The 11-character id of watch?v=ID, youtu.be/ID and shorts/ID links.
     */
    private static final Pattern VIDEO_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|/shorts/)([A-Za-z0-9_-]{11})");
    private static final String PLAYER_RESPONSE = "ytInitialPlayerResponse";

    private final ExtractorListner listener;
    /**
     * Stays empty until useDefaultLogin runs; Jsoup sends whatever it holds with the watch page
     * request.
     */
    private final Map<String, String> headers = new HashMap<>();

    public StreamExtractor(ExtractorListner listener) {
        this.listener = listener;
    }

    /**
     * Sends the default consent cookie, so the watch page is served without a sign-in prompt.
     */
    public StreamExtractor useDefaultLogin() {
        headers.put("Cookie", "CONSENT=YES+1");
        headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:109.0) Gecko/20100101 Firefox/115.0");
        headers.put("Accept-Language", "en");
        return this;
    }

    public void Extract(String link) {
        try {
            String id = videoId(link);
            String page;
            try {
                // maxBodySize(0) lifts Jsoup's body size limit, so a long page is not cut off
                // before the player response. ignoreContentType lets any content type be read.
                page = Jsoup.connect("https://www.youtube.com/watch?v=" + id).headers(headers)
                        .ignoreContentType(true).maxBodySize(0).execute().body();
            } catch (IOException e) {
                throw new ExtractorException("Could not fetch the watch page of " + id, e);
            }
            JSONObject response = playerResponse(page);
            JSONObject details = response.getJSONObject("videoDetails");
            final Meta meta = new Meta(details.getString("videoId"), details.optString("title"));
            // A response without streamingData, or without videoDetails above, throws
            // JSONException and is reported as malformed.
            JSONObject streams = response.getJSONObject("streamingData");
            final List<YTMedia> muxed = media(streams.optJSONArray("formats"));
            final List<YTMedia> adaptive = media(streams.optJSONArray("adaptiveFormats"));
            final List<YTSubtitles> subtitles = new ArrayList<>();
            JSONObject captions = response.optJSONObject("captions");
            // Captions are optional, but when they are present they must hold
            // playerCaptionsTracklistRenderer, or the whole extraction fails as malformed.
            JSONArray tracks = captions == null ? null : captions.getJSONObject("playerCaptionsTracklistRenderer").optJSONArray("captionTracks");
            for (int i = 0; tracks != null && i < tracks.length(); i++) {
                subtitles.add(new YTSubtitles(tracks.getJSONObject(i).optString("languageCode"), tracks.getJSONObject(i).optString("baseUrl")));
            }
            // Only success is posted to the main thread; the catch blocks below report errors on
            // the thread that called Extract.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onExtractionDone(adaptive, muxed, subtitles, meta);
                }
            });
        } catch (JSONException e) {
            listener.onExtractionGoesWrong(new ExtractorException("Malformed player response", e));
        } catch (ExtractorException e) {
            listener.onExtractionGoesWrong(e);
        }
    }

    static String videoId(String link) throws ExtractorException {
        Matcher matcher = VIDEO_ID.matcher(link == null ? "" : link);
        if (!matcher.find()) {
            throw new ExtractorException("No video id in " + link);
        }
        return matcher.group(1);
    }

    /**
     * Reads the JSON object that the page assigns to ytInitialPlayerResponse, and refuses a video
     * whose playability status is not OK.
     */
    static JSONObject playerResponse(String page) throws ExtractorException, JSONException {
        int at = page.indexOf(PLAYER_RESPONSE);
        // The object starts at the first brace after the marker. JSONTokener reads just that one
        // value and ignores what follows, such as a later var other = {}.
        int start = at < 0 ? -1 : page.indexOf('{', at);
        if (start < 0) {
            throw new ExtractorException("No player response in the watch page");
        }
        JSONObject response = (JSONObject) new JSONTokener(page.substring(start)).nextValue();
        JSONObject playability = response.optJSONObject("playabilityStatus");
        // A response with no playabilityStatus passes. One whose status is absent or not OK fails,
        // and its message gives the reason or else the status, so status ERROR with no reason
        // reads "Video unplayable: ERROR".
        if (playability != null && !"OK".equals(playability.optString("status"))) {
            throw new ExtractorException("Video unplayable: " + playability.optString("reason", playability.optString("status")));
        }
        return response;
    }

    /**
     * Streams that carry no plain url (their address is ciphered) are left out.
     */
    private static List<YTMedia> media(JSONArray formats) throws JSONException {
        List<YTMedia> list = new ArrayList<>();
        for (int i = 0; formats != null && i < formats.length(); i++) {
            JSONObject format = formats.getJSONObject(i);
            // For formats with itags 18 (url), 22 (signatureCipher only) and 37 (url), the list
            // holds 18 and 37. An absent qualityLabel is kept as null, while an absent itag throws
            // JSONException.
            if (format.has("url")) {
                list.add(new YTMedia(format.getInt("itag"), format.optString("qualityLabel", null), format.getString("url")));
            }
        }
        return list;
    }
}
