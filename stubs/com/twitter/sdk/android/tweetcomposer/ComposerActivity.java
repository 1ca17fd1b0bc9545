/*
 * Stand-in for Twitter Kit for Android (not served here; its sign-in and tweet screens are not
 * rebuilt). See the README.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

/**
 * The tweet screen; its Builder's intent carries the extras "session", "text" and "image".
 */
public class ComposerActivity extends Activity
{
    public static class Builder
    {
        private final Intent intent;

        public Builder(Context context)
        {
            intent = new Intent(context, ComposerActivity.class);
        }

        public Builder session(TwitterSession session)
        {
            intent.putExtra("session", session);
            return this;
        }

        public Builder image(Uri image)
        {
            intent.putExtra("image", image);
            return this;
        }

        public Builder text(String text)
        {
            intent.putExtra("text", text);
            return this;
        }

        public Intent createIntent()
        {
            // This stub allows a missing session; Twitter Kit throws IllegalStateException.
            return intent;
        }
    }
}
