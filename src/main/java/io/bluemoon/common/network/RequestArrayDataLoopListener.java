package io.bluemoon.common.network;

/**
 * List listener that may chain further requests: each method returns the next URL, or null to
 * stop.
 */
public abstract class RequestArrayDataLoopListener<T> extends RequestArrayDataListener<T>
{
    /**
     * Called after a page succeeds; a non-null return starts another round.
     */
    public abstract String isLoopAgainWithDownLoadSuccess(RequestBundle<T> requestBundle);

    /**
     * Also called on failure, so a failed page can still chain on.
     */
    public abstract String isLoopAgainWithDownLoadFail(RequestBundle<T> requestBundle);
}
