/*
 * Holds one engage reply, keeping its status code and its body parsed as JSON when it parses;
 * success needs both a 2xx status and a parsed body.
 */
package com.brasatec.android.sdk;

import org.json.JSONObject;

/**
 * The engage service's answer for one decision point.
 */
public class Engagement {

    private final int statusCode;
    private JSONObject json = null;

    public Engagement( int statusCode, String response ) {
        this.statusCode = statusCode;
        try {
            json = new JSONObject( response );
        } catch( Exception e ) {
            // no JSON body
        }
    }

    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300 && json != null;
    }

    @Override
    public String toString() {
        // Gives "null" when the body did not parse.
        return String.valueOf( json );
    }
}
