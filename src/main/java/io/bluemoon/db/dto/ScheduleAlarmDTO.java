package io.bluemoon.db.dto;

/**
 * 스케줄 알람
 */

public class ScheduleAlarmDTO {
    // 알람 인덱스
    public int alarmIndex;
    // 스케줄 페이지 인덱스
    public int schedulePageIndex;
    // 스케줄 리비전 인덱스
    public int scheduleRevisionIndex;
    // 알람 시간
    public String alarmTime;
    // 오프셋 분단위 시간
    public int alarmOffsetMin;

    /**
     * alarmOffsetMin is printed as the raw number of minutes, with no unit conversion.
     */
    @Override
    public String toString() {
        return "ScheduleAlarmDTO [alarmIndex="
                + alarmIndex
                + ", schedulePageIndex="
                + schedulePageIndex
                + ", scheduleRevisionIndex="
                + scheduleRevisionIndex
                + ", alarmTime="
                + alarmTime
                + ", alarmOffsetMin="
                + alarmOffsetMin
                + "]";
    }
}
