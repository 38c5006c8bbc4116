package io.bluemoon.utils;

import io.bluemoon.common.network.InitUrlHelper;

/**
 * Addresses of the server's star profile images.
 */
public class ImageUtil {

    public enum IMAGE_SIZE {
        _200x200, _800x500
    }

    /**
     * e.g. "<server>/i/star/12_200x200.jpg" for tag preset 12.
     */
    public static String getStarPfImageLink(int tagPresetID, IMAGE_SIZE size) {
        // size.name() keeps its leading underscore, so preset 12 at _800x500 gives
        // "12_800x500.jpg".
        return InitUrlHelper.getServer() + "/i/star/" + tagPresetID + size.name() + ".jpg";
    }
}
