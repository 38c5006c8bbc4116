package io.bluemoon.helper;

import android.app.Activity;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.utils.DialogUtil;

/**
 * Sends a report (ReportDTO.ReportTarget / ReportType values) to the server. The listener hears
 * of a report that the server took, or already held, with the answer's result and body.
 */
public class InsertReport {

    public static void insertReport(final Activity activity, final OnCommonCompleteListener<Object, Object> listener,
                                    int artistID, int reportTarget, int reportType, long targetID, long targetUserID) {
        RequestData.get().request(InitUrlHelper.insertReport(artistID, reportTarget, reportType, targetID, targetUserID),
                new RequestDataListener() {
                    @Override
                    public void OnDownloadComplete(String result, String rawJson) {
                        // An earlier report of the same thing gets the same toast and callback as
                        // a new one. Any other answer shows nothing and skips the listener.
                        if (RequestDataHelper.isSuccess(result) || RequestDataHelper.isAlreadyReported(result)) {
                            DialogUtil.getInstance().showToast(activity, R.string.reportComplete);
                            if (listener != null)
                                listener.OnComplete(result, rawJson);
                        }
                    }
                });
    }
}
