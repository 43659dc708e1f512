/*
 * Shows a help dialog once per key, remembered as a boolean under HELP_SHOWN_ plus the key.
 */
package com.smsbackupandroid.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DialogHelper {
	/**
	 * Shows the help text the first time for the key only; the default preferences remember it.
	 */
	public static void showFirstTimeHelpDialog(Activity act, int messageRes, String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
		String shownKey = "HELP_SHOWN_" + key;
		if (prefs.getBoolean(shownKey, false)) {
			return;
		}
		// The flag is committed before the dialog is shown, so a dialog that is closed in any way
		// still counts as shown.
		prefs.edit().putBoolean(shownKey, true).commit();
		new AlertDialog.Builder(act).setMessage(messageRes)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
