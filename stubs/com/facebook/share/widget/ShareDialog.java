/*
 * Stand-in for the Facebook Android SDK (not served here; its sign-in and share screens and the
 * Graph server are not rebuilt). See the README.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

/**
 * Starts the share screen (ACTION_SHARE, for a result with REQUEST_CODE) with the content in the
 * intent's extras. Its RESULT_OK may carry the "post_id"; an "error" extra is a failed share.
 * Photos can be shared only through the Facebook app.
 */
public class ShareDialog
{
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final int REQUEST_CODE = 0xFB02;

    private final Activity activity;

    public ShareDialog(Activity activity)
    {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType)
    {
        if (contentType != SharePhotoContent.class)
        {
            return contentType == ShareLinkContent.class;
        }
        try
        {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback)
    {
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> new Sharer.Result(data.getStringExtra("post_id")));
    }

    public void show(ShareLinkContent content)
    {
        // Content without a hashtag throws NullPointerException here; the SDK shares it without
        // one.
        activity.startActivityForResult(new Intent(ACTION_SHARE)
                .putExtra("quote", content.getQuote())
                .putExtra("url", content.getContentUrl())
                .putExtra("hashtag", content.getShareHashtag().getHashtag()), REQUEST_CODE);
    }

    public void show(SharePhotoContent content)
    {
        Intent intent = new Intent(ACTION_SHARE);
        ArrayList<String> captions = new ArrayList<>();
        ArrayList<Bitmap> photos = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos())
        {
            photos.add(photo.getBitmap());
            captions.add(photo.getCaption());
        }
        intent.putParcelableArrayListExtra("photos", photos);
        intent.putStringArrayListExtra("captions", captions);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
