/*
 * Stand-in for the Facebook Android SDK (not served here; its sign-in and share screens and the
 * Graph server are not rebuilt). See the README.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
    private static Context applicationContext = null;

    public static void sdkInitialize(Context context)
    {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized()
    {
        return applicationContext != null;
    }

    public static Context getApplicationContext()
    {
        return applicationContext;
    }
}
