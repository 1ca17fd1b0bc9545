package com.brasatec.android.sdk;

/**
 * The game's link to the analytics and engage service; the engine receives its native callbacks.
 */
public class BWFDDNA {

    private static BWFDDNA instance = null;

    static boolean refreshedToken = false;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized BWFDDNA instance() {
        if( instance == null ) {
            instance = new BWFDDNA();
        }
        return instance;
    }

    /**
     * The flag is static, so it outlives any single instance.
     */
    public static void SetRefreshedToken( boolean refreshed ) {
        refreshedToken = refreshed;
    }

    /**
     * Implemented on the engine's native side; tests replace it with the Engine.DDNA shadow.
     */
    public native void OnCompletedEngagementJson( String json );
}
