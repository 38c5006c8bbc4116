/*
 * Runs one GET on a background thread through HttpConfig.execute and reports the result on the
 * main thread. fetch runs in doInBackground, reads the whole body there and stores it in
 * responseBody. handleResponse later runs in onPostExecute and reads that field together with the
 * returned response. A status of 200 goes to onSuccess, any other status goes to onError with that
 * code, and a missing response goes to onError with -300.
 */
package com.bratanor.http;

import android.content.Context;
import android.os.AsyncTask;

import com.bratanor.util.BratanorLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

public class HttpTask extends AsyncTask {
    private String responseBody;
    private int requestId;
    private TaskListener listener;
    private String url;
    private Context context;

    public interface TaskListener {
        void onSuccess(int requestId, HttpResponse response, String responseBody);

        void onError(int requestId, int statusCode, HttpResponse response);
    }

    public HttpTask(Context argContext, TaskListener listener) {
        this.context = argContext;
        this.listener = listener;
    }

    /**
     * A null or empty url skips the request and returns null, which handleResponse reports as
     * -300. The body is read even for non-200 responses, but it is passed on only with a 200.
     */
    protected HttpResponse fetch(String... params) {
        HttpResponse response = null;
        BratanorLog.logDebug("doin background Start " + requestId);

        url = params[0];
        if (url == null || url.equals("")) {
            BratanorLog.logError("url null or empty!!");
        } else {
            BratanorLog.logInfo("url : " + url);
            HttpResponse responseRes = HttpConfig.execute(url, null, context, requestId);
            if (responseRes != null) {
                // The entity stream is consumed here on the background thread, so no stream reads
                // happen in onPostExecute on the main thread.
                responseBody = readBody(responseRes);
            }
            response = responseRes;
            BratanorLog.logDebug("doin background End " + requestId);
        }

        return response;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    protected void handleResponse(HttpResponse response) {
        BratanorLog.logInfo("onPostExecute - " + requestId);

        if (response != null) {
            int responseCode = response.getStatusLine().getStatusCode();
            BratanorLog.logInfo("Response code : " + responseCode);

            if (responseCode == 200) {
                if (listener != null) {
                    listener.onSuccess(requestId, response, responseBody);
                }
            } else {
                if (listener != null) {
                    listener.onError(requestId, responseCode, response);
                }
            }
        } else {
            if (listener != null) {
                // -300 marks no response at all: either an empty url, or an exception caught
                // inside HttpConfig.execute.
                listener.onError(requestId, -300, response);
            }
        }
    }

    /**
     * Reads the body line by line and appends '\n' after each line, so line breaks become '\n' and
     * a trailing one is added: 'a\r\nb' becomes 'a\nb\n'. With no entity, or on any read error, it
     * returns an empty string.
     */
    public String readBody(HttpResponse response) {
        String xmlStringResult = "";
        try {
            if (response.getEntity() != null) {
                InputStream is = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "utf-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                xmlStringResult = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return xmlStringResult;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast works because HttpRequester passes a String[] as the whole varargs array;
        // passing separate non-String objects would fail here.
        return fetch((String[]) params);
    }

    @Override
    protected void onPostExecute(Object response) {
        handleResponse((HttpResponse) response);
    }

    @Override
    protected void onPreExecute() {
        BratanorLog.logDebug("onPreExecute() - " + requestId);
    }
}
