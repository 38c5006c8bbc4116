package io.bluemoon.utils;

/**
 * A measured view size; -1 means not measured yet. maxHeight caps the height that
 * ViewUtil.setViewHeight gives.
 */
public class ViewSize {
    public int width = -1;
    public int height = -1;
    /**
     * Integer.MAX_VALUE means there is no cap.
     */
    public int maxHeight = Integer.MAX_VALUE;
}
