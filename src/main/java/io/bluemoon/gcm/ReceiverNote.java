/*
 * Handles a pushed private note by parsing the extras into a NoteDTO, dropping it if the sender is
 * denied, storing it and then alerting the user. The note counts as read when NoteActivity is live
 * with the sender as its partner. That choice sets the stored status and picks between opening
 * NoteActivity directly and raising a notification, toast or popup. Sound, vibration and popups
 * are further gated by mute time, the partner's note deny status and the alarm preferences, and
 * the toast is posted to the given Handler.
 */
package io.bluemoon.gcm;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import io.bluemoon.activities.NoteActivity;
import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.news.NewsActivity;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.NoteDTO;
import io.bluemoon.gcm.noti.NoteNotiCtrl;
import io.bluemoon.gcm.noti.PopupNoteActivity;
import io.bluemoon.utils.ActivityUtil;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;

import java.util.HashMap;
import java.util.Set;

public class ReceiverNote extends ReceiverInterface {

	NoteDTO noteDTO = new NoteDTO();
	HashMap<String, String> mapReceiveData;
	
	public void onReceive(final Context context, final Handler handler, Intent intent) {
		
		// Read before parsing and later passed negated to the notification, so a screen that is
		// off is reported as true there.
		boolean isScreenOn = CommonUtil.isScreenOn(context);
		boolean isReadNow = false;
		
		// Intent Parsing
        Bundle b = intent.getExtras();
        Set<String> iterator = b.keySet();
        mapReceiveData = new HashMap<String, String>();
        
        for (String key: iterator) {
        	// getString yields null for extras that aren't strings, so a numeric field sent in
        	// another type fails to parse below and the note is dropped.
        	String value = b.getString(key);
        	mapReceiveData.put(key, value);
        }
        
        try {	        	
        	noteDTO.noteID = Long.parseLong(mapReceiveData.get("noteID"));
        	noteDTO.artistID = Integer.parseInt(mapReceiveData.get("artistID"));
        	noteDTO.senderDBID = Integer.parseInt(mapReceiveData.get("senderDBID"));
        	noteDTO.receiverDBID = Integer.parseInt(mapReceiveData.get("receiverDBID"));
        	noteDTO.senderName = mapReceiveData.get("senderName");
        	noteDTO.receiverName = mapReceiveData.get("receiverName");
        	noteDTO.senderImgUrl = mapReceiveData.get("senderImgUrl");
        	noteDTO.receiverImgUrl = mapReceiveData.get("receiverImgUrl");
        	noteDTO.content = mapReceiveData.get("content");
        	noteDTO.sendTime = mapReceiveData.get("sendTime");
        	noteDTO.status = Integer.parseInt(mapReceiveData.get("status"));
        	
        } catch (Exception e) {
        	return;
        }
        
        if (DBHandler.getInstance().isDenyUser(noteDTO.senderDBID)) {
        	return;
		}
        
        // Example: with NoteActivity live and partnerID 42, a note from sender 42 gives true,
        // while a note from sender 7 gives false and is stored as unread.
        isReadNow = (NoteActivity.isLive && (NoteActivity.partnerID == noteDTO.senderDBID));
        
        if (isReadNow) {
        	// The pushed status is only checked for being numeric; the stored status always comes
        	// from this choice.
        	noteDTO.status = NoteDTO.READ;
		} else {
			noteDTO.status = NoteDTO.UNREAD;
		}
        
        // set state news
        NewsActivity.setNewsStartTab(context, 1);
        
        // insert note
        DBHandler.getInstance().insertNote(noteDTO);
        
        // change alarm view
        EachStarActivity.refreshAlarmView(context);
        
        if (isReadNow) {
        	
        	// 메세지 알람 설정 시간 타임 및 알람 안함 체크
			if (AlarmPreferencesHelper.isMessageAlarmMuteTime(context) || DBHandler.getInstance().getNoteDenyStatus(noteDTO.getPartnerID()) == -1) {
				
			} else {
				// Sound takes precedence over vibration, so with both settings on only the default
				// notification ringtone plays. The empty branch above skips both during mute time
				// or when the deny status is -1.
				boolean isSoundAlarm = AlarmPreferencesHelper.getSoundAlarmSetting(context);
				boolean isVibrate = AlarmPreferencesHelper.getVibrateSetting(context);
		        if ( isSoundAlarm ) {
		        	try {
		        		 Uri notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
		                 Ringtone r = RingtoneManager.getRingtone(context, notification);
		                 if (r != null) {
		                 	r.play();
						}
		            } catch (Exception e) {
		            }
		        } else {
		        	if (isVibrate) {
		        		try {
		        			Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		        			vibe.vibrate(300);
		        		} catch (Exception e) {
						}	
					}
				}
			}
	        
			// NoteActivity is opened even when the alert was muted. NEW_TASK is required to start
			// an activity from a non-activity context, and CLEAR_TOP with SINGLE_TOP reuses an
			// existing instance.
			Intent noteIntent = new Intent(context, NoteActivity.class);
			noteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			noteIntent.putExtra("NoteDTO", noteDTO);
			context.startActivity(noteIntent);
        	
		} else {
			// 메세지 알람 설정 시간 타임 및 알람 안함 체크
			if (AlarmPreferencesHelper.isMessageAlarmMuteTime(context) || DBHandler.getInstance().getNoteDenyStatus(noteDTO.getPartnerID()) == -1) {
				
			} else {
				boolean isPopup = AlarmPreferencesHelper.getMessageArriveAlarmSetting(context);
				if (isPopup) {
					// Example: a screen that is off gives a third argument of true and then, since
					// isScreenOn is false, leads to the popup branch rather than the toast.
					new NoteNotiCtrl().notification(context, noteDTO, !isScreenOn);
			        if ( !PopupNoteActivity.isLive && isScreenOn ) {
			        	handler.post(new Runnable() {
							
							@Override
							public void run() {
								// The toast setting is read when the runnable runs on the
								// handler's thread, not when the push arrives.
								boolean isMessageArraiveAlarmToast = AlarmPreferencesHelper.getMessageArriveAlarmToastSetting(context);
								if (isMessageArraiveAlarmToast) {
									DialogUtil.getInstance().showToastForAlarm(context, noteDTO);
								}
							}
						});
			        } else {
			        	boolean isMessageArriveAlarmPopupWhenSleepMode = AlarmPreferencesHelper.getMessageArriveAlarmPopupWhenSleepModeSetting(context);
			        	if (isMessageArriveAlarmPopupWhenSleepMode) {
			        		Intent popupIntent = new Intent(context, PopupNoteActivity.class);
				        	Bundle data = new Bundle();
				        	
				        	data.putParcelable("NoteDTO", noteDTO);
				        	data.putBoolean("ShowKeyboard", false);
				        	
				        	ActivityUtil.makeRestartActivityTask(context, popupIntent, data);	        	                	
						}
					}			
				}
			}
		}
	}
}
