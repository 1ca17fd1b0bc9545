/*
 * Stand-in for the Facebook Android SDK (not served here; its sign-in and share screens and the
 * Graph server are not rebuilt). See the README.
 */
package com.facebook.share;

public interface Sharer
{
    class Result
    {
        final String postId;

        public Result(String postId)
        {
            this.postId = postId;
        }
    }
}
