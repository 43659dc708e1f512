package com.quatalia.screenshot.crop;

import android.app.Activity;

/**
 * The activity that the image editors are built on.
 */
public class MonitoredActivity extends Activity {
}
