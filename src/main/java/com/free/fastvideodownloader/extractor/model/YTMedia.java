package com.free.fastvideodownloader.extractor.model;

/**
 * One stream of a video: its format number, its quality as shown to people, and its address.
 */
public class YTMedia {

    private final int itag;
    private final String qualityLabel;
    private final String url;

    public YTMedia(int itag, String qualityLabel, String url) {
        this.itag = itag;
        this.qualityLabel = qualityLabel;
        this.url = url;
    }

    public int getItag() {
        return itag;
    }

    public String getQualityLabel() {
        return qualityLabel;
    }

    public String getUrl() {
        return url;
    }
}
