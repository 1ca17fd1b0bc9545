/*
 * Stand-in for Firebase's FirebaseInstanceId (Firebase is not served here): getInstance() is the
 * instance, getToken() its token, made once on this device.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static FirebaseInstanceId instance = null;

    private String token = null;

    public static synchronized FirebaseInstanceId getInstance()
    {
        if (instance == null)
        {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken()
    {
        if (token == null)
        {
            // New per process; Firebase persists it.
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
