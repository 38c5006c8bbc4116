/*
 * Holds one fandom's display and store details on top of FandomInfoBaseDTO, plus per-action usage
 * counters. The daily and weekly arrays are indexed by the VISIT, MESSAGE, SHARE and LIKE
 * constants, and MAX sizes both arrays. Adding an action therefore needs a new index below MAX and
 * MAX raised by one. toString prints every field declared here, including the bitmap reference and
 * both counter arrays, for logging.
 */
package io.bluemoon.db.dto;

import android.graphics.Bitmap;

import java.util.Arrays;

public class FandomInfoDTO extends FandomInfoBaseDTO {

    public String imageLink;
    public String debutInfo;
    public String teamInfo;
    /**
     * 구글계정(앱다운링크를수반하는스토어링크)
     */
    public StoreLink storeLink;
    /**
     * 대표이미지
     */
    public Bitmap bmArtist;
    /**
     * 가입일
     */
    public String registrationDate;
    /**
     * 인기도 사용자가 선호하는 아티스트 랭킹 순위.
     */
    public int popularityRating;
    /**
     * 추천글
     */
    public String introduceApp;
    /**
     * 검색어.
     */
    public String searchKeyword;
    /**
     * 언어코드.
     */
    public String languageCode;
    /**
     * 태그 Preset 아이디.
     */
    public int tagPresetID;
    /**
     * 아티스트 url
     */
    public String url;

    @Override
    public String toString() {
        // Arrays.toString prints the counter contents, e.g. [3, 0, 1, 7], rather than the arrays'
        // identity hashes.
        return "FandomInfoDTO{" +
                "imageLink='" + imageLink + '\'' +
                ", debutInfo='" + debutInfo + '\'' +
                ", teamInfo='" + teamInfo + '\'' +
                ", storeLink=" + storeLink +
                ", bmArtist=" + bmArtist +
                ", registrationDate='" + registrationDate + '\'' +
                ", popularityRating=" + popularityRating +
                ", introduceApp='" + introduceApp + '\'' +
                ", searchKeyword='" + searchKeyword + '\'' +
                ", languageCode='" + languageCode + '\'' +
                ", tagPresetID=" + tagPresetID +
                ", url='" + url + '\'' +
                ", daily=" + Arrays.toString(daily) +
                ", weekly=" + Arrays.toString(weekly) +
                '}';
    }

    /** 방문하기 **/
    public static final int VISIT = 0;
    /** 메세지 **/
    public static final int MESSAGE = 1;
    /** 공유하기*/
    public static final int SHARE = 2;
    /** 좋아요하기*/
    public static final int LIKE = 3;
    /** 통계 항목 개수 **/
    public static final int MAX = 4;

    /** 항목별 일간 통계값. 인덱스는 VISIT ~ LIKE **/
    public int[] daily = new int[MAX];
    /** 항목별 주간 통계값. 인덱스는 VISIT ~ LIKE **/
    public int[] weekly = new int[MAX];
}
