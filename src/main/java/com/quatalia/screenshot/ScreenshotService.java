/*
 * Background service that takes a screenshot when the phone is shaken. onStart fetches the shared
 * screenshoter, registers itself as accelerometer listener with the stored shake threshold, starts
 * an analytics session and records the service as started. onShake captures, then opens a preview
 * activity or shows a toast, and vibrates. onDestroy stops listening, records the stop, and starts
 * the service again when the enabled flag is set.
 */
package com.quatalia.screenshot;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.smsbackupandroid.lib.AccelerometerListener;
import com.smsbackupandroid.lib.AccelerometerManager;
import com.smsbackupandroid.lib.CustomToast;
import com.smsbackupandroid.lib.ExceptionHandler;

import java.io.IOException;

public class ScreenshotService extends Service implements AccelerometerListener
{
	/**
	 * Assigned in onStart and cleared in onDestroy; onShake calls it directly.
	 */
	IScreenshoter screenshoter;

	@Override 
	public void onStart(Intent intent, int id) {
		Context ctx = getApplicationContext(); 
		screenshoter =  ScreenshoterFactory.getScreenshoter(ctx);
		// Listening starts after the screenshoter is assigned, so the first shake finds it set.
		AccelerometerManager.startListening(ctx, ScreenshotService.this, 
				PrefStore.getShakeConst(ctx), 1000);
		FlurryAgent.onStartSession(ctx, ctx.getString(R.string.flurryApiKey));
		Toast toast = CustomToast.buildToast(ctx, ctx.getString(R.string.msgScreenshotServiceIsStarted), R.drawable.icon, R.drawable.custom_button); 
		toast.show();
		PrefStore.setServiceStarted(ctx, true);
		Log.d("Screenshoter","onStart");
	}

	@Override 
	public void onDestroy() { 
		Log.d("Screenshoter","onDestroy");
		Context ctx = getApplicationContext(); 
		AccelerometerManager.stopListening();
		PrefStore.setServiceStarted(ctx, false);
		Toast toast = CustomToast.buildToast(ctx, ctx.getString(R.string.msgScreenshotServiceIsStopped), R.drawable.icon, R.drawable.custom_button); 
		toast.show();
		screenshoter = null;
		// When the enabled flag is set, stopping is followed by a fresh start, which runs onStart
		// again and sets the started flag back to true.
		if(PrefStore.getServiceEnabled(ctx)){
			Intent service = new Intent(ctx, ScreenshotService.class);
			ctx.startService(service);
			FlurryAgent.onEvent("ReStartService");
			Log.d("Screenshoter","ReStart");
		}
	} 
	
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can't bind and the service runs only through startService.
        return null;
    }

	@Override
	public void onAccelerationChanged(float x, float y, float z) {
		//nop
	}

	@Override
	public void onShake(float force) {
		Context ctx = getApplicationContext();
		FlurryAgent.onEvent("PhoneShaked");
		try {		
			// A null result means a capture was already running; it is recorded as an event with
			// no feedback to the user.
			String fname = screenshoter.takeScreenshot();
			if(fname != null)
			{
				FlurryAgent.onEvent("ScreenshotCreated");
				if (PrefStore.getShowPreview(ctx)) {
					ctx.startActivity(ActionsActivity.getIntent(ctx, fname));
				} else {
					Toast toast = CustomToast.buildToast(ctx, ctx.getString(R.string.msgScreenshotSavedMessage) + fname, R.drawable.icon, R.drawable.custom_button); 
					toast.show();
				}
				//Vibrate
				Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrates for 300 ms after either the preview or the toast.
				vibrator.vibrate(300);
			}
			else
			{
				FlurryAgent.onEvent("ScreenshotFileNameNull");
			}
		} catch (IOException e) {
			// Every capture or write failure from takeScreenshot arrives as IOException and is the
			// only case shown to the user; other exceptions are only reported.
			e.printStackTrace();
			Toast toast = CustomToast.buildToast(ctx, ctx.getString(R.string.msgScreenshotFailedToSave), R.drawable.icon, R.drawable.custom_button); 
			toast.show();
			new ExceptionHandler(e, "CreateIOError");
			FlurryAgent.onEvent("ScreenshotFailed");
		} catch (Exception e) {
			FlurryAgent.onEvent("ScreenshotFailed");
			new ExceptionHandler(e, "CreateError");
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//nop
	}
}
