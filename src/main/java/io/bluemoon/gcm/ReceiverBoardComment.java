/*
 * Turns a pushed board comment into a stored parent post, a pushed-alarm record and an alert for
 * the user. onReceive copies the intent extras into mapReceiveData. It drops the push when alarms
 * are muted, when the commenter is denied, when userIndex is unusable or when the post's alarm
 * status is -1. Otherwise it builds a MessageDTO for the parent post and a CommentDTO for the
 * comment. If that post is open in EachStarActivity, it plays a sound or vibration and brings the
 * activity to the front. If not, and arrival alarms are on, it posts a notification and then shows
 * a toast or a popup depending on screen state and settings.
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

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.news.NewsActivity;
import io.bluemoon.activity.eachStar.Fm_MessageDetail;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.CommentDTO;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.ContentSchedule;
import io.bluemoon.db.dto.ContentYoutube;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.PushedAlarmDTO;
import io.bluemoon.gcm.noti.BoardCommentNotiCtrl;
import io.bluemoon.gcm.noti.PopupMessageActivity;
import io.bluemoon.utils.ActivityUtil;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.JSonMessageUtil;
import io.bluemoon.utils.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

public class ReceiverBoardComment extends ReceiverInterface {
	/**
	 * Rebuilt on every onReceive; extras.getString yields null for any extra that is not a String.
	 */
	HashMap<String, String> mapReceiveData;

	@Override
	public void onReceive(final Context context, Handler handler, Intent intent) {
		if (AlarmPreferencesHelper.isMessageAlarmMuteTime(context)) {
			// muted: ignore the message
		} else {
			// Read at arrival, before any other work; it picks between the toast and the popup and
			// feeds the notification's last argument.
			final boolean isScreenOn = CommonUtil.isScreenOn(context);
			
			Bundle extras = intent.getExtras();
			Iterator<String> iterator = extras.keySet().iterator();
			mapReceiveData = new HashMap<String, String>();

			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = extras.getString(key);
				
				mapReceiveData.put(key, value);
			}
			
			int userIndex;
			try {
				// A missing or non-numeric userIndex ends handling silently, as does a denied
				// user.
				userIndex = Integer.parseInt(mapReceiveData.get("userIndex"));
				if (DBHandler.getInstance().isDenyUser(userIndex)) {
					return;
				}
			} catch (Exception e) {
				return;
			}
			
			final FandomInfoBaseDTO fandomInfoBaseDTO = new FandomInfoBaseDTO();
			fandomInfoBaseDTO.name = mapReceiveData.get("teamName");
			try {
				// artistID keeps the DTO's initial value when the extra is missing or malformed,
				// unlike userIndex.
				fandomInfoBaseDTO.artistID = Integer.parseInt(mapReceiveData.get("artistID"));
			} catch (Exception e) {
			}

			final MessageDTO parentMsg = new MessageDTO();
			parentMsg.userName = mapReceiveData.get("parent_name");

			// The parent author id falls back to 0 when absent or not a number.
			int pUserIndex = 0;
			try {
				pUserIndex = Integer.parseInt(mapReceiveData.get("parent_userIndex"));
			} catch (Exception e) {
			}
			parentMsg.userID = pUserIndex;
			parentMsg.userImg = mapReceiveData.get("parent_upImgUrl");

			ContentMentionedText cmt = new ContentMentionedText(mapReceiveData.get("parent_content"));
			parentMsg.addContent(cmt);

			String imageLink = mapReceiveData.get("parent_imageLink");
			if (!StringUtil.isEmpty(imageLink)) {
				ContentImage ci = new ContentImage();
				ci.imageInfoDTO.url = imageLink;
				parentMsg.addContent(ci);
			}

			String youtubeLink = mapReceiveData.get("parent_youtubeLink");
			if (!StringUtil.isEmpty(youtubeLink)) {
				ContentYoutube cy = new ContentYoutube();
				cy.setYoutubeLink(youtubeLink);
				parentMsg.addContent(cy);
			}
			
			// Unlike the parses above, this one and those of parent_num, replyCount and likeCount
			// have no try, so a missing or malformed value throws out of onReceive. Only a
			// positive index adds schedule content; for example 0 adds none.
			int schedulePageID = Integer.parseInt(mapReceiveData.get("schedulePageIndex"));
			if (0 < schedulePageID) {
				ContentSchedule cs = new ContentSchedule();
				cs.setPageID(schedulePageID);
				parentMsg.addContent(cs);
			}

			parentMsg.messageID = Long.parseLong(mapReceiveData.get("parent_num"));
			parentMsg.registTime = mapReceiveData.get("parent_registTime");
			parentMsg.replyCount = Integer.parseInt(mapReceiveData.get("parent_replyCount"));
			parentMsg.likeCount = Integer.parseInt(mapReceiveData.get("parent_likeCount"));
			// starID is used as a flag here: 1 when star_SNS_info has any text, else 0.
			parentMsg.starID = StringUtil.isEmpty(mapReceiveData.get("star_SNS_info")) ? 0 : 1;

			final CommentDTO commentMsg = new CommentDTO();
			commentMsg.userID = userIndex;
			commentMsg.userName = mapReceiveData.get("name");

			JSonMessageUtil.parseContentsFromJson(commentMsg, mapReceiveData.get("contents"));
			
			commentMsg.userImg = mapReceiveData.get("upImgUrl");
			
			// Stays null when the push has no reactUrl; null is then passed on to the activity,
			// the notification and the popup.
			String reactUrl = null;
			if(mapReceiveData.containsKey("reactUrl")){
				reactUrl = mapReceiveData.get("reactUrl");
			}
			
			// 알람을 보내지 않는 대상이면 종료
			if(DBHandler.getInstance().getBoardMessageAlarmDenyStatus(parentMsg.messageID) == -1){
				return;
			}
			
			boolean isReadNow;
			// True only when EachStarActivity is live and its detail view shows this very post;
			// for example mMsgNum 42 with parent_num 42 marks the alarm as read.
			if(isLiveEachStarActivity() && Fm_MessageDetail.mMsgNum == parentMsg.messageID){
				isReadNow = true;
			}else{
				isReadNow = false;
			}
			
			// The tab reset and the post insert happen for every push that gets this far, before
			// the alert path is chosen.
			NewsActivity.setNewsStartTab(context, 0);
			DBHandler.getInstance().insertBoardMessage(parentMsg);
			
			{
				PushedAlarmDTO pushedAlarmDTO = new PushedAlarmDTO();
				pushedAlarmDTO.targetIndex = parentMsg.messageID;
				pushedAlarmDTO.category = PushedAlarmDTO.PushedAlarmCategory.BoardComment;

				pushedAlarmDTO.userImgUrl = commentMsg.userImg;
				pushedAlarmDTO.userName = commentMsg.userName;
				pushedAlarmDTO.message = commentMsg.getFirstText();
				pushedAlarmDTO.isRead = isReadNow;
				// Time of receipt on this device, not the server's registTime.
				pushedAlarmDTO.registerTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
				pushedAlarmDTO.artistID = fandomInfoBaseDTO.artistID;
				pushedAlarmDTO.artistName = fandomInfoBaseDTO.name;
						
				DBHandler.getInstance().insertPushedAlarm(pushedAlarmDTO);
				
			}
			
			// Runs after the insert, so the refreshed alarm view includes this record.
			EachStarActivity.refreshAlarmView(context);
			
			if (isReadNow) {
				boolean isSoundAlarm = AlarmPreferencesHelper.getSoundAlarmSetting(context);
				boolean isVibrate = AlarmPreferencesHelper.getVibrateSetting(context);
				
				try{
					// Sound takes priority, and the 300 ms vibration runs only when sound is off;
					// ringtone or vibrator failures are swallowed.
					if (isSoundAlarm) {
						Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context
								, RingtoneManager.TYPE_NOTIFICATION);
						Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
						if (ringtone != null)
							ringtone.play();
					}else if(isVibrate){
						Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
						vibe.vibrate(300);
					}
				}
				catch(Exception ex){}
				

				Intent boardIntent = new Intent(context, EachStarActivity.class);
				// CLEAR_TOP with SINGLE_TOP lets a running EachStarActivity receive these extras
				// instead of a new copy being stacked; NEW_TASK is required to start an activity
				// from a non-activity context.
				boardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				boardIntent.putExtra("parentMessage", parentMsg);
				boardIntent.putExtra("commentMessage", commentMsg);
				boardIntent.putExtra("seeReceiveMessage", true);
				boardIntent.putExtra("refreshHeader", true);
				boardIntent.putExtra("reactUrl", reactUrl);
				context.startActivity(boardIntent);

			} else {
				boolean isMessageArriveAlarm = AlarmPreferencesHelper.getMessageArriveAlarmSetting(context);
				if (isMessageArriveAlarm) {
					// The last argument is true when the screen was off at arrival.
					new BoardCommentNotiCtrl().notification(context, false, commentMsg.getFirstText()
							, commentMsg.userName, parentMsg
							, fandomInfoBaseDTO, reactUrl
							, !isScreenOn);
					
					// A toast shows only when no popup is live and the screen is on; otherwise the
					// popup path runs, for example when the screen is off or a popup is already
					// showing.
					if (PopupMessageActivity.isLive == false && isScreenOn) {
						// Posted through the handler because a toast needs a thread with a looper,
						// and onHandleIntent runs on a worker thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								boolean isMessageArriveAlarmToast = AlarmPreferencesHelper
										.getMessageArriveAlarmToastSetting(context);
								if (isMessageArriveAlarmToast) {
									DialogUtil.getInstance().showToastForAlarm(context, commentMsg, false);
								}
							}
						});
					} else {
						boolean isMessageArriveAlarmPopupWhenSleepMode = AlarmPreferencesHelper
								.getMessageArriveAlarmPopupWhenSleepModeSetting(context);
						if (isMessageArriveAlarmPopupWhenSleepMode) {
							Intent intent2 = new Intent(context, PopupMessageActivity.class);
							Bundle args = new Bundle();
							// Packs the same DTOs and reactUrl as the board intent, plus the
							// fandom info, into the bundle passed to makeRestartActivityTask.
							args.putInt("extraRun", 1);
							args.putParcelable(FandomInfoBaseDTO.CLASS_NAME, fandomInfoBaseDTO);
							args.putParcelable("commentMessage", commentMsg);
							args.putParcelable("parentMessage", parentMsg);
							args.putString("reactUrl", reactUrl);
							ActivityUtil.makeRestartActivityTask(context, intent2, args);
						}
					}
				}
			}
		}
	}

	/**
	 * Hook that can be overridden, wrapping EachStarActivity's static isLive flag.
	 */
	public boolean isLiveEachStarActivity() {
		return EachStarActivity.isLive;
	}

}
