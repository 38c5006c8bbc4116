/*
 * Runs as a foreground service that keeps a lock-screen notification posted and holds two runtime
 * receivers: one for screen-off and one for packages added, removed or replaced. The notification
 * shows the star's name, a comment and a circular profile picture. Tapping the settings icon opens
 * LockScreenFactoryActivity, and tapping elsewhere sends a refresh broadcast to
 * NotificationBroadcastReceiver. republishLockScreenNotification rebuilds the notification under
 * id 5, the id startForeground uses, so it replaces the one already posted. Static fields keep the
 * decoded profile bitmap across rebuilds until the image path changes.
 */
package io.bluemoon.activity.lockscreen;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.lockscreen.factory.LockScreenFactoryActivity;
import io.bluemoon.activity.lockscreen.factory.LockScreenHelper;
import io.bluemoon.gcm.noti.NotificationBroadcastReceiver;
import io.bluemoon.utils.BitmapUtil;
import io.bluemoon.utils.ColorUtil;
import io.bluemoon.utils.L;

import java.io.File;

public class ScreenService extends Service {
	private ScreenReceiver mReceiver = null;
	private PackageReceiver pReceiver = null;
	/**
	 * Shared by every notification build in the process; the bitmap is recycled when a different
	 * path's image replaces it.
	 */
	private static String lastStarPfPath = null;
	private static Bitmap lastStarPfBitmap = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 서비스가 실행되자마자 바로 리시버 등록.
		mReceiver = new ScreenReceiver();
		// Screen-off is registered in code because Android delivers that broadcast only to
		// receivers registered at runtime.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter);
		// 패키지 추가/제거/변경 정보를 받기 위해 등록.
		pReceiver = new PackageReceiver();
		IntentFilter pFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		pFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		pFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		pFilter.addDataScheme("package");
		registerReceiver(pReceiver, pFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// 리시버가 없으면 다시 등록.
		if (intent != null) {
			// Registers the screen receiver again only for an intent with no action, and only when
			// no receiver is held.
			if (intent.getAction() == null && mReceiver == null) {
				mReceiver = new ScreenReceiver();
				IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
				registerReceiver(mReceiver, filter);
			}
		}
		Notification noti = createLockScreenNotification(this);
		// Posting through startForeground keeps the service in the foreground.
		// START_REDELIVER_INTENT asks the system to restart it with the last intent if it is
		// killed.
		startForeground(5, noti);

		return Service.START_REDELIVER_INTENT;
	}

	public static void republishLockScreenNotification (Context context) {
		Notification noti = createLockScreenNotification(context);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(5, noti);
	}

	@SuppressLint("NewApi")
	private static Notification createLockScreenNotification(Context context) {
		Notification noti;
		// Below API 18, an empty Notification without the custom layout is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			noti = new Notification();
		else {
			RemoteViews contentView;

			contentView = new RemoteViews(context.getPackageName(), R.layout.lockscreen_notification);

			PendingIntent contentIntent = createSettingPendingIntent(context);
			contentView.setOnClickPendingIntent(R.id.setting_icon, contentIntent);


			String name = LockScreenHelper.getStarName(context);


			contentView.setTextViewText(R.id.tvStarName, name);
			contentView.setTextViewText(R.id.tvMessage, LockScreenHelper.getStarComment(context, false).comment);

			//Click
			PendingIntent contentRefreshAlarmPendingIntent = createNotificationRefreshPendingIntent(context, 0);
			contentView.setOnClickPendingIntent(R.id.notification_layout, contentRefreshAlarmPendingIntent);

			int iconColor = 0;
			int primaryTextColor =0;
			int subTextColor = 0;

            // The default icon tint comes from the platform's status-bar event text color. On API
            // 21 and later it is replaced by the secondary material light text color.
            TypedArray appearance = context.obtainStyledAttributes(android.R.style.TextAppearance_StatusBar_EventContent, new int[] { android.R.attr.textColor });
            iconColor = appearance.getColor(0, 0);
            appearance.recycle();

			if(Build.VERSION.SDK_INT >= 21){
				// getIdentifier returns 0 when the platform has no such dimension, and then the
				// layout's own title size stays.
				int titleTextSizeId = Resources.getSystem().getIdentifier("notification_title_text_size", "dimen", "android");
				if (titleTextSizeId != 0) {
					float titleTextSize = context.getResources().getDimension(titleTextSizeId);
					contentView.setTextViewTextSize(R.id.tvStarName, TypedValue.COMPLEX_UNIT_PX, titleTextSize);
				}
				primaryTextColor = ColorUtil.getColorPrimaryTextMaterialLight(context);
				subTextColor = ColorUtil.getColorSecondaryTextMaterialLight(context);
				contentView.setTextColor(R.id.tvStarName, primaryTextColor);
				contentView.setTextColor(R.id.tvMessage, subTextColor);
				iconColor = subTextColor;
			}
			try{
				Drawable settingIcon = null;
				if(Build.VERSION.SDK_INT >= 21){
					settingIcon = context.getResources().getDrawable(R.drawable.icon_nb_setting_white, context.getTheme());
				}else{
					settingIcon = context.getResources().getDrawable(R.drawable.icon_nb_setting_white);
				}

				if(settingIcon != null) {
					// The settings icon is tinted with MULTIPLY and drawn to a bitmap, which is
					// what the RemoteViews image is set from here.
					settingIcon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
					Bitmap settingBitmap = BitmapUtil.drawableToBitmap(settingIcon);
					contentView.setImageViewBitmap(R.id.setting_icon, settingBitmap);
				}
				File idolProfileImg = LockScreenHelper.getStarProfileImgFile(context);
				String idolProfileImgPath = idolProfileImg == null ? "empty" : idolProfileImg.getPath();
				// With no profile image the path is "empty", and the placeholder is used instead.
				if(idolProfileImgPath.equals("empty")) contentView.setImageViewResource(R.id.ivHead, R.drawable.icon_profile_img_empty_circle);
				else {
					// Decodes and crops the image only when its path differs from the cached one.
					// If getCircleBitmap returns null, the old bitmap is still recycled and the
					// cached path is left unchanged, so the next build decodes the file again.
					if(!idolProfileImgPath.equals(lastStarPfPath)){
						Bitmap bt = BitmapFactory.decodeFile(idolProfileImg.getPath());
						Bitmap circleBt = BitmapUtil.getCircleBitmap(bt);

						if(lastStarPfBitmap != null){
							lastStarPfBitmap.recycle();
							lastStarPfBitmap = null;
						}
						if(circleBt != null) {
							lastStarPfBitmap = circleBt;
							lastStarPfPath = idolProfileImgPath;
						}
					}
					contentView.setImageViewBitmap(R.id.ivHead, lastStarPfBitmap);
				}
			}catch(Throwable e){
				L.p("e : " + e);
			}



			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.status_48)
					.setPriority(Notification.PRIORITY_MIN)
					.setContent(contentView);

			noti = builder.build();

		}
		return noti;
	}

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing LockScreenFactoryActivity to the front instead
     * of stacking a new one. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request
     * code 24.
     */
    private static PendingIntent createSettingPendingIntent (Context context) {
		Intent intent_Setting = new Intent(context, LockScreenFactoryActivity.class);
		intent_Setting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int requestCode = 24;
		PendingIntent pi = PendingIntent.getActivity(context, requestCode, intent_Setting, PendingIntent.FLAG_CANCEL_CURRENT);

		return pi;
    }

    /**
     * el becomes the request code, which keeps PendingIntents with the same action apart: the
     * notification click uses 0 and the alarm cancel uses 1.
     */
    private static PendingIntent createNotificationRefreshPendingIntent (Context context, int el) {
    	Intent updateNotiIntent = new Intent(context, NotificationBroadcastReceiver.class);
    	updateNotiIntent.setAction("NOTI_LOCKSCREEN_REFRESH");

        PendingIntent pi = PendingIntent.getBroadcast(context, el, updateNotiIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        return pi;
    }
	
	private static void cancelNotificationRefreshAlarm (Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	
    	PendingIntent sender = createNotificationRefreshPendingIntent(context, 1);
    	am.cancel(sender);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the refresh alarm, then unregisters only the receivers that were actually
		// created.
		cancelNotificationRefreshAlarm(this);
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		if (pReceiver != null)
			unregisterReceiver(pReceiver);
	}
}
