/*
 * Stand-in for the Facebook Android SDK (not served here; its sign-in and share screens and the
 * Graph server are not rebuilt). See the README.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers from the signed-in user's Graph data: "me" (or the user's id) gives the fields named in
 * the "fields" parameter, "me/friends" the user's "friends" array.
 */
public class GraphRequest
{
    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback
    {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback
    {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    public GraphRequest(AccessToken accessToken, String graphPath, Callback callback)
    {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback)
    {
        return new GraphRequest(accessToken, "me", response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback)
    {
        return new GraphRequest(accessToken, "me/friends", response -> callback.onCompleted(response.getJSONArray(), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback)
    {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters)
    {
        this.parameters = parameters;
    }

    /**
     * This stub never contacts the Graph server and returns nothing. It answers from the data
     * carried in the token and posts the callback to the main thread. The SDK's executeAsync sends
     * an HTTP request and returns a GraphRequestAsyncTask.
     */
    public void executeAsync()
    {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(execute()));
    }

    private GraphResponse execute()
    {
        if (accessToken == null)
        {
            return new GraphResponse(null, null, "An active access token must be used to query information about the current user.");
        }
        JSONObject user = accessToken.userData;
        if (graphPath.equals("me/friends"))
        {
            // A user without a "friends" array gets an empty array here, not an error.
            JSONArray friends = user.optJSONArray("friends");
            return new GraphResponse(null, friends == null ? new JSONArray() : friends, null);
        }
        if (!graphPath.equals("me") && !graphPath.equals(accessToken.getUserId()))
        {
            return new GraphResponse(null, null, "Unknown path components: /" + graphPath);
        }
        JSONObject fields = new JSONObject();
        try
        {
            for (String field : parameters.getString("fields", "").split(","))
            {
                String name = field.trim();
                if (user.has(name))
                {
                    fields.put(name, user.get(name));
                }
            }
        }
        catch (JSONException e)
        {
            return new GraphResponse(null, null, e.getMessage());
        }
        return new GraphResponse(fields, null, null);
    }
}
