/*
 * Shows a popup, also over the lock screen, saying that a schedule entry was approved. It is built
 * from the "titleWithHtml" and fandom extras of the launching intent. Confirm cancels notification
 * 1100 through BoardCommentNotiCtrl's shared manager, opens EachStarActivity on the schedule at
 * the intent's "pageIndex", and closes. Cancel only closes. The static isLive flag is true between
 * onResume and onPause.
 */
package io.bluemoon.gcm.noti;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.helper.GAHelper;

public class PopupScheduleRegisterdActivity extends Activity {

	// STATIC
	public static boolean isLive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_schedule_registered);

		final String title = getIntent().getStringExtra("titleWithHtml");
		final FandomInfoBaseDTO fandomInfoBaseDTO = getIntent()
				.getParcelableExtra(FandomInfoBaseDTO.CLASS_NAME);

		// Lets the popup draw above the keyguard and wakes the screen as soon as the window is
		// created.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		ImageView ivPopup = (ImageView) findViewById(R.id.ivPopup);
		ivPopup.setImageResource(R.drawable.logo_72);

		// Set Message
		TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
		// The title is a format argument inside an HTML string resource, and Html.fromHtml renders
		// the whole result, so markup carried in the title is rendered too.
		String text = getString(R.string.scheduleApproved_html, title);
		tvMessage.setText(Html.fromHtml(text));

		Button butConfirm = (Button) findViewById(R.id.butConfirm);
		butConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The keyguard is dismissed only when the user confirms, just before leaving for
				// the app; Cancel leaves it in place.
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

				// nm is a static manager that may not have been set yet; the check avoids calling
				// cancel on null.
				if (BoardCommentNotiCtrl.nm != null) {
					BoardCommentNotiCtrl.nm.cancel(1100);
				}

				// Read at click time; getInt yields 0 when the extra is absent.
				int pageIndex = getIntent().getExtras().getInt("pageIndex");

				EachStarActivity.startActivityWithShowSchedule(
						PopupScheduleRegisterdActivity.this, fandomInfoBaseDTO,
						pageIndex, true, true);

				finish();
			}
		});

		Button butCancel = (Button) findViewById(R.id.butCancel);
		butCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void onResume() {
		super.onResume();
		isLive = true;
	}

	protected void onPause() {
		isLive = false;
		super.onPause();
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
}
