/*
 * All state is the static enabled flag and a use count in the default preferences: expired
 * compares the count with FREE_USES, and tryUse refuses once that limit is reached and otherwise
 * adds one. The flag lives in memory only, so disable lasts until the process ends.
 */
package com.smsbackupandroid.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A trial of a fixed count of uses, counted in the default preferences.
 */
public class FreeWatcher {
	private static final int FREE_USES = 10;
	private static final String PREF_USES = "FREE_WATCHER_USES";
	private static boolean enabled = true;

	/**
	 * Turns the watcher off: from then on nothing is counted and nothing expires.
	 */
	public static void disable() {
		enabled = false;
	}

	public static boolean expired(Context ctx) {
		return enabled && getUses(ctx) >= FREE_USES;
	}

	/**
	 * Counts one use and says whether it was allowed.
	 */
	public static boolean tryUse(Context ctx) {
		if (expired(ctx)) {
			return false;
		}
		if (enabled) {
			// Example: with 9 uses stored, this call is allowed and stores 10; the next tryUse
			// finds 10 >= 10 and returns false.
			getPrefs(ctx).edit().putInt(PREF_USES, getUses(ctx) + 1).commit();
		}
		return true;
	}

	private static int getUses(Context ctx) {
		return getPrefs(ctx).getInt(PREF_USES, 0);
	}

	private static SharedPreferences getPrefs(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}
}
