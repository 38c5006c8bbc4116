/*
 * Handles a pushed star SNS post, ignoring it during mute time or when the star SNS alarm setting
 * is off, then parsing it into a MessageDTO whose content comes from a JSON extra. The last
 * handled post number is kept in shared preferences to skip repeats, and posts whose country code
 * differs from the current language code are dropped. When the post isn't open in
 * EachStarActivity, it is stored with a BoardComment pushed-alarm record unless one exists. The
 * alarm view is then refreshed and a notification, and possibly a popup, is raised.
 */
package io.bluemoon.gcm;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.eachStar.Fm_MessageDetail;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.PushedAlarmDTO;
import io.bluemoon.gcm.noti.PopupStarSNSActivity;
import io.bluemoon.gcm.noti.StarSNSNotiCtrl;
import io.bluemoon.utils.ActivityUtil;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.JSonMessageUtil;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.StringUtil;

import java.util.HashMap;
import java.util.Set;

/**
 * TargetApi only silences lint warnings for newer APIs; it adds no runtime version check.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ReceiverStarSNS extends ReceiverInterface {	
	
	/**
	 * Wraps EachStarActivity's static isLive flag for the read-now test.
	 */
	public boolean isLiveEachStarActivity() {
		
		return EachStarActivity.isLive;
	}

	public void onReceive(final Context context, final Handler handler, Intent intent) {
										
		// 메세지 알람 설정 시간 타임
		if (AlarmPreferencesHelper.isMessageAlarmMuteTime(context)) {
			return;
		}
		
		// Star SNS 알람 설정
		boolean isMessage = AlarmPreferencesHelper.getStarSNSAlarmSetting(context);
		if (!isMessage) {
			return;
		}
		
		boolean isScreenOn = CommonUtil.isScreenOn(context);
		boolean isReadNow = false;	
		
		// Intent Parsing
		Bundle b = intent.getExtras();
		Set<String> iterator = b.keySet();
		HashMap<String, String> mapReceiveData = new HashMap<String, String>();
		
		for (String key : iterator) {
			String value = b.get(key).toString();
			mapReceiveData.put(key, value);
		}

		FandomInfoBaseDTO fandomInfoBaseDTO = new FandomInfoBaseDTO();
		fandomInfoBaseDTO.name = mapReceiveData.get("teamName");
		try {
			// A bad artistID is ignored, leaving artistID as initialized by FandomInfoBaseDTO.
			fandomInfoBaseDTO.artistID = Integer.parseInt(mapReceiveData.get("artistID"));
		} catch (Exception e) {
		} 

		MessageDTO msg = new MessageDTO();
		msg.userName = mapReceiveData.get("name");
		msg.userID = Integer.parseInt(mapReceiveData.get("userIndex"));
		msg.userImg = mapReceiveData.get("upImgUrl");

		// 글 파싱
		JSonMessageUtil.parseContentsFromJson(msg, mapReceiveData.get("contentOfserverDTO"));
		msg.messageID = Integer.parseInt(mapReceiveData.get("num"));
		msg.registTime = mapReceiveData.get("registTime");
		msg.replyCount = Integer.parseInt(mapReceiveData.get("replyCount"));
		msg.likeCount = Integer.parseInt(mapReceiveData.get("likeCount"));
		msg.starID = 1;

		String reactUrl = "";

		// 이미 처리한 게시물이면 무시
		long lastNum = CommonUtil.getSharedPreferences(context, "SNSPushLastNum", 0L);
		if (lastNum == msg.messageID) {
			return;
		}

		// Stored before the language check, so a post dropped for language still counts as
		// handled.
		CommonUtil.setSharedPreferences(context, "SNSPushLastNum", msg.messageID);
		if (!StringUtil.isEmpty(msg.getFirstContentImageLink())) {
			CommonUtil.setSharedPreferences(context, "SNSPushLastImage", msg.getFirstContentImageLink());
		}

		// 표시할 언어 다른 경우 무시
		String countryCode = mapReceiveData.get("countryCode");
		String curLangCode = LocaleUtil.getLanguageCode().name();
		// A missing countryCode never equals the enum name, so such a post is dropped.
		if (!curLangCode.equals(countryCode)) {
			return;
		}

		// 현재 활성화 여부 체크
		isReadNow = (isLiveEachStarActivity() && msg.messageID != 0 && (Fm_MessageDetail.mMsgNum == msg.messageID));

		// 활성화되지 않은 상태에서만 DB에 저장한다.
		if (!isReadNow) {
			// Storing is skipped when a BoardComment alarm already exists for this number, but the
			// view refresh and notification below still run. A post being read now gets none of
			// this.
			if (!DBHandler.getInstance().isExistPushedAlarm(PushedAlarmDTO.PushedAlarmCategory.BoardComment, msg.messageID)) {
				// 게시물 저장
				DBHandler.getInstance().insertBoardMessage(msg);

				// 푸시 알람 저장
				PushedAlarmDTO pushedAlarmDTO = new PushedAlarmDTO();
				pushedAlarmDTO.targetIndex = msg.messageID;
				pushedAlarmDTO.category = PushedAlarmDTO.PushedAlarmCategory.BoardComment;
				pushedAlarmDTO.userImgUrl = msg.userImg;
				pushedAlarmDTO.userName = msg.userName;
				pushedAlarmDTO.message = msg.getFirstText();
				// Always false here, since this block runs only when isReadNow is false.
				pushedAlarmDTO.isRead = isReadNow;
				pushedAlarmDTO.registerTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
				pushedAlarmDTO.artistID = fandomInfoBaseDTO.artistID;
				pushedAlarmDTO.artistName = fandomInfoBaseDTO.name;
				DBHandler.getInstance().insertPushedAlarm(pushedAlarmDTO);
			}

			EachStarActivity.refreshAlarmView(context);

			boolean isPopup = AlarmPreferencesHelper.getMessageArriveAlarmSetting(context);
			if (isPopup) {
				new StarSNSNotiCtrl().notification(context, msg, fandomInfoBaseDTO, !isScreenOn);
				// There is no toast path here. With the screen on and no popup live, only the
				// notification is shown; with the screen off or the popup already live, the popup
				// activity is restarted with the post if the sleep-mode popup setting allows.
				if (PopupStarSNSActivity.isLive || !isScreenOn) {
					boolean isMessageArriveAlarmPopupWhenSleepMode = AlarmPreferencesHelper.getMessageArriveAlarmPopupWhenSleepModeSetting(context);
					if (isMessageArriveAlarmPopupWhenSleepMode) {
						Intent popupIntent = new Intent(context, PopupStarSNSActivity.class);
						Bundle data = new Bundle();

						data.putInt("extraRun", 1);
						data.putParcelable(FandomInfoBaseDTO.CLASS_NAME, fandomInfoBaseDTO);
						data.putParcelable("parentMessage", msg);
						data.putString("reactUrl", reactUrl);
						ActivityUtil.makeRestartActivityTask(context, popupIntent, data);
					}
				}
			}
		}			
	}
}
