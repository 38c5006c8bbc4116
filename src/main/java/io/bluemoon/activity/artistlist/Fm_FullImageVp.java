/*
 * Shows a full-screen pager of artist images handed over by Fm_ImageList, with a bottom bar for
 * the current image's committer and its like, comment and share counts. setThrowArguments stores
 * the image list, start position, select mode and paging state before any view exists; initViews
 * builds the pager and adapter; onActivityCreated builds the bottom bar and fills the pager. The
 * page index is shared through the static Fm_ImageList.currPos, and currDTO mirrors the item at
 * that index, so the bottom bar and every button act on it. In select mode a tap returns the image
 * to the calling activity; otherwise the buttons share, scrap, save, report, recategorize or set a
 * background. Reported or recategorized-as-reported images are removed from both this pager and
 * Fm_ImageList's adapter.
 */
package io.bluemoon.activity.artistlist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.widget.NDSpinner;

import io.bluemoon.activity.artistlist.categorization.ArtistPictureCategorizationActivity;
import io.bluemoon.activity.scrap.ScrapActivity;
import io.bluemoon.activity.timelinebase.RedrawManager;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomBaseActivityForShare;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataSelectingListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.ArtistImageDTO;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.ImageInfoDTO;
import io.bluemoon.db.dto.MessageBaseDTO;
import io.bluemoon.db.dto.ReactionDTO;
import io.bluemoon.db.dto.ReportDTO;
import io.bluemoon.db.dto.ScrapItemDTO;
import io.bluemoon.helper.AdapSpImageButtonMore;
import io.bluemoon.helper.ImageButtons;
import io.bluemoon.helper.InsertReport;
import io.bluemoon.helper.OnCommonCompleteListener;
import io.bluemoon.helper.ToolTipHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.L;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class Fm_FullImageVp extends FragmentWithAllowBackPressed implements View.OnClickListener, RedrawManager{
    private ImageView ivLike;
    private TextView tvLikeCount;
    private TextView tvCommentCount;
    private TextView tvShareCount;
    private ImageView ivCommiter;
    private TextView tvCommiterName;
    /**
     * Set only in non-select mode by setBottomButton, so it stays null in select mode; onResume
     * and printBottom check for null before using it.
     */
    private AdapSpImageButtonMore adapSpImageButtonMore;


    private NDSpinner spMore;

    public ViewPager vpAristFullImg;
    public AdapterFullImageVp viewPagerAdapter;
    public List<ArtistImageDTO> alreadyLoadedImageList;
    /**
     * When true, onActivityCreated redraws only the bottom bar for the item at currPos instead of
     * refilling the adapter, then resets the flag.
     */
    public boolean isLikeCommentShareCountChanged = false;
    /**
     * Carries the paging state (end-of-list flag, first-load flag, last loaded image index) so
     * later requests continue after the images the list already loaded.
     */
    public RequestBundle<ArtistImageDTO> requestBundle;

    /**
     * Stays false until the spinner fires its first onItemSelected, which comes from setting it up
     * rather than from the user.
     */
    private boolean isInitSp = false;

    private Button butScrap;
    private Button butShare;
    private Button butSaveImage;

    public View vsFullImageSelect;
    /**
     * Comes from the arguments and is passed both to the image list URL and to the share call.
     */
    private int tagPresetID;

    private boolean isSelectMode = false;
    /**
     * Starts as an empty ArtistImageDTO rather than null, because the click handlers read its
     * fields directly before any page has been selected.
     */
    private ArtistImageDTO currDTO = new ArtistImageDTO();
    public View vFullImageButtons;

    public Fm_FullImageVp() {
        super(R.layout.fm_picture_fullimage_vp);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Builds the bottom bar only while neither bottom view has been looked up, so coming back
        // to this fragment does not bind the listeners a second time.
        if(vsFullImageSelect==null && vFullImageButtons==null)
            setBottomButton(this, isSelectMode);

        // isReset comes from the base class; when it is set, the adapter is refilled from
        // alreadyLoadedImageList through show().
        if(isReset) {
            isReset = false;
            isLikeCommentShareCountChanged = false;
            show();
        }
        else if(isLikeCommentShareCountChanged){
            isLikeCommentShareCountChanged = false;
            currDTO = viewPagerAdapter.getItem(Fm_ImageList.currPos);
            printBottom();
        }




        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void setThrowArguments(Bundle bundle) {
        super.setThrowArguments(bundle);
        alreadyLoadedImageList = bundle.getParcelableArrayList("alreadyLoadedImageList");
        tagPresetID = bundle.getInt("tagPresetID");
        isSelectMode = bundle.getBoolean("IS_SELECT_PICTURE_MODE");
        // Writes the static position that Fm_ImageList also reads, so both fragments agree on the
        // current image.
        Fm_ImageList.currPos = bundle.getInt("position");
        if(requestBundle==null)
            requestBundle=new RequestBundle<>();

        requestBundle.isEndOfList = bundle.getBoolean("isEndOfList", false);
        requestBundle.isLoadingSucceedOneTime = bundle.getBoolean("isLoadingSucceedOneTime", false);
        requestBundle.lastTargetID = bundle.getLong("lastTargetID", 0);

    }

    @Override
    public void onResume() {
        super.onResume();

        if(adapSpImageButtonMore!=null) {
            // The text after a parenthesis is stripped from the fandom name before it is shown as
            // the current category in the more-spinner.
            final String name = StringUtil.removeParenthesisAfter(getRealActivity().getFandomName());
            adapSpImageButtonMore.setCurrCategorization(name);
        }

        getRealActivity().setBarItemVisible(1);
        // Shows whichever bottom view matches the mode; onPause hides the same view again.
        if(isSelectMode)
            vsFullImageSelect.setVisibility(View.VISIBLE);
        else
            vFullImageButtons.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 99 matches the startActivityForResult call for recategorization; a Result_Reported
        // result removes currDTO from both this pager and the list.
        if(requestCode == 99) {
            if(resultCode == ArtistPictureCategorizationActivity.Result_Reported) {

                removeItem(currDTO);

            }
        }
        else {


            // Any other code belongs to the background or lock-screen flows started through
            // ImageButtons, so both helpers receive the result.
            ImageButtons.resultToAssignBackground(getActivity(), requestCode, resultCode);
            ImageButtons.resultToAssginLockScreen(getRealActivity(), FandomHandler.with(this), requestCode, resultCode);

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(isSelectMode)
            vsFullImageSelect.setVisibility(View.GONE);
        else
            vFullImageButtons.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the categorization and filter items that the host activity adds, since they don't
        // apply to a single full image.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            int id = menuItem.getItemId();

            if(id == R.id.mCategorization)
                menuItem.setVisible(false);
            else if(id == R.id.mFilter)
                menuItem.setVisible(false);

        }

        getRealActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ab_back);

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Copies the loaded list into the adapter and moves to currPos. If the pager already sits
     * there, onPageSelected won't fire, so the bottom bar is drawn directly. If currPos is out of
     * range, for example 7 with 5 images, the screen is left through a back press.
     */
    private void show() {
        if(alreadyLoadedImageList!=null && alreadyLoadedImageList.size() > 0) {

            viewPagerAdapter.addAll(alreadyLoadedImageList);
            viewPagerAdapter.notifyDataSetChanged();

            if(vpAristFullImg.getCurrentItem() == Fm_ImageList.currPos) {
                currDTO = viewPagerAdapter.getItem(Fm_ImageList.currPos);
                printBottom();

            }
            else if(viewPagerAdapter.getCount() > Fm_ImageList.currPos)
                vpAristFullImg.setCurrentItem(Fm_ImageList.currPos, false);
            else
                getActivity().onBackPressed();
        }

    }

    @Override
    public void initViews(LayoutInflater inflater, View v) {
        ivLike = (ImageView)v.findViewById(R.id.ivLike);
        tvLikeCount = (TextView)v.findViewById(R.id.tvLikeCount);
        tvCommentCount = (TextView)v.findViewById(R.id.tvCommentCount);
        tvShareCount = (TextView)v.findViewById(R.id.tvShareCount);

        // All four views go to this fragment's onClick, which tells them apart by view id.
        ivLike.setOnClickListener(this);
        tvLikeCount.setOnClickListener(this);
        tvCommentCount.setOnClickListener(this);
        tvShareCount.setOnClickListener(this);

        ivCommiter = (ImageView)v.findViewById(R.id.ivCommiter);
        tvCommiterName = (TextView)v.findViewById(R.id.tvCommiterName);

        vpAristFullImg = (ViewPager)v.findViewById(R.id.vpAristFullImg);
        viewPagerAdapter = new AdapterFullImageVp(getActivity(), this);
        vpAristFullImg.setAdapter(viewPagerAdapter);
        vpAristFullImg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the shared position and currDTO in step with the visible page before the
                // bottom bar is redrawn.
                Fm_ImageList.currPos = position;
                if(viewPagerAdapter != null) {
                    currDTO = viewPagerAdapter.getItem(position);
                    printBottom();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        // Reuses the bundle that setThrowArguments may have created, so the paging state it copied
        // from the arguments is kept.
        if(requestBundle==null)
            requestBundle = new RequestBundle<>(getActivity(), vpAristFullImg, viewPagerAdapter);
        else
            requestBundle.setListViewAndAdapter(getActivity(), vpAristFullImg, viewPagerAdapter, true, false);

    }

    /**
     * Passes currDTO to the spinner adapter first, then fills the committer row and the counts. A
     * null commiterName hides the avatar and name.
     */
    private void printBottom() {

        if(adapSpImageButtonMore != null) {
            adapSpImageButtonMore.setCategorizer(currDTO);
        }

        if(currDTO != null)  {

            if(currDTO.commiterName != null) {
                tvCommiterName.setVisibility(View.VISIBLE);
                ivCommiter.setVisibility(View.VISIBLE);
                if(getRealActivity() != null) {
                    ((Fm_ImageList)getRealActivity().getFragment(Fm_ImageList.class)).setStartUserPageListener(this, ivCommiter, currDTO, true);
                    tvCommiterName.setText(currDTO.commiterName);

                    GlideHelper.displayProfile_M(getActivity(), currDTO.commiterPfUrl, ivCommiter);
                }

            }
            else {
                tvCommiterName.setVisibility(View.GONE);
                ivCommiter.setVisibility(View.GONE);
            }


            printLikeCommentShareCount();

        }
    }

    /**
     * A count of zero or less leaves its label empty instead of showing "0".
     */
    private void printLikeCommentShareCount() {
        if(currDTO != null)  {

            if(0 < currDTO.likeCount)
                tvLikeCount.setText("" + currDTO.likeCount);
            else
                tvLikeCount.setText("");

            if(0 < currDTO.commentCount)
                tvCommentCount.setText("" + currDTO.commentCount);
            else
                tvCommentCount.setText("");

            if(0 < currDTO.shareCount)
                tvShareCount.setText("" + currDTO.shareCount);
            else
                tvShareCount.setText("");

        }

    }



    /**
     * Reads views from frag.getView(), so it must run after the view exists, which is why
     * onActivityCreated calls it. The non-select branch wires share, scrap, save and the
     * more-spinner; the select branch wires the select view only.
     */
    public void setBottomButton(final Fm_FullImageVp frag, boolean isSelectMode) {
        View v = frag.getView();
        this.isSelectMode = isSelectMode;

        if(!isSelectMode) {
            vFullImageButtons = v.findViewById(R.id.vsFullImageButtons);
            butScrap = (Button)vFullImageButtons.findViewById(R.id.butScrap);

            // Posted 100 ms later so the tooltip is shown after the button has been laid out.
            FandomHandler.with(this).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToolTipHelper.getInstance().show(getRealActivity(), butScrap, R.string.tutorial_scrap_title, R.string.tutorial_scrap_desc);
                }
            }, 100);

            butSaveImage = (Button)vFullImageButtons.findViewById(R.id.butSaveImage);
            butShare = (Button)vFullImageButtons.findViewById(R.id.butShare);

            spMore = (NDSpinner) vFullImageButtons.findViewById(R.id.spMore);
            adapSpImageButtonMore = ImageButtons.setMoreButton(getActivity(), spMore, true, new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // the first selection comes from setting up the spinner, so it is skipped
                    if(isInitSp == false)
                        isInitSp = true;

                    else {
                        // The spinner item ids are string resource ids, so each menu choice is
                        // matched against its label resource.
                        if (id == R.string.reCategorization) {
                            Intent intent = new Intent(getActivity(), ArtistPictureCategorizationActivity.class);
                            intent.putExtra(ArtistImageDTO.CLASS_NAME, currDTO);
                            intent.putExtra(FandomInfoBaseDTO.CLASS_NAME, getRealActivity().getFandomInfoBaseDTO());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // Request code 99 is checked in onActivityResult.
                            startActivityForResult(intent, 99);

                        } else if (id == R.string.report) {
                            // Reporting requires a logged-in user; the chosen report type goes to
                            // requestPictureReport.
                            if (MainUserCtrl.getInstance().logonCheck(getActivity())) {

                                DialogUtil.getInstance().showReportDialog(getActivity(), new DialogUtil.ReportDialogListener<ReportDTO.ReportType>() {

                                    @Override
                                    public void onYesClicked(ReportDTO.ReportType item) {
                                        requestPictureReport(currDTO, item);
                                    }

                                    @Override
                                    public void onNoClicked() {
//											DO NOTHING
                                    }
                                });

                            }
                        }
                        else if(id == R.string.setBackground){
                            clickSetBackground();
                        }
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });

            vFullImageButtons.setVisibility(View.VISIBLE);

            butShare.setOnClickListener(this);
            butScrap.setOnClickListener(this);
            butSaveImage.setOnClickListener(this);
        }
        else {
            vsFullImageSelect = v.findViewById(R.id.vsFullImageSelect);
            // Loads the current image as a bitmap, turns it into a Uri and returns it with an
            // ImageInfoDTO as RESULT_OK, then finishes the activity. If no Uri can be made,
            // nothing happens and the screen stays open.
            vsFullImageSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ArtistImageDTO dto = viewPagerAdapter.getItem(Fm_ImageList.currPos);

                    Glide.with(getActivity()).load(dto.url)
                            .asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Uri uri = GlideHelper.getUriFromBitmap(getContext(), resource);
                                    if(null != uri) {
                                        Intent data = new Intent();
                                        data.setData(uri);
                                        data.putExtra(ImageInfoDTO.NAME, new ImageInfoDTO(
                                                dto.imageIndex, dto.url, dto.hasFrame,
                                                dto.dominantColor, dto.width, dto.height));

                                        getActivity().setResult(Activity.RESULT_OK, data);
                                        getActivity().finish();
                                    }
                                }
                            });
                }

            });
        }
    }

    /**
     * Shares the item at currPos. After a share, the runnable records an IMAGE_SHARE reaction
     * through Fm_ImageList and flags the list to refresh; it returns early when the fragment no
     * longer has an activity.
     */
    private void shareImage() {
        final ArtistImageDTO dto = viewPagerAdapter.getItem(Fm_ImageList.currPos);

        ImageButtons.butShareImage((FandomBaseActivityForShare)getRealActivity()
                , getRealActivity().getArtistID(), dto.url, dto.commiterName,"image"
                , dto.imageIndex, tagPresetID, new Runnable() {

                    @Override
                    public void run() {
                        if(getRealActivity() == null)
                            return;
                        Fm_ImageList fm_ImageList = (Fm_ImageList)getRealActivity().getFragment(Fm_ImageList.class);

                        fm_ImageList.requestImageReaction(Fm_FullImageVp.this, dto.imageIndex, dto.commiterUserIndex, ReactionDTO.ReactionType.IMAGE_SHARE);
                        if(getRealActivity() != null) {
                            Fm_ImageList fm_ImageList2 = (Fm_ImageList) getRealActivity().getFragment(Fm_ImageList.class);
                            fm_ImageList2.isNeedNotifyDataSetChanged = true;
                        }

                    }
        });
    }

    private void clickSetBackground(){
        ImageButtons.butSetBackground(getActivity(), this, currDTO.url);
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.butShare) {
            shareImage();
        }
        else if(v.getId() == R.id.butScrap) {
            if (MainUserCtrl.getInstance().logonCheck(getRealActivity())) {
                ScrapActivity.startActivityScrapItem(getRealActivity(), new ScrapItemDTO(currDTO));
            }
        }

        else if(v.getId() == R.id.butSaveImage) {
            String targetUrl;
            // Images with hasFrame are saved from the URL that CommonUtil.getGifUrl derives;
            // others are saved from their plain URL.
            if(currDTO.hasFrame){
                targetUrl = CommonUtil.getGifUrl(currDTO.url);
            }
            else {
                targetUrl = currDTO.url;
            }

            ImageButtons.butSaveImage(getActivity(), targetUrl);
        }
        else if(v.getId() == R.id.tvLikeCount ) {
            // Hides the bottom bar before Fm_ImageList shows the list of users who liked the
            // image.
            if(isSelectMode)
                vsFullImageSelect.setVisibility(View.GONE);
            else
                vFullImageButtons.setVisibility(View.GONE);

            ((Fm_ImageList)getRealActivity().getFragment(Fm_ImageList.class)).showLikeUserList(currDTO);
        }
        else if(v.getId() == R.id.ivLike) {
            // Liking requires logon; the reaction request is sent through Fm_ImageList with this
            // fragment, and the list is flagged to refresh.
            if (MainUserCtrl.getInstance().logonCheck(getActivity())) {
                Fm_ImageList fm_ImageList = (Fm_ImageList)getRealActivity().getFragment(Fm_ImageList.class);

                fm_ImageList.requestImageReaction(this, currDTO.imageIndex, currDTO.commiterUserIndex, ReactionDTO.ReactionType.IMAGE_LIKE);


                Fm_ImageList fm_ImageList2 = (Fm_ImageList) getRealActivity().getFragment(Fm_ImageList.class);
                fm_ImageList2.isNeedNotifyDataSetChanged = true;
            }
        }
        else if(v.getId() == R.id.tvCommentCount) {
            // Opens the comment list for currDTO as the main fragment.
            Bundle bun = new Bundle();
            bun.putParcelable(ArtistImageDTO.CLASS_NAME, currDTO);

            FandomBaseActivity activity = getRealActivity();
            activity.replaceMainFragment(Fm_CommentList.class, bun, true, true);
        }
        else if(v.getId() == R.id.tvShareCount) {
            shareImage();
        }

    }

    /**
     * Requests the images after requestBundle.lastTargetID. The listener parses the reply, takes
     * the imageIndex of the last parsed item as the next lastTargetID, and drops images the local
     * DB marks as reported. If every item was dropped, it issues the request again.
     */
    public void startAutoRefresh() {
        String str = InitUrlHelper.getArtistImgaes(getRealActivity().getArtistID(), tagPresetID
                , requestBundle.lastTargetID);

        RequestArrayData.get().request(str, requestBundle, new RequestArrayDataSelectingListener<ArtistImageDTO>(){
            @Override
            public Object OnParseData(ArrayList<ArtistImageDTO> arrTemp, String res){
                return ParseHelper.getArtistImgaes(arrTemp, res);
            }

            @Override
            public long getLastTargetID(ArrayList<ArtistImageDTO> arrTemp, int arraySize){
                return arrTemp.get(arraySize - 1).imageIndex;
            }

            @Override
            public boolean isRemoveCondition(ArtistImageDTO item){
                return DBHandler.getInstance().isReported(item.imageIndex, 0);
            }

            @Override
            public void onRemovedAllData() {
                startAutoRefresh();
            }
        });

    }


	/**
	 * RedrawManager callbacks need no action on this screen.
	 */
	@Override
	public void redrawSingleRow(MessageBaseDTO messageDTO) {}

	@Override
	public void notifyAllDataSetChanged(MessageBaseDTO messageDTO) {}

	@Override
	public void onDeletedMyMessage(MessageBaseDTO messageDTO) {}

	@Override
	protected FandomBaseActivity getRealActivity() {
		return (FandomBaseActivity)getActivity();
	}

	/**
	 * Releases the loaded list and empties the pager. It does nothing until initViews has created
	 * the adapter.
	 */
	public void clear() {
        if(viewPagerAdapter != null) {
            alreadyLoadedImageList = null;
            viewPagerAdapter.clear();
        }
    }

    /**
     * Skips a null image or one with imageIndex 0. The report is stored locally first, so
     * isRemoveCondition filters the image from later loads; the server request then removes it
     * from both lists when it completes.
     */
    private void requestPictureReport(final ArtistImageDTO dto, final ReportDTO.ReportType reaction) {
        if(dto!=null && dto.imageIndex!=0) {
            DBHandler.getInstance().insertReport(dto.imageIndex, reaction.value, 0);

            InsertReport.insertReport(getRealActivity(), new OnCommonCompleteListener<Object, Object>() {
                @Override
                public void OnComplete(Object result1, Object result2) {
                    removeItem(dto);
                }
            },
                    getRealActivity().getArtistID(),
                    ReportDTO.ReportTarget.IMAGE.value,
                    reaction.value,
                    dto.imageIndex,
                    dto.commiterUserIndex
                    );

        }
    }

    private void removeItem(ArtistImageDTO dto) {
        // Removes the item from Fm_ImageList's adapter first, then from this pager, so both lists
        // stay the same.
        notifyToFm_ImageList(dto);
        viewPagerAdapter.remove(dto);
    }

    private void notifyToFm_ImageList(ArtistImageDTO dto) {
        Fm_ImageList fm_ImageList = (Fm_ImageList)getRealActivity().getFragment(Fm_ImageList.class);
        if(fm_ImageList != null) {

            AdapterImageList adap = fm_ImageList.adapterImageList;
            if(adap!=null)
                adap.remove(dto);

        }
    }

    /**
     * Back press always proceeds after the pager is emptied.
     */
    @Override
    public boolean allowBackPressed() {
        clear();
        return true;
    }

    /**
     * Applies a like-count delta to currDTO and its label; a zero delta changes nothing. For
     * example, likeCount 3 with add -1 shows "2", and 1 with add -1 gives 0, which blanks and
     * disables the label.
     */
    public void addLikeCount(int add){
        int likeCount = currDTO.likeCount;
        if(0 != add){
            likeCount += add;
            try {
                currDTO.likeCount = likeCount;
                if(likeCount == 0){
                    tvLikeCount.setEnabled(false);
                    tvLikeCount.setText("");
                }
                else {
                    tvLikeCount.setEnabled(true);
                    tvLikeCount.setText(""+likeCount);
                }
            }
            catch (Exception e){
                L.p("addLikeCount 여기서 예외가 날 수가 있나?");
            }


        }
    }

    /**
     * Works the same way as addLikeCount for the share count. For example, shareCount 0 with add 1
     * enables the label and shows "1".
     */
    public void addShareCount(int add){
        int shareCount = currDTO.shareCount;
        if(0 != add){
            shareCount += add;
            try {
                currDTO.shareCount = shareCount;
                if(shareCount == 0){
                    tvShareCount.setEnabled(false);
                    tvShareCount.setText("");
                }
                else {
                    tvShareCount.setEnabled(true);
                    tvShareCount.setText(""+shareCount);
                }
            }
            catch (Exception e){
                L.p("addShareCount 여기서 예외가 날 수가 있나?");
            }


        }
    }



}
