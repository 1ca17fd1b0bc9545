package com.brasatec.android.sdk.listeners;

/**
 * Receives the engage service's answer for one request.
 */
public interface EngageListener<E> {

    void onCompleted( E engagement );

    /**
     * Carries a failure that came with no answer, such as a timeout.
     */
    void onError( Throwable e );
}
