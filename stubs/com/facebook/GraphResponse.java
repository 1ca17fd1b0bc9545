/*
 * Stand-in for the Facebook Android SDK (not served here; its sign-in and share screens and the
 * Graph server are not rebuilt). See the README.
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphResponse
{
    public static class RequestError
    {
        private final String message;

        RequestError(String message)
        {
            this.message = message;
        }

        public String getErrorMessage()
        {
            return message;
        }
    }

    private final JSONObject object;
    private final JSONArray array;
    private final RequestError error;

    GraphResponse(JSONObject object, JSONArray array, String error)
    {
        this.object = object;
        this.array = array;
        this.error = error == null ? null : new RequestError(error);
    }

    public JSONObject getJSONObject()
    {
        return object;
    }

    public JSONArray getJSONArray()
    {
        return array;
    }

    public RequestError getError()
    {
        return error;
    }
}
