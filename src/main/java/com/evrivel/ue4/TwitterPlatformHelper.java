/*
 * Connects native game code to the Twitter SDK for login, logout and composing tweets with
 * optional bundled images. Login and Share both go through TwitterAuthClient.authorize, whose
 * callbacks fire only after the activity forwards the matching result to onActivityResult. If
 * there is no session, Share logs in first and then calls itself again. It then starts the tweet
 * composer with "title link" as text and, when pictureName is given, an image copied from the
 * assets.
 */
package com.evrivel.ue4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class TwitterPlatformHelper
{
    // global activity pointer
    public GameActivity MainActivity = null;

    /**
     * Created once in the constructor and reused by every login; its request code filters
     * onActivityResult.
     */
    private TwitterAuthClient AuthClient = null;

    public TwitterPlatformHelper()
    {
        // GameActivity.Get() must return the activity; the helper registers itself as
        // TwitterPlatformHelperInstance before the SDK is initialized.
        MainActivity = GameActivity.Get();
        MainActivity.TwitterPlatformHelperInstance = this;

        // Initialised twice; only the first call takes effect, so it is the one with the explicit
        // config that supplies auth keys and debug logging.
        Twitter.initialize(new TwitterConfig.Builder(MainActivity.getApplicationContext())
                .logger(new DefaultLogger())

                .twitterAuthConfig(new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET"))
                .debug(true)
                        .build());

        Twitter.initialize(MainActivity.getApplicationContext());

        AuthClient = new TwitterAuthClient();

        GameActivity.Log.debug("Twitter - initialization result - " + (AuthClient != null));
    }

    /**
     * Logged in means the SDK's session manager holds an active session; the result is also logged
     * on each call.
     */
    public boolean IsLoggedIn()
    {
        boolean loggedIn = false;

        if (TwitterCore.getInstance() != null)
        {
            loggedIn = TwitterCore.getInstance().getSessionManager().getActiveSession() != null;
        }

        GameActivity.Log.debug("Twitter - IsLoggedIn - " + loggedIn);

        return loggedIn;
    }

    /*
        Twitter login
     */
    public void Login()
    {
        // Reports the outcome through NativeLoginComplete as true or false; nothing is reported if
        // AuthClient is null.
        GameActivity.Log.debug("Twitter - login");

        if (AuthClient != null)
        {
            AuthClient.authorize(MainActivity, new Callback<TwitterSession>()
            {
                @Override
                public void failure(TwitterException e)
                {
                    GameActivity.Log.debug("Twitter - login failure - " + e.getMessage());

                    NativeLoginComplete(false);
                }

                @Override
                public void success(Result<TwitterSession> result)
                {
                    GameActivity.Log.debug("Twitter - login successful");

                    NativeLoginComplete(true);
                }
            });
        }
    }

    /**
     * Runs the same authorization as Login with a caller-supplied callback, so Share can resume
     * after login instead of notifying native code; a null callback starts nothing.
     */
    protected void LoginProtected(Callback<TwitterSession> loginCallback)
    {
        GameActivity.Log.debug("Twitter - login protected");

        if (AuthClient != null && loginCallback != null)
        {
            AuthClient.authorize(MainActivity, loginCallback);
        }
    }

    /*
        Log out twitter. No popup will be showed
     */
    public void Logout()
    {
        // Clears the active session without any UI; unlike Login, no native callback reports
        // completion.
        GameActivity.Log.debug("Twitter - logout");

        if (IsLoggedIn())
        {
            SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();

            if (sessionManager != null)
            {
                sessionManager.clearActiveSession();
            }
        }
    }

    /**
     ALLOWED FROM JAVA SIDE CALBACKS
     */
    public native void NativeLoginComplete(boolean loggedIn);

    /**
     * Called in this file only when the login started by Share fails.
     */
    public native void NativeShareComplete(boolean shared);
    /**
     END ALLOWED FROM JAVA SIDE CALBACKS
     */

    public void OnCreate(Activity activity)
    {

    }

    /**
     * The lifecycle hooks are empty; nothing here reacts to activity state changes.
     */
    public void OnDestroy(Activity activity)
    {

    }

    public void OnPause(Activity activity)
    {

    }

    public void OnResume(Activity activity)
    {

    }

    public void OnStart(Activity activity)
    {

    }

    public void OnStop(Activity activity)
    {

    }

    /**
     * pictureName names a PNG under the assets images folder, given without its extension; an
     * empty name shares text only, and it must not be null.
     */
    public void Share(String title, String link, String pictureName)
    {
        GameActivity.Log.debug("Twitter - Share");

        if (!IsLoggedIn())
        {
            LoginProtected(new Callback<TwitterSession>()
            {
                @Override
                public void failure(TwitterException e)
                {
                    GameActivity.Log.debug("Twitter - login protected failure - " + e.getMessage());

                    NativeShareComplete(false);
                }

                @Override
                public void success(Result<TwitterSession> result)
                {
                    GameActivity.Log.debug("Twitter - login protected successful");

                    // Re-enters Share with the same arguments; with the new session active,
                    // IsLoggedIn passes and the composer branch runs.
                    Share(title, link, pictureName);
                }
            });
        }
        else
        {
            Context context = MainActivity.getApplicationContext();

            Uri uri = null;

            try
            {
                if (!pictureName.isEmpty())
                {
                    //work in app specific dir
                    File target_cache_dir = new File(context.getFilesDir(), "images");

                    File target_file = new File(target_cache_dir, pictureName);
                    // The asset is copied only when the file is absent, so later shares reuse it:
                    // "logo" is read from images/logo.png and written as images/logo in the files
                    // dir, with no extension.
                    if (!target_file.exists())
                    {
                        // copy the bundled asset into the files dir once
                        FileInputStream ims = context.getAssets().openFd("images/" + pictureName + ".png").createInputStream();
                        int size = ims.available();
                        byte[] buffer = new byte[size];
                        ims.read(buffer,0,buffer.length);
                        ims.close();

                        target_cache_dir.mkdirs();

                        target_file.createNewFile();

                        FileOutputStream out = new FileOutputStream(target_file);
                        out.write(buffer,0,buffer.length);
                        out.close();
                    }

                    //share as FILE
                    uri = Uri.fromFile(target_file);
                }
            }
            catch (IOException e)
            {
                // A failed copy drops the image and falls through to a text-only tweet rather than
                // ending the share.
                GameActivity.Log.debug("Twitter - error " + e.getMessage());

                uri = null;
            }

            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();

            final Intent intent;

            if (uri == null)
            {
                // The text joins title and link with one space: title "Play" and link "L" give
                // "Play L".
                intent = new ComposerActivity.Builder(context)
                        .session(session)
                        .text(title + " " + link)
                        .createIntent();
            }
            else
            {
                intent = new ComposerActivity.Builder(context)
                        .session(session)
                        .image(uri)
                        .text(title + " " + link)
                        .createIntent();
            }

            // Grants the started activity read access to the image URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setExtrasClassLoader(ComposerActivity.class.getClassLoader());

            MainActivity.startActivity(intent);

        }
    }

    /**
     * Only results with AuthClient's request code are passed on; this completes authorize and
     * fires the Login or LoginProtected callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (AuthClient != null && requestCode == AuthClient.getRequestCode())
        {
            GameActivity.Log.debug("Twitter - onActivityResult - req - " + requestCode + " res - " + resultCode);
            AuthClient.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
