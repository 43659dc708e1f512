/*
 * Static accessors over the app's default SharedPreferences: each getter returns a fixed default
 * when its key is absent, and each setter commits synchronously. fillByDefault reads each main
 * setting and writes it back, so the defaults become stored values. The static setDefault flag
 * makes that happen once per process.
 */
package com.quatalia.screenshot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

public class PrefStore
{
	static SharedPreferences getSharedPreferences(Context ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}
	static boolean setDefault = false;
	
	/**
	 * Relies on the getters' defaults; a second call in the same process returns at once, even
	 * with a different context.
	 */
	static void fillByDefault(Context ctx)
	{
		if (setDefault) return;
		setDefault = true;
		setDelayInterval(ctx, getDelayInterval(ctx));
		setFolderPath(ctx, getFolderPath(ctx));
		setServiceStarted(ctx, getServiceStarted(ctx));
		setShakeConst(ctx,getShakeConst(ctx));
		setShowPreview(ctx, getShowPreview(ctx));
	}
	
	public static final String PREF_DELAY_INTERVAL = "DELAY_INTERVAL";
	static int getDelayInterval(Context ctx)
	{
		// Stored as a string, so a non-numeric stored value makes parseInt throw
		// NumberFormatException; a missing key gives 10.
		return  Integer.parseInt(getSharedPreferences(ctx).getString(PREF_DELAY_INTERVAL, "10")); 
	}
	
	public static final String PREF_IS_FREE = "IS_FREE";
	static boolean getIsFree(Context ctx)
	{
		return getSharedPreferences(ctx).getBoolean(PREF_IS_FREE, true);
	}
	static void setIsFree(Context ctx, boolean value)
	{
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_IS_FREE, value);
		editor.commit();
	}

	/**
	 * Writes the string form (5 becomes "5"), which is what getDelayInterval parses.
	 */
	static void setDelayInterval(Context ctx, int delay)
	{
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putString(PREF_DELAY_INTERVAL,""+delay);
		editor.commit();
	}
	public static final String PREF_SHAKE_CONST = "SHAKE_CONST";
	/**
	 * The service passes this as the shake threshold to the accelerometer manager; it defaults to
	 * 10.
	 */
	static int getShakeConst(Context ctx)
	{
		return getSharedPreferences(ctx).getInt(PREF_SHAKE_CONST, 10);
	}
	static void setShakeConst(Context ctx, int shakeConst)
	{
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putInt(PREF_SHAKE_CONST, shakeConst);
		editor.commit();
	}
	public static final String PREF_FOLDER_PATH = "FOLDER_PATH";
	/**
	 * Never returns null: with no stored path it builds "screenshot" under external storage, and
	 * takeScreenshot creates that folder if it is missing.
	 */
	static String getFolderPath(Context ctx)
	{
		String setting = getSharedPreferences(ctx).getString(PREF_FOLDER_PATH, null); 
		
		//if not set, use the default folder on external storage
		if(setting == null){
			File rootFolder = Environment.getExternalStorageDirectory();
			File screensPath = new File(rootFolder, "screenshot");
			setting = screensPath.getAbsolutePath();
		}
		
		return setting;
	}
	static void setFolderPath(Context ctx, String folderPath)
	{
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putString(PREF_FOLDER_PATH, folderPath);
		editor.commit();
	}

	public static final String PREF_SHOW_PREVIEW = "SHOW_PREVIEW";
	static boolean getShowPreview(Context ctx)
	{
		return getSharedPreferences(ctx).getBoolean(PREF_SHOW_PREVIEW, false);
	}
	static void setShowPreview(Context ctx, boolean showDialog)
	{
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_SHOW_PREVIEW, showDialog);
		editor.commit();
	}
	

	public static final String PREF_SERVICE_STARTED = "SERVICE_STARTED";
	/**
	 * Set true in the service's onStart and false in its onDestroy, so it tracks whether the
	 * service has been started.
	 */
	static boolean getServiceStarted(Context ctx)
	{
		return getSharedPreferences(ctx).getBoolean(PREF_SERVICE_STARTED, false);
	}
	static void setServiceStarted(Context ctx, boolean showDialog)
	{
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_SERVICE_STARTED, showDialog);
		editor.commit();
	}
	
	public static final String PREF_SERVICE_ENABLED = "SERVICE_ENABLED";
	static void setServiceEnabled(Context ctx, boolean enabled)
	{
		SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_SERVICE_ENABLED, enabled);
		editor.commit();
	}
	/**
	 * Checked in the service's onDestroy to decide whether to start the service again.
	 */
	static boolean getServiceEnabled(Context ctx)
	{
		return getSharedPreferences(ctx).getBoolean(PREF_SERVICE_ENABLED, false);
	}	
}
