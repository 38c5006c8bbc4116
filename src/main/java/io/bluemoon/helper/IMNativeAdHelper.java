/*
 * Turns native ad entries into RecyclerView rows: getAdViewHolder inflates a layout into a
 * VH_IMAd, and VH_IMAd.show binds an IMNativeAdDTO to its views. Each bind logs an impression and
 * installs a click handler that logs a click and opens the ad link. The remove button passes the
 * item key to Check and drops the entry from the adapter handed to show. The logging calls depend
 * on the DTO's type: "normal" and "native" use different FandomServerLog methods, and any other
 * type logs nothing. The user index comes from MainUserCtrl, or is 0 when no user info is set.
 */
package io.bluemoon.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.recyclerview.IViewType;
import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.eachStar.GameWebViewActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.utils.Check;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DeviceID;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.ViewSize;
import io.bluemoon.utils.ViewUtil;

public class IMNativeAdHelper {
    private static boolean isInit = false;


    /**
     * Returns null instead of throwing when inflating the layout or building the holder fails, so
     * callers must check the result before use.
     */
    public static VH_IMAd getAdViewHolder(Context context, int layoutId, ViewGroup parent) {
        VH_IMAd ad = null;
        try {
            View v = LayoutInflater.from(context).inflate(layoutId, parent, false);
            ad = new VH_IMAd(context, v);
        } catch (Exception e) {

        }

        return ad;
    }

    public static class VH_IMAd extends RecyclerView.ViewHolder {
        ViewSize imageViewSize = new ViewSize();
        public ImageView ivAdIcon;
        ImageView ivAdScreenShot;
        TextView tvAdTitle;
        TextView tvAdDescription;
        View butRemoveAd;

        public VH_IMAd(Context context, View itemView) {
            super(itemView);
            // The width comes from the "VS_TimeLineMain" preference and is -1 when unset; show
            // passes it, with the ad's screenshot size, to ViewUtil.setViewHeight.
            imageViewSize.width = CommonUtil.getSharedPreferences(context, "VS_TimeLineMain", -1);
            ivAdIcon = (ImageView) itemView.findViewById(R.id.ivAdIcon);
            ivAdScreenShot = (ImageView) itemView.findViewById(R.id.ivAdScreenShot);
            tvAdTitle = (TextView) itemView.findViewById(R.id.tvAdTitle);
            tvAdDescription = (TextView) itemView.findViewById(R.id.tvAdDescription);
            butRemoveAd = itemView.findViewById(R.id.butRemoveAd);
        }


        /**
         * Does nothing when activity or adDTO is null. The screenshot, description and remove
         * button are optional and skipped when the layout lacks them, but ivAdIcon and tvAdTitle
         * are used without a check, so every layout given to getAdViewHolder needs both.
         */
        public void show(FandomBaseActivity activity, final IMNativeAdDTO adDTO, final RecyclerArrayAdapter<IViewType> adapter) {
            if (!CommonUtil.hasNull(activity, adDTO)) {
                /// 스크린샷
                if (ivAdScreenShot != null) {
                    ViewUtil.setViewHeight(activity, ivAdScreenShot, imageViewSize, "VS_TimeLineNativeAd", adDTO.screenShotWidth, adDTO.screenShotHeight);
                    GlideHelper.display(activity, adDTO.screenShotUrl, ivAdScreenShot);
                }

                /// 설명
                if (tvAdDescription != null)
                    tvAdDescription.setText(adDTO.description);


                /// 광고 빼기
                if (butRemoveAd != null) {
                    // The listener captures this adDTO and adapter, and rebinding a recycled
                    // holder replaces it, so a click removes the item most recently shown in this
                    // row.
                    butRemoveAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Check.setUpdatedToday(adDTO.itemKey);
                            adapter.remove(adDTO);
                        }
                    });

                    // Items with canRemove false keep the listener but hide the button.
                    if (adDTO != null && !adDTO.canRemove)
                        butRemoveAd.setVisibility(View.GONE);
				}

                /// 아이콘 표시
                GlideHelper.display(activity, adDTO.iconUrl, ivAdIcon);

                /// 타이틀 표시
                tvAdTitle.setText(adDTO.title);

                /// 노출 카운팅
                long userID = 0;
                // The user is read on each bind rather than cached, so a login between binds
                // changes the ID that is logged.
                if (MainUserCtrl.getInstance().userInfo != null)
                    userID = MainUserCtrl.getInstance().userInfo.userIndex;

                // This runs on every call to show, so a row rebound while scrolling is counted
                // again; the argument 1 marks an impression, and the click path sends 2 for the
                // same item key.
                if (adDTO.type.equals("normal")) {
                    FandomServerLog.sendForNtiveAd(adDTO.itemKey, 1 , activity.getArtistID(), userID);
                } else if (adDTO.type.equals("native")) {
                    FandomServerLog.viewNativeAd(DeviceID.get(), userID, adDTO.id, activity.getArtistID());
                }


                /// 클릭리스너
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no link, a click does nothing, not even logging.
                        if (adDTO.link != null && activity != null) {
                            // The user index is read again at click time, so it reflects a login
                            // that happened after the row was bound.
                            long userID = 0;
                            if (MainUserCtrl.getInstance().userInfo != null)
                                userID = MainUserCtrl.getInstance().userInfo.userIndex;

                            if (adDTO.type.equals("normal")) {
                                FandomServerLog.sendForNtiveAd(adDTO.itemKey, 2, activity.getArtistID(), userID);
                            } else if (adDTO.type.equals("native")) {
                                FandomServerLog.clickNativeAd(DeviceID.get(), userID, adDTO.id, activity.getArtistID());
                            }

                            // 자체 도메인 링크는 앱 내 웹뷰로, 그 외는 외부 브라우저로
                            if(adDTO.link.contains("http://portal-one.example")
                                    || adDTO.link.contains("http://portal-one.example/")
                                    || adDTO.link.contains("portal-one.example")
                                    || adDTO.link.contains("http://portal-two.example")
                                    || adDTO.link.contains("http://portal-two.example/")
                                    || adDTO.link.contains("portal-two.example")
                                    )
                            {
                                GameWebViewActivity.startActivityMangsang(activity, adDTO.link, true);
                            }
                            else
                            {
                                // Any other link goes to whichever app handles ACTION_VIEW for the
                                // parsed URI, with the browsable category added.
                                Intent i = new Intent();
                                i.setAction(Intent.ACTION_VIEW);
                                i.addCategory(Intent.CATEGORY_BROWSABLE);
                                i.setData(Uri.parse(adDTO.link));
                                activity.startActivity(i);
                            }
                        }

                    }
                });
            }
        }
    }




    /**
     * Row model filled by Gson in NativeAdHelper; type stays "normal" when the JSON leaves it out,
     * and getViewType returns the fixed value 5 for every ad.
     */
    public static class IMNativeAdDTO implements IViewType {

        public String type = "normal";
        public String iconUrl;
        public String title;
        public String description;
        public String link;
        public String screenShotUrl;
        public int num;
        public String itemKey;
        public int id;
        public int screenShotWidth;
        public int screenShotHeight;
        public boolean canRemove;

        @Override
        public int getViewType() {
            return 5;
        }
    }
}
