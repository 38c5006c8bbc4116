package io.bluemoon.db.dto;

/**
 * The server's setting of one A/B test.
 */
public class ABTestServerSettingDTO {

    public ABTestStatus status;
    public boolean recordFandomLog;

    public ABTestServerSettingDTO(ABTestStatus status, boolean recordFandomLog) {
        this.status = status;
        this.recordFandomLog = recordFandomLog;
    }
}
