/*
 * Requests one schedule page and hands the parsed result to the listener set through setListener,
 * which must be in place before the answer arrives.
 */
package io.bluemoon.helper;

import android.content.Context;

import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dto.ScheduleDTO;

/**
 * Fetches one schedule page ({"schedule": {...}}) by its page index. A page that the server
 * reports deleted, or answers without, goes to OnDeleted.
 */
public class DeprecatedDayScheduleParser {

    public interface DayScheduleParserListener {
        void OnSuccess(ScheduleDTO scheduleDTO);

        void OnDeleted();
    }

    private DayScheduleParserListener listener;

    public void setListener(DayScheduleParserListener listener) {
        this.listener = listener;
    }

    public void startDayScheduleParser(Context context, int pageIndex) {
        RequestData.get().request(InitUrlHelper.getSchedule(pageIndex), true, false, new RequestDataListener() {
            @Override
            public void OnDownloadComplete(String result, String rawJson) {
                // With no listener, the answer is dropped without being parsed.
                if (listener == null)
                    return;
                ScheduleDTO scheduleDTO = ParseHelper.deprecatedGetSchedule(rawJson);
                // A parsed DTO whose pageIndex is still 0 counts as no page, the same as a result
                // the server marks as deleted.
                if (RequestDataHelper.isDeleted(result) || scheduleDTO.pageIndex == 0)
                    listener.OnDeleted();
                else
                    listener.OnSuccess(scheduleDTO);
            }
        });
    }
}
