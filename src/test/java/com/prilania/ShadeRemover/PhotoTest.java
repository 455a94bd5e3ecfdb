/*
 * Robolectric tests of the photo paths into MainActivity: Take with a camera app, Load with a
 * gallery picker backed by Phone.Media, the storage permission answers, and what Set, Save and
 * Reset do on such a picture. Apps answering the camera and picker intents are made resolvable
 * with install; without one, the activity shows a toast. Pictures drawn here have a dark left half
 * and a light right half, so the red of a pixel on either side shows how the picture ended up.
 */
package com.prilania.ShadeRemover;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static com.prilania.ShadeRemover.Phone.answerPermission;
import static com.prilania.ShadeRemover.Phone.shown;
import static com.prilania.ShadeRemover.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app does with a photo that the camera app took or the gallery gave. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * The Robolectric application stands for the phone: its package manager, content resolver and
     * granted permissions.
     */
    private final Application phone = RuntimeEnvironment.getApplication();

    /** Installs an app that answers intent. */
    private void install(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "other.app";
        app.activityInfo.name = "other.app.Main";
        // After this, the package manager resolves intent to this made-up app, so the activity
        // sees an app that can handle it.
        shadowOf(phone.getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    private MainActivity startWithPermission() throws Exception {
        // Granted before launch, so Take and Load go straight to their apps without a request.
        shadowOf(phone).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Phone.start();
    }

    /** A JPEG whose left half is left and right half is right. */
    private static void writeJpeg(OutputStream out, int width, int height, int left, int right) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(right);
        // Integer halving: in a 400-wide picture, columns 0 to 199 get left and 200 to 399 keep
        // right.
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                picture.setPixel(x, y, left);
            }
        }
        // Closing the stream, even one from a content resolver, is what finishes the file; quality
        // 95 keeps both halves near their colours.
        try (OutputStream closing = out) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, closing);
        }
    }

    /** Loads the JPEG at path through the Load button, the picker and MediaStore. */
    private Phone.Media load(MainActivity activity, File path) {
        install(new Intent(Intent.ACTION_PICK).setType("image/*"));
        Phone.Media media = Robolectric.setupContentProvider(Phone.Media.class, "media");
        // The DATA column the activity queries for the picked uri answers with this path.
        media.picked = path.getPath();
        tap(activity, "Load");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // The returned uri has the "media" authority, so its lookup reaches the Phone.Media
        // registered above.
        shadowOf(activity).receiveResult(picker.intent, MainActivity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return media;
    }

    /** Writes a JPEG into the phone's DCIM folder. */
    private static File picture(String name, int width, int height, int left, int right) throws Exception {
        // DCIM under the storage root that Phone.start laid out.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        writeJpeg(new FileOutputStream(file), width, height, left, right);
        return file;
    }

    @Test
    public void takeStartsTheCameraWithAFileProviderUriAndShowsItsPhoto() throws Exception {
        MainActivity activity = startWithPermission();
        install(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        tap(activity, "Take");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.prilania.ShadeRemover.fileprovider", output.getAuthority());
        // Writes the photo through the FileProvider uri, as a camera app would, before the result
        // arrives.
        writeJpeg(phone.getContentResolver().openOutputStream(output), 400, 300, Color.BLACK, Color.WHITE);
        // The camera result carries no data; the activity must read the photo from the file it
        // handed out.
        shadowOf(activity).receiveResult(camera.intent, MainActivity.RESULT_OK, new Intent());
        Bitmap photo = shown(activity);
        assertSame(activity.orientedBitmapIIMidSize, photo);
        assertEquals(400, photo.getWidth());
        // Thresholds of 30 and 225 leave room for JPEG error near black and white.
        assertTrue(Color.red(photo.getPixel(10, 150)) < 30);
        assertTrue(Color.red(photo.getPixel(390, 150)) > 225);
    }

    @Test
    public void takeAndLoadAskForThePermissionAndTheAnswerOpensTheirAppOrToasts() throws Exception {
        MainActivity activity = Phone.start();
        // Denies the request made at launch, which also takes it off the queue of started
        // activities.
        answerPermission(activity, false); // the request at start
        tap(activity, "Take");
        // The test expects request code 123 for Take's own permission request.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        answerPermission(activity, true);
        // Granted, but no camera app is installed yet, so a toast replaces the camera.
        assertEquals("No program to take pictures", ShadowToast.getTextOfLatestToast());

        install(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        tap(activity, "Take");
        answerPermission(activity, true);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        tap(activity, "Take");
        answerPermission(activity, false);
        // A denial shows a toast instead of starting the camera.
        assertEquals("CannotOpenCamera", ShadowToast.getTextOfLatestToast());

        install(new Intent(Intent.ACTION_PICK).setType("image/*"));
        tap(activity, "Load");
        answerPermission(activity, true);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // A request cut short answers with empty arrays.
        tap(activity, "Take");
        // With no result data, the permission arrays come back empty, and the check below shows
        // that neither app is started.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                MainActivity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void belowAndroid6TakeAndLoadOpenTheirAppsWithoutAsking() throws Exception {
        MainActivity activity = Phone.start();
        shadowOf(activity).getNextStartedActivityForResult(); // the request at start
        install(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        install(new Intent(Intent.ACTION_PICK).setType("image/*"));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field shared by every test in the JVM, so finally restores it; 22
        // lies below Android 6, where runtime permission requests begin.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            tap(activity, "Take");
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
            tap(activity, "Load");
            assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void loadShowsThePickedPictureUprightByItsExifOrientation() throws Exception {
        MainActivity activity = startWithPermission();
        File turned = picture("turned.jpg", 400, 300, Color.BLACK, Color.WHITE);
        ExifInterface exif = new ExifInterface(turned.getPath());
        // In the EXIF standard, orientation 6 means the picture must be turned a quarter clockwise
        // to stand upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        load(activity, turned);
        Bitmap photo = shown(activity);
        // The quarter turn swaps the sides: 400x300 is shown 300x400.
        assertEquals(300, photo.getWidth());
        assertEquals(400, photo.getHeight());
        // Turned a quarter clockwise: the left half is now on top.
        assertTrue(Color.red(photo.getPixel(150, 10)) < 30);
        assertTrue(Color.red(photo.getPixel(150, 390)) > 225);

        // A picture that no file stands behind is not loaded.
        tap(activity, "Load");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                MainActivity.RESULT_OK, new Intent().setData(Uri.parse("content://other.app/photo/8")));
        // Neither the shown picture nor mCurrentPhotoPathI changes when the uri's authority is not
        // "media".
        assertSame(photo, shown(activity));
        assertEquals(turned.getPath(), activity.mCurrentPhotoPathI);
    }

    @Test
    public void setSaveAndResetWorkOnALoadedPicture() throws Exception {
        MainActivity activity = startWithPermission();
        // Red 40 lets the checks below tell processed (above 140) from reset (below 50).
        int shade = Color.rgb(40, 30, 60);
        File dark = picture("dark.jpg", 400, 300, shade, shade);
        Phone.Media media = load(activity, dark);

        tap(activity, "Set");
        assertEquals(activity.HighSizeImage.getWidth(), shown(activity).getWidth());
        assertTrue(Color.red(shown(activity).getPixel(100, 100)) > 140);

        tap(activity, "Save");
        assertEquals("Done: Image Saved in Gallery and SunSetLab Folder", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.SavePhotoPath.startsWith(
                new File(Environment.getExternalStorageDirectory(), "Pictures/SunSetLab/JPEG_").getPath()));
        Bitmap saved = BitmapFactory.decodeFile(activity.SavePhotoPath);
        assertEquals(400, saved.getWidth());
        assertTrue(Color.red(saved.getPixel(100, 100)) > 140);
        // Save also inserts one row into MediaStore, besides writing under Pictures/SunSetLab.
        assertEquals(1, media.inserted.size());
        // The folder is gone: the save fails and says so.
        new File(activity.SavePhotoPath).delete();
        new File(activity.SavePhotoPath).getParentFile().delete();
        tap(activity, "Save");
        assertEquals("Could not save file", ShadowToast.getTextOfLatestToast());

        tap(activity, "Reset");
        assertEquals("Image Reset", ShadowToast.getTextOfLatestToast());
        // Reset goes back to the unprocessed loaded picture, whose red is about 40.
        assertTrue(Color.red(shown(activity).getPixel(100, 100)) < 50);
    }

    @Test
    public void reduceSizeDecodesFourCopiesByTheSampleSizeRules() throws Exception {
        MainActivity activity = startWithPermission();
        File large = picture("large.jpg", 1600, 1200, Color.BLACK, Color.WHITE);
        load(activity, large);
        // In a 304x200 view: sample sizes 1600/50+1, 1600/250, 1600/700 and 1600/1200.
        int[][] sizes = {{1600 / 33, 1200 / 33}, {1600 / 6, 1200 / 6}, {800, 600}, {1600, 1200}};
        Bitmap[] copies = {activity.orientedBitmapII, activity.orientedBitmapIIMidSize, activity.HighSizeImage,
                activity.HighResImage};
        for (int i = 0; i < copies.length; i++) {
            assertEquals(sizes[i][0], copies[i].getWidth());
            assertEquals(sizes[i][1], copies[i].getHeight());
        }
    }
}
