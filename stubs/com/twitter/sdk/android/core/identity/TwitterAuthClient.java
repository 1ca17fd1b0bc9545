/*
 * Stand-in for Twitter Kit for Android (not served here; its sign-in and tweet screens are not
 * rebuilt). See the README.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Starts the sign-in screen (ACTION_AUTHORIZE with the app's "consumer_key", for a result with
 * getRequestCode()). Its RESULT_OK
 * carries the extras "token", "secret", "user_id" (a long) and "user_name".
 */
public class TwitterAuthClient
{
    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.AUTHORIZE";

    private Callback<TwitterSession> pending = null;

    public int getRequestCode()
    {
        return 0x7A01;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback)
    {
        // A second call replaces the pending callback; Twitter Kit instead fails the new one as
        // already in progress.
        pending = callback;
        TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE).putExtra("consumer_key", authConfig == null ? null : authConfig.getConsumerKey()), getRequestCode());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (callback == null || requestCode != getRequestCode())
        {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("token") && data.hasExtra("secret"))
        {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret")),
                    data.getLongExtra("user_id", 0), data.getStringExtra("user_name"));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        }
        else
        {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}
