/*
 * A board message with its counters and star-time details that can cross Android component
 * boundaries as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order, ending with the contents list. parse builds a ServerMessageDTO from JSON and
 * lets JSonMessageUtil convert it, so JSON handling for this type lives in those two helpers.
 * getShortText and toShareString give text summaries of the contents.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

import io.bluemoon.utils.JSonMessageUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 메세지 DTO
 */
public class MessageDTO extends MessageBaseDTO implements Parcelable {

    /**
     * Fully qualified class name, computed once when the class loads.
     */
    public static final String CLASS_NAME = MessageDTO.class.getName();


    public long messageID; // 게시글 인덱스
    public int replyCount; // 댓글 개수 (추가)
    public int likeCount; // 좋아요 개수 (추가)
    public int shareCount; // 공유 개수 (추가)
    public int countryCode;

    public int starID;
    public int inputType;

    public int alarmStaus = 0; // 수신거부 = 0. 수신 = 1

    // star info
    public String starTimeText;
    public int[] starTimeArtistTagPresetIDs;
    public int starTimeRank;
    public long starTimeYyyyMmddHHmm;

    public MessageDTO() {
        super();
    }

    /**
     * Reads fields in exactly the order and types that writeToParcel writes them; one mismatch
     * shifts every later read. contents gets a fresh list first, because readList appends into the
     * list it is given.
     */
    protected MessageDTO(Parcel in) {
        userID = in.readLong();
        userImg = in.readString();
        userName = in.readString();
        registTime = in.readString();
        messageID = in.readLong();
        artistID = in.readInt();
        messageType = in.readInt();
        replyCount = in.readInt();
        likeCount = in.readInt();
        shareCount = in.readInt();
        alarmStaus = in.readInt();
        starID = in.readInt();
        inputType = in.readInt();
        starTimeRank = in.readInt();
        starTimeYyyyMmddHHmm = in.readLong();
        starTimeArtistTagPresetIDs = in.createIntArray();
        starTimeText = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        isLiked = in.readByte() != 0;
        contents = new ArrayList<>();
        in.readList(contents, Content.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userID);
        dest.writeString(userImg);
        dest.writeString(userName);
        dest.writeString(registTime);
        dest.writeLong(messageID);
        dest.writeInt(artistID);
        dest.writeInt(messageType);
        dest.writeInt(replyCount);
        dest.writeInt(likeCount);
        dest.writeInt(shareCount);
        dest.writeInt(alarmStaus);
        dest.writeInt(starID);
        dest.writeInt(inputType);
        dest.writeInt(starTimeRank);
        dest.writeLong(starTimeYyyyMmddHHmm);
        // Paired with createIntArray on the read side, which restores the array with its length.
        dest.writeIntArray(starTimeArtistTagPresetIDs);
        dest.writeString(starTimeText);
        dest.writeByte((byte) (isLiked ? 1 : 0));
        dest.writeList(getContents());
    }

    /**
     * Lets the framework rebuild instances through the Parcel constructor; newArray creates typed
     * arrays for lists of parcels.
     */
    public static final Parcelable.Creator<MessageDTO> CREATOR = new Parcelable.Creator<MessageDTO>() {
        @Override
        public MessageDTO createFromParcel(Parcel in) {
            return new MessageDTO(in);
        }

        @Override
        public MessageDTO[] newArray(int size) {
            return new MessageDTO[size];
        }
    };

    public static MessageDTO parse(JSONObject jsonObj) {
        // 부모 정보 파싱.
        ServerMessageDTO serverDTO = ServerMessageDTO.parse(jsonObj);
        // 댓글 변환
        return JSonMessageUtil.convertServerMsg(serverDTO);
    }


    @Override
    public String toString() {
        return "MessageDTO [messageID=" + messageID + ", contents=" + getContents()
                + ", replyCount=" + replyCount + ", likeCount=" + likeCount
                + ", shareCount=" + shareCount + ", countryCode=" + countryCode
                + ", starID=" + starID + ", inputType=" + inputType
                + ", alarmStaus=" + alarmStaus + "]" + super.toString();
    }

    /**
     * Returns the first text of the contents as is, without the line-break stripping that
     * getShortText applies.
     */
    public String toShareString() {
        return getFirstText();
    }

    /**
     * Messages with a positive starID use the first text of the contents; others use the text from
     * getFirstContentMentionedText. Line breaks are then removed and outer whitespace trimmed,
     * e.g. "  hi\nthere " becomes "hithere".
     */
    public String getShortText() {
        String text = starID > 0 ? getFirstText() : getFirstContentMentionedText().getText();
        text = text.replaceAll("[\n\r]","");
        text.trim();
        return text.trim();
    }
}
