/*
 * Shows a dialog-style popup over the lock screen for a new board post or comment, built from the
 * extras in its starting intent. The sender and first mention-aware text come from the comment
 * when one is present, otherwise from the parent post. Confirm cancels the board notification and
 * restarts through the splash activity toward EachStarActivity with the same extras. Cancel just
 * closes the popup. The settings button opens the push alarm dialog.
 */
package io.bluemoon.gcm.noti;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.db.dto.CommentDTO;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.gcm.AlarmPreferencesHelper;
import io.bluemoon.helper.GAHelper;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.LinkUtil;

public class PopupMessageActivity extends FragmentActivity {
	/**
	 * Public and static; it is true only while this popup is resumed.
	 */
	public static boolean isLive = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_message);
		
		// getExtras() is used directly, so the starting intent must carry extras, and
		// parentMessage must be non-null whenever commentMessage is absent.
		final FandomInfoBaseDTO fandomInfoBaseDTO = (FandomInfoBaseDTO)getIntent().getExtras().getParcelable(FandomInfoBaseDTO.CLASS_NAME); 									
		final CommentDTO commentDTO = (CommentDTO)getIntent().getExtras().get("commentMessage");
		final MessageDTO parentMsg = (MessageDTO)getIntent().getExtras().get("parentMessage");
		final String reactUrl = (String)getIntent().getExtras().get("reactUrl");
		
		String userName;
		String userImg;
		ContentMentionedText cmt;
		// A null comment marks a new post, and the same test later picks the generic text:
		// post-added for a post, message-arrived for a comment.
		if (commentDTO == null) {
			userName = parentMsg.userName;
			userImg = parentMsg.userImg;
			cmt = parentMsg.getFirstContentMentionedText();
		} else {
			userName = commentDTO.userName;
			userImg = commentDTO.userImg;
			cmt = commentDTO.getFirstContentMentionedText();
		}
		
		// Lets the popup show on top of the keyguard and turns the screen on.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		ImageView ivUser = (ImageView)findViewById(R.id.ivUser);
		GlideHelper.displayProfile_L(this, userImg, ivUser);

		TextView tvUserID = (TextView)findViewById(R.id.tvUserID);
		TextView tvMessage = (TextView)findViewById(R.id.tvMessage);

		boolean isPreview = AlarmPreferencesHelper.getPreviewSetting(this);
		if (isPreview) {
			tvUserID.setText(userName);
			// Renders the mentioned text with links; when preview is off, a generic string
			// replaces the message text.
			LinkUtil.autoLink(PopupMessageActivity.this, tvMessage, cmt, null, null, null);
		} else {
			tvUserID.setText(R.string.app_name);
			if (commentDTO == null) 
				tvMessage.setText(R.string.postAdded);
			else 
				tvMessage.setText(R.string.messageArrive);
		}
		
		Button butConfirm = (Button)findViewById(R.id.butConfirm);
		butConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks to dismiss the keyguard only on confirm; cancel just finishes and does not
				// make this request.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				// nm is null if no board notification was posted in this process, and in that case
				// the cancel is skipped.
				if (BoardCommentNotiCtrl.nm != null)
					BoardCommentNotiCtrl.nm.cancel(1100);
				
				// Goes through the splash intent, which receives the target class in StartActivity
				// along with the extras EachStarActivity reads.
				Intent intent = SplashBaseActivity.getSplashBaseIntent(PopupMessageActivity.this);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("StartActivity", EachStarActivity.class);
				intent.putExtra(FandomInfoBaseDTO.CLASS_NAME, fandomInfoBaseDTO);
				intent.putExtra("extraRun", 1);
				intent.putExtra("parentMessage", parentMsg);
				intent.putExtra("refreshHeader", true);
				intent.putExtra("reactUrl", reactUrl);
				startActivity(intent);
				finish();
			}
		});
		
		Button butCancel = (Button)findViewById(R.id.butCancel);
		butCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		Button butAlarmSetting = (Button)findViewById(R.id.butAlarmSetting);
		butAlarmSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Created without newInstance, so type is 0 and the star SNS row stays hidden.
				new Fm_Dlg_PushAlarmSetting().show(getSupportFragmentManager(), "Fm_Dlg_PushAlarmSetting");
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isLive = true;
	}
	
	@Override
	protected void onPause() {
		// Cleared before super.onPause, so the flag is false as soon as pausing starts.
		isLive = false;
		super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GAHelper.activityOnStart(this, true);
	}
	
	@Override
	public void onStop() {
		GAHelper.activityOnStop(this);
		super.onStop();
	}
}
