/*
 * Concrete splash screen that supplies the routing hooks of SplashBaseActivity. Shared images or
 * links go to EachStarActivity's writing flow, deep links from web or custom-scheme URIs become
 * launch extras, and everything else opens the current fandom's main screen. The base class calls
 * these hooks only after the permission flow and version check pass, and it finishes the splash
 * whenever a hook reports that it started a screen. Its network job refreshes a stored store link
 * unless a daily marker says that has already been done.
 */
package io.bluemoon.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.write.AddMessageActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.helper.EachFandomHelper;
import io.bluemoon.helper.LogHelper;
import io.bluemoon.utils.Check;
import io.bluemoon.utils.CommonUtil;
import io.fabric.sdk.android.Fabric;

public class SplashActivity extends SplashBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.login("AppOn");

        // Crash reporting is set up after super.onCreate, which has already started the permission
        // flow.
        Fabric.with(this, new Crashlytics());
    }

    @Override
    protected boolean onAddMessageStart(Bundle bundle) {
        boolean isAddMessageOn = false;

        Uri imagePath = AddMessageActivity.getExternalImageItem(bundle);
        String textPath = AddMessageActivity.getExternalLinkItem(bundle);

        // An image wins over a link when both are present. Either one opens EachStarActivity with
        // extraRun 5 and the shared content in the standard EXTRA_STREAM or EXTRA_TEXT slot.
        boolean isImage = imagePath != null;
        boolean isLink = textPath != null;
        if (isImage || isLink) {
            Intent intent = new Intent(this, EachStarActivity.class);
            intent.putExtra("extraRun", 5);
            if (isImage) {
                intent.putExtra(Intent.EXTRA_STREAM, imagePath);
            } else if (isLink) {
                intent.putExtra(Intent.EXTRA_TEXT, textPath);
            }
            startActivity(intent);

            // Returning true makes the base class finish the splash instead of going on to the
            // default start.
            isAddMessageOn = true;
        }

        return isAddMessageOn;
    }

    @Override
    public void doNetworkJob() {
        // Invoked by the base class right after it sends the dependent server values request.
        getStoreLink();
    }

    @Override
    public void onDefaultStart(Intent intent) {
        // Receives the newIntent built by the base class and passes on its extras; the base
        // wrapper finishes the splash afterwards.
        EachStarActivity.startActivityWithTOP(this,
                EachFandomHelper.getFandomInfoBaseDTO(this),
                intent.getExtras());
    }

    @Override
    public boolean onDeeplinkStart(Uri uri) {
        if (uri == null)
            return false;

        FandomInfoBaseDTO fandom = EachFandomHelper.getFandomInfoBaseDTO(this);
        // Without a fandom no deep link is opened, so control falls back to the base class's
        // extras and default start.
        if (fandom == null)
            return false;

        long id;
        String path;
        Bundle extraArgs;
        String data = uri.toString();
        // Web links are scanned for a detail segment; for example .../post/detail/12345 gives type
        // post and id 12345, which opens message 12345.
        if (data.contains("http://fandom.io") || data.contains("http://v4.fandom.io")) {
            String[] split = data.split("/");

            for (int i = 0; i < split.length; i++) {
                if ("detail".equals(split[i])) {
                    if (i + 1 < split.length) {
                        try {
                            id = Long.parseLong(split[i + 1]);
                        } catch (NumberFormatException e) {
                            return false;
                        }
                        extraArgs = null;
                        // The segment before detail picks the screen; any other segment leaves
                        // extraArgs null, and the scan continues.
                        switch (split[i - 1]) {
                            case "post":
                                extraArgs = getDeeplinkData("message", id, 0);
                                break;
                            case "schedule":
                                extraArgs = getDeeplinkData("schedule", id, 0);
                                break;
                        }

                        // getDeeplinkData returns null for message ids of 1000 or less, so such
                        // links end in false.
                        if (extraArgs != null) {
                            EachStarActivity.startActivity(this, fandom, extraArgs);
                            return true;
                        }
                    }
                }
            }

            return false;

        } else if (data.contains("https://sec.starfandom.com")) {
            // Only the last path segment is read, as a message id; a trailing slash leaves an
            // empty segment, which fails parsing and returns false.
            int lastIdx = data.lastIndexOf("/");
            path = data.substring(lastIdx + 1);
            try {
                id = Long.parseLong(path);
            } catch (NumberFormatException e) {
                return false;
            }

            extraArgs = getDeeplinkData("message", id, 0);
            if (extraArgs == null)
                return false;

        } else {
            // tempAction 1 opens the board and 2 opens NAS; any other value falls through to the
            // data parameter.
            String query = uri.getQueryParameter("tempAction");
            if (query != null) {
                extraArgs = new Bundle();
                if (query.equals("1")) {
                    extraArgs.putBoolean("StartBoard", true);
                    extraArgs.putBoolean("isTop", true);
                    extraArgs.putInt("extraRun", 4);
                    EachStarActivity.startActivity(this, fandom, extraArgs);
                    return true;
                } else if (query.equals("2")) {
                    extraArgs.putBoolean("StartNAS", true);
                    extraArgs.putBoolean("isTop", true);
                    extraArgs.putInt("extraRun", 4);
                    EachStarActivity.startActivity(this, fandom, extraArgs);
                    return true;
                }
            }

            query = uri.getQueryParameter("data");
            if (query == null){
                return false;
            }

            // Expected form is prefix_type_id with an optional _subkey; for example x_talk_77_3
            // gives type talk, id 77 and subkey 3. The first part is never read.
            String[] split = query.split("_");
            String type;
            int size;
            try {
                type = split[1];
                id = Long.parseLong(split[2]);

                size = split.length;
            } catch (Exception e) {
                return false;
            }

            int subkey = 0;
            if (size > 3) {
                try {
                    // A non-numeric subkey is ignored and stays 0.
                    subkey = Integer.parseInt(split[3]);
                } catch (Exception e) {}
            }

            extraArgs = getDeeplinkData(type, id, subkey);
            if (extraArgs == null)
                return false;
        }

        EachStarActivity.startActivity(this, fandom, extraArgs);
        return true;
    }

    private void getStoreLink() {
        // The request is skipped when the updateStorelink marker reports today. The marker is
        // written only inside the completion callback, so a request that never completes leaves it
        // unset.
        boolean isUpdatedStoreToday = Check.isUpdatedToday("updateStorelink");
        if (!isUpdatedStoreToday) {
            RequestData.get().request(InitUrlHelper.getStoreLink(), new RequestDataListener() {
                @Override
                public void OnDownloadComplete(String result, String json) {
                    CommonUtil.setSharedPreferences(getApplicationContext(), "myStoreLink", result);
                    DBHandler.getInstance().insertUpdateDay("updateStorelink");
                }
            });
        }
    }
}
