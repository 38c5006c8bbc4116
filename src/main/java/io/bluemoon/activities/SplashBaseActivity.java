/*
 * Base splash activity that runs the launch sequence shared by its subclasses and leaves routing
 * to them. onCreate shows the splash art, starts the permission flow and cancels a client alarm.
 * Only once storage permissions are granted (a camera-only denial is tolerated) does the version
 * check run, and its callback drives onCreateImpl. That method sets up login, ads, locale and
 * server requests, then tries routes in a fixed order: deep link, add-message share, and otherwise
 * the incoming extras rebuilt into newIntent, started after 300 ms or handed to the subclass
 * default start. Each route taken finishes the splash.
 */
package io.bluemoon.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.badoo.mobile.util.WeakHandler;
import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.application.FandomBaseApplication;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.FavoriteFandomDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.gcm.noti.NotificationBroadcastReceiver;
import io.bluemoon.helper.ABTestHelper;
import io.bluemoon.helper.LogHelper;
import io.bluemoon.helper.NativeAdHelper;
import io.bluemoon.helper.VersionChecker;
import io.bluemoon.utils.ActivityUtil;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.IoUtil;
import io.bluemoon.utils.L;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.values.Values;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SplashBaseActivity extends AppCompatActivity {
    /**
     * Static flag set in onCreateImpl; nothing here resets it, and it stays set even when the
     * sdcard check later finishes the splash.
     */
    public static boolean isAppFromSplash = false;

    WeakHandler handler = new WeakHandler();
    /**
     * True until the permission notice has been shown once; read from the FirstPermissionDialog
     * preference, which defaults to true.
     */
    boolean isFirstLaunch = false;
    /**
     * Kept so the notice dialog's button can dismiss it before asking again.
     */
    Dialog dialog = null;

    /**
     * Resolves the concrete splash class from the application, so shared code can launch or
     * restart the splash without knowing the subclass.
     */
    public static void startActivity(FandomBaseActivity activity, Bundle extraBundle) {
        FandomBaseApplication app = (FandomBaseApplication) activity.getApplicationContext();

        CommonUtil.startActivity(activity, app.getSplashActivityClass(), extraBundle);
    }

    public static void makeRestartActivityTask(Context context) {
        ActivityUtil.makeRestartActivityTask(context, getSplashBaseIntent(context), null);
    }

    public static Intent getSplashBaseIntent(Context context) {
        FandomBaseApplication app = (FandomBaseApplication) context.getApplicationContext();
        return new Intent(context, app.getSplashActivityClass());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        CommonUtil.isReactFandom(this);

        isFirstLaunch = CommonUtil.getSharedPreferences(this, "FirstPermissionDialog", Boolean.valueOf(true)).booleanValue();

        setSplashImage();
        // Everything after the version check waits on permission callbacks, so onCreate returns
        // without routing.
        requestPermission();
        setClientAlarm();
    }

    private void requestPermission() {
        // 카메라/갤러리/스토리지 권한
        if (isFirstLaunch) {
            showPermissionDialog();
            isFirstLaunch = false;

        } else {
            TedPermission.with(this)
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            checkVersion();
                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            // 카메라 권한만 거부된 경우는 다시 묻지 않음
                            if (deniedPermissions.size() == 1 && deniedPermissions.contains(Manifest.permission.CAMERA)) {
                                checkVersion();
                            } else {
                                // Any denied storage permission brings the notice back, and its
                                // button asks again, so the launch goes no further until storage
                                // access is granted.
                                showPermissionDialog();
                            }
                        }
                    })
                    .check();
        }
    }

    private void showPermissionDialog() {
        // Clearing the preference first means the next launch goes straight to the system
        // permission check.
        CommonUtil.setSharedPreferences(this, "FirstPermissionDialog", Boolean.valueOf(false));

        DialogUtil.init(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_permission_notice, null);
        dialogView.findViewById(R.id.butYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                requestPermission();
            }
        });

        dialog = DialogUtil.getInstance().showCustomAlertDialog(this, dialogView, false);
    }

    private void checkVersion() {
        // onCreateImpl runs only from this callback, so a launch that does not pass the version
        // check stays on the splash.
        VersionChecker.check(this, new VersionChecker.OnVersionChecked() {
            @Override
            public void onChecked() {
                onCreateImpl();
            }
        });
    }

    private void setClientAlarm() {
        // The intent is rebuilt with the same receiver, action and request code 0, so the
        // PendingIntent matches one registered earlier and AlarmManager.cancel removes that alarm;
        // nothing new is scheduled.
        Intent intent = new Intent(getBaseContext(), NotificationBroadcastReceiver.class);
        intent.setAction("NOTI_GAME_FANQ_PLAY");

        PendingIntent sender = PendingIntent.getBroadcast(
                getBaseContext(), 0, intent, 0);

        AlarmManager am = (AlarmManager) getBaseContext().getSystemService(ALARM_SERVICE);

        // 기존에 등록된 알람 해제
        am.cancel(sender);
    }

    private void onCreateImpl() {
        isAppFromSplash = true;
        MainUserCtrl.getInstance().startAutoLogin(this, null);

        NativeAdHelper.onSplash(this);

        LocaleUtil.setLanguageCode(true);
        LocaleUtil.setAppicationLanguage();

        doCommonNetworkJob();

        CommonUtil.reloadAdId(this);

        DBHandler.getInstance().updateNoteError();
        // Without usable external storage, the splash finishes without opening any screen.
        if (!IoUtil.sdcardCheck(this)) {
            finish();
            return;
        }
        IoUtil.mkSDCardDir();

        LogHelper.retention();

        // A deep link wins over everything else; an accepted link finishes the splash before the
        // extras are even read.
        Uri deepLinkData = getIntent().getData();
        if (onDeeplinkStart(deepLinkData)) {
            finish();
            return;
        }

        final Intent newIntent = new Intent();
        if (getIntent().getExtras() != null) {
            if (onAddMessageStart(getIntent().getExtras())) {
                finish();
                return;
            }

            // Extras are rebuilt into newIntent only when the launch intent has some; otherwise
            // newIntent stays empty and the default start runs.
            setExtras(newIntent, getIntent().getExtras());
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An intent with neither component nor action got no target from setExtras, so the
                // subclass default start handles it with the copied extras.
                if (newIntent.getComponent() == null && StringUtil.isEmpty(newIntent.getAction())) {
                    onDefaultStartWapper(newIntent);
                } else {
                    start(newIntent);
                }
            }
        }, 300);
    }

    private void setExtras(Intent newIntent, Bundle extra) {
        // StartActivity may be a Class, which sets the target directly, or a String matched
        // against the cases below. Any exception in this block is swallowed and leaves newIntent
        // without a target.
        Object sa = extra.get("StartActivity");
        if (sa != null) {
            try {
                if (sa instanceof Class) {
                    Class cls = (Class) sa;
                    newIntent.setClass(this, cls);

                } else if (sa instanceof String) {
                    String strSa = (String) sa;
                    // Note screens are reached through the default start, which finds the
                    // StartNote flag in the copied extras.
                    if (strSa.contains("NoteActivity")) {
                        extra.putBoolean("StartNote", true);

                    } else if (strSa.equals("fandom.intent.action.combine.EachStarActivity")) {
                        int artistID = extra.getInt("artistID");
                        String name = extra.getString("name");
                        boolean isMan = extra.getBoolean("isMan");

                        FavoriteFandomDTO fDTO = new FavoriteFandomDTO();
                        fDTO.artistID = artistID;
                        fDTO.name = name;
                        fDTO.isMan = isMan;

                        Bundle bundle = new Bundle();
                        bundle.putString("reactUrl", getIntent().getStringExtra("reactUrl"));

                        // Launches directly and returns before any extras reach newIntent, which
                        // is left without component or action.
                        EachStarActivity.startActivityWithTOP(this, fDTO, bundle);
                        return;

                    } else if (strSa.startsWith("fandom.intent.action.gotsevenFandom.")) {
                        // Custom actions with this prefix are left for the system to resolve from
                        // the action string.
                        newIntent.setAction(strSa);

                    } else {
                        String className = (String) sa;
                        // Only this app's own hand-over (FandomBaseActivity) may name one of its screens.
                        PendingIntent sender = extra.getParcelable("StartActivitySender");
                        // getTargetPackage names the package that created the PendingIntent, so
                        // the class name is applied only when that is this app; otherwise
                        // newIntent keeps no target.
                        if (sender != null && getPackageName().equals(sender.getTargetPackage())) {
                            newIntent.setClassName(this, className);
                        }
                    }
                }

            } catch (Exception e) {}
        }

        // The sender is removed so it is never passed on. StartActivity is dropped only when other
        // extras remain, so a bundle holding just StartActivity keeps it.
        extra.remove("StartActivitySender");
        if (extra.size() > 1) {
            extra.remove("StartActivity");
        }

        newIntent.putExtras(extra);
    }

    private void setSplashImage() {
        try {
            ((ImageView) findViewById(R.id.ivGradation)).setImageResource(R.drawable.splash_gradation);
            ((ImageView) findViewById(R.id.ivMainIcon)).setImageResource(R.drawable.splash_logo);

            ImageView iv = (ImageView) findViewById(R.id.ivStore);
            // The store badge is sized per store; for example the 360 badge is 200 dp wide and 200
            // / 1.6 = 125 dp high. Other store types keep the layout's size and image.
            if (Values.STORE_TYPE == Values.StoreType._360) {
                iv.getLayoutParams().width = (int) DimUtil.getPxByDp(this, 200f);
                iv.getLayoutParams().height = (int) DimUtil.getPxByDp(this, 200f / 1.6f);
                iv.setImageResource(R.drawable.store_bi);

            } else if (Values.STORE_TYPE == Values.StoreType.BAIDU) {
                iv.getLayoutParams().width = (int) DimUtil.getPxByDp(this, 250f);
                iv.getLayoutParams().height = (int) DimUtil.getPxByDp(this, 60f);
                iv.setImageResource(R.drawable.store_bi);

            } else if (Values.STORE_TYPE == Values.StoreType.HUAWEI) {
                iv.getLayoutParams().width = (int) DimUtil.getPxByDp(this, 250f);
                iv.getLayoutParams().height = (int) DimUtil.getPxByDp(this, 42f);
                iv.setImageResource(R.drawable.store_bi);
            }

        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while loading splash drawables clears Glide's memory unless the
            // activity is already destroyed, and the launch carries on.
            if (!ActivityUtil.isDestroyed(this)) {
                GlideHelper.clearMemory(this);
            }
        }
    }

    /**
     * Returns true when the subclass has started a screen for shared content; the caller then
     * finishes the splash.
     */
    protected abstract boolean onAddMessageStart(Bundle extra);

    /**
     * 네트워크 콜을 하는 부분
     */
    public abstract void doNetworkJob();

    /**
     * Receives the launch intent's data, which may be null; a true result makes onCreateImpl
     * finish the splash and skip the remaining routes.
     */
    protected abstract boolean onDeeplinkStart(Uri deepLinkData);

    /**
     * Called with newIntent when no explicit target was set or when start fails; the wrapper
     * finishes the splash after it returns.
     */
    protected abstract void onDefaultStart(Intent intent);

    public void start(Intent intent) {
        try {
            // Result mode forwards the eventual result through the splash to its caller and
            // reports OK. Otherwise the target is brought to the top with CLEAR_TOP and
            // SINGLE_TOP, which replace any flags already on the intent.
            boolean isResultMode = intent.getBooleanExtra("IS_RESULT_MODE", false);
            if (isResultMode) {
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                setResult(RESULT_OK);

            } else {
                intent.putExtra("isTop", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            startActivity(intent);
            finish();
        } catch (Exception e) {
            // Any failure to start, such as an unresolvable target, falls back to the default
            // start with the same intent.
            L.p(e);
            onDefaultStartWapper(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void onDefaultStartWapper(Intent intent) {
        onDefaultStart(intent);
        // Finishing here keeps the splash off the back stack after every default route.
        finish();
    }

    protected Bundle getDeeplinkData(String type, long id, int keyId) {
        return getDeeplinkData(null, type, id, keyId);
    }

    /**
     * Maps a deep-link type to the extras EachStarActivity reads. Every accepted type sets isTop
     * and extraRun 4, while unknown types, toJustLaunch and message ids of 1000 or less return
     * null, so the caller rejects the link.
     */
    protected Bundle getDeeplinkData(FandomInfoBaseDTO fandom, String type, long id, int keyId) {
        Bundle bundle = new Bundle();
        if (fandom != null) {
            bundle.putParcelable("fandomInfo", fandom);
        }

        // For example ("message", 500, 0) returns null, while ("message", 12345, 0) carries a
        // MessageDTO with messageID 12345.
        if (type.equals("message") || type.equals("boardimage")) {
            if (id > 1000) {
                MessageDTO dto = new MessageDTO();
                dto.messageID = id;

                bundle.putBoolean("isTop", true);
                bundle.putBoolean("refreshHeader", true);
                bundle.putParcelable("parentMessage", dto);
                bundle.putInt("extraRun", 4);

            } else {
                return null;
            }

        } else if (type.equals("schedule")) {
            bundle.putBoolean("isTop", true);
            bundle.putBoolean("StartSchedule", true);
            bundle.putLong("pageID", id);
            bundle.putInt("extraRun", 4);

        } else if (type.equals("image")) {
            bundle.putBoolean("isTop", true);
            bundle.putBoolean("StartImage", true);
            // The long id is cast to int, so values beyond the int range wrap; keyId becomes the
            // tag preset id.
            bundle.putInt("imageIndex", (int) id);
            bundle.putInt("tagPresetID", keyId);
            bundle.putInt("extraRun", 4);

        } else if (type.equals("talk")) {
            bundle.putBoolean("isTop", true);
            bundle.putBoolean("StartTalk", true);
            bundle.putLong("talkID", id);
            bundle.putInt("extraRun", 4);

        } else if (type.equals("toJustLaunch")) {
            return null;

        } else {
            return null;
        }

        return bundle;
    }

    /**  getDependServerValues */
    private void doCommonNetworkJob() {
        // The shared server-values request is sent before the subclass's own network job.
        getDependServerValues();
        doNetworkJob();
    }

    private void getDependServerValues() {
        String url = InitUrlHelper.getDependServerValues();

        RequestData.get().request(url, new RequestDataListener() {
            @Override
            public void OnDownloadComplete(String result, String rawJson) {
                try {
                    // Parses rawJson, not result, and hands its AB_TEST array to ABTestHelper;
                    // malformed JSON or a missing key is only logged, and ABTestHelper is then not
                    // called.
                    JSONObject json = new JSONObject(rawJson);
                    JSONArray array = json.getJSONArray("AB_TEST");
                    ABTestHelper.parseServerSetting(array);

                } catch (JSONException e ) {
                    L.p("getDependServerValues 에러 " + e);
                }
            }
        });
    }
}
