/*
 * Stand-in for Twitter Kit for Android (not served here; its sign-in and tweet screens are not
 * rebuilt). See the README.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter
{
    public static void initialize(Context context)
    {
        initialize(new TwitterConfig.Builder(context).build());
    }

    public static void initialize(TwitterConfig config)
    {
        // Only the first call sets Twitter up; later calls change nothing.
        if (TwitterCore.initialize(config.authConfig) && config.debug && config.logger != null)
        {
            config.logger.d("Twitter", "initialized with consumer key " + (config.authConfig == null ? null : config.authConfig.consumerKey));
        }
    }
}
