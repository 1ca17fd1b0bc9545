/*
 * Stand-in for the Facebook Android SDK (not served here; its sign-in and share screens and the
 * Graph server are not rebuilt). See the README.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto
{
    private Bitmap bitmap;
    /**
     * Never read here; the SDK exposes getUserGenerated().
     */
    private boolean userGenerated;
    private String caption;

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public String getCaption()
    {
        return caption;
    }

    public static class Builder
    {
        private final SharePhoto built = new SharePhoto();

        public Builder setBitmap(Bitmap bitmap)
        {
            built.bitmap = bitmap;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated)
        {
            built.userGenerated = userGenerated;
            return this;
        }

        public Builder setCaption(String caption)
        {
            built.caption = caption;
            return this;
        }

        public SharePhoto build()
        {
            return built;
        }
    }
}
