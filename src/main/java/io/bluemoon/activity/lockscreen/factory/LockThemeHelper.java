package io.bluemoon.activity.lockscreen.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.LockMessageDTO;
import io.bluemoon.db.dto.LockThemeDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps the lock-screen theme in use (its lockID in the "LockScreenPre" preferences, the theme
 * itself cached) and maps LockTheme / LockThemeMessage rows to their DTOs. The image lists and
 * the clock and balloon styles are stored as JSON text.
 */
public class LockThemeHelper {

    /**
     * The single instance is created when the class loads.
     */
    private static final LockThemeHelper instance = new LockThemeHelper();
    private static final String PREF = "LockScreenPre", KEY_CURR_LOCK_ID = "currLockID";

    private final Gson gson = new Gson();
    /**
     * Only the application context is held, so this static instance keeps no activity alive.
     */
    private Context context;
    private LockThemeDTO currLockTheme;

    public static LockThemeHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public LockThemeDTO getCurrLockTheme(Context c) {
        return getCurrLockTheme(c, false);
    }

    /**
     * The theme in use; with reload it is read again from the DB. When the stored id names no
     * theme, the first theme becomes the one in use. Null when there is no theme at all.
     */
    public synchronized LockThemeDTO getCurrLockTheme(Context c, boolean reload) {
        // The first caller that passes a context initialises it; later context arguments are
        // ignored.
        if (context == null && c != null) init(c);
        // 0 stands for no stored theme.
        int lockID = CommonUtil.getSharedPreferences(context, PREF, KEY_CURR_LOCK_ID, 0);
        // The cached theme is reused only while its lockID still equals the stored id.
        if (reload || currLockTheme == null || currLockTheme.lockID != lockID) {
            // A stored 0 skips the DB lookup.
            currLockTheme = lockID == 0 ? null : DBHandler.getInstance().getLockTheme(lockID);
            if (currLockTheme == null) {
                ArrayList<LockThemeDTO> all = DBHandler.getInstance().getAllLockThemes();
                if (all != null) {
                    // The first theme becomes the one in use, and its id is stored. When
                    // getAllLockThemes gives null, the result stays null.
                    setCurrLockTheme(all.get(0));
                }
            }
        }
        return currLockTheme;
    }

    public int getCurrLockId(Context c) {
        LockThemeDTO data = getCurrLockTheme(c);
        return data == null ? 0 : data.lockID;
    }

    /**
     * Passing null stores 0, so the next read falls back to the first theme.
     */
    public synchronized void setCurrLockTheme(LockThemeDTO data) {
        currLockTheme = data;
        CommonUtil.setSharedPreferences(context, PREF, KEY_CURR_LOCK_ID, data == null ? 0 : data.lockID);
    }

    /**
     * Saves the theme in use as it is now.
     */
    public synchronized void updateLockTheme() {
        if (currLockTheme != null) {
            DBHandler.getInstance().updateLockTheme(currLockTheme);
        }
    }

    /**
     * commit stamps updateDate with now (createDate is stamped once). lockID goes along only when
     * the theme has one, so an insert gets a new one.
     */
    public ContentValues createLockThemeContentValues(LockThemeDTO data, boolean commit) {
        // This pattern sorts as text in time order, so string comparison of dates works.
        String now = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
        // createDate is stamped only when it is still unset.
        if (data.createDate == null) data.createDate = now;
        if (commit || data.updateDate == null) data.updateDate = now;

        ContentValues values = new ContentValues();
        if (data.lockID > 0) values.put("lockID", data.lockID);
        values.put("dbIndex", data.dbIndex);
        values.put("userID", data.userID);
        values.put("title", data.title);
        values.put("createDate", data.createDate);
        values.put("updateDate", data.updateDate);
        values.put("bgImages", gson.toJson(data.bgImages));
        values.put("buttonImages", gson.toJson(data.buttonImages));
        values.put("starProfile", data.starProfile);
        values.put("clockStyle", gson.toJson(data.clockStyle));
        values.put("balloonStyle", gson.toJson(data.balloonStyle));
        // The boolean is stored as 1 or 0 and read back as == 1.
        values.put("download", data.download ? 1 : 0);
        return values;
    }

    /**
     * The row at the cursor; withStyles false leaves the images and styles at their defaults.
     */
    public LockThemeDTO createLockThemeDTOByCursor(Cursor cursor, boolean withStyles) {
        LockThemeDTO data = new LockThemeDTO();
        data.lockID = cursor.getInt(cursor.getColumnIndex("lockID"));
        data.dbIndex = cursor.getInt(cursor.getColumnIndex("dbIndex"));
        data.userID = cursor.getLong(cursor.getColumnIndex("userID"));
        data.title = cursor.getString(cursor.getColumnIndex("title"));
        data.createDate = cursor.getString(cursor.getColumnIndex("createDate"));
        data.updateDate = cursor.getString(cursor.getColumnIndex("updateDate"));
        data.starProfile = cursor.getString(cursor.getColumnIndex("starProfile"));
        data.download = cursor.getInt(cursor.getColumnIndex("download")) == 1;
        // Skipping the JSON parsing leaves the DTO's own defaults in place.
        if (withStyles) {
            ArrayList<LockThemeDTO.ImageStyle> images;
            images = gson.fromJson(cursor.getString(cursor.getColumnIndex("bgImages")),
                    new TypeToken<ArrayList<LockThemeDTO.ImageStyle>>() {}.getType());
            // fromJson gives null for a null column, and the default list is then kept.
            if (images != null) data.bgImages = images;
            images = gson.fromJson(cursor.getString(cursor.getColumnIndex("buttonImages")),
                    new TypeToken<ArrayList<LockThemeDTO.ImageStyle>>() {}.getType());
            if (images != null) data.buttonImages = images;
            LockThemeDTO.ClockStyle clockStyle = gson.fromJson(cursor.getString(cursor.getColumnIndex("clockStyle")), LockThemeDTO.ClockStyle.class);
            if (clockStyle != null) data.clockStyle = clockStyle;
            LockThemeDTO.BalloonStyle balloonStyle = gson.fromJson(cursor.getString(cursor.getColumnIndex("balloonStyle")), LockThemeDTO.BalloonStyle.class);
            if (balloonStyle != null) data.balloonStyle = balloonStyle;
        }
        return data;
    }

    /**
     * day and weather are stored as their list text ("[1, 2]"), the times in minutes of the day.
     */
    public LockMessageDTO createLockMessageDTOByCursor(Cursor cursor) {
        LockMessageDTO dto = new LockMessageDTO();
        dto.messageID = cursor.getInt(cursor.getColumnIndex("messageID"));
        dto.message = cursor.getString(cursor.getColumnIndex("message"));
        // The lists are stored as ArrayList.toString(), e.g. "[0, 6]", which reads as JSON.
        Type ints = new TypeToken<ArrayList<Integer>>() {}.getType();
        dto.day = gson.fromJson(cursor.getString(cursor.getColumnIndex("day")), ints);
        dto.weather = gson.fromJson(cursor.getString(cursor.getColumnIndex("weather")), ints);
        dto.startTime = toHHmm(cursor.getInt(cursor.getColumnIndex("startTime")));
        dto.endTime = toHHmm(cursor.getInt(cursor.getColumnIndex("endTime")));
        return dto;
    }

    private static String toHHmm(int minutes) {
        // For example, 545 minutes gives "09:05". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
