/*
 * Robolectric tests that drive SettingsActivity through its buttons and its onPreferenceChange
 * callback, then read the results from shadows: dialogs, toasts, started activities and services,
 * and files written. Every test starts with AppStart.startPhone. Tests that need a screen grab
 * first draw a four-colour bitmap into the cache, hand it to AppStart.serveScreen and only then
 * set up the activity; the returned server socket is closed after the test. Saved screenshots are
 * decoded and compared pixel for pixel with that same bitmap, so any change in how served bytes
 * become a file shows up here.
 */
package com.quatalia.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smsbackupandroid.lib.FreeWatcher;
import com.smsbackupandroid.lib.ImagesTutorialActivity;
import com.smsbackupandroid.lib.PickImageActivity;
import com.smsbackupandroid.lib.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The Robolectric application, used for strings, folders and the shadow that records started
     * services and activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Server socket returned by serveScreen; it stays null in tests that never start it, which
     * stopScreenService checks.
     */
    private ServerSocket screenService;
    /**
     * The bitmap as drawn in memory, kept so that saved screenshots can be compared with it
     * through sameAs.
     */
    private Bitmap screen;

    /** A picture of four quadrants: red, green above; blue, white below. */
    static Bitmap picture(File file, int width, int height) throws IOException {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        Paint paint = new Paint();
        int[] colors = {Color.GREEN, Color.BLUE, Color.WHITE};
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            // Red fills the canvas, then each colour covers one quadrant: i = 0 gives left =
            // width/2, top = 0 (green, top right); i = 1 gives left = 0, top = height/2 (blue,
            // bottom left); i = 2 gives both halves (white, bottom right). For 120 by 80 the
            // quadrants are 60 by 40, with green spanning x 60 to 120, y 0 to 40.
            int left = (i + 1) % 2 * width / 2, top = (i + 1) / 2 * height / 2;
            canvas.drawRect(left, top, left + width / 2, top + height / 2, paint);
        }
        // Creates missing folders, such as Pictures/Screenshots in the picker test, so the save
        // can write there; the result is ignored because the folder may already exist.
        file.getParentFile().mkdirs();
        Utils.saveBitmap(picture, file);
        // Returns the drawn bitmap itself, not the file read back.
        return picture;
    }

    static View content(android.app.Activity activity) {
        // Child 0 of android.R.id.content is the root of the layout the activity set as its
        // content; callers cast it to the view type they expect.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Before
    public void startPhone() {
        AppStart.startPhone();
    }

    @After
    public void stopScreenService() throws IOException {
        if (screenService != null) {
            screenService.close();
        }
    }

    /**
     * The image must be written and served before setupActivity, because creating the activity
     * without a running service brings up the root dialog, as the first test shows.
     */
    private SettingsActivity startWithScreenService() throws IOException {
        File file = new File(app.getCacheDir(), "screen.png");
        screen = picture(file, 120, 80);
        screenService = AppStart.serveScreen(file);
        return Robolectric.setupActivity(SettingsActivity.class);
    }

    private static Preference preference(Context ctx, String key) {
        // A bare Preference with only a key is enough, since the tests call onPreferenceChange
        // directly instead of going through the preference screen.
        Preference preference = new Preference(ctx);
        preference.setKey(key);
        return preference;
    }

    @Test
    public void mainScreenWithoutScreenServiceAsksForRoot() {
        // No service is started here, so setup alone must show the root dialog.
        SettingsActivity main = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.settingsTakeScreenshotButton).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.settingsOpenTutorial).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.settingsSelectExistingImage).getVisibility());
        AlertDialog root = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(root.isShowing());
        assertEquals(app.getString(R.string.rootDialogMsgNewSDK), shadowOf(root).getMessage());
        root.dismiss();

        // The button refuses as well: the root dialog comes back and no toast is shown.
        main.findViewById(R.id.settingsTakeScreenshotButton).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
        // The shake service can't be switched on either.
        assertFalse(main.onPreferenceChange(preference(main, "SERVICE_ENABLED"), true));
        // A refused preference change starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        // The purchase button is hidden; without billing it opens the purchase link.
        View purchase = main.findViewById(R.id.purchaseFullBtn);
        assertEquals(View.GONE, purchase.getVisibility());
        // performClick runs the listener even on a view that is gone, so the hidden button's
        // action can still be checked.
        purchase.performClick();
        assertEquals(Uri.parse(app.getString(R.string.purchiseLink)), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void rateIsAskedFromTheFifthStartUntilDeclined() throws IOException {
        // That setup is the first start; the loop adds three more, four in all, and none of them
        // asks.
        startWithScreenService();
        for (int i = 0; i < 3; i++) {
            Robolectric.setupActivity(SettingsActivity.class);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The fifth start shows the rate dialog.
        Robolectric.setupActivity(SettingsActivity.class);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rateTitle), shadowOf(rate).getTitle());
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog delivers its button click through the main looper, so the looper has to be
        // idled before the choice takes effect.
        ShadowLooper.idleMainLooper();

        Robolectric.setupActivity(SettingsActivity.class);
        // After declining, a sixth start shows no new dialog, so the latest is still the declined
        // one.
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** This process's open sockets. */
    private static int sockets() {
        int count = 0;
        // Each entry under /proc/self/fd links to what the descriptor holds, and sockets read as
        // socket:[inode]; this works only on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // A descriptor closed between listing and reading throws, and it is skipped.
                count += Files.readSymbolicLink(fd.toPath()).toString().startsWith("socket:") ? 1 : 0;
            } catch (IOException closed) {
            }
        }
        return count;
    }

    @Test
    public void takeScreenshotSavesTheServedScreen() throws Exception {
        // Baseline taken before the service opens its server socket.
        int sockets = sockets();
        SettingsActivity main = startWithScreenService();
        // A delay of 0 lets the shot be taken at once; true means the change is accepted, and
        // PrefStore reads it back as 0.
        assertTrue(main.onPreferenceChange(preference(main, "DELAY_INTERVAL"), "0"));
        assertEquals(0, PrefStore.getDelayInterval(app));
        main.findViewById(R.id.settingsTakeScreenshotButton).performClick();
        // The shot does not finish inside performClick, so the test polls until two toasts have
        // been shown; the latest must then be the saved message.
        AppStart.await(() -> ShadowToast.shownToastCount() == 2);

        File[] saved = new File(PrefStore.getFolderPath(app)).listFiles();
        // Exactly one file, so one click saves exactly once.
        assertEquals(1, saved.length);
        assertEquals(app.getString(R.string.msgScreenshotSavedMessage) + saved[0], ShadowToast.getTextOfLatestToast());
        // sameAs compares every pixel, so each quadrant's colour must survive the service's byte
        // order and the save.
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).sameAs(screen));
        // The connection to the service is closed: once the service's own socket is, none is left.
        screenService.close();
        // The count may lag the close, so this polls up to 20 times 50 ms, one second in all, for
        // the count to return to the baseline; a socket left over means a connection to the
        // service stayed open.
        for (int i = 0; i < 20 && sockets() != sockets; i++) {
            Thread.sleep(50);
        }
        assertEquals(sockets, sockets());
    }

    @Test
    public void screenshotOpensInThePreviewWhenAsked() throws Exception {
        SettingsActivity main = startWithScreenService();
        main.onPreferenceChange(preference(main, "DELAY_INTERVAL"), "0");
        // With SHOW_PREVIEW on, the shot opens ActionsActivity on the saved file.
        assertTrue(main.onPreferenceChange(preference(main, "SHOW_PREVIEW"), true));
        main.findViewById(R.id.settingsTakeScreenshotButton).performClick();
        // peek leaves the intent in place for getNextStartedActivity below.
        AppStart.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(ActionsActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(BitmapFactory.decodeFile(preview.getData().getPath()).sameAs(screen));
    }

    private void shake(float force) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // One accelerometer reading with x and y at 0 and z at gravity plus force, so the
        // magnitude is about 9.81 + force m/s²: 12.8 for 3, 29.8 for 20.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0, 0, SensorManager.GRAVITY_EARTH + force}).build());
    }

    @Test
    public void shakeTakesOneScreenshotAnInterval() throws Exception {
        SettingsActivity main = startWithScreenService();
        // Enabling the shake service is accepted now that the screen service runs, and it starts
        // ScreenshotService.
        assertTrue(main.onPreferenceChange(preference(main, "SERVICE_ENABLED"), true));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScreenshotService.class.getName(), start.getComponent().getClassName());
        // Robolectric records the start but does not run the service, so the test builds it from
        // the same intent and runs onCreate and onStartCommand (flags 0, start id 1).
        ServiceController<ScreenshotService> service = Robolectric.buildService(ScreenshotService.class, start)
                .create().startCommand(0, 1);
        int toasts = ShadowToast.shownToastCount();

        // A force of 3 takes no shot and 20 takes one, so the service's limit lies between them.
        shake(3);
        assertEquals(toasts, ShadowToast.shownToastCount());
        shake(20);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Only one file exists yet, so saved[0] is that shot whatever order listFiles gives.
        File[] saved = new File(PrefStore.getFolderPath(app)).listFiles();
        assertEquals(app.getString(R.string.msgScreenshotSavedMessage) + saved[0], ShadowToast.getTextOfLatestToast());
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).sameAs(screen));
        // A second shake with the clock unmoved is ignored; after one second the next shake is
        // taken, so the interval is more than zero and at most one second.
        shake(20);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shake(20);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        // Stopped while it is enabled, the service starts again.
        service.destroy();
        assertEquals(ScreenshotService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static int color(ImageView image) {
        // Top-left pixel of the shown bitmap; this throws ClassCastException if the drawable is
        // not a BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void tutorialShowsItsImagesOneATap() {
        SettingsActivity main = Robolectric.setupActivity(SettingsActivity.class);
        main.findViewById(R.id.settingsOpenTutorial).performClick();
        // The intent the main activity started is used to build and set up the tutorial.
        ImagesTutorialActivity tutorial = Robolectric.buildActivity(ImagesTutorialActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ImageView image = (ImageView) content(tutorial);
        int first = color(image);
        // Four taps each show an image whose top-left pixel differs from the first image's; only
        // the first is compared, not neighbouring images.
        for (int i = 0; i < 4; i++) {
            image.performClick();
            assertTrue(first != color(image));
        }
        assertFalse(tutorial.isFinishing());
        // The fifth tap finishes the tutorial.
        image.performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void pickedImageOpensInThePreview() throws IOException {
        SettingsActivity main = Robolectric.setupActivity(SettingsActivity.class);
        main.findViewById(R.id.settingsSelectExistingImage).performClick();
        // The picker is started for a result, and its intent is kept for receiveResult below.
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
        folder.mkdirs();
        // With the folder empty, the picker's content is a text view that begins with the
        // no_images string.
        TextView empty = (TextView) content(Robolectric.buildActivity(PickImageActivity.class, pick.intent).setup().get());
        assertTrue(empty.getText().toString().startsWith(app.getString(R.string.no_images)));

        File picked = new File(folder, "b.png");
        picture(new File(folder, "a.jpg"), 4, 4);
        picture(picked, 4, 4);
        new File(folder, "notes.txt").createNewFile();
        // A new picker is built because the first was set up on an empty folder.
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class, pick.intent).setup().get();
        ListView list = (ListView) content(picker);
        // Two entries: the .jpg and the .png are listed and notes.txt is not.
        assertEquals(2, list.getCount());
        // Position 1 must be b.png, as the path check below shows, so a.jpg comes first.
        shadowOf(list).performItemClick(1);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Hands the picker's result back to the main activity as if the picker had returned; the
        // activity then opens the preview.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(ActionsActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(picked.getPath(), preview.getData().getPath());
    }

    @Test
    public void trialEndsAfterItsUsesAndThePostIsRefused() throws Exception {
        // The app turns the watcher off at its start; the trial itself stays as it is.
        Field enabled = FreeWatcher.class.getDeclaredField("enabled");
        // The field is static, so set takes a null receiver; setAccessible lets it be set whatever
        // its access.
        enabled.setAccessible(true);
        enabled.set(null, true);
        MockScreenshoter screenshoter = new MockScreenshoter(app);
        // Ten shots succeed and the eleventh returns null with the expired toast, so the trial
        // allows exactly ten.
        for (int i = 0; i < 10; i++) {
            assertTrue(screenshoter.takeScreenshot() != null);
        }
        assertNull(screenshoter.takeScreenshot());
        assertEquals(app.getString(R.string.expired), ShadowToast.getTextOfLatestToast());
        assertTrue(FreeWatcher.expired(app));

        SettingsActivity main = Robolectric.setupActivity(SettingsActivity.class);
        // Dialog id 2 is the one titled expired, as the next check shows.
        main.showDialog(2);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.expired), shadowOf(expired).getTitle());
        // The positive button opens the purchase link.
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse(app.getString(R.string.purchiseLink)), shadowOf(main).getNextStartedActivity().getData());
        // The negative button ends in the failed-post toast, and the app is still marked free
        // afterwards.
        expired.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.txtFailedPost), ShadowToast.getTextOfLatestToast());
        assertTrue(PrefStore.getIsFree(app));
    }
}
