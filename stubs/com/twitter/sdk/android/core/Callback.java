/*
 * Stand-in for Twitter Kit for Android (not served here; its sign-in and tweet screens are not
 * rebuilt). See the README.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T>
{
    /**
     * Unlike Twitter Kit's Result, this carries no HTTP response.
     */
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
