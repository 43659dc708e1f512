package com.facebook.android;

/**
 * Stand-in for the Facebook sign-in and posting service, which can't be had here: every post is
 * refused.
 */
public class Facebook {
    public Facebook(String appId) {
    }

    /** Returns whether the message was posted: never, here. */
    public boolean post(String message) {
        return false;
    }
}
