package io.bluemoon.db.dto;

/**
 * A privilege of the user, read by Gson; artistID 0 means every fandom.
 */
public class PrivilegeDTO {

    /**
     * Gson maps JSON keys to these field names, so renaming a field breaks reading it.
     */
    public int artistID;
    public int privilege;
    public int level;
}
