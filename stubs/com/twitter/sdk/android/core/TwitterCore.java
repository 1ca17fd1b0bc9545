/*
 * Stand-in for Twitter Kit for Android (not served here; its sign-in and tweet screens are not
 * rebuilt). See the README.
 */
package com.twitter.sdk.android.core;

public class TwitterCore
{
    private static TwitterCore instance = null;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    private final TwitterAuthConfig authConfig;

    private TwitterCore(TwitterAuthConfig authConfig)
    {
        this.authConfig = authConfig;
    }

    static synchronized boolean initialize(TwitterAuthConfig authConfig)
    {
        if (instance != null)
        {
            return false;
        }
        instance = new TwitterCore(authConfig);
        return true;
    }

    public TwitterAuthConfig getAuthConfig()
    {
        return authConfig;
    }

    public static TwitterCore getInstance()
    {
        // This stub returns null before initialize, where Twitter Kit throws
        // IllegalStateException.
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager()
    {
        return sessionManager;
    }
}
