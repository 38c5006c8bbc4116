/*
 * Models one schedule entry of an artist and moves it between JSON, Android Parcels, display
 * strings and copies. parse builds an instance from a JSON object. writeToParcel and the Parcel
 * constructor pass it between components field by field in one fixed order, and copy makes a
 * duplicate whose Calendars are cloned. getTimeResult, toTimePlaceString, toShareString and
 * getTimeTypeText turn startTime, endTime, timeType, category and place into text, so timeType
 * (and category, for toShareString) must be set before they are called. TimeType and
 * ScheduleCategory carry the per-constant labels, icons and colors those methods read.
 */
package io.bluemoon.db.dto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 스케줄 정보 Data Transfer Object
 */

public class ScheduleDTO implements Parcelable{

    /**
     * Fully qualified name of this class, computed once when the class loads.
     */
    public static final String CLASS_NAME = ScheduleDTO.class.getName();

    // 아티스트 id
    public int artistID;
    // 사용자 index
    public int userIndex;
    // 페이지 index
    public int pageIndex;
    // 수정본 index
    public int revisionIndex;
    // 좋아요 수
    public int likeCount;
    // 댓글 수
    public int replyCount;
    // 공유 수
    public int shareCount;
    // 제목
    public String title;
    // 언어코드
    public String languageCode;
    // 참여 멤버
    public String attendMems;
    // 설명
    public String description;
    // 스케줄 카테고리
    public ScheduleCategory category;
    // 시작시간
    public Calendar startTime;
    // 종료시간
    public Calendar endTime;
    // 장소
    public String place;
    /**
     * Copied, parceled and printed along with the other fields, but parse never sets it, so parsed
     * instances keep 0.
     */
    public int value;

    // 시간 타입
    public enum TimeType {
        /**
         * parse looks constants up by position (values()[n]), and each typeNum equals that
         * position. Reordering or inserting constants therefore changes which JSON number maps to
         * which type.
         */
        UnKnown(0) {
            @Override
            public String getText(Context context) {
                return context.getString(R.string.unknown);
            }

        },
        AllDay(1) {
            @Override
            public String getText(Context context) {
                return context.getString(R.string.allDay);
            }

        },
        /**
         * The label is empty because this type is shown through clock times instead, as
         * getTimeTypeText does with startTime.
         */
        TimeSelect(2) {
            @Override
            public String getText(Context context) {
                return "";
            }

        },
        ;

        /**
         * Read only through getTypeNum; parse maps numbers by position, not through this field.
         */
        int typeNum;

        TimeType(int typeNum) {
            this.typeNum = typeNum;
        }

        public int getTypeNum() {
            return this.typeNum;
        }

        public abstract String getText(Context context);
    }

    // 스케줄 카테고리
    public enum ScheduleCategory{
        /**
         * Each constant supplies a string id, three drawable ids and a text color. parse resolves
         * a constant by its exact name through valueOf, so renaming a constant makes JSON that
         * carries the old name fail and produce a blank DTO.
         */
        Broadcasting{
            public int getStringId()        { return R.string.broadcasting; }
            public int getWhiteIconId()     { return R.drawable.icon_tv; }
            public int getColorIconId()     { return R.drawable.icon_tv_color; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_tv_gray; }
            public int getTextColorCode() { return 0xFF0093CF; }

        },
        Record{
            public int getStringId()        { return R.string.record; }
            public int getWhiteIconId()     { return R.drawable.icon_record; }
            public int getColorIconId()     { return R.drawable.icon_record_color; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_record_gray; }
            public int getTextColorCode() { return 0xFF395054; }

        },
        Radio{
            public int getStringId()        { return R.string.radio; }
            public int getWhiteIconId()     { return R.drawable.icon_radio; }
            public int getColorIconId()     { return R.drawable.icon_radio_color; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_radio_gray; }
            public int getTextColorCode() { return 0xFFB2C938; }

        },
        Concert{
            public int getStringId()        { return R.string.concert; }
            public int getWhiteIconId()     { return R.drawable.icon_stage; }
            public int getColorIconId()     { return R.drawable.icon_stage_color; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_stage_gray; }
            public int getTextColorCode() { return 0xFFB2C938; }

        },
        Musical{
            public int getStringId()        { return R.string.musical; }
            public int getWhiteIconId()     { return R.drawable.icon_note; }
            public int getColorIconId()     { return R.drawable.icon_note_color; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_note_gray; }
            public int getTextColorCode() { return 0xFF5B1A69; }

        },
        Performance{
            public int getStringId()        { return R.string.event; }
            public int getWhiteIconId()     { return R.drawable.icon_fireworks; }
            public int getColorIconId()     { return R.drawable.icon_fireworks_color; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_fireworks_gray; }
            public int getTextColorCode() { return 0xFF53BD6C; }

        },
        FanSign{
            public int getStringId()        { return R.string.fanSign; }
            public int getWhiteIconId()     { return R.drawable.icon_sign; }
            public int getColorIconId()     { return R.drawable.icon_sign_color; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_sign_gray; }
            public int getTextColorCode() { return 0xFF804B46; }

        },
        FanMeeting{
            public int getStringId()        { return R.string.fan_Meeting; }
            public int getWhiteIconId()     { return R.drawable.icon_meeting; }
            public int getColorIconId()     { return R.drawable.icon_meeting_color; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_meeting_gray; }
            public int getTextColorCode() { return 0xFF008EBC; }

        },
        Ticketing{
            public int getStringId()        { return R.string.tiketing; }
            public int getWhiteIconId()     { return R.drawable.icon_ticket; }
            public int getColorIconId()     { return R.drawable.icon_ticket_color; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_ticket_gray; }
            public int getTextColorCode() { return 0xFFFFB736; }

        },
        Anniversary{
            public int getStringId()        { return R.string.anniversary; }
            public int getWhiteIconId()     { return R.drawable.icon_anniversary; }
            public int getColorIconId()     { return R.drawable.icon_anniversary_color; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_anniversary_gray; }
            public int getTextColorCode() { return 0xFFE27321; }

        },
        Birthday{
            public int getStringId()        { return R.string.birthDay; }
            public int getWhiteIconId()     { return R.drawable.icon_cake; }
            public int getColorIconId()     { return R.drawable.icon_cake_color; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_cake_gray; }
            public int getTextColorCode() { return 0xFFFF5C4D; }

        },
        /**
         * ETC, Release, Comeback, Event and NewSong return the same three icons and text color and
         * differ only in their string resource.
         */
        ETC{
            public int getStringId()        { return R.string.etc; }
            public int getWhiteIconId()     { return R.drawable.icon_etc; }
            public int getColorIconId()     { return R.drawable.icon_etc_gray; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_etc_gray; }
            public int getTextColorCode() { return 0xFFA2A2A2; }

        },
        Release{
            public int getStringId()        { return R.string.release; }
            public int getWhiteIconId()     { return R.drawable.icon_etc; }
            public int getColorIconId()     { return R.drawable.icon_etc_gray; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_etc_gray; }
            public int getTextColorCode() { return 0xFFA2A2A2; }
        },
        Comeback{
            public int getStringId()        { return R.string.comeback; }
            public int getWhiteIconId()     { return R.drawable.icon_etc; }
            public int getColorIconId()     { return R.drawable.icon_etc_gray; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_etc_gray; }
            public int getTextColorCode() { return 0xFFA2A2A2; }
        },
        Event{
            public int getStringId()        { return R.string._event; }
            public int getWhiteIconId()     { return R.drawable.icon_etc; }
            public int getColorIconId()     { return R.drawable.icon_etc_gray; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_etc_gray; }

            public int getTextColorCode() { return 0xFFA2A2A2; }
        },
        NewSong{
            public int getStringId()        { return R.string.newSong; }
            public int getWhiteIconId()     { return R.drawable.icon_etc; }
            public int getColorIconId()     { return R.drawable.icon_etc_gray; }
            public int getGrayIconId()      { return R.drawable.icon_schedule_etc_gray; }
            public int getTextColorCode() { return 0xFFA2A2A2; }
        }
        ;

        public abstract int getStringId();
        public abstract int getWhiteIconId();
        public abstract int getColorIconId();
        public abstract int getGrayIconId();
        public abstract int getTextColorCode();
    }

    // 복사
    public ScheduleDTO copy() {
        // Strings and enums are shared because they are immutable. Only the Calendars need
        // cloning, so that changing a time on the copy leaves this instance untouched. A field not
        // listed here is left at its default in the copy.
        ScheduleDTO newDTO = new ScheduleDTO();
        newDTO.artistID = this.artistID;
        newDTO.userIndex = this.userIndex;
        newDTO.pageIndex = this.pageIndex;
        newDTO.revisionIndex = this.revisionIndex;
        newDTO.likeCount = this.likeCount;
        newDTO.replyCount = this.replyCount;
        newDTO.shareCount = this.shareCount;
        newDTO.title = this.title;
        newDTO.languageCode = this.languageCode;
        newDTO.attendMems = this.attendMems;
        newDTO.description = this.description;
        newDTO.category = this.category;
        // The null check keeps a missing time as null, since calling clone on null would throw.
        newDTO.startTime = this.startTime == null ? null : (Calendar) this.startTime.clone();
        newDTO.endTime = this.endTime == null ? null : (Calendar) this.endTime.clone();
        newDTO.place = this.place;
        newDTO.value = this.value;
        newDTO.timeType = this.timeType;
        return newDTO;
    }

    // 시간 타입
    public TimeType timeType;

    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the protected
     * constructor.
     */
    public static final Creator<ScheduleDTO> CREATOR = new Creator<ScheduleDTO>() {
        @Override
        public ScheduleDTO createFromParcel(Parcel in) {
            return new ScheduleDTO(in);
        }

        @Override
        public ScheduleDTO[] newArray(int size) {
            return new ScheduleDTO[size];
        }
    };

    public ScheduleDTO() {
    }

    /**
     * Reads must happen in exactly the order writeToParcel writes. A single mismatch shifts every
     * later field onto the wrong data.
     */
    protected ScheduleDTO(Parcel in) {
        artistID = in.readInt();
        userIndex = in.readInt();
        pageIndex = in.readInt();
        revisionIndex = in.readInt();
        likeCount = in.readInt();
        replyCount = in.readInt();
        shareCount = in.readInt();
        title = in.readString();
        languageCode = in.readString();
        attendMems = in.readString();
        description = in.readString();
        // The enums and Calendars go through readValue, so a null written by writeValue comes back
        // as null instead of failing.
        category = (ScheduleCategory) in.readValue(ScheduleCategory.class.getClassLoader());
        startTime = (Calendar) in.readValue(Calendar.class.getClassLoader());
        endTime = (Calendar) in.readValue(Calendar.class.getClassLoader());
        place = in.readString();
        value = in.readInt();
        timeType = (TimeType) in.readValue(TimeType.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 means the flattened data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order mirrors the Parcel constructor. A new field must be written and read at the
        // same position in both.
        dest.writeInt(artistID);
        dest.writeInt(userIndex);
        dest.writeInt(pageIndex);
        dest.writeInt(revisionIndex);
        dest.writeInt(likeCount);
        dest.writeInt(replyCount);
        dest.writeInt(shareCount);
        dest.writeString(title);
        dest.writeString(languageCode);
        dest.writeString(attendMems);
        dest.writeString(description);
        // writeValue is used for these object fields because any of them may be null.
        dest.writeValue(category);
        dest.writeValue(startTime);
        dest.writeValue(endTime);
        dest.writeString(place);
        dest.writeInt(value);
        dest.writeValue(timeType);
    }

    @Override
    public String toString() {
        return "ScheduleDTO [artistID="
                + artistID
                + ", userIndex="
                + userIndex
                + ", pageIndex="
                + pageIndex
                + ", revisionIndex="
                + revisionIndex
                + ", likeCount="
                + likeCount
                + ", replyCount="
                + replyCount
                + ", shareCount="
                + shareCount
                + ", title="
                + title
                + ", languageCode="
                + languageCode
                + ", attendMems="
                + attendMems
                + ", description="
                + description
                + ", category="
                + category
                + ", startTime="
                + startTime
                + ", endTime="
                + endTime
                + ", place="
                + place
                + ", value="
                + value
                + ", timeType="
                + timeType
                + "]";
    }
    
    /**
     * The first line is "[category label]title". Then comes a time line when both times are set,
     * then place and description, each preceded by a space; nothing follows the description.
     * category is dereferenced unconditionally.
     */
    public String toShareString(Activity activity) {
        String ret = "[" + activity.getString(this.category.getStringId()) + "]" + this.title + "\n";
        // Example: with no times, place "Hall" and description "Live", the result is
        // "[label]Title\n Hall\n Live".
        if (this.startTime != null && this.endTime != null)
            ret += getTimeResult(activity) + "\n";
        if (this.place != null)
            ret += " " + this.place + "\n";
        if (this.description != null)
            ret += " " + this.description;
        return ret;
    }

    // 시간과 장소 문자열 얻기
    public String toTimePlaceString(Activity activity) {
        String ret = getTimeResult(activity);
        // getTimeResult returns null when either time is missing, and that becomes "" so the
        // result is the place alone. Otherwise a space separates time and place, and the space
        // remains even when place is null.
        if(ret == null)
            ret = "";
        else
            ret += " ";
        if(this.place != null){
            ret += this.place;
        }
        return ret;
    }

    @SuppressLint("SimpleDateFormat")
    public String getTimeResult(Context context) {

        String strTime = null;

        if(startTime == null || endTime == null){
            return strTime;
        }

        // Calendar fields are compared instead of instants, so seconds and milliseconds are
        // ignored: two times in the same minute count as identical.
        int stYear = startTime.get(Calendar.YEAR);
        int edYear = endTime.get(Calendar.YEAR);
        int stMonth = startTime.get(Calendar.MONTH);
        int edMonth = endTime.get(Calendar.MONTH);
        int stDay = startTime.get(Calendar.DAY_OF_MONTH);
        int edDay = endTime.get(Calendar.DAY_OF_MONTH);
        int stHour = startTime.get(Calendar.HOUR_OF_DAY);
        int edHour = endTime.get(Calendar.HOUR_OF_DAY);
        int stMin = startTime.get(Calendar.MINUTE);
        int edMin = endTime.get(Calendar.MINUTE);

        SimpleDateFormat sf;

        // This default-locale pattern uses a weekday name and an am/pm marker on a 12-hour clock.
        // The start is always formatted with it first, so every branch has a fallback string.
        sf = new SimpleDateFormat("yyyy/MM/dd (E) a hh:mm");

        strTime = sf.format(startTime.getTime());

        // Case 1, start equal to end to the minute, is a single point in time. For UnKnown and
        // AllDay the string becomes the date and weekday, then " : " and the type's label.
        // TimeSelect keeps the full start string with no end part.
        if (stYear == edYear && stMonth == edMonth && stDay == edDay && stHour == edHour && stMin == edMin) {

            switch (this.timeType) {

                case UnKnown:
                case AllDay:

                    // Any exception from formatting or getText is swallowed, leaving the full
                    // start string from above.
                    try {
                        sf = new SimpleDateFormat("yyyy/MM/dd (E)");
                        strTime = sf.format(startTime.getTime()) + " : " + this.timeType.getText(context);

                    } catch (Exception e) {

                    }

                    break;

                case TimeSelect:
                default:
                    break;
            }

        } else if (stYear == edYear && stMonth == edMonth && stDay == edDay) {
            // Case 2, same day but a different minute: the same formatter switches to a time-only
            // pattern. For example, 09:00 to 11:30 gives the full start string, " ~ ", then the
            // marker and 11:30.
            sf.applyPattern("a hh:mm");
            strTime += " ~ " + sf.format(endTime.getTime());
        } else {
            // Case 3, different days: the end also uses the full date pattern and goes on a new
            // line after " ~".
            strTime += " ~\n" + sf.format(endTime.getTime());
        }

        return strTime;
    }

    /**
     * UnKnown and AllDay give their label. TimeSelect gives the start as "a hh:mm" through
     * DateUtil, or "" when startTime is null.
     */
    public String getTimeTypeText(Context context) {

        String text = "";

        switch (this.timeType) {

            case UnKnown:
            case AllDay:
                text = this.timeType.getText(context);
                break;

            case TimeSelect:
                if (this.startTime != null) {
                    text = DateUtil.calendarToStr(this.startTime, "a hh:mm");
                }
                break;

            default:
                break;
        }

        return text;
    }

    /**
     * optInt yields 0 for missing keys and optString yields "" for them. Empty strings are never
     * assigned, so absent text fields stay null rather than "". Any exception inside the try
     * discards everything parsed and returns a blank DTO. Two examples are an unknown category
     * name and a timeType outside 0 to 2.
     */
    public static ScheduleDTO parse(JSONObject json_data) {
        ScheduleDTO dto;

        try {
            int artistID = json_data.optInt("artistID");
            int replyCount = json_data.optInt("replyCount");
            int likeCount = json_data.optInt("likeCount");
            int shareCount = json_data.optInt("shareCount");
            int userIndex = json_data.optInt("userIndex");
            int pageIndex = json_data.optInt("pageIndex");
            int revisionIndex = json_data.optInt("revisionIndex");

            String title = json_data.optString("title");
            String attendMems = json_data.optString("attendMems");
            String description = json_data.optString("description");
            String category = json_data.optString("category");

            // This is a position in TimeType.values(); when the key is absent it is 0, which means
            // UnKnown.
            int timeType = json_data.optInt("timeType");

            String strStartTime = json_data.optString("startTime");
            String strEndTime = json_data.optString("endTime");
            String place = json_data.optString("place");

            Calendar startTime = null;
            // A time is parsed only when the string is not empty per StringUtil. A missing start
            // therefore leaves startTime null, and getTimeResult then returns null.
            if (!StringUtil.isEmpty(strStartTime))
                startTime = DateUtil.strToCalendar(strStartTime);

            Calendar endTime = null;
            if (!StringUtil.isEmpty(strEndTime))
                endTime = DateUtil.strToCalendar(strEndTime);

            // languageCode and value are not read from JSON, so parsed instances keep null and 0
            // for them.
            dto = new ScheduleDTO();

            // An out-of-range number throws here, before any field is filled, and the catch
            // returns a blank DTO.
            dto.timeType = TimeType.values()[timeType];

            dto.artistID = artistID;
            dto.replyCount = replyCount;
            dto.likeCount = likeCount;
            dto.shareCount = shareCount;

            dto.userIndex = userIndex;
            dto.pageIndex = pageIndex;
            dto.revisionIndex = revisionIndex;

            if(!StringUtil.isEmpty(title))
                dto.title = title;

            if(!StringUtil.isEmpty(attendMems))
                dto.attendMems = attendMems;

            if(!StringUtil.isEmpty(description))
                dto.description = description;

            // valueOf needs the exact, case-sensitive constant name: "Concert" resolves, but
            // "concert" throws and empties the whole result.
            if(!StringUtil.isEmpty(category))
                dto.category = ScheduleCategory.valueOf(category);

            if(startTime != null)
                dto.startTime = startTime;

            if(endTime != null)
                dto.endTime = endTime;

            if(!StringUtil.isEmpty(place))
                dto.place = place;

        } catch (Exception e) {
            // This fresh instance has every field null or 0, including timeType.
            dto = new ScheduleDTO();
        }
        return dto;
    }
}
