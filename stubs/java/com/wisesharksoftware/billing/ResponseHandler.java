package com.wisesharksoftware.billing;

/** Stand-in for the billing library's response dispatcher: it keeps the observer that responses would go to. */
public class ResponseHandler {
    private static SimplePurchaseObserver sObserver;

    public static synchronized void register(SimplePurchaseObserver observer) {
        sObserver = observer;
    }
}
