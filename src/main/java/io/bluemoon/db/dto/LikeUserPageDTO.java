package io.bluemoon.db.dto;

/**
 * One page request of the users who liked a post (Board) or an image (Picture).
 */
public class LikeUserPageDTO {

    /**
     * Passed between screens by ordinal.
     */
    public enum LikeUserCategory {
        /**
         * Reordering or inserting constants changes the ordinals, and with them the category a
         * receiving screen reads.
         */
        Board, Picture
    }

    public LikeUserCategory category;
    public long index;
    public int startPoint;
    public int displayCount;
}
