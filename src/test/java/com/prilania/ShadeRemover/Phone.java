/*
 * Test helpers that play what surrounds MainActivity on a device. start lays out external storage
 * and builds the activity through its whole lifecycle; shown and tap read and drive its screen.
 * answerPermission replies to the permission request that Robolectric records as a started
 * activity. Media is a content provider the tests register under "media" to play both the picker's
 * lookup and the gallery.
 */
package com.prilania.ShadeRemover;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone around MainActivity in the tests: the launcher, the user's taps and answers,
 * and MediaStore.
 */
class Phone {
    /** Starts MainActivity as the launcher does, with external storage laid out as on a phone. */
    static MainActivity start() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Rooting external storage at the parent of Pictures makes the storage root and the public
        // Pictures and DCIM folders agree with one another.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // FileProvider keeps the roots of the first test's storage; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of the support library's FileProvider read by name, so
        // if it is renamed start throws NoSuchFieldException.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // setup runs create, start and resume and makes the window visible, so views can be found
        // and clicked at once.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Bitmap shown(MainActivity activity) {
        // Assumes imageView2 holds a BitmapDrawable; any other drawable makes the cast fail.
        return ((BitmapDrawable) activity.imageView2.getDrawable()).getBitmap();
    }

    /** Taps the button that reads label. */
    static void tap(Activity activity, String label) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any text that contains label, ignoring case, so "Set" would
        // also find "Reset"; the loop keeps only an exact match.
        activity.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (((TextView) view).getText().toString().equals(label)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Answers the permission request that is on screen, as the user would. */
    static void answerPermission(Activity activity, boolean granted) {
        ShadowActivity shadow = shadowOf(activity);
        // The pending request is read as the next activity started for result, so any earlier
        // started activity must already have been taken.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The permission names and results go back in the extras of an activity result, which the
        // activity passes on as a permission result.
        shadow.receiveResult(request, Activity.RESULT_OK, answer);
    }

    /**
     * MediaStore (authority "media"): answers the picker's DATA column with picked, and keeps
     * what the gallery is given.
     */
    public static class Media extends ContentProvider {
        String picked;
        final List<ContentValues> inserted = new ArrayList<>();

        File file(Uri uri) {
            return new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri) + ".jpg");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the uri, each query returns one row holding picked under the single
            // requested column; if picked was never set, that cell is null.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picked});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(new ContentValues(values));
            // Ids follow the insert count, 1 for the first, so Media.file can find each inserted
            // picture's file again.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every uri maps to media<id>.jpg in the cache, for reading and writing as mode says.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Claims one row changed without storing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
