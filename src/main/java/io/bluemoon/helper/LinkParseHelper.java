/*
 * Fetches a page on a pool thread and pulls a link preview out of its raw HTML with regular
 * expressions rather than a parser. Meta tags are read first, then the <title> as a fallback, then
 * every <img> src. All image URLs are resolved against the page URL and kept in order, og:image
 * entries before <img> ones, and the first becomes the link's image. Any exception in the download
 * or the meta pass ends in parseFail instead.
 */
package io.bluemoon.helper;

import android.app.Activity;
import android.text.Html;

import io.bluemoon.db.dto.ContentLink;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a link preview: downloads the page and reads its title, description and image from the
 * og: meta tags (else the <title> and the first <img>). The listener is called on the main thread.
 */
public class LinkParseHelper {

    public interface OnHtmlParseListener {
        void parseFail(String msg);

        void parseSuccess(ContentLink parsedLink, ArrayList<String> imgUrls);
    }

    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Only quoted attribute values match, so an unquoted content=x is never read.
     */
    private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(\"[^\"]*\"|'[^']*')");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public static void parseHTML(final Activity activity, final String url, final OnHtmlParseListener listener) {
        ThreadPoolManager.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String html = download(url);
                    final ContentLink link = new ContentLink();
                    final ArrayList<String> imgUrls = new ArrayList<>();
                    link.url = url;
                    Matcher m = META.matcher(html);
                    while (m.find()) {
                        String key = null, value = null;
                        Matcher a = ATTR.matcher(m.group());
                        while (a.find()) {
                            String name = a.group(1).toLowerCase();
                            // Drops the surrounding quote characters from the matched value.
                            String v = a.group(2).substring(1, a.group(2).length() - 1);
                            // Within one tag, property and name both set the key and the later one
                            // wins; content is decoded from HTML entities, e.g. &amp; becomes &.
                            if (name.equals("property") || name.equals("name"))
                                key = v.toLowerCase();
                            else if (name.equals("content"))
                                value = Html.fromHtml(v).toString();
                        }
                        if ("og:title".equals(key))
                            link.title = value;
                        else if ("og:description".equals(key) || ("description".equals(key) && link.desc == null))
                            link.desc = value;
                        else if ("og:image".equals(key) && value != null)
                            imgUrls.add(new URL(new URL(url), value).toString());
                    }
                    m = TITLE.matcher(html);
                    // The <title> text is used only when no og:title was found.
                    if (link.title == null && m.find())
                        link.title = Html.fromHtml(m.group(1).trim()).toString();
                    m = IMG.matcher(html);
                    while (m.find()) {
                        try {
                            imgUrls.add(new URL(new URL(url), m.group(1)).toString());
                        } catch (MalformedURLException ignored) {
                        }
                    }
                    // og:image URLs were added first, so when one exists it becomes the preview
                    // image.
                    if (!imgUrls.isEmpty())
                        link.imgUrl = imgUrls.get(0);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.parseSuccess(link, imgUrls);
                        }
                    });
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a missing message into "null" rather than
                            // passing null.
                            listener.parseFail(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        });
    }

    private static String download(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // Status codes from 400 up fail as "HTTP <code>", e.g. "HTTP 404".
            if (conn.getResponseCode() >= 400)
                throw new Exception("HTTP " + conn.getResponseCode());
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reading stops at end of stream or once 1 MiB is held; the size is checked before
            // each write, so up to one more 8192-byte chunk can be kept.
            for (int n; (n = in.read(buf)) > 0 && out.size() < 1024 * 1024; )
                out.write(buf, 0, n);
            // Decoded as UTF-8 whatever charset the page declares.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
