/*
 * Stand-in for Facebook's Audience Network SDK: a banner that never fills, so it stays an empty
 * layout, taking no room in its container.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
