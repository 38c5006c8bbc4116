/*
 * Application-wide setup for the app. At process start it registers a receiver for newly added
 * packages, then runs a one-time initialisation that hands the application context to many
 * helpers, analytics, logging and the Retrofit network layer. Memory-pressure callbacks are passed
 * on to Glide's caches. It also holds a reference to the activity currently in front, which
 * FandomBaseActivity sets on resume and clears on pause or destroy. Subclasses supply only the
 * splash activity class.
 */
package io.bluemoon.application;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.daltator.activity.login.MainUserCtrl;
import com.bumptech.glide.Glide;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.lockscreen.factory.LockThemeHelper;
import io.bluemoon.activity.timelinebase.MoreDialogBase;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RetrofitUtil;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.dialog.DialogBase;
import io.bluemoon.helper.GAHelper;
import io.bluemoon.helper.LogHelper;
import io.bluemoon.socket.LogClient;
import io.bluemoon.utils.DeviceID;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.SharedPreferencesUtil;

public abstract class FandomBaseApplication extends MultiDexApplication {

    /**
     * Set only after every init step has run, so later calls to init do nothing; an exception
     * part-way through leaves it false.
     */
    public boolean isInit = false;

    private AppPackageListener mPackageReceiver = new AppPackageListener();

    @Override
    public void onCreate() {
        super.onCreate();
        // The package-added broadcast carries a package: URI, so the filter needs this data scheme
        // to match it.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        registerReceiver(mPackageReceiver, packageFilter);
        // Loads AsyncTask here on the main thread so its static setup runs on that thread; a
        // missing class is ignored.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }

        init();
    }

    /**
     * Idempotent while isInit is true. onCreate calls it, and helper setup runs before analytics,
     * logging and Retrofit are started.
     */
    public void init() {
        if (!isInit) {
            initFandomClass();
            GAHelper.init(this);
            LogHelper.init(getApplicationContext());
            RetrofitUtil.initializeRetrofit(getApplicationContext());
            isInit = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Forwards the system trim level so Glide shrinks its caches to match; onLowMemory below
        // clears them completely.
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    /**
     * Application Context 초기화
     */
    private void initFandomClass() {
        // Hands the application context to each helper in turn; it is reached only through init,
        // so it runs once while isInit guards it.
        SharedPreferencesUtil.init(this);
        DeviceID.init(this);
        DimUtil.init(this);
        MoreDialogBase.init(this);
        DialogBase.init(this);
        DialogUtil.init(this);
        InitUrlHelper.init(this);
        ParseHelper.init(this);
        RequestArrayData.get().init(this);
        RequestData.get().init(this);
        DBHandler.getInstance().init(this);
        MainUserCtrl.getInstance().init(this);
        LogClient.getInstance().init(this);
        LockThemeHelper.getInstance().init(this);
        LocaleUtil.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogClient.getInstance().terminate();
        FandomHandler.FandomHandlerManager.getInstance().gcStop();

        // Releases the receiver registered in onCreate.
        unregisterReceiver(mPackageReceiver);
    }

    /**
     * FandomBaseActivity relaunches this class when an activity is opened without first passing
     * through the splash screen.
     */
    public abstract <T extends SplashBaseActivity> Class<T> getSplashActivityClass();

    /**
     * Cleared by an activity only while it still points at that same activity, so a newer
     * activity's entry is not overwritten with null.
     */
    private FandomBaseActivity currentFandomActivity;

    public FandomBaseActivity getCurrentFandomActivity() {
        return currentFandomActivity;
    }

    public void setCurrentFandomActivity(FandomBaseActivity currentFandomActivity_) {
        currentFandomActivity = currentFandomActivity_;
    }
}
