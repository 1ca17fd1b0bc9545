/*
 * Firebase token-refresh hook that fetches the new instance ID token and raises BWFDDNA's
 * refreshed-token flag; the token value itself is not kept here.
 */
package com.brasatec.android.sdk.notifications;

import com.brasatec.android.sdk.BWFDDNA;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class BWFFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = BWFFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        FirebaseInstanceId.getInstance().getToken();

        BWFDDNA.SetRefreshedToken(true);

    }
}
