package io.bluemoon.utils;

import android.content.Context;

import io.bluemoon.common.network.InitUrlHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Link shortening through the URL-shortener API ("POST {longUrl}" answered with "{id}"), which
 * the app reaches on its own server.
 */
public class ShortenUrl {

    /**
     * Blocks for up to timeoutMs per connect and read (0 waits without limit). Gives the short
     * link, or url itself when shortening fails.
     */
    public static String shortenByGoogle(Context context, String url, int timeoutMs) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(InitUrlHelper.getServer() + "/urlshortener/v1/url").openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            // Needed before getOutputStream can be used for the request body.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            // The body is {"longUrl": url}, sent as UTF-8.
            out.write(new JSONObject().put("longUrl", url).toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode sends the request; any answer other than 200 keeps the long link.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return url;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            // optString gives "" for a missing id, which falls back to url.
            String id = new JSONObject(buf.toString("UTF-8")).optString("id");
            return id.length() > 0 ? id : url;
        } catch (Exception e) {
            L.p("shortenByGoogle : " + e);
            return url;
        } finally {
            // Runs on every path, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
