package io.bluemoon.helper;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;

public class FollowHelper {

    public interface OnFollowRequestListener {
        void onComplete(String result, String rawJson);

        void onFail();
    }

    /**
     * Asks the server to set the signed-in user's follow status of userID to targetStatus (a
     * FollowDTO.FOLLOW_STATUS value). The "result" of the answer is the new status by name,
     * "FOLLOW" or "UNFOLLOW".
     */
    public static void requestFollow(FandomBaseActivity activity, long userID, int targetStatus, RequestDataListener listener) {
        // The listener gets the server's answer as is; reading "FOLLOW" or "UNFOLLOW" is up to it.
        RequestData.get().request(InitUrlHelper.follow(userID, targetStatus), listener);
    }
}
