/*
 * Callbacks for RequestArrayData: only OnParseData has to be written, and the other hooks have
 * do-nothing defaults.
 */
package io.bluemoon.common.network;

import java.util.ArrayList;

public abstract class RequestArrayDataListener<T>
{
    public boolean OnThreadStart(RequestBundle<T> requestBundle, ArrayList<T> arrTemp)
    {
        return false;
    } //return true isStop

    public abstract Object OnParseData(ArrayList<T> arrTemp, String rawJson);

    /**
     * Its result is stored in the bundle's lastTargetID after each non-empty page.
     */
    public long getLastTargetID(ArrayList<T> arrTemp, int arraySize)
    {
        return 0;
    }

    public Object getPivot(ArrayList<T> arrTemp, int arraySize)
    {
        return null;
    }

    public void OnDownloadSuccess(RequestBundle<T> requestBundle, ArrayList<T> arrTemp, Object additionalDataFromParsing)
    {
    }

    public void OnDownloadFail(RequestBundle<T> requestBundle)
    {
    }

    public void OnEndOfList(RequestBundle<T> requestBundle)
    {
    }

    //requestResult 0:success, 2:fail, 11:end of list, 21:stop, 4:RemovedAllData
    public void OnThreadEnd(RequestBundle<T> requestBundle, int requestResult)
    {
    }
}
