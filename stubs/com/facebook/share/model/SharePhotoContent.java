/*
 * Stand-in for the Facebook Android SDK (not served here; its sign-in and share screens and the
 * Graph server are not rebuilt). See the README.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent
{
    private final List<SharePhoto> photos = new ArrayList<>();

    public List<SharePhoto> getPhotos()
    {
        return photos;
    }

    public static class Builder
    {
        private final SharePhotoContent built = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo)
        {
            built.photos.add(photo);
            return this;
        }

        public SharePhotoContent build()
        {
            return built;
        }
    }
}
