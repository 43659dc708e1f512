/*
 * Runs the whole app on the JVM under Robolectric. startPhone prepares the emulated device,
 * serveScreen runs ScreenService on a loopback socket on a background thread, and await pumps the
 * main looper while polling a condition. The start test combines these steps: it waits for two
 * toasts after the screenshot button, then reports each saved file's size and whether it equals
 * the served image. The socket must be closed after each run so the port is free again.
 */
package com.quatalia.screenshot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import screenservice.ScreenService;

/**
 * Starts the app on this machine: SettingsActivity under Robolectric on a phone with its card
 * mounted, the screen service stand-in serving an image (-Dscreen, a PNG); presses "Take
 * screenshot" and prints what came of it. The tests start the phone the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The phone: its card mounted and an accelerometer. */
    public static void startPhone() {
        // With the state set to mounted, external storage counts as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager starts with no sensors; adding one lets AccelerometerManager
        // register.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The factory keeps its first screenshoter, made on an earlier run's context.
        ScreenshoterFactory.screenshoter = null;
    }

    /** Runs the screen service stand-in on the image until the returned socket is closed. */
    public static ServerSocket serveScreen(File image) throws IOException {
        // Binds ScreenService.PORT on loopback with a backlog of 50; the bind fails with an
        // IOException while another socket holds that port.
        ServerSocket server = new ServerSocket(ScreenService.PORT, 50, InetAddress.getLoopbackAddress());
        // serve blocks, so it runs on its own thread; an IOException there is rethrown unchecked
        // and ends only that thread.
        new Thread(() -> {
            try {
                ScreenService.serve(server, image);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).start();
        return server;
    }

    /** Runs the main looper until the condition holds, for 30 seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of 50 ms make the 30 seconds. After that it returns without failing, so
        // callers must check the outcome themselves.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling runs the tasks posted to the main looper, which Robolectric does not run on
            // its own while this thread sleeps.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        startPhone();
        // The screen property picks the image; without it a drawable of the app is served.
        File screen = new File(System.getProperty("screen", "src/main/res/drawable/tuta.png"));
        try (ServerSocket server = serveScreen(screen)) {
            SettingsActivity main = Robolectric.setupActivity(SettingsActivity.class);
            main.findViewById(R.id.settingsTakeScreenshotButton).performClick();
            // The two awaits expect the toast count to reach 1 and then 2, printing each latest
            // toast.
            await(() -> ShadowToast.shownToastCount() == 1);
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            await(() -> ShadowToast.shownToastCount() == 2);
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // listFiles gives null for a missing folder, which is treated as no files.
        File[] saved = new File(PrefStore.getFolderPath(RuntimeEnvironment.getApplication())).listFiles();
        for (File file : saved == null ? new File[0] : saved) {
            Bitmap shot = BitmapFactory.decodeFile(file.getPath());
            // sameAs compares size, configuration and pixels.
            System.out.println("Saved: " + file + " (" + shot.getWidth() + "x" + shot.getHeight() + ", screen "
                    + (shot.sameAs(BitmapFactory.decodeFile(screen.getPath())) ? "equal" : "different") + ")");
        }
    }
}
