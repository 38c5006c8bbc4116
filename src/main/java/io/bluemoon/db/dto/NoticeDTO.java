/*
 * A notice or event announcement with a display window, parsed from server JSON and passed between
 * components as a Parcelable. parse reads the fields and converts the start, end and event_end
 * strings to Calendars. It then shifts start and end by the device's raw time zone offset and
 * fills the content list through JSonMessageUtil; any failure makes it return null. The type code
 * drives isEvent, isFandomNotice and isAgencyNotice, and hasInterstitialNotice tests the current
 * time against start and end.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.JSonMessageUtil;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class NoticeDTO extends ContentBaseDTO implements Parcelable{

    /**
     * 공지 아이디
     */
    public int noticeID;
    /**
     * 공지 구분 값
     */
    public int noticeCode;
    /**
     * 제목
     */
    public String title;
    /**
     * 노출 시작
     */
    public Calendar start;
    /**
     * 노출 끝
     */
    public Calendar end;
    /**
     * 이벤트 팝업 강제 노출 시점
     */
    public Calendar event_end;
    /**
     * 노출 타입 구분값 (3:소속사 기본, 4:소속사 이벤트, 5:팬덤 기본, 6:팬덤 이벤트)
     */
    public int type;
    /**
     * 이 공지 이벤트를 참여했는가?
     */
    public boolean isJoinedEvent;
    /**
     * 이 이벤트를 참여한 유저 수
     */
    public int joinedUserCount;

    /**
     * Class name used as the prefix of getUid.
     */
    public static final String NAME = NoticeDTO.class.getName();

    public NoticeDTO() { super(); }

    /**
     * Order must match writeToParcel exactly. The Calendars go through readValue and writeValue as
     * Serializable objects, and contents gets a fresh list before readList appends into it.
     */
    protected NoticeDTO(Parcel in) {
        noticeID = in.readInt();
        noticeCode = in.readInt();
        title = in.readString();
        start = (Calendar) in.readValue(Calendar.class.getClassLoader());
        end = (Calendar) in.readValue(Calendar.class.getClassLoader());
        event_end = (Calendar) in.readValue(Calendar.class.getClassLoader());
        type = in.readInt();
        isJoinedEvent = in.readByte() != 0;
        joinedUserCount = in.readInt();
        contents = new ArrayList<>();
        in.readList(contents, Content.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(noticeID);
        dest.writeInt(noticeCode);
        dest.writeString(title);
        dest.writeValue(start);
        dest.writeValue(end);
        dest.writeValue(event_end);
        dest.writeInt(type);
        dest.writeByte((byte) (isJoinedEvent ? 1 : 0));
        dest.writeInt(joinedUserCount);
        dest.writeList(getContents());
    }

    public static final Parcelable.Creator<NoticeDTO> CREATOR = new Parcelable.Creator<NoticeDTO>() {
        @Override
        public NoticeDTO createFromParcel(Parcel in) {
            return new NoticeDTO(in);
        }

        @Override
        public NoticeDTO[] newArray(int size) {
            return new NoticeDTO[size];
        }
    };

    /**
     * All eight keys are required. Any exception, including one from date conversion or content
     * parsing, is caught, so the caller gets null rather than a half-filled object.
     */
    public static NoticeDTO parse(JSONObject json) {
        NoticeDTO dto = null;
        try {
            int _noticeID = json.getInt("noticeID");
            String _title = json.getString("title");
            String _content = json.getString("content");
            String _start = json.getString("start");
            String _end = json.getString("end");
            String _eventEnd = json.getString("event_end");
            int noticeCode = json.getInt("noticeCode");
            int type = json.getInt("type");

            dto = new NoticeDTO();
            dto.noticeID = _noticeID;
            dto.noticeCode = noticeCode;
            dto.type = type;

            dto.start = DateUtil.strToCalendar(_start);
            dto.end = DateUtil.strToCalendar(_end);
            dto.event_end = DateUtil.strToCalendar(_eventEnd);
            // Example: with a device raw offset of +9 hours, a start of 10:00 becomes 19:00.
            dto.start.add(Calendar.MILLISECOND, TimeZone.getDefault().getRawOffset());
            dto.end.add(Calendar.MILLISECOND, TimeZone.getDefault().getRawOffset());

            // When StringUtil.isEmpty reports the title empty, title stays null.
            if (StringUtil.isEmpty(_title) == false) {
                dto.title = _title;
            }

            JSonMessageUtil.parseContentsFromJson(dto, _content);

        } catch (Exception e) {
            dto = null;
        }

        return dto;

    }

    /**
     * Example: noticeCode 7 gives the class name followed by 7, so notices sharing a code share a
     * uid.
     */
    public String getUid() {
        return NoticeDTO.NAME + noticeCode;
    }

    public boolean isEvent() {
        // 4:소속사 이벤트, 6:팬덤 이벤트
        return (type == 4 || type == 6);
    }

    public boolean isFandomNotice() {
        // 5:팬덤 기본, 6:팬덤 이벤트
        return (type == 5 || type == 6);
    }

    public boolean isAgencyNotice() {
        // 4:소속사 이벤트, 3:소속사 기본
        return (type == 4 || type == 3);
    }

    @Override
    public String toString() {
        return "NoticeDTO{" +
                "noticeID=" + noticeID +
                ", noticeCode=" + noticeCode +
                ", title='" + title + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", event_end=" + event_end +
                ", type=" + type +
                ", isJoinedEvent=" + isJoinedEvent +
                ", joinedUserCount=" + joinedUserCount +
                '}';
    }

    /**
     * True while the current GMT time is not before start and is before end, and the window is
     * not empty.
     */
    public boolean hasInterstitialNotice() {
        // Example: with start 09:00 and end 18:00, a time of 12:00 gives true and 18:00 gives
        // false because end is exclusive. If start equals end, the result is false.
        Calendar today = DateUtil.getTodayAtGMT();
        return (!today.before(start) && today.before(end) && start.before(end));
    }
}
