package io.bluemoon.common.network;

/**
 * List listener that holds the request until onPause returns 0 (run); 1 aborts, 2 keeps waiting.
 * It is polled about every 300 ms, or sooner when the lock object is notified.
 */
public abstract class RequestArrayDataPauseListener<T> extends RequestArrayDataListener<T>
{
    public abstract Object getLockObject();

    /**
     * Called again on each poll until it returns 0 or 1.
     */
    public abstract int onPause(RequestBundle<T> requestBundle);
}
