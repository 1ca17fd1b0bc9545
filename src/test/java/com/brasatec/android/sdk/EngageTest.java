/*
 * These Robolectric tests check the analytics glue. One feeds four outcomes to the decision-point
 * listener and checks that only the 2xx reply with a JSON body reaches the recorded native
 * callback. The other resolves the instance-ID event to its service, starts it and checks the
 * refreshed-token flag.
 */
package com.brasatec.android.sdk;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.brasatec.android.sdk.notifications.BWFFirebaseInstanceIDService;
import com.evrivel.ue4.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.DDNA.class)
public class EngageTest
{
    @Test
    public void onlySuccessfulEngagementsReachTheGame()
    {
        Engine.calls.clear();
        DecisionPointJsonMessage listener = new DecisionPointJsonMessage();
        listener.onCompleted(new Engagement(200, "{\"offer\":\"chapter2\"}"));
        listener.onCompleted(new Engagement(500, "{\"offer\":\"none\"}"));
        // Status 200, but the body is not JSON, so isSuccessful is false and nothing is passed on.
        listener.onCompleted(new Engagement(200, "Service Unavailable"));
        listener.onError(new RuntimeException("timeout"));
        assertEquals("[OnCompletedEngagementJson[{\"offer\":\"chapter2\"}]]", Engine.calls.toString());
    }

    @Test
    public void tokenRefreshSetsTheFlag()
    {
        // Reset first, since the flag is static and would otherwise carry over from an earlier
        // test in the same run.
        BWFDDNA.SetRefreshedToken(false);
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage("com.squareenix.lis");
        ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0);
        assertEquals(BWFFirebaseInstanceIDService.class.getName(), service.serviceInfo.name);

        Robolectric.buildService(BWFFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
        assertTrue(BWFDDNA.refreshedToken);
    }
}
