package com.quatalia.screenshot;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
