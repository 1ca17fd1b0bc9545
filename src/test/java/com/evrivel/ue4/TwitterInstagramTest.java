/*
 * These Robolectric tests cover the Twitter and Instagram helpers that the activity creates,
 * recording Twitter's native callbacks. Each test starts the activity and logs out of Twitter.
 * Sign-in is answered through the activity shadow with a session or a cancel, and tweets are
 * checked through the composer intent. Instagram sharing is checked through either the store page
 * or a start-for-result carrying a file provider URI.
 */
package com.evrivel.ue4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.Twitter.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwitterInstagramTest
{
    private GameActivity game;
    private TwitterPlatformHelper twitter;

    @Before
    public void launch()
    {
        Engine.calls.clear();
        game = Robolectric.setupActivity(GameActivity.class);
        twitter = game.TwitterPlatformHelperInstance;
        twitter.Logout();
    }

    /** Answers the sign-in screen, as it would: with a session when allowed, canceled otherwise. */
    private void signIn(boolean allow)
    {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(TwitterAuthClient.ACTION_AUTHORIZE, started.intent.getAction());
        assertEquals("YOUR_TWITTER_CONSUMER_KEY", started.intent.getStringExtra("consumer_key"));
        assertEquals(new TwitterAuthClient().getRequestCode(), started.requestCode);
        Intent session = new Intent().putExtra("token", "tk").putExtra("secret", "sc").putExtra("user_id", 7L).putExtra("user_name", "max");
        shadowOf(game).receiveResult(started.intent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, allow ? session : null);
    }

    private Intent tweet(String pictureName)
    {
        twitter.Share("Chapter done", "https://example.org/", pictureName);
        Intent composer = shadowOf(game).getNextStartedActivity();
        assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
        // The composer text is the message, one space, then the URL.
        assertEquals("Chapter done https://example.org/", composer.getStringExtra("text"));
        return composer;
    }

    @Test
    public void loginAndLogout()
    {
        twitter.Login();
        // A canceled sign-in reports false and leaves the helper logged out; an allowed one
        // reports true.
        signIn(false);
        assertFalse(twitter.IsLoggedIn());
        twitter.Login();
        signIn(true);
        assertTrue(twitter.IsLoggedIn());
        assertEquals("[NativeLoginComplete[false], NativeLoginComplete[true]]", Engine.calls.toString());

        twitter.Logout();
        assertFalse(twitter.IsLoggedIn());
    }

    @Test
    public void shareTweetsWithSessionTextAndPicture() throws Exception
    {
        // Sharing while logged out first opens sign-in, and canceling that reports a failed share.
        twitter.Share("Chapter done", "https://example.org/", "");
        signIn(false);
        assertEquals("[NativeShareComplete[false]]", Engine.calls.toString());

        twitter.Share("Chapter done", "https://example.org/", "");
        signIn(true);
        // After an allowed sign-in, the share goes on to the composer carrying the new session.
        Intent composer = shadowOf(game).getNextStartedActivity();
        assertEquals("max", ((TwitterSession) composer.getSerializableExtra("session")).getUserName());
        // An empty picture name attaches no image.
        assertNull(tweet("").getParcelableExtra("image"));

        File shot = new File(game.getFilesDir(), "images/shot");
        shot.getParentFile().mkdirs();
        // An empty file under images/ in app storage is attached by its file URI as it is.
        new FileOutputStream(shot).close();
        assertEquals(Uri.fromFile(shot), tweet("shot").getParcelableExtra("image"));
        // The test never wrote a badge file, yet the helper attaches images/badge, and the file
        // then decodes 4 pixels wide.
        assertEquals(Uri.fromFile(new File(game.getFilesDir(), "images/badge")), tweet("badge").getParcelableExtra("image"));
        assertEquals(4, BitmapFactory.decodeFile(game.getFilesDir() + "/images/badge").getWidth());
        // A name the helper can neither find nor create attaches no image.
        assertNull(tweet("missing").getParcelableExtra("image"));
    }

    @Test
    public void instagramGetsThePictureOrTheStorePage()
    {
        InstagramPlatformHelper instagram = game.InstagramPlatformHelperInstance;
        int[] pixels = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFF000000, 0xFF808080};
        instagram.ShareContent(pixels, 3, 2);
        // When no app handles the image send intent, ShareContent opens the store page instead.
        assertEquals("market://details?id=com.instagram.android", shadowOf(game).getNextStartedActivity().getDataString());

        Intent send = new Intent(Intent.ACTION_SEND).setPackage("com.instagram.android").setType("image/*");
        // Makes the send intent resolve, so the next share writes out the picture.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(send, new ResolveInfo());
        instagram.ShareContent(pixels, 3, 2);
        File image = new File(game.getFilesDir(), "images/share_image.png");
        Bitmap shared = BitmapFactory.decodeFile(image.getPath());
        assertEquals(3, shared.getWidth());
        // Pixels are laid out row by row, so index 2 of a 3x2 picture lands at x 2, y 0.
        assertEquals(0xFF0000FF, shared.getPixel(2, 0));

        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(6969, started.requestCode);
        // The stream URI is the file provider authority followed by the absolute file path.
        assertEquals("content://com.squareenix.lis.fileprovider" + image, started.intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The helper deletes the written picture once the share screen returns.
        assertFalse(image.exists());
    }
}
