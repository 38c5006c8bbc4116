/*
 * Runs a live chat screen for one artist's communicate feed. While the screen is started, a
 * Handler loop polls the message list every 5 seconds, but it only fetches while the screen is
 * also resumed. Fetched messages are merged into the RecyclerView adapter, and a "+n" badge counts
 * messages that arrive below the visible area. Outgoing messages appear at once as placeholders
 * with temporary IDs, and the server reply later gives them their real ID or marks them failed.
 * The lifecycle callbacks register and unregister the device's push registration ID, and onCreate
 * must build the views before onStart uses the adapter and layout manager.
 */
package io.bluemoon.activity.communicate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.recyclerview.LastItemVisibleListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.userpage.UserPageActivity;
import io.bluemoon.base.FandomBaseActivityForShare;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dto.CommunicateDTO;
import io.bluemoon.db.dto.ReportDTO;
import io.bluemoon.dialog.Fm_Dlg_Default;
import io.bluemoon.dialog.Fm_Dlg_Default.DlgYesNoListener;
import io.bluemoon.dialog.Fm_Dlg_Listview;
import io.bluemoon.gcm.GCMRegisterHelper;
import io.bluemoon.helper.InsertReport;
import io.bluemoon.helper.OnCommonCompleteListener;
import io.bluemoon.helper.RequestDataHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.L;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class CommunicateActivity extends FandomBaseActivityForShare implements OnClickListener, Fm_Dlg_Listview.DlgOnItemClickListener{
	/**
	 * True between onResume and onPause; the poll loop only fetches while this is set.
	 */
	public static boolean isLive = false;
	/**
	 * True between onStart and onStop; the poll loop only reschedules itself while this is set, so
	 * clearing it ends the loop at its next tick.
	 */
	public static boolean isStart = false;
	/**
	 * Each outgoing message takes this value as its placeholder ID, and the value is then
	 * incremented. The server reply echoes it as "tempCommunicateID" so the placeholder can be
	 * found again.
	 */
	private static long tempCommunicateID = 9223372036854675807L; 
	
	/**
	 * Set in onPause. While true, startParse places the new-line marker at the first fetched
	 * message sent after the stored last read time.
	 */
	public static boolean VIEW_CHANGER = false;
	
	private RelativeLayout rlCommunicate;
	private EditText etCommunicate;

	private TextView tvTextLength;
	
	private Button butCommunicate;

	/**
	 * Set when the input box is tapped and consumed by the focus listener, so the keyboard opens
	 * only for focus that came from a tap.
	 */
	private boolean isEtCall = false;
	
	private TextView tvTitle;
	private TextView tvPreviewCount;
	private TextView tvUserCount;
	private ProgressBar pbLoading;
	private SwipeRefreshLayout swipeLayout;
	
	private RecyclerView lvCommunicate;
	private CommunicateAdapter lvCommunicateAdapter;
	
	/**
	 * These three fields are volatile because the user-count animation thread reads and steps them
	 * while the UI thread sets currUserCount.
	 */
	private volatile long prevUserCount = 0;
	private volatile long currUserCount = 0;
	private volatile boolean isUserCountAnimating = false;

	/**
	 * Number of merged messages that landed below the visible area. It is reset when the last item
	 * becomes visible or the badge is tapped.
	 */
	private int unreadCount = 0;

	
	/**
	 * Timestamps of send attempts, used by checkIsSpam to count recent sends.
	 */
	private ArrayList<Long> communicateTime = new ArrayList<>();

	private LinearLayoutManager layoutManager;

	public CommunicateActivity() {
		super(R.layout.activity_communicate, R.id.flMain);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the screen on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initViews();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Handles a pushed message delivered as the "CommunicateDTO" extra. The message is merged
		// only when the list is empty or its ID is not below the last item's ID. If the user is
		// scrolled up it bumps the badge, otherwise the list scrolls down.
		super.onNewIntent(intent);

		if (intent.getExtras() != null) {
			CommunicateDTO dto = (CommunicateDTO) intent.getExtras().get("CommunicateDTO");
			if (dto != null) {
				if (lvCommunicateAdapter.getItemCount() <= 0 || lvCommunicateAdapter.getItem(lvCommunicateAdapter.getItemCount() - 1).communicateID <= dto.communicateID) {
					lvCommunicateAdapter.merge(dto);
					lvCommunicateAdapter.notifyDataSetChanged();

					int lastPosition = layoutManager.findLastVisibleItemPosition();
					// The +1 counts the item just merged, and the -2 lets the user sit up to two
					// items short of the end and still count as at the bottom. Example: last
					// visible 10, 20 items gives 11 < 18, so the unread count goes up.
					int revisionLastPosition = lastPosition + 1;
					int count = lvCommunicateAdapter.getItemCount() - 2;

					if (revisionLastPosition < count) {
						unreadCount++;
						tvPreviewCount.setVisibility(View.VISIBLE);
						tvPreviewCount.setText("+" + unreadCount);
					} else {
						smoothScrollToBottom();
					}
				}
			}
		}
	}


	private void smoothScrollToBottom() {
		lvCommunicate.smoothScrollToPosition(lvCommunicate.getBottom());
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		setTitle(R.string.communicate);
		// Registers for the feed with no retries each time the screen resumes.
		registerToCommunicate(true, 0);
		isLive = true;
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Unregisters, then saves the current GMT time as "LastReadTime". startParse reads this
		// value back to decide where the new-line marker goes.
		registerToCommunicate(false, 0);
		isLive = false;

		String greenwichtime_str = DateUtil.getTodayAtGMT("yyyy-MM-dd HH:mm:ss");
		long lastReadTime = DateUtil.getTimeStamp(greenwichtime_str);

		CommonUtil.setSharedPreferences(getApplicationContext(), "LastReadTime", lastReadTime);

		VIEW_CHANGER = true;

		// Clears the marker so the next fetch can place it afresh.
		CommunicateAdapter.setNewLinePosition(-1);


		
		super.onPause();
	}

	@Override
	public void onStart() {
		// Registers with up to 5 retries and does a full refresh that scrolls to the bottom. It
		// then starts the 5-second poll; the hasMessages check keeps a quick stop and start from
		// queuing a second loop.
		registerToCommunicate(true, 5);
		startParse(false, true, true);
		isStart = true;
		if (!handler.hasMessages(1000)) {
			handler.sendEmptyMessageDelayed(1000, 5000);
		}

		// After 500 ms, if the user is still near the top (last visible position below 10), jumps
		// to the last item so the first load opens at the newest messages.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (layoutManager.findLastVisibleItemPosition() < 10) {
					lvCommunicate.scrollToPosition((lvCommunicateAdapter.getItemCount() - 1));
				}
			}
		}, 500);
		super.onStart();
	}

	/**
	 * Message 1000 drives the poll loop. The handler also carries UI work posted from background
	 * threads.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1000:
					if (isLive) {
						// Each tick renews the registration without retries and fetches new
						// messages without clearing or forcing a scroll.
						registerToCommunicate(true, 0);
						startParse(false, false, false);
					}
					if (isStart) {
						sendEmptyMessageDelayed(1000, 5000);
					}
					break;
			}
		};
	};

	@Override
	public void onStop() {
		registerToCommunicate(false, 5);
		isStart = false;
		super.onStop();
	}

	@SuppressLint("DefaultLocale")
	private void initViews(){
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		tvPreviewCount = (TextView) findViewById(R.id.tvPreviewCount);
		tvPreviewCount.setVisibility(View.GONE);
		// Tapping the badge clears it and scrolls to the newest message. If more than 50 items
		// separate the view from the end, it first jumps to 50 before the end so the smooth scroll
		// stays short. Example: 300 items, last visible 100, so it jumps to 250 and then scrolls
		// smoothly.
		tvPreviewCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				unreadCount = 0;
				tvPreviewCount.setVisibility(View.GONE);

				int lastVisblePos = layoutManager.findLastVisibleItemPosition();
				int lastPos = lvCommunicateAdapter.getItemCount();

				if (lastPos - lastVisblePos > 50) {
					lvCommunicate.scrollToPosition(lastPos - 50);
				}
				smoothScrollToBottom();
			}
		});
		tvUserCount = (TextView) findViewById(R.id.tvUserCount);

		layoutManager = new LinearLayoutManager(this);

        lvCommunicate = (RecyclerView) findViewById(R.id.lvCommunicate);

		lvCommunicate.setLayoutManager(layoutManager);


		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
		// Pull-to-refresh calls startParse with isBack set, which loads messages older than the
		// first item and prepends them.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {		
			@Override
			public void onRefresh() {
				startParse(true, false, false);
			}
		});
		
		lvCommunicateAdapter = new CommunicateAdapter(CommunicateActivity.this);
		lvCommunicate.setAdapter(lvCommunicateAdapter);



        // Reaching the last item counts as reading everything, so the badge is cleared.
        lvCommunicate.addOnScrollListener(new LastItemVisibleListener(lvCommunicate) {
            @Override
            public void onLastItemVisible() {
                unreadCount = 0;
                tvPreviewCount.setVisibility(View.GONE);
            }
        });

		
		//작성부분
		rlCommunicate = (RelativeLayout) findViewById(R.id.rlCommunicate);
		
		butCommunicate = (Button) rlCommunicate.findViewById(R.id.butCommunicate);
		butCommunicate.setOnClickListener(this);
		
		tvTextLength = (TextView) rlCommunicate.findViewById(R.id.tvTextLength);
		
		etCommunicate = (EditText) rlCommunicate.findViewById(R.id.etCommunicate);
		// Caps input at 200 characters, the same limit the counter shows.
		etCommunicate.setFilters(new InputFilter[]{new LengthFilter(200)});
		etCommunicate.setOnClickListener(this);
		etCommunicate.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Opens the keyboard and, 100 ms later, asks the list to scroll to the largest
				// position so the newest messages stay in view above it.
				if(hasFocus && isEtCall) {
					isEtCall = false;
					CommonUtil.showKeyboard(CommunicateActivity.this, etCommunicate);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							lvCommunicate.scrollToPosition(Integer.MAX_VALUE);
						}
					}, 100);
					
				}
			}
		});
		etCommunicate.addTextChangedListener(new TextWatcher() {
		
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					// Empty text hides the counter and disables sending. Sending clears the text,
					// so this branch also runs after each send.
					if(s.length() == 0) {
						tvTextLength.setVisibility(View.GONE);
						butCommunicate.setEnabled(false);
					} else {
						// The send button is enabled only on the change from empty, while the
						// counter is still hidden.
						if(!tvTextLength.isShown()) {
							tvTextLength.setVisibility(View.VISIBLE);
							butCommunicate.setEnabled(true);
						}
						
						// Shows "length / 200" in two colours.
						String length = String.format("<font color='#33B5E5'>%d</font>" +
								"<font color='#9a9a9a'> / %d</font>", s.length(), 200);
						tvTextLength.setText(Html.fromHtml(length));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}
		
				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		
	}

	/**
	 * Returns true while a 5-minute block stored under "SPAM_COMMUNICATE" is still running.
	 * Otherwise it records this attempt. Once more than 15 are held, it drops those older than 30
	 * seconds, and if more than 15 remain it starts a new block and returns true. Example: a 16th
	 * send within 30 seconds is refused and blocks sending for 5 minutes. The constants read the
	 * timestamps as milliseconds.
	 */
	private boolean checkIsSpam() {
		boolean isSpam = false;
		Long spam = CommonUtil.getSharedPreferences(this, "SPAM_COMMUNICATE", (long)0);
		Long now = DateUtil.getTimeStamp();
		if (spam == 0 || ((now - spam) >= 5 * 60 * 1000)) {
			communicateTime.add(DateUtil.getTimeStamp());

			if (communicateTime.size() > 15) {

				Long standard = DateUtil.getTimeStamp() - 30 * 1000;
				Long time;

				Iterator<Long> i = communicateTime.iterator();
				while (i.hasNext()) {
					time = i.next();
					if (time < standard) {
						i.remove();
					}
				}

				if (communicateTime.size() > 15) {
					isSpam = true;
					CommonUtil.setSharedPreferences(this, "SPAM_COMMUNICATE", DateUtil.getTimeStamp());
				}
			}
		} else {
			// still inside the restriction period
			isSpam = true;
		}

		return isSpam;
	}

	/**
	 * Set by showUserMenu and read by the dialog item handler and its yes callbacks.
	 */
	private CommunicateDTO selectedDTO;
	/**
	 * Opens the user action list titled with the sender's name. The choice comes back through
	 * onDlgLvItemClick.
	 */
	public void showUserMenu(CommunicateDTO dto) {
		this.selectedDTO = dto;
		Fm_Dlg_Listview dialog = new Fm_Dlg_Listview.Builder(this, dto.senderName)
				.setAdapter(new AdapDlgCommunicate(this))
				.setDlgOnItemClickListener(this).build();
		
		dialog.show(getSupportFragmentManager(), "listView");
	}

	@Override
	public void onDlgLvItemClick(AdapterView<?> parent, View v,
			int rawPosition, long id, final DialogFragment dialogFragment) {
		
		// Items are identified by an id equal to a string resource. Nothing happens unless the
		// login check passes.
		if (MainUserCtrl.getInstance().logonCheck(this)) {
			dialogFragment.dismiss();
			
			if(id == R.string.UserPage) {
				UserPageActivity.startUserPage(this, selectedDTO.senderDBID, selectedDTO.senderImgUrl, selectedDTO.senderName, true, getArtistID());
			} else if (id == R.string.userBlock) {
				DialogUtil.getInstance().showYesNoDialog(this, R.string.userBlock, R.string.hidePostGuide, true, new DlgYesNoListener() {
					@Override
					public void OnClick_Yes(Fm_Dlg_Default dlg) {
						// Refreshes the list after blocking so the adapter can redraw with the
						// block applied.
						CommonUtil.userBlock(CommunicateActivity.this, selectedDTO.senderDBID, selectedDTO.senderName);
						lvCommunicateAdapter.notifyDataSetChanged();
					}
					@Override
					public void OnClick_No(Fm_Dlg_Default dlg) {}
				});
			} else if (id == R.string.report) {
				String reportGuide = getString(R.string.reportGuide, selectedDTO.senderName);
				DialogUtil.getInstance().showYesNoDialog(this, R.string.report, reportGuide, true, new DlgYesNoListener() {
					@Override
					public void OnClick_Yes(Fm_Dlg_Default dlg) {
						reportCommunicate(selectedDTO.senderDBID);
					}
					@Override
					public void OnClick_No(Fm_Dlg_Default dlg) {}
				});
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Sending is optimistic. The button is disabled and the input cleared, and a placeholder
		// with status 2 and a temporary ID is merged before the request goes out. Any exception in
		// this path is only logged.
		if (viewId == R.id.butCommunicate) {
			try {
			if(MainUserCtrl.getInstance().logonCheck(this)) {

				boolean isSpam = checkIsSpam();

				if (isSpam) {

					// Matches the 5-minute block in checkIsSpam.
					final int mins = 5;
					String msg = getString(R.string.communicateSpam, mins);
					ViewUtil.showDevilUserNotiToast_Formatted(this, msg);
				} else {
					butCommunicate.setEnabled(false);
					CommunicateDTO communicateDTO = new CommunicateDTO();
					communicateDTO.communicateID = tempCommunicateID++;
					communicateDTO.artistID = getArtistID();
					communicateDTO.content = etCommunicate.getText().toString();
					communicateDTO.senderDBID = MainUserCtrl.getInstance().userInfo.userIndex;
					communicateDTO.senderName = MainUserCtrl.getInstance().userInfo.name;
					communicateDTO.senderImgUrl = MainUserCtrl.getInstance().userInfo.imgUrl;
					communicateDTO.status = 2;

					communicateDTO.countryCode = LocaleUtil.getLanguageCode().name();

					etCommunicate.setText("");

					lvCommunicateAdapter.merge(communicateDTO);
					lvCommunicateAdapter.notifyDataSetChanged();

					communicate(communicateDTO);
				}
			}
			} catch (Exception e) {
				L.p("[Communicate Error]" + e);
			}
		} else if (viewId == R.id.etCommunicate) {
			// If the box already has focus, focus is cleared and requested again 100 ms later.
			// This makes the focus listener fire with isEtCall set and open the keyboard.
			isEtCall = true;
			if(etCommunicate.isFocused()) {
				etCommunicate.clearFocus();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						etCommunicate.requestFocus();
						
					}
				},100);
			} else {
				etCommunicate.requestFocus();
			}
		}
	}

	/**
	 * Fetches messages and merges them into the adapter. isBack pages older messages before the
	 * first item; isRefresh clears the list first; isScrollToBottom jumps to the end instead of
	 * updating the badge.
	 */
	public void startParse(final boolean isBack, final boolean isRefresh, final boolean isScrollToBottom) {
		// The far-future default asks for the newest page. With isBack, the first item's sendTime
		// is used instead, so the server returns older messages.
		String firstTime = "2200-12-31 23:59:59.000";
		if(isBack && lvCommunicateAdapter.getItemCount() > 0) {
			firstTime = lvCommunicateAdapter.getItem(0).sendTime;
		}

		final RequestDataListener listener = new RequestDataListener() {
			@Override
			public void OnDownloadComplete(String result, String rawJson) {
				ArrayList<CommunicateDTO> arrTemp = new ArrayList<CommunicateDTO>();
				// Fills arrTemp from the JSON. A Long return value is the current user count.
				Object additionalData = ParseHelper.getCommunicateList(arrTemp, rawJson);

				final int lastPosition;

				if (isRefresh) {
					lvCommunicateAdapter.clear();
				}

				int merge = 0;
				if (isBack) {
					lvCommunicateAdapter.addAll(0, arrTemp);
				} else {
					// mergeAll returns how many items it added, which drives the badge and scroll
					// below.
					merge = lvCommunicateAdapter.mergeAll(arrTemp);
				}

				CommunicateAdapter.setLastReadTime(CommonUtil.getSharedPreferences(getApplicationContext(), "LastReadTime", CommunicateAdapter.getLastReadTime()));

				// The marker goes on the first fetched message sent after the last read time.
				// Index 0 becomes -1, so no marker is shown when the whole batch is new.
				if (VIEW_CHANGER) {
					for (int i = 0; i < arrTemp.size(); i++) {

						if (CommunicateAdapter.getLastReadTime() < DateUtil.getTimeStamp(arrTemp.get(i).sendTime)) {
							if (i == 0) {
								i = -1;
							}
							CommunicateAdapter.setNewLinePosition(i);
							break;
						}
					}
				}
				lvCommunicateAdapter.notifyDataSetChanged();

				if (isScrollToBottom) {
					lvCommunicate.scrollToPosition(lvCommunicateAdapter.getItemCount() - 1);
				} else {
					lastPosition = layoutManager.findLastVisibleItemPosition();
					// Same rule as onNewIntent, but shifted by the number merged. Example: last
					// visible 40 and 3 merged gives 43; against 60 items that is below 58, so the
					// unread count grows by 3.
					int revisionLastPosition = lastPosition + merge;
					int count = lvCommunicateAdapter.getItemCount() - 2;

					if (revisionLastPosition < count) {
						unreadCount += merge;
						if (unreadCount > 0) {
							tvPreviewCount.setVisibility(View.VISIBLE);
							tvPreviewCount.setText("+" + unreadCount);
						}
					} else {
						if (merge > 0) {
							smoothScrollToBottom();
						}
					}
				}

				if (additionalData instanceof Long) {
					currUserCount = (Long) additionalData;
					// Starts at most one counter thread at a time. The thread steps prevUserCount
					// by one toward currUserCount and posts the text after each step. It re-reads
					// the target every step, so a count changed mid-run is followed.
					if (!isUserCountAnimating && prevUserCount != currUserCount) {
						isUserCountAnimating = true;
						new Thread(new Runnable() {
							// Sleep is 100 minus the gap clamped to 10..90, so larger gaps step
							// faster. Gap 5 gives 90 ms, gap 50 gives 50 ms, and gap 200 gives 10
							// ms.
							private long getSleepTime() {
								long diff = Math.abs(currUserCount - prevUserCount);
								if (diff <= 10) {
									diff = 10;
								}
								if (diff >= 90) {
									diff = 90;
								}

								return 100 - diff;
							}
							@Override
							public void run() {
								isUserCountAnimating = true;
								int count = 1;
								if (currUserCount - prevUserCount <= 0) {
									count = -1;
								}
								long sleepTime = getSleepTime();

								while(prevUserCount != currUserCount) {
									try {
										Thread.sleep(sleepTime);
										handler.post(new Runnable() {
											@Override
											public void run() {
												tvUserCount.setText("" + prevUserCount);
											}
										});
									} catch (InterruptedException e) {
									}
									long target = currUserCount;
									count = target > prevUserCount ? 1 : -1;
									if (prevUserCount != target) {
										prevUserCount += count;
									}
								}
								isUserCountAnimating = false;
							}
						}).start();
					}
				}
			}
			@Override
			public void OnThreadEnd() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(swipeLayout.isRefreshing()) {
							swipeLayout.setRefreshing(false);
						}
						if(pbLoading.isShown()) {
							pbLoading.setVisibility(View.GONE);
						}
					}
				});
			}
		};
		
		RequestData.get().request(
			InitUrlHelper.getCommunicateList(getArtistID(), LocaleUtil.getLanguageCode().name(), firstTime),
            listener
        );
	}
	

	/**
	 * Drops a placeholder the user gave up on and redraws on the UI thread.
	 */
	public void Cancel(CommunicateDTO dto) {
		lvCommunicateAdapter.remove(dto);
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				lvCommunicateAdapter.notifyDataSetChanged();
			}
		});
		
	}
	
	/**
	 * Resets the message's status to 0, redraws it, and sends the same message again with its
	 * existing temporary ID.
	 */
	public void Retry(final CommunicateDTO dto) {
		dto.status = 0;
		handler.post(new Runnable() {
			@Override
			public void run() {
				lvCommunicateAdapter.notifyDataSetChanged();
			}
		});
		
		communicate(dto);
	}

	/**
	 * Sends one message. The reply's "tempCommunicateID" finds the placeholder. A blocked-user or
	 * failed result marks it FAIL, and success swaps in the server's communicateID and sendTime. A
	 * transport failure marks the original dto FAIL on the UI thread.
	 */
	private void communicate(final CommunicateDTO dto) {


		RequestData.get().request(
				InitUrlHelper.communicate(getArtistID(), LocaleUtil.getLanguageCode().name(), dto),
				new RequestDataListener() {
					@Override
					public void OnDownloadComplete(String result, String rawJson) {                   
						try {
							JSONObject obj = new JSONObject(rawJson);
							long tempID = obj.getLong("tempCommunicateID");
							CommunicateDTO viewDTO = lvCommunicateAdapter.getItemByCommunicateID(tempID);
							if (RequestDataHelper.isDevilUser(result)) {
								viewDTO.status = CommunicateDTO.FAIL;
								ViewUtil.showDevilUserNotiToast_Unformatted(CommunicateActivity.this, result);
							} else if (RequestDataHelper.isFail(result)) {
								viewDTO.status = CommunicateDTO.FAIL;
							} else {
								long realID = obj.getLong("communicateID");
								String sendTime = obj.getString("sendTime");
								viewDTO.communicateID = realID;
								viewDTO.sendTime = sendTime;
							}

							if (viewDTO != null) {
								lvCommunicateAdapter.notifyItemChanged(viewDTO);
								smoothScrollToBottom();
							}
						} catch (Exception e) {
							L.p("sendRequest_Communicate OnComplete Error : " + e);
						}
					}
					@Override
					public void OnFail() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								dto.status = CommunicateDTO.FAIL;
								lvCommunicateAdapter.notifyItemChanged(dto);
							}
						});
					}
				});
	}

	/**
	 * Registers or unregisters for the feed with the push registration ID. After a failed result
	 * or a failed request, it waits 1 second and calls itself with one fewer retry, so retryCount
	 * 5 allows up to 6 attempts.
	 */
	private void registerToCommunicate(final boolean isRegister, final int retryCount){
		RequestData.get().request(
				InitUrlHelper.registerToCommunicate(getArtistID(), LocaleUtil.getLanguageCode().name(), isRegister, GCMRegisterHelper.getInstance().getRegistrationId(getApplicationContext())),
				new RequestDataListener() {
					@Override
					public void OnDownloadComplete(String result, String rawJson) {
						if (!RequestDataHelper.isSuccess(result)) {
							if (retryCount > 0) {
								try {
									Thread.sleep(1000);
									registerToCommunicate(isRegister, retryCount - 1);
								} catch (Exception e) { }
							}
						}
					}
					@Override
					public void OnFail() {
						if (retryCount > 0) {
                            try {
                                Thread.sleep(1000);
                                registerToCommunicate(isRegister, retryCount - 1);
                            } catch (Exception e) {
                            }
                        }
					}
				});
	}
	
	/**
	 * Files a common report against the sender, with the sender index passed for both target
	 * arguments. The completion callback ignores the result.
	 */
	private void reportCommunicate(int targetIndex) {
		InsertReport.insertReport(this, new OnCommonCompleteListener<Object, Object>() {
			@Override
			public void OnComplete(Object result_1, Object result_2) { }
		}, getArtistID(), ReportDTO.ReportTarget.COMMUNICATE.value, ReportDTO.ReportType.COMMON_REPORT.value, targetIndex, targetIndex);
	}
}
