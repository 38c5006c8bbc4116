/*
 * Describes one navigation grid cell: the no-argument constructor makes an empty placeholder, the
 * other a filled cell with icon resources, label and optional tag text.
 */
package io.bluemoon.activity.eachStar;

public class NavGridRow {
    public int image;
    public int selectedImage;
    public CharSequence name;
    public boolean isTag;
    public String tagStr;
    public boolean empty;

    public NavGridRow() {
    	empty = true;
    }

    public NavGridRow(int image, int selectedImage, CharSequence name, boolean isTag, String tagStr) {
    	empty = false;
    	this.image = image;
    	this.selectedImage = selectedImage;
        this.name = name;
        this.isTag = isTag;
        this.tagStr = tagStr;
    }
}
