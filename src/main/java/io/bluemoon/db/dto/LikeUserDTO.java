package io.bluemoon.db.dto;

/**
 * A user who liked a post or an image.
 */
public class LikeUserDTO {

    /**
     * Plain holder; regDate stays the string as received and is not parsed into a date.
     */
    public int userIndex;
    public String imgUrl;
    public String name;
    public String regDate;
}
