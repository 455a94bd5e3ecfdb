/*
 * Lets the user shoot or pick a photo, or keep a bundled sample, and brightens its dark pixels
 * inside a rectangle set by seek bars. ReduceSize decodes the chosen file once into four bitmaps
 * of rising size. Each slider move stores its value in a shared field and reprocesses the smallest
 * bitmap for a live preview, and releasing the slider reprocesses the mid-size one. ImProcessing
 * reads power, LowerThreshold, vertical, vertical2, left and right on every call, so those fields
 * and the bitmaps are the state that the handlers and buttons share. ReqCode picks the source:
 * REQUEST_IMAGE_CAPTURE means mCurrentPhotoPath, and any other value means mCurrentPhotoPathI,
 * which onCreate points at a cached copy of the sample. Saving runs the same pass on a larger
 * decode and writes the result to a file and to MediaStore.
 */
package com.prilania.ShadeRemover;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kobakei.ratethisapp.RateThisApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code for the gallery pick. After a successful pick ReqCode takes this value, which
     * makes ReduceSize and ResetPic decode mCurrentPhotoPathI.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    ImageView imageView2;
    /**
     * Absolute path of the temp file handed to the camera as EXTRA_OUTPUT. createImageFile sets
     * it, and the decoders read it when ReqCode is REQUEST_IMAGE_CAPTURE.
     */
    String mCurrentPhotoPath;
    /**
     * Path decoded whenever ReqCode is not REQUEST_IMAGE_CAPTURE. It holds the cached sample JPEG
     * from onCreate until a gallery pick replaces it.
     */
    String mCurrentPhotoPathI;
    /**
     * Smallest decode from ReduceSize, about 50 or 150 pixels on the long side. Every slider move
     * reprocesses it.
     */
    public Bitmap orientedBitmapII;
    /**
     * Mid-size decode, about 250 or 400 pixels on the long side. Slider release and
     * RemoveBackground process it.
     */
    public Bitmap orientedBitmapIIMidSize;
    /**
     * Decode of about 700 pixels on the long side. SetButton processes it, and so does
     * SaveButtonLarge while the sample is in use.
     */
    public Bitmap HighSizeImage;
    /**
     * Largest decode, with sample size equal to the long side divided by 1200, rounded down. A
     * 4000x3000 photo uses sample size 3.
     */
    public Bitmap HighResImage;
    public Bitmap HighResImageRotated;
    /**
     * Height of the bottom band left unprocessed, in twenty-fifths of the image height.
     */
    public int vertical2 =0;
    /**
     * Brightening strength. ImProcessing multiplies dark pixels by 0.2*(power+0.7), so the default
     * 18 gives 3.74.
     */
    public  int power = 18;
    /**
     * Height of the top band left unprocessed, in twenty-fifths of the image height.
     */
    public int vertical = 0;
    /**
     * Trims columns from the right edge. With width 300 and left 10, lft is 30, and the test
     * width-x > 28 leaves out columns 272 and up.
     */
    public  int left = 0;
    /**
     * Trims columns from the left edge. With width 300 and right 10, rt is 30, and the test x > 28
     * leaves out columns 0 to 28.
     */
    public  int right = 0;
    /**
     * A pixel counts as dark only when its red, green and blue are each strictly below this value.
     */
    public int LowerThreshold=77;
    private static SeekBar seek_bar;
    private static SeekBar seek_bar2;
    private static SeekBar seebbarVertical;
    private static SeekBar seebbarVertical2;
    private static SeekBar seebbarLeft;
    private static SeekBar seebbarRight;
    private static TextView text_view;
    private static TextView text_view2;
    private static TextView text_view_Process;
    private static TextView text_view3;
    /**
     * Set to this in onCreate. The API 19 branches of the dispatch methods use it for
     * grantUriPermission, so onCreate must run before them.
     */
    Context context;
    /**
     * Cache file that holds the JPEG copy of the sample, written in onCreate.
     */
    public File file ;
    Bitmap imageBitmap;
     /**
      * Full-resolution sample decode. It is shown at start and restored by ResetButton while
      * startprogram is true.
      */
     Bitmap sample;

    /**
     * Selects the path that ReduceSize and ResetPic decode. It starts at 2, which is not
     * REQUEST_IMAGE_CAPTURE, so the cached sample path is used until a photo arrives.
     */
    public int ReqCode=2;
    /**
     * Stays true until a capture succeeds or a pick yields a file. While it is true, the buttons
     * work on the sample.
     */
    public boolean startprogram = true;
    /**
     * Becomes true once ReduceSize has run. Handlers call ReduceSize first only while it is still
     * false.
     */
    public boolean sampleInit = false;

    /**
     * Binds seekBar5 to vertical, the band trimmed from the top.
     */
    public void seebbarVerticalFunc() {
        seebbarVertical = findViewById(R.id.seekBar5);

        seebbarVertical.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i2, boolean b) {
                // The order matters. The value is stored first, then ReduceSize fills the bitmaps
                // on a first touch, and only then is the tiny decode processed. Each drag step
                // therefore costs one pass over a small bitmap.
                vertical = i2 ;
                if (sampleInit == false) {
                    ReduceSize();
                }
                if(orientedBitmapII!=null)
                {
                    Bitmap bitm = ImProcessing(orientedBitmapII);
                    imageView2.setImageBitmap(bitm);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The check is on the tiny bitmap but the mid-size one is processed. ReduceSize
                // assigns both in the same call.
                if(orientedBitmapII!=null)
                {
                    Bitmap bitm = ImProcessing(orientedBitmapIIMidSize);
                    imageView2.setImageBitmap(bitm);
                }
            }
        });
    }
    /**
     * Same pattern as seebbarVerticalFunc, bound to seekBar8 and storing vertical2, the band
     * trimmed from the bottom.
     */
    public void seebbarVertical2Func() {
        seebbarVertical2 = findViewById(R.id.seekBar8);

        seebbarVertical2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i2, boolean b) {
                vertical2 = i2 ;
                if (sampleInit == false) {
                    ReduceSize();
                }
                if(orientedBitmapII!=null)
                {
                    Bitmap bitm = ImProcessing(orientedBitmapII);
                    imageView2.setImageBitmap(bitm);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(orientedBitmapII!=null)
                {
                    Bitmap bitm = ImProcessing(orientedBitmapIIMidSize);
                    imageView2.setImageBitmap(bitm);
                }
            }
        });
    }
    /**
     * Same pattern, bound to seekBar3 and storing left, which trims columns from the right edge.
     */
    public void setSeebbarLeftFunc() {
        seebbarLeft =  findViewById(R.id.seekBar3);

        seebbarLeft.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                left = i ;
                if (sampleInit == false) {
                    ReduceSize();
                }
                if(orientedBitmapII!=null)
                {
                    Bitmap bitm = ImProcessing(orientedBitmapII);
                    imageView2.setImageBitmap(bitm);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(orientedBitmapII!=null)
                {
                    Bitmap bitm = ImProcessing(orientedBitmapIIMidSize);
                    imageView2.setImageBitmap(bitm);
                }
            }
        });
    }
    /**
     * Same pattern, bound to seekBar4 and storing right, which trims columns from the left edge.
     */
    public void seebbarRightFunc() {
        seebbarRight = findViewById(R.id.seekBar4);

        seebbarRight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i2, boolean b) {
                right = i2 ;
                if (sampleInit == false) {
                    ReduceSize();
                }
                if(orientedBitmapII!=null)
                {
                    Bitmap bitm = ImProcessing(orientedBitmapII);
                    imageView2.setImageBitmap(bitm);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(orientedBitmapII!=null)
                {
                    Bitmap bitm = ImProcessing(orientedBitmapIIMidSize);
                    imageView2.setImageBitmap(bitm);
                }
            }
        });
    }
    /**
     * Same pattern, bound to seekBar and storing power, the brightening strength.
     */
    public void seebbar() {
        seek_bar = findViewById(R.id.seekBar);
        text_view = findViewById(R.id.tx1);

        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i2, boolean b) {
                power = i2 ;
                if(sampleInit==false)
                {
                    ReduceSize();
                }
                if(orientedBitmapII!=null)
                {
                    Bitmap bitm = ImProcessing(orientedBitmapII);
                    imageView2.setImageBitmap(bitm);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(orientedBitmapII!=null)
                {
                    Bitmap bitm = ImProcessing(orientedBitmapIIMidSize);
                    imageView2.setImageBitmap(bitm);
                }
            }
        });
    }
    public void ToastProcessingWait()
    {
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(this, "Processing...Wait Please...",duration);
        toast.show();
    }
    /**
     * Same pattern, bound to seekBar2 and storing LowerThreshold. Raising it lets brighter pixels
     * count as dark.
     */
    public void seebbar2() {

        seek_bar2 = findViewById(R.id.seekBar2);
        text_view2 = findViewById(R.id.tx2);


        seek_bar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i3, boolean b) {
                LowerThreshold = i3 ;
                if(sampleInit==false)
                {
                    ReduceSize();
                }
                if(orientedBitmapII!=null)
                {
                    Bitmap bitm = ImProcessing(orientedBitmapII);
                    imageView2.setImageBitmap(bitm);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(orientedBitmapII!=null)
                {
                    Bitmap bitm = ImProcessing(orientedBitmapIIMidSize);
                    imageView2.setImageBitmap(bitm);
                }
            }
        });
    }
    /**
     * Code 1232 expects two grant entries, and 123 (Take) and 124 (Load) one each. Code 1221,
     * requested in onCreate, has no branch here and is ignored. A request cut short answers with
     * empty arrays and is ignored too.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) return;
        System.out.println(" we are here1" + permissions[0]);
        System.out.println(" we are here1 : " + Manifest.permission.CAMERA);
        System.out.println(" we are here1 : " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.out.println(" we are here1 : " + PackageManager.PERMISSION_GRANTED);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE){
            System.out.println(" we are here2");
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ){
                dispatchTakePictureIntent();
            }
            else {
                Toast.makeText(MainActivity.this, "cannotopencamera",
                        Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 123 || requestCode == 124){
            System.out.println(" we are here2");
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
            ){
                // Code 124 comes from LoadButton and code 123 from TakeButton, so a grant resumes
                // the action that asked for it.
                if (requestCode == 124) dispatchLoadPictureIntent(); else dispatchTakePictureIntent();
            }
            else {
                Toast.makeText(MainActivity.this, "CannotOpenCamera",
                        Toast.LENGTH_SHORT).show();
            }
        }
}

    /**
     * Camera request code. ReqCode is compared against this same value 0 to choose
     * mCurrentPhotoPath.
     */
    static final int REQUEST_IMAGE_CAPTURE = 0;
    static final int CAMERA_PERMISSION_REQUEST_CODE = 1232;
    /**
     * Output file for the processed save, created next to the camera file by createImageFile.
     */
    String SavePhotoPath;
    InputStream ImageAddress;
    /**
     * Both success branches set ReqCode before ReduceSize, so the decode reads the right path.
     * They then show the mid-size decode unprocessed. The slider fields are kept and take effect
     * at the next slider move or button press.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {



        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            startprogram = false;
            ReqCode=REQUEST_IMAGE_CAPTURE;
            // createImageFile sets this before the camera starts. A null value means no path was
            // recorded, and only a toast follows.
            if (mCurrentPhotoPath != null) {
                sampleInit=true;
                ReduceSize();
                imageView2.setImageBitmap(orientedBitmapIIMidSize);
            } else
            {
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(this, "no image filed saved",duration);
                toast.show();
            }
        }
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
            ReqCode=RESULT_LOAD_IMAGE;
            // A null result leaves startprogram and the display as they were. ReqCode has already
            // switched to the pick path, which still names the previous file.
            File image = getBitmapFile(data);
            if (image != null) {
                mCurrentPhotoPathI = image.getAbsolutePath();
                startprogram = false;
                sampleInit=true;
                ReduceSize();
                imageView2.setImageBitmap(orientedBitmapIIMidSize);
            }

        }
    }
    /**
     * Maps the picker Uri to a filesystem path through the MediaStore DATA column of the first
     * row, or returns null when the provider gives no cursor, no row or no path.
     */
    private File getBitmapFile(Intent data) {
        Uri selectedImage = data.getData();
        String[] filePath = {MediaStore.Images.Media.DATA};
        Cursor c =  getContentResolver().query(selectedImage,filePath, null, null, null);
        if (c == null) return null;
        String picturePath = null;
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(filePath[0]);
            if (columnIndex >= 0) picturePath = c.getString(columnIndex);
        }
        c.close();
        return picturePath == null ? null : new File(picturePath);
    }


    /**
     * Prepares the output files, passes the camera a FileProvider Uri for the Pictures temp file
     * as EXTRA_OUTPUT, and starts it with REQUEST_IMAGE_CAPTURE. onActivityResult then decodes the
     * photo from mCurrentPhotoPath.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(this, "Could not create file",duration);
                toast.show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // getUriForFile fails unless a FileProvider with this authority covers the file's
                // folder.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.prilania.ShadeRemover.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // On API 19 and below, the Uri is granted explicitly to each package that can
                // handle the intent, so the handler can read and write the file.
                if (Build.VERSION.SDK_INT <= 19) {
                    List<ResolveInfo> resInfoList = context.getPackageManager()
                            .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, photoURI,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }else{
            int duration = Toast.LENGTH_SHORT; //Toast message duration

            Toast toast = Toast.makeText(this, "No program to take pictures",duration);
            toast.show();
        }

    }
    /**
     * Starts a gallery pick for any image type. createImageFile still runs first because it sets
     * SavePhotoPath, the file that galleryAddPicLarge later writes. The picked image comes back as
     * a Uri that getBitmapFile resolves.
     */
    private void dispatchLoadPictureIntent() {

        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");

        if (pickPhoto.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(this, "Could not create file",duration);
                toast.show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.prilania.ShadeRemover.fileprovider",
                        photoFile);
                pickPhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                if (Build.VERSION.SDK_INT <= 19) {
                    List<ResolveInfo> resInfoList = context.getPackageManager()
                            .queryIntentActivities(pickPhoto, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, photoURI,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                startActivityForResult(pickPhoto, RESULT_LOAD_IMAGE);
            }

        }else{
            int duration = Toast.LENGTH_SHORT; //Toast message duration

            Toast toast = Toast.makeText(this, "No program to take pictures",duration);
            toast.show();
        }
    }

    /**
     * Title for MediaStore inserts. createImageFile, onCreate and SaveButtonLarge each overwrite
     * it.
     */
    String imageFileName;
    /**
     * Creates two empty JPEG temp files named from a timestamp at one-second resolution. One sits
     * in a subfolder of Pictures under the external storage root, and its path becomes
     * SavePhotoPath for the processed output. The other sits in the public Pictures folder, and
     * its path becomes mCurrentPhotoPath for the camera. createTempFile adds generated characters
     * between prefix and suffix, so two calls in the same second still get distinct names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name


        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        System.out.println("storagedirectory:"+storageDir);
        File SaveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures/SunSetLab");
        // The mkdirs result is not checked. If the folder cannot be made, createTempFile throws
        // IOException and the caller shows a toast.
        SaveDir.mkdirs();

        File SaveImage = File.createTempFile(imageFileName, ".jpg", SaveDir);
        SavePhotoPath = SaveImage.getAbsolutePath();
        File image = File.createTempFile(imageFileName, ".jpg", storageDir );

        mCurrentPhotoPath = image.getAbsolutePath();
        System.out.println("photo path:"+mCurrentPhotoPath);

        return image;
    }

    /**
     * Runs the per-pixel pass on the largest decode, writes it as JPEG quality 85 to SavePhotoPath
     * and inserts a second copy into MediaStore. SavePhotoPath must already have been set by
     * createImageFile. Returns false when the file could not be written.
     */
    private boolean galleryAddPicLarge()
    {
        // The processed bitmap is also shown, so the view matches what is saved.
        Bitmap bitm = ImProcessing(HighResImageRotated);
        imageView2.setImageBitmap(bitm);

        try (FileOutputStream out = new FileOutputStream(SavePhotoPath)) {
            System.out.println("I am saving");
            bitm.compress(Bitmap.CompressFormat.JPEG, 85, out);
            // insertImage stores a separate copy titled imageFileName. Its result is not checked,
            // so returning true reflects only the file write.
            MediaStore.Images.Media.insertImage(this.getContentResolver(), bitm, imageFileName, "Sunset Lab");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    // Brightens the dark pixels that lie inside the region picked with the seek bars
    private Bitmap ImProcessing(Bitmap bitm)
    {
        System.out.println("LowerThreshold = " + LowerThreshold);

        int width = bitm.getWidth();
        int height = bitm.getHeight();

        // The products are ints divided before widening, so the bounds are whole pixels. For
        // example, vertical 5 on height 400 gives v = 5*400/25 = 80.
        double v2 = vertical2*height/25;
        double v = vertical*height/25;

        double lft = left*width/100;
        double rt = right*width/100;
        System.out.println("v2 = "+v2);
        System.out.println("right = "+right);

        Bitmap resultBitmapI =Bitmap.createBitmap(width,height,bitm.getConfig());
        // Power 18 gives 0.2*18.7 = 3.74. Power 0 gives 0.14, which darkens the pixel instead of
        // brightening it.
        double rateP =0.2*(power+0.7);
        // Reads and writes one pixel at a time through getPixel and setPixel, so the cost grows
        // with width times height.
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++) {
                int p = bitm.getPixel(x, y);
                int alpha = Color.alpha(p);
                int cb = Color.blue(p);
                int cg = Color.green(p);
                int cr = Color.red(p);
                // A pixel changes only if all three channels are below LowerThreshold and it lies
                // in the band. Rows must satisfy y > v-2 and y < height-v2+1. Columns must satisfy
                // width-x > lft-2 and x > rt-2. With all four sliders at 0, every row and column
                // passes, so only the colour test applies.
                if (cr <LowerThreshold && cb <LowerThreshold && cg <LowerThreshold && y> v -2 &&( y<height-v2 +1 )  &&( (width-x)> lft -2 ) && x >  rt -2 ) {

                     // At rateP 3.74, the pixel (40,30,20) stays under 256 on every channel and
                     // becomes (149,112,74) after truncation.
                     if ((cr * rateP < 256 && cg * rateP < 256 && cb * rateP < 256 ))
                     {cr = (int) (Color.red(p) * rateP);
                     cg = (int) (Color.green(p) * rateP);
                     cb = (int) (Color.blue(p) * rateP);
                    } else {
                        // scale so that the brightest channel reaches 255
                        double rateI = 255.0/Math.max(cr,Math.max(cb,cg));
                        cr = (int) (Color.red(p) * rateI);
                        cg = (int) (Color.green(p) * rateI);
                        cb = (int) (Color.blue(p) * rateI);
                    }
                }
                // Alpha is copied unchanged. A pixel that fails the test keeps its original
                // channels.
                resultBitmapI.setPixel(x, y, Color.argb(alpha, cr, cg, cb));
            }

        }
        return resultBitmapI;
    }
    // Like ImProcessing, but paints every pixel outside the selection with a fixed background colour
    private Bitmap ImProcessingRemoveBackGround(Bitmap bitm)
    {
        // Uses 0.6 instead of 0.7 and a limit of 255 instead of 256. Power 18 therefore gives 3.72
        // rather than 3.74.
        double rateP =0.2*(power+0.6);
        System.out.println("LowerThreshold = " + LowerThreshold);

        int width = bitm.getWidth();
        int height = bitm.getHeight();
        int cb=0;
        int cg=0;
        int cr=0;
        Bitmap resultBitmapI =Bitmap.createBitmap(width,height,bitm.getConfig());
        double v = vertical*height/25;

        double lft = left*width/100;
        double rt = right*width/100;
        double v2 = vertical2*height/25;
        System.out.println("verticalLimit = " + v);
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++) {
                int p = bitm.getPixel(x, y);
                int alpha = Color.alpha(p);
                cb = Color.blue(p);
                cg = Color.green(p);
                cr = Color.red(p);
                if (cr <LowerThreshold && cb <LowerThreshold && cg <LowerThreshold && y>  v -2 && ( y<(height-v2 +1)) &&( (width-x)> lft -2 ) && x >  rt -2 )
                {

                    if ((cr * rateP < 255 && cg * rateP < 255 && cb * rateP < 255 ))
                    {   cr = (int) (Color.red(p) * rateP);
                        cg = (int) (Color.green(p) * rateP);
                        cb = (int) (Color.blue(p) * rateP);
                    } else {
                        double rateI = 255.0/Math.max(cr,Math.max(cb,cg));
                        cr = (int) (Color.red(p) * rateI);
                        cg = (int) (Color.green(p) * rateI);
                        cb = (int) (Color.blue(p) * rateI);
                    }
                }


                else
                {
                    // This branch also catches in-band pixels that are not dark. Only dark pixels
                    // inside the band keep their own, brightened colour, and every other pixel
                    // gets (100,200,200) with its alpha kept.
                    cr=100;
                    cg=200;
                    cb=200;
                }
                resultBitmapI.setPixel(x, y, Color.argb(alpha, cr, cg, cb));
            }

        }
        return resultBitmapI;
    }
    private void ProcessingMessage()
    {
        text_view_Process = findViewById(R.id.Process);
        text_view_Process.setText("Processing... /n Please wait...");
    }
    private void ProcessingMessageRemove()
    {
        text_view_Process = findViewById(R.id.Process);
        text_view_Process.setText("" );
    }
    /**
     * Decodes the current source again at about the view's size and shows it. This drops the
     * processed preview but leaves the slider fields unchanged. The sample size is the smaller of
     * the two ratios: a 4000x3000 photo in a 1000x1200 view gives min(4, 2) = 2.
     */
    private Bitmap ResetPic ()
    {
        int targetW = imageView2.getWidth();
        int targetH = imageView2.getHeight();
        BitmapFactory.Options bmOptionss = new BitmapFactory.Options();
        bmOptionss.inJustDecodeBounds = true;
        if (ReqCode==REQUEST_IMAGE_CAPTURE) {
            BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptionss);
        }
        else
        {
            BitmapFactory.decodeFile(mCurrentPhotoPathI, bmOptionss);
        }
        int photoW = bmOptionss.outWidth;
        int photoH = bmOptionss.outHeight;
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        bmOptionss.inJustDecodeBounds = false;
        bmOptionss.inSampleSize = scaleFactor;
        bmOptionss.inPurgeable = true;
        if (ReqCode==REQUEST_IMAGE_CAPTURE) {
            mCurrentPhotoPathII = mCurrentPhotoPath;
        }
        else
        {
            mCurrentPhotoPathII = mCurrentPhotoPathI;
        }
        Bitmap bitm = BitmapFactory.decodeFile(mCurrentPhotoPathII, bmOptionss);
        Bitmap orientedBitmap = ExifUtil.rotateBitmap(mCurrentPhotoPathII, bitm);
        imageView2.setImageBitmap(orientedBitmap);
        System.out.println("LowerThreshold = " + LowerThreshold);


        imageView2.setImageBitmap(orientedBitmap);


        System.out.println("power = " + power);
        return orientedBitmap;
    }
    /**
     * Path actually decoded. Before each decode it is copied from mCurrentPhotoPath or
     * mCurrentPhotoPathI according to ReqCode.
     */
    String mCurrentPhotoPathII;
    /**
     * Reads the image bounds once, then decodes the same file four times with one Options object,
     * changing only inSampleSize. The four results go to orientedBitmapII,
     * orientedBitmapIIMidSize, HighSizeImage and HighResImage, and each passes through
     * ExifUtil.rotateBitmap with the path. It sets sampleInit first, so later handlers skip
     * calling it again.
     */
    private void ReduceSize ()
    {
        sampleInit=true;
        int targetW = imageView2.getWidth();
        int targetH = imageView2.getHeight();
        BitmapFactory.Options bmOptionss = new BitmapFactory.Options();
        bmOptionss.inJustDecodeBounds = true;

        if (ReqCode==REQUEST_IMAGE_CAPTURE) {
            BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptionss);
        }
        else
        {
            BitmapFactory.decodeFile(mCurrentPhotoPathI, bmOptionss);
        }
        int photoW = bmOptionss.outWidth;
        int photoH = bmOptionss.outHeight;
        int targetpx = Math.max(photoW,photoH);
        /**Tiny*/
        int scaleFactor = 4;
        // A view whose long side is under 700 pixels aims at about 50 pixels; this includes a view
        // not laid out yet, which reports 0. A larger view aims at about 150 pixels. A 4000x3000
        // photo in a 1080x1440 view gives max(26, 20) = 26.
        if(Math.max(targetW,targetH) < 700 && targetpx > 50  )
        {
             int sizei = 50;
             scaleFactor =  Math.max(photoW / sizei, photoH / sizei);

        }
        else if ((targetpx > 150  ) )
        {
            int sizeb = 150;
            scaleFactor = Math.max(photoW / sizeb, photoH / sizeb);
        }

        bmOptionss.inJustDecodeBounds = false;
        // One is added, so that example decodes with sample size 27. A photo too small for either
        // branch keeps 4 and decodes with 5.
        bmOptionss.inSampleSize = scaleFactor + 1;
        text_view3 = findViewById(R.id.tx);
        bmOptionss.inPurgeable = true;
        if (ReqCode==REQUEST_IMAGE_CAPTURE) {
            mCurrentPhotoPathII = mCurrentPhotoPath;
        }
        else
        {
            mCurrentPhotoPathII = mCurrentPhotoPathI;
        }
        Bitmap bitm = BitmapFactory.decodeFile(mCurrentPhotoPathII, bmOptionss);


        orientedBitmapII = ExifUtil.rotateBitmap(mCurrentPhotoPathII, bitm);

        /*MidSize*/
        if(Math.max(targetW,targetH) < 700 && targetpx > 250  )
        {
            int midsizei = 250;
            scaleFactor =  Math.max(photoW / midsizei, photoH / midsizei);

        }
        else if ((targetpx > 400  ) )
        {
            int midsizeb = 400;
            scaleFactor =  Math.max(photoW / midsizeb, photoH / midsizeb);
        }
        else
            {
                scaleFactor=2;
            }

        bmOptionss.inSampleSize = scaleFactor;
        bmOptionss.inPurgeable = true;
        if (ReqCode==REQUEST_IMAGE_CAPTURE) {
            mCurrentPhotoPathII = mCurrentPhotoPath;
        }
        else
        {
            mCurrentPhotoPathII = mCurrentPhotoPathI;
        }

        Bitmap midbitm = BitmapFactory.decodeFile(mCurrentPhotoPathII, bmOptionss);
        orientedBitmapIIMidSize = ExifUtil.rotateBitmap(mCurrentPhotoPathII, midbitm);

 /*HighHighSize  **/
        if (targetpx > 500 ) // limiting size to 700 for processing
        {
            int sizel = 700;
            scaleFactor =  Math.max(photoW / sizel, photoH / sizel);
        }
        else
        {
            scaleFactor = 2;
        }

        bmOptionss.inSampleSize = scaleFactor;
        bmOptionss.inPurgeable = true;
        if (ReqCode==REQUEST_IMAGE_CAPTURE) {
            mCurrentPhotoPathII = mCurrentPhotoPath;
        }
        else
        {
            mCurrentPhotoPathII = mCurrentPhotoPathI;
        }
        midbitm = BitmapFactory.decodeFile(mCurrentPhotoPathII, bmOptionss);
        HighSizeImage = ExifUtil.rotateBitmap(mCurrentPhotoPathII, midbitm);

        // Aims at about 1200 pixels. The example gives max(3, 2) = 3, about 1333x1000. A long side
        // of up to 1200 decodes at full size.
        if (targetpx > 1200  )
        {
            scaleFactor =  Math.max(photoW / 1200, photoH / 1200);
        }
        else
        {
            scaleFactor = 1;
        }
        bmOptionss.inSampleSize = scaleFactor;
        bmOptionss.inPurgeable = true;
        if (ReqCode==REQUEST_IMAGE_CAPTURE) {
            mCurrentPhotoPathII = mCurrentPhotoPath;
        }
        else
        {
            mCurrentPhotoPathII = mCurrentPhotoPathI;
        }
        Bitmap bitmapHR = BitmapFactory.decodeFile(mCurrentPhotoPathII, bmOptionss);
        HighResImage = ExifUtil.rotateBitmap(mCurrentPhotoPathII, bitmapHR);
        // HighResImageRotated is the same object as HighResImage, not a copy.
        HighResImageRotated = HighResImage;
    }

    // sample
    private void ReduceSizeSample ()
    {
        sampleInit=true;
        int targetW = imageView2.getWidth();
        int targetH = imageView2.getHeight();
        BitmapFactory.Options bmOptionss = new BitmapFactory.Options();
        bmOptionss.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(),R.drawable.sample,bmOptionss);

        int photoW = bmOptionss.outWidth;
        int photoH = bmOptionss.outHeight;
        int targetpx = Math.max(photoW,photoH);
        /**Tiny*/
        int scaleFactor = 10;
        if(Math.max(targetW,targetH) < 700 && targetpx > 50  )
        {
            int sizei = 50;
            scaleFactor =  Math.max(photoW / sizei, photoH / sizei);

        }
        else if ((targetpx > 150  ) )
        {
            int sizeb = 150;
            scaleFactor = Math.max(photoW / sizeb, photoH / sizeb);
        }

        bmOptionss.inJustDecodeBounds = false;
        bmOptionss.inSampleSize = 11;
        Bitmap bitm = BitmapFactory.decodeResource(getResources(),R.drawable.sample,bmOptionss);

        orientedBitmapII = bitm;

        /*MidSize*/
        if(Math.max(targetW,targetH) < 700 && targetpx > 250  )
        {
            int midsizei = 250;
            scaleFactor =  Math.max(photoW / midsizei, photoH / midsizei);

        }
        else if ((targetpx > 400  ) )
        {
            int midsizeb = 400;
            scaleFactor =  Math.max(photoW / midsizeb, photoH / midsizeb);
        }

        bmOptionss.inJustDecodeBounds = false;
        bmOptionss.inSampleSize = 3;
        bmOptionss.inPurgeable = true;

        Bitmap midbitm = BitmapFactory.decodeResource(getResources(),R.drawable.sample,bmOptionss);
        orientedBitmapIIMidSize = midbitm;

 /*HighHighSize  **/
        if (targetpx > 500  )
        {
            int sizel = 500;
            scaleFactor =  Math.max(photoW / sizel, photoH / sizel);
        }
        bmOptionss.inSampleSize = 3;
        bmOptionss.inPurgeable = true;
        midbitm = BitmapFactory.decodeResource(getResources(),R.drawable.sample,bmOptionss);
        HighSizeImage = midbitm;

        if (targetpx > 1200  )
        {
            scaleFactor =  Math.max(photoW / 1200, photoH / 1200);
        }
        bmOptionss.inSampleSize = 1;
        bmOptionss.inPurgeable = true;
        Bitmap bitmapHR = BitmapFactory.decodeResource(getResources(),R.drawable.sample,bmOptionss);
        HighResImage = bitmapHR;
        HighResImageRotated = HighResImage;
    }
    /**
     * Asks for storage permission with code 1221 and sets up the rating prompt. It then shows the
     * sample and writes it to the cache as a JPEG, so ReduceSize can decode it from a file path
     * like any picked image. Last, it binds the six seek bars.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= 23)
        {
            //if permission has not been granted
            if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // Both branches request the same permission with 1221, so the rationale check does
                // not change the outcome.
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                { ActivityCompat.requestPermissions(MainActivity
                        .this, new
                        String[]{android.Manifest.permission
                        .WRITE_EXTERNAL_STORAGE }, 1221);
                }
                else
                {
                    ActivityCompat.requestPermissions(MainActivity.this, new
                            String[]{android.Manifest.permission
                            .WRITE_EXTERNAL_STORAGE}, 1221);
                }

            }
            else
            {
                System.out.println("Permission has already been granted");

            }
        }

        // RateThisApp.onCreate counts this launch. showRateDialogIfNeeded shows the dialog only
        // once the configured thresholds are met.
        RateThisApp.init(new RateThisApp.Config(1, 7));
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);

        imageView2= findViewById(R.id.imageView2);
        context = this;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Sample size 1 decodes the sample at full resolution.
        Bitmap bitm = BitmapFactory.decodeResource(getResources(), R.drawable.sample, options);
        imageView2.setImageBitmap(bitm);
        sample = bitm;

        File SaveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures/SunSetLab");
        SaveDir.mkdirs();

        imageFileName = "PerfectHorizonSample" ;
        String imgSaved =  imageFileName + ".jpg";
        file = new File(getCacheDir(), imgSaved);
        // Points the non-capture path at the cache copy. With ReqCode at 2, ReduceSize reads this
        // file until a capture or pick succeeds.
        mCurrentPhotoPathI = file.getAbsolutePath();
        imageView2.setImageBitmap(sample);
        // The cache folder needs no storage permission, so this write does not wait for the one
        // requested above; an IOException is only printed.
        try (FileOutputStream out = new FileOutputStream(mCurrentPhotoPathI)) {
            System.out.println("I am saving");
            sample.compress(Bitmap.CompressFormat.JPEG, 85, out);

        } catch (IOException e) {
            e.printStackTrace();
        }
        imageView2.setImageBitmap(sample);
        // The listeners are bound last because their handlers use imageView2, found above.
        seebbar();
        seebbar2();
        seebbarVerticalFunc();
        setSeebbarLeftFunc();
        seebbarRightFunc();
        seebbarVertical2Func();

    }
    /**
     * Starts the camera directly when storage permission is held. Otherwise it requests the
     * permission with code 123, and onRequestPermissionsResult starts the camera on a grant.
     */
    public void TakeButton(View v) {
            if (Build.VERSION.SDK_INT >= 23)
            {
                //if permission has not been granted
                if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    // The toast appears only when the system asks for a rationale, but the request
                    // is made either way.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        Toast.makeText(this, "Storage permission is needed", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(MainActivity
                            .this, new
                            String[]{android.Manifest.permission
                            .WRITE_EXTERNAL_STORAGE }, 123);
                }
                else
                {
                    System.out.println("Permission has already been granted");
                    dispatchTakePictureIntent();
                }
            }
            // Below API 23 the permission is granted at install.
            else dispatchTakePictureIntent();
    }
    /**
     * Opens a fixed web page in whichever app handles ACTION_VIEW. startActivity throws
     * ActivityNotFoundException if no app does.
     */
    public void FBV(View v) {
        Uri uri = Uri.parse("https://social.example/page");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void HelpV(View v) {
        Uri uri = Uri.parse("http://help.example/user-guide.html" );
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    /**
     * Same flow as TakeButton with code 124, ending in the gallery pick.
     */
    public void LoadButton(View v) {
        if (Build.VERSION.SDK_INT >= 23)
        {
            //if permission has not been granted
            if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    Toast.makeText(this, "Storage permission is needed", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(MainActivity
                        .this, new
                        String[]{android.Manifest.permission
                        .WRITE_EXTERNAL_STORAGE }, 124);
            }
            else
            {
                System.out.println("Permission has already been granted");
                dispatchLoadPictureIntent();
            }
        }
        else dispatchLoadPictureIntent();
    }
    /**
     * Runs the background pass on the mid-size decode. If nothing was decoded yet, ReduceSize
     * fills it first, so with the sample in use the pass works on the cached sample.
     */
    public void RemoveBackground(View v) {
        if (sampleInit == false) {
            ReduceSize();
        }
        if(orientedBitmapIIMidSize!=null) {
            Bitmap bitmB = ImProcessingRemoveBackGround(orientedBitmapIIMidSize);
            imageView2.setImageBitmap(bitmB);
        }else
        {
            Toast.makeText(this,"Pick an Image First",Toast.LENGTH_LONG);
        }

    }
    /**
     * While the sample is in use, it processes HighSizeImage and inserts it into MediaStore only,
     * under a timestamped title. Once a photo has been captured or picked, galleryAddPicLarge
     * processes the largest decode and also writes the SavePhotoPath file.
     */
    public void SaveButtonLarge(View v) {
        if (sampleInit == false) {
            ReduceSize();
        }
        if (startprogram) {
            Bitmap bitmB = ImProcessing(HighSizeImage);
            // Overwrites imageFileName, and later saves use this title until createImageFile runs
            // again.
            imageFileName = "PerfectHorizon"+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg" ;
            MediaStore.Images.Media.insertImage(getContentResolver(), bitmB, imageFileName, "PerfectHorizonSample");
            Toast toast = Toast.makeText(this, "Done: Image Saved in Gallery", Toast.LENGTH_SHORT);
            toast.show();
            imageView2.setImageBitmap(bitmB);

        }

        if (!startprogram && orientedBitmapIIMidSize!=null) {


            if (galleryAddPicLarge())
                Toast.makeText(this, "Done: Image Saved in Gallery and SunSetLab Folder", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, "Could not save file", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this,"Pick an Image First",Toast.LENGTH_LONG);
        }
    }

    public void DonateButton(View v) {

        Uri uri = Uri.parse("http://donate.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

    }
    /**
     * With the sample in use, the full-resolution sample comes back. Otherwise ResetPic decodes
     * the captured or picked photo again. Neither path touches the slider fields, so the next
     * slider move reapplies the processing.
     */
    public void ResetButton(View v) {

        if(startprogram==true) {
            imageView2.setImageBitmap(sample);

        }
        if (!startprogram && orientedBitmapIIMidSize!=null) {
            ResetPic ();
            Toast.makeText(this,"Image Reset",Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this,"Pick an Image First",Toast.LENGTH_LONG);
        }
    }
    /**
     * Applies the current settings to the decode of about 700 pixels, which gives a sharper
     * preview than the slider passes. In sample mode, ReduceSize runs first on every press and
     * refills all four bitmaps from the cached sample.
     */
    public void  SetButton(View v){
        if (startprogram) {
            ReduceSize ();
            Bitmap bitmB = ImProcessing(HighSizeImage);
            imageView2.setImageBitmap(bitmB);

        }
        if (!startprogram && orientedBitmapIIMidSize!=null) {
            Bitmap bitmB = ImProcessing(HighSizeImage);
            imageView2.setImageBitmap(bitmB);
        }
        else
        {
            Toast.makeText(this,"Pick an Image First",Toast.LENGTH_LONG);
        }
    }
}
