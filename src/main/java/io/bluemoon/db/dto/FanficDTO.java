/*
 * Carries one fan-fiction post's summary for list display: id, title, image path, reader, like and
 * comment counts, first tag, copy flag, last update time and adult flag. It serves as a
 * RecyclerView item through IViewType.
 */
package io.bluemoon.db.dto;

import android.support.v7.recyclerview.IViewType;

/**
 * 팬픽DTO
 */
public class FanficDTO implements IViewType {
    /**
     * 게시글 ID.
     */
    public int id;
    /**
     * 제목.
     */
    public String title;
    /**
     * 이미지 경로.
     */
    public String image;
    /**
     * 읽은 사람 수.
     */
    public int readerCount;
    /**
     * 좋아요 수.
     */
    public int likeCount;
    /**
     * 댓글 수.
     */
    public int comment;
    /**
     * 첫 태그.
     */
    public String tag;
    /**
     * 카피글 여부.
     */
    public String isCopy;
    /**
     * 최근 업데이트 시간.
     */
    public long lastUpdate;
    /**
     * 성인 여부.
     */
    public boolean adult;

    @Override
    public int getViewType() {
        // A constant 0, so every fanfic row reports the same view type.
        return 0;
    }

    @Override
    public String toString() {
        return "FanficDTO{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", readerCount=" + readerCount +
                ", likeCount=" + likeCount +
                ", comment=" + comment +
                ", tag='" + tag + '\'' +
                ", isCopy='" + isCopy + '\'' +
                ", lastUpdate=" + lastUpdate +
                ", adult=" + adult +
                '}';
    }
}
