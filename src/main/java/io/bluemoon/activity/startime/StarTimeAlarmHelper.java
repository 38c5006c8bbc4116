/*
 * Schedules and cancels repeating star time alarms for artists and keeps the related settings.
 * getStarTimeAlarmList loads an artist's list through ArtistHelper, converts it to StarTimeDTO
 * entries and reports whether every entry has both AM and PM on; reloadAllAlarm uses it to
 * reschedule the alarms of every registered artist. addAlarm and removeAlarm go through
 * AlarmHelper with a request code taken from a StarTimeDTO built with the chosen AM_PM. A shared
 * per-artist cache answers hasAlarm and is cleared for an artist whenever an alarm is added or
 * removed. The offset, recommended count and recommendation flag live in shared preferences.
 */
package io.bluemoon.activity.startime;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.ArtistDTO;
import io.bluemoon.db.dto.StarTimeDTO;
import io.bluemoon.helper.AlarmHelper;
import io.bluemoon.helper.AlarmTime;
import io.bluemoon.helper.ArtistHelper;
import io.bluemoon.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class StarTimeAlarmHelper {

    /**
     * Per-artist cache for hasAlarm, where a null value means the answer must be recomputed from
     * the database. Access goes through Collections.synchronizedMap.
     */
    private static Map<Integer, Boolean> mpHasAlarm = Collections.synchronizedMap(
            new WeakHashMap<Integer, Boolean>());
    /**
     * Receives the converted list and whether all entries have both AM and PM alarms on.
     */
    public interface onGetStartTimeAlarmListListener {
        void onSuccess(ArrayList<StarTimeDTO> arrStarTime, boolean isAllSelected);
    }

    /**
     * Re-registers every stored AM and PM alarm for each artist with registered alarms. reload is
     * passed as true, so addAlarm schedules without writing the row back to the database.
     */
    public static void reloadAllAlarm(final Context context) {
        ArrayList<Integer> arrRegisteredAlarmArtistID = DBHandler.getInstance().getRegisteredAlarmArtistID();
        for(int artistID : arrRegisteredAlarmArtistID){
            StarTimeAlarmHelper.getStarTimeAlarmList(context, artistID, new StarTimeAlarmHelper.onGetStartTimeAlarmListListener() {
                @Override
                public void onSuccess(ArrayList<StarTimeDTO> arrStarTime, boolean isAllSelected) {
                    for(StarTimeDTO starTimeDTO : arrStarTime){
                        if(starTimeDTO.isAlarmAM){
                            addAlarm(context, starTimeDTO, 0, true);
                        }
                        if(starTimeDTO.isAlarmPM){
                            addAlarm(context, starTimeDTO, 1, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * AM_PM 0 keeps the stored hour, any other value adds 12, and the configured offset is
     * subtracted from the minute. For hour 3, minute 5 and a 3 minute offset, AM gives 03:02 and
     * PM gives 15:02. With minute 1 the minute becomes -2, which a lenient Calendar rolls back to
     * 02:58 or 14:58.
     */
    public static void addAlarm(Context context, StarTimeDTO startimeDTO, int AM_PM, boolean reload){
        // Clears the cached hasAlarm answer for this artist so the next call recomputes it.
        mpHasAlarm.put(startimeDTO.artistID, null);
        int alarmHourOfDay = startimeDTO.getHour();
        int alarmMin = startimeDTO.getMin() - getAlarmOffsetTime(context).min;
        if(AM_PM == 0){
            alarmHourOfDay += 0;
        }else {
            alarmHourOfDay += 12;
        }

        // Only a fresh registration stores the DTO; a reload rebuilds alarms from rows already
        // stored.
        if(!reload) DBHandler.getInstance().replaceStarTimeAlarm(startimeDTO);

        //설정 시간
        Calendar target = Calendar.getInstance();
        target.set(Calendar.HOUR_OF_DAY, alarmHourOfDay);
        target.set(Calendar.MINUTE, alarmMin);
        target.set(Calendar.SECOND, 0);
        // Zeroing seconds and milliseconds makes the comparison below exact to the minute. For
        // example, at 16:00 a 15:02 target is past and moves to tomorrow, while a target not
        // before now stays today.
        target.set(Calendar.MILLISECOND, 0);

        //현재보다 이전이면 1일 더한다.
        if(Calendar.getInstance().compareTo(target) > 0)
            target.add(Calendar.DAY_OF_MONTH, 1);

        Bundle args = new Bundle();
        // setAM_PM is applied to the object built by the StarTimeDTO constructor, not to
        // startimeDTO, and that object is what goes into the bundle.
        StarTimeDTO copiedDTO = new StarTimeDTO(startimeDTO);
        copiedDTO.setAM_PM(AM_PM);
        args.putParcelable(StarTimeDTO.NAME, copiedDTO);

        // The request code is read after setAM_PM; removeAlarm derives it the same way, which lets
        // it address the alarm registered here.
        int requestCode = copiedDTO.getRequestCode();
        AlarmHelper.addRepeatAlarm(context, target, args, requestCode, StarTimeAlarmReceiver.class);

        Log.e("알람", requestCode + " 등록됨 : " + target.getTimeInMillis() + " " + copiedDTO.toString());
    }

    /**
     * Unlike addAlarm, this always writes the DTO to the database before cancelling the alarm for
     * the given AM_PM value.
     */
    public static void removeAlarm(StarTimeAlarmSettingActivity activity, StarTimeDTO dto, int AM_PM, boolean reload){
        mpHasAlarm.put(dto.artistID, null);
        DBHandler.getInstance().replaceStarTimeAlarm(dto);
        StarTimeDTO copiedDTO = new StarTimeDTO(dto);
        copiedDTO.setAM_PM(AM_PM);
        int requestCode = copiedDTO.getRequestCode();
        AlarmHelper.removeAlarm(activity, requestCode, StarTimeAlarmReceiver.class);
        Log.e("알람", requestCode + " 삭제됨 : " + copiedDTO.toString());
    }

    public static boolean hasAlarm(Context context, int artistID) {

        // A missing or stale entry is recomputed; the value is held locally so the weak map may
        // drop the key without affecting the result.
        Boolean cached = mpHasAlarm.get(artistID);
        if(cached == null){
            cached = computeHasAlarm(artistID);
            mpHasAlarm.put(artistID, cached);
        }

        return cached;
    }

    /**
     * Returns true as soon as any entry has an AM or PM alarm; an artist with an empty list gives
     * false.
     */
    private static Boolean computeHasAlarm(int artistID) {
        boolean hasAlarm = false;
        ArrayList<StarTimeDTO> arrStarTime = convertToStarTimeList(artistID, DBHandler.getInstance()
                .getArtistList(artistID));
        for(StarTimeDTO starTimeDTO : arrStarTime){
            if(starTimeDTO.isAlarmAM || starTimeDTO.isAlarmPM){
                hasAlarm = true;
                break;
            }
        }
        return hasAlarm;
    }


    public static void getStarTimeAlarmList(final Context context, final int artistID,
                                            final onGetStartTimeAlarmListListener listener) {
        ArtistHelper.getArtistList(context, artistID, new ArtistHelper.OnArtistListLoadedListener() {
            @Override
            public void OnLoaded(ArrayList<ArtistDTO> arrArtistList) {
                ArrayList<StarTimeDTO> arrStarTime = convertToStarTimeList(artistID, arrArtistList);
                // Starts true and turns false at the first entry lacking AM or PM, so an empty
                // list reports true.
                boolean isAllSelected = true;
                for (StarTimeDTO starTimeDTO : arrStarTime) {
                    boolean isSelected = starTimeDTO.isAlarmAM && starTimeDTO.isAlarmPM;
                    if(isAllSelected && !isSelected){
                        isAllSelected = false;
                    }
                }

                // A null listener is allowed, and the list is then built and discarded.
                if(listener != null) listener.onSuccess(arrStarTime, isAllSelected);
            }
        });
    }

    private static ArrayList<StarTimeDTO> convertToStarTimeList(int artistID,
            ArrayList<ArtistDTO> arrArtistList) {
        ArrayList<StarTimeDTO> arrStarTime = new ArrayList<>();

        for (ArtistDTO artistDTO : arrArtistList) {
            arrStarTime.add(StarTimeDTO.fromArtistDTO(artistDTO));
        }

        // The list is handed to DBHandler with the artist id before returning, and callers read
        // isAlarmAM and isAlarmPM only after this step.
        DBHandler.getInstance().setStarTimeAlarmSetting(artistID, arrStarTime);

        return arrStarTime;
    }


    public static AlarmTime getAlarmOffsetTime(Context context) {
        String strAlarmTime = CommonUtil.getSharedPreferences(context,
                "starTimeAlarmOffset", AlarmTime._3Min.name());
        // valueOf needs an exact AlarmTime constant name, so any other stored string throws
        // IllegalArgumentException; when nothing is stored, it falls back to _3Min.
        return AlarmTime.valueOf(strAlarmTime);
    }

    /**
     * offset should be an AlarmTime constant name, because getAlarmOffsetTime parses it with
     * valueOf.
     */
    public static void setAlarmOffsetTime(Context context, String offset) {
        CommonUtil.setSharedPreferences(context, "starTimeAlarmOffset", offset);
    }

    public static int getRecommendedCount(Context context) {
        // Defaults to 0 when nothing is stored.
        return CommonUtil.getSharedPreferences(context,
                "starTimeRecommendedCount", 0);
    }

    public static void setRecommendedCount(Context context, int count) {
        CommonUtil.setSharedPreferences(context, "starTimeRecommendedCount", count);
    }


    public static boolean isRecieveRecommend(Context context) {
        // Defaults to true, so recommendations are received until turned off.
        return CommonUtil.getSharedPreferences(context,
                "starTime_isReceiveRecommended", true);
    }

    public static void setRecieveRecommend(Context context, boolean isReceive) {
        CommonUtil.setSharedPreferences(context, "starTime_isReceiveRecommended", isReceive);
    }

}
