/*
 * Stand-in for Twitter Kit for Android (not served here; its sign-in and tweet screens are not
 * rebuilt). See the README.
 */
package com.twitter.sdk.android.core;

public class TwitterCore
{
    private static TwitterCore instance = null;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    static synchronized void initialize()
    {
        if (instance == null)
        {
            instance = new TwitterCore();
        }
    }

    public static TwitterCore getInstance()
    {
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager()
    {
        return sessionManager;
    }
}
