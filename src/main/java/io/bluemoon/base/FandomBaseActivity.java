/*
 * Base activity for the app's screens. It inflates a given layout, restores arguments from saved
 * state or the launch intent, and sets up a toolbar with a back indicator. If the process was not
 * entered through the splash screen, it forwards the launch intent's extras to the splash activity
 * and finishes. Otherwise it registers for push messages, shows interstitial notices and binds a
 * banner ad. It also caches one fragment instance per class, swaps them into the flMain container
 * while tracking the first and current main fragment, and drives back navigation from the back
 * stack, that fragment and an exit ad.
 */
package io.bluemoon.base;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.daltator.fandomMainLibrary.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.ad.BannerAdManager;
import io.bluemoon.ad.InterstitialAdManager;
import io.bluemoon.application.FandomBaseApplication;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.dialog.Fm_Dlg_InterstitialBanner;
import io.bluemoon.dialog.Fm_Dlg_InterstitialNoti;
import io.bluemoon.fileuploader.FileUploader;
import io.bluemoon.gcm.GCMRegisterHelper;
import io.bluemoon.helper.ArtistHelper;
import io.bluemoon.helper.FinishHelper;
import io.bluemoon.helper.GAHelper;
import io.bluemoon.helper.VersionChecker;
import io.bluemoon.utils.ActivityUtil;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.FragmentUtil;
import io.bluemoon.utils.L;

import java.util.HashMap;

public class FandomBaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate; onResume, onPause and onDestroy use it to record or clear the current
     * activity.
     */
    protected FandomBaseApplication fandomApp;
    protected Context context;

    protected Bundle args;

    protected FandomInfoBaseDTO fandomInfoBaseDTO;

    protected int contentLayoutResID;

    /**
     * -1 means none. setThrowArgument reads it from the arguments and onPause resets it, so
     * hasExtraRun holds only until the first pause.
     */
    protected int extraRun = -1;

    protected int gnbViewID = 0;

    /**
     * Container id used by replaceMainFragment when it swaps in main fragments.
     */
    protected int flMain;

    /**
     * Not assigned in this class; it must already be true when onCreate runs for push
     * registration, the version check, interstitials and the list/exit back behaviour to apply.
     */
    protected boolean isTop = false;

    /**
     * 0 makes onCreate bind a banner view; any other value skips the banner.
     */
    public int timeLineBannerMode = 0;

    /**
     * @param contentLayoutResID = R.layout id
     * @param flMain             = framelayout id (없으면 0 있으면 id)
     */
    public FandomBaseActivity(int contentLayoutResID_, int flMain_) {
        contentLayoutResID = contentLayoutResID_;
        flMain = flMain_;
    }

    /**
     * @param contentLayoutResID = R.layout id
     */
    public FandomBaseActivity(int contentLayoutResID_) {
        contentLayoutResID = contentLayoutResID_;
        flMain = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset here because isDestroyed reports this flag rather than the platform state.
        _isDestroyed = false;

        // The layout must be set before initToolbar so findViewById can find R.id.toolbar.
        setContentView(contentLayoutResID);
        context = this;

        // 안드로이드가 Activity를 죽였다 살린 경우 인자값을 복구한다.
        checkHasThrowArguments(savedInstanceState);
        // The cast requires the manifest's application class to extend FandomBaseApplication.
        fandomApp = (FandomBaseApplication) getApplicationContext();
        initToolbar();



        // 만약 Splash Activity 들어오지 않고 다른 activity 들어왔을경우, (Null pointer 를 띄우지 않기 위해)
        // Splash 에서 Init 해야되는 내용들 Splash 로 잘 넘김.
        // 호출한 Activity 는 finish(); 해줌.
        if (!SplashBaseActivity.isAppFromSplash) {

            // The relaunch target comes from the application subclass; with FandomApplication it
            // is SplashActivity.
            Intent newIntent = new Intent(this, fandomApp.getSplashActivityClass());

            // This local args shadows the field of the same name; the field is not touched here.
            Bundle args = new Bundle();
            args.putString("StartActivity", this.getClass().getName());
            args.putParcelable("StartActivitySender", PendingIntent.getActivity(this, 0, new Intent(), 0));

            Intent oldIntent = getIntent();

            if (oldIntent != null) {
                if (oldIntent.getExtras() != null) {
                    // The original extras are copied after the two keys above, so an extra with
                    // the same key overwrites them.
                    args.putAll(oldIntent.getExtras());
                }
                //앱 종료후 푸시를 타고 인입시 intent type 을 Splash에 넘겨줘야함.
                newIntent.setType(oldIntent.getType());
            }

            // Because the task restarts and this activity finishes, none of the ad setup below
            // runs, and bannerAdManager and interstitialAdManager stay null for this instance.
            ActivityUtil.makeRestartActivityTask(FandomBaseActivity.this, newIntent, args);
            finish();
        } else {
            if(isTop) {

                // Registers for push only when Play services is available; otherwise
                // checkPlayServices may show a dialog or finish the activity.
                if (checkPlayServices()) {
                    GCMRegisterHelper.getInstance().registe(getApplicationContext());
                }
                // 버전체크
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
                    VersionChecker.changeReactFandom(this);
                }
            }

            // 메인이두 kstar 두 띄워야함
            if(isTop || this instanceof EachStarActivity) {
                // 전면광고 및 공지
                Fm_Dlg_InterstitialNoti.show(this, 1);
                if(!CommonUtil.isReactFandom(this)) {
                    Fm_Dlg_InterstitialBanner.show(this);
                }
            }

            if (timeLineBannerMode == 0) {

                if (bannerAdManager == null) {
                    bannerAdManager = new BannerAdManager();
                }
                vAd = bannerAdManager.bindBannerView(this);
            }

            // Obtained only on this path; onResume and onBackPressed call into it.
            interstitialAdManager = InterstitialAdManager.getInstance(this);
        }
    }

    /**
     * Returns true only when Play services reports SUCCESS. A user-recoverable error shows the
     * platform's resolution dialog with request code 9000 and keeps the activity open. Any other
     * error is logged and the activity finishes. Both failure cases return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, FandomBaseActivity.this,
                        9000).show();
            } else {
                L.p(" \uad6c\uae00 \uc11c\ube44\uc2a4 \ub4f1\ub85d \uc2e4\ud328 : This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Does nothing when the layout has no R.id.toolbar. In that case getSupportActionBar may be
     * null, which the setTitle and indicator methods check before use.
     */
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ab_back);
        }
    }

    protected Toolbar toolbar;

    public ViewGroup adViewGroup;
    /**
     * Backs isDestroyed(); it becomes true at the start of onDestroy.
     */
    private boolean _isDestroyed = false;

    private BannerAdManager bannerAdManager;
    private InterstitialAdManager interstitialAdManager;

    public boolean isReloadRecentVisited;


    /**
     * Shows the banner only if one has been bound; otherwise it does nothing.
     */
    public void showAds() {
        if (!CommonUtil.hasNull(vAd))
            vAd.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the manager if needed and keeps a non-null view as the new host. If both a banner
     * and a host exist and the banner is already attached, its old parent is emptied of all its
     * children and a fresh banner is bound before being added to the host. A banner that is not
     * attached is added as it is. With no host, a banner is bound only if none exists yet.
     */
    public void addAdsActivity(ViewGroup view, boolean isAdMixerFlag) {

        if (bannerAdManager == null) {
            bannerAdManager = new BannerAdManager();
        }
        if (view != null)
            adViewGroup = view;

        if (!CommonUtil.hasNull(vAd, adViewGroup)) {
            if (vAd.getParent() != null) {
                ((ViewGroup) vAd.getParent()).removeAllViews();
                vAd = bannerAdManager.bindBannerView(context);
            }
            adViewGroup.addView(vAd);
        } else if (vAd == null) {
            vAd = bannerAdManager.bindBannerView(context);
        }
    }

    /**
     * Banner view shared by showAds, addAdsActivity, getAds and addIsShown; it stays null until
     * bound.
     */
    private View vAd = null;

    public void addAdsActivity(ViewGroup view) {
        addAdsActivity(view, false);
    }

    public void addAds(ViewGroup view) {
        addAdsActivity(view);
    }

    public View getAds() {
        if (!CommonUtil.hasNull(vAd))
            return vAd;
        else
            return null;
    }


    @Override
    public void onStart() {
        super.onStart();
        // EachStarActivity still reports the start to GAHelper, but with sendGa set to false.
        boolean sendGa = true;
        if(this instanceof EachStarActivity) {
            sendGa = false;
        }
        GAHelper.activityOnStart(this, sendGa);
    }

    @Override
    protected void onStop() {
        GAHelper.activityOnStop(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as the application's current one before the ad managers resume.
        fandomApp.setCurrentFandomActivity(this);

        bannerAdManager.onResume(this);

        interstitialAdManager.onResume();

    }

    @Override
    protected void onPause() {
        bannerAdManager.onPause(this);

        // Ends the extraRun window and drops this activity from the application only if it is
        // still the current one.
        extraRun = -1;
        clearActivityReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Set before teardown, so any code running during destruction already sees isDestroyed()
        // as true.
        _isDestroyed = true;
        clearActivityReferences();

        // Splash 로 넘기고 finish() 한 경우에는 광고 매니저가 없다.
        if (bannerAdManager != null) {
            bannerAdManager.onDestroy(this);
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with request codes 22834 and 22833 are not passed to FileUploader; every other
        // result is.
        if (requestCode != 22834 && requestCode != 22833) {
            FileUploader.get().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * True only while extraRun holds a non-negative value read from the arguments, which lasts
     * until onPause.
     */
    protected boolean hasExtraRun() {
        return extraRun >= 0;
    }


    /**
     * Prefers the bundle saved under ARGUMENTS and falls back to the launch intent's extras when
     * that bundle is absent or empty. If neither has entries, setThrowArgument is skipped.
     * extraRun then stays -1 and fandomInfoBaseDTO stays null until getFandomInfoBaseDTO builds
     * it.
     */
    private void checkHasThrowArguments(Bundle savedInstanceState) {
        Bundle args = null;

        //SavedState
        if (savedInstanceState != null) {
            args = savedInstanceState.getBundle("ARGUMENTS");
        }

        //SavedState가 없을경우(첫 실행)
        if ((args == null || args.size() == 0) && getIntent().getExtras() != null) {
            args = getIntent().getExtras();
        }

        if (args != null && args.size() > 0) {
            setThrowArgument(args);
        }
    }

    /**
     * Activity가 죽었을 때 어트리뷰트 값들, 인자 값들을 저장하기 위한 메소드 ( overriding )
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same ARGUMENTS key that checkHasThrowArguments reads back; a null or
        // empty bundle is not saved.
        if (args != null && args.size() > 0) {
            outState.putBundle("ARGUMENTS", args);
        }
    }

    /**
     * 플레그먼트와 마찬가지로 setThrowArgument 함수를 사용하여 멤버 변수들의 값을 셋업 한다.
     * @param args
     */
    public void setThrowArgument(Bundle args) {
        // Defaults to -1, and the key is removed from the given bundle afterwards, so later
        // readers of that bundle do not see it.
        extraRun = args.getInt("extraRun", -1);

        parseFandomInfoBaseDTO(args);

        args.remove("extraRun");
    }

    /**
     * FandomInfoBaseDTO 세팅.
     *
     * @param args
     */
    private void parseFandomInfoBaseDTO(Bundle args) {

        // A DTO parcelled under FandomInfoBaseDTO.CLASS_NAME wins; otherwise one is built from
        // artistID, fandomName and isMan. For example, args with no artistID give artistID 366928
        // and isMan true, whatever isMan held. A missing name falls back to R.string.starName.
        fandomInfoBaseDTO = args.getParcelable(FandomInfoBaseDTO.CLASS_NAME);

        if (fandomInfoBaseDTO == null) {
            int artistID = args.getInt("artistID", 0);
            String name = args.getString("fandomName");
            boolean isMan = args.getBoolean("isMan", true);

            if (artistID == 0) {
                artistID = 366928;
                isMan = true;
            }

            if (name == null) {
                name = getString(R.string.starName);
            }

            fandomInfoBaseDTO = new FandomInfoBaseDTO(artistID, name, isMan);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn = false;
        // The toolbar's home/up button goes through onBackPressed, so it follows the same
        // back-stack and exit rules.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            rtn = true;

        } else {
            rtn = super.onOptionsItemSelected(item);
        }
        return rtn;
    }

    @Override
    public void onBackPressed() {
        if (!checkAllowBackPressed()) {

            // Handling is skipped entirely when checkAllowBackPressed is true. Otherwise the
            // fragment back stack is popped first, and popping its last entry (count 1) on a top
            // activity restores the list indicator.
            int count = getBackStackEntryCount();

            if (count > 0) {
                try {
                    getSupportFragmentManager().popBackStack();
                    if (count == 1 && isTop) {
                        setHomeAsUpIndicator_List();
                    }
                } catch (IllegalStateException e) {
                    L.p("onBackPressed error : " + e);
                }
            } else if (isTop) {
                // With an empty stack on a top activity, the app exits only when the first main
                // fragment is showing and FinishHelper.onBackPressed agrees. The exit ad is then
                // shown, and finish runs here only if showing that ad throws.
                if (firstMainFragment == currMainStepFragment && FinishHelper.onBackPressed(this)) {
                    try {
                        interstitialAdManager.showFinishAd();
                    } catch (Exception e) {
                        finish();
                    }
                }
            } else {
                try {
                    // Non-top activities fall back to the default behaviour; an
                    // IllegalStateException is logged instead of propagating.
                    super.onBackPressed();
                } catch (IllegalStateException e) {
                    L.p("onBackPressed error : " + e);
                }
            }
        }
    }

    /**
     * True only when a main fragment is set and it returns false from allowBackPressed; a true
     * result blocks back handling.
     */
    private boolean checkAllowBackPressed() {
        return currMainStepFragment != null && !currMainStepFragment.allowBackPressed();
    }

    @Override
    public void setTitle(int resID) {

        // Sets only the action bar title; the platform setTitle is not called, so without an
        // action bar nothing changes.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resID);
        }
    }

    @Override
    public void setTitle(CharSequence title) {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public <T extends FragmentWithAllowBackPressed> T replaceMainFragment(Class<T> cls, boolean isBackButtonEnable) {
        return replaceMainFragment(cls, null, isBackButtonEnable);
    }

    public <T extends FragmentWithAllowBackPressed> T replaceMainFragment(Class<T> cls, Bundle args, boolean isBackButtonEnable) {
        return replaceMainFragment(cls, args, isBackButtonEnable, false);
    }

    /**
     * Gets the cached instance, or a new one when forcedRefresh is set. If that instance is
     * already the current main fragment and no refresh is forced, nothing is replaced and the
     * current fragment is returned. Otherwise a top activity with no first main fragment yet shows
     * the list icon, and every other case shows the back icon. The fragment is then recorded and
     * swapped into flMain.
     */
    public <T extends FragmentWithAllowBackPressed> T replaceMainFragment(Class<T> cls, Bundle args, boolean isBackButtonEnable, boolean forcedRefresh) {
        FragmentWithAllowBackPressed fm = (FragmentWithAllowBackPressed) getFragment(cls, args, forcedRefresh);

        if (!forcedRefresh && isSameFragment(fm)) {

            L.p("\uac19\uc740 Fragment\uc774\ubbc0\ub85c replace \ud558\uc9c0 \uc54a\ub294\ub2e4. : " + fm);
            fm = currMainStepFragment;

        } else {

            if (firstMainFragment == null && isTop) {
                setHomeAsUpIndicator_List();
            } else {
                setHomeAsUpIndicator_Back();
            }

            setCurrMainStepFragment(fm);

            FragmentUtil.replaceFragment(this, flMain, fm, isBackButtonEnable);
        }

        // Unchecked cast: the fragment cached for cls is taken to be of type T.
        return (T) fm;
    }


    public void setHomeAsUpIndicator_List() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_ab_list);
        }
    }

    public void setHomeAsUpIndicator_Back() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ab_back);
        }
    }

    public void setHomeAsUpIndicator_X() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_ab_x);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //
    // Member
    //
    ///////////////////////////////////////////////////////////////////////////////////

    HashMap<Class<?>, FragmentBase> mpFragmentByClass = new HashMap<Class<?>, FragmentBase>();


    public <T extends FragmentBase> boolean isSameFragment(Class<T> cls) {
        FragmentBase fm = getFragment(cls);
        return isSameFragment(fm);
    }

    public boolean isSameFragment(FragmentBase fm) {
        return currMainStepFragment != null && currMainStepFragment.equals(fm);
    }

    public <T extends FragmentBase> FragmentBase getFragment(Class<T> cls) {
        return getFragment(cls, null);
    }

    public <T extends FragmentBase> FragmentBase getFragment(Class<T> cls, Bundle args) {
        return getFragment(cls, args, false);
    }

    /**
     * One instance per class is kept in mpFragmentByClass for the life of the activity, so
     * replaceMainFragment reuses fragments along with the root view FragmentBase caches.
     * forcedRefresh skips the lookup and overwrites the cached entry with a new instance.
     * Arguments are applied only when non-null and not equal to the fragment's current ones, and
     * setMemberArguments merges them into any existing arguments.
     */
    public <T extends FragmentBase> FragmentBase getFragment(Class<T> cls, Bundle args, boolean forcedRefresh) {

        FragmentBase fm = forcedRefresh ? null : mpFragmentByClass.get(cls);

        if (fm == null) {
            try {
                // Requires a public no-argument constructor on cls.
                fm = cls.newInstance();
                mpFragmentByClass.put(cls, fm);
            } catch (java.lang.InstantiationException e) {
                L.p(e.toString());
            } catch (IllegalAccessException e) {
                L.p(e.toString());
            }
        }

        if (args != null && !args.equals(fm.getArguments())) {
            fm.setMemberArguments(args);
        }

        return fm;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //
    // Fragment
    //
    ///////////////////////////////////////////////////////////////////////////////////

    private FragmentWithAllowBackPressed currMainStepFragment = null;

    private FragmentWithAllowBackPressed firstMainFragment = null;

    private int mBarItemVisible = 0;

    /**
     * True only when every bit of flag is set. For example, mBarItemVisible 0b0110 gives true for
     * flag 0b0010 and false for flag 0b1010.
     */
    public boolean isBarItemVisibleCheck(int flag) {
        return (mBarItemVisible & flag) == flag;
    }

    /**
     * Replaces the whole bitmask rather than adding bits; the options menu is rebuilt only when
     * the value actually changes.
     */
    public void setBarItemVisible(int flag) {
        if (mBarItemVisible != flag) {
            mBarItemVisible = flag;
            supportInvalidateOptionsMenu();
        }
    }


    public boolean hasBackStackFragment() {
        FragmentManager fm = getSupportFragmentManager();
        return fm.getBackStackEntryCount() > 0;
    }

    public int getBackStackEntryCount() {
        FragmentManager fm = getSupportFragmentManager();
        return fm.getBackStackEntryCount();
    }


    /**
     * Reads the stored ID, then overwrites ArtistHelper's value with 366928 and returns 366928 on
     * every call.
     */
    public final int getArtistID() {
        // 모든 팬덤 통합됨.
        int artstID = (int) ArtistHelper.getInstance().getArtistID();
        ArtistHelper.getInstance().setArtistID(366928);

        return 366928;
    }

    /**
     * Reports the flag kept by onCreate and onDestroy without calling the platform implementation.
     */
    @Override
    public boolean isDestroyed() {
        return _isDestroyed;
    }

    public final String getFandomName() {
        // 모든 팬덤 통합됨.
        return getString(R.string.starName);
    }

    public final boolean isMan() {
        // 모든 팬덤 통합됨.
        return true;
    }

    public final FandomInfoBaseDTO getFandomInfoBaseDTO() {

        // Builds the DTO lazily from the fixed ID, name and isMan when no arguments supplied one.
        if (fandomInfoBaseDTO == null) {
            fandomInfoBaseDTO = new FandomInfoBaseDTO(getArtistID(), getFandomName(), isMan());
        }

        return fandomInfoBaseDTO;
    }

    /**
     * Clears the reference only if it still points at this instance, so an activity that resumed
     * in the meantime keeps its entry.
     */
    private void clearActivityReferences() {
        FandomBaseActivity current = fandomApp.getCurrentFandomActivity();

        if (current != null && current.equals(this)) {
            fandomApp.setCurrentFandomActivity(null);
        }
    }

    public FragmentWithAllowBackPressed getCurrMainStepFragment() {
        return currMainStepFragment;
    }

    /**
     * Marks the fragment as a main fragment and remembers the first one ever set.
     * firstMainFragment is never reset, and onBackPressed compares against it to decide whether
     * back may exit.
     */
    public void setCurrMainStepFragment(FragmentWithAllowBackPressed currMainStepFragment_) {
        currMainStepFragment_.setMainFragment(true);
        if (firstMainFragment == null) {
            firstMainFragment = currMainStepFragment_;
        }
        this.currMainStepFragment = currMainStepFragment_;
    }

    public FandomHandler.SafeActivityHandler getHandler() {
        return FandomHandler.with(this);
    }

    public FandomBaseActivity getActivity() {
        return this;
    }

    /**
     * True only when a banner view exists and is VISIBLE; both INVISIBLE and GONE give false.
     */
    public boolean addIsShown() {
        boolean isSh = false;
        if(!CommonUtil.hasNull(vAd)) {
            if(vAd.getVisibility() == View.VISIBLE) {
                isSh = true;
            }

        }
        return isSh;
    }
}
