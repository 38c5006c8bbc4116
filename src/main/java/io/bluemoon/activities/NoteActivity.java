/*
 * Shows a one-to-one note conversation with one partner and lets the user send notes to that
 * partner. Loaded pages and outgoing notes both go into the shared additionalList buffer.
 * UpdateList runs on the handler, writes that buffer to the local DB, moves it into NoteAdapter
 * and empties it. A sent note appears at once under a temporary DB ID; when the server answers,
 * UpdateListAfterSent or UpdateListAfterError rewrites the row stored under that ID and refreshes
 * its item. A menu spinner toggles message denial for the partner, opens alarm settings or blocks
 * the user.
 */
package io.bluemoon.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.recyclerview.LastItemVisibleListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.widget.NDSpinner;

import io.bluemoon.activity.userpage.UserPageActivity;
import io.bluemoon.base.FandomBaseActivityForShare;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.NoteDTO;
import io.bluemoon.dialog.Fm_Dlg_Default;
import io.bluemoon.gcm.noti.NoteNotiCtrl;
import io.bluemoon.helper.RequestDataHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.L;

import java.util.ArrayList;

import org.json.JSONObject;

public class NoteActivity extends FandomBaseActivityForShare implements View.OnClickListener {
	/**
	 * Monitor held by UpdateList while it drains additionalList into the adapter.
	 */
	final Object lock = new Object();
	private NoteAdapter lvNoteAdapter;
	/**
	 * True between onStart and onStop, so static readers can tell whether this screen is in the
	 * started state.
	 */
	public static boolean isLive = false;

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the activity; every list update from a network callback goes through it.
	 */
	Handler handler = new Handler();
	private LinearLayoutManager lvNoteLayoutManager;
	private RecyclerView lvNote;
	private EditText etNote;
	private Button butSend;
	private RelativeLayout rlSendNote;
	private SwipyRefreshLayout swipeLayout;
	/**
	 * Replaced by the artistID of the NoteDTO from an incoming intent and copied into each note
	 * this screen sends.
	 */
	private int localArtistID = 366928;

	/**
	 * Staging buffer: fetched notes and notes being sent collect here until an UpdateList run
	 * stores them, hands them to the adapter and clears it.
	 */
	private ArrayList<NoteDTO> additionalList = new ArrayList<>();

	/**
	 * Set only by a click on the input field, so the focus listener opens the keyboard for
	 * click-driven focus and not for focus requested elsewhere.
	 */
	private boolean isEtCall = false;
	private TextView tvTextLength;
	/**
	 * Static, so the partner of the conversation on screen can be read without an instance. onStop
	 * resets it to 0, and onStart restores it when the screen returns unless a new intent has set
	 * it.
	 */
	public static long partnerID = 0;
	/**
	 * Partner saved by onStop, restored by onStart while partnerID is still 0.
	 */
	private long stoppedPartnerID = 0;
	public static String partnerName = "";
	private int startPos = 0;// 현재 이 화면에서 로딩된 데이터 위치

	private RelativeLayout vPreview;
	private ImageView ivPreview_User;
	private TextView tvPreview_Content;

	public NoteActivity() {
		super(R.layout.activity_note, R.id.flMain);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: it creates lvNote, etNote and lvNoteAdapter, which the intent handling
		// below uses.
		initViews();// 최초 화면 초기화

		if (getIntent().getExtras() != null) {
			// Extras are expected to carry a "NoteDTO" parcelable naming the conversation partner.
			NoteDTO noteDTO = getIntent().getExtras().getParcelable("NoteDTO");
			boolean showKeyboard;
			L.p("NoteActivity FANZIL " + noteDTO);
			showKeyboard = getIntent().getExtras().getBoolean("ShowKeyboard");
			// isEtCall is false here, so this focus request does not trigger the keyboard code in
			// the focus listener.
			if (showKeyboard) etNote.requestFocus();

			partnerID = noteDTO.getPartnerID();
			partnerName = noteDTO.getPartnerName();
			localArtistID = noteDTO.artistID;

			lvNote.scrollToPosition(Integer.MAX_VALUE);
			// isRemoveAll true clears the adapter and requests the newest page from offset 0;
			// UpdateList(false) then appends it and scrolls down.
			getNoteList(partnerID, true);
		} else {
			L.p("NoteActivity without FANZIL");
		}
		// Clears the note notification posted under a fixed ID, when the notification manager has
		// been set.
		if (NoteNotiCtrl.nm != null) {
			NoteNotiCtrl.nm.cancel(199106);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getExtras() == null) return;

		NoteDTO dto = (NoteDTO) intent.getExtras().get("NoteDTO");
		if (dto != null) {
			// A positive-ID note for the conversation already open is merged in place; any other
			// DTO switches the screen to its partner.
			if (dto.getPartnerID() == partnerID && dto.noteID > 0) {
				boolean isExistNote = false;
				// Duplicate check by noteID, so a note that is already loaded is not added a
				// second time.
				for (NoteDTO v : lvNoteAdapter.arrBody) {
					if (v.noteID == dto.noteID) {
						isExistNote = true;
					}
				}
				if (!isExistNote)
				{
					lvNoteAdapter.add(dto);
					lvNoteAdapter.notifyDataSetChanged();
				}
				int lastPosition = lvNoteLayoutManager.findLastVisibleItemPosition();
				// When this comparison holds, the new note is not scrolled into view; a preview
				// banner shows the sender's picture and text instead, and tapping it scrolls down.
				if (lastPosition < lvNoteAdapter.getItemCount()) {
					vPreview.setVisibility(View.VISIBLE);
					GlideHelper.displayProfile_M(this, dto.getPartnerImgUrl(), ivPreview_User);
					tvPreview_Content.setText(dto.content);
				} else {
					lvNote.smoothScrollToPosition(lvNote.getBottom());
				}
				// The note is now on screen, so the whole conversation is marked read in the DB.
				DBHandler.getInstance().updateNoteRead(partnerID);
			} else {
				// A partner ID of 0 keeps the current partner, but the name and artist ID are
				// still replaced.
				if (dto.getPartnerID() != 0) {
					partnerID = dto.getPartnerID();
				}
				partnerName = dto.getPartnerName();
				localArtistID = dto.artistID;
				DBHandler.getInstance().updateNoteRead(partnerID);
				if (NoteNotiCtrl.nm != null) {
					NoteNotiCtrl.nm.cancel(199106);
				}

				// The list reloads only for a DTO carrying a positive note ID; otherwise only the
				// partner fields and read state change.
				if (dto.noteID > 0) {
					lvNote.scrollToPosition(Integer.MAX_VALUE);
					getNoteList(partnerID, true);
				}
			}
		}
	}

	/**
	 * Mirrors the partner's DB deny status: -1 means denied, 1 means allowed, as written by the
	 * spinner handler.
	 */
	private boolean deny = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.note, menu);

		NDSpinner spNoteMore = (NDSpinner) MenuItemCompat.getActionView(menu.findItem(R.id.mNoteMore));
		deny = DBHandler.getInstance().getNoteDenyStatus(partnerID) == -1;
		spAdapter = new AdapNoteSpMore(NoteActivity.this, spNoteMore, deny);
		spNoteMore.setAdapter(spAdapter);
		// The spinner fires onItemSelected once for its initial selection after setAdapter; the
		// isInitSp flag swallows that first call.
		isInitSp = false;
		spNoteMore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				if (!isInitSp) {
					isInitSp = true;
					return;
				}

				// Item IDs are compared with string resource IDs, so the adapter must return those
				// IDs from getItemId.
				if (id == R.string.out) onBackPressed();
				else if (id == R.string.alarmOff) {//메세지 차단
					deny = !deny;
					spAdapter.setDeny(deny);
					// Persists -1 for denied or 1 for allowed, and shows the mute icon as an
					// indicator while denied; mMute comes from onPrepareOptionsMenu.
					DBHandler.getInstance().insertNoteDenyStatus(NoteActivity.partnerID, deny ? -1 : 1);
					if (deny) {
						mMute.setVisible(true);
					} else {
						mMute.setVisible(false);
					}
				} else if (id == R.string.setting_push_alarm)//알림 설정
				{
					Intent i = new Intent("fandom.intent.action.gotsevenFandom.SettingActivity");
					i.putExtra("isGoToAlarm", true);
					// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices get the
					// no-history and exclude-from-recents flags instead.
					if (Build.VERSION.SDK_INT >= 11)
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					else i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(
							Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(i);
					// Finishes this screen so the settings screen replaces it.
					finish();
				} else if (id == R.string.userBlock) {
					// Asks for confirmation first; Yes blocks the partner and leaves the screen,
					// No does nothing.
					DialogUtil.getInstance().showYesNoDialog(NoteActivity.this, R.string.userBlock,
							R.string.hidePostGuide, true, new Fm_Dlg_Default.DlgYesNoListener() {
						@Override public void OnClick_Yes(Fm_Dlg_Default dlg) {
							CommonUtil.userBlock(NoteActivity.this, partnerID, partnerName);
							onBackPressed();
						}

						@Override public void OnClick_No(Fm_Dlg_Default dlg) {}
					});
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		return super.onCreateOptionsMenu(menu);
	}

	private MenuItem mMute;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mMute = menu.findItem(R.id.mMute);
		// Disabled, so the mute item only signals denial and cannot be pressed.
		menu.findItem(R.id.mMute).setEnabled(false);
		if (DBHandler.getInstance().getNoteDenyStatus(partnerID) == -1) {
			mMute.setVisible(true);
		} else {
			mMute.setVisible(false);
		}
		// Visibility follows the base class check for bar item 4, the same index that onResume
		// passes to setBarItemVisible.
		menu.findItem(R.id.mNoteMore).setVisible(isBarItemVisibleCheck(4));

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.mMute) {
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean isInitSp = false;
	private AdapNoteSpMore spAdapter;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The title is set on every resume because onNewIntent can change partnerName.
		setTitle(partnerName);
		setBarItemVisible(4);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		isLive = true;
		if (partnerID == 0) partnerID = stoppedPartnerID;
	}

	@Override
	public void onStop() {
		super.onStop();
		isLive = false;
		stoppedPartnerID = partnerID;
		partnerID = 0;
	}

	/**
	 * 각종 View 초기화
	 */
	public void initViews() {
		vPreview = (RelativeLayout) findViewById(R.id.vPreview);
		// Hidden until onNewIntent shows it for a note that arrives while the list is not at its
		// end.
		vPreview.setVisibility(View.GONE);
		vPreview.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				vPreview.setVisibility(View.GONE);
				lvNote.smoothScrollToPosition(lvNote.getBottom());
			}
		});

		ivPreview_User = (ImageView) findViewById(R.id.ivPreview_User);
		tvPreview_Content = (TextView) findViewById(R.id.tvPreview_Content);

		lvNoteLayoutManager = new LinearLayoutManager(this);
		lvNote = (RecyclerView) findViewById(R.id.lvNote);
		lvNote.setLayoutManager(lvNoteLayoutManager);

		swipeLayout = (SwipyRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
		swipeLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// A pull at the bottom reloads the newest page from scratch; a pull at the top
				// fetches older notes after the ones already loaded.
				if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
					startRefresh();
				} else {
					additionalLoading();
				}
			}
		});

		lvNoteAdapter = new NoteAdapter(this);
		lvNote.setAdapter(lvNoteAdapter);
		// Reaching the last item means the new note is visible, so the preview banner is dropped.
		lvNote.addOnScrollListener(new LastItemVisibleListener(lvNote) {
			@Override public void onLastItemVisible() {
				vPreview.setVisibility(View.GONE);
				Log.d("NoteActivity", "show Last Item");
			}
		});

		rlSendNote = (RelativeLayout) findViewById(R.id.rlSendNote);

		butSend = (Button) rlSendNote.findViewById(R.id.butSend);
		butSend.setOnClickListener(this);
		tvTextLength = (TextView) rlSendNote.findViewById(R.id.tvTextLength);

		etNote = (EditText) rlSendNote.findViewById(R.id.etNote);
		// Caps input at 200 characters, the same limit printed in the counter.
		etNote.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});
		etNote.setOnClickListener(this);
		etNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && isEtCall) {
					isEtCall = false;
					CommonUtil.showKeyboard(NoteActivity.this, etNote);

					// The 100 ms delay lets the keyboard open before the list jumps to its last
					// item.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							lvNote.scrollToPosition(Integer.MAX_VALUE);
						}
					}, 100);
				}
			}
		});

		etNote.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text hides the counter and disables Send; setText("") after a send lands
				// here, so Send stays disabled until the user types again.
				if (s.length() == 0) {
					tvTextLength.setVisibility(View.GONE);
					butSend.setEnabled(false);
					return;
				}

				// Send is enabled only on the change that takes the text from empty to non-empty,
				// while the counter is still hidden.
				if (!tvTextLength.isShown()) {
					tvTextLength.setVisibility(View.VISIBLE);
					butSend.setEnabled(true);
				}
				// For example, typing "hi" shows "2" in blue followed by " / 200" in grey.
				String length = String.format("<font color='#4385f4'>%d</font><font color='#9a9a9a'> / %d</font>", s
						.length(), 200);
				tvTextLength.setText(Html.fromHtml(length));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.butSend) {
			try {
				// Disabled so a second tap cannot send the same note twice; the text watcher
				// enables it again.
				butSend.setEnabled(false);

				NoteDTO noteDTO = new NoteDTO();
				// A temporary ID from the DB identifies the note until the server returns its real
				// ID.
				noteDTO.noteID = DBHandler.getInstance().getTemporaryNoteID();
				noteDTO.artistID = localArtistID;
				noteDTO.content = etNote.getText().toString();
				noteDTO.receiverDBID = partnerID;
				noteDTO.receiverName = partnerName;
				noteDTO.senderDBID = MainUserCtrl.getInstance().userInfo.userIndex;
				noteDTO.senderName = MainUserCtrl.getInstance().userInfo.name;
				noteDTO.status = 1;

				etNote.setText("");
				// retry false makes sendNote queue this note in additionalList so it appears in
				// the list right away.
				sendNote(noteDTO, additionalList, false);
			} catch (Exception e) {
				L.p("[SendNote Error]" + e);

			}
		} else if (viewId == R.id.etNote) {
			isEtCall = true;
			// When the field already has focus, focus is cleared and requested again after 100 ms,
			// so the focus listener fires with isEtCall set and reopens the keyboard.
			if (etNote.isFocused()) {
				etNote.clearFocus();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						etNote.requestFocus();
					}
				}, 100);
			} else etNote.requestFocus();
		}
	}

	/**
	 * 밑으로 당겨서 추가로 로딩 시
	 */
	public void additionalLoading() {
		// With isRemoveAll false the offset is the current item count, for example 40 loaded notes
		// request offset 40, and the result is prepended without scrolling.
		getNoteList(partnerID, false);
	}

	/**
	 * 위로 당겨서 새로고침
	 */
	public void startRefresh() {
		if (lvNote == null | lvNoteAdapter == null) return;
		// Reloads from offset 0 after clearing, scrolled to the newest note.
		startPos += 20;
		lvNote.scrollToPosition(Integer.MAX_VALUE);
		getNoteList(partnerID, true);
	}

	/**
	 * 전송 취소
	 *
	 * @param noteDTO
	 */
	public void Cancel(NoteDTO noteDTO) {
		// Deletes by the note's current ID, the temporary one when the send never succeeded; the
		// adapter refresh is posted to the handler.
		DBHandler.getInstance().deleteNote(noteDTO.noteID);
		lvNoteAdapter.remove(noteDTO);
		handler.post(new Runnable() {
			@Override
			public void run() {
				lvNoteAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 전송 재시도
	 *
	 * @param noteDTO
	 */
	public void Retry(NoteDTO noteDTO) {
		// retry true keeps the note out of additionalList because it is already in the adapter;
		// the UpdateList run still happens.
		sendNote(noteDTO, additionalList, true);
	}

	/**
	 * 서버로 노트정보를 가져오는 요청
	 *
	 * @param isRemoveAll
	 */
	public void getNoteList(long partnerID, final boolean isRemoveAll) {
		// The list is cleared before the request is made, not when the response arrives.
		if (isRemoveAll) lvNoteAdapter.clear();

		RequestBundle<NoteDTO> requestBundle = new RequestBundle<NoteDTO>();
		RequestArrayData.get().request(
				InitUrlHelper.getNotes(isRemoveAll ? 0 : lvNoteAdapter.arrBody.size(), partnerID),
				requestBundle, false, new RequestArrayDataListener<NoteDTO>() {

					@Override
					public Object OnParseData(ArrayList<NoteDTO> arrTemp, String rawJson) {
						return ParseHelper.getNotes(arrTemp, rawJson);
					}

					@Override
					public void OnDownloadSuccess(RequestBundle<NoteDTO> requestBundle, ArrayList<NoteDTO> arrTemp,
					                              Object additionalDataFromParsing) {

						for (NoteDTO noteDTO : arrTemp) {
							// Notes whose partner is marked as denied in the DB are dropped before
							// they are staged.
							if (!DBHandler.getInstance().isDenyUser(noteDTO.getPartnerID())) {
								additionalList.add(noteDTO);
							}
						}
						if (additionalList == null || additionalList.size() <= 0) {

						} else {
							for (NoteDTO noteDTO : additionalList) {
								noteDTO.status = NoteDTO.READ;
								DBHandler.getInstance().insertNote(noteDTO);
							}
						}
						// isRemoveAll true appends the page and scrolls down; false prepends the
						// older page.
						handler.post(new UpdateList(!isRemoveAll));
					}
				});

	}

	public void sendNote(final NoteDTO noteDTO, final ArrayList<NoteDTO> additionalList, boolean retry) {
		// A retried note is already shown, so only a first send stages the note.
		if (!retry) additionalList.add(noteDTO);

		// Puts the staged note into the list and scrolls down before the request finishes.
		handler.post(new UpdateList(false));
		// Captured now because a successful response overwrites noteDTO.noteID with the server ID.
		final long tempNoteID = noteDTO.noteID;
		RequestData.get().request(InitUrlHelper.sendNote(noteDTO), new RequestDataListener() {

			@Override
			public void OnDownloadComplete(String result, String rawJson) {
				if (RequestDataHelper.isSuccess(result)) {
					try {
						noteDTO.status = NoteDTO.SENT;
						JSONObject obj = new JSONObject(rawJson);

						// The server supplies the permanent ID, send time and both profile image
						// URLs; a missing key throws and is only logged.
						noteDTO.noteID = Long.parseLong(obj.getString("noteID"));
						noteDTO.sendTime = obj.getString("sendTime");
						noteDTO.senderImgUrl = obj.getString("senderImgUrl");
						noteDTO.receiverImgUrl = obj.getString("receiverImgUrl");

						UpdateListAfterSent run = new UpdateListAfterSent(tempNoteID);
						run.setNoteDTO(noteDTO);
						handler.post(run);

					} catch (Exception e) {
						L.p("sendNote parse json 에러 : " + e);
					}
				} else {
					Log.e("NoteSendError", rawJson);
					// The note keeps its temporary ID, so Cancel and Retry can still find it.
					noteDTO.status = NoteDTO.ERROR;

					UpdateListAfterError run = new UpdateListAfterError(tempNoteID);
					run.setNoteDTO(noteDTO);
					handler.post(run);
				}
			}
		});
	}

	/**
	 * 대기 중인 노트를 DB에 저장하고 리스트에 추가
	 */
	public class UpdateList implements Runnable {
		/**
		 * true prepends an older page without scrolling; false appends and scrolls to the bottom.
		 */
		private boolean isFromBack;

		public UpdateList(boolean isFromBack) {
			this.isFromBack = isFromBack;
		}

		@Override
		public void run() {
			synchronized (lock) {
				for (NoteDTO noteDTO : additionalList) {
					noteDTO.status = NoteDTO.READ;
					DBHandler.getInstance().insertNote(noteDTO);
				}
				if (!isFromBack) lvNoteAdapter.addAll(additionalList);
				else lvNoteAdapter.addAll(0, additionalList);
				lvNoteAdapter.notifyDataSetChanged();
				// Emptied under the lock so the next run starts with an empty buffer.
				additionalList.clear();
				if (!isFromBack) lvNote.smoothScrollToPosition(lvNote.getBottom());
				// Ends the pull-to-refresh spinner that started the load.
				if (swipeLayout.isRefreshing()) swipeLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * 보낸후 상태표시를 위한 노트내용 새로고침 리스너
	 */
	public class UpdateListAfterSent implements Runnable {
		/**
		 * Key of the note's DB row and list item before the server assigned its permanent ID.
		 */
		long              tempNoteID = 0;
		NoteDTO           noteDTO    = null;

		public UpdateListAfterSent(long tempID) {
			tempNoteID = tempID;
		}

		public void setNoteDTO(NoteDTO dto) {
			noteDTO = dto;
		}

		@Override
		public void run() {
			if (noteDTO == null) return;

			// Rewrites the row stored under the temporary ID with the server's ID and fields.
			DBHandler.getInstance().updateNote(noteDTO, tempNoteID);
			NoteDTO viewDTO = lvNoteAdapter.getItemByNoteID(tempNoteID);
			if (viewDTO != null) {
				lvNoteAdapter.notifyItemChanged(viewDTO);
				lvNote.smoothScrollToPosition(lvNote.getBottom());
			} else {
				// Falls back to the server ID when no list item still carries the temporary ID.
				viewDTO = lvNoteAdapter.getItemByNoteID(noteDTO.noteID);
				lvNoteAdapter.notifyItemChanged(viewDTO);
				lvNote.smoothScrollToPosition(lvNote.getBottom());
			}
		}
	}

	/**
	 * 보낸후 상태표시를 위한 노트내용 새로고침 리스너
	 */
	public class UpdateListAfterError implements Runnable {
		long              tempNoteID = 0;
		NoteDTO           noteDTO    = null;

		public UpdateListAfterError(long tempID) {
			tempNoteID = tempID;
		}

		public void setNoteDTO(NoteDTO dto) {
			noteDTO = dto;
		}

		@Override
		public void run() {
			if (noteDTO != null) {
				// Stores the ERROR status under the unchanged temporary ID, then refreshes that
				// item if it is still in the list.
				DBHandler.getInstance().updateNote(noteDTO, tempNoteID);

				NoteDTO viewDTO = lvNoteAdapter.getItemByNoteID(tempNoteID);
				if (viewDTO != null) {
					lvNoteAdapter.notifyItemChanged(viewDTO);
					lvNote.smoothScrollToPosition(lvNote.getBottom());
				}
			}
		}
	}

	/**
	 * Tapping the given image opens the user page for that user, passing the given image URL, name
	 * and artist ID.
	 */
	public void setStartUserPageListener(ImageView ivUser, final long userID, final String upImgUrl, final String name,
	                                     final int artistID) {
		ivUser.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				UserPageActivity.startUserPage(NoteActivity.this, userID, upImgUrl, name, true, artistID);
			}
		});
	}

}
