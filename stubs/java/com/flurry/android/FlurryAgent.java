package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for the analytics SDK, which can't be had here: sessions and events go to the log only. */
public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /**
     * Sends nothing, unlike the real agent, which reports sessions to Flurry.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session ended");
    }

    public static void onEvent(String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        Log.d(TAG, event + " " + parameters);
    }
}
