/*
 * Records native callbacks for tests: each shadow class replaces the native methods of one helper
 * or of the analytics class with a method that appends the call's name and arguments to one shared
 * list. Tests clear the list before acting, then compare the whole list, or only its last entry,
 * with expected text.
 */
package com.evrivel.ue4;

import com.brasatec.android.sdk.BWFDDNA;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Stands in for the engine's native side: each shadow records the native callback it receives. */
public class Engine
{
    /**
     * A synchronized list, so each add and read is atomic across threads; it is static and shared
     * by every test class, which is why each test clears it first.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    static void record(String call, Object... args)
    {
        // The name is followed by Arrays.toString of the arguments: record("NativeLoginComplete",
        // "", "canceled") gives NativeLoginComplete[, canceled], and a call with no arguments
        // gives Name[].
        calls.add(call + Arrays.toString(args));
    }

    public static String last()
    {
        // Returns null when nothing has been recorded, so an assertEquals against an empty run
        // fails instead of throwing.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    @Implements(FacebookPlatformHelper.class)
    public static class Facebook
    {
        @Implementation
        protected void NativeFriendsReceived(String friends, String error)
        {
            record("NativeFriendsReceived", friends, error);
        }

        @Implementation
        protected void NativeLoginComplete(String user, String error)
        {
            record("NativeLoginComplete", user, error);
        }

        @Implementation
        protected void NativeLogoutComplete()
        {
            record("NativeLogoutComplete");
        }

        @Implementation
        protected void NativeShareComplete(String error, String title)
        {
            record("NativeShareComplete", error, title);
        }

        @Implementation
        protected void NativeUserFieldsReceived(String fields, String error)
        {
            record("NativeUserFieldsReceived", fields, error);
        }
    }

    @Implements(TwitterPlatformHelper.class)
    public static class Twitter
    {
        @Implementation
        protected void NativeLoginComplete(boolean loggedIn)
        {
            record("NativeLoginComplete", loggedIn);
        }

        @Implementation
        protected void NativeShareComplete(boolean shared)
        {
            record("NativeShareComplete", shared);
        }
    }

    @Implements(NativeMoviePlayerPlatformHelper.class)
    public static class MoviePlayer
    {
        @Implementation
        protected void NativeCallbackMovieFinished(long uniqueID)
        {
            record("NativeCallbackMovieFinished", uniqueID);
        }
    }

    @Implements(BWFDDNA.class)
    public static class DDNA
    {
        @Implementation
        protected void OnCompletedEngagementJson(String json)
        {
            record("OnCompletedEngagementJson", json);
        }
    }
}
