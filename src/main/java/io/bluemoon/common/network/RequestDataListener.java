package io.bluemoon.common.network;

/**
 * Callbacks of RequestData; only OnDownloadComplete (main thread) is required.
 */
public abstract class RequestDataListener
{
    public void OnThreadStart()
    {
    }

    public void onNetworkConnected()
    {
    }

    /**
     * Runs on the worker thread, before OnDownloadComplete, on success only.
     */
    public void OnDownloadCompleteWithOutHandler(String result, String rawJson)
    {
    }

    public abstract void OnDownloadComplete(String result, String rawJson);

    /**
     * Empty by default, so a failed request goes unnoticed unless this is overridden.
     */
    public void OnFail()
    {
    }

    public void OnThreadEnd()
    {
    }
}
