/*
 * Robolectric tests that start MainActivity afresh for each test and check, through the bitmap its
 * imageView2 shows, what the sliders, buttons, links and rate dialog do with the built-in sample
 * picture. Most checks read the red of the middle pixel: 40 on the sample, above 140 once
 * processing has brightened it. The last test calls the two private processing methods by
 * reflection on a hand-made picture, pinning down their exact pixel rules.
 */
package com.prilania.ShadeRemover;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;

import static com.prilania.ShadeRemover.Phone.shown;
import static com.prilania.ShadeRemover.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app does with the sample picture that it shows at start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced in start before each test; some tests start further activities and keep only the
     * one they need.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = Phone.start();
    }

    /** The red of the middle pixel: the sample's is 40, brightened it is far above. */
    private static int middleRed(Bitmap bitmap) {
        // Integer division picks the pixel, so a 300-wide sample is read at x 150.
        return Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void startShowsTheSampleAndWritesItsJpeg() {
        assertTrue(activity.getSupportActionBar().isShowing());
        assertSame(activity.sample, shown(activity));
        assertEquals(40, middleRed(activity.sample));
        // The test expects the permission request made during launch to carry request code 1221.
        assertEquals(1221, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Besides being shown, the sample is written as a JPEG into the cache folder, and it
        // decodes back at 300 pixels wide.
        File jpeg = new File(activity.getCacheDir(), "PerfectHorizonSample.jpg");
        assertEquals(300, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
    }

    @Test
    public void eachSliderShowsThePreviewWhileMovedAndTheMidSizeCopyWhenReleased() {
        // The same six sliders, in this order, whose fields are read into values below.
        int[] sliders = {R.id.seekBar, R.id.seekBar2, R.id.seekBar5, R.id.seekBar8, R.id.seekBar3, R.id.seekBar4};
        for (int id : sliders) {
            SeekBar slider = activity.findViewById(id);
            // setProgress from code calls onProgressChanged but never onStopTrackingTouch, so the
            // release is sent by hand at the next step.
            slider.setProgress(slider.getProgress() + 1);
            Bitmap preview = shown(activity);
            // While moved, the preview is drawn from the smallest copy, orientedBitmapII; after
            // release, from orientedBitmapIIMidSize.
            assertEquals(activity.orientedBitmapII.getWidth(), preview.getWidth());
            assertTrue(middleRed(preview) > 140);
            shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
            assertEquals(activity.orientedBitmapIIMidSize.getWidth(), shown(activity).getWidth());
            assertTrue(middleRed(shown(activity)) > 140);
        }
        int[] values = {activity.power, activity.LowerThreshold, activity.vertical, activity.vertical2,
                activity.left, activity.right};
        // Each slider was moved up by one, so the expected values show their starting points:
        // power 18, threshold 77 and the four trims 0.
        assertEquals("[19, 78, 1, 1, 1, 1]", java.util.Arrays.toString(values));
    }

    @Test
    public void withoutWritableStorageTheSlidersStillWorkOnTheSample() throws Exception {
        // Deleting Pictures/SunSetLab and putting a plain file of that name in its place makes
        // every write under it fail, yet the restarted activity must still brighten the sample.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SunSetLab");
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        assertTrue(folder.createNewFile()); // nothing can be written under Pictures/SunSetLab
        activity = Phone.start();
        SeekBar power = activity.findViewById(R.id.seekBar);
        power.setProgress(power.getProgress() + 1);
        assertTrue(middleRed(shown(activity)) > 140);
    }

    @Test
    public void setShowsHighSizeImageProcessedAndResetShowsTheSampleAgain() {
        // Set processes HighSizeImage, so the shown width matches that copy rather than the
        // sample.
        tap(activity, "Set");
        assertEquals(activity.HighSizeImage.getWidth(), shown(activity).getWidth());
        assertTrue(middleRed(shown(activity)) > 140);
        tap(activity, "Reset");
        assertSame(activity.sample, shown(activity));
    }

    @Test
    public void removeBackgroundBrightensTheSelectionAndPaintsTheRest() {
        SeekBar left = activity.findViewById(R.id.seekBar3);
        // With left raised to 50, the test expects the corner at x 0 to be brightened and the last
        // column to be painted with the fill colour 100,200,200.
        left.setProgress(50);
        tap(activity, "Remove background");
        Bitmap result = shown(activity);
        assertEquals(activity.orientedBitmapIIMidSize.getWidth(), result.getWidth());
        assertTrue(Color.red(result.getPixel(0, 0)) > 140);
        assertEquals(Color.rgb(100, 200, 200), result.getPixel(result.getWidth() - 1, 0));
    }

    @Test
    public void saveInsertsTheProcessedSampleIntoTheGallery() {
        // Registering Phone.Media under the "media" authority sends the gallery insert to a
        // provider whose list and files the test can read.
        Phone.Media media = Robolectric.setupContentProvider(Phone.Media.class, "media");
        tap(activity, "Save");
        assertEquals(1, media.inserted.size());
        assertTrue(media.inserted.get(0).getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("PerfectHorizon"));
        // Media numbers inserts by count, so the first one is .../1, and its openFile maps that to
        // media1.jpg in the cache, where the saved JPEG landed.
        Bitmap saved = BitmapFactory.decodeFile(media.file(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath("1").build()).getPath());
        assertEquals(activity.HighSizeImage.getWidth(), saved.getWidth());
        assertTrue(middleRed(saved) > 140);
    }

    @Test
    public void linksOpenTheirAddressesInABrowser() {
        // Takes away the permission request started at launch, so that each getNextStartedActivity
        // below reads the link's browser intent.
        shadowOf(activity).getNextStartedActivityForResult();
        String[][] links = {{"Page", "https://social.example/page"},
                {"Help", "http://help.example/user-guide.html"}, {"Donate", "http://donate.example"}};
        for (String[] link : links) {
            tap(activity, link[0]);
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(link[1], browser.getDataString());
        }
    }

    @Test
    public void theRateDialogShowsOnceTheInstallIsADayOldAndLaunchedSevenTimes() throws Exception {
        // With the launch in start, this makes seven launches, but the install date is fresh, so
        // no dialog yet.
        for (int launch = 2; launch <= 7; launch++) {
            Phone.start();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Moving the stored first-launch date 25 hours back makes the install more than a day old;
        // the eighth launch then shows the dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - 25L * 60 * 60 * 1000).apply();
        Phone.start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    private Bitmap process(String method, Bitmap bitmap) throws Exception {
        // The processing methods are private and take one Bitmap; an exception inside them arrives
        // wrapped in InvocationTargetException.
        Method processing = MainActivity.class.getDeclaredMethod(method, Bitmap.class);
        processing.setAccessible(true);
        return (Bitmap) processing.invoke(activity, bitmap);
    }

    /**
     * On a 100x100 picture with the default power 18 and threshold 77, and each trim slider at 5
     * (rows) or 10 (columns).
     */
    @Test
    public void pixelRulesOfBothProcessings() throws Exception {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(60, 40, 20));
        picture.setPixel(50, 50, Color.rgb(70, 50, 30));
        picture.setPixel(50, 60, Color.rgb(77, 10, 10));
        activity.vertical = 5;
        activity.vertical2 = 5;
        activity.left = 10;
        activity.right = 10;

        Bitmap result = process("ImProcessing", picture);
        // Channels are truncated after the gain: 60 × 3.74 = 224.4 → 224, 40 × 3.74 = 149.6 → 149,
        // 20 × 3.74 = 74.8 → 74.
        assertEquals(Color.rgb(224, 149, 74), result.getPixel(50, 40)); // gain 3.74
        // Here the gain is capped at 255 / 70 ≈ 3.643, so 50 → 182 and 30 → 109.
        assertEquals(Color.rgb(255, 182, 109), result.getPixel(50, 50)); // brightest channel to 255
        // Red 77 equals the threshold 77, so this pixel is left as it was.
        assertEquals(Color.rgb(77, 10, 10), result.getPixel(50, 60)); // at the threshold
        // Each trimmed point lies one pixel beyond its inside partner, so the pairs fix the edges
        // exactly: rows 18 and 81 and columns 8 and 92 are outside the selection.
        int[][] trimmed = {{50, 18}, {50, 81}, {92, 50}, {8, 50}};
        int[][] inside = {{50, 19}, {50, 80}, {91, 50}, {9, 50}};
        for (int[] xy : trimmed) {
            assertEquals(Color.rgb(60, 40, 20), result.getPixel(xy[0], xy[1]));
        }
        for (int[] xy : inside) {
            assertEquals(Color.rgb(224, 149, 74), result.getPixel(xy[0], xy[1]));
        }

        result = process("ImProcessingRemoveBackGround", picture);
        // A slightly lower gain here: 60 × 3.72 = 223.2 → 223, 40 × 3.72 = 148.8 → 148, 20 × 3.72
        // = 74.4 → 74.
        assertEquals(Color.rgb(223, 148, 74), result.getPixel(50, 40)); // gain 3.72
        assertEquals(Color.rgb(255, 182, 109), result.getPixel(50, 50));
        // Where the first processing kept the pixel at the threshold, this one paints it with the
        // fill colour, as it does the trimmed border.
        assertEquals(Color.rgb(100, 200, 200), result.getPixel(50, 60));
        for (int[] xy : trimmed) {
            assertEquals(Color.rgb(100, 200, 200), result.getPixel(xy[0], xy[1]));
        }
    }
}
