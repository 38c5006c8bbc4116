/*
 * Adds author and posting data to ContentBaseDTO: author index, image and name, write time, artist
 * id, message type and like state. messageType starts as the Board value of
 * CommentDTO.MessageType, so a message counts as a board post unless set otherwise.
 */
package io.bluemoon.db.dto;

/**
 * 메세지 베이스 DTO
 */
public class MessageBaseDTO extends ContentBaseDTO {

    public long userID; // 사용자 인덱스
    public String userImg; // 사용자 이미지
    public String userName;// 사용자명
    public String registTime;// 작성시간
    public int artistID; // 아티스트 ID..
    public int messageType = CommentDTO.MessageType.Board.value; // 메세지 타입
    public boolean isLiked;


    @Override
    public String toString() {
        return "MessageBaseDTO{" +
                "userID=" + userID +
                ", userImg='" + userImg + '\'' +
                ", userName='" + userName + '\'' +
                ", registTime='" + registTime + '\'' +
                ", artistID='" + artistID + '\'' +
                ", messageType=" + messageType +
                ", isLiked=" + isLiked +
                '}';
    }
}
