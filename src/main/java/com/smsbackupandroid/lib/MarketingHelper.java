/*
 * Two preference values drive the rating prompt: PREF_STARTS, raised by updateRateCondition, and
 * PREF_RATE_DONE, which ends the asking once set. showRate checks both, and the buttons of
 * createRateDialog update them. createExpiredDialog only opens links or posts and writes no
 * preference. Every link opens through open as an ACTION_VIEW intent on the activity.
 */
package com.smsbackupandroid.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.facebook.android.Facebook;

/**
 * Asks for a rating after a few starts, and tells when the trial is over.
 */
public class MarketingHelper {
	private static final int RATE_AFTER_STARTS = 5;
	private static final String PREF_STARTS = "RATE_STARTS";
	private static final String PREF_RATE_DONE = "RATE_DONE";

	/**
	 * Receives the outcome of the post button in createExpiredDialog.
	 */
	public interface OnFacebookPost {
		void onSuccessfulPost();

		void onFailedPost();
	}

	private final SharedPreferences prefs;
	private final Activity activity;

	/**
	 * ctx is used only for the preferences; dialogs and links go through activity.
	 */
	public MarketingHelper(Context ctx, Activity activity) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		this.activity = activity;
	}

	/**
	 * Counts one start of the app.
	 */
	public void updateRateCondition() {
		prefs.edit().putInt(PREF_STARTS, prefs.getInt(PREF_STARTS, 0) + 1).commit();
	}

	/**
	 * After a few starts, unless the user rated or declined.
	 */
	public boolean showRate() {
		// Example: after the fifth start the count is 5, so the prompt is due unless the done flag
		// is set.
		return !prefs.getBoolean(PREF_RATE_DONE, false) && prefs.getInt(PREF_STARTS, 0) >= RATE_AFTER_STARTS;
	}

	/**
	 * Rate opens the package's store page; later asks again after as many starts; never stops
	 * asking.
	 */
	public Dialog createRateDialog(String title, final String packageName) {
		return new AlertDialog.Builder(activity).setTitle(title)
				.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The done flag is committed before the store link is opened.
						prefs.edit().putBoolean(PREF_RATE_DONE, true).commit();
						open("market://details?id=" + packageName);
					}
				})
				.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resetting the count to 0 keeps showRate false until five more starts.
						prefs.edit().putInt(PREF_STARTS, 0).commit();
					}
				})
				.setNegativeButton(R.string.never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Never sets the same done flag as Rate, so showRate stays false from then
						// on.
						prefs.edit().putBoolean(PREF_RATE_DONE, true).commit();
					}
				}).create();
	}

	/**
	 * Buy opens the purchase link, site the site link; post posts the site link to Facebook and
	 * tells the listener how it went.
	 */
	public Dialog createExpiredDialog(final String purchaseLink, final String facebookAppId, final String siteLink,
			final OnFacebookPost onPost) {
		return new AlertDialog.Builder(activity).setTitle(R.string.expired).setMessage(R.string.expired_message)
				.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						open(purchaseLink);
					}
				})
				.setNeutralButton(R.string.site, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						open(siteLink);
					}
				})
				.setNegativeButton(R.string.post, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The boolean result of post chooses which callback runs; onPost must not
						// be null.
						if (new Facebook(facebookAppId).post(siteLink)) {
							onPost.onSuccessfulPost();
						} else {
							onPost.onFailedPost();
						}
					}
				}).create();
	}

	private void open(String link) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}
}
