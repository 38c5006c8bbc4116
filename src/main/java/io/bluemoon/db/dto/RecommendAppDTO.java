/*
 * Describes an app to recommend, built from a fandom's info by from. Its execute scheme falls back
 * to one derived from the store package name.
 */
package io.bluemoon.db.dto;

import android.content.Context;

import com.daltator.fandomMainLibrary.R;

import java.util.Locale;

public class RecommendAppDTO {

    @Override
    public String toString() {
        return "RecommendAppDTO [artistID="
                + artistID + ", imageLink=" + imageLink + ", appName="
                + appName + ", appStoreLink=" + ", madeBy="
                + madeBy + ", regDate=" + regDate + ", introduceApp="
                + introduceApp + ", rank=" + rank + ", price=" + price
                + ", executeurl=" + executeurl + "]";
    }

    public int artistID;

    public String imageLink;
    public String appName;
    public String countryCode;

    public String madeBy;
    public String regDate;
    public String introduceApp;
    public int rank;
    public int price;
    private String executeurl;

    public StoreLink storeLink;

    public String getExecuteurl() {
        String scheme = executeurl;
        if (executeurl == null && storeLink != null
                && storeLink.packageName != null) {

            String[] strTemp = storeLink.packageName.split("\\.");

            scheme = strTemp[strTemp.length - 1].toLowerCase(Locale.getDefault());
            scheme += "://startActivity";
        }

        return scheme;
    }

    /**
     * Copies image, name as appName, store link and intro text from the fandom info, and sets
     * madeBy from the appMadeBy string resource. artistID, rank, price and executeurl keep their
     * defaults.
     */
    public static RecommendAppDTO from(Context context, FandomInfoDTO fandomInfoDTO) {
        RecommendAppDTO recommendAppDTO = new RecommendAppDTO();

        recommendAppDTO.imageLink = fandomInfoDTO.imageLink;
        recommendAppDTO.appName = fandomInfoDTO.name;
        recommendAppDTO.storeLink = fandomInfoDTO.storeLink;
        recommendAppDTO.introduceApp = fandomInfoDTO.introduceApp;
        recommendAppDTO.madeBy = context.getString(R.string.appMadeBy);

        return recommendAppDTO;
    }

}
