package io.bluemoon.db.dto;

/**
 * An artist image with the tag preset ids it was categorized under ("1,5,9"), waiting to be sent.
 */
public class ArtistImageCategorizeDTO {

    public int imageID;
    public String tagPresetIDList;
}
