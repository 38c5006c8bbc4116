/*
 * Static helpers that drive the lock screen's look and text: the clock font and position, the
 * speech bubble's style, names and message, the star profile picture, randomly picked background
 * and button images, and saving newly picked images. Most getters read the current theme from
 * LockThemeHelper's getCurrLockTheme and fall back to a default when it is null. Setters change
 * that shared theme object in place and then call updateLockTheme to persist it. A few flags live
 * in the LockScreenPre shared preferences instead. Bubble appearance is applied by
 * setMessageStyle, which runs setBg, setTextStyle and setLayoutParams in that order on the same
 * views, while the two image savers do their file work on a new thread and report back through the
 * given handler.
 */
package io.bluemoon.activity.lockscreen.factory;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;
import com.makeramen.FRoundedImageView;

import io.bluemoon.base.FandomHandler;
import io.bluemoon.common.network.DownloadTask;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.LockMessageDTO;
import io.bluemoon.db.dto.LockScreenImgDTO;
import io.bluemoon.db.dto.LockThemeDTO;
import io.bluemoon.db.dto.LsStarCommentDTO;
import io.bluemoon.externalsource.FileCache;
import io.bluemoon.utils.BitmapUtil;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.L;
import io.bluemoon.utils.LanguageCode;
import io.bluemoon.utils.LocaleUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class LockScreenHelper {

    /**
     * Day-of-week bit flags, Sunday 1 through Saturday 64, so any set of days fits in one int;
     * weekdays adds up to 62, weekend to 65 and week to 127.
     */
    public static int sun = (int) Math.pow(2, 0);
    public static int mon = (int) Math.pow(2, 1);
    public static int tue = (int) Math.pow(2, 2);
    public static int wed = (int) Math.pow(2, 3);
    public static int thu = (int) Math.pow(2, 4);
    public static int fri = (int) Math.pow(2, 5);
    public static int sat = (int) Math.pow(2, 6);
    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so slot 0
     * is only a filler; for example a Tuesday (3) maps to tue, value 4.
     */
    public static int[] arrWeek = {0, sun, mon, tue, wed, thu, fri, sat};
    public static int weekdays = mon + tue + wed + thu + fri;
    public static int weekend = sat + sun;
    public static int week = weekdays + weekend;

    /**
     * Target bit flags 1, 2, 4 and 8, chosen from the user's and the star's gender in
     * getUserTarget; getStarTarget adds the first two into 3.
     */
    public static int mm = (int) Math.pow(2, 0);
    public static int mf = (int) Math.pow(2, 1);
    public static int fm = (int) Math.pow(2, 2);
    public static int ff = (int) Math.pow(2, 3);

    // 별 답변 반복 기간
    private static final int[] scRepeatLimitTimes = {30, 15, 5, 1, 0};

    // 말풍선 UI 종류
    public static final int[] arrMsgStyleStrId = {R.string.simple, R.string.kakaotalk, R.string.line, R.string.facebook};
    /**
     * Clock positions in the order setClockLocation cycles through them: index 0 center, 1
     * right-top, 2 left-top.
     */
    public static final int[] arrClockPosStrId = {R.string.center, R.string.rightTop, R.string.leftTop};
    /**
     * Font names parallel to arrClockFontUrl; the theme's clockStyle.type indexes both arrays, so
     * the two must keep the same length and order.
     */
    public static final int[] arrClockFontStrId = {R.string.latoThin, R.string.latoBlack, R.string.ubuntu, R.string.allerEnglish};
    /**
     * Download locations for the four clock fonts; setClockFont swaps the fixed host prefix for
     * InitUrlHelper.getServer() before use, so only the path part of each entry is used as
     * written.
     */
    public static final String[] arrClockFontUrl = {"http://cdn.fontstore.example/c/fonts/lato-thin.ttf",
            "http://cdn.fontstore.example/c/fonts/lato-black.ttf", "http://cdn.fontstore.example/c/fonts/ubuntu-r.ttf",
            "http://cdn.fontstore.example/c/fonts/aller-display.ttf"};

    /**
     * Bubble animation, loaded from resources on first use in refreshMessageBox and then reused by
     * every later call.
     */
    private static Animation appear = null;

    /**
     * Tells setMessageStyle which screen the bubble belongs to; only Lock hides the bubble when it
     * is switched off, and only Lock can move the bubble below the clock block.
     */
    public enum BubbleType {
        Lock, Factory, InputName
        // 0: 잠금화면용
        // 1: 공장용
        // 2: 이름입력용
    }

    /**
     * Reads the on/off flag from the LockScreenPre preferences, defaulting to false; the cast
     * relies on the stored value being a Boolean, as setActive writes it.
     */
    public static boolean isActive(Context c) {
        return (boolean) getSp(c, "isActiveLockScreen", false);
    }

    public static void setActive(Context c, boolean isActive) {
        setSp(c, "isActiveLockScreen", isActive);
    }

    /**
     * Defaults to true when nothing is stored, so recommendations count as received until turned
     * off.
     */
    public static boolean isRecieveRecommend(Context c) {
        return (boolean) getSp(c, "isReceiveRecommended", true);
    }

    public static void setRecieveRecommend(Context c, boolean isReceive) {
        setSp(c, "isReceiveRecommended", isReceive);
    }

    /**
     * The stored count defaults to 0; the int cast relies on setRecommendedCount having stored an
     * Integer.
     */
    public static int getRecommendedCount(Context c) {
        return (int) getSp(c, "RecommendedCount", 0);
    }

    public static void setRecommendedCount(Context c, int count) {
        setSp(c, "RecommendedCount", count);
    }

    /**
     * Applies the theme's clock font to tvTime from the font cache. When the cached file exists it
     * is loaded at once. When it is missing and ifExistAssign is false, a DownloadTask fetches it
     * and sets the font on success; with ifExistAssign true a missing font is left alone. Any
     * error, including an out-of-range font position, is swallowed and the current typeface stays.
     */
    public static void setClockFont(final Context c, final TextView tvTime, final TextView tvDate, boolean ifExistAssign) {
        try {
            int fontPos = getClockFontPos(c);
            // The rewritten URL is both what gets downloaded and the key under which FileCache
            // finds the font file, so a change of server also changes the cache entry.
            final String url = arrClockFontUrl[fontPos].replace("http://cdn.fontstore.example", InitUrlHelper.getServer());
            File f = FileCache.getInstance(c).getFile(FileCache.CacheFolder.Fonts, url);
            if (f != null) {
                if (f.exists()) {
                    Typeface typeface = Typeface.createFromFile(f);
                    tvTime.setTypeface(typeface);
                }
                else {
                    if (ifExistAssign == false) {
                        DownloadTask task = new DownloadTask(c, f, R.string.fontDownloading, true);
                        task.setDownloadListener(new DownloadTask.DownloadListener() {
                            @Override
                            public void onSuccess(File file) {
                                try {
                                    Typeface typeface = Typeface.createFromFile(file);
                                    tvTime.setTypeface(typeface);
                                } catch (Throwable t) {
                                }
                            }

                            @Override
                            public void onError(String result) {

                            }
                        });
                        task.execute(url);
                    }
                }
            }
        } catch (Throwable ex) {
        }
    }

    /**
     * Returns the clock font index, 0 when no current theme exists; callers use it directly as an
     * index into arrClockFontUrl and arrClockFontStrId.
     */
    public static Integer getClockFontPos(Context c) {
        LockThemeDTO data = LockThemeHelper.getInstance().getCurrLockTheme(c, false);
        if (data == null) {
            return 0;
        }
        return data.clockStyle.type;
    }

    public static int getClockFontStrId(Context c) {
        int pos = getClockFontPos(c);
        return arrClockFontStrId[pos];
    }

    /**
     * Maps the position to its string id; a null position falls back to index 0, the center.
     */
    public static int getClockStrId(Context c) {
        Integer pos = getClockPos(c);
        return pos != null ? arrClockPosStrId[pos] : arrClockPosStrId[0];
    }

    /**
     * Index into arrClockPosStrId, 0 (center) when there is no current theme.
     */
    public static Integer getClockPos(Context c) {
        LockThemeDTO data = LockThemeHelper.getInstance().getCurrLockTheme(c, false);
        if (data == null) {
            return 0;
        }
        return data.clockStyle.pos;
    }

    /**
     * Changes the shared theme object in place and persists it with updateLockTheme; without a
     * current theme nothing is stored.
     */
    public static void setClockPos(Context c, int pos) {
        LockThemeDTO data = LockThemeHelper.getInstance().getCurrLockTheme(c, false);
        if (data != null) {
            data.clockStyle.pos = pos;
            LockThemeHelper.getInstance().updateLockTheme();
        }
    }

    /**
     * 시간, 날짜 위치 변경 함수
     *
     * @param c        Context
     * @param flTime   위치 변경하려는 View
     * @param doChange 변경해야 하는지 유무
     */
    public static void setClockLocation(Context c, View flTime, boolean doChange) {
        // The Integer is unboxed here; the position is read before any change so that the next one
        // can be derived from it.
        int currPos = getClockPos(c);
        if (doChange) {
            // Cycles center, right-top, left-top and back: from 2 (left-top), (2 + 1) % 3 gives 0,
            // center.
            int newPos = (currPos + 1) % (arrClockPosStrId.length);
            setClockPos(c, newPos);
        }

        // Reuses the view's current params, which must be RelativeLayout params, so each branch
        // below clears the rules of the other two positions by setting them to 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flTime.getLayoutParams();

        float density = DimUtil.getDensity(c);
        // Top alignment is shared by all three positions; only the horizontal rule and the margin
        // differ.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Read again after the possible change, so the layout follows the new position.
        int clockStrId = getClockStrId(c);
        if (clockStrId == R.string.center) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            // A 15dp top margin converted with the screen density, for example 30px at density 2.
            params.setMargins(0, (int) (15 * density), 0, 0);
        }
        else if (clockStrId == R.string.leftTop) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.setMargins(0, 0, 0, 0);
        } else if (clockStrId == R.string.rightTop) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            params.setMargins(0, 0, 0, 0);
        }
        flTime.setLayoutParams(params);
    }

    /**
     * Returns the bubble style's string id, or 0 when the position is null; 0 matches none of the
     * style ids that setBg, setTextStyle and setLayoutParams compare against.
     */
    public static int getBubbleStyle(Context c) {
        Integer pos = getBubbleStylePos(c);
        return pos != null ? arrMsgStyleStrId[pos] : 0;
    }

    /**
     * Index into arrMsgStyleStrId, 0 to 3, and 0 when no theme exists.
     */
    public static Integer getBubbleStylePos(Context c) {
        LockThemeDTO data = LockThemeHelper.getInstance().getCurrLockTheme(c, false);
        if (data == null) {
            return 0;
        }
        return data.balloonStyle.type;
    }

    /**
     * Formats the default lock message resource with the user's name from getMyName.
     */
    public static String getDefaultMessage(Context c) {
        return c.getString(R.string.lsDefaultMsg, LockScreenHelper.getMyName(c));
    }

    /**
     * Without a current theme the bubble counts as shown.
     */
    public static Boolean getShowBubble(Context c) { // 대화창 나오게 할지 안보이게 할지
        LockThemeDTO data = LockThemeHelper.getInstance().getCurrLockTheme(c, false);
        if (data == null)
            return true;
        return data.balloonStyle.isShow;
    }

    /**
     * Defaults to true without a theme; getMyName and getUserTarget treat true as the male case.
     */
    public static Boolean getMyGender(Context c) { // 사용자 성별 (남자인지 여자인지만 나와있음)
        LockThemeDTO data = LockThemeHelper.getInstance().getCurrLockTheme(c, false);
        if (data == null)
            return true;
        return data.balloonStyle.gender;
    }

    /**
     * Returns the name the star calls the user. An empty stored name is replaced by the gender's
     * default name and saved through updateLockTheme, so later calls return it directly; with no
     * theme the default is returned but nothing is stored.
     */
    public static String getMyName(Context c) {
        LockThemeDTO data = LockThemeHelper.getInstance().getCurrLockTheme(c, false);
        String name = "";
        if (data == null)
            name = LockScreenHelper.getMyGender(c) ? c.getString(R.string.lsDefaultManName) : c.getString(R.string.lsDefaultWomanName);
        else {
            if (data.balloonStyle.callMyName.equals("")) {
                if (getMyGender(c))
                    data.balloonStyle.callMyName = c.getString(R.string.lsDefaultManName);
                else
                    data.balloonStyle.callMyName = c.getString(R.string.lsDefaultWomanName);
                LockThemeHelper.getInstance().updateLockTheme();
            }
            name = data.balloonStyle.callMyName;
        }
        return name;
    }

    /**
     * Writes into the current theme and persists it; ignored when there is no theme.
     */
    public static void setMyName(Context c, String myName) {
        LockThemeDTO data = LockThemeHelper.getInstance().getCurrLockTheme(c, false);
        if (data != null) {
            data.balloonStyle.callMyName = myName;
            LockThemeHelper.getInstance().updateLockTheme();
        }
    }

    /**
     * Same pattern as getMyName: an empty stored star name is filled with the starName resource
     * and saved, and with no theme that resource value is returned unsaved.
     */
    public static String getStarName(Context c) {
        LockThemeDTO data = LockThemeHelper.getInstance().getCurrLockTheme(c, false);
        String name = "";
        if (data == null)
            name = c.getString(R.string.starName);
        else {
            if (data.balloonStyle.callStarName.equals("")) {
                data.balloonStyle.callStarName = c.getString(R.string.starName);
                LockThemeHelper.getInstance().updateLockTheme();
            }
            name = data.balloonStyle.callStarName;
        }
        return name;
    }

    public static void setStarName(Context c, String starName) {
        LockThemeDTO data = LockThemeHelper.getInstance().getCurrLockTheme(c, false);
        if (data != null) {
            data.balloonStyle.callStarName = starName;
            LockThemeHelper.getInstance().updateLockTheme();
        }
    }

    /**
     * Returns a File for the theme's star profile path, or null when there is no theme or the path
     * is null or empty; the file may not exist, which refreshStarProfile checks.
     */
    public static File getStarProfileImgFile(Context c) {
        File file = null;
        LockThemeDTO data = LockThemeHelper.getInstance().getCurrLockTheme(c, false);
        if (data != null) {
            String path = data.starProfile;
            if (path != null && path.equals("") == false) file = new File(path);
        }
        return file;
    }


    /**
     * file must be non-null, since its absolute path goes straight into the theme before saving.
     */
    public static void setStarProfileImgFile(Context c, File file) {
        LockThemeDTO data = LockThemeHelper.getInstance().getCurrLockTheme(c, false);
        if (data != null) {
            data.starProfile = file.getAbsolutePath();
            LockThemeHelper.getInstance().updateLockTheme();
        }
    }

    public static int getLastStarCommentIndex() {
        return DBHandler.getInstance().getLastStarCommentIndex();
    }

    /**
     * The combined target flags mm and mf, 1 + 2 = 3.
     */
    public static int getStarTarget() {
        return mm + mf;
    }

    /**
     * Builds one target flag from the user's gender and the star's: user true and star true gives
     * mm (1), user true and star false gives fm (4), user false and star true gives mf (2), both
     * false gives ff (8). Because getStarGender always returns true, only mm or mf come out.
     */
    public static int getUserTarget(Context c) {
        int target = 0;
        boolean isStarMan = getStarGender(c);
        if (getMyGender(c)) {
            if (isStarMan)
                target = mm;
            else
                target = fm;
        } else {
            if (isStarMan)
                target = mf;
            else
                target = ff;
        }
        return target;
    }

    /**
     * Always true; no theme or preference is consulted.
     */
    public static Boolean getStarGender(Context c) {
        return true;
    }


    /**
     * All preference reads go to the LockScreenPre file; each caller casts the returned Object to
     * the type of its default.
     */
    private static Object getSp(final Context c, final String category, Object defaultValue) {
        return CommonUtil.getSharedPreferences(c, "LockScreenPre", category, defaultValue);
    }

    private static void setSp(final Context c, final String category, Object obj) {
        CommonUtil.setSharedPreferences(c, "LockScreenPre", category, obj);
    }

    /**
     * Uses the stored or defaulted user name to fill any %s in the comment.
     */
    public static LsStarCommentDTO getStarComment(Context c, boolean onlyInclueMyName) {
        return getStarComment(c, onlyInclueMyName, getMyName(c));
    }

    /**
     * Looks up a star comment for the current hour, weekday flag and user target, narrowing the
     * reuse window step by step. Each pass sets lastUse to now minus 30, then 15, 5, 1 and finally
     * 0 hours, and stops at the first hit. If every pass fails, a fresh DTO holding the default
     * message is returned; otherwise the found comment's use time is updated. The result is never
     * null.
     */
    public static LsStarCommentDTO getStarComment(Context c, boolean onlyInclueMyName, String myName) {
        LsStarCommentDTO result = null;
        for (int limit : scRepeatLimitTimes) {
            LsStarCommentDTO paramDTO = new LsStarCommentDTO();
            Calendar cal = Calendar.getInstance();
            // start holds the current hour of day, 0 to 23, for example 14 at half past two in the
            // afternoon.
            paramDTO.start = cal.get(Calendar.HOUR_OF_DAY);
            // With limit 5 at 14:00, lastUse is the time in milliseconds for 09:00 the same day.
            paramDTO.lastUse = DateUtil.addHour((-1) * limit).getTimeInMillis();
            // arrWeek turns Calendar's 1 to 7 into the weekday bit, for example Saturday (7) into
            // 64.
            paramDTO.dayOfWeek = arrWeek[cal.get(Calendar.DAY_OF_WEEK)];
            paramDTO.target = getUserTarget(c);

            result = DBHandler.getInstance().getLsStarComment(c, paramDTO, onlyInclueMyName);
            if (result != null) {
                try {
                    // Only comments containing %s are formatted; a format error is logged and the
                    // comment is kept unformatted.
                    if (result.comment.contains("%s"))
                        result.comment = String.format(result.comment, myName);
                } catch (Throwable t) {
                    L.p("getStarComment 에러 : " + t + " : " + result);
                }
                // The first window that finds a comment wins; the shorter windows are not tried.
                break;
            }
        }
        if (result == null) {
            result = new LsStarCommentDTO();
            result.comment = LockScreenHelper.getDefaultMessage(c);
        } else {
            // Only a comment read from the database gets its use time updated; the default message
            // has no id to update.
            DBHandler.getInstance().updateLsStarCommentUseTime(result.starCommentID);
        }
        return result;
    }


    /**
     * Reads the show flag from the current theme and delegates.
     */
    public static void refreshMessageBox(Context c, TextView tvStarName, TextView tvMessage, boolean onlyInclueMyName) {
        refreshMessageBox(c, getShowBubble(c), tvStarName, tvMessage, onlyInclueMyName);
    }

    /**
     * 별명, 멘트 변경
     *
     * @param c         Context
     * @param isShow    말풍선 보여지는지
     * @param tvStarName  스타명
     * @param tvMessage 멘트
     */
    public static void refreshMessageBox(Context c, boolean isShow, TextView tvStarName, TextView tvMessage, boolean onlyInclueMyName) {
        // When the bubble is off, the star name is left as it is and the message becomes the tap
        // hint in the else branch.
        if (isShow) {
            tvStarName.setText(getStarName(c));

            Random ran = new Random();
            // nextInt(2) returns 0 or 1 with equal chance, choosing between the star comment
            // lookup and the per-time message table.
            int choice = ran.nextInt(2);		// 회원 개인답변, 스타공통멘트 고려
            switch (choice) {
                case 0: { //기존에 DB에 있던 멘트 추출하는 경우
                    LsStarCommentDTO dto = getStarComment(c, onlyInclueMyName);
                    if (dto != null) {
                        tvMessage.setText(dto.comment);
                    }
                }
                break;
                case 1: { //시간, 요일별 멘트. 테이블이 비어있으면 기존 멘트 사용
                    Calendar cal = Calendar.getInstance();
                    Date curDate = new Date();
                    cal.setTime(curDate);
                    // Converts Calendar's Sunday=1 to Saturday=7 into Monday=1 to Sunday=7: Sunday
                    // gives 0 and is set to 7, Monday gives 1. This numbering differs from the bit
                    // flags in arrWeek.
                    int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
                    if (day == 0) day = 7;
                    // 24-hour time such as 14:05, formatted from the same instant as the weekday.
                    SimpleDateFormat sdfNow = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    String strNow = sdfNow.format(curDate);
                    ArrayList<LockMessageDTO> list = DBHandler.getInstance().getLockMessagesOption(day, strNow);
                    if (list != null && list.size() > 0) {
                        // Any matching message is chosen at random; an empty or null list falls
                        // back to the star comment lookup.
                        int random = new Random().nextInt(list.size());
                        // Replaces every %s with the stored user name as it is, unlike
                        // getStarComment, which goes through getMyName and may fill an empty name
                        // first.
                        tvMessage.setText(list.get(random).message.replace("%s", LockThemeHelper.getInstance().getCurrLockTheme(c).balloonStyle.callMyName));
                    } else {
                        LsStarCommentDTO dto = getStarComment(c, onlyInclueMyName);
                        if (dto != null) {
                            tvMessage.setText(dto.comment);
                        }
                    }
                }
                break;
            }

            // Only the fourth style (index 3 in arrMsgStyleStrId) animates, and only while the
            // message view is shown on screen.
            int bubbleStyle = getBubbleStyle(c);
            if (c != null && bubbleStyle == R.string.facebook && tvMessage.isShown()) {
                if (appear == null)
                    appear = AnimationUtils.loadAnimation(c, R.anim.anim_facebook_msg);
                tvMessage.startAnimation(appear);
            }
        } else tvMessage.setText(R.string.ClickToShowBubble);  //클릭하면 대화창이 열린다는 메세지 출력
    }

    /**
     * Shows the saved profile image through GlideHelper when the file exists, and the empty
     * profile icon otherwise.
     */
    public static void refreshStarProfile(Context c, ImageView ivStarPf) {
        File f = getStarProfileImgFile(c);
        if (f != null && f.exists()) {
            GlideHelper.display(c, f, ivStarPf);
        }
        else ivStarPf.setImageResource(R.drawable.icon_profile_img_empty);
    }

    /**
     * Position -1 asks for a random pick.
     */
    public static File getImgFile(Context c, LockScreenImgDTO.LsImgType lsImgType) {
        return getImgFile(c, lsImgType, -1);
    }

    /**
     * Picks one of the theme's selected images of the given type and returns its cache file, or
     * null when there is no theme, no images, or none selected. position indexes the selected
     * images only and must be below their count; -1 picks at random. For example, with three
     * images of which the first and third are selected, position 1 returns the third.
     */
    public static File getImgFile(Context c, LockScreenImgDTO.LsImgType lsImgType, int position) {
        File file = null;
        LockThemeDTO data = LockThemeHelper.getInstance().getCurrLockTheme(c, false);
        if (data == null || data.getImages(lsImgType).size() == 0)
            return file;

        ArrayList<LockScreenImgDTO> arrPivots = new ArrayList<LockScreenImgDTO>();
        for (LockThemeDTO.ImageStyle style : data.getImages(lsImgType)) {
            if (style.isSelect)
                arrPivots.add(new LockScreenImgDTO(lsImgType, style.filename));
        }

        if (arrPivots.size() > 0) {
            int pos = position;
            if (position == -1) {
                Random ran = new Random();
                pos = ran.nextInt(arrPivots.size());
            }
            String filename = arrPivots.get(pos).getFilename();
            // Background images are looked up in the LockScreenBG cache folder; every other type
            // is looked up in LockScreenPivot.
            FileCache.CacheFolder cacheFolder = lsImgType == LockScreenImgDTO.LsImgType.BG ? FileCache.CacheFolder.LockScreenBG : FileCache.CacheFolder.LockScreenPivot;
            file = FileCache.getInstance(c).getFile(cacheFolder, filename);
        }

        return file;
    }

    /**
     * 말풍선 스타일 설정
     */
    public static void setMessageStyle(Context c, RelativeLayout rlMessage, FrameLayout flStarPf, TextView tvStarName, TextView tvMessage, BubbleType bubbleType) {
        // Applies the theme's bubble style at full size; the overload it delegates to reads the
        // style position again.
        getBubbleStylePos(c);
        setMessageStyle(c, rlMessage, flStarPf, tvStarName, tvMessage, bubbleType, false);
    }

    /**
     * Reads the bubble style index from the current theme and applies it.
     */
    public static void setMessageStyle(Context c, RelativeLayout rlMessage, FrameLayout flStarPf, TextView tvStarName, TextView tvMessage, BubbleType bubbleType, boolean isSmall) {
        int pos = getBubbleStylePos(c);
        setMessageStyle(c, pos, rlMessage, flStarPf, tvStarName, tvMessage, bubbleType, isSmall);
    }

    /**
     * 말풍선 스타일 설정 -공장용. 탭하면 바뀌기 위함
     *
     * @param c         .
     * @param pos       스타일 종류 position (0~3)
     * @param rlMessage 말풍선 레이아웃
     * @param tvStarName  스타명
     * @param tvMessage 멘트
     * @param isSmall   작게 적용
     */
    public static void setMessageStyle(Context c, int pos, RelativeLayout rlMessage, FrameLayout flStarPf, TextView tvStarName, TextView tvMessage, BubbleType bubbleType, boolean isSmall) {
        // pos must be 0 to 3; it selects the style's string id that the three steps below compare
        // against.
        int msgStyle = LockScreenHelper.arrMsgStyleStrId[pos];
        boolean isShowBubble = LockScreenHelper.getShowBubble(c);
        // Only the Lock bubble is hidden when bubbles are off; Factory and InputName keep it
        // visible in the switched-off look so it can still be styled.
        if (!isShowBubble && rlMessage != null && bubbleType == BubbleType.Lock)
            rlMessage.setVisibility(View.GONE);
        else {
            rlMessage.setVisibility(View.VISIBLE);

            // Order matters: setBg swaps backgrounds, and a background resource can carry padding
            // of its own, so setLayoutParams runs last and sets the padding it needs; setTextStyle
            // sets the fourth style's message background once more.
            LockScreenHelper.setBg(c, isShowBubble, msgStyle, rlMessage, flStarPf, tvStarName, tvMessage, isSmall);

            LockScreenHelper.setTextStyle(c, isShowBubble, msgStyle, rlMessage, flStarPf, tvStarName, tvMessage, isSmall);

            LockScreenHelper.setLayoutParams(c, isShowBubble, msgStyle, rlMessage, flStarPf, tvStarName, tvMessage, bubbleType, isSmall);
        }
    }

    /**
     * Sets backgrounds for the bubble container, the message and the profile frame; the profile
     * image must be the first child of flStarPf. Switched off: no container background, a disabled
     * selector on the message and the fg_ls_profile_1 overlay. Styles 0 to 2 draw the bubble on
     * the container with a transparent message background; style 3 draws it on the message instead
     * and gives the profile a background with no overlay.
     */
    public static void setBg(Context c, boolean isShowBubble, int msgStyle, RelativeLayout rlMessage, FrameLayout flStarPf, TextView tvStarName, TextView tvMessage, boolean isSmall) {
        FRoundedImageView ivStarPf = (FRoundedImageView) flStarPf.getChildAt(0);
        Drawable fg = null;
        int bgId = 0;
        if (!isShowBubble) {
            rlMessage.setPadding(0, 0, 0, 0);
            rlMessage.setBackgroundResource(R.drawable.empty_nine);
            tvMessage.setBackgroundResource(R.drawable.bubble_disable_selector);
            bgId = R.drawable.fg_ls_profile_1;
            fg = BitmapUtil.createDrawableToResID(c, bgId);
        } else {
            if (msgStyle == R.string.simple) {
                rlMessage.setBackgroundResource(R.drawable.ls_msg_bg_simple);
                tvMessage.setBackgroundResource(R.drawable.empty_nine);
                tvMessage.setPadding(0, 0, 0, 0);
                bgId = R.drawable.fg_ls_profile_1;
                fg = BitmapUtil.createDrawableToResID(c, bgId);
            } else if (msgStyle == R.string.kakaotalk) {
                rlMessage.setBackgroundResource(R.drawable.ls_msg_bg_kakao);
                tvMessage.setBackgroundResource(R.drawable.empty_nine);
                tvMessage.setPadding(0, 0, 0, 0);
                bgId = R.drawable.fg_ls_profile_1;
                fg = BitmapUtil.createDrawableToResID(c, bgId);
            } else if (msgStyle == R.string.line) {
                rlMessage.setBackgroundResource(R.drawable.ls_msg_bg_line);
                tvMessage.setBackgroundResource(R.drawable.empty_nine);
                tvMessage.setPadding(0, 0, 0, 0);
                bgId = R.drawable.fg_ls_profile_1;
                fg = BitmapUtil.createDrawableToResID(c, bgId);
            } else if (msgStyle == R.string.facebook) {
                rlMessage.setPadding(0, 0, 0, 0);
                rlMessage.setBackgroundResource(R.drawable.empty_nine);
                tvMessage.setBackgroundResource(R.drawable.ls_msg_bg_facebook);
                bgId = R.drawable.bg_ls_facebook;
                fg = null;
            }
        }
        // Applied after the branches so each case only picks fg and bgId; for an unknown style
        // they stay null and 0, which clears both the overlay and the background.
        if (ivStarPf != null) {
            ivStarPf.setForeground(fg);
            ivStarPf.setBackgroundResource(bgId);
        }
    }

    /**
     * Builds fresh RelativeLayout params for every view on each call, so rules from the previously
     * applied style never linger. Switched off: name and profile are hidden and the message gets
     * 20dp padding on all sides. Style 3 puts the profile at the right, 9dp past the edge, with
     * the message to its left and the name hidden, at 73dp. Other styles put the profile at the
     * left with 2dp margins, the name to its right and the message below the name, at 60dp.
     */
    public static void setLayoutParams(Context c, boolean isShowBubble, int msgStyle, RelativeLayout rlMessage, FrameLayout flStarPf, TextView tvStarName
                                        , TextView tvMessage, LockScreenHelper.BubbleType bubbleType, boolean isSmall) {
        RelativeLayout.LayoutParams starPfParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlMessageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams starNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        FRoundedImageView ivStarPf = (FRoundedImageView) flStarPf.getChildAt(0);
        int pfSize = 0;
        if (!isShowBubble) {
            tvStarName.setVisibility(View.GONE);
            flStarPf.setVisibility(View.GONE);
            int padding = (int) DimUtil.getPxByDp(c, 20);
            tvMessage.setPadding(padding, padding, padding, padding);
        }
        else {
            flStarPf.setVisibility(View.VISIBLE);
            if (msgStyle == R.string.facebook) {
                starPfParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                starPfParams.setMargins(0, 0, -(int) DimUtil.getPxByDp(c, 9), 0);
                flStarPf.setLayoutParams(starPfParams);

                switch (bubbleType) {
                    case Lock:
                        // The Lock bubble moves below the clock block R.id.llTime with an 8dp gap,
                        // but only when it sits in a RelativeLayout, since these rules only apply
                        // there.
                        if (rlMessage.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                            rlMessageParams.addRule(RelativeLayout.BELOW, R.id.llTime);
                            rlMessageParams.setMargins(0, (int) DimUtil.getPxByDp(c, 8), 0, 0);
                            rlMessage.setLayoutParams(rlMessageParams);
                        }
                        break;
                }


                // flStarPf needs an id for this rule to place the message to its left.
                messageParams.addRule(RelativeLayout.LEFT_OF, flStarPf.getId());
                messageParams.setMargins(0, (int) DimUtil.getPxByDp(c, 6), 0, 0);
                tvMessage.setLayoutParams(messageParams);

                tvStarName.setVisibility(View.GONE);

                pfSize = (int) DimUtil.getPxByDp(c, 73);
            } else {          //other style
                if (msgStyle == R.string.kakaotalk || msgStyle == R.string.like) {
                    switch (bubbleType) {
                        case Lock:
                            if (rlMessage.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                                // Centered under the clock block with a 15dp gap, again only for
                                // the Lock bubble inside a RelativeLayout.
                                rlMessageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                rlMessageParams.addRule(RelativeLayout.BELOW, R.id.llTime);
                                rlMessageParams.setMargins(0, (int) DimUtil.getPxByDp(c, 15), 0, 0);
                                rlMessage.setLayoutParams(rlMessageParams);
                            }
                            break;
                    }
                }
                int margin = (int) DimUtil.getPxByDp(c, 2);
                starPfParams.setMargins(margin, margin, margin, margin);
                flStarPf.setLayoutParams(starPfParams);

                // The message sits right of the profile and below the star name, so the name view
                // needs an id as well.
                messageParams.addRule(RelativeLayout.RIGHT_OF, flStarPf.getId());
                messageParams.addRule(RelativeLayout.BELOW, tvStarName.getId());
                messageParams.setMargins((int) DimUtil.getPxByDp(c, 5), 0, 0, 0);
                tvMessage.setLayoutParams(messageParams);

                starNameParams.setMargins((int) DimUtil.getPxByDp(c, 5), (int) DimUtil.getPxByDp(c, 4), 0, 0);
                starNameParams.addRule(RelativeLayout.RIGHT_OF, flStarPf.getId());
                tvStarName.setVisibility(View.VISIBLE);
                tvStarName.setLayoutParams(starNameParams);

                pfSize = (int) DimUtil.getPxByDp(c, 60);
            }
        }

        // Resizes the profile image through its existing FrameLayout params. With isSmall the size
        // is divided by 1.5 and truncated: 60 becomes 40 and 73 becomes 48. When the bubble is
        // off, pfSize stays 0, while the frame itself is hidden.
        if (ivStarPf != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivStarPf.getLayoutParams();
            if (isSmall) pfSize /= 1.5;
            params.width = pfSize;
            params.height = pfSize;
        }
    }

    /**
     * Sets colours, sizes in sp and bold or normal faces for the name and the message. Switched
     * off and style 0 share sizes 14 and 16, or 9 and 10 when small; style 1 uses 17 and 15 or 10
     * and 9, and style 2 uses 13 and 15 or 10 and 11 with a bold message. Style 3 only touches the
     * message, 15 or 8, since its name is hidden, and puts its bubble background back on.
     */
    public static void setTextStyle(Context c, boolean isShowBubble, int msgStyle, RelativeLayout rlMessage, FrameLayout flStarPf, TextView tvStarName, TextView tvMessage, boolean isSmall) {
        Resources res = c.getResources();
        int white = res.getColor(R.color.white);
        int dg5 = res.getColor(R.color.dark_gray5);
        if (!isShowBubble) {
            tvStarName.setTextColor(white);
            tvMessage.setTextColor(white);

            if (isSmall) {
                tvStarName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            } else {
                tvStarName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            // Passing null with a style uses the default font family in that style.
            tvStarName.setTypeface(null, Typeface.BOLD);
            tvMessage.setTypeface(null, Typeface.NORMAL);
        } else {
            if (msgStyle == R.string.simple) {
                tvStarName.setTextColor(dg5);
                tvMessage.setTextColor(res.getColor(R.color.dark_gray4));

                if (isSmall) {
                    tvStarName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                    tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                } else {
                    tvStarName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }

                tvStarName.setTypeface(null, Typeface.BOLD);
                tvMessage.setTypeface(null, Typeface.NORMAL);
            } else if (msgStyle == R.string.kakaotalk) {
                tvStarName.setTextColor(white);
                tvMessage.setTextColor(white);

                if (isSmall) {
                    tvStarName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                } else {
                    tvStarName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }

                tvStarName.setTypeface(null, Typeface.NORMAL);
                tvMessage.setTypeface(null, Typeface.NORMAL);
            } else if (msgStyle == R.string.line) {
                tvStarName.setTextColor(white);
                tvMessage.setTextColor(white);

                if (isSmall) {
                    tvStarName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                } else {
                    tvStarName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }

                tvStarName.setTypeface(null, Typeface.NORMAL);
                tvMessage.setTypeface(null, Typeface.BOLD);
            } else if (msgStyle == R.string.facebook) {

                if (isSmall) tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                else tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                tvMessage.setTypeface(null, Typeface.NORMAL);
                tvMessage.setBackgroundResource(R.drawable.ls_msg_bg_facebook);
                tvMessage.setTextColor(white);
            }
        }
    }

    /**
     * Posts the update to the activity's UI thread, so it can be called from any thread. The time
     * uses a 12-hour h:mm pattern with no AM/PM marker; the date uses a Korean month, day and
     * weekday pattern when the language code is Korean, and an abbreviated weekday, day and month
     * otherwise.
     */
    public static void printTimeDate(Activity a, final TextView tvTime, final TextView tvDate) {
        a.runOnUiThread(new Runnable() {
            public void run() {
                tvTime.setText(DateUtil.getToday("h:mm"));
                if (LocaleUtil.getLanguageCode() == LanguageCode.ko)
                    tvDate.setText(DateUtil.getToday("M월 dd일 E요일"));
                else
                    tvDate.setText(DateUtil.getToday("EEE, dd MMM"));
            }
        });
    }

    /**
     * 잠금화면 배경 이미지 저장 & DB 저장
     *
     * @param c        .
     * @param imageUri .
     */
    public static void saveImg_BG(Context c, Uri imageUri, final FandomHandler.SafeHandler handler, final SaveImgListener listener) {
        // Saves into the current theme with the progress dialog shown; if no theme exists, the
        // image is still saved but no theme is changed.
        saveImg_BG(c, LockThemeHelper.getInstance().getCurrLockTheme(c, false), imageUri, handler, listener, true);
    }

    public static void saveImg_BG(Context c, LockThemeDTO dto, Uri imageUri, final FandomHandler.SafeHandler handler, final SaveImgListener listener) {
        saveImg_BG(c, dto, imageUri, handler, listener, true);
    }

    /**
     * 잠금화면 배경 이미지 저장 & DB 저장
     *
     * @param c              .
     * @param imageUri       .
     * @param isShowProgress 진행 다이얼로그 표시 여부
     */
    public static void saveImg_BG(final Context c, final LockThemeDTO data, final Uri imageUri, final FandomHandler.SafeHandler handler, final SaveImgListener listener, final boolean isShowProgress) {
        // The dialog is shown on the calling thread before the worker starts; the finally block
        // always posts its dismissal back through handler.
        if (isShowProgress)
            DialogUtil.getInstance().showProgressDialog(c, R.string.committing);
        new Thread() {
            @Override
            public void run() {
                // The Uri's path is read as a plain file; the bitmap is decoded before that file
                // is moved, since after renameTo nothing remains at the path.
                File ori = new File(imageUri.getPath());
                File thum = null;
                Bitmap bm = BitmapUtil.getBitmapFromUri(c, imageUri);
                try {
                    // The save time in milliseconds names both the moved original and its
                    // thumbnail, tying the two together across folders.
                    String filename = "" + System.currentTimeMillis();
                    File dest = FileCache.getInstance(c).getFile(FileCache.CacheFolder.LockScreenBG, filename);

                    // 원본이미지 이동
                    if (!ori.renameTo(dest))
                        throw new IOException("cannot move " + ori + " to " + dest);

                    // 썸네일 생성 및 저장
                    thum = FileCache.getInstance(c).getFile(FileCache.CacheFolder.LockScreenBG_Thum, filename);
                    // The thumbnail is a third of the screen in each dimension, for example
                    // 360x640 on a 1080x1920 screen.
                    int thumWidth = DimUtil.getScreenWidth(c) / 3;
                    int thumHeight = DimUtil.getScreenHeight(c) / 3;
                    Bitmap newBm = BitmapUtil.resizeBitmap(bm, thumWidth, thumHeight);
                    BitmapUtil.SaveBitmapToFileCache(newBm, thum);
                    // Frees the resized copy once it has been written to disk.
                    newBm.recycle();

                    final LockScreenImgDTO dto = new LockScreenImgDTO();
                    dto.setFilename(filename);
                    dto.setLsImgType(LockScreenImgDTO.LsImgType.BG);

                    // The filename is added to the given theme in any case, but persisted now only
                    // when that theme is the current one.
                    if (data != null) {
                        data.bgImages.add(new LockThemeDTO.ImageStyle(filename));
                        if (LockThemeHelper.getInstance().getCurrLockId(c) == data.lockID)
                            LockThemeHelper.getInstance().updateLockTheme();
                    }
                    if (listener != null) {
                        // OnSuccess runs on the handler's thread; handler must be non-null even
                        // without a listener, because the finally block posts through it.
                        handler.post(new Runnable() {
                            public void run() {
                                listener.OnSuccess(dto);
                            }
                        });
                    }

                } catch (Throwable t) {
                    // 썸네일 등록하다가 실패해서, 썸네일 삭제
                    if (thum != null && thum.exists()) {
                        // On failure only the thumbnail is removed; an original that was already
                        // moved stays in the background folder, and the listener is not called.
                        thum.delete();
                    }
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isShowProgress)
                                DialogUtil.getInstance().dismissProgressDialog();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Same defaults as saveImg_BG: the current theme, with the progress dialog shown.
     */
    public static void saveImg_Pivot(Context c, Uri imageUri, final FandomHandler.SafeHandler handler, final SaveImgListener listener) {
        saveImg_Pivot(c, LockThemeHelper.getInstance().getCurrLockTheme(c, false), imageUri, handler, listener, true);
    }

    public static void saveImg_Pivot(Context c, LockThemeDTO dto, Uri imageUri, final FandomHandler.SafeHandler handler, final SaveImgListener listener) {
        saveImg_Pivot(c, dto, imageUri, handler, listener, true);
    }

    /**
     * Saves a button image: the Uri is decoded, cropped to a circle and written to the
     * LockScreenPivot folder under a millisecond timestamp name, and the source file is not
     * touched. The filename is added to the theme's buttonImages and persisted when that theme is
     * current, and the listener is told on the handler's thread. Errors are dropped with no
     * cleanup or callback; the decoded bitmap is recycled and the dialog dismissed in every case.
     */
    public static void saveImg_Pivot(final Context c, final LockThemeDTO data, final Uri imageUri, final FandomHandler.SafeHandler handler, final SaveImgListener listener, final boolean isShowProgress) {

        if (isShowProgress)
            DialogUtil.getInstance().showProgressDialog(c, R.string.committing);

        new Thread() {
            @Override
            public void run() {
                Bitmap bm = BitmapUtil.getBitmapFromUri(c, imageUri);
                try {

                        String filename = "" + System.currentTimeMillis();
                        File dest = FileCache.getInstance(c).getFile(FileCache.CacheFolder.LockScreenPivot, filename);
                        // 원형 비트맵으로 변환 후 저장
                        Bitmap newBm = BitmapUtil.createCircleBitmap(bm);
                        BitmapUtil.SaveBitmapToFileCache(newBm, dest);
                        newBm.recycle();

                        final LockScreenImgDTO dto = new LockScreenImgDTO();
                        dto.setFilename(filename);
                        dto.setLsImgType(LockScreenImgDTO.LsImgType.Pivot);

                        if (data != null) {
                            data.buttonImages.add(new LockThemeDTO.ImageStyle(filename));
                            if (LockThemeHelper.getInstance().getCurrLockId(c) == data.lockID)
                                LockThemeHelper.getInstance().updateLockTheme();

                        }
                        if (listener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.OnSuccess(dto);
                                }
                            });
                        }

                } catch(Throwable t) {
                } finally {
                    if (bm != null) bm.recycle();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isShowProgress)
                                DialogUtil.getInstance().dismissProgressDialog();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Called only after a successful save, with the new file name and image type, on the thread of
     * the handler passed to the saver.
     */
    public interface SaveImgListener {
        public void OnSuccess(LockScreenImgDTO dto);
    }
}
