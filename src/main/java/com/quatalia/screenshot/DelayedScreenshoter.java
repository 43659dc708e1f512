/*
 * Takes a screenshot after a delay in seconds and reports the outcome. makeScreenshot shows a
 * toast at once, then schedules a one-shot Timer task that calls the screenshoter off the caller's
 * thread. Toasts from that task are posted back through a Handler created on the calling thread. A
 * file name opens the ActionsActivity preview or toasts the path, depending on a preference, then
 * vibrates and logs an event; a null name or an exception is logged, and only an IOException also
 * brings a toast.
 */
package com.quatalia.screenshot;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.smsbackupandroid.lib.CustomToast;
import com.smsbackupandroid.lib.ExceptionHandler;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class DelayedScreenshoter {

    /**
     * Posts the toast to the Handler's thread, since this is called from the Timer thread too.
     */
    private static void showToast(Handler handler, final Context ctx, final String msg) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast toast = CustomToast.buildToast(ctx, msg, R.drawable.icon, R.drawable.custom_button);
                toast.show();
            }
        });
    }

    @SuppressWarnings("deprecation")
	public static void makeScreenshot(final Context context, int delay) {
        final IScreenshoter screenshoter = ScreenshoterFactory.getScreenshoter(context);
        final Timer timer = new Timer();
        // Binds to the calling thread's Looper; the no-argument Handler constructor throws if that
        // thread has none.
        final Handler handler = new Handler();

        // The delay is placed between two strings, e.g. delay 5 gives the message, then "5", then
        // the seconds text.
        String messageDelayScreenshotMessage = context.getString(R.string.msgDelayScreenshotMessage)+delay+context.getString(R.string.seconds);
        showToast(handler, context, messageDelayScreenshotMessage);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling the Timer from its own task ends its thread after this single run.
                timer.cancel();
                try {
                    String file = screenshoter.takeScreenshot();
                    if (file != null) {
                        boolean isShowPreview = PrefStore.getShowPreview(context);
                        if (isShowPreview) {
                            // ActionsActivity.getIntent adds NEW_TASK, so context need not be an
                            // Activity.
                            Intent actionsActivity = ActionsActivity.getIntent(context,file);
                            context.startActivity(actionsActivity);
                        } else {
                            String messageScreenshotSavedMessage = context.getString(R.string.msgScreenshotSavedMessage)+file;
                            showToast(handler, context, messageScreenshotSavedMessage);
                        }
                        // Vibrates for 300 ms after either outcome, preview or toast.
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(300);
                        FlurryAgent.onEvent("ScreenshotCreated");
                    } else {
                        FlurryAgent.onEvent("ScreenshotFileNameNull");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    String msgScreenshotFailedToSave = context.getString(R.string.msgScreenshotFailedToSave);
                    showToast(handler, context, msgScreenshotFailedToSave);
                    new ExceptionHandler(e, "CreateIOError");
                    FlurryAgent.onEvent("ScreenshotFailed");
                } catch (Exception e) {
                    FlurryAgent.onEvent("ScreenshotFailed");
                    new ExceptionHandler(e, "CreateError");
                }
            }
        }, delay * 1000);

    }

}
