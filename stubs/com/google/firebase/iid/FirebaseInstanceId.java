/*
 * Stand-in for Firebase's FirebaseInstanceId (Firebase is not served here): a() is the instance,
 * c() its token, made once on this device.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static FirebaseInstanceId instance = null;

    private String token = null;

    public static synchronized FirebaseInstanceId a()
    {
        if (instance == null)
        {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String c()
    {
        if (token == null)
        {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
