/*
 * Stand-in for Twitter Kit for Android (not served here; its sign-in and tweet screens are not
 * rebuilt). See the README.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger
{
    public void d(String tag, String text)
    {
        Log.d(tag, text);
    }
}
