/*
 * Plays, downloads and installs voice clips described by VoiceCollectionDTO, and builds the views
 * for the voice playback and voice edit dialogs. One shared instance holds one MediaPlayer plus
 * the views of the latest playback dialog. getVoiceStatusDlg binds those views, registers a
 * call-state listener and resolves the clip's link through setVoiceLinkToAudioPlayer, which either
 * plays a cached mp3 or downloads it and then calls prepareAsync. The prepared, completion, click
 * and seek listeners all act on that shared player. onDialogCancelListener stops and releases the
 * player when the dialog is cancelled. showDownloadDlg offers download and ringtone or
 * notification setup, downloading first when no cached copy exists.
 */
package io.bluemoon.activity.voiceCollection;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.DownloadTask;
import io.bluemoon.common.network.DownloadTask.DownloadListener;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dto.VoiceCollectionDTO;
import io.bluemoon.dialog.Fm_Dlg_Listview;
import io.bluemoon.dialog.Fm_Dlg_Listview.DlgOnItemClickListener;
import io.bluemoon.externalsource.FileCache;
import io.bluemoon.externalsource.FileCache.CacheFolder;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.FileUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.ImageUtil;
import io.bluemoon.utils.ImageUtil.IMAGE_SIZE;
import io.bluemoon.utils.L;
import io.bluemoon.utils.ViewUtil;

import java.io.File;
import java.io.IOException;

/**
 * Every public method works on the same instance fields, so a second playback dialog rebinds the
 * views and player state used by the first.
 */
public class VoiceCollectionHelper {

	/**
	 * Created on the first getInstance call and kept from then on; all fields below are shared by
	 * every caller.
	 */
	private static VoiceCollectionHelper _instance;

	/**
	 * Cached clips are named from the link's last path segment with its extension replaced by
	 * ".mp3". For example, ".../clips/abc.m4a" gives substring "/abc" (from the last "/" up to the
	 * last "."), then "/abc.mp3", then "<external storage>/Voice/abc.mp3". The leading slash kept
	 * by the substring is what joins the name to this directory.
	 */
	private static String VOICE_LOCAL_CACHE_DIRECTORY = Environment.getExternalStorageDirectory() + "/Voice";
	/**
	 * 80 MiB, that is 83,886,080 bytes; a download that brings the folder to this size or more
	 * triggers deletion of the oldest file.
	 */
	private static long VOICE_DIRECTORY_MAX_SIZE = 1024 * 1024 * 80;

	private VoiceCollectionHelper() {

	}

	/**
	 * Lazily creates the single instance; there is no locking, so it is meant for calls from one
	 * thread.
	 */
	public static VoiceCollectionHelper getInstance() {
		if (_instance == null) {
			_instance = new VoiceCollectionHelper();
		}
		return _instance;
	}

	private AudioManager audioManager;
	private MediaPlayer audioPlayer;
	private ImageView ivPlayStatus;
	private SeekBar sbVoiceStatusBar;
	private SeekBar sbVoiceVolume;
	/**
	 * Set when a clip plays to its end and cleared by the next tap on the image.
	 */
	private boolean isFinishVoice = false;
	private TextView tvVoiceDurationInfo_now, tvVoiceDurationInfo_total;
	/**
	 * Created only together with a new MediaPlayer in getVoiceStatusDlg and bound to that dialog's
	 * seek bar and duration texts.
	 */
	private VoiceCollectionPlaybarMonitor monitor;
	private PhoneStateListener phoneStateListener;
	private TelephonyManager mgr;
	/**
	 * True only while a call has paused playback, so the end of a call resumes only a clip that
	 * the call itself paused.
	 */
	private boolean isPausedByCall = false;

	/**
	 * One listener serves both seek bars and tells them apart by reference.
	 */
	private OnSeekBarChangeListener onMediaPlayerSeekBarChangeListener = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// the status bar seeks playback, the other bar sets the media volume
			if (seekBar == sbVoiceStatusBar) {
				// Progress set from code, such as the completion handler's setProgress, has
				// fromUser false and so does not seek back. Progress is passed straight to seekTo,
				// which takes milliseconds.
				if (fromUser && audioPlayer != null) {
					audioPlayer.seekTo(progress);
				}
			} else {
				// The volume bar's max is set to the stream's max volume in getVoiceStatusDlg, so
				// progress is always a valid volume index; flag 0 shows no system volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		}
	};

	private OnPreparedListener onPrepareListener = new OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Playback starts as soon as the asynchronous prepare finishes, with no further user
			// action; the stop image marks the playing state.
			ivPlayStatus.setImageResource(R.drawable.video_stop);
			mp.start();
		}
	};

	private OnCompletionListener onCompleteListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// The bar is filled to full length and the player is rewound to 0, so the next tap on
			// the image replays from the start.
			sbVoiceStatusBar.setProgress(mp.getDuration());
			ivPlayStatus.setImageResource(R.drawable.video_play);
			mp.seekTo(0);
			isFinishVoice = true;
		}
	};

	private OnClickListener onButClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping does nothing while no player exists, for example after the dialog was
			// cancelled.
			if (audioPlayer != null) {
				if (audioPlayer.isPlaying()) {
					audioPlayer.pause();
					ivPlayStatus.setImageResource(R.drawable.video_play);
				} else {
					if (isFinishVoice) {
						isFinishVoice = false;
					}
					ivPlayStatus.setImageResource(R.drawable.video_stop);
					audioPlayer.start();
				}
			}
		}
	};
	/**
	 * Public so the dialog owner can attach it. After release the field is nulled, so the next
	 * getVoiceStatusDlg builds a fresh player and monitor. LISTEN_NONE stops further call-state
	 * callbacks.
	 */
	public OnCancelListener onDialogCancelListener = new OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (audioPlayer != null) {
				audioPlayer.stop();
				audioPlayer.release();
				audioPlayer = null;
			}
			if (mgr != null) {
				mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
		}
	};

	/**
	 * Two link forms are handled. A link containing "http" plays the cached mp3 if present, or
	 * else downloads it. A link containing the cache directory plays only if that file exists. A
	 * null dto, a null link or any other link leaves the player idle.
	 */
	private void setVoiceLinkToAudioPlayer(Activity activity, VoiceCollectionDTO dto) {
		if (dto != null && dto.audioLink != null) {
			// 한번이라도 다운 성공한 폰에서 재접속시
			// dto.audioLink는 서버링크 -> 로컬폰에 지정된 폴더에 같은 이름으로 파일이 있는지 파악만하면된다.
			// 한번도 다운로드해보지 못한 폰에서 접속시
			// dto.audioLink는 서버링크 ->이 또한 중복된 이름으로 파일이 있는지 파악해야한다
			if (dto.audioLink.contains("http")) {
				File fileName = new File(dto.audioLink.substring(dto.audioLink.lastIndexOf("/"),
						dto.audioLink.lastIndexOf(".")) + ".mp3");
				File isExistFile = new File(VOICE_LOCAL_CACHE_DIRECTORY + fileName.getPath());
				boolean isExist = isExistFile.exists();
				if (isExist) {
					String audioLink = isExistFile.getPath();
					prepareAsync(audioLink);
				} else { // 서버 파일 다운-> prepareAsync
					// No progress bar is shown here. When the download succeeds, the player is
					// given the original server link, not the downloaded file.
					voiceDownloadWithPrepareAsync(activity, dto.audioLink, false);
				}
			} else if (dto.audioLink.contains(VOICE_LOCAL_CACHE_DIRECTORY.toString())) {
				if (localFilePath(dto))
					prepareAsync(dto.audioLink);
			}
		}
	}

	/**
	 * For a local link under the cache directory, rebuilding the name from its last segment yields
	 * the same cache path, so this is an existence check on the link's own file.
	 */
	private boolean localFilePath(VoiceCollectionDTO dto) {
		File fileName = new File(dto.audioLink.substring(dto.audioLink.lastIndexOf("/"),
				dto.audioLink.lastIndexOf(".")) + ".mp3");
		File isExistFile = new File(VOICE_LOCAL_CACHE_DIRECTORY + fileName.getPath());
		return isExistFile.exists();
	}

	/**
	 * Unlike localFilePath, a link inside the cache directory counts as present without checking
	 * the disk. dto.audioLink must be non-null.
	 */
	public boolean isExistLocalVoiceFile(Activity activity, VoiceCollectionDTO dto) {
		boolean isExist = false;
		// This checks for "http", as setVoiceLinkToAudioPlayer does.
		if (dto.audioLink.contains("http")) {
			File fileName = new File(dto.audioLink.substring(dto.audioLink.lastIndexOf("/"),
					dto.audioLink.lastIndexOf(".")) + ".mp3");
			File isExistFile = new File(VOICE_LOCAL_CACHE_DIRECTORY + fileName.getPath());
			isExist = isExistFile.exists();
		} else if (dto.audioLink.contains(VOICE_LOCAL_CACHE_DIRECTORY.toString())) {
			isExist = true;
		}
		return isExist;
	}

	private void voiceDownloadWithPrepareAsync(Activity activity, String url, boolean isProgressBar) {
		// Defaults setPrepareAsync to true, so the clip plays once downloaded.
		voiceDownloadWithPrepareAsync(activity, url, isProgressBar, true);
	}

	private void voiceDownloadWithPrepareAsync(final Activity activity, final String url, boolean isProgressBar,
			final boolean setPrepareAsync) {

		// The download first lands in the file FileCache picks for this url, and is then renamed
		// to the mp3 name within the same parent folder.
		final File f = FileCache.getInstance(activity).getFile(CacheFolder.Voice, url);

		DownloadTask downloadTask = new DownloadTask(activity, f, R.string.downloading, isProgressBar);
		downloadTask.setDownloadListener(new DownloadListener() {
			@Override
			public void onSuccess(File file) {
				File mp3File = new File(file.getParentFile() + url.substring(url.lastIndexOf("/"),
						url.lastIndexOf(".")) + ".mp3");
				// A failed rename is only logged; the size check and playback still go ahead.
				if (f.renameTo(mp3File) == false) {
					L.p("f rename error : " + f);
				}
				File voiceDirectory = new File(mp3File.getParent());
				final long directorySize = FileUtil.checkDirecotrySize(voiceDirectory);
				// The size is measured after the new file is renamed into the folder, so the new
				// file counts toward the limit. Once the limit is reached, the oldest file is
				// deleted; playback still starts when setPrepareAsync is true.
				if (directorySize >= VOICE_DIRECTORY_MAX_SIZE) {
					DialogUtil.getInstance().showToast(activity.getApplication(), R.string.overflowDirecotryMemory);
					FileUtil.DeleteTheOldestFile(mp3File.getParent());
				}
				if (setPrepareAsync) {
					prepareAsync(url);

				}
			}

			@Override
			public void onError(String result) {
				// A server reply containing "403 Forbidden" is shown as a deleted file; every
				// other error shows the generic load failure. There is no retry.
				if (result.contains("403 Forbidden")) {
					DialogUtil.getInstance().showToast(activity.getApplication(), R.string.deletedFile);
				} else {
					DialogUtil.getInstance().showToast(activity.getApplication(), R.string.loadFail);
				}
			}
		});
		downloadTask.execute(url);
	}

	/**
	 * flag 0 sets the default ringtone and any other value sets the notification sound. The cached
	 * mp3 path is used for "http" links, so the file must already be downloaded. Any exception,
	 * including the null file left when the link matches neither form, is caught and reported with
	 * the matching error toast.
	 */
	public void setVoiceRingtone(Activity activity, VoiceCollectionDTO dto, int flag) {
		try {
			File isExistFile = null;
			// "http" links are mapped to the cache path here; a local cache link is used as is.
			if (dto.audioLink.contains("http")) {
				File fileName = new File(dto.audioLink.substring(dto.audioLink.lastIndexOf("/"),
						dto.audioLink.lastIndexOf(".")) + ".mp3");
				isExistFile = new File(VOICE_LOCAL_CACHE_DIRECTORY + fileName.getPath());
			} else if (dto.audioLink.contains(VOICE_LOCAL_CACHE_DIRECTORY.toString())) {
				isExistFile = new File(dto.audioLink);
			}
			String filepath = isExistFile.getAbsolutePath();
			File file = new File(filepath);

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, dto.content);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);

			if (flag == 0) {
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			} else {
				values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			}

			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			// Any MediaStore row already pointing at this file path is removed first, so repeating
			// the setup inserts one row rather than a duplicate.
			activity.getApplicationContext().getContentResolver()
					.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
			Uri newUri = activity.getApplicationContext().getContentResolver().insert(uri, values);

			if (flag == 0) {
				RingtoneManager.setActualDefaultRingtoneUri(activity.getApplicationContext(),
						RingtoneManager.TYPE_RINGTONE, newUri);
				DialogUtil.getInstance().showToast(activity.getApplication(), R.string.voiceRingtonComplete);
			} else {
				RingtoneManager.setActualDefaultRingtoneUri(activity.getApplicationContext(),
						RingtoneManager.TYPE_NOTIFICATION, newUri);
				DialogUtil.getInstance().showToast(activity.getApplication(), R.string.voiceNotificationComplete);
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.p("setVoiceRingtone error = " + e);
			if (flag == 0)
				DialogUtil.getInstance().showToast(activity.getApplication(), R.string.voiceRingtonError);
			else
				DialogUtil.getInstance().showToast(activity.getApplication(), R.string.voiceNotificationError);
		}
	}

	/**
	 * The edit text starts with the clip's content. The confirm button sends an update request
	 * with the edited text and the delete button sends a delete request. Both close the dialog
	 * right after sending, without waiting; the toast appears only when the request completes.
	 */
	public View getVoiceConfirmDlg(final Fm_VoiceCollectionMain fm, final VoiceCollectionDTO dto) {
		View v = ViewUtil.inflaterView(fm.getRealActivity(), R.layout.fm_dlg_voice_collection_confirm);

		final EditText etVoiceContent = (EditText) v.findViewById(R.id.etVoiceContent);
		etVoiceContent.setText(dto.content);
		Button butVoiceConfirm = (Button) v.findViewById(R.id.butVoiceConfirm);
		butVoiceConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dto is changed before the URL is built, so the update request carries the
				// edited text.
				dto.content = etVoiceContent.getText().toString();
				String url = InitUrlHelper.updateVoiceCollectionItem(dto);
				RequestData.get().request(url, new RequestDataListener() {
					@Override
					public void OnDownloadComplete(String result, String rawJson) {
						DialogUtil.getInstance().showToast(fm.getRealActivity().getApplication(),
								R.string.voiceConfirmComplete);
					}
				});
				if (fm.ConfirmDlg != null)
					fm.ConfirmDlg.dismiss();
			}
		});
		Button butVoiceDelete = (Button) v.findViewById(R.id.butVoiceDelete);
		butVoiceDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = InitUrlHelper.deleteVoiceCollectionItem(dto);
				RequestData.get().request(url, new RequestDataListener() {
					@Override
					public void OnDownloadComplete(String result, String rawJson) {
						DialogUtil.getInstance().showToast(fm.getRealActivity().getApplication(),
								R.string.voiceDeleteComplete);
					}
				});
				if (fm.ConfirmDlg != null)
					fm.ConfirmDlg.dismiss();
			}
		});
		return v;
	}

	/**
	 * Cancelling the dialog must run onDialogCancelListener, or the player keeps running and the
	 * call listener stays registered.
	 */
	public View getVoiceStatusDlg(final FandomBaseActivity activity, final VoiceCollectionDTO dto) {
		View v = ViewUtil.inflaterView(activity, R.layout.fm_dlg_voice_collection_repeat);

		TextView tvContent = (TextView) v.findViewById(R.id.content);
		tvContent.setText(dto.content);

		// Reset so a flag left over from an earlier dialog cannot make the next idle call state
		// resume playback.
		isPausedByCall = false;
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// A ringing or answered call pauses playback, and returning to idle resumes it.
				// Idle resumes only a clip that a call paused.
				if (state == TelephonyManager.CALL_STATE_RINGING) { // 전화가 올때
					if (audioPlayer != null && audioPlayer.isPlaying()) {
						audioPlayer.pause();
						isPausedByCall = true;
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE) { // 전화를
					// 종료할때
					if (audioPlayer != null && isPausedByCall)
						audioPlayer.start();
					isPausedByCall = false;
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					if (audioPlayer != null && audioPlayer.isPlaying()) {
						audioPlayer.pause();
						isPausedByCall = true;
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		mgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		sbVoiceStatusBar = (SeekBar) v.findViewById(R.id.sbVoiceStatusBar);
		tvVoiceDurationInfo_now = (TextView) v.findViewById(R.id.tvVoiceDurationInfo_now);
		tvVoiceDurationInfo_total = (TextView) v.findViewById(R.id.tvVoiceDurationInfo_total);
		ImageView ivStar = (ImageView) v.findViewById(R.id.ivStar);
		// A tagPresetID of 0 means no image is loaded, but the image still acts as the play and
		// pause button.
		if (dto.tagPresetID != 0) {
			String url = ImageUtil.getStarPfImageLink(dto.tagPresetID, IMAGE_SIZE._800x500);
			GlideHelper.display(activity, url, ivStar);
		}
		ivStar.setOnClickListener(onButClickListener);

		ivPlayStatus = (ImageView) v.findViewById(R.id.ivPlayStatus);
		sbVoiceVolume = (SeekBar) v.findViewById(R.id.sbVoiceVolume);
		sbVoiceVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		sbVoiceVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		sbVoiceVolume.setOnSeekBarChangeListener(onMediaPlayerSeekBarChangeListener);

		// A player that was never released is reused, and in that case no new monitor is created.
		if (audioPlayer == null) {
			audioPlayer = new MediaPlayer();
			audioPlayer.setOnPreparedListener(onPrepareListener);
			audioPlayer.setOnCompletionListener(onCompleteListener);
			monitor = new VoiceCollectionPlaybarMonitor(v, sbVoiceStatusBar, tvVoiceDurationInfo_now,
					tvVoiceDurationInfo_total, audioPlayer);
		}
		setVoiceLinkToAudioPlayer(activity, dto);
		return v;
	}

	/**
	 * Recreates the player if it was released meanwhile, for example when a download finishes
	 * after the dialog was cancelled. A source is set only while nothing is playing. Every
	 * exception is only printed, so a failed prepare leaves the dialog silent.
	 */
	private void prepareAsync(String audioLink) {
		if (audioPlayer == null) {
			audioPlayer = new MediaPlayer();
			audioPlayer.setOnPreparedListener(onPrepareListener);
			audioPlayer.setOnCompletionListener(onCompleteListener);
		}
		if (audioPlayer.isPlaying() == false) {
			try {
				audioPlayer.setDataSource(audioLink);
				audioPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The clicked item id is compared against the string resource ids passed to setAdapter, so
	 * their order here sets the menu order.
	 */
	public void showDownloadDlg(final FragmentActivity activity, final VoiceCollectionDTO dto) {
		int[] values = { R.string.voiceDownload, R.string.voiceBeepSoundSetup, R.string.voiceNotiSoundSetup,
				R.string.colse };
		final Fm_Dlg_Listview.Builder builderSparta = new Fm_Dlg_Listview.Builder(activity, dto.content)
				.setAdapter(values);
		DlgOnItemClickListener dlgOnItemClickListener = new DlgOnItemClickListener() {
			@Override
			public void onDlgLvItemClick(AdapterView<?> parent, View v, int rawPosition, long id,
					DialogFragment dialogFragment) {
				if (id != R.string.colse) {
					// 음성 URL Download -> 음성 폴더용량제한
					boolean isDownloading;
					if (isExistLocalVoiceFile(activity, dto) == false) {
						isDownloading = true;
					} else {
						isDownloading = false;
					}

					// Without a cached copy, every action item only downloads the clip, without
					// playing it; the user must pick again once it is saved. With a cached copy,
					// the download item only reports completion.
					if (isDownloading) {
						voiceDownloadWithPrepareAsync(activity, dto.audioLink, true, false);
						DialogUtil.getInstance().showToast(activity.getApplication(), R.string.downloading);
					} else {
						if (id == R.string.voiceDownload) {
							DialogUtil.getInstance().showToast(activity.getApplication(), R.string.DownloadComplete);
						} else if (id == R.string.voiceBeepSoundSetup) {
							setVoiceRingtone(activity, dto, 0);
						} else if (id == R.string.voiceNotiSoundSetup) {
							setVoiceRingtone(activity, dto, 1);
						}
					}
				}
				// The list dialog is closed for every choice, including close.
				dialogFragment.dismiss();
			}
		};

		builderSparta.setDlgOnItemClickListener(dlgOnItemClickListener).build()
				.show(activity.getSupportFragmentManager(), "listView");
	}

	/**
	 * Returns the shared player, which is null after the playback dialog was cancelled.
	 */
	public MediaPlayer getAudioPlayer() {
		return audioPlayer;
	}

	/**
	 * Only replaces the reference; the prepared and completion listeners are attached only to
	 * players created inside this class.
	 */
	public void setAudioPlayer(MediaPlayer audioPlayer) {
		this.audioPlayer = audioPlayer;
	}
}
