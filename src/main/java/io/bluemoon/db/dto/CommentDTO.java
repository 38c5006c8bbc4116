/*
 * Represents one comment on top of MessageBaseDTO and adds its own id and a parent id. It can be
 * built from JSON, passed through a Parcel and turned into share text. parse fills the inherited
 * user and message fields, then hands the raw content JSON string, together with the DTO, to
 * JSonMessageUtil.parseContentsFromJson. writeToParcel and the Parcel constructor carry the
 * content list as Content objects.
 */
package io.bluemoon.db.dto;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.recyclerview.IViewType;

import io.bluemoon.utils.JSonMessageUtil;
import io.bluemoon.utils.L;
import io.bluemoon.values.Values;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentDTO extends MessageBaseDTO
        implements Parcelable, IViewType
{
    public static final String CLASS_NAME = CommentDTO.class.getName(); 
    
    public long      commentID ;
    public long      parentID  ;
    
    public CommentDTO(){}
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order matters: the Parcel constructor reads userID, userName, userImg, registTime,
        // commentID, parentID, messageType, artistID and then the list in exactly this sequence.
        dest.writeLong  ( userID     );
        dest.writeString( userName   );
        dest.writeString( userImg    );
        dest.writeString( registTime );
        dest.writeLong  (commentID );
        dest.writeLong  (parentID );
        dest.writeInt   (messageType);
        dest.writeInt   (artistID);
        dest.writeList  (getContents());    
    }
    
    public static final Creator<CommentDTO> CREATOR = new Creator<CommentDTO>() {
        @Override
        public CommentDTO createFromParcel(Parcel in) {
            return new CommentDTO(in);
        }

        @Override
        public CommentDTO[] newArray(int size) {
            return new CommentDTO[size];
        }
    };

    protected CommentDTO(Parcel in) {
        userID     = in.readLong();
        userName   = in.readString();
        userImg    = in.readString();
        registTime = in.readString();
        commentID  = in.readLong();
        parentID   = in.readLong();
        messageType = in.readInt();
        artistID   = in.readInt();
        
        // A fresh list is needed because readList adds into the list it is given. The Content
        // class loader lets the elements be rebuilt.
        contents = new ArrayList<>();
        in.readList(contents, Content.class.getClassLoader());
    }
    

    @Override
    public String toString() {
        return "CommentDTO [userID=" + userID + ", userName=" + userName + ", userImg=" + userImg + ", registTime=" + registTime
                + ", commentID=" + commentID + ", parentID=" + parentID + ", messageType=" + messageType  + "]";
    }

    

    /**
     * Each constant carries a fixed int code, Board 0 through Talk 4, which can be compared with
     * the int messageType field.
     */
    public static enum MessageType{
        Board(0),
        Picture(1),
        Support(2),
        Schedule(3),
        Talk(4);
        
        public int value;
        
        MessageType(int value){
            this.value = value;
        }
    }
    
    public String toShareString(Activity activity){
        // The result is the user name, a newline and the text from getFirstText, for example
        // "user1\nHello".
        String ret = userName + "\n";
        ret += getFirstText();
        
        return ret;
    }

    public static CommentDTO parse(JSONObject json){
        CommentDTO commentDTO = null;
        
        try
        {
            // The DTO is created before any field is read. If parsing throws part way, the catch
            // only logs and the partly filled object is still returned. A null json also ends
            // here, with an empty DTO rather than null.
            commentDTO = new CommentDTO();
            commentDTO.userID      = json.optInt    ("userID")     ;
            commentDTO.userName    = json.optString ("userName")   ;
            commentDTO.userImg     = json.optString ("userImg")    ;
            commentDTO.registTime  = json.optString ("registTime") ;
            commentDTO.commentID   = json.optLong   ("commentID")  ;
            commentDTO.parentID    = json.optLong   ("parentID")   ;
            commentDTO.messageType = json.optInt    ("messageType");
            // When artistID is missing it defaults to 366928 instead of 0.
            commentDTO.artistID    = json.optInt    ("artistID", 366928);
            
            String contentJsonStr = json.optString  ("content")    ;
            
            JSonMessageUtil.parseContentsFromJson(commentDTO, contentJsonStr);
            if (Values.IS_DEBUG)
            {
                L.p(commentDTO);
            }
        }
        catch (Exception e){
            L.p("parsingJson_Message 에러 : " + e);
        }
        
        return commentDTO;
    }



    @Override
    public int getViewType() {
        return 1021;
    }

}
