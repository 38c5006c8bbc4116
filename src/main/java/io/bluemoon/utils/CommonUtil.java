package io.bluemoon.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.daltator.fandomMainLibrary.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.FandomInfoDTO;
import io.bluemoon.db.dto.StoreLink;
import io.bluemoon.values.Values;

/**
 * Preferences, checks and the small actions that screens share.
 */
public class CommonUtil {
    /** The preference file of the forms that name none. */
    private static final String DEFAULT_PREF = "FandomPref";

    public static <T> T getSharedPreferences(Context context, String key, T def) {
        return getSharedPreferences(context, DEFAULT_PREF, key, def);
    }

    /**
     * Reads a Boolean, Integer, Long, Float or String, as the default's type says. A missing key,
     * or one stored with another type, gives the default.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getSharedPreferences(Context context, String prefFile, String key, T def) {
        SharedPreferences pref = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        try {
            Object value;
            // The default's runtime type picks the getter. A null default or any other type reads
            // as a String, and a default that is not a String then fails the cast and comes back
            // itself.
            if (def instanceof Boolean) {
                value = pref.getBoolean(key, (Boolean) def);
            } else if (def instanceof Integer) {
                value = pref.getInt(key, (Integer) def);
            } else if (def instanceof Long) {
                value = pref.getLong(key, (Long) def);
            } else if (def instanceof Float) {
                value = pref.getFloat(key, (Float) def);
            } else {
                value = pref.getString(key, (String) def);
            }
            // The cast is unchecked: a T that does not match the default's type fails at the
            // caller, not here.
            return (T) value;
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static void setSharedPreferences(Context context, String key, Object value) {
        setSharedPreferences(context, DEFAULT_PREF, key, value);
    }

    /**
     * Stores the value under its own type; any other object is stored as its text, null removes
     * the key.
     */
    public static void setSharedPreferences(Context context, String prefFile, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply writes to disk in the background, but the new value is readable at once in this
        // process.
        editor.apply();
    }

    public static boolean hasNull(Object... objects) {
        // A null array, as from hasNull((Object[]) null), counts as having a null. Calling with no
        // arguments gives false.
        if (objects == null) {
            return true;
        }
        for (Object o : objects) {
            if (o == null) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20 on; older systems only have isScreenOn.
        if (Build.VERSION.SDK_INT >= 20) {
            return pm.isInteractive();
        }
        return pm.isScreenOn();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the combined fandom app, which this app hands its users over to, is installed.
     */
    public static boolean isReactFandom(Context context) {
        return isPackageInstalled(context, Values.storeLink_combineFandom.packageName);
    }

    public static float dp2px(Context context, float dp) {
        return DimUtil.getPxByDp(context, dp);
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The first account on the device whose name is an e-mail address, or "" when there is none
     * (or the accounts may not be read).
     */
    public static String getEmail(Context context) {
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    return account.name;
                }
            }
        } catch (SecurityException e) {
            L.p("getEmail : " + e);
        }
        return "";
    }

    /**
     * The pattern of words a user ID may not contain.
     */
    public static String getFilterTextForID(Context context) {
        return context.getString(R.string.filterTextForID);
    }

    /**
     * An animated image is kept beside its still image under the same name, ending in ".gif".
     */
    public static String getGifUrl(String url) {
        if (url == null) {
            return null;
        }
        int dot = url.lastIndexOf('.');
        if (dot <= url.lastIndexOf('/')) {
            return url + ".gif";
        }
        return url.substring(0, dot) + ".gif";
    }

    /**
     * This app's store link as SplashActivity saved it; this package alone when none was saved.
     */
    public static StoreLink getMyStoreLink(Context context) {
        // The link is stored as JSON text under "myStoreLink" in the default file, with "" when
        // none was saved.
        StoreLink storeLink = StoreLink.FromJsonString(getSharedPreferences(context, "myStoreLink", ""));
        if (storeLink == null) {
            storeLink = new StoreLink();
        }
        // A saved link without a package name still points at this package.
        if (storeLink.packageName == null) {
            storeLink.packageName = context.getPackageName();
        }
        return storeLink;
    }

    /**
     * Hides the soft keyboard from v's window, or from the focused view's when v is null.
     */
    public static void hideKeyboard(Activity activity, View v) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View target = v != null ? v : activity.getCurrentFocus();
        // With no focused view, the decor view's token is used.
        IBinder token = target != null ? target.getWindowToken() : activity.getWindow().getDecorView().getWindowToken();
        imm.hideSoftInputFromWindow(token, 0);
    }

    public static void showKeyboard(Activity activity, View v) {
        if (activity == null || v == null) {
            return;
        }
        // showSoftInput acts on the view with input focus, so focus is requested first.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Lets the gallery find a file just saved.
     */
    public static void notifyGalleryApp(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Reads the advertising id again, off the main thread, and keeps it under "adId".
     */
    public static void reloadAdId(Context context) {
        // Using the application context keeps the thread from holding on to the activity.
        final Context appContext = context.getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                try {
                    // getAdvertisingIdInfo blocks and may not run on the main thread. Any failure,
                    // such as Play services being missing, is only logged, and the stored value
                    // stays as it was.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    setSharedPreferences(appContext, "adId", info.getId());
                } catch (Exception e) {
                    L.p("reloadAdId : " + e);
                }
            }
        }.start();
    }

    /**
     * Opens a mail to the app's help address with the subject given.
     */
    public static void sendEmail(Activity activity, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.helpEmail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The two blank lines leave room for the user's text above the app version, Android
        // release and device model.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + getVersion(activity) + " / Android " + Build.VERSION.RELEASE + " / " + Build.MODEL);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.p("sendEmail : " + e);
        }
    }

    /**
     * Opens the store page of the package; an empty name opens this app's own page.
     */
    public static void connectStore(Activity activity, String packageName) {
        StoreLink storeLink;
        // Null and an empty name both mean this app.
        if (packageName == null || packageName.length() == 0) {
            storeLink = getMyStoreLink(activity);
        } else {
            storeLink = new StoreLink();
            storeLink.packageName = packageName;
        }
        startExternalWebBrowser(activity, storeLink.getDownloadedStoreLink());
    }

    public static void startExternalWebBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no app can open the url, the failure is only logged.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.p("startExternalWebBrowser : " + e);
        }
    }

    /**
     * Starts the fandom's app when it is installed, else opens its store page.
     */
    public static void startPackageOrDownload(Activity activity, FandomInfoDTO fandomInfoDTO) {
        StoreLink storeLink = fandomInfoDTO.storeLink;
        // A fandom without a store link does nothing.
        if (storeLink == null) {
            return;
        }
        // getLaunchIntentForPackage gives null when the app is missing or has no launcher
        // activity, and that case falls back to the store.
        Intent launch = storeLink.packageName == null ? null
                : activity.getPackageManager().getLaunchIntentForPackage(storeLink.packageName);
        if (launch != null) {
            activity.startActivity(launch);
        } else {
            startExternalWebBrowser(activity, storeLink.getDownloadedStoreLink());
        }
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle args) {
        activity.startActivity(makeIntent(activity, cls, args));
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle args, int flags) {
        Intent intent = makeIntent(activity, cls, args);
        intent.addFlags(flags);
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle args, int requestCode) {
        activity.startActivityForResult(makeIntent(activity, cls, args), requestCode);
    }

    /**
     * With a fragment the result goes to the fragment, else to the activity.
     */
    public static void startActivityForResult(Activity activity, Fragment fragment, Class<?> cls, Bundle args, int requestCode) {
        Intent intent = makeIntent(activity, cls, args);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private static Intent makeIntent(Context context, Class<?> cls, Bundle args) {
        Intent intent = new Intent(context, cls);
        if (args != null) {
            intent.putExtras(args);
        }
        return intent;
    }
    /**
     * Hides the user's posts and messages on this device (the DenyUser table).
     */
    public static void userBlock(Activity activity, long userID, String name) {
        DBHandler.getInstance().insertDenyUser(userID, name);
    }

    /**
     * True while the category has never been updated (no date in the Info table).
     */
    public static boolean isFirst(Context context, String category) {
        return "1981-03-25".equals(DBHandler.getInstance().getLastUpdate(category));
    }
}
