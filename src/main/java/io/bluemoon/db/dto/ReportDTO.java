/*
 * Holds the fields of one content report and two code tables for it. ReportTarget gives a numeric
 * code for each kind of content that can be reported. ReportType gives a numeric code for each
 * reason, together with string resource ids for its label and its description. The reportTarget
 * and reportType fields store those value codes as plain ints, not as the enums.
 */
package io.bluemoon.db.dto;

import com.daltator.fandomMainLibrary.R;

/**
 * 신고하기 DTO
 */

public class ReportDTO {

    public static final int OLD_PICTURE_FOR_DB = 0;
    // id
    public int artistID;
    // 신고 대상 타입 (ReportTarget 값)
    public int reportTarget;
    // 신고 타입 (ReportType 값)
    public int reportType;
    // 게시물 id
    public long targetID;
    // 신고자 uuid
    public String reportUserUUID;
    // 신고자 id
    public long reportUserID;
    // 신고 대상 작성자 id
    public long targetUserID;
    // 신고 대상 작성자 uuid
    public String targetUserUUID;
    // 신고 시간
    public String reportTime;
    public int flag;

    /**
     * The codes follow a pattern: a content kind that has comments uses the next number for them,
     * e.g. POST 101 and COMMENT 102, IMAGE 201 and IMAGE_COMMENT 202. COMMUNICATE 501 has no
     * comment counterpart.
     */
    public enum ReportTarget {
        ALL(1),
        POST(101),
        COMMENT(102),
        IMAGE(201),
        IMAGE_COMMENT(202),
        SCHEDULE(301),
        SCHEDULE_COMMENT(302),
        SUPPORT(401),
        SUPPORT_COMMENT(402),
        COMMUNICATE(501),
        TALK(601),
        TALK_COMMENT(602)
        ;

        public int value;

        ReportTarget(int value) {
            this.value = value;
        }
    }

    /**
     * Every constant overrides both abstract getters, so a new constant must supply both. COMMON_
     * codes run from 1 to 3 and IMAGE_ codes from 101 to 103.
     */
    public enum ReportType {

        /**
         * Both getters return 0 here instead of a string resource id, unlike every other constant.
         */
        COMMON_REPORT(1) {
            @Override
            public int getTextID() {
                return 0;
            }
            @Override
            public int getSubTextID() {
                return 0;
            }
        },
        COMMON_INTELLECTUAL_PROPERTY(2) {
            @Override
            public int getTextID() {
                return R.string.IP_infringement;
            }
            @Override
            public int getSubTextID() {
                return R.string.IP_infringement_desc;
            }
        },
        COMMON_ETC(3) {
            @Override
            public int getTextID() {
                return R.string.etc;
            }
            @Override
            public int getSubTextID() {
                return R.string.etcDesc;
            }
        },
        IMAGE_WITHOUT_STAR(101) {
            @Override
            public int getTextID() {
                return R.string.notInTopic;
            }
            @Override
            public int getSubTextID() {
                return R.string.notInTopicDesc;
            }
        },
        IMAGE_EROTIC(102) {
            @Override
            public int getTextID() {
                return R.string.erotic;
            }
            @Override
            public int getSubTextID() {
                return R.string.eroticDesc;
            }
        },
        IMAGE_DUPLICATE(103) {
            @Override
            public int getTextID() {
                return R.string.overlapping;
            }
            @Override
            public int getSubTextID() {
                return R.string.overlappingDesc;
            }
        },
        ;

        public int value;

        ReportType(int value) {
            this.value = value;
        }

        public abstract int getTextID();
        public abstract int getSubTextID();
    }
}
