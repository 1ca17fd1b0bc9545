/*
 * Stand-in for the Facebook Android SDK (not served here; its sign-in and share screens and the
 * Graph server are not rebuilt). See the README.
 */
package com.facebook;

public class FacebookException extends RuntimeException
{
    public FacebookException(String message)
    {
        super(message);
    }
}
