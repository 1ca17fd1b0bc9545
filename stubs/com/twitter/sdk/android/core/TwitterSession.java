/*
 * Stand-in for Twitter Kit for Android (not served here; its sign-in and tweet screens are not
 * rebuilt). See the README.
 */
package com.twitter.sdk.android.core;

import java.io.Serializable;

public class TwitterSession implements Serializable
{
    private final TwitterAuthToken authToken;
    private final long userId;
    private final String userName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName)
    {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserName()
    {
        return userName;
    }
}
