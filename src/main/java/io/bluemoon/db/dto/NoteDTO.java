/*
 * A private note between two users. It is parsed from server JSON, passed between components as a
 * Parcelable, and shown as a RecyclerView item of view type 32. The getPartner methods compare
 * senderDBID with the signed-in user's index from MainUserCtrl to pick the other side of the
 * conversation, so they need a logged-in user. status holds one of the UNREAD, SENT, READ or ERROR
 * codes.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.recyclerview.IViewType;

import com.daltator.activity.login.MainUserCtrl;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteDTO implements Parcelable, IViewType{

	/**
	 * Status codes stored in status; isRead matches only READ, by exact equality.
	 */
	public static final int UNREAD = 1;
	public static final int SENT = 2;
	public static final int READ = 4;
	public static final int ERROR = -1;

	public long noteID;
	public int artistID;
	public long senderDBID;
	public long receiverDBID;
	public String senderName;
	public String receiverName;
	public String senderImgUrl;
	public String receiverImgUrl;
	public String content;
	public String sendTime;
	public int status;
	public boolean isDelete;

	@Override
	public int getViewType() {
		return 32;
	}

	public enum NoteFields {
		noteID, artistID, senderDBID, receiverDBID, senderName, receiverName, senderImgUrl, receiverImgUrl, content, sendTime, status, delete
	}

	/**
	 * Uses get reads, so any missing or mistyped key throws JSONException to the caller. The int
	 * ids widen into the long fields, and isDelete is not read, so it stays false.
	 */
	public static NoteDTO parse(JSONObject json_data) throws JSONException {
		NoteDTO noteDTO = new NoteDTO();

		noteDTO.noteID = json_data.getInt("noteID");
		noteDTO.artistID = json_data.getInt("artistID");
		noteDTO.senderDBID = json_data.getInt("senderDBID");
		noteDTO.receiverDBID = json_data.getInt("receiverDBID");
		noteDTO.senderName = json_data.getString("senderName");
		noteDTO.receiverName = json_data.getString("receiverName");
		noteDTO.senderImgUrl = json_data.getString("senderImgUrl");
		noteDTO.receiverImgUrl = json_data.getString("receiverImgUrl");
		noteDTO.content = json_data.getString("content");
		noteDTO.sendTime = json_data.getString("sendTime");
		noteDTO.status = json_data.getInt("status");

		return noteDTO;
	}

	public NoteDTO() {

	}

	/**
	 * Reads in the same order and types as writeToParcel writes. The boolean travels as one byte,
	 * 1 for true.
	 */
	protected NoteDTO(Parcel in) {
		noteID = in.readLong();
		artistID = in.readInt();
		senderDBID = in.readLong();
		receiverDBID = in.readLong();
		senderName = in.readString();
		receiverName = in.readString();
		senderImgUrl = in.readString();
		receiverImgUrl = in.readString();
		content = in.readString();
		sendTime = in.readString();
		status = in.readInt();
		isDelete = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(noteID);
		dest.writeInt(artistID);
		dest.writeLong(senderDBID);
		dest.writeLong(receiverDBID);
		dest.writeString(senderName);
		dest.writeString(receiverName);
		dest.writeString(senderImgUrl);
		dest.writeString(receiverImgUrl);
		dest.writeString(content);
		dest.writeString(sendTime);
		dest.writeInt(status);
		dest.writeByte((byte) (isDelete ? 1 : 0));
	}

	public long getPartnerID() {
		// Example: with signed-in index 10, a note with sender 10 and receiver 20 gives partner
		// 20. A note with sender 20 and receiver 10 also gives 20, the sender.
		return (senderDBID == MainUserCtrl.getInstance().userInfo.userIndex ? receiverDBID : senderDBID);
	}

	public String getPartnerName() {
		return (senderDBID == MainUserCtrl.getInstance().userInfo.userIndex ? receiverName : senderName);
	}

	public String getPartnerImgUrl() {
		return (senderDBID == MainUserCtrl.getInstance().userInfo.userIndex ? receiverImgUrl : senderImgUrl);
	}

	public static final Parcelable.Creator<NoteDTO> CREATOR = new Parcelable.Creator<NoteDTO>() {
		@Override
		public NoteDTO createFromParcel(Parcel in) {
			return new NoteDTO(in);
		}

		@Override
		public NoteDTO[] newArray(int size) {
			return new NoteDTO[size];
		}
	};

	@Override
	public String toString() {
		return "NoteDTO [noteID=" + noteID + ", artistID=" + artistID
				+ ", senderDBID=" + senderDBID + ", receiverDBID="
				+ receiverDBID + ", senderName=" + senderName
				+ ", receiverName=" + receiverName + ", senderImgUrl="
				+ senderImgUrl + ", receiverImgUrl=" + receiverImgUrl
				+ ", content=" + content + ", sendTime=" + sendTime
				+ ", status=" + status + ", delete=" + isDelete + "]";
	}

	
	/**
	 * Only status READ (4) counts; UNREAD, SENT and ERROR all give false.
	 */
	public boolean isRead(){
		return (status == NoteDTO.READ);
	}
	
}
