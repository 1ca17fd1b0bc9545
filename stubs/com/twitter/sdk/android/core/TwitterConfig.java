/*
 * Stand-in for Twitter Kit for Android (not served here; its sign-in and tweet screens are not
 * rebuilt). See the README.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig
{
    DefaultLogger logger = null;
    TwitterAuthConfig authConfig = null;
    boolean debug = false;

    public static class Builder
    {
        private final TwitterConfig built;

        public Builder(Context context)
        {
            built = new TwitterConfig();
        }

        public Builder logger(DefaultLogger logger)
        {
            built.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig)
        {
            built.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug)
        {
            built.debug = debug;
            return this;
        }

        public TwitterConfig build()
        {
            return built;
        }
    }
}
