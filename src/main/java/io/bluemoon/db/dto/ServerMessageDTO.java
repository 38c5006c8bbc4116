/*
 * Holds one message posted in a star channel, filled either from a server JSON object by parse or
 * from a Parcel when passed between Android components. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order, because a Parcel is read back strictly by
 * position. parse never sets alarmStaus, so it stays 0 for parsed messages. toShareString joins
 * the author name and the content for sharing.
 */
package io.bluemoon.db.dto;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import io.bluemoon.utils.L;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.values.Values;

import org.json.JSONObject;

public class ServerMessageDTO implements Parcelable {
	public final static String CLASS_NAME = ServerMessageDTO.class.getName();
	/**
	 * 작성자의 유저아이디
	 */
	public long userID;

	/**
	 * 작성자의 유저네임
	 */
	public String userName;

	/**
	 * 작성자의 유저 이미지
	 */
	public String userImg;

	/**
	 * 해당 메시지가 작성된 스타 채널의 아티스트 아이디
	 */
	public int artistID;

	/**
	 * 작성자의 국가 코드
	 */
	public int countryCode;

	/**
	 * 등록 일자
	 */
	public String registTime;

	/**
	 * 메시지 내용
	 */
	public String content;

	/**
	 * 메시지 아이디
	 */
	public long messageID;

	/**
	 * 공감 카운터
	 */
	public int likeCount;

	/**
	 * 답글 카운터
	 */
	public int replyCount;

	public int shareCount;

	/**
	 * 메시지를 가진 starID
	 */
	public int starID;

	/**
	 * 작성자 타입
	 */
	public int inputType;

	/**
	 * 현재 아이디로 공감 했는지 여부
	 */
	public boolean isLiked;

	/**
	 * 유저 알람 상태
	 */
	public int alarmStaus = 0;
	/**
	 * The star-time fields are filled only by parse, from keys of the same names; the tag-preset
	 * array stays null when that key is missing or empty.
	 */
	public int starTimeRank;
	public long starTimeYyyyMmddHHmm;
	public int[] starTimeArtistTagPresetIDs;
	public String starTimeText;

	public ServerMessageDTO() {

	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the Parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here is the wire format: a new field must be written and read at the
		// same position here and in the Parcel constructor, or every later field is read shifted.
		dest.writeLong(userID);
		dest.writeString(userName);
		dest.writeString(userImg);
		dest.writeInt(artistID);
		dest.writeInt(countryCode);
		dest.writeString(registTime);
		dest.writeString(content);
		dest.writeLong(messageID);
		dest.writeInt(likeCount);
		dest.writeInt(replyCount);
		dest.writeInt(shareCount);
		dest.writeInt(starID);
		dest.writeInt(inputType);
		// Parcel has no boolean writer in use here, so isLiked travels as a byte 1 or 0 and is
		// read back as "not 0".
		dest.writeByte((byte) (isLiked ? 1 : 0));
		dest.writeInt(alarmStaus);
		dest.writeInt(starTimeRank);
		dest.writeLong(starTimeYyyyMmddHHmm);
		// writeIntArray also accepts a null array, and createIntArray then returns null, so a
		// message without tag presets survives the round trip.
		dest.writeIntArray(starTimeArtistTagPresetIDs);
		dest.writeString(starTimeText);
	}

	/**
	 * Android locates this static CREATOR by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<ServerMessageDTO> CREATOR = new Parcelable.Creator<ServerMessageDTO>() {
		public ServerMessageDTO createFromParcel(Parcel in) {
			return new ServerMessageDTO(in);
		}

		public ServerMessageDTO[] newArray(int size) {
			return new ServerMessageDTO[size];
		}
	};

	protected ServerMessageDTO(Parcel in) {
		userID = in.readLong();
		userName = in.readString();
		userImg = in.readString();
		artistID = in.readInt();
		countryCode = in.readInt();
		registTime = in.readString();
		content = in.readString();
		messageID = in.readLong();
		likeCount = in.readInt();
		replyCount = in.readInt();
		shareCount = in.readInt();
		starID = in.readInt();
		inputType = in.readInt();
		isLiked = in.readByte() != 0;
		alarmStaus = in.readInt();
		starTimeRank = in.readInt();
		starTimeYyyyMmddHHmm = in.readLong();
		starTimeArtistTagPresetIDs = in.createIntArray();
		starTimeText = in.readString();
	}

	@Override
	public String toString() {
		// The star-time fields and isLiked are not included in this text.
		return "DBMessageDTO [userID=" + userID + ", userName=" + userName + ", userImg=" + userImg + ", artistID=" + artistID + ", countryCode=" + countryCode
				+ ", registTime=" + registTime + ", content=" + content + ", messageID=" + messageID + ", likeCount=" + likeCount + ", replyCount="
				+ replyCount + ", shareCount=" + shareCount + ", starID=" + starID + ", inputType=" + inputType + ", alarmStaus=" + alarmStaus + "]";
	}

	public String toShareString(Activity activity) {
		// The result is the author name, a newline, then the content, for example "kim\nhello".
		String ret = this.userName + "\n";
		ret += this.content;
		return ret;
	}

	public static ServerMessageDTO parse(JSONObject json) {
		ServerMessageDTO messageDTO = null;
		try {
			messageDTO = new ServerMessageDTO();
			// Each opt call returns 0, "" or false when its key is missing, so a partial JSON
			// object still yields a DTO.
			messageDTO.userID = json.optInt("userID");
			messageDTO.userName = json.optString("userName");
			messageDTO.userImg = json.optString("userImg");
			messageDTO.artistID = json.optInt("artistID");
			messageDTO.countryCode = json.optInt("countryCode");
			messageDTO.registTime = json.optString("registTime");
			messageDTO.content = json.optString("content");
			messageDTO.messageID = json.optLong("messageID");
			messageDTO.likeCount = json.optInt("likeCount");
			messageDTO.replyCount = json.optInt("replyCount");
			messageDTO.shareCount = json.optInt("shareCount");
			messageDTO.starID = json.optInt("starID");
			messageDTO.inputType = json.optInt("inputType");
			messageDTO.isLiked = json.optBoolean("isLiked");
			messageDTO.starTimeRank = json.optInt("starTimeRank");
			messageDTO.starTimeYyyyMmddHHmm = json.optLong("starTimeYyyyMmddHHmm");
			messageDTO.starTimeText = json.optString("starTimeText");

			// The preset IDs arrive as one comma-separated string, e.g. "3,7,12" becomes {3, 7,
			// 12}; an entry that Integer.parseInt rejects, such as " 7" with a space, throws and
			// lands in the catch below.
			String starTimeTagPresetIDs = json.optString("starTimeArtistTagPresetIDs");
			if (!StringUtil.isEmpty(starTimeTagPresetIDs)) {
				String[] strTagList = starTimeTagPresetIDs.split(",");
				messageDTO.starTimeArtistTagPresetIDs = new int[strTagList.length];
				int pos = 0;
				for (String tagPresetID : strTagList) {
					messageDTO.starTimeArtistTagPresetIDs[pos] = Integer.parseInt(tagPresetID);
					pos++;
				}
			}

			// The whole DTO is logged only in debug builds.
			if (Values.IS_DEBUG) {
				L.p(messageDTO);
			}
		} catch (Exception e) {
			L.p("parsingJson_Message 에러 : " + e);
		}
		return messageDTO;
	}

}
