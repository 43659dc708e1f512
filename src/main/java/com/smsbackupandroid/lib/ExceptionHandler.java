/*
 * The constructor does all the work. String.valueOf turns a null message into the text null for
 * Log.
 */
package com.smsbackupandroid.lib;

import android.util.Log;

/**
 * Logs an error and reports it as an analytics event under the given name.
 */
public class ExceptionHandler {
	public ExceptionHandler(Exception e, String name) {
		Log.e(name, String.valueOf(e.getMessage()), e);
		Utils.reportFlurryEvent(name, e.toString());
	}
}
