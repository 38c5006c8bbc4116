package io.bluemoon.db.dto;

/**
 * A user this user blocked.
 */
public class DenyUserDTO {

    /**
     * This is a plain holder with no parser of its own; callers fill its fields.
     */
    public int userIndex;
    public String name;
}
