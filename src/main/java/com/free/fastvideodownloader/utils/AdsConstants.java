/*
 * Holds the Facebook banner and interstitial placement ID strings as shared static constants.
 */
package com.free.fastvideodownloader.utils;

public class AdsConstants {

    public static final String FACEBOOK_BANNER_ID="YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    public static final String FACEBOOK_INTERSTITIAL_ID="YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
}
