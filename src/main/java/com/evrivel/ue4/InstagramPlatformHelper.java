/*
 * Saves a raw pixel buffer as a PNG in the app's private files directory and hands it to the
 * Instagram app through an ACTION_SEND intent with a FileProvider content URI. When no activity
 * accepts that intent, the Instagram store page opens instead. ImageFile holds the file until
 * onActivityResult sees the share request code and deletes it, so activity results must be
 * forwarded here.
 */
package com.evrivel.ue4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class InstagramPlatformHelper
{
    // global activity pointer and info
    private GameActivity MainActivity = null;

    /** Temporary image file shared with Instagram */
    private File ImageFile = null;

    // Intent Codes
    private static final int INSTAGRAM_SHARE_CODE = 6969;

    /**
     * Constructor
     */
    public InstagramPlatformHelper()
    {
        // GameActivity.Get() must return the activity here; the helper registers itself there as
        // InstagramPlatformHelperInstance.
        MainActivity = GameActivity.Get();
        MainActivity.InstagramPlatformHelperInstance = this;
    }

    public void OnCreate(Activity activity)
    {

    }

    public void OnDestroy(Activity activity)
    {

    }

    public void OnPause(Activity activity)
    {

    }

    public void OnResume(Activity activity)
    {

    }

    public void OnStart(Activity activity)
    {

    }

    public void OnStop(Activity activity)
    {

    }
    /**
     * imagedata holds one packed ARGB int per pixel, row by row, and needs at least width*height
     * entries: a 2x3 image needs 6 ints, or createBitmap throws.
     */
    public void ShareContent(int imagedata[], int width, int height)
    {
        //perm save to temp file and pass to instagram share intent
        GameActivity.Log.debug("INSTAGRAM:JAVA: Received image data: " + imagedata.length + " bytes");

        Context context = MainActivity.getApplicationContext();
        Uri uri = null;

        //decode image
        try {
            Bitmap bitmapimage;
            bitmapimage = Bitmap.createBitmap(imagedata, width, height, Bitmap.Config.ARGB_8888);

            //work in app specific dir
            File target_cache_dir = new File(context.getFilesDir(), "images");

            // The same name is reused on each call, so a new share overwrites the previous file;
            // createNewFile just returns false when the file already exists.
            ImageFile = new File(target_cache_dir, "share_image.png");

            target_cache_dir.mkdirs();

            ImageFile.createNewFile();

            try (FileOutputStream image_out_stream = new FileOutputStream(ImageFile))
            {
                bitmapimage.compress(Bitmap.CompressFormat.PNG, 100, image_out_stream);
                image_out_stream.flush();
            }

            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws instead of returning a URI.
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", ImageFile);

        } catch (IOException e) {
            GameActivity.Log.debug("INSTAGRAM:JAVA:ERROR: " + e.getMessage());
        }

        if ( uri != null )
        {
            GameActivity.Log.debug("INSTAGRAM:JAVA: sharing image by URI: " + uri.toString());

            try{

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setPackage("com.instagram.android");
                intent.setType("image/*");
                intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                // Lets Instagram read the content URI, which it could not otherwise open from this
                // app's private storage.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // resolveActivity returns null when no Instagram activity can take the intent; the
                // store listing is then started without a request code, so no cleanup result
                // follows.
                if ( MainActivity.getPackageManager().resolveActivity(intent, 0) != null ) {
                    MainActivity.startActivityForResult(intent, INSTAGRAM_SHARE_CODE);
                } else {
                    final Intent intentStore = new Intent(Intent.ACTION_VIEW);
                    intentStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentStore.setData(Uri.parse("market://details?id=com.instagram.android"));
                    MainActivity.startActivity(intentStore);
                }

            } catch(Exception e){
                GameActivity.Log.debug("INSTAGRAM:JAVA:ERROR: " + e.getMessage());
            }
        } else {
            GameActivity.Log.debug("INSTAGRAM:JAVA:ERROR: Unable to share image");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch( requestCode )
        {
            case INSTAGRAM_SHARE_CODE:
                // Deletes the shared file once Instagram returns, whatever the result code; other
                // request codes are ignored.
                if ( ImageFile != null ) {
                    ImageFile.delete();
                    ImageFile = null;
                }
                break;
        }
    }
}
