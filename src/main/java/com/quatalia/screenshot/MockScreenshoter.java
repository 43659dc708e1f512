/*
 * Screenshoter that captures nothing. takeScreenshot returns a fixed path when FreeWatcher.tryUse
 * allows it, and otherwise shows an expired toast and returns null. It never needs root and
 * reports the native service as stopped, so screenshots are always allowed.
 */
package com.quatalia.screenshot;

import android.content.Context;
import android.widget.Toast;

import com.smsbackupandroid.lib.CustomToast;
import com.smsbackupandroid.lib.FreeWatcher;

import java.io.IOException;

/**
 * Заглушка скриншотера, возвращающая фиксированное имя файла.
 * 
 */
public class MockScreenshoter implements IScreenshoter {

    Context _ctx;

    public MockScreenshoter(Context ctx) {
        _ctx = ctx;
    }

    @Override
    public boolean rootNeed() {
        return false;
    }

    @Override
    public String takeScreenshot() throws IOException {
    	// When tryUse returns false the method falls through to null, which DelayedScreenshoter
    	// logs as a null file name.
    	if(!FreeWatcher.tryUse(_ctx)){
    		Toast toast = CustomToast.buildToast(_ctx, R.string.expired, R.drawable.icon, R.drawable.custom_button);
            toast.show();
    	}else{
    		return "/sdcard/screenshot/2011-07-27-21-22-57.png";
    	}
    	return null;
    }

    @Override
    public boolean isNativeServiceRun() {
        return false;
    }

    @Override
    public boolean isScreenshotAllowed() {
        // With rootNeed false this is true whatever isNativeServiceRun returns.
        return !rootNeed() || isNativeServiceRun();
    }
}
