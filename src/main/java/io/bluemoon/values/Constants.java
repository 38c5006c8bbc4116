package io.bluemoon.values;

import io.bluemoon.common.network.InitUrlHelper;

/**
 * Built once when the class loads, from the server address at that moment.
 */
public class Constants {
    /** The image shown for a voice whose own image is still pending. */
    public static final String VOICE_ETC_BACKGROUND = InitUrlHelper.getServer() + "/i/voice/etc_background.jpg";
}
