/*
 * Stand-in for the Facebook Android SDK (not served here; its sign-in and share screens and the
 * Graph server are not rebuilt). See the README.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
    final AccessToken accessToken;

    public LoginResult(AccessToken accessToken)
    {
        this.accessToken = accessToken;
    }
}
