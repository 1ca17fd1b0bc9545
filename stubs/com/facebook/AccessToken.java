/*
 * Stand-in for the Facebook Android SDK (not served here; its sign-in and share screens and the
 * Graph server are not rebuilt). See the README.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * A sign-in's token, with the user's Graph data that the sign-in screen handed back.
 */
public class AccessToken
{
    private static AccessToken current = null;

    private final String token;
    private final String userId;
    private final long expires;
    final JSONObject userData;

    public AccessToken(String token, String userId, long expires, JSONObject userData)
    {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
        this.userData = userData;
    }

    public static AccessToken getCurrentAccessToken()
    {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token)
    {
        // Kept in memory only; the SDK also persists the token.
        current = token;
    }

    public String getToken()
    {
        return token;
    }

    public String getUserId()
    {
        return userId;
    }

    public boolean isExpired()
    {
        return System.currentTimeMillis() >= expires;
    }
}
