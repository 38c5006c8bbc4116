package io.bluemoon.db.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A lock-screen theme, one row of the LockTheme table: background and button images (each
 * selectable), the star's profile image file, clock style and speech-balloon style.
 */
public class LockThemeDTO {

    public int lockID;
    public int dbIndex;
    public long userID;
    public String title;
    public String createDate;
    public String updateDate;
    /**
     * Both image lists and both style objects start non-null, so a new theme can be filled without
     * null checks.
     */
    public ArrayList<ImageStyle> bgImages = new ArrayList<>();
    public ArrayList<ImageStyle> buttonImages = new ArrayList<>();
    public String starProfile;
    public ClockStyle clockStyle = new ClockStyle();
    public BalloonStyle balloonStyle = new BalloonStyle();
    public boolean download;

    public static class ImageStyle {
        public String filename;
        public boolean isSelect;

        public ImageStyle(String filename) {
            // A one-argument ImageStyle starts unselected.
            this(filename, false);
        }

        public ImageStyle(String filename, boolean isSelect) {
            this.filename = filename;
            this.isSelect = isSelect;
        }
    }

    /**
     * type indexes LockScreenHelper.arrClockFontStrId, pos arrClockPosStrId.
     */
    public static class ClockStyle {
        public int type;
        public int pos;
    }

    /**
     * type indexes LockScreenHelper.arrMsgStyleStrId; gender true is male. Empty names mean the
     * defaults.
     */
    public static class BalloonStyle {
        public int type;
        /**
         * A new balloon is shown by default, with a male voice (gender true) and the default
         * names.
         */
        public boolean isShow = true;
        public boolean gender = true;
        public String callMyName = "";
        public String callStarName = "";
    }

    public List<ImageStyle> getImages(LockScreenImgDTO.LsImgType lsImgType) {
        // Returns the theme's own list, not a copy, so edits change the theme. Any type other than
        // BG, null included, gives buttonImages.
        return lsImgType == LockScreenImgDTO.LsImgType.BG ? bgImages : buttonImages;
    }
}
