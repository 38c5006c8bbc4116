/*
 * Shows a live preview of the lock screen built from the current lock theme, and lets the user
 * switch the lock screen service on or off. When no theme is stored, a dialog either sends the
 * user to the theme shop or finishes the host activity; otherwise checkLockTheme draws the stored
 * background, pivot, profile, message bubble and clock. Tapping a preview area opens the theme
 * editor for result 128, and that result redraws the preview. Turning the switch on may first
 * download star comments page by page, then starts ScreenService and saves the active flag.
 * onActivityResult chains image picking, downloading and cropping, then hands the images to the
 * selection fragments or saves them as a circular profile picture.
 */
package io.bluemoon.activity.lockscreen.factory;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;
import com.makeramen.FRoundedImageView;

import io.bluemoon.activity.lockscreen.ScreenService;
import io.bluemoon.activity.write.pictureselect.PictureSelectActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.DownloadTask;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataLoopListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.CategoryDTO;
import io.bluemoon.db.dto.ImageInfoDTO;
import io.bluemoon.db.dto.LockScreenImgDTO;
import io.bluemoon.db.dto.LsStarCommentDTO;
import io.bluemoon.dialog.Fm_Dlg_Default;
import io.bluemoon.externalsource.FileCache;
import io.bluemoon.fileuploader.FileCroper;
import io.bluemoon.helper.ToolTipHelper;
import io.bluemoon.utils.BitmapUtil;
import io.bluemoon.utils.Check;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.L;
import io.bluemoon.values.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own click listener: initViews registers it on each tappable view, and
 * onClick dispatches by view id.
 */
public class Fm_Main extends FragmentWithAllowBackPressed implements View.OnClickListener
{
    // constructor
    public Fm_Main()
    {
        // The layout id goes to the base fragment, and initViews looks up views by ids from that
        // layout.
        super(R.layout.fm_lsf_main);
    }

    /**
     * A new timer is made in every onResume and cancelled in onPause, so the clock only refreshes
     * while the fragment is resumed.
     */
    private Timer timer;

    /**
     * Overlay on the preview: while the switch shows off it is clickable and carries the
     * disable-cover foreground, while on it is unclickable with no foreground.
     */
    private FrameLayout flLsCover;
    private View flTime;
    private View vLsBgEmpty;
    private FrameLayout flMessage;
    private TextView tvTime;
    private TextView tvDate;

    private FrameLayout flLsBG;
    private ImageView ivLsBG;

    private RelativeLayout rlMessage;

    private FrameLayout flStarPf;
    private FRoundedImageView ivStarPf;
    private TextView tvStarName;
    private TextView tvMessage;
    private Button btnMessageAdd;

    private FRoundedImageView ivLsPivot;
    private FrameLayout flLsPivot;

    private FrameLayout flLockSwitch;
    private ImageView ivLockSwitch;

    /**
     * Sizes in dp, turned into square crop sizes in pixels by dpToPixel for the pivot requests
     * (111/113) and profile requests (121/123).
     */
    public static int PivotSize = 90;
    public static int StarProfileSize = 50;

    /**
     * Holds the most recently picked or downloaded image; each pick flow overwrites it before
     * starting a crop.
     */
    public Uri imageUri = null;
    /**
     * Holds the latest crop result from request 102, 112 or 122.
     */
    public Uri croppedImageUri = null;

    /**
     * Receives background images after a crop, or the uncropped image when a crop cannot start;
     * while null, such images are dropped.
     */
    public Fm_SelectBG fm_SelectBG;
    public Fm_SelectPivot fm_SelectPivot;

    /**
     * Set true when a theme exists or the user chose the shop; the no-theme dialog's dismiss
     * listener finishes the activity while it is still false.
     */
    public boolean isTheme = false;
    /**
     * Filled from the fragment arguments; when true and the lock screen is inactive at first
     * creation, activation starts without a tap.
     */
    boolean isStartWithActive = false;

    private LinearLayout butTheme;
    private TextView tvNowTheme;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The flag is cleared first so the tooltip and the first switch setup run only once per
        // reset.
        if (isReset)
        {
            isReset = false;

            ToolTipHelper.getInstance().show(getActivity(), R.id.tvNowTheme,
                    R.string.tt_title_locktheme, R.string.tt_body_locktheme);

            boolean isActive = LockScreenHelper.isActive(getActivity());

            // Started with a request to activate while inactive, so the activation flow runs;
            // otherwise setToggleButton(false) only draws the switch to match the stored state
            // without changing it.
            if(isStartWithActive && !isActive)
            {
                checkActive();
            }
            else
            {
                setToggleButton(false);
            }
        }

        // Cleared before checkLockTheme so the no-theme dialog finishes the activity unless the
        // user picks Yes.
        isTheme = false;

        checkLockTheme();

        refreshMessageBox();
    }

    @Override
    protected void setThrowArguments(Bundle args)
    {
        super.setThrowArguments(args);

        // Bundle returns false for a missing key, so activation is only automatic when the caller
        // sets it.
        isStartWithActive = args.getBoolean("IS_START_WITH_ACTIVE");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        checkLockTheme();

        // A daemon timer whose task runs on the timer thread: first run at once, then every 5000
        // ms; the null checks cover a run before initViews has bound the clock views.
        timer = new Timer(true);
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if(tvTime != null && tvDate != null)
                {
                    LockScreenHelper.printTimeDate(getActivity(), tvTime, tvDate);
                }
            }
        }, 0, 5000);

    }

    @Override
    public void onPause()
    {
        if(timer != null)
        {
            // A cancelled java.util.Timer cannot schedule again, which is why onResume always
            // builds a fresh one; purge drops the cancelled task from the queue.
            timer.cancel();
            timer.purge();
        }

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void initViews(LayoutInflater inflater, View v)
    {
        flLsCover = (FrameLayout) v.findViewById(R.id.flLsCover);
        flLsCover.setOnClickListener(this);

        flMessage = (FrameLayout) v.findViewById(R.id.flMessage);

        flTime = v.findViewById(R.id.flTime);
        flTime.setOnClickListener(this);
        flMessage.setOnClickListener(this);

        tvTime = (TextView)v.findViewById(R.id.tvTime);
        tvDate = (TextView)v.findViewById(R.id.tvDate);

        flLsBG = (FrameLayout)v.findViewById(R.id.flLsBG);
        ivLsBG = (ImageView) v.findViewById(R.id.ivLsBG);
        // The stub is inflated once here, and the inflated view stays hidden until checkLockTheme
        // finds no background file.
        vLsBgEmpty = ((ViewStub)v.findViewById(R.id.vsLsBgEmpty)).inflate();
        vLsBgEmpty.setBackgroundResource(R.drawable.ls_bg_empty_bg);
        vLsBgEmpty.setVisibility(View.GONE);

        rlMessage = (RelativeLayout) v.findViewById(R.id.rlMessage);

        ivStarPf = (FRoundedImageView) v.findViewById(R.id.ivStarPf);

        ivStarPf.setBackgroundResource(R.drawable.fg_ls_profile_1);

        // The same profile drawable is used as background and foreground of the rounded image.
        ivStarPf.setForeground(getActivity().getResources().getDrawable(R.drawable.fg_ls_profile_1));
        flStarPf = (FrameLayout)v.findViewById(R.id.flStarPf);
        tvStarName = (TextView) v.findViewById(R.id.tvStarName);
        tvMessage = (TextView) v.findViewById(R.id.tvMessage);
        btnMessageAdd = (Button) v.findViewById(R.id.btnMessageAdd);
        btnMessageAdd.setOnClickListener(this);

        ivLsPivot = (FRoundedImageView) v.findViewById(R.id.ivLsPivot);
        flLsPivot = (FrameLayout) v.findViewById(R.id.flLsPivot);

        flStarPf.setBackgroundResource(R.drawable.but_press_w_stroke);

        ((RelativeLayout.LayoutParams)flStarPf.getLayoutParams()).setMargins(0, 0, 0, 0);

        flStarPf.setClickable(true);
        flStarPf.setOnClickListener(this);

        flLsPivot.setOnClickListener(this);
        flLsBG.setOnClickListener(this);

        flLockSwitch = (FrameLayout) v.findViewById(R.id.flLockSwitch);
        flLockSwitch.setOnClickListener(this);
        ivLockSwitch = (ImageView) v.findViewById(R.id.ivLockSwitch);

        Drawable d = getResources().getDrawable(R.drawable.fg_ls_pivot);

        ivLsPivot.setBackgroundResource(R.drawable.fg_ls_pivot);

        ivLsPivot.setForeground(d);

        butTheme = (LinearLayout) v.findViewById(R.id.butTheme);
        butTheme.setOnClickListener(this);
        tvNowTheme = (TextView) v.findViewById(R.id.tvNowTheme);
        // The title is only set when a theme exists; otherwise the text keeps its layout default
        // and checkLockTheme asks the user to download a theme.
        if (LockThemeHelper.getInstance().getCurrLockTheme(getActivity()) != null) tvNowTheme.setText(LockThemeHelper.getInstance().getCurrLockTheme(getActivity()).title);

        tvNowTheme.setSelected(true);
    }

    /**
     * Runs on creation, on every resume and after result 128, so each branch sets visibilities
     * both ways instead of relying on the layout defaults.
     */
    public void checkLockTheme()
    {
        if(LockThemeHelper.getInstance().getCurrLockTheme(getActivity()) == null)
        {
            // 다운받은 락테마가 없는경우
            DialogUtil.getInstance().showYesNoDialog(getRealActivity(), R.string.no_theme_dialog_title,
                    getString(R.string.locktheme_download_ask), false,
                    new Fm_Dlg_Default.DlgYesNoListener()
                    {
                        @Override
                        public void OnClick_No(Fm_Dlg_Default dlg)
                        {
                            // 없어서 돌려 보냅니다.
                            isTheme = false;
                            dlg.dismiss();
                        }

                        @Override
                        public void OnClick_Yes(Fm_Dlg_Default dlg)
                        {
                            LockThemeShopActivity.startActivity(getRealActivity());

                            isTheme = true;
                            dlg.dismiss();
                        }
                    },
                    new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            // Runs after either button's dismiss, so the flag just set by that
                            // button decides: tapping No leaves isTheme false and the host
                            // activity finishes.
                            if (!isTheme)
                            {
                                getActivity().finish();
                            }
                        }
                    }
            );
        }
        else
        {
            isTheme = true;

            File bgFile = LockScreenHelper.getImgFile(getActivity(), LockScreenImgDTO.LsImgType.BG);
            // With no background file the image is hidden and the empty placeholder from the
            // ViewStub is shown in its place.
            if (bgFile != null)
            {
                ivLsBG.setVisibility(View.VISIBLE);
                vLsBgEmpty.setVisibility(View.GONE);

                GlideHelper.display(getActivity(), bgFile,ivLsBG);
            }
            else
            {
                ivLsBG.setVisibility(View.GONE);
                vLsBgEmpty.setVisibility(View.VISIBLE);
            }

            File pivotFile = LockScreenHelper.getImgFile(getActivity(), LockScreenImgDTO.LsImgType.Pivot);
            if (pivotFile != null)
            {
                GlideHelper.display(getActivity(), pivotFile,ivLsPivot);
            }
            else
            {
                // With no pivot file the built-in fandom_bi drawable is shown.
                ivLsPivot.setImageResource(R.drawable.fandom_bi);
            }

            LockScreenHelper.setMessageStyle(getActivity(), rlMessage, flStarPf,
                    tvStarName, tvMessage, LockScreenHelper.BubbleType.Factory);


            // 시계 위치정보를 가져와 셋팅합니다.
            LockScreenHelper.setClockLocation(getActivity(), flTime, false);

            // 시계 폰트 정보를 가져와 셋팅합니다.
            LockScreenHelper.setClockFont(getActivity(), tvTime, tvDate, true);


            LockScreenHelper.refreshStarProfile(getActivity(), ivStarPf);


            // Safe to dereference here because this branch runs only after the same call returned
            // a non-null theme.
            tvNowTheme.setText(LockThemeHelper.getInstance().getCurrLockTheme(getActivity()).title);
        }
    }

    /**
     * Shows a progress dialog, then works on a new thread: it deletes the previous profile file,
     * writes a circular copy of the picked image to a new persistent cache file named by the
     * current time in milliseconds, stores that file and posts a profile refresh.
     */
    public void saveStarProfile(final Uri croppedImageUri)
    {
        DialogUtil.getInstance().showProgressDialog(getActivity(), R.string.committing);

        new Thread()
        {
            public void run()
            {
                try
                {
                    // 예전 프로파일 사진이 유져폴더에 존재하면 삭제합니다.
                    File lastPF_Img = LockScreenHelper.getStarProfileImgFile(getActivity());

                    if (lastPF_Img != null && lastPF_Img.exists())
                    {
                        // The old profile file is removed before the new one is written, so only
                        // one stored profile image remains.
                        lastPF_Img.delete();
                    }

                    // 새로운 프로파일 사진 파일을 만듭니다.
                    File f = FileCache.getInstance(getActivity()).getFile(FileCache.CacheFolder.Presist,
                            System.currentTimeMillis() + "");

                    Bitmap b = BitmapUtil.getBitmapFromUri(getActivity(), croppedImageUri);

                    // The bitmap is made circular before saving, so the file on disk already holds
                    // the round profile.
                    BitmapUtil.SaveBitmapToFileCache(BitmapUtil.createCircleBitmap(b), f);

                    // Stored before the refresh is posted, so refreshStarProfile reads the new
                    // file.
                    LockScreenHelper.setStarProfileImgFile(getActivity(), f);

                    FandomHandler.with(Fm_Main.this).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LockScreenHelper.refreshStarProfile(getActivity(), ivStarPf);
                        }
                    });
                }
                finally
                {
                    // In finally so the progress dialog is dismissed even when a step above
                    // throws.
                    FandomHandler.with(Fm_Main.this).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DialogUtil.getInstance().dismissProgressDialog();
                        }
                    });
                }
            }
        }.start();


    }

    @Override
    public void onClick(final View v)
    {
        // Collects the five preview areas that open the theme editor; after the id chain they
        // share one launch with mode 1, the current lock id and request code 128.
        boolean isModifyTheme = false;

        int viewId = v.getId();
        if (viewId == R.id.flLsBG)
        {
            isModifyTheme = true;
        }
        else if(viewId == R.id.flLsPivot)
        {
            isModifyTheme = true;
        }
        else if(viewId == R.id.flLockSwitch)
        {
            // 잠금화면 사용을 하시겠습니까? 토글.
            onLsToggleClicked();
        }
        else if(viewId == R.id.flStarPf)
        {
            isModifyTheme = true;
        }
        else if(viewId == R.id.flTime)
        {
            isModifyTheme = true;
        }
        else if(viewId == R.id.flMessage)
        {
            isModifyTheme = true;
        }
        else if(viewId == R.id.flLsCover)
        {
            // 팬덤 잠금화면 서비스가 동작중입니다.
            DialogUtil.getInstance().showToast(getActivity(), R.string.lockScreenActive);
            // The cover only takes taps after setOnCover made it clickable, that is when the
            // switch was last drawn as off, so this toggle normally leads into checkActive.
            onLsToggleClicked();
        }
        else if(viewId == R.id.butTheme)
        {
            LockThemeActivity.startActivity(getRealActivity());
        }
        else if(viewId == R.id.btnMessageAdd)
        {
            LockThemeMessageActivity.startActivity(getRealActivity());
        }

        if(isModifyTheme)
        {
            Bundle b = new Bundle();
            b.putInt("LockThemeCreateMode", 1);

            // 만들어진 테마번호가 넘어 갑니다.
            b.putInt("lockID", LockThemeHelper.getInstance().getCurrLockId(getContext()));

            // Result code 128 brings the user back into onActivityResult, where checkLockTheme
            // redraws the edited theme.
            LockThemeCreateActivity.startActivityForResult(getRealActivity(), 128, b);
        }

    }

    /**
     * When inactive, activation goes through checkActive, which may download first; when active,
     * setToggleButton(true) flips the state to off and stops the service.
     */
    private void onLsToggleClicked()
    {
        boolean isActive = LockScreenHelper.isActive(getActivity());
        if (!isActive)
        {
            checkActive();
        }
        else
        {
            // 켜져 있는것을 끄려 합니다.
            setToggleButton(true);

            // 잠금화면 설정 첫 실행이 끝났다고 기록합니다.
            Check.setFirstRun("firstLockscreenSetting");
        }
    }

    protected void checkActive()
    {
        // An index of 0 means no star comments are stored yet. Example: first activation shows a
        // progress dialog and the switch turns on only after a successful download; with stored
        // comments the switch flips now, and the refresh download does not flip it a second time.
        int lastIndex = LockScreenHelper.getLastStarCommentIndex();
        boolean isFirst = (lastIndex == 0);
        if (isFirst)
        { // 처음 다운로드 인경우
            DialogUtil.getInstance().showProgressDialog(getActivity(), R.string.committing, false);
        }
        else
        { // 이미 받은 자료가 있으면 토글을 바로 변경합니다.
            setToggleButton(true);
        }

        getData(isFirst);
    }

    /**
     * Requests star comments through RequestArrayData and decides, in the listener callbacks
     * below, whether another page is fetched and whether the run counts as a success.
     */
    private void getData(final boolean isFirst)
    {
        String url = InitUrlHelper.getLsStarComment(getActivity());
        final String category = CategoryDTO.CategoryType.LockScreen.name();

        RequestBundle<LsStarCommentDTO> bundle = new RequestBundle<>();
        bundle.withOutHandler_OnDownLoadSuccess = true;

        RequestArrayData.get().request(url, bundle, false, new RequestArrayDataLoopListener<LsStarCommentDTO>()
        {
            @Override
            public String isLoopAgainWithDownLoadSuccess(RequestBundle<LsStarCommentDTO> requestBundle)
            {
                // A full page of exactly 500 items asks for another page by returning a url; a
                // shorter page, such as 120 items, ends the loop with a null url and records
                // today's update day for the category.
                boolean isLoopAgain = requestBundle.arrTemp.size() == 500;

                String url = null;

                if (isLoopAgain)
                {
                    // 더 불러 옵니다.
                    url = InitUrlHelper.getLsStarComment(getActivity());
                }
                else
                {
                    // 업데이트 날짜를 기록합니다.
                    DBHandler.getInstance().insertUpdateDay(category);
                }

                // Each successful page marks the run as successful, including the last one.
                requestBundle.put("isSuccess", true);

                return url;
            }

            @Override
            public String isLoopAgainWithDownLoadFail(RequestBundle<LsStarCommentDTO> requestBundle)
            {
                // A failed request only counts as failure on the category's very first update;
                // later failures still report success.
                requestBundle.put("isSuccess", checkFirstUpdate(R.string.mustConWebFistStart));
                return null;
            }

            @Override
            public void OnDownloadSuccess(RequestBundle<LsStarCommentDTO> requestBundle,
                                          ArrayList<LsStarCommentDTO> arrTemp,
                                          Object additionalDataFromParsing)
            {
                // When the category was already updated today, nothing is stored and the run is
                // marked successful.
                boolean isUpdatedToday = Check.isUpdatedToday(category);

                if (!isUpdatedToday)
                {
                    // The parse result is unboxed as an int, so OnParseData must return an
                    // Integer; -1 from the parser is handled like a failed connection.
                    if ((int) additionalDataFromParsing == -1)
                    {
                        requestBundle.put("isSuccess", checkFirstUpdate(R.string.connectFail));
                    }
                    else
                    {
                        DBHandler.getInstance().setLsStarCommentList(arrTemp);
                    }
                }
                else
                {
                    requestBundle.put("isSuccess", true);

                    if (Values.IS_DEBUG)
                    {
                        L.p("하지만 오늘 한번 업데이트 했음.");
                    }
                }
            }

            @Override
            public Object OnParseData(ArrayList<LsStarCommentDTO> arrTemp, String urlToString)
            {
                // The parser fills arrTemp and its return value arrives as
                // additionalDataFromParsing in OnDownloadSuccess.
                return ParseHelper.getLsStarComment(arrTemp, urlToString);
            }

            @Override
            public void OnThreadEnd(RequestBundle<LsStarCommentDTO> requestBundle, int requestResult)
            {
                // A run where no callback set isSuccess reads the default false and leaves the
                // switch alone. On success the clock font is applied again, and only the first
                // download turns the switch on here.
                if ((boolean) requestBundle.get("isSuccess", false))
                {
                    // 성공 했다.
                    LockScreenHelper.setClockFont(getActivity(), tvTime, tvDate, false);

                    // 첫 상태 업데이트 이면 토글을 켭니다.
                    if (isFirst) setToggleButton(true);
                }

                // Called on every end of the request, whether or not it succeeded.
                DialogUtil.getInstance().dismissProgressDialog();
            }

            // 첫 업데이트라면 실패로 보고 토스트를 띄웁니다.
            private boolean checkFirstUpdate(final int stringId)
            {
                boolean isSuccess = true;

                boolean isFirstUpdate = CommonUtil.isFirst(getActivity(),
                        CategoryDTO.CategoryType.LockScreen.name());

                if (isFirstUpdate)
                {
                    isSuccess = false;

                    FandomHandler.with(Fm_Main.this).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DialogUtil.getInstance().showToast(getActivity(), stringId);
                        }
                    });
                }

                return isSuccess;
            }
        });
    }

    /**
     * With doChange false it only draws the switch, knob position and cover to match the stored
     * state. With true it flips the state, starts or stops ScreenService and saves the new flag.
     * Example: active and doChange true gives isAS false, the off background, knob on the left,
     * the cover on, stopService and setActive(false).
     */
    private void setToggleButton(boolean doChange)
    {
        try
        {
            boolean isAS = LockScreenHelper.isActive(getActivity());

            if (doChange)
            {
                if (isAS)
                {
                    // 끈다.
                    isAS = false;
                }
                else
                {
                    // 켠다.
                    isAS = true;
                }
            }

            Intent intent = new Intent(getActivity(), ScreenService.class);

            if (isAS)
            {
                //켬
                flLockSwitch.setBackgroundResource(R.drawable.bg_lock_on);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivLockSwitch.getLayoutParams();
                lp.gravity = Gravity.RIGHT;
                ivLockSwitch.setLayoutParams(lp);

                setOffCover();

                // The service is only started on a real change; a redraw with doChange false
                // leaves it as it is.
                if (doChange) getActivity().startService(intent);
            }
            else
            {
                //꺼
                flLockSwitch.setBackgroundResource(R.drawable.bg_lock_off);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivLockSwitch.getLayoutParams();
                lp.gravity = Gravity.LEFT;
                ivLockSwitch.setLayoutParams(lp);

                setOnCover();

                if (doChange) getActivity().stopService(intent);
            }

            // The flag is saved after the service call, and only when the state was actually
            // flipped.
            if (doChange) LockScreenHelper.setActive(getActivity(), isAS);
        }
        catch (Throwable e)
        {

        }
    }

    // 서비스가 꺼져 있을 경우 화면을 덮습니다.
    private void setOnCover()
    {
        // Clickable so taps on the cover reach the flLsCover branch in onClick.
        flLsCover.setClickable(true);
        flLsCover.setForeground(BitmapUtil.createDrawableToResID(getActivity(), R.drawable.ls_disable_cover));
    }

    // 서비스가 켜져 있을 경우 화면을 열어 둡니다.
    private void setOffCover()
    {
        // Unclickable, so the cover no longer takes taps while the service is on.
        flLsCover.setClickable(false);
        flLsCover.setForeground(null);
    }

    void refreshMessageBox()
    {
        // Redraws the name and message text from what LockScreenHelper has stored.
        LockScreenHelper.refreshMessageBox(getActivity(), tvStarName, tvMessage, true);
    }

    /**
     * Only RESULT_OK is handled. The codes come in groups: 10x for the background cropped to the
     * screen size, 11x for the pivot and 12x for the profile, both as dp squares. x1 is the picker
     * result, x2 the crop result and x3 the artist list; 128 returns from the theme editor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        getActivity();
        if (resultCode == Activity.RESULT_OK)
        {
            String imageUrl = null;

            switch (requestCode)
            {
                // The picker returns either a local uri or a url. A uri is cropped to the full
                // screen under request 102, and if the crop cannot start the uncropped image goes
                // straight to the background list. A url is downloaded first and then follows the
                // same path.
                case 101:

                    imageUri = PictureSelectActivity.getSingleSelectUriFromIntent(data);
                    imageUrl = PictureSelectActivity.getSingleSelectUrlStringFromIntent(data);

                    if (imageUri != null)
                    {
                        // 앨범에서 가져왔습니다.
                        boolean isAbleCrop = FileCroper.doCrop(getRealActivity(), this, imageUri, 102,
                                new int[]{getScreenWidth(), getScreenHeight()});

                        if(!isAbleCrop && fm_SelectBG != null)
                        {
                            fm_SelectBG.addImgToList(getRealActivity(), imageUri);
                        }
                    }
                    else if (imageUrl != null)
                    {
                        // artist list에서 들어 왔습니다.
                        selectImgFromArtistlist(fm_SelectBG, imageUrl, 102,
                                new int[]{getScreenWidth(), getScreenHeight()});
                    }

                    break;

                case 102: // 잠금화면 배경 이미지를 잘랐다면 받아 옵니다.

                    // A null crop uri adds nothing to the list.
                    croppedImageUri = FileCroper.onActivityResult(resultCode);
                    if (croppedImageUri != null && fm_SelectBG != null) fm_SelectBG.addImgToList(getRealActivity(), croppedImageUri);

                    break;
                case 103:
                    // artist list에서 들어 왔습니다.
                    selectImgFromArtistlist(fm_SelectBG, data, 102,
                            new int[]{getScreenWidth(), getScreenHeight()});

                    break;
                case 111:
                    imageUri = PictureSelectActivity.getSingleSelectUriFromIntent(data);
                    imageUrl = PictureSelectActivity.getSingleSelectUrlStringFromIntent(data);

                    // The 90 dp PivotSize becomes a square pixel size for the crop.
                    int size = dpToPixel(PivotSize);

                    if (imageUri != null)
                    {
                        // 자를 수 없으면 그대로 추가합니다.
                        boolean isAbleCrop = FileCroper.doCrop(getRealActivity(), this, imageUri, 112,
                                new int[]{size, size});

                        if(!isAbleCrop && fm_SelectPivot != null)
                        {
                            fm_SelectPivot.addImgToList(getRealActivity(), imageUri);
                        }
                    }
                    else if (imageUrl != null)
                    {
                        selectImgFromArtistlist(fm_SelectPivot, imageUrl, 112,
                                new int[]{size, size});
                    }

                    break;
                case 112: // 잠금화면 pivot 이미지를 잘랐다면 받아 옵니다.
                    croppedImageUri = FileCroper.onActivityResult(resultCode);
                    if(croppedImageUri != null && fm_SelectPivot != null) fm_SelectPivot.addImgToList(getRealActivity(), croppedImageUri);

                    break;

                case 113:
                    // arist list에서 들어 왔습니다.
                    int size2 = dpToPixel(PivotSize);
                    selectImgFromArtistlist(fm_SelectPivot, data, 112,
                            new int[]{size2, size2});

                    break;

                case 121:
                    imageUri = PictureSelectActivity.getSingleSelectUriFromIntent(data);
                    imageUrl = PictureSelectActivity.getSingleSelectUrlStringFromIntent(data);
                    // Reuses the size variable declared under case 111; Java switch cases share
                    // one scope, and it is assigned here before it is read.
                    size = dpToPixel(StarProfileSize);

                    if (imageUri != null)
                    {
                        // 사진선택 후 반드시 잘라 달라고 요청한다.
                        boolean isAbleCrop = FileCroper.doCrop(getRealActivity(), this, imageUri, 122,
                                new int[]{size, size});

                        // 만약 크롭을 하지 않을 경우.
                        if(!isAbleCrop) saveStarProfile(imageUri);
                    }
                    else if (imageUrl != null)
                    {
                        // No selection list is passed, so if the downloaded image cannot be
                        // cropped nothing is saved.
                        selectImgFromArtistlist(null, imageUrl, 122,
                                new int[]{size, size});
                    }
                    break;
                case 122: // 자르고 나서 최종 결과물을 성공 적으로 받았을경우.

                    croppedImageUri = FileCroper.onActivityResult(resultCode);
                    if(croppedImageUri != null) saveStarProfile(croppedImageUri);

                    break;
                case 123:
                    // artistlist에서 도달.

                    size = dpToPixel(StarProfileSize);
                    selectImgFromArtistlist(null, data, 122,
                            new int[]{size, size});
                    break;
                case 128:
                    // Redraws the preview after the theme editor returns.
                    checkLockTheme();
                    break;
            }
        }
    }

    /**
     * Downloads the url into a temp cache file named by the current milliseconds while showing
     * progress text. On success it points imageUri at the file and tries to crop it under the
     * given request code and size; if the crop cannot start and a list was given, the raw file is
     * added. On error it shows the loadFail toast.
     */
    private void selectImgFromArtistlist(final Fm_SelectBase fm_SelectBase,
                                         String url,
                                         final int requestCode,
                                         final int[] arrInt)
    {
        // Captured so the download callback can pass this fragment to doCrop as the owner of the
        // crop result.
        final Fm_Main main = this;
        File f = FileCache.getInstance(getRealActivity()).getFile(FileCache.CacheFolder.Temp, System.currentTimeMillis() + "");

        DownloadTask downloadTask = new DownloadTask(getRealActivity(), f, R.string.downloading, true);
        downloadTask.setDownloadListener(new DownloadTask.DownloadListener()
        {
            @Override
            public void onSuccess(File file)
            {
                imageUri = Uri.fromFile(file);

                boolean isSuccess = FileCroper.doCrop(getActivity(), main, Fm_Main.this.imageUri, requestCode, arrInt);
                if (!isSuccess && fm_SelectBase != null)
                    fm_SelectBase.addImgToList(getRealActivity(), Fm_Main.this.imageUri);
            }

            @Override
            public void onError(String result)
            {
                DialogUtil.getInstance().showToast(getRealActivity(), R.string.loadFail);
            }
        });

        downloadTask.execute(url);
    }

    private void selectImgFromArtistlist(final Fm_SelectBase fm_SelectBase,
                                         Intent data,
                                         final int requestCode,
                                         final int[] arrInt)
    {
        // An intent without ImageInfoDTO does nothing at all.
        ImageInfoDTO info = data.getParcelableExtra(ImageInfoDTO.NAME);

        if (info != null)
        {
            Uri fileUri = data.getData();

            if (fileUri != null)
            { // 캐쉬 or persistanet
                // fileUri가 있는경우는 persistent로 crop 가능.
                FileCroper.doCrop(getRealActivity(), fileUri, requestCode, arrInt);
            }
            // fileUri가 없는 경우는 WEB이미지 혹은 arraylist 인것이기 때문에 Download 시도전 한번더 검사하고 crop.
            else
            { // external server
                // No file uri, so the image comes from info.url through the download overload
                // above.
                selectImgFromArtistlist(fm_SelectBase, info.url, requestCode, arrInt);
            }
        }
    }

    public int dpToPixel(int dp)
    {
        // The cast truncates toward zero, so a result of 157.5 px becomes 157.
        return (int) DimUtil.getPxByDp(getRealActivity(), dp);
    }

    private int screenWidth = 0;

    public int getScreenWidth()
    {
        // Zero marks "not measured yet"; after the first non-zero read the cached value is reused
        // for the life of this instance.
        if (screenWidth == 0)
        {
            screenWidth = DimUtil.getScreenWidth(getActivity());
        }

        return screenWidth;
    }

    private int screenHeight = 0;

    private int getScreenHeight()
    {
        // Same lazy caching as the width; the pair is used as the crop size for background images.
        if (screenHeight == 0)
        {
            screenHeight = DimUtil.getScreenHeight(getActivity());
        }

        return screenHeight;
    }

    int bgWidth = 0;
    int pivotWidth = 0;





    @Override
    protected FandomBaseActivity getRealActivity() {
        // The host activity must be a FandomBaseActivity, or this cast throws ClassCastException.
        return (FandomBaseActivity)getActivity();
    }

}
