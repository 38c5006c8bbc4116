package io.bluemoon.db.dto;

public class MessageReactionDTO {
    /** 아티스트 ID **/
    public int artistID;
    /** 메세지 리액션 타입.(좋아요, 리포트 등.) **/
    public MessageReactionType messageReactionType;
    /** 메세지 인덱스 (게시글 or 일정)**/
    public long messageIndex;
    /** 부모 인덱스 (게시글 or 일정 )**/
    public long parentIndex;
    /** 본인 사용자 아이디. **/
    public int targetUserIndex;
    /** 카테고리 **/
    public ReactionCategory reactionCategory;

    @Override
    public String toString() {
        return "MessageReactionDTO [artistID=" + artistID
                + ", messageReactionType=" + messageReactionType
                + ", messageIndex=" + messageIndex + ", parentIndex="
                + parentIndex + ", targetUserIndex=" + targetUserIndex
                + ", reactionCategory=" + reactionCategory + "]";
    }

    /** 메세지 리액션 **/
    public enum MessageReactionType {
        /**
         * 게시글 리포트.
         */
        B_Report(101),

        /**
         * 피드형(일정) 좋아요
         */
        G_Like(2001),
        /**
         * 피드형(일정) 공유하기
        */
        Share(4001);

        /**
         * 리액션타입 값.
         */
        public int value;

        private MessageReactionType(int value) {
            this.value = value;
        }
    }

    /**
     * Tells whether messageIndex and parentIndex refer to a board post or to a schedule.
     */
    public enum ReactionCategory {
        // 게시글.
        Board,
        // 일정.
        Schedule;
    }
}
