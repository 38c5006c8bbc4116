/*
 * Backs image action buttons: setting the wallpaper, handling lock screen crop results, saving,
 * sharing and a more-options spinner. Setting the wallpaper runs in steps: butSetBackground with a
 * URL loads a bitmap through Glide, turns it into a URI and calls the URI overload, which starts
 * FileCroper with request code 100 and a target size. The host activity's result must then be
 * passed to resultToAssignBackground, which writes the cropped image through WallpaperManager.
 * resultToAssginLockScreen handles crop results with codes 101 and 102, saving through
 * LockScreenHelper. Saving downloads on a new thread and reports back on the UI thread.
 */
package io.bluemoon.helper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;

import com.daltator.fandomMainLibrary.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.widget.NDSpinner;

import io.bluemoon.activity.lockscreen.factory.LockScreenFactoryActivity;
import io.bluemoon.activity.lockscreen.factory.LockScreenHelper;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomBaseActivityForShare;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.dialog.Fm_Dlg_Default;
import io.bluemoon.fileuploader.FileCroper;
import io.bluemoon.utils.ActivityUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.FileUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.UriUtil;

public class ImageButtons
{
    public static void resultToAssignBackground(Activity activity, int requestCode, int resultCode)
    {
        // The cropped URI is fetched before the checks; the wallpaper is set only for RESULT_OK,
        // request code 100 and a non-null URI, and any other result is ignored without a message.
        Uri uri = FileCroper.onActivityResult(resultCode);
        if(uri != null && resultCode == Activity.RESULT_OK && requestCode == 100)
        {
            try
            {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
                wallpaperManager.setStream(UriUtil.toInputStream(activity, uri));
                DialogUtil.getInstance().showToast(activity, R.string.committed);
            }
            catch (Exception e)
            {
                // Any exception while opening the stream or setting the wallpaper ends here with a
                // failure toast instead of propagating.
                DialogUtil.getInstance().showToast(activity, R.string.setBGFail);
            }
        }
    }
    /**	잠금화면 이미자 할당 결과 처리	*/
    public static void resultToAssginLockScreen(final FandomBaseActivity activity, FandomHandler.SafeHandler handler, int requestCode, int resultCode)
    {
        Uri croppedUri = FileCroper.onActivityResult(resultCode);
        if(croppedUri != null && resultCode == Activity.RESULT_OK)
        {
            // 101 saves through saveImg_BG and 102 through saveImg_Pivot; other codes save nothing
            // and show no dialog.
            switch (requestCode)
            {
                case 101:
                    LockScreenHelper.saveImg_BG(activity, croppedUri, handler, null);
                    break;
                case 102:
                    LockScreenHelper.saveImg_Pivot(activity, croppedUri, handler, null);
                    break;
            }

            if(requestCode == 101 || requestCode == 102)
            {
                // Yes opens LockScreenFactoryActivity with true, and both answers dismiss the
                // dialog.
                DialogUtil.getInstance().showYesNoDialog(activity, 0, R.string.checkLockScreenImg, false, new Fm_Dlg_Default.DlgYesNoListener() {
                    @Override
                    public void OnClick_Yes(Fm_Dlg_Default dlg) {
                        LockScreenFactoryActivity.startActivity(activity, true);
                        dlg.dismiss();
                    }

                    @Override
                    public void OnClick_No(Fm_Dlg_Default dlg) {
                        dlg.dismiss();
                    }
                });
            }
        }
    }

    /**	배경화면 설정	*/
    public static void butSetBackground(final Activity activity, final Fragment fm, String url)
    {
        // A null or destroyed activity skips the load; only onResourceReady is overridden, so a
        // failed load gives the user no feedback.
        if(activity != null && !ActivityUtil.isDestroyed(activity))
        {
            Glide.with(activity).load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                        {
                            Uri uri = GlideHelper.getUriFromBitmap(activity, resource);
                            // Hands off to the URI overload, which continues to the crop step.
                            butSetBackground(activity, fm, uri);
                        }
                    });
        }
    }
    /**	배경화면 설정	*/
    public static void butSetBackground(final Activity activity, final Fragment fm, Uri imgUri)
    {
        // A URI that does not resolve to existing content stops here with an unknown-error toast,
        // before any crop starts.
        if(!UriUtil.isExist(activity, imgUri))
        {
            DialogUtil.getInstance().showToast(activity, R.string.unKnownErr);
            return;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        int h = wallpaperManager.getDesiredMinimumHeight();
        int w = wallpaperManager.getDesiredMinimumWidth();

        // If either desired dimension is -1, both are replaced by the screen size; for example, a
        // desired -1 by 1920 on a 720 by 1280 screen crops to 720 by 1280.
        if(h == -1 || w == -1)
        {
            w = DimUtil.getScreenWidth(activity);
            h = DimUtil.getScreenHeight(activity);
        }

        // Request code 100 is the value resultToAssignBackground requires, and the array gives the
        // crop size as width, then height.
        FileCroper.doCrop(activity, fm, imgUri, 100, new int[] {w, h});
    }

    /** 이미지 다운	*/
    public static void butSaveImage(final Activity activity, final String url)
    {
        if(activity!= null && url != null)
        {
            // The progress dialog is shown on the calling thread before the download thread
            // starts, and both the success and the exception paths dismiss it on the UI thread.
            DialogUtil.getInstance().showProgressDialog(activity, R.string.committing);
            new Thread()
            {
                @Override
                public void run() {
                    try
                    {
                        // A failed download returns null rather than throwing.
                        final boolean isSaved = FileUtil.downloadImageFromUrl(activity, url) != null;
                        // The toast and the dismiss must run on the UI thread because this code
                        // runs on the download thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().showToast(activity, isSaved ? R.string.imageSaved : R.string.unKnownErr);
                                DialogUtil.getInstance().dismissProgressDialog();
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().dismissProgressDialog();
                                DialogUtil.getInstance().showToast(activity, R.string.unKnownErr);
                            }
                        });
                    }

                }
            }.start();
        }
    }


    /** 이미지 공유하기	*/
    public static void butShareImage(FandomBaseActivityForShare activity, int artistID, String url,
                              String author, String linkType, long index, int tagPresetID, Runnable afterwork)
    {
        // A null activity or URL skips sharing; every other argument goes to SNSShareHelper
        // unchanged.
        if(activity!= null && url != null)
        {
            SNSShareHelper.getInstance().shareImage(activity, artistID, url, author, linkType, index, tagPresetID, afterwork);
        }
    }

    /**	더보기 스피너 버튼 적용		*/
    public static AdapSpImageButtonMore setMoreButton(FragmentActivity activity, NDSpinner spinner, boolean withCtrlButtons, AdapterView.OnItemSelectedListener listener)
    {
        // Returns the adapter so the caller keeps a handle on the spinner's entries;
        // withCtrlButtons is passed to its constructor.
        AdapSpImageButtonMore adap = new AdapSpImageButtonMore(activity, withCtrlButtons);
        spinner.setAdapter(adap);
        spinner.setOnItemSelectedListener(listener);
        return adap;
    }
}
