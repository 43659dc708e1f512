package com.wisesharksoftware.billing;

import android.app.Activity;
import android.os.Handler;

/** Stand-in for the billing library's purchase observer: no billing service answers here, so it calls nothing. */
public class SimplePurchaseObserver {
    public SimplePurchaseObserver(Activity activity, Handler handler, IPurchaseObserverListener listener) {
    }
}
