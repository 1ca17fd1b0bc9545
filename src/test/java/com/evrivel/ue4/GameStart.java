/*
 * Builds the activity with the Facebook and Twitter shadows and calls each helper entry point in
 * turn. For each call it prints the native callbacks that call caused and every screen it opened,
 * asserting nothing.
 */
package com.evrivel.ue4;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game's activity and does the engine's part, calling each helper it registered:
 * mvn -q test -Dtest=GameStart. The Engine shadows record the native callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.Facebook.class, Engine.Twitter.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart
{
    private GameActivity game;

    private void call(String name, Runnable call)
    {
        // Clears, runs, then idles the main looper, so the printed list holds only this call's
        // callbacks, including the queued ones.
        Engine.calls.clear();
        call.run();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(name + " -> native callbacks " + Engine.calls);
        // Drains the started-activity queue, so screens opened by one call are not printed under
        // the next one.
        for (Intent started; (started = shadowOf(game).getNextStartedActivity()) != null; )
        {
            System.out.println("    opened: " + started.getAction() + " " + started.getDataString() + " " + started.getExtras());
        }
    }

    @Test
    public void run()
    {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        FacebookPlatformHelper facebook = game.PlatformHelperInstance;
        TwitterPlatformHelper twitter = game.TwitterPlatformHelperInstance;

        // The label is built before call runs, so IsLoggedIn shows the state from before Login.
        call("Facebook IsLoggedIn " + facebook.IsLoggedIn() + ", Login", facebook::Login);
        call("Facebook Logout", facebook::Logout);
        call("Facebook ShareLink", () -> facebook.ShareLink("Chapter 1 done", "https://example.org/", "#chapter1"));
        call("Twitter IsLoggedIn " + twitter.IsLoggedIn() + ", Share", () -> twitter.Share("Chapter 1 done", "https://example.org/", ""));
        call("Instagram ShareContent", () -> game.InstagramPlatformHelperInstance.ShareContent(new int[] {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF}, 2, 2));
    }
}
