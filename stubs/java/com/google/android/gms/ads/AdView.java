package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view, which can't be had here: a plain view that the layouts
 * inflate and that loads and shows no ad.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty; the SDK's loadAd fetches an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
