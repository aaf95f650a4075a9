/*
 * Holds the id and title read from videoDetails; the title is an empty string when the response
 * gives none.
 */
package com.free.fastvideodownloader.extractor.model;

/**
 * The video's details from the player response.
 */
public class Meta {

    private final String videoId;
    private final String title;

    public Meta(String videoId, String title) {
        this.videoId = videoId;
        this.title = title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }
}
