/*
 * Carries the parameters of one schedule page for an artist. These are the page index, pivot time,
 * start point, display count, base date, language and country codes, month text and a filter
 * string, plus a ParseFlag. The class has no logic beyond toString.
 */
package io.bluemoon.db.dto;

import java.util.Calendar;

/**
 * 스케줄 페이지 정보를 담는 Data Transfer Object
 * 
 */

public class SchedulePageDTO {

    // 파싱 플래그
    public ParseFlag parseFalg;
    // 아티스트ID
    public int artistID;
    // 페이지 인덱스
    public int pageIndex;
    // pivot시간
    public String pivotTime;
    // 시작점
    public int startPoint;
    // 전시개수
    public int displayCount;
    // 기준 날짜
    public Calendar datetime;
    // 언어코드
    public String languageCode;
    // 국가코드
    public int countryCode;

    // 현재 월
    public String currMonth;
    public String filter;

    /**
     * The enum defines only three names here; no behavior is attached to them in this class.
     */
    public enum ParseFlag{
        BOTH, START, END
    }

    /**
     * Prints parseFalg through languageCode; countryCode, currMonth and filter are left out.
     */
    @Override
    public String toString() {
        return "SchedulePageDTO [parseFalg="
                + parseFalg
                + ", artistID="
                + artistID
                + ", pageIndex="
                + pageIndex
                + ", pivotTime="
                + pivotTime
                + ", startPoint="
                + startPoint
                + ", displayCount="
                + displayCount
                + ", datetime="
                + datetime
                + ", languageCode="
                + languageCode
                + "]";
    }
    
    
}
