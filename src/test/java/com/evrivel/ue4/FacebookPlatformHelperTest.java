/*
 * These Robolectric tests drive the Facebook helper that the activity creates. Each test clears
 * the recorded callbacks, starts the activity and logs out, then exercises login, session queries,
 * Graph requests and sharing. Screens the helper opens are answered through the activity shadow,
 * and the main looper is idled so queued callbacks run before the recorded callbacks are checked.
 */
package com.evrivel.ue4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.Facebook.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookPlatformHelperTest
{
    /**
     * The user data handed back by the answered login screen; the login callback the tests expect
     * has every field of it except email.
     */
    static final String USER = "{\"id\":\"42\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"email\":\"ann@example.org\",\"friends\":[{\"id\":\"7\",\"name\":\"Bo\"}]}";

    private GameActivity game;
    private FacebookPlatformHelper facebook;

    @Before
    public void launch()
    {
        Engine.calls.clear();
        game = Robolectric.setupActivity(GameActivity.class);
        facebook = game.PlatformHelperInstance;
        // Logs out first, so a session left over from an earlier test does not make Login skip its
        // screen.
        facebook.Logout();
    }

    /** Answers the screen the helper opened, as that screen would, and returns what it was started with. */
    private Intent answer(String action, int resultCode, Intent result)
    {
        // Takes the oldest unanswered start-for-result and fails unless its action matches, so
        // each answer also proves which screen was opened.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadowOf(game).receiveResult(started.intent, resultCode, result);
        // Idling runs whatever the result handling queued on the main thread, so the callback is
        // recorded before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return started.intent;
    }

    private void signIn(long expires)
    {
        facebook.Login();
        // The expiry is in epoch milliseconds: Long.MAX_VALUE never lapses, while a time one
        // second in the past yields a session that counts as absent.
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent().putExtra("token", "EAAB").putExtra("user_id", "42")
                .putExtra("user_data", USER).putExtra("expires", expires));
    }

    @Test
    public void loginReportsTheUserOrWhyNot()
    {
        facebook.Login();
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        // A canceled screen reports an empty user and a fixed message as the second argument.
        assertEquals("NativeLoginComplete[, Facebook login was canceled]", Engine.last());

        facebook.Login();
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent().putExtra("error", "Network unreachable"));
        assertEquals("NativeLoginComplete[, Network unreachable]", Engine.last());

        signIn(Long.MAX_VALUE);
        String user = "NativeLoginComplete[{\"id\":\"42\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"friends\":[{\"id\":\"7\",\"name\":\"Bo\"}]}, ]";
        assertEquals(user, Engine.last());

        Engine.calls.clear();
        // When already signed in, Login opens no screen and reports the stored user again.
        facebook.Login();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(user, Engine.last());
    }

    @Test
    public void sessionFollowsTheCurrentToken()
    {
        signIn(Long.MAX_VALUE);
        assertTrue(facebook.IsLoggedIn());
        assertEquals("42", facebook.GetCurrentUserID());
        assertEquals("EAAB", facebook.GetTokenString());

        Engine.calls.clear();
        facebook.Logout();
        // Two logouts give two callbacks, so logging out with no session still calls back.
        facebook.Logout();
        assertEquals("[NativeLogoutComplete[], NativeLogoutComplete[]]", Engine.calls.toString());
        assertFalse(facebook.IsLoggedIn());

        // The token is stored but already expired, so the helper counts as logged out and its id
        // and token getters return empty strings.
        signIn(System.currentTimeMillis() - 1000);
        assertFalse(facebook.IsLoggedIn());
        assertEquals("", facebook.GetCurrentUserID());
        assertEquals("", facebook.GetTokenString());
    }

    @Test
    public void graphAnswersFriendsAndFields()
    {
        signIn(Long.MAX_VALUE);
        facebook.GetAuthorizedFriends();
        facebook.GetUserFields("me", new String[] {"id", "first_name"});
        facebook.GetUserFields("me/photos", new String[] {"id"});
        // Cleared after the requests but before idling, so the list holds only what the queued
        // Graph answers deliver, in request order.
        Engine.calls.clear();
        shadowOf(Looper.getMainLooper()).idle();
        // Expected: the friends from the user data, only the two requested fields, and for the
        // unknown photos path an empty result with an error naming that path.
        assertEquals("[NativeFriendsReceived[[{\"id\":\"7\",\"name\":\"Bo\"}], ], NativeUserFieldsReceived[{\"id\":\"42\",\"first_name\":\"Ann\"}, ], "
                + "NativeUserFieldsReceived[, Unknown path components: /me/photos]]", Engine.calls.toString());
    }

    @Test
    public void shareLinkOpensTheShareScreen()
    {
        // A link share puts quote, url and hashtag extras on the share screen; an OK answer with
        // no error extra reports two empty strings.
        facebook.ShareLink("Title", "https://example.org/play", "#lis");
        Intent share = answer(ShareDialog.ACTION_SHARE, Activity.RESULT_OK, new Intent());
        assertEquals("Title", share.getStringExtra("quote"));
        assertEquals(Uri.parse("https://example.org/play"), share.getParcelableExtra("url"));
        assertEquals("#lis", share.getStringExtra("hashtag"));
        assertEquals("NativeShareComplete[, ]", Engine.last());

        facebook.ShareLink("Title", "https://example.org/play", "#lis");
        answer(ShareDialog.ACTION_SHARE, Activity.RESULT_CANCELED, null);
        assertEquals("NativeShareComplete[, Sharing link was canceled]", Engine.last());
    }

    @Test
    public void shareImageNeedsTheAppAndAnImage()
    {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        // Without the native app installed, the photo share is refused before any screen opens.
        facebook.ShareImage("Caption", png.toByteArray());
        assertEquals("NativeShareComplete[, Share dialog can not show SharePhotoContent]", Engine.last());

        // Registering the app's package passes that check; three bytes that are not an image then
        // fail to decode into a bitmap.
        shadowOf(game.getPackageManager()).addPackage("com.facebook.katana");
        facebook.ShareImage("Caption", new byte[] {1, 2, 3});
        assertEquals("NativeShareComplete[, Bitmap is not generated]", Engine.last());

        facebook.ShareImage("Caption", png.toByteArray());
        // An OK result that carries an error extra still reports that error.
        Intent share = answer(ShareDialog.ACTION_SHARE, Activity.RESULT_OK, new Intent().putExtra("error", "Upload failed"));
        ArrayList<Bitmap> photos = share.getParcelableArrayListExtra("photos");
        assertEquals(3, photos.get(0).getWidth());
        assertEquals("[Caption]", share.getStringArrayListExtra("captions").toString());
        assertEquals("NativeShareComplete[, Upload failed]", Engine.last());
    }
}
