/*
 * Stand-in for Facebook's Audience Network SDK, which no registry serves here: an ad service is
 * not rebuilt. Nothing is initialised and no ad ever fills.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
