/*
 * Sends one HTTP GET through the Apache client and returns the raw response, or null on any
 * failure. Each call builds a new DefaultHttpClient and loads the shared cookie store from
 * CommonUtils before sending. Afterwards it syncs and saves the client's cookies, so cookies carry
 * over between calls only through that store. The timeout and user agent are static and shared by
 * every call, and setTimeout affects only later calls.
 */
package com.bratanor.http;

import android.content.Context;
import android.webkit.CookieSyncManager;

import com.bratanor.player.PlayerConstants;
import com.bratanor.util.CommonUtils;
import com.bratanor.util.BratanorLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Http default configuration setting.
 */

public class HttpConfig {
    /**
     * Used for both the connect timeout and the socket read timeout, so with 3000 each phase may
     * wait up to three seconds.
     */
    private static int timeoutMillis = 3000;

    @SuppressWarnings("deprecation")
    public static HttpResponse execute(String url, String queryString,
                                       Context context, int mCurrentRequest) {

        HttpResponse response = null;

        BratanorLog.logInfo("%%%%%%%%%%%%%%%%%%%%%%%%% User agent!! "
                + HttpConfig.userAgent);

        // queryString is joined with '&', so url must already carry a query part: a url ending in
        // '?a=1' plus 'b=2' gives '...?a=1&b=2'. A null queryString leaves url unchanged, which is
        // how HttpTask calls it.
        String requestUrl = url;
        try {
            if (queryString != null) {
                requestUrl += "&" + queryString;
            }
            BratanorLog.logInfo("REQUEST URL with saved UID : " + requestUrl);

            AbstractHttpClient client = new DefaultHttpClient();

            HttpParams httpParameters = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(httpParameters, false);
            // The user agent goes on the client's own params, while the other settings go on
            // httpParameters, which are attached to the request below.
            HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutMillis);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutMillis);

            HttpGet request = new HttpGet(requestUrl);
            request.setParams(httpParameters);
            // Only request id 1700 gets the extra Referer header; other ids send none.
            if (mCurrentRequest == 1700) {
                try {
                    request.addHeader("Referer", "http://sdk.bratanor.tv/"
                            + PlayerConstants.EMPTY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The sync manager is created before the shared cookie store is read. When a store
            // exists, it replaces the new client's empty one so the stored cookies are sent.
            CookieSyncManager.createInstance(context);
            CookieStore store = CommonUtils.getCookieStore(context);
            if (store != null) {
                BratanorLog.logInfo("Request setCookieStore : "
                        + client.getCookieStore().getCookies().toString());
                client.setCookieStore(store);
            }
            response = client.execute(request);

            // Cookies set by the response are copied back into the shared store and then written
            // to file, so the next call, which uses a fresh client, sees them.
            CommonUtils.syncCookies(context, client.getCookieStore());

            CommonUtils.saveCookieToFile(context);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception, including a timeout or an unreachable host, lands in the catch and leaves
        // response null, so callers must treat null as failure.
        return response;
    }

    /**
     * Changes the static timeout for every later execute call in the process, not just for one
     * request.
     */
    public static void setTimeout(int timeoutMillis) {
        HttpConfig.timeoutMillis = timeoutMillis;
    }

    public static final String userAgent;

    static {
        // Built once when the class loads. The system http.agent value, when set, is appended
        // after the library label, and then a fixed SDK suffix is added.
        String agent = System.getProperty("http.agent");

        if (agent != null) {
            agent = "[Bratanor Library for Android/Linux]" + " " + agent;
        } else {
            agent = "[Bratanor Library for Android/Linux]";
        }
        agent = agent + " SDK Version : " + "1.0.7 | Date : 20170904";
        userAgent = agent;
    }
}
