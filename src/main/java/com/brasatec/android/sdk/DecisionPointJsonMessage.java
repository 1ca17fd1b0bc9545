/*
 * Engagement listener that passes a successful engagement's string form to BWFDDNA's
 * OnCompletedEngagementJson and ignores failed engagements and errors.
 */
package com.brasatec.android.sdk;

import com.brasatec.android.sdk.listeners.EngageListener;

/**
 * Basic {@link EngageListener} implementation
 */
class DecisionPointJsonMessage implements EngageListener<Engagement> {

    @Override
    public void onCompleted( final Engagement engagement ) {

        if( engagement.isSuccessful() ) {

            BWFDDNA.instance().OnCompletedEngagementJson(engagement.toString());
        }
    }

    @Override
    public void onError( final Throwable e ) {
    }
}
