/*
 * Fetches interstitial banners for the activity's artist and shows each banner that is still due
 * as a full-screen dialog. show sends the list request, and its callback filters the entries with
 * isValidDTO, creating one fragment per valid banner and storing the entry in dto. The dialog
 * loads the banner image, counts each view creation, opens the click target according to its
 * scheme and host, and on close can mark the banner for the day. The key from
 * getInterstitialBannerKey links the fragment tag, that daily mark and the validity check.
 */
package io.bluemoon.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.eachStar.GameWebViewActivity;
import io.bluemoon.activity.webview.WebViewActivity;
import io.bluemoon.base.DialogFragmentBase;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dto.InterstitialBannerDTO;
import io.bluemoon.helper.ArtistHelper;
import io.bluemoon.helper.RequestDataHelper;
import io.bluemoon.utils.Check;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.GlideHelper;

import java.util.ArrayList;

public class Fm_Dlg_InterstitialBanner extends DialogFragmentBase {

    private InterstitialBannerDTO dto;

    /**
     * 전면 배너를 보여줍니다.
     *
     * @param activity 전면배너를 띄울 액티비티
     */
    public static void show(final FandomBaseActivity activity) {

        // The callback later uses this activity's fragment manager, so the dialogs attach to
        // whichever activity was passed in.
        String url = InitUrlHelper.getInterstitialBanner(activity.getArtistID());
        RequestBundle<InterstitialBannerDTO> rb = new RequestBundle<>();
        RequestArrayData.get().request(url, rb, false, new RequestArrayDataListener<InterstitialBannerDTO>() {
            @Override
            public void OnDownloadSuccess(RequestBundle<InterstitialBannerDTO> rb, ArrayList<InterstitialBannerDTO> arrTemp, Object p) {
                // Each valid entry gets its own dialog, so two valid banners show two stacked
                // dialogs.
                for (InterstitialBannerDTO dto : arrTemp) {

                    if (isValidDTO(dto)) {
                        // If the fragment manager refuses the show, the exception is swallowed and
                        // the log request below is still sent.
                        try {
                            Fm_Dlg_InterstitialBanner insBanner = new Fm_Dlg_InterstitialBanner();
                            insBanner.dto = dto;
                            insBanner.show(activity.getSupportFragmentManager(), getInterstitialBannerKey
                                    (dto.bannerID));
                        } catch (IllegalStateException e) {
                        }

                        // The second argument is 0 here, while the banner click handler passes 1
                        // for the same banner.
                        final String url = InitUrlHelper.interstitalADLog(dto.bannerID, 0, MainUserCtrl.getInstance().userInfo.userIndex, ArtistHelper.NOW_ARTIST_ID);
                        RequestData.get().request(url, new RequestDataListener() {
                            @Override
                            public void OnDownloadComplete(String jsonData, String errorMsg) {
                                if (RequestDataHelper.isSuccess(jsonData)) {
                                }
                            }
                        });

                    }
                }
            }

            @Override
            public Object OnParseData(ArrayList<InterstitialBannerDTO> arrTemp, String rawJson) {
                return ParseHelper.getInterstitialBannerList(arrTemp, rawJson);
            }
        });
    }

    /**
     * Rejects a banner when the start-date check reports true, when the end-date check reports
     * true, or when this banner's key was marked today by the close button's checkbox. Only a
     * banner that passes all three checks is shown.
     */
    private static boolean isValidDTO(InterstitialBannerDTO dto) {
        if (dto == null) {
            return false;
        }

        boolean isToday = DateUtil.afterThenToday(dto.start);
        if (isToday) {
            return false;
        }

        boolean isEnd = DateUtil.beforeThenToday(dto.end);
        if (isEnd) {
            return false;
        }
        boolean isUpdated = Check.isUpdatedToday(getInterstitialBannerKey(dto.bannerID));
        return !isUpdated;
    }

    /**
     * Builds the per-banner key, e.g. bannerID 42 gives "InterstitialBanner:42". The instance
     * overload below must keep the same format, or the daily mark would stop matching this check.
     */
    private static String getInterstitialBannerKey(int bannerID) {
        return "InterstitialBanner:" + bannerID;
    }

    private String getInterstitialBannerKey() {
        return "InterstitialBanner:" + dto.bannerID;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The banner click handler casts getActivity() to FandomBaseActivity, so any other host is
        // rejected here at once.
        if (!(getActivity() instanceof FandomBaseActivity)) {
            throw new RuntimeException("Fm_Dlg_InterstitialBanner" + " 는 FandomBaseActivity에서만 실행됩니다.");
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fm_dlg_interstitial_banner, null, false);
        initViews(view);
        // This runs on every view creation, so a dialog that is created again is counted again.
        increaseShowCount();

        return view;
    }

    private void increaseShowCount() {
        // A missing entry or a bannerID of 0 sends no count request.
        if (dto == null || dto.bannerID == 0) {
            return;
        }
        String url = InitUrlHelper.increaseCount(1, dto.bannerID);
        RequestData.get().request(url, new RequestDataListener() {
            @Override
            public void OnDownloadComplete(String jsonData, String errorMsg) {
            }
        });
    }

    public void initViews(View v) {
        // dto is a plain field set only by show, so a fragment the system re-creates has none and
        // closes itself.
        if (dto == null) {
            dismiss();
        } else {
            v.findViewById(R.id.butBanner).setOnClickListener(onClickBanner);

            android.widget.ImageView ivBanner = (android.widget.ImageView) v.findViewById(R.id.ivBanner);
            ProgressBar pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);
            GlideHelper.display(getActivity(), dto.bannerImgUrl, ivBanner, pbLoading);

            final CheckBox cbNeverShow;
            cbNeverShow = (CheckBox) v.findViewById(R.id.cbDoNotShow);

            View butClose = v.findViewById(R.id.butClose);
            butClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a checked box marks the banner for today. Closing without it lets the
                    // banner appear on the next show call.
                    if (cbNeverShow.isChecked()) {
                        Check.setUpdatedToday(getInterstitialBannerKey());
                    }
                    dismiss();
                }
            });
        }
    }

    View.OnClickListener onClickBanner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no scheme, a tap does nothing and sends no log request.
            if (dto.scheme == null) {
                return;

            }
            // Only HTTP and HTTPS open anything. Other scheme values skip navigation but still
            // send the log request below.
            switch (dto.scheme) {
                case HTTPS:
                case HTTP:

                    // Links that contain one of the listed host strings open in the game web view.
                    // Other links open in the in-app web view when isWebView is set, and in the
                    // external browser otherwise.
                    if (dto.clickAction.contains("http://starhub.example")
                            || dto.clickAction.contains("http://starhub.example/")
                            || dto.clickAction.contains("starhub.example")
                            || dto.clickAction.contains("http://idolportal.example")
                            || dto.clickAction.contains("http://idolportal.example/")
                            || dto.clickAction.contains("idolportal.example")) {
                        GameWebViewActivity.startActivityMangsang((FandomBaseActivity) getActivity(), dto.clickAction, true);

                    } else {
                        if (dto.isWebView) {
                            WebViewActivity.startActivity(getContext(), dto.clickAction, true);

                        } else {
                            CommonUtil.startExternalWebBrowser(getContext(), dto.clickAction);
                        }
                    }

                    break;
            }

            // The dialog stays open after a banner tap; only the close button dismisses it.
            String url = InitUrlHelper.interstitalADLog(dto.bannerID, 1, MainUserCtrl.getInstance().userInfo.userIndex, ArtistHelper.NOW_ARTIST_ID);
            RequestData.get().request(url, new RequestDataListener() {
                @Override
                public void OnDownloadComplete(String jsonData, String errorMsg) {
                    if (RequestDataHelper.isSuccess(jsonData)) {
                    }
                }
            });
        }
    };

}
