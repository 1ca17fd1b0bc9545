/*
 * Stand-in for the Facebook Android SDK (not served here; its sign-in and share screens and the
 * Graph server are not rebuilt). See the README.
 */
package com.facebook;

public interface FacebookCallback<RESULT>
{
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
