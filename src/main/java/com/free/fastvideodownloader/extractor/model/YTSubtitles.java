package com.free.fastvideodownloader.extractor.model;

/**
 * One caption track of a video: its language and the address of its text.
 */
public class YTSubtitles {

    private final String languageCode;
    private final String url;

    public YTSubtitles(String languageCode, String url) {
        this.languageCode = languageCode;
        this.url = url;
    }
}
