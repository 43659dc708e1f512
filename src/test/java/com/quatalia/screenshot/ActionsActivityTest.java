/*
 * Drives the preview, ActionsActivity, end to end under Robolectric. Each test opens it on a fresh
 * 200x200 PNG of four quadrants (red, green, blue and white, clockwise from the top left in
 * reading order) and presses buttons or menu items. It then builds the editor the preview asked
 * for from the recorded intent, acts on the editor's view with synthetic touches and sliders, and
 * hands the editor's result code back to the preview. Checks read the bitmap shown in R.id.photo
 * or the temp JPEG. startEditor must follow the click that starts an editor, and finishEditor must
 * follow startEditor, as they share editorIntent.
 */
package com.quatalia.screenshot;

import static com.quatalia.screenshot.SettingsActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.quatalia.screenshot.blur.BlurActivity;
import com.quatalia.screenshot.crop.CropImage;
import com.quatalia.screenshot.draw.FingerPaint;
import com.quatalia.screenshot.spotlight.SpotLightActivity;
import com.smsbackupandroid.lib.ImagesTutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ActionsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The JPEG copy the preview writes on external storage; its compression is why assertColor
     * allows a margin.
     */
    private final File temp = new File(Environment.getExternalStorageDirectory(), "tempPhoto.jpg");
    private File original;
    private ActionsActivity actions;
    /**
     * Set by startEditor and used by finishEditor to route the result back.
     */
    private Intent editorIntent;

    /** The preview on a 200x200 picture of four quadrants. */
    @Before
    public void openPreview() throws IOException {
        // startPhone runs first so that the card is mounted before the preview starts.
        AppStart.startPhone();
        original = new File(app.getCacheDir(), "shot.png");
        picture(original, 200, 200);
        // setup runs create through resume, so the preview's start-up work, including the temp
        // copy and the help dialog, is done before each test.
        actions = Robolectric.buildActivity(ActionsActivity.class, ActionsActivity.getIntent(app, original.getPath()))
                .setup().get();
    }

    private Bitmap shown() {
        // Reads the bitmap back from the ImageView's drawable, which must be a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) actions.findViewById(R.id.photo)).getDrawable()).getBitmap();
    }

    private BaseImageEditActivity startEditor(Class<? extends BaseImageEditActivity> editor) {
        // Takes the recorded request off Robolectric's list, so each started editor is consumed
        // once; the class check fails if a different editor was started.
        editorIntent = shadowOf(actions).getNextStartedActivityForResult().intent;
        assertEquals(editor.getName(), editorIntent.getComponent().getClassName());
        return Robolectric.buildActivity(editor, editorIntent).setup().get();
    }

    private void finishEditor(BaseImageEditActivity editor, int button) {
        editor.findViewById(button).performClick();
        // Robolectric does not deliver results by itself; this hands the editor's result code,
        // with null data, to the preview.
        shadowOf(actions).receiveResult(editorIntent, shadowOf(editor).getResultCode(), null);
    }

    private static View editorView(BaseImageEditActivity editor) {
        // The first child of R.id.container, where the editors add their view.
        return ((ViewGroup) editor.findViewById(R.id.container)).getChildAt(0);
    }

    /** A finger down on the first point, through the others, up on the last. */
    private static void drag(View view, float... points) {
        // last is the index of the final x. With points 100,100,160,160,200,200 it is 4, giving
        // DOWN at (100,100), MOVE at (160,160) and (200,200), then UP at (200,200); a single point
        // gives DOWN and UP on it.
        int last = points.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.onTouchEvent(MotionEvent.obtain(0, 0, action, points[i], points[i + 1], 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, points[last], points[last + 1], 0));
    }

    /** Equal but for the temp file's JPEG loss. */
    private static void assertColor(int expected, int actual) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha; each may
        // differ by up to 39.
        for (int shift = 0; shift < 24; shift += 8) {
            int difference = Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff));
            assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), difference < 40);
        }
    }

    /** Sets a slider of the editor's settings panel: 1 the strength, 3 the radius. */
    private static void slide(BaseImageEditActivity editor, int slider, int progress) {
        // The settings button is clicked first to show the panel; the child index is used as it
        // stands, so the layout order of settingsContainer decides which slider moves.
        editor.findViewById(R.id.settingsBtn).performClick();
        ((SeekBar) ((ViewGroup) editor.findViewById(R.id.settingsContainer)).getChildAt(slider)).setProgress(progress);
    }

    @Test
    public void previewSavesSharesAndDiscards() {
        // On creation the preview shows the original pixels and has already written the temp copy.
        assertTrue(shown().sameAs(BitmapFactory.decodeFile(original.getPath())));
        assertColor(Color.GREEN, BitmapFactory.decodeFile(temp.getPath()).getPixel(150, 50));
        // The first-time help dialog appeared on creation and is kept for the identity check at
        // the end.
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.actions_help_string), shadowOf(help).getMessage());

        actions.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser; the send intent inside its EXTRA_INTENT streams the temp file,
        // not the original.
        Intent send = shadowOf(actions).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(temp), send.getParcelableExtra(Intent.EXTRA_STREAM));

        actions.findViewById(R.id.question).performClick();
        assertEquals(ImagesTutorialActivity.class.getName(),
                shadowOf(actions).getNextStartedActivity().getComponent().getClassName());

        // A modification time of 0 makes the save visible as a later time.
        original.setLastModified(0);
        actions.findViewById(R.id.btn_save).performClick();
        assertTrue(original.lastModified() > 0);
        // The toast is the saved message followed directly by the path.
        assertEquals(app.getString(R.string.msgScreenshotSavedMessage) + original.getPath(), ShadowToast.getTextOfLatestToast());

        actions.findViewById(R.id.btn_discard).performClick();
        assertTrue(actions.isFinishing());
        // The help is shown the first time only.
        Robolectric.buildActivity(ActionsActivity.class, ActionsActivity.getIntent(app, original.getPath())).setup();
        assertSame(help, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void previewWithoutCardOpensNoEditor() {
        // With the card unmounted the preview still shows the image, but neither share nor crop
        // starts an activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        actions = Robolectric.buildActivity(ActionsActivity.class, ActionsActivity.getIntent(app, original.getPath()))
                .setup().get();
        assertTrue(shown().sameAs(BitmapFactory.decodeFile(original.getPath())));
        actions.findViewById(R.id.btn_share).performClick();
        actions.findViewById(R.id.btn_crop).performClick();
        assertNull(shadowOf(actions).getNextStartedActivity());
    }

    @Test
    public void cropKeepsTheDraggedRectangle() {
        actions.findViewById(R.id.btn_crop).performClick();
        BaseImageEditActivity crop = startEditor(CropImage.class);
        // The rectangle starts on the middle half; moved, it stops at the image's edge.
        drag(editorView(crop), 100, 100, 160, 160, 200, 200);
        // Its top left corner, now on the middle of the image.
        drag(editorView(crop), 100, 100, 40, 70);
        finishEditor(crop, R.id.save);

        Bitmap cropped = shown();
        // Trace: the rectangle starts at 50..150. The first drag moves it by 50, clamped from 60,
        // to 100..200. The second grabs the top-left corner and sets left 40 and top 70, so the
        // width is 200 - 40 = 160 and the height 200 - 70 = 130.
        assertEquals(160, cropped.getWidth());
        assertEquals(130, cropped.getHeight());
        // Crop pixel (10,10) is image pixel (50,80), in the red quadrant; (150,120) is image
        // (190,190), in the white one.
        assertColor(Color.RED, cropped.getPixel(10, 10));
        assertColor(Color.GREEN, cropped.getPixel(150, 10));
        assertColor(Color.BLUE, cropped.getPixel(10, 120));
        assertColor(Color.WHITE, cropped.getPixel(150, 120));
    }

    @Test
    public void drawingAddsTheStroke() {
        actions.findViewById(R.id.btn_draw).performClick();
        BaseImageEditActivity paint = startEditor(FingerPaint.class);
        assertEquals(View.GONE, paint.findViewById(R.id.question).getVisibility());
        drag(editorView(paint), 110, 150, 150, 150, 190, 150);
        finishEditor(paint, R.id.save);

        // The stroke runs along y 150 from x 110 to 190 with width 8, so (150,150) turns red and
        // (150,170), 20 px lower, stays white.
        assertColor(Color.RED, shown().getPixel(150, 150));
        assertColor(Color.WHITE, shown().getPixel(150, 170));
    }

    @Test
    public void blurPixelatesOutsideTheSpot() {
        // Menu.FIRST + 1 opens blur and Menu.FIRST opens the spotlight, which startEditor's class
        // check confirms.
        shadowOf(actions).clickMenuItem(Menu.FIRST + 1);
        BaseImageEditActivity blur = startEditor(BlurActivity.class);
        // A single tap at (100,50), on the border of the red and green quadrants.
        drag(editorView(blur), 100, 50);
        slide(blur, 1, 0);
        finishEditor(blur, R.id.save);

        // Inside the spot the quadrants stay; outside, one block covers them all.
        assertColor(Color.RED, shown().getPixel(90, 50));
        assertColor(Color.GREEN, shown().getPixel(110, 50));
        // Corners from different quadrants are compared with each other, not with a fixed colour.
        assertColor(shown().getPixel(20, 180), shown().getPixel(180, 180));
        assertColor(shown().getPixel(20, 180), shown().getPixel(180, 20));
    }

    @Test
    public void spotlightDarkensOutsideTheSpot() {
        shadowOf(actions).clickMenuItem(Menu.FIRST);
        BaseImageEditActivity spotlight = startEditor(SpotLightActivity.class);
        drag(editorView(spotlight), 150, 150);
        // Strength 100 and radius 10. The checks find white 15 px right of the tap and black at 25
        // px, so the lit area reaches past 15 px but not 25.
        slide(spotlight, 1, 100);
        slide(spotlight, 3, 10);
        finishEditor(spotlight, R.id.save);

        assertColor(Color.WHITE, shown().getPixel(150, 150));
        assertColor(Color.WHITE, shown().getPixel(165, 150));
        assertColor(Color.BLACK, shown().getPixel(175, 150));
        assertColor(Color.BLACK, shown().getPixel(50, 50));
    }

    @Test
    public void discardedEditWritesNothing() {
        Bitmap before = shown();
        actions.findViewById(R.id.btn_draw).performClick();
        // A time of 0 would show any write made during the discarded edit.
        temp.setLastModified(0);
        BaseImageEditActivity paint = startEditor(FingerPaint.class);
        drag(editorView(paint), 10, 10, 190, 190);
        finishEditor(paint, R.id.discard);

        // assertSame: the preview keeps the very same bitmap object and did not reload it.
        assertSame(before, shown());
        assertEquals(0, temp.lastModified());
    }
}
