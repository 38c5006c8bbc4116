/*
 * Shows a popup over the lock screen for an arriving note, with the sender image, and with the
 * sender name and content only when preview is on. The views and the current note are held in
 * fields so that onNewIntent can swap in a newer note without recreating the activity. Confirm
 * cancels the note notification and opens NoteActivity, cancel closes the popup, and the settings
 * button opens the push alarm dialog.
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

import io.bluemoon.activities.NoteActivity;
import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.db.dto.NoteDTO;
import io.bluemoon.gcm.AlarmPreferencesHelper;
import io.bluemoon.helper.GAHelper;
import io.bluemoon.utils.GlideHelper;

public class PopupNoteActivity extends FragmentActivity {
	/**
	 * Public and static; it is true only while this popup is resumed.
	 */
	public static boolean isLive = false;
	/**
	 * onNewIntent replaces this field, and the onCreate confirm listener reads the field rather
	 * than a captured copy, so it sends the current note.
	 */
	private NoteDTO noteDTO;
	private TextView tvUserID;
	private TextView tvMessage;
	private ImageView ivUser;
	private Button butCancel;
	private Button butConfirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_note);
		
		// getExtras() is used directly, so the starting intent must carry a NoteDTO extra.
		noteDTO = (NoteDTO)getIntent().getExtras().get("NoteDTO");
		
		// Lets the popup show on top of the keyguard and turns the screen on.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		ivUser = (ImageView)findViewById(R.id.ivUser);
		GlideHelper.displayProfile_L(this, noteDTO.senderImgUrl, ivUser);

		tvUserID = (TextView)findViewById(R.id.tvUserID);

		tvMessage = (TextView)findViewById(R.id.tvMessage);
		
		boolean isPreview = AlarmPreferencesHelper.getPreviewSetting(this);
		if (isPreview) {
			tvUserID.setText(noteDTO.senderName);
			tvMessage.setText(noteDTO.content);
		} else {
			tvUserID.setText(getString(R.string.app_name));
			tvMessage.setText(R.string.messageArrive);
		}
		
		
		butConfirm = (Button)findViewById(R.id.butConfirm);
		butConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens NoteActivity directly; after onNewIntent runs, this listener is replaced
				// by one that goes through the splash activity instead.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				// nm is null if no note notification was posted in this process, and in that case
				// the cancel is skipped.
				if (NoteNotiCtrl.nm != null)
					NoteNotiCtrl.nm.cancel(199106);
				
				Intent intent = new Intent(PopupNoteActivity.this, NoteActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("NoteDTO", noteDTO);
				intent.putExtra("ShowKeyboard", false);
				startActivity(intent);
				finish();
			}
		});
		
		butCancel = (Button)findViewById(R.id.butCancel);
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
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		
		// getIntent() still returns the original intent unless setIntent(intent) is called, so
		// the new intent is set above and this reads the new note.
		noteDTO = (NoteDTO)getIntent().getExtras().get("NoteDTO");
		
		boolean isPreview = AlarmPreferencesHelper.getPreviewSetting(this);
		if (isPreview) {
			tvUserID.setText(noteDTO.senderName);
			tvMessage.setText(noteDTO.content);
		} else {
			tvUserID.setText(R.string.app_name);
			tvMessage.setText(R.string.messageArrive);
		}
		
		// Replaces the onCreate listener and starts NoteActivity through the splash intent,
		// passing the class in StartActivity. A confirm after a newer note therefore takes a
		// different route than a confirm on the first note.
		butConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				if (NoteNotiCtrl.nm != null)
					NoteNotiCtrl.nm.cancel(199106);
				
				Intent intent = SplashBaseActivity.getSplashBaseIntent(PopupNoteActivity.this);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("StartActivity", NoteActivity.class);
				intent.putExtra("NoteDTO", noteDTO);
				intent.putExtra("ShowKeyboard", false);
				startActivity(intent);
				finish();
			}
		});
		
		// Rebound with the same finish-only behaviour as in onCreate.
		butCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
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
