/*
 * Offers a single shared helper that lets the user share app content to messaging and social apps
 * such as KakaoTalk, KakaoStory, Line, Weibo, WeChat, QQ and Facebook. A public share* entry point
 * builds a list of targets from the installed apps and shows it in an Fm_Dlg_Listview dialog
 * through ShareAdapter. Each row's item id is its string resource id, and the click listener uses
 * that id to pick a handler. Most handlers build a link with getDeeplink, then send plain text
 * through an ACTION_SEND chooser, call the KakaoStory StoryLink API, or use the Facebook native
 * share dialog with a web feed dialog as fallback. Image sharing to Kakao downloads the file on a
 * background thread before sending it.
 */
package io.bluemoon.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import io.bluemoon.activity.write.AddMessageActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomBaseActivityForShare;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.ArtistDTO;
import io.bluemoon.db.dto.ArtistVoteDTO;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.FandomInfoDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.RecommendAppDTO;
import io.bluemoon.db.dto.ScheduleDTO;
import io.bluemoon.db.dto.TalkDTO;
import io.bluemoon.dialog.Fm_Dlg_Listview;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.FileUtil;
import io.bluemoon.utils.L;
import io.bluemoon.utils.ShortenUrl;
import io.bluemoon.utils.StoryLink;
import io.bluemoon.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class SNSShareHelper {
	/**
	 * Maps each Kakao target to the package that sendImageToKakao restricts its SEND intent to.
	 */
	public enum Kakao {
		TALK {
			@Override
			public String getPackageName() {
				return "com.kakao.talk";
			}
		},
		
		STORY {
			@Override
			public String getPackageName() {
				return "com.kakao.story";
			}
		};
		
		public abstract String getPackageName();
	}
	
	/**
	 * One entry per row the share dialog can show; getString is both the row label and the id the
	 * click listeners compare against, so the values must stay distinct.
	 */
	private enum ShareTo {
		ShoutOut {

			@Override
			public int getString() {
				return R.string.shareOnShoutOut;
			}

			@Override
			public int getIcon() {
				// 0 is not a valid drawable id, so this row is shown without an icon.
				return 0;
			}
		}, 
		KakaoTalk {
			@Override
			public int getString() {
				return R.string.shareOnKakaotalk;
			}

			@Override
			public int getIcon() {
				return R.drawable.icon_kakaotalk_72x72;
			}
		}, 
		KakaoStory {
			@Override
			public int getString() {
				return R.string.shareOnKakaoStory;
			}

			@Override
			public int getIcon() {
				return R.drawable.icon_kakaostory_72x72;
			}
		}, 
		Facebook {
			@Override
			public int getString() {
				return R.string.shareOnFacebook;
			}

			@Override
			public int getIcon() {
				return R.drawable.icon_facebook_72x72;
			}
		}, 
		RecommendThisApp {
			@Override
			public int getString() {
				return R.string.recommendThisApp;
			}

			@Override
			public int getIcon() {
				return R.drawable.logo_72;
			}
		},
		OtherApp {
			@Override
			public int getString() {
				return R.string.otherApp;
			}

			@Override
			public int getIcon() {
				return 0;
			}
			
		}, 
		
		Line {
			@Override
			public int getString() {
				return R.string.shareOnLine;
			}

			@Override
			public int getIcon() {
				return R.drawable.icon_app_line_72x72;
			}
		}, 

		Weibo {
			@Override
			public int getString() {
				return R.string.shareOnWeibo;
			}

			@Override
			public int getIcon() {
				return R.drawable.icon_app_weibo_72x72;
			}
		},

		WeChat {
			@Override
			public int getString() {
				return R.string.shareOnWeChat;
			}

			@Override
			public int getIcon() {
				return R.drawable.icon_app_wechat_72x72;
			}
		},
		
		QQ {
			@Override
			public int getString() {
				return R.string.shareOnQQ;
			}

			@Override
			public int getIcon() {
				return R.drawable.icon_app_qq_72x72;
			}
		},
		
		QQI {
			@Override
			public int getString() {
				return R.string.shareOnQQI;
			}

			@Override
			public int getIcon() {
				return R.drawable.icon_app_qqi_72x72;
			}
		};
		
		public abstract int getIcon();
		public abstract int getString();
		
	}
	/**
	 * List adapter for the share dialog; it holds the given list directly, so items the callers
	 * add before showing the dialog appear as rows.
	 */
	private static class ShareAdapter extends BaseAdapter {
		private ArrayList<ShareTo> arrShareTos;
		private LayoutInflater inflater;

		public ShareAdapter(Context context, ArrayList<ShareTo> arrShareTos) {
			this.arrShareTos = arrShareTos;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return arrShareTos.size();
		}

		@Override
		public ShareTo getItem(int position) {
			return arrShareTos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the row's string resource id, not its position; every DlgOnItemClickListener
			// in this class branches on this value, so rows with the same label could not be told
			// apart.
			return arrShareTos.get(position).getString();
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// Standard view recycling: a new row is inflated only when no view is passed in, and
			// its child views are cached in a ViewHolder stored as the tag.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.listitem_dlg_text_leftimg, parent, false);
				holder.tvText = (TextView) view.findViewById(R.id.tvText);
				holder.ivImg = (ImageView) view.findViewById(R.id.ivImg);
				
				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();

			// Tells the dialog helper whether this is the last row, for example true at position 3
			// of a 4-item list.
			Fm_Dlg_Listview.setListItemBG(view, position == getCount() - 1);
			
			ShareTo item = getItem(position);
			if (item != null) {
				holder.tvText.setText(item.getString());
				holder.ivImg.setImageResource(item.getIcon());
			}
			
			return view;
		}

		class ViewHolder {
			TextView tvText;
			ImageView ivImg;
		}
	}
	/**
	 * Eagerly created singleton; instance state such as the url field is shared by every caller of
	 * getInstance.
	 */
	private static SNSShareHelper _instance = new SNSShareHelper();

	
	private SNSShareHelper() {
		
	}
	public static SNSShareHelper getInstance() {
		return _instance;
	}
	
	/**
	 * Sends a local PNG file to the chosen Kakao app as an EXTRA_STREAM file Uri; any exception
	 * from building or starting the intent is only logged.
	 */
	private static void sendImageToKakao(Activity activity, Kakao kakao, File imgFile) {
		try {
			Intent i = new Intent("android.intent.action.SEND"); 
			i.setType("image/png"); 
			i.setPackage(kakao.getPackageName()); 
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imgFile));

			activity.startActivity(i); 
		} catch (Exception e) {
			L.p("ImageZoomActivity - onClickKakao - e : " + e.toString());
		}
	}
 
	/**
	 * Each is...Installed/Available check asks CommonUtil whether the app's fixed package name is
	 * present on the device.
	 */
	public boolean isLineInstalled(Context context) {
		return CommonUtil.isPackageInstalled(context, "jp.naver.line.android");
	}
	
	public boolean isKakaoTalkInstalled(Context context) {
		return CommonUtil.isPackageInstalled(context, "com.kakao.talk");
	}

	public boolean isKakaoStoryInstalled(Context context) {
		return CommonUtil.isPackageInstalled(context, "com.kakao.story");
	}

	public boolean isWeiboNativeAvailable(Context context) {
		return CommonUtil.isPackageInstalled(context, "com.sina.weibo");
	}

	public boolean isWeChatNativeAvailable(Context context) {
		return CommonUtil.isPackageInstalled(context, "com.tencent.mm");
	}
	
	public boolean isQQNativeAvailable(Context context) {
		return CommonUtil.isPackageInstalled(context, "com.tencent.mobileqq");
	}
	
	public boolean isQQInterNativeAvailable(Context context) {
		return CommonUtil.isPackageInstalled(context, "com.tencent.mobileqqi");
	}
	
	/**
	 * Returns true unconditionally, so the Facebook row is always offered and the share handlers
	 * decide later between the native and web dialogs.
	 */
	public boolean isFacebookNativeAvailable(Context context) {
		return true;
	}
	
	/**
	 * Uses the fixed artist id 366928, which only affects the MessageDTO lookup and the String
	 * case of getAndroidSchemeParam.
	 */
	public String getDeeplink(FandomBaseActivity activity, Object obj, int googleShortenTimeOutMilli) {
		return getDeeplink(activity, 366928, obj, googleShortenTimeOutMilli);
	}
	/**
	 * Working buffer for getDeeplink; it is reset at the start of every call and holds the
	 * returned link afterwards.
	 */
	String url;
	/**
	 * Builds a share link for obj. A MessageDTO gets a direct web post URL that is not shortened;
	 * any other object gets a deeplink.do URL carrying an app-scheme URL and an intent URL, both
	 * encoded, which is then shortened with the given timeout.
	 */
	public String getDeeplink(FandomBaseActivity activity, int artistID, Object obj, int googleShortenTimeOutMilli) {
		url = "";
		if (obj instanceof MessageDTO) {
			try {
				// If the lookup throws, including a null result whose url field cannot be read,
				// url keeps the empty string and the fallback below applies.
				FandomInfoDTO dto = DBHandler.getInstance().getFandomInfo(artistID);
				
				url = dto.url;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (url == null || url.isEmpty())
				url = ArtistHelper.getInstance().getArtistUrl();
			// Example: fandom url "abc" and messageID 42 give a path ending in abc/post/detail/42.
			return "http://fanhub.example/" + url + "/post/detail/" + ((MessageDTO)obj).messageID;
		} else {
			String androidSchemeParam = getAndroidSchemeParam(artistID, obj);
			
			url = "http://v4.fanhub.example/deeplink.do?";
			
			// The query's artistID comes from the activity in manager mode and from the fixed
			// 366928 otherwise; the artistID parameter is not used here.
			if (MainUserCtrl.getInstance().isManagerMode()) {
				url += "artistID=" + activity.getArtistID();
			} else {
				url += "artistID=366928";
			}
	
			url += "&androidScheme=" + StringUtil.URLEncode(activity.getString(R.string.appHostNameLower) + "://startActivity" + androidSchemeParam);
			// The intent URL repeats the same data parameter and adds the scheme and this app's
			// package name, so both values must come from the same activity.
			url += "&androidIntent=" + StringUtil.URLEncode("intent://startActivity" + androidSchemeParam + "-Intent;scheme=" + activity.getString(R.string.appHostNameLower)
					+ ";package=" + activity.getPackageName() + ";end");
			url = ShortenUrl.shortenByGoogle(activity, url, googleShortenTimeOutMilli);
		}
		return url;
	}
	
	/**
	 * Encodes obj as the data query parameter, as artistID plus a type tag plus an item id.
	 */
	private String getAndroidSchemeParam(int artistID, Object obj) {
		// Kept when obj is null or of a type not listed below.
		String ret = "?data=366928_0_0";	// default
		if (obj != null) {
			if (obj instanceof MessageDTO)
				ret = "?data=" + ((MessageDTO)obj).artistID + "_message_" + ((MessageDTO)obj).messageID;
			else if (obj instanceof ScheduleDTO)
				ret = "?data=" + ((ScheduleDTO)obj).artistID + "_schedule_" + ((ScheduleDTO)obj).pageIndex;
			else if (obj instanceof String)
				ret = "?data=" + artistID + "_" + obj;
			else if (obj instanceof ArtistDTO)
				ret = "?data=" + ((ArtistDTO)obj).artistID + "_vote";
			else if (obj  instanceof TalkDTO)
				ret =  "?data=" + ((TalkDTO)obj).artistID + "_talk_" + ((TalkDTO)obj).talkID;
		}
		
		return ret;
	}

	/**
	 * Builds a RecommendAppDTO for this app and shows the same target list that shareApp shows.
	 */
	public void shareThisApp(FandomBaseActivityForShare activity) {
		RecommendAppDTO dto = getThisAppDTO(activity);
		shareApp(activity, dto);
	}
	
	public void shareApp(FandomBaseActivityForShare activity, RecommendAppDTO dto) {
		ArrayList<ShareTo> arrShareTo = getNativeShareAppList(activity);

		share(activity, arrShareTo, dto, null);
	}

	/**
	 * Targets appear in a fixed order: the installed Asian messengers first, then Facebook, which
	 * is always added, then the Chinese apps; OtherApp is always last, so the list is never empty.
	 */
	private ArrayList<ShareTo> getNativeShareAppList(FandomBaseActivityForShare activity) {
		ArrayList<ShareTo> arrShareTo = new ArrayList<ShareTo>();
		
		if (isLineInstalled(activity))
			arrShareTo.add(ShareTo.Line);
		if (isKakaoTalkInstalled(activity))
			arrShareTo.add(ShareTo.KakaoTalk);
		if (isKakaoStoryInstalled(activity))
			arrShareTo.add(ShareTo.KakaoStory);
		if (isFacebookNativeAvailable(activity))
			arrShareTo.add(ShareTo.Facebook);

		if (isWeiboNativeAvailable(activity))
			arrShareTo.add(ShareTo.Weibo);
		if (isWeChatNativeAvailable(activity))
			arrShareTo.add(ShareTo.WeChat);
		if (isQQNativeAvailable(activity))
			arrShareTo.add(ShareTo.QQ);
		if (isQQInterNativeAvailable(activity))
			arrShareTo.add(ShareTo.QQI);
		
		// OtherApp has no package mapping in getPackageName, so choosing it opens an unrestricted
		// system chooser.
		arrShareTo.add(ShareTo.OtherApp);
		return arrShareTo;
	}
	
	/**
	 * Shows the image share dialog. The clicked row's string id decides the path: the Kakao rows
	 * send the image file itself, Facebook posts a deeplink with the image URL as picture, and
	 * every other row shares a text link built from linkType, index and tagPresetID.
	 */
	public void shareImage(final FandomBaseActivityForShare activity, final int artistID, final String url, final String author, final String linkType, final long index, final int tagPresetID, final Runnable afterwork) {
		ArrayList<ShareTo> arrShareTo = getNativeShareAppList(activity);
		
		if (arrShareTo.size() == 0)
			arrShareTo.add(ShareTo.RecommendThisApp);
		
		// Users who are not logged on see the shareCountNoti subtitle; 0 means no subtitle.
		int subtitle = MainUserCtrl.getInstance().isLogon() ? 0 :  R.string.shareCountNoti;

		new Fm_Dlg_Listview.Builder(activity, R.string.shareToImg)
			.setSubTitle(subtitle)
			.setAdapter(new ShareAdapter(activity, arrShareTo))
			.setDlgOnItemClickListener(new Fm_Dlg_Listview.DlgOnItemClickListener() {
				@Override
				public void onDlgLvItemClick(AdapterView<?> parent, View view, int rawPosition, long id, DialogFragment dialogFragment) {
					if (id == R.string.shareOnKakaotalk) {
						// The url here is the image URL, which SendKaKaoImageThread resolves to a
						// local file.
						shareKakao(activity, Kakao.TALK, url);
					} else if (id == R.string.shareOnKakaoStory) {
						shareKakao(activity, Kakao.STORY, url);
					} else if (id == R.string.shareOnFacebook) {
						shareFacebook(activity, artistID, url, author, linkType, index, tagPresetID);
					} else {
						// Example: linkType "x", index 5 and tagPresetID 3 produce the String
						// "x_5_3", which getDeeplink turns into ?data=366928_x_5_3; rows with no
						// package mapping, such as OtherApp, get an unrestricted chooser.
						sharing(activity, new String(linkType + "_" + index + "_" + tagPresetID), getPackageName(id));
					}
					// afterwork runs right after the share is started, not after it finishes, and
					// before the dialog is dismissed.
					if (afterwork != null)
						afterwork.run();
						
					dialogFragment.dismiss();
				}
			})
			.build().show(activity.getSupportFragmentManager(), "listView");
	}
	
	/**
	 * Schedules are the only content that also offers ShoutOut, placed first so it is the top row.
	 */
	public void shareSchedule(FandomBaseActivityForShare activity, ScheduleDTO obj, Runnable afterwork) {
		ArrayList<ShareTo> arrShareTo = getNativeShareAppList(activity);
		arrShareTo.add(0, ShareTo.ShoutOut);
		
		if (arrShareTo.size() <= 2)	// NativeShareApp 이 존재하지 않으면 RecommendThisApp 을 추가한다.
			arrShareTo.add(ShareTo.RecommendThisApp);

		share(activity, arrShareTo, obj, afterwork);
	}
	
	/**
	 * Talks use the plain installed-app list, with no ShoutOut row and no afterwork callback.
	 */
	public void shareTalk(FandomBaseActivityForShare activity, TalkDTO obj) {
		ArrayList<ShareTo> arrShareTo = getNativeShareAppList(activity);
		share(activity, arrShareTo, obj, null);
	}

	
	/**
	 * Skips the target dialog and goes straight to KakaoStory for a message.
	 */
	public void postMessageToKakaoStory(FandomBaseActivity activity, MessageDTO obj) {
		shareKakaoStory(activity, obj);
	}
	
	public void shareMessage(FandomBaseActivityForShare activity, MessageDTO obj, Runnable afterwork) {
		ArrayList<ShareTo> arrShareTo = getNativeShareAppList(activity);
		share(activity, arrShareTo, obj, afterwork);
	}
	
	/**
	 * Common path for message, schedule, talk and app shares: shows the target dialog with a
	 * listener that dispatches on obj's runtime type.
	 */
	private void share(final FandomBaseActivityForShare activity, final ArrayList<ShareTo> arrShareTo, final Object obj, final Runnable afterwork) {
		if (arrShareTo.size() == 0)	// NativeShareApp 이 존재하지 않으면 RecommendThisApp 을 추가한다.
			arrShareTo.add(ShareTo.RecommendThisApp);
		
		// Same logon-dependent subtitle rule as in shareImage.
		int subtitle = MainUserCtrl.getInstance().isLogon() ? 0 :  R.string.shareCountNoti;
		// FragmentManager throws IllegalStateException when a dialog is shown at a time it cannot
		// be, such as after the activity has saved its state; in that case the share is dropped
		// without feedback.
		try {
			new Fm_Dlg_Listview.Builder(activity, R.string.share)
				.setSubTitle(subtitle)
				.setAdapter(new ShareAdapter(activity, arrShareTo))
				.setDlgOnItemClickListener(getListener(activity, obj, afterwork))
				.build().show(activity.getSupportFragmentManager(), "listView");
		} catch (IllegalStateException e) {
			// 다이얼로그를 표시할 수 없는 상태이면 무시한다.
		}
	}
	
	/**
	 * Returns the click handler for share(); the KakaoStory and Facebook rows pick an overload by
	 * obj's runtime type and do nothing for any other type.
	 */
	private Fm_Dlg_Listview.DlgOnItemClickListener getListener(final FandomBaseActivityForShare activity, final Object obj, final Runnable afterwork) {
		return new Fm_Dlg_Listview.DlgOnItemClickListener() {
			@Override
			public void onDlgLvItemClick(AdapterView<?> parent, View view, int rawPosition, long id, DialogFragment dialogFragment) {
				if (id == R.string.shareOnKakaoStory) {
					if (obj instanceof MessageDTO)
						shareKakaoStory(activity, (MessageDTO)obj);
					else if (obj instanceof ScheduleDTO)
						shareKakaoStory(activity, (ScheduleDTO)obj);
					else if (obj instanceof RecommendAppDTO)
						shareKakaoStory(activity, (RecommendAppDTO) obj);
					else if (obj instanceof ArtistVoteDTO)
						shareKakaoStory(activity, (ArtistVoteDTO)obj);
					else if (obj instanceof TalkDTO)
						shareKakaoStory(activity, (TalkDTO)obj);
				} else if (id == R.string.shareOnFacebook) {
					if (obj instanceof MessageDTO)
						shareFacebook(activity, (MessageDTO)obj);
					else if (obj instanceof ScheduleDTO)
						shareFacebook(activity, (ScheduleDTO)obj);
					else if (obj instanceof RecommendAppDTO)
						shareFacebook(activity, (RecommendAppDTO) obj);
					else if (obj instanceof ArtistVoteDTO)
						shareFacebook(activity, (ArtistVoteDTO)obj);
					else if (obj instanceof TalkDTO)
						shareFacebook(activity, (TalkDTO)obj);
				} else if (id == R.string.shareOnShoutOut) {
					// ShoutOut only acts for schedules; if the logon check fails the method
					// returns early, so afterwork is not run and the dialog is not dismissed.
					if (obj instanceof ScheduleDTO) {
						// 로그인 여부 검사
						if (!MainUserCtrl.getInstance().logonCheck(activity))
							return;
						
						DialogUtil.getInstance().showLowOsVersionWarning(activity);
						
						// Opens the message editor with the schedule attached and the SCHEDULE
						// start mode passed by ordinal, so the receiver must read it back as an
						// ordinal.
						Bundle data = new Bundle();
						data.putParcelable(ScheduleDTO.CLASS_NAME, (ScheduleDTO)obj);
						data.putInt(AddMessageActivity.StartWithAddItem.class.getName(), AddMessageActivity.StartWithAddItem.SCHEDULE.ordinal());
						AddMessageActivity.startActivityForResult(activity, data);
					}
				} else if (id == R.string.recommendThisApp) {
					// This reopens the share dialog for the app itself, and the current dialog is
					// dismissed just below.
					shareThisApp(activity);
				} else {
					// Line, KakaoTalk, Weibo, WeChat, QQ, QQI and OtherApp all end up here as
					// plain text; only the target package differs.
					sharing(activity, obj, getPackageName(id));
				}
				if (afterwork != null)
					afterwork.run();
				
				dialogFragment.dismiss();
			}
		};
	}
	
	/**
	 * Maps a row's string id to the package the text intent should target; null is returned for
	 * unmapped rows, which means no restriction.
	 */
	private String getPackageName(long id) {
		String packageName = null;
		if (id == R.string.shareOnKakaotalk)
			packageName = "com.kakao.talk";
		else if (id == R.string.shareOnLine)
			packageName = "jp.naver.line.android";
		else if (id == R.string.shareOnQQ)
			packageName = "com.tencent.mobileqq";
		else if (id == R.string.shareOnQQI)
			packageName = "com.tencent.mobileqqi";
		else if (id == R.string.shareOnWeChat)
			packageName = "com.tencent.mm";
		else if (id == R.string.shareOnWeibo)
			packageName = "com.sina.weibo";
		
		return packageName;
	}

	/**
	 * Builds a recommendation for this app from its string resources, a fixed logo image URL and a
	 * store link.
	 */
	public RecommendAppDTO getThisAppDTO(Activity activity) {
		String appName = activity.getString(R.string.app_name); 
		String appIntro = activity.getString(R.string.appIntroduction);
		String imageLink = "https://static.fanhub.example/logo_512.png";
		String playStorePackageName = activity.getPackageName();
		
		String madeBy = activity.getString(R.string.appMadeBy);
		
		RecommendAppDTO dto = new RecommendAppDTO();
		dto.appName = appName;
		dto.introduceApp = appIntro;
		dto.imageLink = imageLink;
		dto.storeLink = CommonUtil.getMyStoreLink(activity);
		// The store link's packageName is set to this app's package after it is fetched.
		dto.storeLink.packageName = playStorePackageName;
		dto.madeBy = madeBy;
		return dto;
	}
	
	
	/**
	 * Shares one line of text, "title - body", where the title is the recommended app's name or
	 * this app's own name.
	 */
	private void sharing(FandomBaseActivity activity, Object obj, String packageName) {
		String title;
		if (obj instanceof RecommendAppDTO)
			title = ((RecommendAppDTO) obj).appName;
		else
			title = activity.getString(R.string.app_name);
		
		String text = title + " - " + getSharingText(activity, obj);

		sharePlainText(activity, text, packageName);
	}
	
	public void sharePlainTextForKakaoTalk(Context context, String text) {
		sharePlainText(context, text, "com.kakao.talk");
	}

	/**
	 * Always opens a chooser; the package is set only when it is installed, so an absent target
	 * app falls back to every app that accepts text/plain.
	 */
	public void sharePlainText(Context context, String text, String packageName) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		if (packageName != null) {
			if (CommonUtil.isPackageInstalled(context, packageName))
				sendIntent.setPackage(packageName);
		}
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		  
		context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
	}

	/**
	 * Recommendations share their intro and store link on two lines; every other object shares a
	 * deeplink, built with a 3000 shortening timeout on the calling thread.
	 */
	private String getSharingText(FandomBaseActivity activity, Object obj) {
		String text;
		if (obj instanceof RecommendAppDTO) {
			RecommendAppDTO recommendAppDTO = (RecommendAppDTO) obj;
			text = recommendAppDTO.introduceApp + "\n" + recommendAppDTO.storeLink.getDownloadedStoreLink();
		} else {
			text = getDeeplink(activity, obj, 3000);
		}
		return text;
	}
	
	/**
	 * Shares a schedule to KakaoStory with its deeplink, title, share string and the fixed logo
	 * image.
	 */
	private void shareKakaoStory(FandomBaseActivity activity, ScheduleDTO dto) {
        String versionName = "";
		try {
			// If this package cannot be found, the version stays the empty string and the share
			// still goes ahead.
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // Argument order matters: link, app id (store link package), version, app name (here the
        // appMadeBy string), title, description, image URL.
        shareKakaoStory(activity, getDeeplink(activity, dto, 3000)
        		, CommonUtil.getMyStoreLink(activity).packageName
        		, versionName
        		, activity.getString(R.string.appMadeBy)
        		, dto.title
        		, dto.toShareString(activity)
        		, "https://static.fanhub.example/logo_512.png");
        CommonUtil.hideKeyboard(activity, null);
	}

	/**
	 * Shows an error dialog when StoryLink reports that its intent cannot be handled; otherwise it
	 * opens the Kakao link with UTF-8 text and the metadata map.
	 */
	public void shareKakaoStory(Context context, String linkUrl, String appId, String appVer, String appName, String title, String desc, String imageLink) {
		StoryLink storyLink = StoryLink.getLink(context);
        if (!storyLink.isAvailableIntent()) {
        	DialogUtil.getInstance().showErrorDialog(context, R.string.doNotInstallKakaoStory);
        } else {
	        try {
	        	// Errors from building the metadata, such as Hashtable rejecting a null title or
	        	// desc, are thrown inside this try, so they are only logged.
	        	storyLink.openKakaoLink(context, linkUrl, appId
	        			, appVer
	        			, appName
	        			, "UTF-8"
	        			, getKakaoStoryMeta(title, desc, imageLink));
	        } catch (Exception e) {
	        	L.p("shareKakaoStory schedule error : " + e);
	        }
        }
	}
	/**
	 * Same as the schedule version but titled with this app's name and pictured with the message's
	 * first content image link.
	 */
	private void shareKakaoStory(FandomBaseActivity activity, MessageDTO dto) {
        String versionName = "";
		try {
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        shareKakaoStory(activity, getDeeplink(activity, dto, 3000)
        		, CommonUtil.getMyStoreLink(activity).packageName
        		, versionName
        		, activity.getString(R.string.appMadeBy)
        		, activity.getString(R.string.app_name)
        		, dto.toShareString()
        		, dto.getFirstContentImageLink());
        CommonUtil.hideKeyboard(activity, null);
	}
	/**
	 * Shows a progress dialog on the caller's thread, then fetches the image off it; the thread
	 * dismisses the dialog when done.
	 */
	private void shareKakao(final Activity activity, Kakao kakao, String url) {
		DialogUtil.getInstance().showProgressDialog(activity, R.string.committing);
		new SendKaKaoImageThread(activity, kakao, url).start();
	}
	/**
	 * Daemon thread that turns an image URL into a local file and hands it to sendImageToKakao on
	 * the UI thread; every exit path dismisses the progress dialog.
	 */
	private class SendKaKaoImageThread extends Thread {
		Activity activity;
		Kakao kakao;
		String url;
		File imgFile;
		
		public SendKaKaoImageThread(Activity activity, Kakao kakao, String url) {
			super();
			this.activity = activity;
			this.kakao = kakao;
			this.url = url;
			setDaemon(true);
		}

		@Override
		public void run() {
			// A null name means the URL has no cache file name, so nothing is downloaded.
			String fileName = FileUtil.getImageFileName(url);
			// A null name means the URL cannot be mapped to a cached file; the toast is posted to
			// the UI thread.
			if (fileName == null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.getInstance().showToast(activity, R.string.loadFail);
					}
				});
				DialogUtil.getInstance().dismissProgressDialog();
				return;
			}
			
			imgFile = new File(fileName);
			
			// A cached file is reused; only a missing file triggers a download, which may return
			// null.
			if (!imgFile.exists()) {
				imgFile = FileUtil.downloadImageFromUrl(activity, url);
			}
			if (imgFile == null || !imgFile.exists()) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						DialogUtil.getInstance().showToast(activity, R.string.runFail);
					}
				});
				
			} else {
				// imgFile is a field so the UI-thread Runnable can read the file chosen here.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						sendImageToKakao(activity, kakao, imgFile);
					}
				});
			}
			DialogUtil.getInstance().dismissProgressDialog();
		}
		
	}
	/**
	 * Shares a recommended app to KakaoStory; the app name is passed as the link URL as well as
	 * the title.
	 */
	private void shareKakaoStory(FragmentActivity activity, RecommendAppDTO recommendAppDTO) {
		try {
	        shareKakaoStory(activity, recommendAppDTO.appName
	        		, activity.getPackageName()
	        		, activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName
	        		, recommendAppDTO.madeBy
	        		, recommendAppDTO.appName
	        		, recommendAppDTO.introduceApp
	        		, recommendAppDTO.imageLink);
		
	        CommonUtil.hideKeyboard(activity, null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shares a vote's progress to KakaoStory, titled with the openRequestFandom string.
	 */
	private void shareKakaoStory(FandomBaseActivity activity, ArtistVoteDTO dto) {
		// Formats the quotient times 100 to two decimals; a quotient of 0.25 gives "25.00"
		// followed by the VotePercentComplete text.
		String percentage = String.format("%.2f", dto.voteCount / dto.maxVote * 100.0) + activity.getString(R.string.VotePercentComplete);
		String desc = dto.name
				+ " "
				+ percentage; 
		
		shareKakaoStory(activity, getDeeplink(activity, dto, 3000)
        		, activity.getPackageName()
        		, CommonUtil.getVersion(activity)
        		, activity.getString(R.string.appMadeBy)
        		, activity.getString(R.string.openRequestFandom)
        		, desc
        		, dto.imageLink);
		
        CommonUtil.hideKeyboard(activity, null);
	}
	
	/**
	 * Shares a talk with its title, share string and thumbnail; the version comes from CommonUtil
	 * instead of a direct package lookup.
	 */
	private void shareKakaoStory(FandomBaseActivity activity, TalkDTO dto) {
		shareKakaoStory(activity, getDeeplink(activity, dto, 3000)
        		, activity.getPackageName()
        		, CommonUtil.getVersion(activity)
        		, activity.getString(R.string.appMadeBy)
        		, dto.title
        		, dto.getShareString(activity, true)
        		, dto.getThumbnail());
		
        CommonUtil.hideKeyboard(activity, null);
	}
	
	/**
	 * Builds the KakaoStory link metadata. Hashtable does not accept null values, so title and
	 * desc must not be null.
	 */
	private Map<String, Object> getKakaoStoryMeta(String title, String desc, String imageurl) {
		Map<String, Object> urlInfoAndroid = new Hashtable<String, Object>(1);
		urlInfoAndroid.put("title", title);
		urlInfoAndroid.put("desc", desc);
		// The image goes in as a one-element array and is left out entirely when the URL is empty.
		if (!StringUtil.isEmpty(imageurl))
			urlInfoAndroid.put("imageurl", new String[] { imageurl } );
		urlInfoAndroid.put("type", "article");
		
		return urlInfoAndroid;
	}

	/**
	 * Shares a recommended app to Facebook with its store link; the picture is set only for a
	 * non-empty image link, and both the native and web branches use the same fields.
	 */
	private void shareFacebook(FandomBaseActivityForShare activity, RecommendAppDTO dto) {
		// Publish the post using the Share Dialog
		if (FacebookDialog.canPresentShareDialog(activity,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog.ShareDialogBuilder shareDialogBuilder;
			shareDialogBuilder = new FacebookDialog.ShareDialogBuilder(activity)
					.setPlace(activity.getString(R.string.app_name))
					.setName(dto.appName)
					.setDescription(dto.introduceApp)
					.setLink(dto.storeLink.getDownloadedStoreLink());

			if (dto.imageLink != null && dto.imageLink.length() > 0)
				shareDialogBuilder.setPicture(dto.imageLink);
			
			FacebookDialog shareDialog = shareDialogBuilder.build();
			// The pending call from present() is passed to the activity's UiHelper, so the
			// activity must own a UiHelper before any Facebook share is started.
			activity.getUiHelper().trackPendingDialogCall(shareDialog.present());
		} else {
			// The web feed fallback takes the same values as a Bundle keyed by the feed parameter
			// names.
			Bundle params = new Bundle();
			params.putString("place", activity.getString(R.string.app_name));
			params.putString("name", dto.appName);
			params.putString("description", dto.introduceApp);
			params.putString("link", dto.storeLink.getDownloadedStoreLink());
			if (dto.imageLink != null && dto.imageLink.length() > 0)
				params.putString("picture", dto.imageLink);
			
			shareFacebookWeb(activity, params);
		}
	}
	
	/**
	 * Facebook share for a single image: the link is a deeplink built from the given artistID and
	 * the "linkType_index_tagPresetID" string, the picture is the image URL and the author is the
	 * description.
	 */
	private void shareFacebook(final FandomBaseActivityForShare activity, int artistID, final String url, final String author, final String linkType, final long index, final int tagPresetID) {
		// A timeout of 0 is passed to the shortener, unlike the 3000 used for text shares.
		final String deepLink = getDeeplink(activity, artistID,new String(linkType + "_" + index + "_" + tagPresetID), 0);
		
		if (FacebookDialog.canPresentShareDialog(activity,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog	shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
					.setPlace(activity.getString(R.string.app_name))
					.setLink(deepLink)
					.setPicture(url)
					.setName(activity.getString(R.string.app_name))
					.setDescription(author)
					.setCaption(" ")
					.build();
			
			activity.getUiHelper().trackPendingDialogCall(shareDialog.present());
		} else {
			Bundle params = new Bundle();
			params.putString("place", activity.getString(R.string.app_name));
			params.putString("link", deepLink);
			params.putString("picture", url);
			params.putString("name", activity.getString(R.string.app_name));
			params.putString("description", author);
			params.putString("caption", " ");

			shareFacebookWeb(activity, params);
		}
	}
	
	/**
	 * Facebook share for a message; the title is the message's first text, cut to 100 characters
	 * plus "...", so a 130-character text becomes 103 characters.
	 */
	private void shareFacebook(FandomBaseActivityForShare activity, MessageDTO messageDTO) {
		String content = messageDTO.getFirstText();
		if (content.length() > 100)
			content = content.substring(0, 100) + "...";
		
		if (FacebookDialog.canPresentShareDialog(activity,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog.ShareDialogBuilder shareDialogBuilder;
			shareDialogBuilder = new FacebookDialog.ShareDialogBuilder(activity)
					.setPlace(activity.getString(R.string.app_name))
					.setName(content)
					.setCaption("fanhub.example")
			        .setDescription(messageDTO.userName + " - " + activity.getString(R.string.app_name))
					.setLink(getDeeplink(activity, messageDTO, 0));
			// Falls back to the fixed logo image when the message has no image content.
			ContentImage c = messageDTO.getFirstImage();
			if (c != null)
				shareDialogBuilder.setPicture(c.imageInfoDTO.url);
			else
				shareDialogBuilder.setPicture("https://static.fanhub.example/logo_512.png");
			
			FacebookDialog shareDialog = shareDialogBuilder.build();
			activity.getUiHelper().trackPendingDialogCall(shareDialog.present());
		} else {
			Bundle params = new Bundle();
			params.putString("place", activity.getString(R.string.app_name));
			// For a message the link is the direct post URL, so the timeout is not used here.
			params.putString("link", getDeeplink(activity, messageDTO, 0));
			params.putString("name", content);
			params.putString("caption", "fanhub.example");
			params.putString("description", messageDTO.userName + " - " + activity.getString(R.string.app_name));
			ContentImage c = messageDTO.getFirstImage();
			if (c != null)
				params.putString("picture", c.imageInfoDTO.url);
			else
				params.putString("picture", "https://static.fanhub.example/logo_512.png");

			shareFacebookWeb(activity, params);
		}
	}

	
	/**
	 * Facebook share for a schedule, with time and place as the description, the schedule
	 * description as the caption and the fixed logo as the picture.
	 */
	private void shareFacebook(FandomBaseActivityForShare activity, ScheduleDTO dto) {
		// Publish the post using the Share Dialog
		if (FacebookDialog.canPresentShareDialog(activity,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog.ShareDialogBuilder shareDialogBuilder;
			shareDialogBuilder = new FacebookDialog.ShareDialogBuilder(activity)
					.setPlace(activity.getString(R.string.app_name))
					.setLink(getDeeplink(activity, dto, 0))
					.setName(dto.title)
					.setDescription(dto.toTimePlaceString(activity))
					.setCaption(dto.description)
					.setPicture("https://static.fanhub.example/logo_512.png");
			
			FacebookDialog shareDialog = shareDialogBuilder.build();
			activity.getUiHelper().trackPendingDialogCall(shareDialog.present());
		} else {
			Bundle params = new Bundle();
			params.putString("place", activity.getString(R.string.app_name));
			params.putString("link", getDeeplink(activity, dto, 0));
			params.putString("name", dto.title);
			params.putString("description", dto.toTimePlaceString(activity));
			params.putString("caption", dto.description);
			params.putString("picture", "https://static.fanhub.example/logo_512.png");

			shareFacebookWeb(activity, params);
		}
	}
	
	private void shareFacebook(FandomBaseActivityForShare activity, ArtistVoteDTO dto) {
		// Uses the same percentage formula as the KakaoStory vote share, here placed in the
		// caption after the vote's name.
		String percentage = String.format("%.2f", dto.voteCount / dto.maxVote * 100.0) + activity.getString(R.string.VotePercentComplete);
		if (FacebookDialog.canPresentShareDialog(activity,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog.ShareDialogBuilder shareDialogBuilder;
			shareDialogBuilder = new FacebookDialog.ShareDialogBuilder(activity)
					.setPlace(activity.getString(R.string.app_name))
					.setLink(getDeeplink(activity, dto, 0))
					.setName(activity.getString(R.string.openRequestFandom))
					.setDescription(getThisAppDTO(activity).appName)
					.setCaption(dto.name + " " + percentage)
					.setPicture("https://static.fanhub.example/logo_512.png");

			FacebookDialog shareDialog = shareDialogBuilder.build();
			activity.getUiHelper().trackPendingDialogCall(shareDialog.present());
		} else {
			Bundle params = new Bundle();
			params.putString("place", activity.getString(R.string.app_name));
			params.putString("link", getDeeplink(activity, dto, 0));
			params.putString("name", activity.getString(R.string.openRequestFandom));
			params.putString("description", getThisAppDTO(activity).appName);
			params.putString("caption", dto.name + " " + percentage);
			params.putString("picture", "https://static.fanhub.example/logo_512.png");
			
			shareFacebookWeb(activity, params);
		}
	}
	
	/**
	 * Facebook share for a talk; the share string is built with false here, while KakaoStory
	 * passes true.
	 */
	private void shareFacebook(FandomBaseActivityForShare activity, TalkDTO dto) {
		if (FacebookDialog.canPresentShareDialog(activity,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog.ShareDialogBuilder shareDialogBuilder;
			shareDialogBuilder = new FacebookDialog.ShareDialogBuilder(activity)
					.setPlace(activity.getString(R.string.app_name))
					.setName(dto.title)
					.setCaption("fanhub.example")
					.setDescription(dto.getShareString(activity, false))
					.setLink(getDeeplink(activity, dto, 0));

			// A null thumbnail falls back to the fixed logo; an empty string is passed through as
			// is.
			String c = dto.getThumbnail();
			if (c != null)
				shareDialogBuilder.setPicture(c);
			else
				shareDialogBuilder.setPicture("https://static.fanhub.example/logo_512.png");
			
			FacebookDialog shareDialog = shareDialogBuilder.build();
			activity.getUiHelper().trackPendingDialogCall(shareDialog.present());
		} else {
			Bundle params = new Bundle();
			params.putString("place", activity.getString(R.string.app_name));
			params.putString("link", getDeeplink(activity, dto, 0));
			params.putString("name", dto.title);
			params.putString("caption", "fanhub.example");
			params.putString("description", dto.getShareString(activity, false));
			String c = dto.getThumbnail();
			if (c != null)
				params.putString("picture", c);
			else
				params.putString("picture", "https://static.fanhub.example/logo_512.png");

			shareFacebookWeb(activity, params);
		}
	}
	
	/**
	 * Web fallback: uses an already opened Facebook session, or else opens one with the login UI
	 * and posts only from the callback once the session is open.
	 */
	private void shareFacebookWeb(final FandomBaseActivityForShare activity, final Bundle params) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			shareFacebookWebImpl(activity, session, params);
		} else {
			facebookLogin(activity, new Session.StatusCallback() {
				
				@Override
				public void call(final Session session, SessionState state, Exception e) {
					// A login error is only logged; the share is posted only if the session still
					// ends up open.
					if (e != null) {
						L.p("FacebookLogin Exception : " + e);
					}
					
					if (session.isOpened()) {
						shareFacebookWebImpl(activity, session, params);
					}
				}
			});
		}
	}
	
	/**
	 * Shows the Facebook feed dialog; a user cancel is silent, any other error shows the
	 * connectFail toast, and success has no follow-up.
	 */
	private void shareFacebookWebImpl(final FandomBaseActivityForShare activity, Session session, Bundle params) {
		 WebDialog feedDialog = (
	    		new WebDialog.FeedDialogBuilder(activity, session, params))
			    	.setOnCompleteListener(new WebDialog.OnCompleteListener() {
			
			    		@Override
			    		public void onComplete(Bundle values, FacebookException error) {
			    			if (error != null) {
			    				if (!(error instanceof FacebookOperationCanceledException)) {
			    					DialogUtil.getInstance().showToast(activity, R.string.connectFail);
			    				}
			    			}
			    		}
			
			    	})
			    	.build();
	    feedDialog.show();
    }

	/**
	 * Opens the active Facebook session with the login UI allowed and reports state changes to
	 * callback.
	 */
	public void facebookLogin(FandomBaseActivity activity, Session.StatusCallback callback) {
		Session.openActiveSession(activity, true, callback);
	}
	
	/**
	 * Offers two actions for another fandom: open or download its app, or recommend it through the
	 * usual target list.
	 */
	public void startPackageOrShareApp(final FandomBaseActivityForShare activity, final FandomInfoDTO fandomInfoDTO) {
		new Fm_Dlg_Listview.Builder(activity, R.string.shareFandom)
		.setAdapter(new int[]{R.string.downloadOrExecuteApp, R.string.recommendThisApp})
		.setDlgOnItemClickListener(new Fm_Dlg_Listview.DlgOnItemClickListener() {
			
			@Override
			public void onDlgLvItemClick(AdapterView<?> parent, View view, int rawPosition, long id, DialogFragment dialogFragment) {
				if (id == R.string.downloadOrExecuteApp) {
					CommonUtil.startPackageOrDownload(activity, fandomInfoDTO);
				} else if (id == R.string.recommendThisApp) {
					// The recommendation is built from fandomInfoDTO, not from this app, so the
					// shared name and store link are the other fandom's.
					shareApp(activity, RecommendAppDTO.from(activity, fandomInfoDTO));
				}
				dialogFragment.dismiss();
			}
		})
		.build().show(activity.getSupportFragmentManager(), "listView");
	}
}
