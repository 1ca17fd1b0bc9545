/*
 * Stand-in for Twitter Kit for Android (not served here; its sign-in and tweet screens are not
 * rebuilt). See the README.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T>
{
    private T activeSession = null;

    public synchronized T getActiveSession()
    {
        return activeSession;
    }

    /**
     * This stub keeps the session in memory only, whereas Twitter Kit persists it.
     */
    public synchronized void setActiveSession(T session)
    {
        activeSession = session;
    }

    public synchronized void clearActiveSession()
    {
        activeSession = null;
    }
}
