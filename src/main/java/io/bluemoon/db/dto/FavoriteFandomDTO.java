/*
 * Extends the base fandom record with the user's favorite-list state: sort position, index on the
 * server, whether the server call succeeded, a deletion mark and a visit time. toString also
 * prints the inherited artistID, name, isMan, isGroup and isFavorite.
 */
package io.bluemoon.db.dto;

public class FavoriteFandomDTO extends FandomInfoBaseDTO {

    /**
     * 정렬 순서.
     */
    public long sortIndex;

    /**
     * 서버 인덱스.
     */
    public long favoriteFandomIdInServer;

    /**
     * 서버 통신여부.
     */
    public boolean isNetworkSucceed;

    /**
     * 삭제 여부.
     */
    public boolean isDeleted;

    /**
     * 방문시간.
     */
    public String visitedTime;

    /**
     * Leaves every field at its Java default (0, false, null) for callers that fill fields one by
     * one.
     */
    public FavoriteFandomDTO() {
    }

    public FavoriteFandomDTO(int artistID, String name, boolean isMan) {
        super(artistID, name, isMan);
    }

    @Override
    public String toString() {
        return "FavoriteFandomDTO [sortIndex=" + sortIndex
                + ", favoriteFandomIdInServer=" + favoriteFandomIdInServer
                + ", isNetworkSucceed=" + isNetworkSucceed + ", isDeleted="
                + isDeleted + ", visitedTime=" + visitedTime + ", artistID="
                + artistID + ", name=" + name + ", isMan=" + isMan + ", isGroup="
                + isGroup + ", isFavorite=" + isFavorite + "]";
    }
}
