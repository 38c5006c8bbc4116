package io.bluemoon.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Hands a post with a link to the story app through its "storylink://posting" address.
 */
public class StoryLink {
    private static final String POSTING_URI = "storylink://posting";

    private final Context context;

    /**
     * Instances come only from getLink.
     */
    private StoryLink(Context context) {
        this.context = context;
    }

    public static StoryLink getLink(Context context) {
        return new StoryLink(context);
    }

    /**
     * True when an installed app takes the posting address.
     */
    public boolean isAvailableIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(POSTING_URI));
        // MATCH_DEFAULT_ONLY counts only the activities startActivity could pick for this intent.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Opens the story app's posting screen with post as its text and urlInfo (title, desc,
     * image urls, type) as the link preview; every value is encoded with the given encoding.
     */
    public void openKakaoLink(Context context, String post, String appId, String appVer, String appName,
                              String encoding, Map<String, Object> urlInfo) throws UnsupportedEncodingException {
        // URLEncoder.encode rejects null, so post, appId, appVer and appName must all be non-null.
        StringBuilder sb = new StringBuilder(POSTING_URI)
                .append("?post=").append(URLEncoder.encode(post, encoding))
                .append("&appid=").append(URLEncoder.encode(appId, encoding))
                .append("&appver=").append(URLEncoder.encode(appVer, encoding))
                .append("&apiver=1.0")
                .append("&appname=").append(URLEncoder.encode(appName, encoding));
        if (urlInfo != null) {
            // urlInfo becomes one JSON object and is then encoded like the other values.
            sb.append("&urlinfo=").append(URLEncoder.encode(new JSONObject(urlInfo).toString(), encoding));
        }
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(sb.toString()));
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Uses the context passed here, not the one given to getLink; with no app to take the
        // intent this throws, so isAvailableIntent comes first.
        context.startActivity(intent);
    }
}
