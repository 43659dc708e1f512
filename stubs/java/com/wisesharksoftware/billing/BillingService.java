package com.wisesharksoftware.billing;

import android.content.Context;

/** Stand-in for the in-app billing service, which can't be had here: billing is unsupported and nothing is bought. */
public class BillingService {
    public void setContext(Context context) {
    }

    public boolean checkBillingSupported() {
        return false;
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return false;
    }
}
