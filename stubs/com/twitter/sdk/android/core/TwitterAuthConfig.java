/*
 * Stand-in for Twitter Kit for Android (not served here; its sign-in and tweet screens are not
 * rebuilt). See the README.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig
{
    final String consumerKey;
    final String consumerSecret;

    /**
     * This stub allows a null key or secret; Twitter Kit throws IllegalArgumentException.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret)
    {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey()
    {
        return consumerKey;
    }
}
