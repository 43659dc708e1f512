package com.wisesharksoftware.billing;

/** Stand-in for the billing library's purchase callbacks. */
public interface IPurchaseObserverListener {
    void onBillingSupported(boolean supported);

    void onRequestPurchaseResponseOk();

    void onRequestPurchaseResponseError(Consts.ResponseCode response);

    void onRestoreTransactionsResponseOk();

    void onRestoreTransactionsResponseError(Consts.ResponseCode response);

    void onCanceled(String productId);

    void onNone(String productId);

    void onPurchased(String productId);

    void onRefunded(String productId);
}
