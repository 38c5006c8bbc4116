/*
 * Sends single requests whose response is a JSON object, each on a pool thread, and reports the
 * outcome to a RequestDataListener. The worker checks connectivity, downloads by GET or POST,
 * reads the object's "result" string and sets a result code. A success callback runs on the worker
 * first, then all outcome callbacks are posted to the main thread. The static reconnectCount is
 * shared by all requests: a success resets it, and every third failure in a row, other than a
 * missing connection, opens a network error dialog instead of a toast.
 */
package io.bluemoon.common.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.application.FandomBaseApplication;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.dialog.Fm_Dlg_NetworkError;
import io.bluemoon.helper.ThreadPoolManager;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.NetworkUtil;
import io.bluemoon.values.Values;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestData extends RequestDataBase
{
    private static volatile RequestData instance = null;
    /**
     * Counts failures since the last success across every request; read and written only inside
     * main-thread runnables.
     */
    private static int reconnectCount = 0;
    private final Handler handler = new Handler( Looper.getMainLooper() );

    private RequestData()
    {
    }

    public static RequestData get()
    {
        if(instance == null)
        {
            synchronized(RequestData.class)
            {
                if(instance == null)
                {
                    instance = new RequestData();
                }
            }
        }
        return instance;
    }

    /**
     * POST without the session flag, with error toasts on.
     */
    public void requestPost(String url, RequestDataListener listener)
    {
        request(url, false, true, true, listener);
    }

    /**
     * Defaults: session on, error toasts on, GET.
     */
    public void request(String url, RequestDataListener listener)
    {
        request(url, true, listener);
    }

    public void request(String url, boolean isGetSession, RequestDataListener listener)
    {
        request(url, isGetSession, true, listener);
    }

    public void request(String url, boolean isGetSession, boolean isShowErrToast, RequestDataListener listener)
    {
        request(url, isGetSession, isShowErrToast, false, listener);
    }

    public void request(String url, boolean isGetSession, boolean isShowErrToast, boolean isPost, RequestDataListener listener)
    {
        sendRequest(url, isGetSession, isShowErrToast, isPost, listener);
    }

    private void sendRequest(String url, boolean isGetSession, boolean isShowErrToast, boolean isPost, RequestDataListener listener)
    {
        ThreadPoolManager.submit(new RequestThread(url, isGetSession, isShowErrToast, isPost, listener));
    }

    public void log(boolean isRequest, boolean isPost, String msg)
    {
        if(Values.IS_DEBUG)
        {
            // A request is tagged "REQUEST: ", while a response tag names the method, e.g.
            // "RESPONSE:  [POST]".
            Log.d(!isRequest ? "RESPONSE:  [" + (isPost ? "POST" : "GET") + "]" : "REQUEST: ", msg);
        }
    }

    public class DummyRequestDataListener extends RequestDataListener
    {
        @Override
        public void OnDownloadComplete(String result, String rawJson)
        {
        }
    }

    private class RequestThread implements Runnable
    {
        String url;
        RequestDataListener listener;
        boolean isShowErrToast;
        boolean isGetSession;
        boolean isPost;

        //thread result
        String jsonData;
        String parseResult;

        //Result State
        int requestResult;

        public RequestThread(String url, boolean isGetSession, boolean isShowErrToast, boolean isPost, RequestDataListener listener)
        {
            // A null listener is replaced by one that ignores results, so later callbacks need no
            // null checks.
            listener = (listener == null) ? new DummyRequestDataListener() : listener;
            this.url = url;
            this.listener = listener;
            this.isShowErrToast = isShowErrToast;
            this.isGetSession = isGetSession;
            this.isPost = isPost;
        }

        @Override
        public void run()
        {
            // OnThreadStart runs on the worker thread, before the connectivity check.
            listener.OnThreadStart();
            log(true, isPost, url);
            if(NetworkUtil.isConnected(context))
            {
                listener.onNetworkConnected();
                if(isPost)
                {
                    jsonData = DownloadHtml.post(context, url, isGetSession);
                }
                else
                {
                    jsonData = DownloadHtml.get(context, url, isGetSession);
                }
                // Result codes: 0 parsed, 5 body not a JSON object, 2 download failed, 3 no
                // connection.
                if(jsonData != null && DownloadHtml.isSuccessDownloadHtml)
                {
                    try
                    {
                        JSONObject jsonResult = new JSONObject(jsonData);
                        parseResult = jsonResult.optString("result");
                        log(false, isPost, jsonResult.toString());
                        requestResult = 0;
                    }
                    catch(JSONException e)
                    {
                        requestResult = 5;
                        e.printStackTrace();
                    }
                }
                else
                {
                    requestResult = 2;
                }
            }
            else
            {
                requestResult = 3;
            }
            resultController();
        }

        private void resultController()
        {
            // For code 0, OnDownloadCompleteWithOutHandler runs here on the worker, before
            // OnDownloadComplete runs on the main thread.
            switch(requestResult)
            {
                case 0:
                    listener.OnDownloadCompleteWithOutHandler(parseResult, jsonData);
                    break;
            }
            handler.post(new Runnable()
            {
                public void run()
                {
                    switch(requestResult)
                    {
                        case 0:
                            reconnectCount = 0;
                            listener.OnDownloadComplete(parseResult, jsonData);
                            break;
                        // A missing connection shows its own toast and leaves reconnectCount
                        // unchanged.
                        case 3:
                            listener.OnFail();
                            if(isShowErrToast)
                            {
                                DialogUtil.getInstance().showToast(context, R.string.NeedInternet);
                            }
                            break;
                        default:
                            listener.OnFail();
                            // Codes 2 and 5 land here; three failures in a row count 1, 2, 3, and
                            // the third shows the dialog with no toast and resets the count to 0.
                            reconnectCount++;
                            if(reconnectCount == 3)
                            {
                                // The cast requires context to be a FandomBaseApplication; no
                                // dialog is shown when no activity is current.
                                FandomBaseActivity activity = ((FandomBaseApplication)context).getCurrentFandomActivity();
                                if(activity != null)
                                    Fm_Dlg_NetworkError.show(activity);
                                reconnectCount = 0;
                            }
                            else
                            {
                                if(isShowErrToast)
                                {
                                    DialogUtil.getInstance().showToast(context, R.string.connectFail);
                                    Log.e("RequestData", "Fail to connect: " + url + "\n\nResponse data: " + jsonData);
                                }
                            }
                            break;
                    }
                    // Runs for every outcome, after the outcome callbacks.
                    listener.OnThreadEnd();
                }
            });
        }
    }
}
