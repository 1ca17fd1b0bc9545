/*
 * Stand-in for the Facebook Android SDK (not served here; its sign-in and share screens and the
 * Graph server are not rebuilt). See the README.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a sign-in or share screen's result, by its request code, to the callback registered for
 * it. A result with an "error" extra is an error, RESULT_OK a success, anything else a cancel.
 */
public class CallbackManager
{
    public interface ResultReader<RESULT>
    {
        RESULT read(Intent data) throws Exception;
    }

    private final Map<Integer, Delivery<?>> deliveries = new HashMap<>();

    public static class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }

    private static class Delivery<RESULT>
    {
        final FacebookCallback<RESULT> callback;
        final ResultReader<RESULT> reader;

        Delivery(FacebookCallback<RESULT> callback, ResultReader<RESULT> reader)
        {
            this.callback = callback;
            this.reader = reader;
        }

        void deliver(int resultCode, Intent data)
        {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null)
            {
                callback.onError(new FacebookException(error));
            }
            else if (resultCode == Activity.RESULT_OK)
            {
                RESULT result;
                try
                {
                    result = reader.read(data);
                }
                catch (Exception e)
                {
                    callback.onError(new FacebookException(e.getMessage()));
                    return;
                }
                callback.onSuccess(result);
            }
            else
            {
                callback.onCancel();
            }
        }
    }

    public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, ResultReader<RESULT> reader)
    {
        deliveries.put(requestCode, new Delivery<>(callback, reader));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Delivery<?> delivery = deliveries.get(requestCode);
        if (delivery == null)
        {
            return false;
        }
        delivery.deliver(resultCode, data);
        return true;
    }
}
