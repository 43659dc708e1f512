package com.tapjoy;

import android.content.Context;

/** Stand-in for the offer network's SDK: there is no offer network here, so no connection is made. */
public class TapjoyConnect {
    public static boolean requestTapjoyConnect(Context context, String appId, String secretKey) {
        return false;
    }
}
