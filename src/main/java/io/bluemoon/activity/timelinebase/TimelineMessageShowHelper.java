/*
 * Binds timeline posts to their RecyclerView view holders. onCreateViewHolder picks a holder class
 * from the view type, and onBindViewHolder sends each post through show. show first fills the part
 * that depends on the holder type (image, link, game bio, schedule or voice). It then fills the
 * shared header, body, flag and count views and attaches click listeners. Star SNS posts, where
 * starID is above zero, and user posts get different name, body, flag and menu handling. Like and
 * share clicks update the MessageDTO counts in place and redraw the count row through
 * setLikeCommentShareCount.
 */
package io.bluemoon.activity.timelinebase;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.bluemoon.activity.scrap.ScrapActivity;
import io.bluemoon.activity.startime.Fm_Dlg_StarTime;
import io.bluemoon.activity.timelinebase.viewholder.VH_TimeLineCommon;
import io.bluemoon.activity.timelinebase.viewholder.VH_TimeLineGameBio;
import io.bluemoon.activity.timelinebase.viewholder.VH_TimeLineImage;
import io.bluemoon.activity.timelinebase.viewholder.VH_TimeLineLink;
import io.bluemoon.activity.timelinebase.viewholder.VH_TimeLineSchedule;
import io.bluemoon.activity.timelinebase.viewholder.VH_TimeLineVoice;
import io.bluemoon.activity.write.UpdateMessageActivity;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.Content;
import io.bluemoon.db.dto.ContentGameBio;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.ContentLink;
import io.bluemoon.db.dto.ContentSchedule;
import io.bluemoon.db.dto.ContentVoice;
import io.bluemoon.db.dto.ContentYoutube;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.ReactionDTO;
import io.bluemoon.db.dto.ScrapItemDTO;
import io.bluemoon.dialog.PostMoreDialog;
import io.bluemoon.dialog.PostMoreDialogListener;
import io.bluemoon.helper.DeprecatedShowDayScheduleHelper;
import io.bluemoon.helper.InsertReaction;
import io.bluemoon.helper.SNSShareHelper;
import io.bluemoon.helper.ToolTipHelper;
import io.bluemoon.utils.ActivityUtil;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.LinkUtil;
import io.bluemoon.utils.ViewSize;
import io.bluemoon.utils.ViewUtil;
import io.bluemoon.values.SnsType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimelineMessageShowHelper {

	/********************************************************
	 * LOCAL RESOURCE (VARIABLE / INNERCLASS)
	 ********************************************************/
	TimeLineBaseActivity activity;
	/**
	 * True on Honeycomb and later. There, framed images go to GlideHelper.displayGif; on older
	 * versions a GIF play icon is overlaid on a static load instead.
	 */
	boolean isDirectShow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	/********************************************************
	 * VARIABLE
	 ********************************************************/
	ViewSize imageViewSize = new ViewSize();
	
	/**
	 * Set to the activity in the constructor. The post menus use it, and a delete from the
	 * own-post menu is reported to it.
	 */
	RedrawManager redrawManager;


	/**
	 * Static so callers can style a voice view without a helper instance. It sets the voice board
	 * background, 3dp of padding converted to pixels for the current density, and black star-name
	 * text.
	 */
	public static void setVoiceLayoutParams(Context c, View vVoiceView, TextView tvStarName) {
		vVoiceView.setBackgroundResource(R.drawable.but_bg_voice_board);
		int padding = (int) DimUtil.getPxByDp(c, 3f);
		vVoiceView.setPadding(padding, padding, padding, padding);
		tvStarName.setTextColor(Color.BLACK);
	}
	
	/**
	 * Makes the image view visible and shows the optional progress view. It sizes the view from
	 * the content's width and height, then starts either an animated load or a static Glide load
	 * into it.
	 */
	private void disPlayImage(String link, boolean hasFrame, int width, int height, final ImageView iv, final View pbLoading) {
		iv.setVisibility(View.VISIBLE);
		if(pbLoading != null) {
			pbLoading.setVisibility(View.VISIBLE);
		}
		// imageViewSize holds the screen width and a 400dp maximum height, both set once in the
		// constructor, so every image is sized against the same bounds.
		ViewUtil.setViewHeight(activity, iv, imageViewSize, "VS_TimeLineMain", width, height);
		// Framed content is animated only where isDirectShow allows it; otherwise it falls through
		// to the static load below.
		if(hasFrame && isDirectShow) {
			GlideHelper.displayGif(activity, link, iv, pbLoading);			
		}
		else {
			// Glide requests are not started for an activity that ActivityUtil reports as
			// destroyed, so the view keeps whatever it showed before.
			if (!ActivityUtil.isDestroyed(activity)) {
				// Both callbacks only hide the progress view and return false, so Glide still
				// applies the loaded drawable or its normal error handling to the target.
				GlideHelper.get(activity, link).placeholder(R.color.gray1).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						if(pbLoading != null) {
							pbLoading.setVisibility(View.GONE);
						}
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						if(pbLoading != null) {
							pbLoading.setVisibility(View.GONE);
						}
						return false;
					}
				}).into(iv);
			}
		}
	}
	

	/********************************************************
	 * CREATE
	 ********************************************************/
	public TimelineMessageShowHelper(TimeLineBaseActivity activity) {
		this.activity = activity;
		// Assigning the activity to a RedrawManager field requires TimeLineBaseActivity to
		// implement that interface.
		this.redrawManager = activity;
		imageViewSize.width = DimUtil.getScreenWidth(activity);
		imageViewSize.maxHeight = (int) DimUtil.getPxByDp(activity, 400);
	}

	/********************************************************
	 * UPDATE / SHOW ON SCREEN
	 ********************************************************/
	
	public void setLikeCommentShareCount(View vLikeCommentCount, TextView tvLikeCount, TextView tvCommentCount, TextView tvShareCount, final MessageDTO messageDTO) {
		// Shows a separate label for each of the like, comment and share counts that is above
		// zero, and hides the labels whose count is zero.
		int likeCount = messageDTO.likeCount;
		int commentCount = messageDTO.replyCount;
		int shareCount = messageDTO.shareCount;

		if(likeCount > 0 || commentCount > 0 || shareCount > 0) {
			// A label gets a "· " prefix only when an earlier label in the row was already shown.
			// With likes 0, comments 2 and shares 1, the comment label has no prefix and the share
			// label does.
			boolean isFrontCountTvShow = false;

			if(likeCount > 0) {
				// Each label is cleared before it is appended to, because recycled views still
				// hold text from the post bound before.
				tvLikeCount.setText("");
				tvLikeCount.setVisibility(View.VISIBLE);
				tvLikeCount.setClickable(true);
				tvLikeCount.setBackgroundResource(R.drawable.but_default_pressed_selector_on_white);
				tvLikeCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.showLikeListView(messageDTO);
					}
				});

				if(isFrontCountTvShow) {
					tvLikeCount.append("· ");
				}
				isFrontCountTvShow = true;

				// A count of exactly 1 uses the singular string resource and any larger count uses
				// the plural one.
				if(likeCount == 1) {
					tvLikeCount.append(activity.getString(R.string.likeCount, likeCount));
				}
				else {
					tvLikeCount.append(activity.getString(R.string.likesCount, likeCount));
				}
			}
			else {
				tvLikeCount.setVisibility(View.GONE);
			}


			if(commentCount > 0) {
				tvCommentCount.setText("");
				tvCommentCount.setVisibility(View.VISIBLE);
				if(isFrontCountTvShow) {
					tvCommentCount.append("· ");
				}
				isFrontCountTvShow = true;

				if(commentCount == 1) {
					tvCommentCount.append(activity.getString(R.string.commentCount, commentCount));
				}
				else {
					tvCommentCount.append(activity.getString(R.string.commentsCount, commentCount));
				}
			}
			else {
				tvCommentCount.setVisibility(View.GONE);
			}


			if(shareCount > 0) {
				tvShareCount.setText("");
				tvShareCount.setVisibility(View.VISIBLE);
				if(isFrontCountTvShow) {
					tvShareCount.append("· ");
				}
				if(shareCount == 1) {
					tvShareCount.append(activity.getString(R.string.shareCount, shareCount));
				}
				else {
					tvShareCount.append(activity.getString(R.string.sharesCount, shareCount));
				}
			}
			else {
				tvShareCount.setVisibility(View.GONE);
			}
		}
		else {
			// When all three counts are zero, the comment label stays visible with the no-comment
			// text instead of a number.
			tvLikeCount.setVisibility(View.GONE);
			tvCommentCount.setVisibility(View.VISIBLE);
			tvShareCount.setVisibility(View.GONE);
			tvCommentCount.setText(R.string.noComment);
		}
	}

	public void alarmOffViewCheck(ImageView ivAlarmMute, MessageDTO messageDTO) {
		// An alarm status of 0 is taken as not yet loaded. The status is read from the local
		// database and cached on the DTO, so later binds skip the lookup unless the stored value
		// is also 0.
		if(messageDTO.alarmStaus == 0) {
			int status = DBHandler.getInstance().getBoardMessageAlarmDenyStatus(messageDTO.messageID);
			messageDTO.alarmStaus = status;
		}
		// Only a status of -1 shows the mute icon; any other value hides it.
		if(messageDTO.alarmStaus == -1) {
			ivAlarmMute.setVisibility(View.VISIBLE);
		}
		else {
			ivAlarmMute.setVisibility(View.GONE);
		}
	}

	public void setStarContent(TextView tvBoardContent, TextView tvReadMore, String content, SnsType snsType) {
		// Twitter posts hide the read-more view and keep their full text. Every other SNS type has
		// its text shortened through ViewUtil.cutToSetText when a read-more view exists.
		switch (snsType) {
			case Twitter:
				if(tvReadMore != null) {
					tvReadMore.setVisibility(View.GONE);
				}
				break;
			default:
				if(tvReadMore != null) {
					content = ViewUtil.cutToSetText(tvReadMore, content, 5, 100);
				}
				break;
		}

		try {
			// Finds "RT @" followed by the name and one more character, or any @ or # token up to
			// a space, bracket, parenthesis, colon, quote, angle bracket or newline. Each match is
			// wrapped in gray underlined HTML, so "hi #tag" becomes hi <font
			// color="#808080"><u>#tag</u></font>.
			Pattern p = Pattern.compile("(RT @[^ :]*.|(@|#)[^ }\\[\\]:\\(\\)'<>\n]*)");
			Matcher m = p.matcher(content);
			StringBuffer sb = new StringBuffer();
			while(m.find()) {
				m.appendReplacement(sb, "<font color=\"#808080\"><u>" + m.group() + "</u></font>");
			}
			m.appendTail(sb);
			// Newlines become <br> before parsing, because Html.fromHtml folds plain line breaks
			// into spaces.
			tvBoardContent.setText(Html.fromHtml(sb.toString().replaceAll("\n", "<br>")));
		} catch (Exception e) {
			// Any exception in the markup step, such as appendReplacement rejecting a match that
			// contains '$' or '\', falls back to the unstyled content.
			tvBoardContent.setText(content);
		}
	}
	public void setStarName(TextView tvUserID, String name, SnsType snsType) {
		tvUserID.setTextColor(Color.BLACK);
		// On Ice Cream Sandwich and later, the part of the name from its last '@' onward is styled
		// as small text in the SNS type's color. Older versions show the plain name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			String newName = insertStarIdColor(name, snsType.getColor_String());
			tvUserID.setText(Html.fromHtml(newName));
		} else {
			tvUserID.setText(name);
		}
	}

	private String insertStarIdColor(String name, String color) {
		try {
			// For "Star @id" this gives "Star <small><font color="#RRGGBB">@id</font></small>".
			// When the name has no '@', lastIndexOf returns -1, substring throws, and the name is
			// returned unchanged.
			int i = name.lastIndexOf('@');
			String starIdOld = name.substring(i, name.length());
			String starIdnew = "<small><font color=\"#" + color + "\">" + starIdOld + "</font></small>";
			name = name.replace(starIdOld, starIdnew);
		}catch (Exception ignored) {}
		return name;
	}

	
	/********************************************************
	 * VIEWHOLDER
	 ********************************************************/
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// View type 6 maps to the link holder, 3 to schedule, 2 to voice and 8 to game bio. Every
		// other value falls back to the image holder.
		VH_TimeLineCommon common = null;
		switch (viewType) {
		case 6:
			common = VH_TimeLineLink.create(activity, parent);
			
			break;
		case 3:
			common = VH_TimeLineSchedule.create(activity, parent);
			break;
		case 2:
			common = VH_TimeLineVoice.create(activity, parent);
			break;
		case 8:
			common = VH_TimeLineGameBio.create(activity, parent);
			break;
		default:
			common = VH_TimeLineImage.create(activity, parent);
			break;
		}
		return common;
	}
	
	public void onBindViewHolder(RecyclerView.ViewHolder vh, MessageDTO messageDTO) {
		// Holders that are not VH_TimeLineCommon, and null inputs, are skipped without binding.
		if(vh != null && messageDTO != null && vh instanceof VH_TimeLineCommon) {
			show((VH_TimeLineCommon)vh, messageDTO);
		}
	}

	public  void show(final VH_TimeLineCommon vh, final MessageDTO messageDTO) {
		// Fills the type-specific area first and the common area afterwards. An image holder hides
		// its media frame when the post has no non-text content.
		if(vh instanceof VH_TimeLineImage) { 
			if(messageDTO.contentsCountExceptText <= 0) {
				vh.flItem.setVisibility(View.GONE);
			}
			else {
				vh.flItem.setVisibility(View.VISIBLE);
				showImage((VH_TimeLineImage) vh, messageDTO);
			}
		}
		else if(vh instanceof VH_TimeLineLink) {
			Content c = messageDTO.getFirstLink();
			VH_TimeLineLink vhl = (VH_TimeLineLink) vh;
			// Link, schedule and voice content is shown only above API 15 and only when the first
			// matching content has the expected class; otherwise that block is hidden.
			if(Build.VERSION.SDK_INT > 15 && c instanceof ContentLink) {
				ContentLink cl = (ContentLink) c;
				vhl.show(activity, cl);
			}
			else {
				vhl.vLink.setVisibility(View.GONE);
			}
		}
		else if(vh instanceof VH_TimeLineGameBio) {
			Content c = messageDTO.getFirstGameBio();
			VH_TimeLineGameBio vhl = (VH_TimeLineGameBio) vh;
			if(c instanceof ContentGameBio) {
				ContentGameBio cgb = (ContentGameBio) c;
				vhl.show(activity, cgb);
			}
		}
		else if(vh instanceof VH_TimeLineSchedule) {
			VH_TimeLineSchedule vhs = (VH_TimeLineSchedule) vh;
			
			
			Content c = messageDTO.getFirstContentExceptText();
			if(Build.VERSION.SDK_INT > 15 && c instanceof ContentSchedule) {
				DeprecatedShowDayScheduleHelper.startDayScheduleParser(activity, (ContentSchedule)c, vhs.vDaySchedule, vhs.tvTitle, vhs.ivType, vhs.tvType, vhs.tvWhen);
			}
			else {
				vhs.vDaySchedule.setVisibility(View.GONE);
			}
		}
		else if(vh instanceof VH_TimeLineVoice) {
			Content c = messageDTO.getFirstContentExceptText();
			VH_TimeLineVoice vhv = (VH_TimeLineVoice) vh;
			if(Build.VERSION.SDK_INT > 15 && c instanceof ContentVoice) {
				ContentVoice cv = (ContentVoice) c;
				vhv.tvStarName.setText(cv.artistName);
				vhv.tvVoiceContent.setText(cv.voiceContent);
				vhv.tvUploader.setText(cv.voiceUploader);
				GlideHelper.display(activity, cv.artistImage, vhv.ivStar);
			}
			else {
				vhv.vVoiceView.setVisibility(View.GONE);
			}
		}
		
		
		// Runs for every holder type, after the type-specific area is filled.
		showCommonMessage(vh, messageDTO);
		
		BoardListener listener = new BoardListener(vh, messageDTO);
		vh.butLike.setOnClickListener(listener);
		vh.llMessageTop.setOnClickListener(listener);
		vh.butScrap.setOnClickListener(listener);
		// The scrap tooltip is posted 100ms later instead of shown during the bind.
		FandomHandler.with(activity).postDelayed(new Runnable() {
			@Override
			public void run() {
				ToolTipHelper.getInstance()
				.show(activity, R.id.butScrap, R.string.tutorial_scrap_title, R.string.tutorial_scrap_desc, R.id.toolTipRootForMessageButton);
			}
		}, 100);
		vh.butShare.setOnClickListener(listener);
		// The multi-content badge shows the count only when a post has two or more non-text
		// contents; for a count of 3 it reads "3".
		if (Build.VERSION.SDK_INT > 15) {
			if (messageDTO.contentsCountExceptText >= 2) {
				vh.tvMultiContentsCount.setVisibility(View.VISIBLE);
				vh.tvMultiContentsCount.setText(messageDTO.contentsCountExceptText + "");
			} else {
				vh.tvMultiContentsCount.setVisibility(View.GONE);
			}
		}
	}
	
	private void showImage(VH_TimeLineImage vh, MessageDTO messageDTO) {
		Content c = messageDTO.getFirstContentExceptText();
		// YouTube content loads its thumbnail with a play icon and is never treated as framed.
		// Image content shows the GIF icon only when the image is framed and cannot be animated on
		// this device.
		if (c instanceof ContentYoutube) {
			vh.ivCenterIcon.setVisibility(View.VISIBLE);
			vh.ivCenterIcon.setImageResource(R.drawable.icon_play);
			disPlayImage(((ContentYoutube)c).thumLink, false, ((ContentYoutube)c).width, ((ContentYoutube)c).height, vh.ivImage, vh.pbLoading);
		} else if(c instanceof ContentImage) {
			if(((ContentImage)c).imageInfoDTO.hasFrame && !isDirectShow) {
				vh.ivCenterIcon.setVisibility(View.VISIBLE);
				vh.ivCenterIcon.setImageResource(R.drawable.icon_play_gif); 
			}
			else {
				vh.ivCenterIcon.setVisibility(View.GONE);
			}
			ContentImage ci = (ContentImage)c;
			disPlayImage(ci.imageInfoDTO.url, ci.imageInfoDTO.hasFrame, ci.imageInfoDTO.width, ci.imageInfoDTO.height, vh.ivImage, vh.pbLoading);
		}
	}
	
	private void showCommonMessage(VH_TimeLineCommon vh, MessageDTO messageDTO) {
		// Star SNS posts clear the avatar and name click listeners, because a recycled holder may
		// still have the ones set for a user post. User posts attach them through the activity.
		if(messageDTO.starID > 0) {
			setStarSnsContent(vh, messageDTO);
			vh.ivUser.setOnClickListener(null);
			vh.tvUserID.setOnClickListener(null);
		}
		else {
			vh.ivMore.setImageResource(R.drawable.but_post_option_selector);
			setUserContent(vh, messageDTO);
			activity.setUserClickListener(vh.ivUser, messageDTO);
			activity.setUserClickListener(vh.tvUserID, messageDTO);
		}
		
		String regTime = messageDTO.registTime;
		regTime = DateUtil.calculateRegTimeToNowAtGmt(regTime, activity);
		// When the relative time cannot be computed, the time view is left with its previous text.
		if(regTime != null) {
			vh.tvRegistTime.setText(regTime);
		}

		if(messageDTO.isLiked) {
			vh.ivLike.setImageResource(R.drawable.icon_timeline_heart_color);
		}
		else {
			vh.ivLike.setImageResource(R.drawable.icon_timeline_heart);
		}
		
		GlideHelper.displayProfile_M(activity, messageDTO.userImg, vh.ivUser);
			
		alarmOffViewCheck(vh.ivAlarmMute, messageDTO);
		setLikeCommentShareCount(vh.vLikeCommentCount, vh.tvLikeCount, vh.tvCommentCount, vh.tvShareCount, messageDTO);
	}

	private void setStarSnsContent(VH_TimeLineCommon vh, MessageDTO messageDTO) {
		// The SNS type is parsed from the post's user name and chooses the gray menu icon and the
		// color of the star id.
		SnsType snsType = SnsType.fromString(messageDTO.userName);
		vh.ivMore.setImageResource(snsType.getIcon_Gray());
		vh.ivMsgFlag.setVisibility(View.VISIBLE);
		vh.ivMsgFlag.setImageResource(R.drawable.msgflag_star);
		vh.ivMsgFlag.setOnClickListener(new onMsgFlagClickListener(-2));
		setStarName(vh.tvUserID, messageDTO.userName, snsType);
		setStarContent(vh.tvBoardContent, vh.tvReadMore, messageDTO.getFirstText(), snsType);
		// The more button is made unclickable for star posts; setUserContent makes it clickable
		// again when the holder is reused for a user post.
		vh.butMore.setClickable(false);
	}

	private void setUserContent(VH_TimeLineCommon vh, final MessageDTO messageDTO) {
		vh.tvUserID.setText(messageDTO.userName);
		// A tap on the body that is not on a link or hotword opens the comment view.
		LinkUtil.autoLink(activity, vh.tvBoardContent, messageDTO.getFirstContentMentionedText(), new LinkUtil.HotwordClickListener(activity), new LinkUtil.GeneralClickListener() {
			@Override
			public void onGeneralClicked() {
				activity.showCommentView(messageDTO, false);
			}
		}, vh.tvReadMore, false);
		boolean isMyPost;
		// A post counts as the viewer's own when its userID equals the logged-in user's index.
		// This decides the flag, the name color and which menu the more button opens.
		if(messageDTO.userID == MainUserCtrl.getInstance().userInfo.userIndex) {
			isMyPost = true;
		}
		else {
			isMyPost = false;
		}

		setFlag(messageDTO, isMyPost, vh.ivMsgFlag);
		
		if(isMyPost) {
			vh.tvUserID.setTextColor(activity.getResources().getColor(R.color.myPostName));
			vh.butMore.setClickable(true);
			vh.butMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PostMoreDialog.showMyPost(activity, messageDTO, redrawManager, new PostMoreDialogListener() {
						@Override
						public void onDelete() {
							// The delete callback is forwarded only when a redraw manager is set,
							// so the list can drop the message.
							if (redrawManager != null) {
								redrawManager.onDeletedMyMessage(messageDTO);
							}
						}

						@Override
						public void onEditButtonClicked() {
							UpdateMessageActivity.startActivityForResult(activity, messageDTO);
						}
					});
				}
			});
		}
		else {
			vh.tvUserID.setTextColor(activity.getResources().getColor(R.color.black));
			vh.butMore.setClickable(true);
			vh.butMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PostMoreDialog.showPost(activity, messageDTO, redrawManager, null);
				}
			});
		}
	}

	private void setFlag(MessageDTO messageDTO, boolean isMyPost, ImageView ivMsgFlag) {
		int inputType;
		// a ranked star time post is always flagged as star time (type 3)
		if (messageDTO.starTimeRank > 0) {
			inputType = 3;
		} else {
			inputType = messageDTO.inputType;
		}

		switch (inputType) {
		case 3:
			ivMsgFlag.setVisibility(View.VISIBLE);
			ivMsgFlag.setOnClickListener(new onMsgFlagClickListener(inputType, messageDTO));
			// The rank chooses the medal image: 1, 2 and 3 get their own drawables and any other
			// rank gets the generic star time flag.
			switch (messageDTO.starTimeRank) {
			case 1:
				ivMsgFlag.setImageResource(R.drawable.msgflag_startime_1st);
				break;
			case 2:
				ivMsgFlag.setImageResource(R.drawable.msgflag_startime_2nd);
				break;
			case 3:
				ivMsgFlag.setImageResource(R.drawable.msgflag_startime_3rd);
				break;

			default:
				ivMsgFlag.setImageResource(R.drawable.msgflag_startime);
				break;
			}
			break;

		// A post that is not star time shows the "my post" flag only when it is the viewer's own;
		// otherwise the flag is hidden.
		default:
			if(isMyPost) {
				ivMsgFlag.setVisibility(View.VISIBLE);
				ivMsgFlag.setImageResource(R.drawable.msgflag_my);
				ivMsgFlag.setOnClickListener(new onMsgFlagClickListener(-1));
			}
			else {
				ivMsgFlag.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Holds the flag type chosen in setFlag or setStarSnsContent. Only the two-argument
	 * constructor stores a message, and type 3 needs that message to open the star time dialog.
	 */
	private class onMsgFlagClickListener implements View.OnClickListener {
		MessageDTO messageDTO;
		
		int msgType;

		public onMsgFlagClickListener(int msgType) {
			this.msgType = msgType;
		}
		public onMsgFlagClickListener(int msgType, MessageDTO messageDTO) {
			this.msgType = msgType;
			this.messageDTO = messageDTO;
		}

		@Override
		public void onClick(View v) {
			int strId = 0;
			// Types 0 and -1 show the own-post explanation and -2 shows the star SNS explanation.
			// Type 3 opens the star time dialog fragment, and any other type does nothing.
			switch (msgType) {
			case 0:
			case -1:
				strId = R.string.myFlagDesc;
				break;
			case -2:
				strId = R.string.starSNSFlagDesc;
				break;
			case 3:
				Fm_Dlg_StarTime dlg = Fm_Dlg_StarTime.newInstance(activity, messageDTO);
				dlg.show(activity.getSupportFragmentManager(), "starTime");
				break;
			}
			// strId stays 0 for type 3 and for unknown types, so no text dialog is shown for them.
			if(strId != 0) {
				DialogUtil.getInstance().showSingleDialog(activity, 0, strId, false);
			}
		}
	}

	class BoardListener implements View.OnClickListener {
		VH_TimeLineCommon vh;
		MessageDTO messageDTO;

		public BoardListener(VH_TimeLineCommon vh, MessageDTO messageDTO) {
			this.vh = vh;
			this.messageDTO = messageDTO;
		}

		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id, so one instance can serve the like, header,
			// scrap and share buttons of a single holder.
			if(messageDTO == null) {
				return;
			}
			int id = v.getId();

			if (id == R.id.butLike) {
				// The reaction helper reports whether the like was added or removed. Each callback
				// updates isLiked, the heart icon and likeCount on the shared DTO, then redraws
				// the count row.
				InsertReaction.insertReaction(activity, FandomHandler.with(activity), messageDTO, ReactionDTO.ReactionType.POST_LIKE, new InsertReaction.InsertReactionListener() {
					@Override
					public void onDeleted() {
						// The count is floored at 0. With a like count of 1 and no comments or
						// shares, an unlike gives 0 and the row falls back to the no-comment text.
						int newLikeCount = messageDTO.likeCount;
						if (newLikeCount > 0) {
							newLikeCount--;
						}
						messageDTO.isLiked = false;
						vh.ivLike.setImageResource(R.drawable.icon_timeline_heart);
						messageDTO.likeCount = newLikeCount;
						setLikeCommentShareCount(vh.vLikeCommentCount, vh.tvLikeCount, vh.tvCommentCount, vh.tvShareCount, messageDTO);
					}

					@Override
					public void onAdded() {
						messageDTO.isLiked = true;
						vh.ivLike.setImageResource(R.drawable.icon_timeline_heart_color);
						int newLikeCount = messageDTO.likeCount + 1;
						messageDTO.likeCount = newLikeCount;
						setLikeCommentShareCount(vh.vLikeCommentCount, vh.tvLikeCount, vh.tvCommentCount, vh.tvShareCount, messageDTO);
					}
				});
			} else if (id == R.id.llMessageTop) {
				activity.showCommentView(messageDTO, false);
			} else if (id == R.id.butScrap) {
				if(MainUserCtrl.getInstance().logonCheck(activity)) {
					ScrapActivity.startActivityScrapItem(activity, new ScrapItemDTO(messageDTO));
				}
			} else if (id == R.id.butPosting) {
				activity.showCommentView(messageDTO, false);
			} else if (id == R.id.butShare) {
				// The share reaction is recorded only after the share helper runs its completion
				// callback. A removed share changes nothing.
				SNSShareHelper.getInstance().shareMessage(activity, messageDTO, new Runnable() {
					@Override
					public void run() {
						InsertReaction.insertReaction(activity, FandomHandler.with(activity), messageDTO, ReactionDTO.ReactionType.POST_SHARE, new InsertReaction.InsertReactionListener() {
							@Override
							public void onDeleted() {
							}

							@Override
							public void onAdded() {
								// The share count change is posted through the activity's handler,
								// so the DTO and the count views are updated on that handler's
								// thread.
								activity.getHandler().post(new Runnable() {
									@Override
									public void run() {
										int newShareCount = messageDTO.shareCount + 1;
										messageDTO.shareCount = newShareCount;
										setLikeCommentShareCount(vh.vLikeCommentCount, vh.tvLikeCount, vh.tvCommentCount, vh.tvShareCount, messageDTO);
									}
								});
							}
						});
					}
				});
			}
		}
	}
}
