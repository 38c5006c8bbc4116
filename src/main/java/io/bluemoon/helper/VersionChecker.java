/*
 * Two start-up prompts driven by the server and the installed apps. check reads the server's
 * current version from the settings request and either goes straight on to the listener or shows
 * an update dialog. changeReactFandom offers to open the combined app at most once per day.
 */
package io.bluemoon.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.utils.Check;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.values.Values;

import org.json.JSONObject;

public class VersionChecker {

    public interface OnVersionChecked {
        void onChecked();
    }

    /**
     * Compares the installed version with the server's "currVersion" (the version name's digits,
     * e.g. 1.2.10 is 1210). A newer one is offered from the store; "later", a failed request or an
     * up-to-date app go on to onChecked.
     */
    public static void check(final Activity activity, final OnVersionChecked listener) {
        // The stored value is sent with the settings request; it is "" when none is stored.
        String lastCheck = CommonUtil.getSharedPreferences(activity, "lastSettingCheck", "");
        RequestData.get().request(InitUrlHelper.getSettingInfo(lastCheck), true, false, new RequestDataListener() {
            @Override
            public void OnDownloadComplete(String result, String rawJson) {
                // Both stay 0 if the JSON or the version name can't be parsed, and the check below
                // then lets the app go on.
                int serverVersion = 0, myVersion = 0;
                try {
                    serverVersion = new JSONObject(rawJson).getJSONObject("result").optInt("currVersion");
                    // Non-digits are stripped, e.g. "2.0.3" gives 203 and "2.0-b1" gives 201.
                    myVersion = Integer.parseInt(CommonUtil.getVersion(activity).replaceAll("\\D", ""));
                } catch (Exception e) {
                }
                // A finishing activity gets neither the dialog nor onChecked.
                if (activity.isFinishing())
                    return;
                // A missing currVersion reads as 0 through optInt, so it never asks for an update.
                if (myVersion == 0 || serverVersion <= myVersion) {
                    listener.onChecked();
                    return;
                }
                // The dialog can't be cancelled, so the only ways out are its two buttons.
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.newVersionAvailable)
                        .setCancelable(false)
                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CommonUtil.connectStore(activity, null);
                                // The update path finishes the activity and never calls onChecked.
                                activity.finish();
                            }
                        })
                        .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onChecked();
                            }
                        })
                        .show();
            }

            @Override
            public void OnFail() {
                listener.onChecked();
            }
        });
    }

    /**
     * When the combined fandom app, where this fandom lives on, is installed, asks the user, once a
     * day, to move there and opens it.
     */
    public static void changeReactFandom(final Activity activity) {
        if (!CommonUtil.isReactFandom(activity) || Check.isUpdatedToday("changeReactFandom"))
            return;
        // Set before the dialog shows, so dismissing the dialog still waits until the next day.
        Check.setUpdatedToday("changeReactFandom");
        new AlertDialog.Builder(activity)
                .setMessage(R.string.moveToCombinedFandom)
                .setPositiveButton(R.string.move, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(Values.storeLink_combineFandom.packageName);
                        // When no launch intent is found, e.g. the package has no launchable
                        // activity, the tap does nothing.
                        if (intent != null)
                            activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
