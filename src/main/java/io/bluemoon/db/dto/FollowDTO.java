/*
 * Represents one follow relation between a user and a target user. It is built from a server JSON
 * object by parse, or from name, id and image by the short constructor. followStatus keeps the raw
 * integer, and FOLLOW_STATUS maps it to UNFOLLOW, FOLLOW or SUBSCRIBE through fromValue. As a
 * RecyclerView item it reports view type 26.
 */
package io.bluemoon.db.dto;

import android.support.v7.recyclerview.IViewType;

import org.json.JSONObject;

/**
 * 즐겨찾기 DTO
 */
public class FollowDTO implements IViewType {

    /**
     * 즐겨찾기 인덱스.
     */
    public long followID;

    /**
     * 즐겨찾기한 사용자 인덱스.
     */
    public long userID;
    /**
     * 사용자명.
     */
    public String userName;
    /**
     * 프로필 이미지.
     */
    public String userImg;
    /**
     * 즐겨찾기 대상 인덱스.
     */
    public long targetUserID;

    /**
     * 즐겨찾기 여부. 0:즐겨찾기x 1:즐겨찾기 2:구독
     */
    public int followStatus;

    public FollowDTO() {
    }

    /**
     * Sets only name, id and image; followID, targetUserID and followStatus stay 0.
     */
    public FollowDTO(String userName, long userID, String userImg) {
        this.userName = userName;
        this.userID = userID;
        this.userImg = userImg;
    }

    @Override
    public int getViewType() {
        return 26;
    }

    @Override
    public String toString() {
        return "FollowDTO{" +
                "followID=" + followID +
                ", userID=" + userID +
                ", userName='" + userName + '\'' +
                ", userImg='" + userImg + '\'' +
                ", targetUserID=" + targetUserID +
                ", followStatus=" + followStatus +
                '}';
    }

    public enum FOLLOW_STATUS {
        // 언팔로우
        UNFOLLOW(0),
        // 팔로우
        FOLLOW(1),
        // 구독
        SUBSCRIBE(2);

        public int value;

        FOLLOW_STATUS(int value) {
            this.value = value;
        }

        /**
         * Linear scan over the three constants. A value with no match, e.g. 5, yields null, so
         * callers must check the result before using it.
         */
        public static FOLLOW_STATUS fromValue(int value) {
            FOLLOW_STATUS data = null;
            // Iterating through enum values
            for (FOLLOW_STATUS followStatusVal : FOLLOW_STATUS.values()) {
                if (followStatusVal.value == value) {
                    data = followStatusVal;
                    break;
                }
            }
            return data;
        }
    }

    /**
     * Uses opt reads, so a missing key never throws: longs and ints default to 0 and strings to
     * the empty string. For example, a JSON object holding only userID gives followStatus 0, which
     * is UNFOLLOW.
     */
    public static FollowDTO parse(JSONObject json_data) {
        FollowDTO dto = new FollowDTO();
        dto.followID = json_data.optLong("followID");
        dto.userID = json_data.optLong("userID");
        dto.userName = json_data.optString("userName");
        dto.userImg = json_data.optString("userImg");
        dto.targetUserID = json_data.optLong("targetUserID");
        dto.followStatus = json_data.optInt("followStatus");
        return dto;
    }
}
