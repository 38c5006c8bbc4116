package io.bluemoon.values;

import com.daltator.fandomMainLibrary.R;

/**
 * The social networks that star posts come from. A star post's user name reads
 * "starName@network", e.g. "someone@twitter".
 */
public enum SnsType {
    Twitter("1DA1F2", R.drawable.icon_sns_twitter_circle, R.drawable.icon_sns_twitter_gray),
    Instagram("C13584", R.drawable.icon_sns_instagram_circle, R.drawable.icon_sns_instagram_gray),
    Facebook("3B5998", R.drawable.icon_sns_facebook_circle, R.drawable.icon_sns_facebook_gray),
    Youtube("E62117", R.drawable.icon_sns_youtube_circle, R.drawable.icon_sns_youtube_gray);

    /** The star name of the user name fromString read last. */
    public String starName;
    private final String color;
    private final int iconCircle;
    private final int iconGray;

    SnsType(String color, int iconCircle, int iconGray) {
        this.color = color;
        this.iconCircle = iconCircle;
        this.iconGray = iconGray;
    }

    /**
     * Reads the network after the last '@' of userName (Twitter when it names none it knows)
     * and keeps the part before the first '@' as starName.
     */
    public static SnsType fromString(String userName) {
        if (userName == null) {
            userName = "";
        }
        // With no '@', lastIndexOf gives -1 and the whole name is read as the network;
        // "someone@twitter" gives "twitter".
        String network = userName.substring(userName.lastIndexOf('@') + 1).trim();
        // Used when the network names none of the constants.
        SnsType type = Twitter;
        for (SnsType t : values()) {
            if (t.name().equalsIgnoreCase(network)) {
                type = t;
            }
        }
        // starName lives on the shared constant, so each call overwrites it for every holder;
        // "a@b@twitter" gives "a".
        type.starName = userName.split("@")[0].trim();
        return type;
    }

    /**
     * The network's colour as six hex digits without '#', for HTML font tags.
     */
    public String getColor_String() {
        return color;
    }

    public int getIcon_Circle() {
        return iconCircle;
    }

    public int getIcon_Gray() {
        return iconGray;
    }
}
