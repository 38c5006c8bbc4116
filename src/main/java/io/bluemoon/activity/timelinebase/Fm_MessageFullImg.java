/*
 * Shows one ContentImage full screen in a zoomable view, with share, scrap, save and more actions.
 * replaceFragment packs the uploader, target and link type into arguments. setThrowArguments
 * unpacks them and backs out if no image was given. onActivityCreated then loads the image through
 * show. show also records in mLinkOri the address that save uses, so saving depends on show having
 * run. Leaving through back clears the Glide load shortly afterwards.
 */
package io.bluemoon.activity.timelinebase;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.bumptech.glide.Glide;
import com.widget.NDSpinner;

import io.bluemoon.activity.scrap.ScrapActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomBaseActivityForShare;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.db.dto.ArtistImageDTO;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.ReactionDTO;
import io.bluemoon.db.dto.ScrapItemDTO;
import io.bluemoon.helper.ImageButtons;
import io.bluemoon.helper.InsertReaction;
import io.bluemoon.helper.ToolTipHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.GlideHelper;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class Fm_MessageFullImg extends FragmentWithAllowBackPressed implements View.OnClickListener {

	public Fm_MessageFullImg() {
		super(R.layout.fm_board_full_image);
	}

	private ImageViewTouch ivFullImage;
	private ProgressBar pbLoding;

	public NDSpinner spMore;
	public View vFullImageButtons;

	public Button butShare;
	public Button butScrap;
	public Button butSaveImage;

	private String userName; // 이미지를 올린 회원의 회원이름
	private long userID; // 이미지를 올린 회원의 회원idx
	private long targetID; // 이미지가 속한 대상의 idx
	private String shareLinkType; // 공유 링크 타입


	protected ContentImage mContentImage;

	/**
	 * Stays empty until show runs. For animated images it holds the address from
	 * CommonUtil.getGifUrl; otherwise it holds the displayed url.
	 */
	private String mLinkOri = "";//이미지 저장에 쓰는 원본 이미지 주소

	/**
	 * Full launch used for shares that record a reaction; targetID and userID later fill the share
	 * and reaction data.
	 */
	public static void replaceFragment(FandomBaseActivity activity, String userName, long userID, long targetID,
			String shareLinkType, ContentImage contentImage) {
		Bundle args = new Bundle();
		args.putString("userName", userName);
		args.putLong("userID", userID);
		args.putLong("targetID", targetID);
		args.putString("linkType", shareLinkType);
		args.putParcelable(ContentImage.CLASS_NAME, contentImage);

		activity.replaceMainFragment(Fm_MessageFullImg.class, args, true);
	}


	/**
	 * Image-only launch with link type "toJustLaunch": userName reads back as null, userID and
	 * targetID as 0, and sharing records no reaction.
	 */
	public static void replaceFragment(FandomBaseActivity activity, ContentImage contentImage) {
		Bundle args = new Bundle();
		args.putString("linkType", "toJustLaunch");
		args.putParcelable(ContentImage.CLASS_NAME, contentImage);

		activity.replaceMainFragment(Fm_MessageFullImg.class, args, true);
	}

	/**
	 * The spinner reports a selection when it is first laid out, so the first onItemSelected call
	 * only sets this flag and runs no action.
	 */
	public boolean isInitSp = false;

	// 배경화면/잠금화면 지정 결과 처리
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed to both the background handler and the lock-screen handler, each
		// with its request and result codes.
		ImageButtons.resultToAssignBackground(getActivity(), requestCode, resultCode);
		ImageButtons.resultToAssginLockScreen(getRealActivity(), FandomHandler.with(this), requestCode, resultCode);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without an image, setThrowArguments has already pressed back, so show is skipped.
		if (mContentImage != null) {
			show();
		}
	}


	@Override
	protected void setThrowArguments(Bundle args) {
		userName = args.getString("userName");
		userID = args.getLong("userID");
		targetID = args.getLong("targetID");
		shareLinkType = args.getString("linkType");
		mContentImage = args.getParcelable(ContentImage.CLASS_NAME);

		if (mContentImage == null) {
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The button bar is visible only while the fragment is resumed and is hidden again in
		// onPause.
		vFullImageButtons.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		vFullImageButtons.setVisibility(View.GONE);
	}

	@Override
	protected void initViews(LayoutInflater inflater, View v) {
		ivFullImage = (ImageViewTouch) v.findViewById(R.id.ivFullImage);
		ivFullImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		pbLoding = (ProgressBar) v.findViewById(R.id.pbLoding);

		vFullImageButtons = v.findViewById(R.id.vsFullImageButtons);

		butShare = (Button) vFullImageButtons.findViewById(R.id.butShare);
		butScrap = (Button) vFullImageButtons.findViewById(R.id.butScrap);

		//툴팁 표시
		FandomHandler.with(this).postDelayed(new Runnable() {

			@Override
			public void run() {
				ToolTipHelper.getInstance().show(getRealActivity(), butScrap, R.string.tutorial_scrap_title,
						R.string.tutorial_scrap_desc);
			}
		}, 100);

		butSaveImage = (Button) vFullImageButtons.findViewById(R.id.butSaveImage);
		spMore = (NDSpinner) vFullImageButtons.findViewById(R.id.spMore);

		ImageButtons.setMoreButton(getActivity(), spMore, false, new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Menu entries are matched by item id against string resource ids; entries other
				// than setBackground and close do nothing here.
				if (!isInitSp) {
					isInitSp = true;
				} else if (id == R.string.setBackground) {
					clickSetBackground();

				} else if (id == R.string.close) {
					getRealActivity().onBackPressed();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		butScrap.setOnClickListener(this);
		butSaveImage.setOnClickListener(this);
		butShare.setOnClickListener(this);
	}

	public void show() {
		String link = mContentImage.imageInfoDTO.url;

		// Framed images load as GIFs with the progress bar. Save then uses the address from
		// getGifUrl rather than the display link.
		if (mContentImage.imageInfoDTO.hasFrame) {
			mLinkOri = CommonUtil.getGifUrl(link);
			GlideHelper.displayGif(getActivity(), link, ivFullImage, pbLoding);
		} else {
			mLinkOri = link;
			GlideHelper.display(getActivity(), link, ivFullImage);
		}
	}

	private void clickSetBackground() {
		ImageButtons.butSetBackground(getActivity(), this, mContentImage.imageInfoDTO.url);
	}

	private void clickSaveImage() {
		ImageButtons.butSaveImage(getActivity(), mLinkOri);
	}

	/**
	 * 공유사진 주소
	 */
	private String getShareImageUrl() {
		return mContentImage.imageInfoDTO.url;
	}

	/**
	 * 공유사진 글쓴이
	 */
	private String getShareImageAuthor() {
		return userName;
	}

	/**
	 * 공유사진 인덱스
	 */
	private int getShareImageIndex() {
		return mContentImage.imageInfoDTO.imageIndex;
	}

	/**
	 * 부모 아이디 반환
	 */
	private long getTargetID() {
		return targetID;
	}

	@Override
	protected FandomBaseActivity getRealActivity() {
		return (FandomBaseActivity) getActivity();
	}

	/**
	 * 뒤로가기 시 잠시 후 풀이미지뷰의 이미지 로딩을 해제
	 */
	@Override
	public synchronized boolean allowBackPressed() {
		// Clearing waits 50 ms after back is allowed. Any Throwable is ignored, because the view
		// may already be detached by then.
		FandomHandler.with(this).postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Glide.clear(ivFullImage);
				} catch (Throwable e) {
				}
			}
		}, 50);

		return super.allowBackPressed();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.butShare) {
			// Sharing needs the share-capable activity subclass; any other activity only shows a
			// toast.
			if (!(getRealActivity() instanceof FandomBaseActivityForShare)) {
				Toast.makeText(getActivity(), getString(R.string.debugFm_FullImg), Toast.LENGTH_SHORT).show();
			} else {
				String url = getShareImageUrl();
				String author = getShareImageAuthor();
				final int imageIndex = getShareImageIndex();
				int aritstID = getRealActivity().getArtistID();

				ImageButtons.butShareImage((FandomBaseActivityForShare) getRealActivity(), aritstID, url, author,
						shareLinkType, getTargetID(), 0, new Runnable() {
							@Override
							public void run() {
								// After the share, a reaction is recorded unless this was an
								// image-only launch. The reaction targets the image index, and its
								// target user is the uploader's userID.
								if (!"toJustLaunch".equals(shareLinkType)) {
									// 이미지 공유 반응 기록
									ReactionDTO reactionDTO = new ReactionDTO();
									reactionDTO.artistID = getRealActivity().getArtistID();
									reactionDTO.reactionTarget = ReactionDTO.ReactionTarget.IMAGE.value;
									reactionDTO.reactionType = ReactionDTO.ReactionType.IMAGE_SHARE.value;
									reactionDTO.targetID = imageIndex;
									reactionDTO.targetUserID = userID;
									InsertReaction.insertReaction(getRealActivity(), FandomHandler.with(Fm_MessageFullImg.this),
											reactionDTO, null);
								}
							}
						});
			}
		} else if (viewId == R.id.butScrap) {
			// Scrapping proceeds only when the login check passes, and it wraps the image info as
			// an ArtistImageDTO inside a ScrapItemDTO.
			if (MainUserCtrl.getInstance().logonCheck(getRealActivity())) {
				ScrapActivity.startActivityScrapItem(getRealActivity(), new ScrapItemDTO(ArtistImageDTO
						.fromImageInfoDTO(mContentImage.imageInfoDTO)));
			}
		} else if (viewId == R.id.butSaveImage) {
			clickSaveImage();
		}
	}

}
