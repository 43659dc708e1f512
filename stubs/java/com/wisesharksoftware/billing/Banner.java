package com.wisesharksoftware.billing;

import android.app.Activity;

/** Stand-in for the maker's interstitial ad banner, whose ad network can't be had here: it shows nothing. */
public class Banner {
    public Banner(Activity activity, int type, String adUnitId, boolean show) {
    }
}
