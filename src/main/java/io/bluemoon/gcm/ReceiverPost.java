/*
 * Handles a pushed board message: outside mute time it parses the extras, rejects denied users and
 * posts whose alarm is off, stores the message and a BoardComment pushed-alarm record, and
 * refreshes the alarm view. If EachStarActivity is live and its detail view shows the same message
 * number, the record is marked read and the activity is opened with sound or vibration. Otherwise
 * a notification is raised and, depending on screen state and preferences, a toast goes to the
 * Handler or a popup activity starts. Any failure ends processing where it occurs.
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
import android.util.Log;

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.eachStar.Fm_MessageDetail;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.PushedAlarmDTO;
import io.bluemoon.gcm.noti.BoardCommentNotiCtrl;
import io.bluemoon.gcm.noti.PopupMessageActivity;
import io.bluemoon.utils.ActivityUtil;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.DialogUtil;

import java.util.HashMap;
import java.util.Set;

public class ReceiverPost extends ReceiverInterface {	
	HashMap<String, String> mapReceiveData;
		
	/**
	 * Wraps EachStarActivity's static isLive flag for the read-now test.
	 */
	public boolean isLiveEachStarActivity() {
		
		return EachStarActivity.isLive;
	}

	public void onReceive(final Context context, final Handler handler, Intent intent) {
		
		try {
			// 메세지 알람 설정 시간 타임
			if (AlarmPreferencesHelper.isMessageAlarmMuteTime(context)) {
				return;
			}

			boolean isScreenOn = CommonUtil.isScreenOn(context);
			boolean isReadNow = false;

			// Intent Parsing
			Bundle b = intent.getExtras();
			Set<String> iterator = b.keySet();
			mapReceiveData = new HashMap<String, String>();

			for (String key : iterator) {
				// toString turns numeric extras into text for the parsing below; an extra mapped
				// to null throws here and ends in the catch.
				String value = b.get(key).toString();
				mapReceiveData.put(key, value);
			}

			// A missing or non-numeric userID throws before anything is stored.
			long userID = Long.parseLong(mapReceiveData.get("userID"));

			// 차단한 사람인지 체크
			if (DBHandler.getInstance().isDenyUser(userID)) {
				return;
			}

			FandomInfoBaseDTO fandomInfoBaseDTO = new FandomInfoBaseDTO();
			fandomInfoBaseDTO.name = mapReceiveData.get("teamName");
			fandomInfoBaseDTO.artistID = Integer.parseInt(mapReceiveData.get("artistID"));

			MessageDTO messageDTO = new MessageDTO();
			messageDTO.userName = mapReceiveData.get("userName");
			messageDTO.userID = Long.parseLong(mapReceiveData.get("userID"));
			messageDTO.userImg = mapReceiveData.get("userImg");
			messageDTO.messageID = Long.parseLong(mapReceiveData.get("messageID"));
			messageDTO.registTime = mapReceiveData.get("registTime");

			ContentMentionedText parentCMT = new ContentMentionedText(mapReceiveData.get("text"));
			messageDTO.addContent(parentCMT);

			// 게시물 알람 차단 여부 체크
			if (DBHandler.getInstance().getBoardMessageAlarmDenyStatus(messageDTO.messageID) == -1) {
				return;
			}

			// 현재 활성화 여부 체크
			isReadNow = (isLiveEachStarActivity()
					&& (Fm_MessageDetail.mMsgNum == messageDTO.messageID));

			// 게시물 저장
			DBHandler.getInstance().insertBoardMessage(messageDTO);

			// 푸시 알람 저장
			PushedAlarmDTO pushedAlarmDTO = new PushedAlarmDTO();
			pushedAlarmDTO.targetIndex = messageDTO.messageID;
			pushedAlarmDTO.category = PushedAlarmDTO.PushedAlarmCategory.BoardComment;
			pushedAlarmDTO.userImgUrl = messageDTO.userImg;
			pushedAlarmDTO.userName = messageDTO.userName;
			pushedAlarmDTO.message = messageDTO.getFirstText();
			// isRead mirrors isReadNow, so a message already open on screen is saved as read.
			// registerTime comes from DateUtil.getToday at receipt rather than from the pushed
			// registTime.
			pushedAlarmDTO.isRead = isReadNow;
			pushedAlarmDTO.registerTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
			pushedAlarmDTO.artistID = fandomInfoBaseDTO.artistID;
			pushedAlarmDTO.artistName = fandomInfoBaseDTO.name;
			DBHandler.getInstance().insertPushedAlarm(pushedAlarmDTO);

			EachStarActivity.refreshAlarmView(context);

			if (isReadNow) {

				boolean isSoundAlarm = AlarmPreferencesHelper.getSoundAlarmSetting(context);
				boolean isVibrate = AlarmPreferencesHelper.getVibrateSetting(context);

				// Sound takes precedence over vibration, so with both settings on only the
				// ringtone plays; failures to play are ignored.
				if (isSoundAlarm) {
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

				// The message is handed over as parentMessage with both boolean extras set to
				// true. SINGLE_TOP with CLEAR_TOP lets a running instance receive it instead of
				// stacking a new one.
				Intent boardIntent = new Intent(context, EachStarActivity.class);
				boardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				boardIntent.putExtra("parentMessage", messageDTO);
				boardIntent.putExtra("seeReceiveMessage", true);
				boardIntent.putExtra("refreshHeader", true);
				context.startActivity(boardIntent);

			} else {
				// 메세지 알람 설정
				boolean isPopup = AlarmPreferencesHelper.getMessageArriveAlarmSetting(context);
				if (isPopup) {
					new BoardCommentNotiCtrl().notification(context, true, messageDTO.getFirstText(), messageDTO.userName, messageDTO, fandomInfoBaseDTO, null, !isScreenOn);
					// A toast is used only when the screen is on and no PopupMessageActivity is
					// live. Otherwise, for example with the screen off, the popup activity is
					// started if the sleep-mode popup setting allows it.
					if (!PopupMessageActivity.isLive && isScreenOn) {				
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// Read at run time on the handler's thread.
								boolean isMessageArriveAlarmToast = AlarmPreferencesHelper.getMessageArriveAlarmToastSetting(context);
								if (isMessageArriveAlarmToast) {
									DialogUtil.getInstance().showToastForAlarm(context, messageDTO, true);
								}
							}
						});
					} else {
						boolean isMessageArriveAlarmPopupWhenSleepMode = AlarmPreferencesHelper.getMessageArriveAlarmPopupWhenSleepModeSetting(context);
						if (isMessageArriveAlarmPopupWhenSleepMode) {
							Intent popupIntent = new Intent(context, PopupMessageActivity.class);
							Bundle data = new Bundle();

							data.putInt("extraRun", 1);
							data.putParcelable(FandomInfoBaseDTO.CLASS_NAME, fandomInfoBaseDTO);
							data.putParcelable("parentMessage", messageDTO);

							ActivityUtil.makeRestartActivityTask(context, popupIntent, data);
						}
					}				
				}
			}
		} catch (Exception e) {
			// Any parse, database or launch failure above ends here with a log entry and stack
			// trace; steps already done are not rolled back.
			Log.e("ReceiverComment", e.toString());
			e.printStackTrace();
		}
	}
}
