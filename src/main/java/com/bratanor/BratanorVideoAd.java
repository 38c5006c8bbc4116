/*
 * Embeds a self-contained video ad player that fetches an ad description over HTTP, plays its
 * media file centred on a black background, reports playback milestones to tracking URLs and
 * forwards the results to a host listener. The host calls initAd, which reads a JSON
 * configuration, marks the ad as requested and sends the ad request. The parsed reply fills
 * adInfo, builds hidden overlay buttons and marks the ad as loaded. startAd then prepares and
 * starts the video, and a 100 ms timer on a background thread sends charge, skip and quartile
 * events and drives the overlays. Every finishing path (completion, error, skip, timeout, stop)
 * funnels through resetAdState, which returns the state to idle so initAd is accepted again.
 * onPause and onResume come from the host or from the incoming-call listener.
 */
package com.bratanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.http.HttpConfig;
import com.bratanor.http.HttpRequester;
import com.bratanor.http.parser.AdXmlParser;
import com.bratanor.objects.AdConfig;
import com.bratanor.objects.AdInfos;
import com.bratanor.objects.AdOverlayView;
import com.bratanor.objects.TextImageProvider;
import com.bratanor.player.VideoPlayer;
import com.bratanor.util.AdRequestUrlBuilder;
import com.bratanor.util.CommonUtils;
import com.bratanor.util.BratanorLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context given to the constructor must be an Activity, because click-through handling and the
 * progress timer cast it to Activity to open links and post UI work.
 */
public class BratanorVideoAd extends FrameLayout {

	/**
	 * Used as a plain Context for services and dialogs, and cast to Activity wherever UI-thread or
	 * activity features are needed.
	 */
	private Context context;

	// objects
	private VideoPlayer videoView;
	/**
	 * Every network call goes through this requester with a numeric request code, and the outcome
	 * returns to requestListener keyed by that same code; onDestroy sets it to null.
	 */
	private HttpRequester httpRequester;
	/**
	 * Holds the endpoint and slot parameters set by initAd; requestAd keeps polling until it
	 * reports ready.
	 */
	private AdRequestUrlBuilder adRequestConfig;

	/**
	 * Parsed ad description; requestAd clears it when sending a request and the successful
	 * response replaces it, so it is null while a request is in flight.
	 */
	private AdInfos adInfo;
	/**
	 * One slot for each single-instance overlay kind; they are rebuilt on every ad load and
	 * detached and nulled by resetViews.
	 */
	private AdOverlayView skipButton, floatingButton, timedButton, durationButton;
	/**
	 * Overlays for actions 20000 and 99999; the progress timer shows each one at its start offset
	 * and removes it after its end offset.
	 */
	private ArrayList<AdOverlayView> extensionButtons;

	// 1: idle, 2: ad requested, 0: ad loaded (until the ad state is reset)
	private int adState = 1;

	// video player holder
	private RelativeLayout videoContainer, topArea, bottomArea, leftArea, rightArea;

	// media controller
	private MediaController mediaController;

	// loading bar
	private ProgressBar loadingBar;

	/**
	 * java.util.Timer cannot be scheduled again once cancelled, so stopTimer discards it and
	 * startTimer creates a new one for each run.
	 */
	private Timer timer; // video progress check timer
	/**
	 * A cancelled TimerTask cannot be rescheduled either; stopTimer nulls it so setupTimerTask
	 * builds a fresh one.
	 */
	private TimerTask timerTask; // video progress check timertask

	// video timeout in milliseconds (default 10 secs)
	private int videoTimeout = 10000;

	// session key information
	private String sessionKey = "";

	// ad listener
	private BratanorVideoAdListener adListener = null;

	// ad inform variable (quarterState: 0 = none, 1..3 = quartile reported)
	private int quarterState = 0, quarter1Time, quarter2Time, quarter3Time;
	/**
	 * Per-ad flags that resetAdState clears, except chargeReceived and chargeRequested, which are
	 * cleared when a new ad response is parsed.
	 */
	private boolean startSent = false, impressionSent = false, videoPlaying = false, isOnPauseCalled = false, chargeReceived = false,
			chargeRequested = false, skipShown = false;
	/**
	 * Playback position in milliseconds past which the charge request is sent once; set in the
	 * prepared callback.
	 */
	private int chargeTime = 0;

	// video layout container row
	private LinearLayout videoRow;

	/**
	 * The first width and height seen in each orientation, left at -1 until onSizeChanged records
	 * them; orientation selects which pair updateVideoLayout uses.
	 */
	private int portraitWidth = -1, portraitHeight = -1, landscapeWidth = -1, landscapeHeight = -1, orientation;
	/**
	 * Prevents startTimer from scheduling a second timer while one is already running.
	 */
	private boolean timerRunning = false;
	/**
	 * Both come from the initAd JSON and decide in onResume whether a paused ad continues or is
	 * reported as stopped.
	 */
	private boolean resumeOnPlay = false, skipDisplayStop = false;

	/**
	 * Only STATE_IN_SERVICE lets a phone-number click-through offer the call dialog.
	 */
	private int networkState = ServiceState.STATE_OUT_OF_SERVICE;
	/**
	 * Previous call state, kept so the call listener can react to transitions rather than to
	 * single states.
	 */
	private int callState = TelephonyManager.CALL_STATE_IDLE;

	/**
	 * Callbacks for ad events.
	 */
	public interface BratanorVideoAdListener {

		/**
		 * Called when the ad is successfully loaded and can be played.
		 */
		public void onAdLoaded(String sessionKey);

		/**
		 * Called if there is loading error or loaded ad is not ready for
		 * playing.
		 */
		public void onAdError(String errMessage, String sessionKey);

		/**
		 * Called when ad fetches and plays at least one video frame.
		 */
		public void onAdVideoStarted(String sessionKey);

		/**
		 * Called when ad plays the first quarter of its content.
		 */
		public void onAdVideoFirstQuartile(String sessionKey);

		/**
		 * Called when ad plays half of its content.
		 */
		public void onAdVideoMidpoint(String sessionKey);

		/**
		 * Called when ad plays the third quarter of its content.
		 */
		public void onAdVideoThirdQuartile(String sessionKey);

		/**
		 * Called when ad finishes playing the content.
		 */
		public void onAdVideoComplete(String sessionKey);

		/**
		 * Called when the charge tracking request succeeds.
		 */
		public void onAdVideoProgress(String sessionKey);

		/**
		 * Called when user clicks on an ad.
		 */
		public void onAdClickThru(String clickType, String sessionKey);

		/**
		 * Called when SKIP button is appeared.
		 */
		public void onAdSkippableStateChange(String sessionKey);

		/**
		 * Called when ad is skipped by user.
		 */
		public void onAdSkiped(String sessionKey);

		/**
		 * Called when ad is interrupted by other events.
		 */
		public void onAdStoped(String sessionKey);

	}

	/*
	 * 
	 * Contructor for xml layout.
	 */
	public BratanorVideoAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Field initialisers such as the handlers and requestListener have already run when the
		// body executes, so initViews can register requestListener with the new requester.
		initViews();
		createLayout();
	}

	/*
	 * Create contructor
	 */
	public BratanorVideoAd(Context context) {
		super(context);
		this.context = context;
		initViews();
		createLayout();
	}

	/**
	 * Builds the same view as the two-argument constructor; defStyle is not passed to the
	 * superclass.
	 */
	public BratanorVideoAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.context = context;
		initViews();
		createLayout();
	}

	/*
	 * 
	 * Get string value from Json
	 */
	private String getJsonString(JSONObject mJson, String key) {
		// Returns "" for a missing key, a JSON null, an empty value or any exception, so callers
		// only need to test equals(""); Android's org.json getString turns non-string values into
		// text, so {"videotimeout":5000} yields "5000".
		String r = "";
		try {
			if (!mJson.isNull(key) && !mJson.getString(key).equals("")) {
				r = mJson.getString(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return r;

	}

	// --------------------------------------------------------- SYSTEM LISTENERS (start) --------------------------------------------------------

	private void setupPhoneListeners() {
		// With the phone-state permission, both listeners are registered and networkState is
		// updated from live service changes; onDestroy unregisters them.
		if (CommonUtils.hasPhoneStatePermission(context)) {
			TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			tManager.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
		} else networkState = ServiceState.STATE_IN_SERVICE; // without the permission, calling is assumed to be possible

	}

	private PhoneStateListener serviceStateListener = new PhoneStateListener() {

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			super.onServiceStateChanged(serviceState);

			BratanorLog.logInfo("onServiceStateChanged : " + serviceState.getState() + " ---");
			// Known states are copied as they are, and any other value is treated as out of
			// service, which makes the phone click-through show the unavailable dialog.
			switch (serviceState.getState()) {
			case ServiceState.STATE_EMERGENCY_ONLY:
				networkState = ServiceState.STATE_EMERGENCY_ONLY;
				break;
			case ServiceState.STATE_OUT_OF_SERVICE:
				networkState = ServiceState.STATE_OUT_OF_SERVICE;
				break;
			case ServiceState.STATE_IN_SERVICE:
				networkState = ServiceState.STATE_IN_SERVICE;
				break;
			case ServiceState.STATE_POWER_OFF:
				networkState = ServiceState.STATE_POWER_OFF;
				break;
			default:
				networkState = ServiceState.STATE_OUT_OF_SERVICE;
			}
		}

	};

	private PhoneStateListener callStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			BratanorLog.logInfo("onCallStateChanged : " + state);

			// Only transitions are acted on: IDLE to RINGING pauses the ad, and RINGING back to
			// IDLE (a missed or declined call) resumes it. An answered call moves RINGING to
			// OFFHOOK, so the ad stays paused and the later OFFHOOK to IDLE resumes nothing.
			if (callState == TelephonyManager.CALL_STATE_IDLE && state == TelephonyManager.CALL_STATE_RINGING) {
				// incoming call: pause the ad
				onPause();
			} else if (callState == TelephonyManager.CALL_STATE_RINGING && state == TelephonyManager.CALL_STATE_IDLE) {
				// ringing stopped without the call being answered
				onResume();
			}

			// Stored after the comparison so the next callback compares against this state.
			callState = state;
		}

	};

	// --------------------------------------------------------- SYSTEM LISTENERS (end) --------------------------------------------------------

	// --------------------------------------------------------- VIEWS EVENT LISTENERS (start) --------------------------------------------------------

	private void onExtensionButtonClick(View v) {
		// Action 30000 is the skip button. When the ad has a skip tag, the skip is only reported
		// through request 1500; onAdSkiped and resetAdState then run from requestListener whether
		// that request succeeds or fails. Without a tag, both happen at once.
		try {
			AdOverlayView exButton = (AdOverlayView) v;
			if (exButton.config.action == 30000) {
				if (adInfo != null && !adInfo.getSkipTag().equals("")) {
					// pt carries the current playback position in milliseconds, or -1 when there
					// is no player.
					httpRequester.request(1500, adInfo.getSkipTag() + "&pt=" + getVideoPosition() + "&bratanor=A01");
				} else {
					if (adListener != null) adListener.onAdSkiped(sessionKey);
					resetAdState();
				}
			} else {
				String clickType, clickThrough = "", clickTracking = "", impression = "";

				// Action 20000 (landing) buttons carry their own click URLs; others use the ad's video
				// click-through and tracking URLs.
				clickType = ((exButton.config.action == 20000) ? "Brand" : "Action");

				if (exButton.config.action == 20000) {
					clickThrough = exButton.config.clickThroughUrl;
					clickTracking = exButton.config.clickTrackingUrl;
					impression = exButton.config.impressionUrl;
				} else if (adInfo != null) {
					clickThrough = adInfo.getVideoclickThrough();
					clickTracking = adInfo.getVideoClickTracking();
				}

				// Without a click-through target the click is ignored entirely; nothing is tracked
				// or reported.
				if (clickThrough == null || clickThrough.equals("")) return;

				if (clickThrough.toLowerCase().contains("http://") || clickThrough.toLowerCase().contains("https://")) {
					if (adListener != null) adListener.onAdClickThru(clickType, sessionKey);

					// In this branch only the click-tracking URL gets getTrackingParams, for
					// example "...&lq=2&pay=1&pt=15000&bratanor=A01"; the impression URL gets only
					// pt. The dialog branch adds the parameters to both.
					if (clickTracking != null && !clickTracking.equals("")) httpRequester.request(2000, clickTracking + getTrackingParams() + "&pt=" + getVideoPosition()
							+ "&bratanor=A01");
					if (impression != null && !impression.equals("")) httpRequester.request(2000, impression + "&pt=" + getVideoPosition() + "&bratanor=A01");

					openClickThrough(clickThrough);
				} else {
					/**
					 * Click Through 가 전화번호 형태이다.
					 */
					final String phoneNumber = clickThrough.replace("tel:", "");
					// Copied into final locals so the anonymous dialog listeners can read them.
					final String dialogClickTracking = clickTracking;
					final String dialogImpression = impression;
					final String dialogClickType = clickType;

					if (networkState == ServiceState.STATE_IN_SERVICE) {
						// Playback is paused before the call dialog appears. The cancel button and
						// the back key both call onResume, which continues according to the
						// resumetoplay setting.
						onPause();

						AlertDialog dialog = CommonUtils.createAlertDialog(context, null, phoneNumber, "취소", "통화", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
								onResume();
							}
						}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
								if (adListener != null) adListener.onAdClickThru(dialogClickType, sessionKey);

								if (dialogClickTracking != null && !dialogClickTracking.equals(""))
									httpRequester.request(2000, dialogClickTracking + getTrackingParams() + "&pt=" + getVideoPosition() + "&bratanor=A01");

								if (dialogImpression != null && !dialogImpression.equals(""))
									httpRequester.request(2000, dialogImpression + getTrackingParams() + "&pt=" + getVideoPosition() + "&bratanor=A01");

								// If dialing throws, a second dialog reports that calling is
								// unavailable, and its button resumes the ad.
								try {
									CommonUtils.dialPhone(context, phoneNumber);
								} catch (Exception e) {
									e.printStackTrace();
									AlertDialog callDialog = CommonUtils.createAlertDialog(context, null, "전화 기능을 이용할 수 없는 상태입니다.", "확인", null, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int which) {
											dialogInterface.dismiss();
											onResume();
										}
									}, null);
									callDialog.show();
									TextView msg = (TextView) callDialog.findViewById(android.R.id.message);
									msg.setGravity(Gravity.CENTER);
								}
							}
						});

						// Returning true for every key consumes all key events while the dialog is
						// open; only the back key closes it and resumes.
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialogInterface.dismiss();
									onResume();
								}
								return true;
							}

						});

						dialog.show();
						// The message view is looked up after show() because an AlertDialog builds
						// its content views when first shown.
						TextView msg = (TextView) dialog.findViewById(android.R.id.message);
						msg.setGravity(Gravity.CENTER);

					} else {
						// Without phone service only an information dialog appears. Its button
						// calls onResume, which does nothing here because onPause was not called
						// on this path.
						AlertDialog dialog = CommonUtils.createAlertDialog(context, null, "전화 기능을 이용할 수 없는 상태입니다.", "확인", null, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
								onResume();
							}

						}, null);
						dialog.show();
						TextView msg = (TextView) dialog.findViewById(android.R.id.message);
						msg.setGravity(Gravity.CENTER);
					}

				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * In multi-window mode the link goes to CommonUtils; otherwise an ACTION_VIEW intent opens it.
	 * Both paths cast the context to Activity.
	 */
	private void openClickThrough(String path) {
		if (CommonUtils.isMultiWindowActive((Activity) context)) {
			CommonUtils.changeMultiWindowBrowser(Uri.parse(path), (Activity) context);
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			Uri u = Uri.parse(path);
			i.setData(u);
			context.startActivity(i);
		}
	}

	// --------------------------------------------------------- VIEWS EVENT LISTENERS (end) --------------------------------------------------------

	// --------------------------------------------------------- EXTENSION BUTTONS (start) --------------------------------------------------------

	/**
	 * Generate extension buttons using ad informations and images
	 * 
	 * @param mExtensionInfo
	 *            parsed ad informations
	 * @param mExtensionBitmap
	 *            bitmap provider
	 */
	private void addExtensionButtons(ArrayList<AdConfig> mExtensionInfo, TextImageProvider mExtensionBitmap) {
		// Each AdConfig becomes one overlay, chosen by its action code: 10001-10003 floating,
		// 20000 and 99999 list buttons, 30000 skip, 40000 timed, 50000 duration. Any other code is
		// ignored. Every overlay is added to videoContainer hidden; onProgress, the timer and
		// message 100 reveal them later.
		for (int i = 0; i < mExtensionInfo.size(); i++) {
			AdConfig ex = mExtensionInfo.get(i);

			BratanorLog.logInfo("Extension Button : " + ex.label + " / " + ex.type + " / " + ex.description);
			switch (ex.action) {
			case 10001:
			case 10002:
			case 10003:
				floatingButton = new AdOverlayView(context);
				// The ad duration must be integer text; otherwise parseInt throws, and onSuccess
				// turns that into an SDK error and a reset.
				floatingButton.configure(ex, mExtensionBitmap, Integer.parseInt(adInfo.getAdDuration()));
				// Layout is computed from the container's current size; onDraw recomputes it on
				// each draw while the video plays.
				videoContainer.addView(floatingButton, floatingButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
				floatingButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onExtensionButtonClick(v);
					}

				});
				floatingButton.setVisibility(View.GONE);
				break;
			case 20000:
			case 99999: {
				AdOverlayView exButton = new AdOverlayView(context);
				exButton.configure(ex, mExtensionBitmap, Integer.parseInt(adInfo.getAdDuration()));
				videoContainer.addView(exButton, exButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));

				// Only 20000 entries get a click handler; 99999 entries are shown and hidden by
				// the timer but get no click handling here.
				if (ex.action == 20000) {
					exButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onExtensionButtonClick(v);
						}
					});
				}

				extensionButtons.add(exButton);
				exButton.setVisibility(View.GONE);
				break;
			}
			case 30000:
				skipButton = new AdOverlayView(context);
				skipButton.configure(ex, mExtensionBitmap, Integer.parseInt(adInfo.getAdDuration()));
				skipButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onExtensionButtonClick(v);
					}
				});
				// The skip button's click path is onExtensionButtonClick with action 30000.
				videoContainer.addView(skipButton, skipButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
				skipButton.setVisibility(View.GONE);
				break;
			case 40000:
				timedButton = new AdOverlayView(context);
				timedButton.configure(ex, mExtensionBitmap, Integer.parseInt(adInfo.getAdDuration()));
				videoContainer.addView(timedButton, timedButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
				timedButton.setVisibility(View.GONE);
				break;
			case 50000:
				durationButton = new AdOverlayView(context);
				durationButton.configure(ex, mExtensionBitmap, Integer.parseInt(adInfo.getAdDuration()));
				videoContainer.addView(durationButton, durationButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
				durationButton.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * showLoading calls this with false and hideLoading with true, so the ad cannot be clicked
	 * while loading. Timed and duration buttons are not touched, and 99999 list entries keep their
	 * current clickability.
	 */
	private void setViewsClickable(boolean isClickable) {
		if (videoContainer != null) videoContainer.setClickable(isClickable);
		if (skipButton != null) skipButton.setClickable(isClickable);
		if (floatingButton != null) floatingButton.setClickable(isClickable);
		if (extensionButtons != null && extensionButtons.size() > 0) {
			for (int i = 0; i < extensionButtons.size(); i++) {
				if (extensionButtons.get(i) != null) {
					// Only action 20000 list entries are clickable; 99999 buttons are left as they
					// are.
					if (extensionButtons.get(i).config.action == 20000)
						extensionButtons.get(i).setClickable(isClickable);
				}
			}

		}
	}

	// --------------------------------------------------------- EXTENSION BUTTONS (end) --------------------------------------------------------

	// --------------------------------------------------------- INITIALIZE (start) --------------------------------------------------------

	private void initViews() {
		Log.i("BratanorSDK", "Bratanor 3.0 SDK Ver : 1.0.7 | Date : 20170904");

		// 1 is the idle state, the only one in which initAd accepts a new configuration.
		adState = 1;

		// A ViewGroup skips onDraw by default; turning this off lets onDraw re-place the overlays
		// while playing.
		setWillNotDraw(false);
		adRequestConfig = new AdRequestUrlBuilder(context.getApplicationContext());

		CommonUtils.updateAnrSetting(context);
		// Registers the phone listeners once for each view instance; onDestroy removes them.
		setupPhoneListeners();

		httpRequester = new HttpRequester(context);
		// The listener must be attached before the first request, because each reply is routed
		// only through it.
		httpRequester.setListener(requestListener);

		extensionButtons = new ArrayList<AdOverlayView>();

	}

	/**
	 * Centres the video by giving the spacer views the leftover space of the parent size stored
	 * for the current orientation. For example, a parent width of 1080 and a video width of 1000
	 * leave a margin of 80, split 40 and 40; a margin of 81 gives 40 on the left and 41 on the
	 * right. Nothing changes until the player reports a positive width and height.
	 */
	private void updateVideoLayout() {
		BratanorLog.logInfo("setVideoLayoutParam()");
		if (videoView == null || videoContainer == null) return;

		CommonUtils.ScreenSize size = videoView.getVideoSize();
		BratanorLog.logInfo("setVideoLayoutParam() - size.getWidth() = " + size.getWidth() + " / size.getHeight() = " + size.getHeight());
		if (size.getWidth() > 0 && size.getHeight() > 0) {
			int parentWidth, parentHeight;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				parentWidth = landscapeWidth;
				parentHeight = landscapeHeight;
			} else {
				parentWidth = portraitWidth;
				parentHeight = portraitHeight;
			}

			// When the video fills the width exactly, the side spacers are hidden rather than
			// given zero width.
			if (parentWidth == size.getWidth()) {
				if (leftArea != null) leftArea.setVisibility(View.GONE);
				if (rightArea != null) rightArea.setVisibility(View.GONE);
				BratanorLog.logInfo("parent width same as video width. hide left, right view.");
			} else {
				int margin = parentWidth - size.getWidth();

				int leftMargin = margin / 2;
				int rightMargin = margin - leftMargin;

				LinearLayout.LayoutParams leftLayoutParam = (LinearLayout.LayoutParams) leftArea.getLayoutParams();
				LinearLayout.LayoutParams rightLayoutParam = (LinearLayout.LayoutParams) rightArea.getLayoutParams();

				leftLayoutParam.width = leftMargin;
				rightLayoutParam.width = rightMargin;

				if (leftArea != null) leftArea.setLayoutParams(leftLayoutParam);
				if (rightArea != null) rightArea.setLayoutParams(rightLayoutParam);

				if (leftArea != null) leftArea.setVisibility(View.VISIBLE);
				if (rightArea != null) rightArea.setVisibility(View.VISIBLE);

				BratanorLog.logInfo("parent width : " + parentWidth + ", video width : " + size.getWidth() + ", left margin : " + leftMargin + ", right margin : " + rightMargin);
			}

			// Same split for height: a parent of 1920 and a video of 1080 give 420 above and 420
			// below.
			if (parentHeight == size.getHeight()) {
				if (topArea != null) topArea.setVisibility(View.GONE);
				if (bottomArea != null) bottomArea.setVisibility(View.GONE);
				BratanorLog.logInfo("parent height same as video height. hide top, bottom view.");
			} else {
				int margin = parentHeight - size.getHeight();

				int topMargin = margin / 2;
				int bottomMargin = margin - topMargin;

				LinearLayout.LayoutParams topLayoutParam = (LinearLayout.LayoutParams) topArea.getLayoutParams();
				LinearLayout.LayoutParams bottomLayoutParam = (LinearLayout.LayoutParams) bottomArea.getLayoutParams();

				topLayoutParam.height = topMargin;
				bottomLayoutParam.height = bottomMargin;

				if (topArea != null) topArea.setLayoutParams(topLayoutParam);
				if (bottomArea != null) bottomArea.setLayoutParams(bottomLayoutParam);

				if (topArea != null) topArea.setVisibility(View.VISIBLE);
				if (bottomArea != null) bottomArea.setVisibility(View.VISIBLE);

				BratanorLog.logInfo("parent height : " + parentHeight + ", video Height : " + size.getHeight() + ", top margin : " + topMargin + ", bottom margin : " + bottomMargin);
			}
			LinearLayout.LayoutParams videoBottomParam = (LinearLayout.LayoutParams) videoRow.getLayoutParams();

			BratanorLog.logInfo("####################################################################################");
			BratanorLog.logInfo("BEFORE  Bottom layout width : " + videoBottomParam.width + ", height : " + videoBottomParam.height);
			BratanorLog.logInfo("SET Bottom layout width : " + LinearLayout.LayoutParams.MATCH_PARENT + ", height : " + size.getHeight());
			BratanorLog.logInfo("####################################################################################");

			// The row is fixed at the video height with weight 0, so it does not stretch.
			LinearLayout.LayoutParams newVideoBottomParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size.getHeight());

			newVideoBottomParam.weight = 0;
			newVideoBottomParam.gravity = Gravity.CENTER;

			if (videoRow != null) videoRow.setLayoutParams(newVideoBottomParam);

			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();

			BratanorLog.logInfo("BEFORE video layout width : " + param.width + ", height : " + param.height);
			BratanorLog.logInfo("AFTER  video layout width : " + size.getWidth() + ", height : " + size.getHeight());
			BratanorLog.logInfo("####################################################################################");

			// The container is sized exactly to the video, so overlays built from its width and
			// height line up with the picture.
			LinearLayout.LayoutParams videoLayoutParam = new LinearLayout.LayoutParams(size.getWidth(), size.getHeight());

			if (videoContainer != null) videoContainer.setLayoutParams(videoLayoutParam);

		}
	}

	/**
	 * Builds a vertical layout of top spacer, video row and bottom spacer, with the row holding
	 * left spacer, video container and right spacer. The spacers start with weight 1 so the video
	 * sits centred before any size is known. videoContainer holds the player and loading bar;
	 * overlays are added to it later, so they draw above the video.
	 */
	private void createLayout() {
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.setBackgroundColor(Color.parseColor("#000000"));
		LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainParam.setMargins(0, 0, 0, 0);

		videoContainer = new RelativeLayout(context);
		LinearLayout.LayoutParams videoLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		videoLayoutParam.weight = 0;
		videoLayoutParam.gravity = Gravity.CENTER;

		topArea = new RelativeLayout(context);
		bottomArea = new RelativeLayout(context);
		leftArea = new RelativeLayout(context);
		rightArea = new RelativeLayout(context);

		LinearLayout.LayoutParams emptyAreaParamTB = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		emptyAreaParamTB.weight = 1.0f;

		LinearLayout.LayoutParams emptyAreaParamLR = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		emptyAreaParamLR.weight = 1.0f;

		// The player is created only when missing; onDestroy releases it and sets it to null.
		if (videoView == null) {
			videoView = new VideoPlayer(context);
		}
		videoView.setPlayerListener(new VideoPlayer.PlayerCallback() {

			@Override
			public void onProgress() {
				// May be called more than once. The impression and start flags, timerRunning and
				// the removal of timeout message 103 all make repeated calls harmless.
				BratanorLog.logInfo("onVideoStarted =============>");

				timeoutHandler.removeMessages(103);
				videoPlaying = true;

				try {
					if (adInfo != null) {
						// Does nothing unless setupTimerTask already ran in the prepared callback.
						startTimer();
						// Impression (request 900) and start (request 1000) go out once per ad;
						// resetAdState clears both flags.
						if (!impressionSent) {
							impressionSent = true;
							if (adInfo.getImpressionTag() != null && !adInfo.getImpressionTag().equals("")) {
								httpRequester.request(900, adInfo.getImpressionTag() + "&bratanor=A01");
							}
						}

						if (!startSent) {
							startSent = true;
							if (adInfo.getStartTag() != null && !adInfo.getStartTag().equals("")) {
								httpRequester.request(1000, adInfo.getStartTag() + "&bratanor=A01");
							}
						}
						hideLoading();

						// Timed, duration and floating overlays appear with the first frame; list
						// buttons wait for their start offsets in the timer.
						if (timedButton != null) timedButton.setVisibility(View.VISIBLE);
						if (durationButton != null) durationButton.setVisibility(View.VISIBLE);
						if (floatingButton != null) {
							BratanorLog.logInfo("exAction VISIBLE");
							floatingButton.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onPlaybackEnded(MediaPlayer player) {
				if (videoView != null) {
					// state 3: playing
					if (videoView.getState() == 3) {
						try {
							videoView.pause();
							videoView.stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				videoPlaying = false;

				if (adInfo != null) {
					// Request 1400 reports completion; onAdVideoComplete reaches the host from
					// requestListener whether it succeeds or fails.
					httpRequester.request(1400, adInfo.getEndTag() + "&bratanor=A01");
				}
				resetAdState();
			}

			@Override
			public void onPlaybackError(MediaPlayer player, int errroCode) {
				if (videoView != null) videoView.pause();

				// The host receives the player's error code in the message, and the ad returns to
				// idle.
				if (adListener != null) adListener.onAdError("비디오 오류 : " + errroCode, sessionKey);

				resetAdState();
			}

			@Override
			public void onSizeChanged() {
				BratanorLog.logInfo("onVideoSizeChange()");
				// Re-centres whenever the player reports a new video size.
				updateVideoLayout();
			}

		});
		RelativeLayout.LayoutParams videoParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		videoParam.setMargins(0, 0, 0, 0);
		videoParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoContainer.addView(videoView, videoParam);

		// Cancels any pending delayed show-loading message left from an earlier run.
		uiHandler.removeMessages(1000);
		loadingBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
		loadingBar.setVisibility(View.GONE);

		// Scales with screen density: 80 px at 320 dpi, so 480 dpi gives 120 px.
		int progressSize = (CommonUtils.getDensityDpi(context) * 80) / 320;
		RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(progressSize, progressSize);
		progressParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoContainer.addView(loadingBar, progressParam);

		videoRow = new LinearLayout(context);
		videoRow.setOrientation(LinearLayout.HORIZONTAL);
		videoRow.setGravity(Gravity.CENTER);

		// Insertion order sets the stacking: top spacer, video row, bottom spacer, with the side
		// spacers around the container inside the row.
		mainLayout.addView(topArea, emptyAreaParamTB);
		videoRow.addView(leftArea, emptyAreaParamLR);
		videoRow.addView(videoContainer, videoLayoutParam);
		videoRow.addView(rightArea, emptyAreaParamLR);
		// The row and the container share one LayoutParams object until updateVideoLayout gives
		// each a new one.
		mainLayout.addView(videoRow, videoLayoutParam);
		mainLayout.addView(bottomArea, emptyAreaParamTB);

		addView(mainLayout, mainParam);
	}

	// --------------------------------------------------------- INITIALIZE (end) --------------------------------------------------------

	// --------------------------------------------------------- TIMER (start) --------------------------------------------------------

	private void setupTimerTask() {
		// Cancels any previous timer. A new task is built only when timerTask is null, which holds
		// on first use and after stopTimer.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			if (timer != null) {
				timer.cancel();
			}
		}

		if (timerTask == null) {
			// Runs on the Timer's background thread every 100 ms. View changes are posted through
			// uiHandler or runOnUiThread rather than made here, except the overlay image refresh
			// and progress calls.
			timerTask = new TimerTask() {
				public void run() {
					/**
					 * 과금 체크 부분.
					 */

					try {
						// Sends the charge request (1900) at most once per ad, the first time the
						// playing position passes chargeTime; the flag is cleared when a new ad
						// response is parsed.
						if (!chargeRequested) {
							/* 과금 여부 체크 */
							if (videoView != null && videoView.getCurrentPosition() > chargeTime && videoView.isPlaying() && adInfo != null) {
								chargeRequested = true;
								if (adInfo.getChargeTag() != null && !adInfo.getChargeTag().equals("")) {
									httpRequester.request(1900, adInfo.getChargeTag() + "&bratanor=A01");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					/**
					 * 스킵 버튼 이미지 업데이트
					 * 스킵버튼 디스플레이
					 */
					if (adInfo.getExtension().getIsAvailable()) {
						if (skipButton != null && skipButton.bitmapProvider != null && skipButton.bitmapProvider.hasUrl()) {
							skipButton.refreshImageViews();
						}
						// Once the position passes the skip show time, message 100 asks the UI
						// thread to show the skip button. skipShown is set only by that handler,
						// which ends the posting.
						if (skipButton != null && !skipShown) {
							try {
								if (videoView != null) {
									if (videoView.isPlaying() && adInfo != null) {
										if (videoView.getCurrentPosition() > adInfo.getExtension().getSkipShowTime()) {
											BratanorLog.logInfo("SKIP BUTTON DISPLAY");
											uiHandler.sendEmptyMessage(100);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					/* 광고 진행 시간 체크 */
					try {
						if (videoView != null && videoView.isPlaying() && adInfo != null) {
							// Quartiles advance strictly 0, 1, 2, 3, so each is reported once and
							// in order. With quartile times 5000, 10000 and 15000 ms, a tick at
							// 5100 sends 1100 and sets 1, a tick at 10100 sends 1200 and sets 2,
							// and a tick at 15100 sends 1300 and sets 3.
							if (quarterState == 0 &&
									videoView.getCurrentPosition() > quarter1Time && videoView.getCurrentPosition() < quarter2Time) {
								// 1/4 진행 시점
								if (adInfo != null) {
									httpRequester.request(1100, adInfo.getQuarterTag(1) + "&bratanor=A01");
								}
								quarterState = 1;
							} else if (quarterState == 1 &&
									videoView.getCurrentPosition() > quarter2Time && videoView.getCurrentPosition() < quarter3Time) {
								// 2/4 진행 시점
								if (adInfo != null) {
									httpRequester.request(1200, adInfo.getQuarterTag(2) + "&bratanor=A01");
								}
								quarterState = 2;
							} else if (quarterState == 2 &&
									videoView.getCurrentPosition() > quarter3Time) {
								// 3/4 진행 시점
								if (adInfo != null) {
									httpRequester.request(1300, adInfo.getQuarterTag(3) + "&bratanor=A01");
								}
								quarterState = 3;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Only visible overlays are updated; the timed button hides when the skip
					// button appears.
					if (timedButton != null && timedButton.getVisibility() == View.VISIBLE) {
						if (videoView != null) timedButton.updateProgress(videoView.getCurrentPosition());
					}

					if (durationButton != null && durationButton.getVisibility() == View.VISIBLE) {
						if (videoView != null) durationButton.updateCountdown(videoView.getCurrentPosition(), videoView.getDuration());
					}

					if (extensionButtons != null && extensionButtons.size() > 0) {
						// Exits the whole tick early, so the removal pass below is not posted
						// either.
						if (videoView == null) return;

						for (int i = 0; i < extensionButtons.size(); i++) {
							try {
								final AdOverlayView mButton = extensionButtons.get(i);

								// enabled false means the button has not yet passed its end
								// offset; a button is shown once its start offset is reached.
								if (mButton.startOffset <= videoView.getCurrentPosition() && mButton.getVisibility() != View.VISIBLE && mButton.enabled == false) {
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mButton.setVisibility(View.VISIBLE);
										}
									});
								}

								// Hiding and marking enabled happen on the UI thread, queued
								// ahead of the removal pass below.
								if (mButton.endOffset <= videoView.getCurrentPosition()) {
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mButton.setVisibility(View.GONE);
											mButton.enabled = true;
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Removal runs on the UI thread, counting down so no element is skipped.
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Runs after the hide runnables queued in the same tick, so
								// buttons that expired in this tick are already flagged when the
								// list is pruned.
								for (int i = extensionButtons.size() - 1; i >= 0; i--) {
									if (extensionButtons.get(i).enabled) extensionButtons.remove(i);
								}
							}
						});
					}
				}
			};
		}
	}

	/**
	 * Only acts if a timer is running. Both the timer and the task are discarded, so a restart
	 * needs setupTimerTask followed by startTimer, as onResume does.
	 */
	private void stopTimer() {
		if (timerRunning) {
			timerRunning = false;
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}

			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
		}
	}

	/**
	 * Schedules the task with no delay and a 100 ms period. It needs a task from setupTimerTask,
	 * and timerRunning stops a second schedule.
	 */
	private void startTimer() {
		if (timerTask != null) {
			if (!timerRunning) {
				timerRunning = true;
				timer = new Timer();
				timer.schedule(timerTask, 0, 100);
			}
		}
	}

	// --------------------------------------------------------- TIMER (end) --------------------------------------------------------

	// --------------------------------------------------------- ETC (start) --------------------------------------------------------

	private String getTrackingParams() {
		// lq is the number of quartiles reported so far and pay is 1 once the charge request has
		// succeeded; after the midpoint with a successful charge this gives "&lq=2&pay=1".
		return "&lq=" + String.valueOf(quarterState) + "&pay=" + (chargeReceived ? "1" : "0");
	}

	/**
	 * Until the URL builder is ready, polls itself every 100 ms through message 3000; the
	 * hasMessages check keeps only one poll pending. Once ready, it clears the session key and
	 * sends request 1700, whose result arrives later in requestListener.
	 */
	private void requestAd() {
		if (!adRequestConfig.isAdInfoReady()) {
			if (!uiHandler.hasMessages(3000)) {
				Message msg = new Message();
				msg.what = 3000;
				uiHandler.sendMessageDelayed(msg, 100);
			}
		} else {
			if (context != null) {
				if (CommonUtils.hasNetworkPermissions(context)) {
					BratanorLog.logInfo(adRequestConfig.buildUrl());
					sessionKey = "";
					httpRequester.request(1700, adRequestConfig.buildUrl() + "&bratanor=A01");
				} else {
					/**
					 * NETWORK 퍼미션을 사용할 수 없을 경우 인터넷 연결 퍼미션 오류로 처리함
					 */
					if (adListener != null) adListener.onAdError("인터넷 연결 퍼미션 오류", sessionKey);
					// Missing network permission ends the attempt at once with an error and
					// returns the ad to idle.
					resetAdState();
				}

				// Cleared right after sending, so callbacks see null until the response is parsed.
				adInfo = null;
			}
		}

	}

	// --------------------------------------------------------- ETC (end) --------------------------------------------------------

	// --------------------------------------------------------- HTTP REQUEST LISTENER (start) --------------------------------------------------------

	HttpRequester.HttpRequestListener requestListener = new HttpRequester.HttpRequestListener() {

		@Override
		public void onError(int responseMessage, int statusCode, String reasonPhase) {
			// Each failed tracking request is reported to the ad's error URL as request 1600, with
			// an ecd code for the event: 21 impression, 20 start, 30/40/50 quartiles, 60 end, 90
			// skip, 70 charge, 80 click. Request 1600 has no case of its own, so a failed error
			// report goes no further.
			BratanorLog.logInfo("onRequestError : " + responseMessage + " / " + statusCode + " / " + reasonPhase);
			switch (responseMessage) {
			case 900: // impression
				if (adInfo != null) httpRequester.request(1600, adInfo.getErrorUrl() + "&ecd=21" + "&bratanor=A01");
				break;
			case 1000: // start
				if (adInfo != null) httpRequester.request(1600, adInfo.getErrorUrl() + "&ecd=20" + "&bratanor=A01");
				break;
			case 1100: // first quartile
				if (adInfo != null) httpRequester.request(1600, adInfo.getErrorUrl() + "&ecd=30" + "&bratanor=A01");
				break;
			case 1200: // midpoint
				if (adInfo != null) httpRequester.request(1600, adInfo.getErrorUrl() + "&ecd=40" + "&bratanor=A01");
				break;
			case 1300: // third quartile
				if (adInfo != null) httpRequester.request(1600, adInfo.getErrorUrl() + "&ecd=50" + "&bratanor=A01");
				break;
			case 1400: // end
				if (adInfo != null) httpRequester.request(1600, adInfo.getErrorUrl() + "&ecd=60" + "&bratanor=A01");
				// A failed end or skip report still gives the host the same callback and reset as
				// success would, so playback always finishes.
				if (adListener != null) adListener.onAdVideoComplete(sessionKey);
				resetAdState();
				break;
			case 1500: // skip
				if (adInfo != null) httpRequester.request(1600, adInfo.getErrorUrl() + "&ecd=90" + "&bratanor=A01");
				if (adListener != null) adListener.onAdSkiped(sessionKey);
				resetAdState();
				break;
			case 1900: // charge
				if (adInfo != null) httpRequester.request(1600, adInfo.getErrorUrl() + "&ecd=70" + "&bratanor=A01");
				break;
			case 2000: // click tracking
				if (adInfo != null) httpRequester.request(1600, adInfo.getErrorUrl() + "&ecd=80" + "&bratanor=A01");
				break;
			case 1700: // ad info
				// statusCode -100 is reported as a connection error and -200 as a parse error.
				// HTTP 204 is reported as no ad, and any other status as a server error; each ends
				// in resetAdState.
				if (statusCode == -100) {
					hideLoading();
					if (adListener != null) adListener.onAdError("인터넷 연결 오류", sessionKey);
					resetAdState();
				} else {
					hideLoading();
					if (adListener != null) {
						if (statusCode == -200) {
							adListener.onAdError("xml 파싱 오류", sessionKey);
							if (adInfo != null) httpRequester.request(1600, adInfo.getErrorUrl() + "&ecd=11" + "&bratanor=A01");
						} else if (statusCode == 204) {
							if (adListener != null) adListener.onAdError("광고 없음", sessionKey);
						} else {
							if (adInfo != null) httpRequester.request(1600, adInfo.getErrorUrl() + "&ecd=10" + "&bratanor=A01");
							adListener.onAdError("서버 연결 오류", sessionKey);
						}
					}
					resetAdState();
				}

				break;
			default:
				break;
			}

		}

		@Override
		public void onSuccess(int responseMessage, HttpResponse response, String result) {
			BratanorLog.logInfo("onRequestSuccess : " + responseMessage);
			switch (responseMessage) {
			/* 광고 응답 시 */
			case 1700:
				BratanorLog.logInfo("Request ad info receive success!!");

				// Charge tracking restarts for each newly received ad.
				chargeRequested = false;
				chargeReceived = false;

				try {
					BratanorLog.logInfo(result);
					AdXmlParser parser = new AdXmlParser(result);
					adInfo = parser.createAdInfos();
					// An ad counts as absent when its id is null, empty or "-1"; that is reported
					// as no ad rather than a parse error.
					if (adInfo != null && !adInfo.isParsingProblemOccured()) {
						if (adInfo != null) {
							String adId = adInfo.getAdId();
							if (adId == null || adId.equals("-1") || adId.equals("")) {
								if (adListener != null) adListener.onAdError("광고 없음", sessionKey);
								resetAdState();
								hideLoading();
								return;
							}
						}
						sessionKey = adInfo.getSessionKey();
						// State 0 means loaded: startAd is now accepted and initAd is refused
						// until a reset.
						adState = 0;

						if (adListener != null) adListener.onAdLoaded(sessionKey);

						// Button images load before the buttons are built; overlays exist only
						// when the extension block is available.
						if (adInfo.getExtension().getExtensionBitmap().hasUrl()) adInfo.getExtension().getExtensionBitmap().loadBitmaps(context);

						if (adInfo.getExtension().getIsAvailable()) {
							addExtensionButtons(adInfo.getExtension().getExtensionInfo(), adInfo.getExtension().getExtensionBitmap());
						}
					} else {
						hideLoading();
						if (adListener != null) adListener.onAdError("광고 수신 오류", sessionKey);
						resetAdState();
					}
				} catch (Exception e) {
					if (adListener != null) {
						adListener.onAdError("SDK 오류", sessionKey);
					}
					resetAdState();
				}
				break;
			case 900:
				// Success of the impression request, not the first frame itself, is what triggers
				// onAdVideoStarted.
				if (adListener != null) adListener.onAdVideoStarted(sessionKey);
				break;
			case 1100:
				if (adListener != null) adListener.onAdVideoFirstQuartile(sessionKey);
				break;
			case 1200:
				if (adListener != null) adListener.onAdVideoMidpoint(sessionKey);
				break;
			case 1300:
				if (adListener != null) adListener.onAdVideoThirdQuartile(sessionKey);
				break;
			case 1400:
				if (adListener != null) adListener.onAdVideoComplete(sessionKey);
				resetAdState();
				break;
			case 1900:
				// Sets pay=1 in later click-tracking parameters.
				chargeReceived = true;
				if (adListener != null) adListener.onAdVideoProgress(sessionKey);
				break;
			case 1500:
				if (adListener != null) adListener.onAdSkiped(sessionKey);
				resetAdState();
				break;
			default:
				break;
			}
		}
	};

	// --------------------------------------------------------- HTTP REQUEST LISTENER (end) --------------------------------------------------------

	// --------------------------------------------------------- VIDEO ACTIONS (start) --------------------------------------------------------

	private void prepareVideo() {
		// Needs both a parsed ad and a player. It shows the view, sets the media path, arms the
		// playback timeout and installs a prepared callback that lays out and starts the video.
		// The same method runs again from onResume when a pause came before the first frame.
		BratanorLog.logInfo("prepareVideo");
		if (adInfo == null || videoView == null) {
			if (adListener != null) adListener.onAdError("기타 오류", sessionKey);
			resetAdState();
			return;
		}

		try {
			setVisibility(View.VISIBLE);

			mediaController = new MediaController(context);
			mediaController.setAnchorView(videoView);

			if (videoView != null) {
				videoView.setVisibility(View.VISIBLE);
				// A null media URL ends the attempt with an error instead of handing the player a
				// null path.
				if (adInfo.getMediaFileUrl() == null) {
					if (adListener != null) adListener.onAdError("기타 오류", sessionKey);
					resetAdState();
				} else {
					videoView.setVideoPath(adInfo.getMediaFileUrl());
					videoView.requestFocus();

					timeoutHandler.removeMessages(103);
					Message msg = new Message();
					msg.what = 103;
					// If no frame has played within videoTimeout ms (10000 by default),
					// timeoutHandler reports a delay error and resets; onProgress removes this
					// message on the first frame.
					timeoutHandler.sendMessageDelayed(msg, videoTimeout);

					videoView.setPreparedCallback(new VideoPlayer.PreparedCallback() {

						@Override
						public void onReady(MediaPlayer mp) {
							BratanorLog.logInfo("onPrepared");
							if (adInfo == null) {
								if (adListener != null) adListener.onAdError("기타 오류", sessionKey);
								resetAdState();
							} else {
								uiHandler.removeMessages(1000);
								Message msg = new Message();
								msg.what = 1000;
								// The loading bar appears only if the first frame takes longer
								// than 500 ms, since hideLoading in onProgress cancels message
								// 1000.
								uiHandler.sendMessageDelayed(msg, 500);
								// The task must exist before start() so that startTimer in
								// onProgress has something to schedule.
								setupTimerTask();

								if (mp != null) {
									BratanorLog.logDebug("media width : " + mp.getVideoWidth() + ", media height : " + mp.getVideoHeight());
									BratanorLog.logDebug("greatest common measure : " + CommonUtils.gcd(mp.getVideoWidth(), mp.getVideoHeight()));
									if (CommonUtils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
										orientation = Configuration.ORIENTATION_PORTRAIT;
										videoView.setOrientation(orientation);
										// Stored parent sizes are passed only once onSizeChanged
										// has recorded them for this orientation.
										if (portraitWidth > 0 && portraitHeight > 0) videoView.setParentViewSize(orientation, portraitWidth, portraitHeight);
									} else {
										orientation = Configuration.ORIENTATION_LANDSCAPE;
										videoView.setOrientation(orientation);
										if (landscapeWidth > 0 && landscapeHeight > 0) videoView.setParentViewSize(orientation, landscapeWidth, landscapeHeight);
									}
									updateVideoLayout();
									int duration = mp.getDuration();

									try {
										// Keeps the charge point at least 500 ms before the end.
										// With a duration of 30000 and a charge time of 15000,
										// 15000 + 500 < 30000, so 15000 is used; a charge time of
										// 29800 fails the test, and 29500 is used.
										if (adInfo !=null && adInfo.getChargeTime() + 500 < duration) {
											chargeTime = adInfo.getChargeTime();
										} else chargeTime = duration - 500;
										BratanorLog.logInfo("Duration : " + duration + ", chargetime : " + chargeTime + " / real chargetime : " + adInfo.getChargeTime());
									} catch (NumberFormatException e) {
										chargeTime = adInfo.getChargeTime() - 1000;
									}
									// The quartile state restarts for every prepared playback,
									// including one that restarts after a pause.
									quarterState = 0;

									if (adInfo != null) {
										quarter1Time = adInfo.getQuarterTime(1);
										quarter2Time = adInfo.getQuarterTime(2);
										quarter3Time = adInfo.getQuarterTime(3);
									}

									videoView.start();
								} else {
									if (adListener != null) adListener.onAdError("기타 오류", sessionKey);
									resetAdState();
								}
							}
						}

					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (adListener != null) adListener.onAdError("기타 오류", sessionKey);
			resetAdState();
		}
	}

	// --------------------------------------------------------- VIDEO ACTIONS (end) --------------------------------------------------------

	// --------------------------------------------------------- UI MESSAGE HANDLER (start) --------------------------------------------------------

	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler binds to the looper of the thread that constructs the view,
			// normally the UI thread, so messages posted from the timer thread run there. Codes:
			// 103 reset views, 1000 show loading, 3000 request poll, 100 show skip, 2000 remove
			// views.
			switch (msg.what) {
			case 103: // reset views
				resetViews();
				break;
			case 1000: // show loading
				showLoading();
				break;
			case 3000: // request ad
				requestAd();
				break;
			case 100: // skip button
				/**
				 * 스킵버튼 노출시 TIMED BUTTON 을 숨긴다.
				 */
				if (adInfo.getExtension().getIsAvailable()) {
					if (skipButton != null) skipButton.setVisibility(View.VISIBLE);
					if (timedButton != null) timedButton.setVisibility(View.GONE);
					if (adListener != null) adListener.onAdSkippableStateChange(sessionKey);
				}
				// Set even when the extension block is unavailable, which stops the timer's
				// posting. onResume also reads it to apply skipdisplaystop.
				skipShown = true;
				break;
			case 2000: // destroy
				try {
					// Posted from onDestroy so the view tree is cleared on the UI thread.
					removeAllViews();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	// --------------------------------------------------------- UI MESSAGE HANDLER (end) --------------------------------------------------------

	// --------------------------------------------------------- TIMEOUT MESSAGE HANDLER (start) --------------------------------------------------------

	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A separate handler, so removing its 103 timeout never cancels uiHandler's 103 view
			// reset, and the reverse.
			if (msg.what == 103) {
				BratanorLog.logInfo("AD_FINISH_AD_REQUEST_TIMEOUT");
				// playback has already started, so the timeout is ignored
				if (videoView != null && videoView.getCurrentPosition() > 0) {

					BratanorLog.logInfo("AD_FINISH_AD_REQUEST_TIMEOUT / " + " getCurrentPosition = " + videoView.getCurrentPosition());
				} else {
					if (videoView != null) {
						// Dropping the prepared callback keeps a late preparation from starting
						// playback after the error.
						videoView.setPreparedCallback(null);
					}

					if (adListener != null) {
						adListener.onAdError("동영상 수신 지연", sessionKey);
					}

					resetAdState();
				}
			}
		}
	};

	// --------------------------------------------------------- TIMEOUT MESSAGE HANDLER (end) --------------------------------------------------------

	// --------------------------------------------------------- VIEW ACTIONS (start) --------------------------------------------------------

	private void showLoading() {
		// Also cancels any delayed show-loading message, so it cannot fire after an immediate
		// call.
		uiHandler.removeMessages(1000);
		setViewsClickable(false);
		if (loadingBar != null) {
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		uiHandler.removeMessages(1000);
		setViewsClickable(true);
		if (loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancels pending polls, loading and timeout messages and posts the view reset to the UI
	 * thread. It then stops the timer, clears the per-ad flags and returns adState to 1.
	 * quarterState and the charge flags are not reset here; they are reset in the prepared
	 * callback and on a new ad response.
	 */
	private void resetAdState() {
		BratanorLog.logInfo("InitializeVideoView!!!!!!!!!!!!!!!!!!!!!!!");

		uiHandler.removeMessages(3000);
		uiHandler.removeMessages(1000);
		timeoutHandler.removeMessages(103);
		// Posted rather than called directly, so view removal happens on the UI thread even when
		// the reset starts elsewhere.
		uiHandler.sendEmptyMessage(103);

		setViewsClickable(false);
		stopTimer();
		isOnPauseCalled = false;
		resumeOnPlay = false;
		skipDisplayStop = false;

		// The player is reset but kept for the next ad; only onDestroy releases it.
		if (videoView != null) videoView.resetPlayer();

		videoPlaying = false;
		startSent = false;
		impressionSent = false;
		skipShown = false;

		adState = 1;
	}

	/**
	 * Detaches every overlay from the container and forgets it, so the next ad builds a fresh set.
	 * It then hides the whole ad view with INVISIBLE, which keeps its layout space.
	 */
	private void resetViews() {
		BratanorLog.logInfo("-------- Reset views state");
		if (loadingBar != null) loadingBar.setVisibility(View.GONE);
		if (videoView != null) videoView.setVisibility(View.GONE);
		if (skipButton != null) {
			skipButton.setVisibility(View.GONE);
			// The buttons were added to videoContainer, so they are detached from it here.
			videoContainer.removeView(skipButton);
			skipButton = null;
		}
		if (timedButton != null) {
			timedButton.setVisibility(View.GONE);
			videoContainer.removeView(timedButton);
			timedButton = null;
		}
		if (durationButton != null) {
			durationButton.setVisibility(View.GONE);
			videoContainer.removeView(durationButton);
			durationButton = null;
		}
		if (floatingButton != null) {
			floatingButton.setVisibility(View.GONE);
			videoContainer.removeView(floatingButton);
			floatingButton = null;
		}
		if (extensionButtons != null && extensionButtons.size() > 0) {
			for (int i = 0; i < extensionButtons.size(); i++) {
				if (extensionButtons.get(i) != null) {
					extensionButtons.get(i).setVisibility(View.GONE);
					videoContainer.removeView(extensionButtons.get(i));
				}
			}
			extensionButtons.clear();
		}
		setVisibility(View.INVISIBLE);
		hideLoading();

		invalidate();
	}

	// --------------------------------------------------------- VIEW ACTIONS (end) --------------------------------------------------------

	// --------------------------------------------------------- API (start) --------------------------------------------------------

	private int getVideoPosition() {
		return (videoView != null ? videoView.getCurrentPosition() : -1);
	}

	/**
	 * Accepted only in idle state 1; a call while requested or loaded is logged and ignored. The
	 * listener is replaced before any validation, so configuration errors reach the new listener.
	 */
	public void initAd(String jsonString, BratanorVideoAdListener bratanorVideoAdListener) {
		if (adState == 2 || adState == 0) {
			BratanorLog.logError("BratanorVideoAd Loading...");
			return;
		}

		this.adListener = bratanorVideoAdListener;

		JSONObject mJson;
		try {
			mJson = new JSONObject(jsonString);
			// An empty object such as {} is reported the same way as malformed JSON.
			if (mJson == null || mJson.length() < 1) {
				if (adListener != null) adListener.onAdError("JSON 파싱 오류", sessionKey);
				resetAdState();
				return;
			}
		} catch (JSONException e) {
			if (adListener != null) adListener.onAdError("JSON 파싱 오류", sessionKey);
			resetAdState();
			return;
		}
		String adslotid = getJsonString(mJson, "adslotid");
		String userdata = getJsonString(mJson, "userdata");
		String category = getJsonString(mJson, "category");
		String age = getJsonString(mJson, "age");
		String gender = getJsonString(mJson, "gender");

		if (!getJsonString(mJson, "videotimeout").equals("")) {
			// videotimeout, when present, must be integer text in milliseconds, for example
			// "5000"; when absent it returns to 10000 for this request.
			videoTimeout = Integer.parseInt(getJsonString(mJson, "videotimeout"));
		} else videoTimeout = 10000;

		if (!getJsonString(mJson, "resumetoplay").equals("")) {
			// Boolean.parseBoolean gives true only for "true" in any letter case; any other text
			// gives false.
			resumeOnPlay = Boolean.parseBoolean(getJsonString(mJson, "resumetoplay"));
		} else resumeOnPlay = false;

		if (!getJsonString(mJson, "skipdisplaystop").equals("")) {
			skipDisplayStop = Boolean.parseBoolean(getJsonString(mJson, "skipdisplaystop"));
		} else skipDisplayStop = false;

		if (!getJsonString(mJson, "requesttimeout").equals("")) {
			// Applied through the static HttpConfig setter only when given; when omitted, the
			// current setting is left unchanged.
			HttpConfig.setTimeout(Integer.parseInt(getJsonString(mJson, "requesttimeout")));
		}

		String protocol = getJsonString(mJson, "protocol");
		String host = getJsonString(mJson, "host");
		String path = getJsonString(mJson, "path");

		// adslotid is the only required key; without it the request is not sent.
		if (adslotid == null || adslotid.equals("")) {
			if (adListener != null) adListener.onAdError("adslotid 오류", sessionKey);
			resetAdState();
		} else {
			adRequestConfig.setEndpoint(protocol, host, path);
			adRequestConfig.setAdSlot(adslotid, userdata, category, age, gender);
			// Marked as requested before requestAd, so initAd calls made during the readiness
			// polling are refused.
			adState = 2;
			requestAd();
		}
	}

	public boolean isBratanorAdPlaying() {
		// True from the first played frame until the end, an error, a reset or onDestroy.
		return videoPlaying;
	}

	public void onConfigurationChanged() {
		if (videoView != null) {
			// Only refreshes the player's drawable state; re-layout for a new orientation comes
			// through onSizeChanged.
			videoView.refreshDrawableState();
		}
	}

	/**
	 * Unregisters the phone listeners, stops the timer and player, cancels HTTP work and drops the
	 * listener. adRequestConfig and httpRequester become null, so the instance cannot request
	 * another ad afterwards.
	 */
	public void onDestroy() {
		uiHandler.removeMessages(3000);
		uiHandler.removeMessages(1000);
		timeoutHandler.removeMessages(103);

		if (CommonUtils.hasPhoneStatePermission(context)) {
			TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			tManager.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
		}

		adRequestConfig = null;

		stopTimer();

		if (videoView != null) {
			try {
				if (videoView.isPlaying()) {
					videoView.pause();
					videoView.stop();
				}

				videoView.resetPlayer();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		videoPlaying = false;

		if (videoView != null) {
			videoView.release();
			videoView = null;
		}

		httpRequester.cancelAll();
		httpRequester = null;

		adListener = null;
		// View removal is posted to uiHandler, which is still live after the fields are cleared.
		uiHandler.sendEmptyMessage(2000);

		System.gc();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// While the video plays, each draw rebuilds every overlay's layout from the container's
		// current size, so the buttons follow re-centring and rotation.
		if (videoContainer != null && videoPlaying) {
			if (skipButton != null) skipButton.setLayoutParams(skipButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
			if (timedButton != null) timedButton.setLayoutParams(timedButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
			if (floatingButton != null) floatingButton.setLayoutParams(floatingButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
			if (durationButton != null) durationButton.setLayoutParams(durationButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));

			if (extensionButtons != null && extensionButtons.size() > 0) {
				for (int i = 0; i < extensionButtons.size(); i++) {
					if (extensionButtons.get(i) != null) extensionButtons.get(i).setLayoutParams(
							extensionButtons.get(i).buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
				}

			}

		}

	}

	/**
	 * Called by the host or on an incoming call. It records the pause, disables clicks, drops the
	 * pending request poll and the playback timeout, and stops the timer. A playing video is only
	 * paused; a video still preparing is stopped and its prepared callback removed, so it cannot
	 * start while paused.
	 */
	public void onPause() {
		isOnPauseCalled = true;
		setViewsClickable(false);
		uiHandler.removeMessages(3000);
		timeoutHandler.removeMessages(103);
		stopTimer();
		if (videoPlaying) {
			if (videoView != null) {
				// Pauses only in player state 3, the state the end callback treats as playing.
				if (videoView.getState() == 3) videoView.pause();
			}
		} else {
			if (videoView != null) {
				videoView.stop();
				videoView.setPreparedCallback(null);
			}
		}
	}

	/**
	 * Acts only after onPause. For a playing ad: with resumetoplay false it reports a stop and
	 * resets; with resumetoplay true it resumes, unless skipdisplaystop is true and the skip
	 * button has appeared, which also reports a stop. For example, resumetoplay=true,
	 * skipdisplaystop=true with the skip shown gives onAdStoped.
	 */
	public void onResume() {
		BratanorLog.logInfo("onResume BratanorVideoAd");
		if (isOnPauseCalled) {
			BratanorLog.logInfo("mIsOnPauseCalled : " + resumeOnPlay + " / " + skipDisplayStop + " / " + videoPlaying + " / " + skipShown);
			// If the ad was not yet playing when paused, its stopped preparation starts over.
			if (videoPlaying) {
				if (resumeOnPlay) {
					// A single & on two booleans evaluates both operands and gives the same result
					// as &&.
					if (skipDisplayStop & skipShown) {
						if (adListener != null) adListener.onAdStoped(sessionKey);
						resetAdState();
					} else {
						if (videoView != null) videoView.resume();
						// stopTimer discarded the task, so a new one is built before restarting.
						setupTimerTask();
						startTimer();
						isOnPauseCalled = false;
						setViewsClickable(true);
					}
				} else {
					if (adListener != null) adListener.onAdStoped(sessionKey);
					resetAdState();
				}
			} else if (adState == 0) {
				isOnPauseCalled = false;
				prepareVideo();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		BratanorLog.logDebug("====================on size changed=============================");
		// A size report of exactly 2560 by 960 arriving from zero is ignored; super is not called
		// and no sizes are recorded.
		if (w == 2560 && h == 960 && oldw == 0 && oldh == 0) {
			BratanorLog.logError("onSizeChanged height fail");
			return;
		} else super.onSizeChanged(w, h, oldw, oldh);

		BratanorLog.logDebug("w : " + w + ", h : " + h + ", oldw : " + oldw + ", oldh : " + oldh);

		// Acts only when the width changes. The first size seen in each orientation is stored once
		// and kept, while the player always receives the current w and h.
		if (videoView != null && oldw != w) {
			if (CommonUtils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
				videoView.setOrientation(orientation);
				/* 세로일때 */
				if (portraitWidth == -1 && portraitHeight == -1) {
					portraitWidth = w;
					portraitHeight = h;
				}
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
				videoView.setOrientation(orientation);
				if (landscapeWidth == -1 && landscapeHeight == -1) {
					landscapeWidth = w;
					landscapeHeight = h;
				}
			}

			videoView.setParentViewSize(orientation, w, h);
			updateVideoLayout();
		} else {
			BratanorLog.logError("Wrong case!!! old width can not same as current width.");
		}
	}

	public void setVolume(int volume) {
		if (videoView != null) {
			// Maps 0-100 to 0.0-1.0, so 50 becomes 0.5; values outside that range are passed on
			// unclamped.
			float vol = (float) volume / (float) 100;
			videoView.setVolume(vol);
		}
	}

	public void startAd() {
		// Acts only in the loaded state 0; otherwise the call is ignored.
		if (adState == 0) {
			if (videoView != null) {
				videoView.setVisibility(View.VISIBLE);
				uiHandler.removeMessages(1000);
				Message msg = new Message();
				msg.what = 1000;
				// Shows the loading bar after 500 ms unless the first frame arrives sooner.
				uiHandler.sendMessageDelayed(msg, 500);
			}
			prepareVideo();
		}
	}

	public void stopAd() {
		// Resets without calling any host listener method; the prepared callback is removed
		// afterwards so a preparation still in progress cannot start playback.
		resetAdState();
		if (videoView != null) videoView.setPreparedCallback(null);
	}

	// --------------------------------------------------------- API (end) --------------------------------------------------------

}
