/*
 * Stand-in for Twitter Kit for Android (not served here; its sign-in and tweet screens are not
 * rebuilt). See the README.
 */
package com.twitter.sdk.android.core;

import java.io.Serializable;

public class TwitterAuthToken implements Serializable
{
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret)
    {
        this.token = token;
        this.secret = secret;
    }
}
