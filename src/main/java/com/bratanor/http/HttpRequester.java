/*
 * Starts background GET requests and reports their outcome to one listener. request first checks
 * connectivity. Without a connection the listener gets error -100 at once and no task starts;
 * otherwise a new HttpTask is started and kept in tasks. The task calls onSuccess or onError here,
 * and these forward to whatever listener is set when the task finishes.
 */
package com.bratanor.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bratanor.util.BratanorLog;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * Passes HttpTask callbacks on to one HttpRequestListener. Every task started by request is kept
 * in tasks so cancelAll can reach it.
 */
public class HttpRequester implements HttpTask.TaskListener {
    private ArrayList<HttpTask> tasks;
    /**
     * Holds only the most recently started task; cancelAll walks tasks instead.
     */
    private HttpTask task;
    private Context context;
    private HttpRequestListener listener;

    public interface HttpRequestListener {
        void onSuccess(int requestId, HttpResponse response, String responseBody);

        void onError(int requestId, int statusCode, String error);
    }

    public HttpRequester(Context argContext) {
        context = argContext;
        tasks = new ArrayList<>();
    }

    /**
     * Returns true only when an active network exists and is both available and connected; no
     * active network gives false. The call needs the network state permission.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();

        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.isAvailable()
                    && activeNetworkInfo.isConnected()) {
                BratanorLog.logInfo("isNetworkConnected => true / Network : "
                        + activeNetworkInfo.getType());
                return true;
            } else {
                BratanorLog.logInfo("isNetworkConnected => false / Network : "
                        + activeNetworkInfo.getType() + " / isAvailable : "
                        + activeNetworkInfo.isAvailable() + " / isConnected : "
                        + activeNetworkInfo.isConnected());
                return false;
            }
        } else {
            BratanorLog.logInfo("isNetworkConnected => false");
            return false;
        }
    }

    /**
     * Cancels every task started so far, with interruption allowed. A cancelled AsyncTask skips
     * onPostExecute, so the listener gets no callback for it. Cancelled tasks stay in the list.
     */
    public void cancelAll() {
        if (tasks != null && tasks.size() > 0) {
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i) != null) {
                    tasks.get(i).cancel(true);
                }
            }
            BratanorLog.logInfo("clearTask End");
        }
    }

    @Override
    public void onSuccess(int requestId, HttpResponse response, String extractBodyString) {
        if (listener != null) {
            listener.onSuccess(requestId, response, extractBodyString);
        }
    }

    @Override
    public void onError(int requestId, int error, HttpResponse response) {
        if (listener != null) {
            listener.onError(requestId, error, "Request error");
        }
    }

    public void request(int requestId, String url) {
        // The connectivity check runs on the caller's thread, so the -100 error is delivered
        // synchronously, before request returns.
        if (!isNetworkConnected(context)) {
            if (listener != null) {
                listener.onError(requestId, -100, "인터넷 연결 오류");
            }
        } else {
            task = new HttpTask(context, this);
            task.setRequestId(requestId);
            // The url is passed as a String array, which HttpTask.doInBackground casts back to
            // String[].
            task.execute(new String[]{url});
            tasks.add(task);
        }
    }

    public void setListener(HttpRequestListener listener) {
        this.listener = listener;
    }
}
