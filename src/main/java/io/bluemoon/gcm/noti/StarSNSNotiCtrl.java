/*
 * Builds and posts one status-bar notification, id 1300, for incoming star social-network
 * messages, and keeps a count and a handle list per SnsType in shared preferences. notification()
 * first records the message with addCountAndUser, then reads the summed count: a total of one
 * gives the detailed single-message view from getOneNoti, anything more gives the custom summary
 * from getManyNoti with one icon-and-count row per type. Both reuse id 1300, so each new message
 * replaces the previous notification instead of stacking. cancel() removes it and zeroes every
 * counter, so the next message starts again as a single view.
 */
package io.bluemoon.gcm.noti;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.gcm.AlarmPreferencesHelper;
import io.bluemoon.utils.BitmapUtil;
import io.bluemoon.utils.ColorUtil;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.values.SnsType;

public class StarSNSNotiCtrl
{

	/**
	 * Filled lazily from the first Context passed to notification() or cancel(); being static,
	 * every instance and the static cancel() share the same manager.
	 */
	public static NotificationManager nm = null;

	private static void addCountAndUser(Context context, SnsType type, String name)
	{
		int cnt = CommonUtil.getSharedPreferences(context, "SNSPush_" + type.name(), Integer.valueOf(0));
		cnt += 1;
		CommonUtil.setSharedPreferences(context, "SNSPush_" + type.name(), Integer.valueOf(cnt));

		if (type.equals(SnsType.Youtube) == false) {
			String snsName = "@" + name.split("@")[0];

			// The first message since the last reset gets no separator; clearCountAndUser resets
			// the counter and the list together.
			if (cnt == 1) {
				String prev = CommonUtil.getSharedPreferences(context, "SNSPushUser_" + type.name(), "");
				CommonUtil.setSharedPreferences(context, "SNSPushUser_" + type.name(), prev + snsName);
			} else {
				String prev = CommonUtil.getSharedPreferences(context, "SNSPushUser_" + type.name(), "");
				CommonUtil.setSharedPreferences(context, "SNSPushUser_" + type.name(), prev + ", " + snsName);
			}

		}
	}

	public static int getCount(Context context, SnsType type)
	{
		return CommonUtil.getSharedPreferences(context, "SNSPush_" + type.name(), Integer.valueOf(0));
	}

	public static String getUserList(Context context, SnsType type)
	{
		return CommonUtil.getSharedPreferences(context, "SNSPushUser_" + type.name(), "");
	}

	/**
	 * Sums the stored counts over every SnsType value; with one type at 2 and another at 1 the
	 * total is 3.
	 */
	public static int getAllCount(Context context)
	{
		int allCnt = 0;
		for (SnsType type : SnsType.values()) {
			allCnt += getCount(context, type);
		}
		return allCnt;
	}

	/**
	 * True once two or more messages are pending in total, the same threshold at which
	 * notification() switches to the summary view.
	 */
	public static boolean isSlientMode(Context context)
	{
		return getAllCount(context) > 1;
	}

	/**
	 * Resets both the counter and the handle list for every type; in this class it is called only
	 * from cancel().
	 */
	private static void clearCountAndUser(Context context)
	{
		for (SnsType type : SnsType.values()) {
			CommonUtil.setSharedPreferences(context, "SNSPush_" + type.name(), Integer.valueOf(0));
			CommonUtil.setSharedPreferences(context, "SNSPushUser_" + type.name(), "");
		}

	}

	/**
	 * The SNSPushLastImage key is written only here in this class, always to an empty string.
	 */
	private static void clearLastImage(Context context)
	{
		CommonUtil.setSharedPreferences(context, "SNSPushLastImage", "");
	}

	/**
	 * Broadcast to NotificationBroadcastReceiver with action NOTIFICATION_DELETED_ACTION, fired
	 * when the user dismisses the notification; request code 0 with FLAG_CANCEL_CURRENT replaces
	 * any earlier delete intent under that code.
	 */
	private PendingIntent getDeleteIntent(Context context)
	{
		Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
		intent.setAction("NOTIFICATION_DELETED_ACTION");

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	public void notification(Context context, MessageDTO messageDTO, FandomInfoBaseDTO fandomDTO, boolean isScreenLock)
	{
		if (nm == null) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// 클릭했을때 동작
		Intent intent_Data = new Intent(context, EachStarActivity.class);
		intent_Data.putExtra("extraRun", 1);
		intent_Data.putExtra(FandomInfoBaseDTO.CLASS_NAME, fandomDTO);
		intent_Data.putExtra("parentMessage", messageDTO);

		// Request code 1300 (the notification id) with FLAG_CANCEL_CURRENT replaces this
		// notification's earlier click intent, so the tap always opens the latest message, and
		// leaves the board comment notification's intent to the same activity alone.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1300, intent_Data,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// Delete Intent
		PendingIntent deleteIntent = getDeleteIntent(context);

		// create notification
		SnsType snsType = SnsType.fromString(messageDTO.userName);

		// Counting must come before getAllCount is read: the very first message then sees a total
		// of 1 and gets the single view, while reading first would lag one message behind.
		addCountAndUser(context, snsType, messageDTO.userName);

		Notification notification;

		// Example: a first message gives total 1 and the single view; a second message of any type
		// gives total 2 and the summary.
		if (getAllCount(context) <= 1) {
			// 한개만 있을 때는 단독으로 고정
			notification = getOneNoti(context, contentIntent, deleteIntent, snsType, messageDTO, isScreenLock);
		} else {
			// 2개 이상 나온 경우 정리요약
			notification = getManyNoti(context, contentIntent, deleteIntent, snsType, messageDTO, isScreenLock);
		}

		// Same id that cancel() removes, so this replaces whatever notification this class posted
		// before.
		nm.notify(1300, notification);

	}

	/**
	 * Detailed view for a lone message. With preview on, the text names the star and the SNS type
	 * through a formatted HTML string resource; with preview off, only the app name and a generic
	 * arrival text appear. The profile and content images are fetched by BitmapUtil inside this
	 * call, before build().
	 */
	private Notification getOneNoti(Context context, PendingIntent contentIntent, PendingIntent deleteIntent,
			SnsType snsType, MessageDTO messageDTO, boolean isScreenLock)
	{
		String strToast;
		String strTitle;

		boolean isPreview = AlarmPreferencesHelper.getPreviewSetting(context);
		if (isPreview) {
			strToast = context.getString(R.string.snsAlarmComment_Toast, snsType.starName, snsType.getColor_String(),
					snsType.name());
			strTitle = context.getString(R.string.snsAlarm);

		} else {
			strTitle = context.getString(R.string.app_name);
			strToast = context.getString(R.string.messageArrive);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setTicker(Html.fromHtml(strToast)).setWhen(System.currentTimeMillis())
				.setContentTitle(strTitle).setSmallIcon(R.drawable.status_48).setContentText(Html.fromHtml(strToast))
				.setContentIntent(contentIntent).setDeleteIntent(deleteIntent);

		// Sound and vibration defaults are applied only in this single view; getManyNoti does not
		// call setNotiAlarm, so the summary is posted without them.
		setNotiAlarm(context, isScreenLock, builder);

		// setLargeIcon 에 bitmap 넣어주기
		Bitmap bmPf = BitmapUtil.createBitmapFromURL(messageDTO.userImg);
		// When no profile bitmap comes back, the large icon is simply left unset.
		if (bmPf != null) {
			// Scaled to 70dp converted to pixels for the current screen density.
			builder.setLargeIcon(BitmapUtil.resizeBitmap(bmPf, (int) DimUtil.getPxByDp(context, 70f)));
		}

		String imgLink = messageDTO.getFirstContentImageLink();
		// Only a message with a content image gets the expanded BigPictureStyle; otherwise the
		// plain text layout stays.
		if (!StringUtil.isEmpty(imgLink)) {

			// 비트맵 처리
			Bitmap bmBigPicture = BitmapUtil.createBitmapFromURL(imgLink);
			builder.setStyle(new NotificationCompat.BigPictureStyle(builder).setBigContentTitle(strTitle)
					.setSummaryText(Html.fromHtml(strToast)).bigPicture(bmBigPicture));
		}

		return builder.build();
	}

	/**
	 * Summary view for two or more pending messages, drawn with custom RemoteViews: app logo,
	 * current time, the latest sender's profile image and one row per type with a non-zero count.
	 * Unlike the single view it sets auto-cancel, so tapping it also removes it.
	 */
	private Notification getManyNoti(Context context, PendingIntent contentIntent, PendingIntent deleteIntent,
			SnsType snsType, MessageDTO messageDTO, boolean isScreenLock)
	{
		String strToast;
		String strTitle;

		boolean isPreview = AlarmPreferencesHelper.getPreviewSetting(context);
		if (isPreview) {
			strToast = context.getString(R.string.snsAlarmComment_Toast, snsType.starName, snsType.getColor_String(),
					snsType.name());
			strTitle = context.getString(R.string.snsAlarm);

		} else {
			strTitle = context.getString(R.string.app_name);
			strToast = context.getString(R.string.messageArrive);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setTicker(Html.fromHtml(strToast)).setContentTitle(strTitle)
				.setWhen(System.currentTimeMillis()).setContentIntent(contentIntent)
				.setDeleteIntent(deleteIntent).setAutoCancel(true).setSmallIcon(R.drawable.status_48);

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.listitem_sns_alarm_noti);

		// Text color setting
		contentView.setTextColor(R.id.tvTitle, ColorUtil.getColorPrimaryTextMaterialLight(context));
		contentView.setTextColor(R.id.tvRegTime, ColorUtil.getColorSecondaryTextMaterialLight(context));

		// Logo
		contentView.setImageViewResource(R.id.ivFandomIcon, R.drawable.logo_72);

		// regTime
		String regTime = DateUtil.getToday("a K:mm");
		contentView.setTextViewText(R.id.tvRegTime, regTime);

		// star profile image
		Bitmap bmPf = BitmapUtil.createBitmapFromURL(messageDTO.userImg);
		// Falls back to the app logo when the profile image cannot be loaded, so the slot is never
		// empty.
		if (bmPf != null) {
			contentView.setImageViewBitmap(R.id.ivStarPf, bmPf);
		} else {
			contentView.setImageViewResource(R.id.ivStarPf, R.drawable.logo_72);
		}

		// count & user
		contentView.removeAllViews(R.id.llSnsAlarmList);

		for (SnsType type : SnsType.values()) {
			int cnt = getCount(context, type);
			// Types with a zero count get no row; counts of 2 and 0 produce a single row showing
			// "2".
			if (cnt > 0) {
				RemoteViews cntView = new RemoteViews(context.getPackageName(),
						R.layout.listitem_sns_alarm_noti_item);
				cntView.setImageViewResource(R.id.ivIcon, type.getIcon_Circle());
				cntView.setTextViewText(R.id.tvCount, cnt + "");

				// Add to parent
				contentView.addView(R.id.llSnsAlarmList, cntView);

			}
		}

		builder.setContent(contentView);

		Notification notification = builder.build();

		return notification;
	}

	/**
	 * Sets sound or vibration defaults only when the screen is unlocked or the user allowed alerts
	 * while the device sleeps. The ringer mode then picks at most one: normal mode plays the
	 * default sound if the sound setting is on, vibrate mode vibrates if the vibrate setting is
	 * on, and silent mode adds nothing. Any other ringer value leaves the builder unchanged.
	 */
	private void setNotiAlarm(Context context, boolean isScreenLock, NotificationCompat.Builder builder)
	{
		boolean isMessageArriveAlarmPopupWhenSleepMode = AlarmPreferencesHelper
				.getMessageArriveAlarmPopupWhenSleepModeSetting(context);
		if (isMessageArriveAlarmPopupWhenSleepMode == true || isScreenLock == false) {

			// 진동&소리 모드 확인
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			final int audioMode = am.getRingerMode();

			switch (audioMode) {
			case AudioManager.RINGER_MODE_NORMAL: // 소리 모드
				boolean isSoundAlarm = AlarmPreferencesHelper.getSoundAlarmSetting(context);
				if (isSoundAlarm) {
					builder.setDefaults(Notification.DEFAULT_SOUND);
				}
				break;
			case AudioManager.RINGER_MODE_SILENT: // 무음 모드
				break;
			case AudioManager.RINGER_MODE_VIBRATE: // 진동 모드
				boolean isVibrate = AlarmPreferencesHelper.getVibrateSetting(context);
				if (isVibrate) {
					builder.setDefaults(Notification.DEFAULT_VIBRATE);
				}
				break;
			}
		}

	}

	/**
	 * Removes notification 1300 and resets all counters, handle lists and the last-image key, so
	 * the next message is again shown in the single view.
	 */
	public static void cancel(Context context)
	{
		if (nm == null) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		nm.cancel(1300);
		clearCountAndUser(context);
		clearLastImage(context);
	}

}
