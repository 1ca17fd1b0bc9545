/*
 * Stand-in for Twitter Kit for Android (not served here; its sign-in and tweet screens are not
 * rebuilt). See the README.
 */
package com.twitter.sdk.android.core;

public class Result<T>
{
    public final T data;

    public Result(T data)
    {
        this.data = data;
    }
}
