/*
 * Intercepts WebView navigation to intent: and market: URLs and launches them as Android intents
 * through the hosting fragment. When the target app is not installed, it opens its store listing
 * instead. Every other URL returns false, so the WebView loads it itself.
 */
package io.bluemoon.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

public class CustomWebViewClientBase extends WebViewClient {

    private FandomBaseActivity activity;
    private FragmentBase fm;

    public CustomWebViewClientBase(FandomBaseActivity activity_, FragmentBase fm_){
        activity = activity_;
        fm = fm_;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // intent:kakao 일 경우 지원을 해줘야함
        if ((url != null && (url.startsWith("intent://") || url.startsWith("intent:kakao")) && activity != null && fm != null)) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                restrictToBrowsable(intent);
                Intent existPackage = activity.getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                if (existPackage != null) {
                    fm.startActivity(intent);
                } else {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    fm.startActivity(marketIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // True even when parsing or launching failed, so the WebView never tries to load an
            // intent URL itself.
            return true;
        } else if (url != null && url.startsWith("market://") && fm != null) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    restrictToBrowsable(intent);
                    fm.startActivity(intent);
                }
                // A URI parse error falls through to return false; a missing store app is logged
                // and still reported as handled.
                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return true;
            }

        }

        return false;
    }

    /**
     * Adds the browsable category and clears any explicit component and selector, so the intent
     * resolves only by its action, data and package.
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
    }
}
