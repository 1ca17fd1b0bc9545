/*
 * Stand-in for the Facebook Android SDK (not served here; its sign-in and share screens and the
 * Graph server are not rebuilt). See the README.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent
{
    private String quote;
    private Uri contentUrl;
    private ShareHashtag shareHashtag;

    public String getQuote()
    {
        return quote;
    }

    public Uri getContentUrl()
    {
        return contentUrl;
    }

    public ShareHashtag getShareHashtag()
    {
        return shareHashtag;
    }

    public static class Builder
    {
        private final ShareLinkContent built = new ShareLinkContent();

        public Builder setQuote(String quote)
        {
            built.quote = quote;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl)
        {
            built.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag)
        {
            built.shareHashtag = shareHashtag;
            return this;
        }

        public ShareLinkContent build()
        {
            return built;
        }
    }
}
