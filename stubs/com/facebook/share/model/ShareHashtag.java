/*
 * Stand-in for the Facebook Android SDK (not served here; its sign-in and share screens and the
 * Graph server are not rebuilt). See the README.
 */
package com.facebook.share.model;

public class ShareHashtag
{
    private String hashtag;

    public String getHashtag()
    {
        return hashtag;
    }

    public static class Builder
    {
        private final ShareHashtag built = new ShareHashtag();

        public Builder setHashtag(String hashtag)
        {
            built.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build()
        {
            return built;
        }
    }
}
