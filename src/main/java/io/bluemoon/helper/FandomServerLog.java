package io.bluemoon.helper;

import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;

/**
 * Sends impression and click logs of the timeline's own ads to the server. Nothing waits for the
 * answer and a failure shows no toast.
 */
public class FandomServerLog {

    /**
     * type 1 is an impression, 2 a click, of a "normal" ad.
     */
    public static void sendForNtiveAd(String itemKey, int type, int artistID, long userID) {
        // No listener is given, so the answer is not read.
        RequestData.get().request(InitUrlHelper.nativeAdLog(itemKey, type, artistID, userID), false, false, null);
    }

    public static void viewNativeAd(String deviceID, long userID, int adID, int artistID) {
        // The last argument uses the same codes as sendForNtiveAd: 1 is a view.
        RequestData.get().request(InitUrlHelper.houseNativeAdLog(deviceID, userID, adID, artistID, 1), false, false, null);
    }

    public static void clickNativeAd(String deviceID, long userID, int adID, int artistID) {
        // 2 is a click.
        RequestData.get().request(InitUrlHelper.houseNativeAdLog(deviceID, userID, adID, artistID, 2), false, false, null);
    }
}
