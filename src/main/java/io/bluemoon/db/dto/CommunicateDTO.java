/*
 * Holds one message tied to an artistID with its sender, text, send time, delivery status and
 * country code, and carries it between Android components as a Parcel. status holds one of the
 * UNREAD, FAIL or SUCCESS codes, and CommunicateFields names each field as an enum constant.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.recyclerview.IViewType;

public class CommunicateDTO implements Parcelable, IViewType {
    public long   communicateID   ;
    public int    artistID        ;
    public int    senderDBID      ;
    public String senderName      ;
    public String senderImgUrl    ;
    public String content         ;
    public String sendTime        ;
    public int    status          ; //전송상태 (UNREAD, FAIL, SUCCESS)
    public String countryCode     ;
    
    
    @Override
    public int getViewType() {
        // Every instance reports view type 33.
        return 33;
    }
    
    // 전송상태
    public static final int UNREAD  = 0;
    /**
     * These codes, 0 to 2, are stored in status as plain ints and cross the Parcel unchanged.
     */
    public static final int FAIL    = 1;
    public static final int SUCCESS = 2;
    
    public CommunicateDTO(){
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) 
    {
        // The write order is the declaration order of the fields. CommunicateDTO(Parcel) reads the
        // same sequence: a long, two ints, four strings, an int and a string.
        dest.writeLong(communicateID);
        dest.writeInt(artistID);
        dest.writeInt(senderDBID);
        dest.writeString(senderName);
        dest.writeString(senderImgUrl);
        dest.writeString(content);
        dest.writeString(sendTime);
        dest.writeInt(status);
        dest.writeString(countryCode);
    }

    public static final Creator<CommunicateDTO> CREATOR = new Creator<CommunicateDTO>() {
        @Override
        public CommunicateDTO createFromParcel(Parcel in) {
            return new CommunicateDTO(in);
        }

        @Override
        public CommunicateDTO[] newArray(int size) {
            return new CommunicateDTO[size];
        }
    };

    @Override
    public String toString() {
        return "CommunicateDTO [communicateID=" + communicateID + ", artistID=" + artistID + ", senderDBID=" + senderDBID
                + ", senderName=" + senderName + ", senderImgUrl=" + senderImgUrl + ", content=" + content + ", sendTime=" + sendTime
                + ", status=" + status + ", countryCode=" + countryCode + "]";
    }

    protected CommunicateDTO(Parcel in) {
        communicateID = in.readLong();
        artistID      = in.readInt();
        senderDBID    = in.readInt();
        senderName    = in.readString();
        senderImgUrl  = in.readString();
        content       = in.readString();
        sendTime      = in.readString();
        status        = in.readInt();
        countryCode   = in.readString();
    }  
    
    /**
     * The constants appear in the same order as the fields and the Parcel layout. name() gives the
     * matching field name and ordinal() its place in that layout.
     */
    public enum CommunicateFields {
        communicateID,
        artistID,
        senderDBID,
        senderName,
        senderImgUrl,
        content,
        sendTime,    
        status,
        countryCode;   
    }
}
