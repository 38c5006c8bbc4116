package io.bluemoon.db.dto;

/**
 * One revision of a schedule page: who reported it, who handled it, and its review status.
 */
public class ScheduleHistoryDTO {

    public int artistID;
    public String artistName;
    public int textIndex;
    public int pageIndex;
    public int revisionIndex;
    public String title;
    /**
     * The category enum is shared with ScheduleDTO.
     */
    public ScheduleDTO.ScheduleCategory category;
    public HistoryStatus historyStatus;
    public String languageCode;
    public String insertTime;
    public String imgUrl;
    public int reportUserIndex;
    public String reportUserName;
    public int managerUserIndex;
    public String managerUserName;
    public boolean isEditable;

    /**
     * Review status, named as the server sends it.
     */
    public enum HistoryStatus {
        /**
         * Each constant name must stay equal to the server's string, or that status will no longer
         * map.
         */
        WAIT, ACCEPT, REJECT
    }

    /**
     * Callers fill every field; a new instance has null strings and enums, zero indexes and
     * isEditable false.
     */
    public ScheduleHistoryDTO() {
    }
}
