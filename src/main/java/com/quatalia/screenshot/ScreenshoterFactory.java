/*
 * Lazily creates one NativeScreenshoter in a static field and returns it to every caller, keeping
 * the first context passed.
 */
package com.quatalia.screenshot;

import android.content.Context;

public class ScreenshoterFactory{
	static IScreenshoter screenshoter;
	public static IScreenshoter getScreenshoter(Context context){
		if(screenshoter == null){
			screenshoter = new NativeScreenshoter(context);
		}
		return screenshoter;
	}
}
