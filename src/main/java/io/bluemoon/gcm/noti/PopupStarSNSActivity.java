/*
 * Shows a popup above the lock screen for star SNS push alerts. onCreate reads the parent
 * MessageDTO, the fandom and the "extraRun" origin from the intent, then picks one of two layouts
 * from StarSNSNotiCtrl.getAllCount. With one pending alert or fewer it shows a single message,
 * with details and a preview image only when the preview setting allows. With more it shows a
 * list, one row per SnsType with a positive count, built by getMultiSNSData and drawn by
 * MultiSNSAdapter. Confirm clears the SNS notifications and relaunches the splash entry aimed at
 * EachStarActivity with the original extras. The settings button opens the push alarm dialog, and
 * isLive is true only between onResume and onPause.
 */
package io.bluemoon.gcm.noti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;
import com.widget.ScaleImageView;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.gcm.AlarmPreferencesHelper;
import io.bluemoon.helper.GAHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.values.SnsType;

import java.util.ArrayList;

public class PopupStarSNSActivity extends FragmentActivity {

	/**
	 * Passed to the preview's setMaxHeight so a tall image cannot push the buttons out of the
	 * popup.
	 */
	private final int MAX_IMAGE_HEIGHT = 250;

	// STATIC
	public static boolean isLive = false;

	/**
	 * Created only in the multi-alert branch; it stays null when the single layout is shown.
	 */
	private MultiSNSAdapter adapter;
	
	/**
	 * This container and rlAlarmMulti are exclusive: onCreate makes exactly one of them visible.
	 */
	private RelativeLayout rlAlarmSingle;
	private RelativeLayout rlAlarmMulti;
	
	private TextView tvTitle;
	
	// For Multi
	private ListView lvAlarmMulti;
	
	/**
	 * Starts hidden and becomes visible only when a non-empty image link is found for the chosen
	 * layout.
	 */
	private ScaleImageView ivPreview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_starsns);

		// The message is dereferenced at once for SnsType.fromString(msg.userName), so the intent
		// must carry "parentMessage". The SNS type comes from the message's userName field.
		final MessageDTO msg = (MessageDTO) getIntent().getExtras().get(
				"parentMessage");
		final FandomInfoBaseDTO fandom = (FandomInfoBaseDTO) getIntent()
				.getExtras().get(FandomInfoBaseDTO.CLASS_NAME);
		// Defaults to 0 when absent and is forwarded unchanged in the confirm intent.
		final int from = getIntent().getExtras().getInt("extraRun", 0);
		final SnsType snsType = SnsType.fromString(msg.userName);

		// Show above Key Guard
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// In silent mode the popup still shows over the lock screen but does not turn the screen
		// on. The analytics event records which of the two cases happened.
		if (!StarSNSNotiCtrl.isSlientMode(this)) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			// Google log
			GAHelper.sendEvent("POPUP_STAR_SNS_ACTIVITY", "ALARM_NOTI", "", 1L);
		} else {
			// Google log
			GAHelper.sendEvent("POPUP_STAR_SNS_ACTIVITY", "SILENT_NOTI", "", 1L);
		}

		rlAlarmSingle = (RelativeLayout)findViewById(R.id.rlAlarmSingle);
		rlAlarmMulti = (RelativeLayout)findViewById(R.id.rlAlarmMulti);
		lvAlarmMulti = (ListView)findViewById(R.id.lvAlarmMulti);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		ImageView ivFandomIcon = (ImageView) findViewById(R.id.ivFandomIcon);
		ivFandomIcon.setImageResource(R.drawable.logo_72);
		
		ivPreview = (ScaleImageView) findViewById(R.id.ivPreview);
		ivPreview.setMaxHeight(MAX_IMAGE_HEIGHT);
		ivPreview.setVisibility(View.GONE);

		// A total of 0 or 1 takes the single layout. For example, two pending alerts of any types
		// switch to the list.
		if (StarSNSNotiCtrl.getAllCount(PopupStarSNSActivity.this) <= 1) {
			// If Single Alarm
			rlAlarmSingle.setVisibility(View.VISIBLE);
			rlAlarmMulti.setVisibility(View.GONE);
			
			tvTitle.setText(R.string.snsAlarm);
			
			// Set Icon
			ImageView ivIcon = (ImageView) findViewById(R.id.ivIcon);
			ivIcon.setImageResource(snsType.getIcon_Circle());

			// Set Message
			TextView tvMessage = (TextView) findViewById(R.id.tvMessage);

			boolean isPreview = AlarmPreferencesHelper
					.getPreviewSetting(PopupStarSNSActivity.this);

			// With previews off, the title is hidden and a generic text replaces the message, so
			// no details of the post are shown.
			if (!isPreview) {
				findViewById(R.id.tvTitle).setVisibility(View.GONE);
				tvMessage.setText(R.string.postAdded);
			} else {
				// Converts the message's GMT registration time into a relative text measured from
				// now.
				String regTime = DateUtil.calculateRegTimeToNowAtGmt(
						msg.registTime, this);

				// The format arguments are the star name, the relative time, a color string and
				// the enum constant's name, and the result is rendered as HTML.
				tvMessage.setText(Html.fromHtml(getString(
						R.string.snsAlarmComment_Single, snsType.starName,
						regTime,
						snsType.getColor_String(),
						snsType.name())));

				// Only the first image in the message content is previewed; no image leaves the
				// preview hidden.
				String imgLink = msg.getFirstContentImageLink();
				if(!StringUtil.isEmpty(imgLink)){
					ivPreview.setVisibility(View.VISIBLE);
					GlideHelper.display(this, imgLink, ivPreview);
				}
			}			
		} else {
			// Multi Alarm
			rlAlarmSingle.setVisibility(View.GONE);
			rlAlarmMulti.setVisibility(View.VISIBLE);

			tvTitle.setText(R.string.snsAlarmMulti);
			
			// Set Preview Image
			String image = CommonUtil.getSharedPreferences(this,
					"SNSPushLastImage", "");
			
			if(!StringUtil.isEmpty(image)){
				ivPreview.setVisibility(View.VISIBLE);
				GlideHelper.display(this, image, ivPreview);
			}
			
			adapter = new MultiSNSAdapter(this);
			lvAlarmMulti.setAdapter(adapter);
			
			// The adapter is filled once here, and notifyDataSetChanged makes the list draw the
			// new rows.
			adapter.addAll(getMultiSNSData());
			adapter.notifyDataSetChanged();
		}		

		// Buttons
		Button butConfirm = (Button) findViewById(R.id.butConfirm);
		butConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// As in the single case, unlocking is requested only when the user chooses to open
				// the app.
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

				// Remove SNS Alarm
				if (StarSNSNotiCtrl.nm != null) {
					// Called only after StarSNSNotiCtrl's static nm has been set, so nothing is
					// cancelled before a notification was ever shown.
					StarSNSNotiCtrl.cancel(PopupStarSNSActivity.this);
				}

				// Google log
				String hour = DateUtil.getToday("HH");
				GAHelper.sendEvent("POPUP_STAR_SNS_ACTIVITY", "CONFIRM", hour,
						1L);

				// The splash entry is launched with CLEAR_TOP and SINGLE_TOP, so an existing
				// instance is brought forward instead of stacking a new one. "StartActivity" names
				// EachStarActivity as the destination, and the fandom, origin and message are
				// forwarded as received.
				Intent intent = SplashBaseActivity
						.getSplashBaseIntent(PopupStarSNSActivity.this);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("StartActivity",
						EachStarActivity.class);
				intent.putExtra(FandomInfoBaseDTO.CLASS_NAME, fandom);
				intent.putExtra("extraRun",
						from);
				intent.putExtra("parentMessage",
						msg);
				PopupStarSNSActivity.this.startActivity(intent);
				PopupStarSNSActivity.this.finish();
			}
		});

		Button butCancel = (Button) findViewById(R.id.butCancel);
		butCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Google log
				String hour = DateUtil.getToday("HH");
				GAHelper.sendEvent("POPUP_STAR_SNS_ACTIVITY", "CANCEL", hour,
						1L);

				PopupStarSNSActivity.this.finish();
			}
		});

		Button butAlarmSetting = (Button) findViewById(R.id.butAlarmSetting);
		butAlarmSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown through the support fragment manager, which is available because the
				// activity extends FragmentActivity.
				Fm_Dlg_PushAlarmSetting fm = Fm_Dlg_PushAlarmSetting
						.newInstance(1);
				fm.show(PopupStarSNSActivity.this.getSupportFragmentManager(),
						"Fm_Dlg_PushAlarmSetting");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		isLive = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		GAHelper.activityOnStart(this, true);
	}

	public void onStop() {
		GAHelper.activityOnStop(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		isLive = false;
		super.onPause();
	}

	/**
	 * Walks every SnsType in declaration order and keeps only types whose pending count is above
	 * zero. Youtube rows get the fixed text "Youtube" while the others get
	 * StarSNSNotiCtrl.getUserList. For example, Twitter with 3 and Youtube with 1, all others 0,
	 * gives two rows in that order.
	 */
	private ArrayList<MultiSNSDTO> getMultiSNSData() {
		ArrayList<MultiSNSDTO> arr = new ArrayList<>();
		SnsType[] types = SnsType.values();
		for (SnsType type : types) {
			int cnt = StarSNSNotiCtrl.getCount(PopupStarSNSActivity.this, type);
			if (cnt > 0) {
				MultiSNSDTO dto = new MultiSNSDTO();
				dto.snsType = type;
				dto.count = cnt;
				
				if(type.equals(SnsType.Youtube)){
					dto.userList = "Youtube";
				}else{
					dto.userList = StarSNSNotiCtrl.getUserList(
							PopupStarSNSActivity.this, type);
				}				
				arr.add(dto);
			}
		}
		
		return arr;
	}

	/**
	 * The backing list starts empty and only grows through addAll, which appends, so calling it
	 * twice would repeat rows.
	 */
	public class MultiSNSAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<MultiSNSDTO> arrayList;

		public MultiSNSAdapter(Activity activity) {
			this.arrayList = new ArrayList<>();
			inflater = LayoutInflater.from(activity);
		}
		
		public void addAll(ArrayList<MultiSNSDTO> arr){
			arrayList.addAll(arr);
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public MultiSNSDTO getItem(int position) {
			// A position past the end returns a new, empty DTO instead of throwing; getItemId
			// likewise returns 0 there.
			return arrayList.size() <= position ? new MultiSNSDTO() : arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return arrayList.size() <= position ? 0 : position;
		}
		
		public class ViewHolder {
			ImageView ivIcon;
			TextView tvCount;
			TextView tvUsers;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			// Holder pattern: a new row caches its child views in the tag, and a recycled row
			// reuses them without calling findViewById again.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listitem_sns_alarm_multi, parent, false);				
				viewHolder = new ViewHolder();
				viewHolder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
				viewHolder.tvCount = (TextView)convertView.findViewById(R.id.tvCount);
				viewHolder.tvUsers = (TextView)convertView.findViewById(R.id.tvUsers);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			if (arrayList != null) {
				MultiSNSDTO dto = getItem(position);				
				viewHolder.ivIcon.setImageResource(dto.snsType.getIcon_Circle());
				// Concatenating with "" makes a String. Passing the bare int to setText would be
				// read as a resource id.
				viewHolder.tvCount.setText((dto.count)+"");
				viewHolder.tvUsers.setText(dto.userList);
			}

			return convertView;
		}
	}

	/**
	 * Data for one list row: the SNS type, its pending alert count and the user list text.
	 */
	public class MultiSNSDTO {
		public SnsType snsType;
		public int count;
		public String userList;
	}
}
