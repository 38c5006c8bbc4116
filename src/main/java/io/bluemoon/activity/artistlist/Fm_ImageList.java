/*
 * Shows an artist's pictures in a two-column staggered grid, loading them page by page from the
 * server through a RequestBundle and dropping any image the local database marks as reported.
 * onActivityCreated reads deep-link values once, and after a reset it builds the member filter and
 * the request bundle, sets the title and starts the first load. Later passes only refresh the
 * adapter. Picking a member or the GIF entry changes tagPresetID, empties the bundle and adapter,
 * and loads again. Like and share reactions go through InsertReaction, and their count changes are
 * applied to whichever fragment asked: this grid or the full-screen pager. The visible range is
 * saved on pause and checked against currPos on resume to decide whether to scroll.
 */
package io.bluemoon.activity.artistlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.artistlist.categorization.Adapter_Gv_ArtistList;
import io.bluemoon.activity.artistlist.categorization.ArtistPictureCategorizationActivity;
import io.bluemoon.activity.timelinebase.Fm_LikeUserList;
import io.bluemoon.activity.userpage.UserPageActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.base.FragmentBase;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataSelectingListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.ArtistDTO;
import io.bluemoon.db.dto.ArtistImageDTO;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.LikeUserPageDTO;
import io.bluemoon.db.dto.ReactionDTO;
import io.bluemoon.externalsource.AnimationListener_DisAppear;
import io.bluemoon.helper.ArtistSelectHelper;
import io.bluemoon.helper.InsertReaction;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;

public class Fm_ImageList extends FragmentWithAllowBackPressed
{
    /**
     * Paging state for the image request, including the lastTargetID cursor. It is built in
     * onActivityCreated only when isReset is set, and it wraps lvImages and adapterImageList, so
     * initViews must have assigned both first.
     */
    public RequestBundle<ArtistImageDTO>    requestBundle;
    /**
     * Member filter panel, toggled from the menu and hidden when the grid starts being dragged.
     */
    private View                            flMembers;
    public RecyclerView                     lvImages;
    StaggeredGridLayoutManager              lvImagesLayoutManager;
    public AdapterImageList                 adapterImageList;
    ArtistSelectHelper                      artistSelectHelper;
    public Fm_ImageList()
    {
        super(R.layout.fm_picture_imagelist);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, the framework never calls onCreateOptionsMenu, so the filter and
        // categorization items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu1, MenuInflater inflater)
    {
        inflater.inflate(R.menu.artistlist, menu1);
        super.onCreateOptionsMenu(menu1, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only GONE counts as hidden here, so a panel in any other state is treated as shown and
        // gets hidden.
        if (item.getItemId() == R.id.mFilter) {
            if (flMembers.getVisibility() == View.GONE) {
                setVisibleFlMembers(View.VISIBLE);
            } else {
                setVisibleFlMembers(View.GONE);
            }
        } else if (item.getItemId() == R.id.mCategorization) {
            Intent intent = new Intent(getActivity(), ArtistPictureCategorizationActivity.class);
            // Hands the host's fandom info to the categorization screen; the cast requires the
            // host to be a FandomBaseActivity.
            intent.putExtra(FandomInfoBaseDTO.CLASS_NAME, ((FandomBaseActivity) getActivity()).getFandomInfoBaseDTO());
            // CLEAR_TOP with SINGLE_TOP reuses a categorization activity already in the back stack
            // instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Image index taken from the "specificImageIndex" argument, where 0 means none. When it is
     * non-zero, the next load starts from that image and the pager opens once data arrives; the
     * value then returns to 0.
     */
    public int          linkImageIndex  = 0;
    public int          refreshCount    = 0;
    public int          startIndex      = 0;
    
    /**
     * When this is true and no reset is pending, onActivityCreated refreshes the adapter once and
     * clears the flag.
     */
    public boolean      isNeedNotifyDataSetChanged = false;
    /**
     * Filter sent with every image request. It is set by deep links, by thrown arguments and by
     * picking a member in the filter grid.
     */
    public int          tagPresetID     = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Deep-link values are applied once and then the flag is cleared, so re-creating the view
        // does not reapply them. A missing "tagPresetID" key replaces any current filter with 0,
        // and a missing "imageIndex" key becomes -1.
        if (isDeeplink) {
            isSelectMode    = deeplinkData.getBoolean("IS_SELECT_PICTURE_MODE");
            imageIndex      = deeplinkData.getInt("imageIndex", -1);
            tagPresetID     = deeplinkData.getInt("tagPresetID");
            isDeeplink      = false;
        }
        
        // Clearing isReset right away means the member grid, bundle and first load are set up only
        // once per reset.
        if (isReset) {
            isReset                     = false;
            isNeedNotifyDataSetChanged  = false;

            final int artistID =  getRealActivity().getArtistID();
            // The second argument is true only when the database holds more than one artist for
            // this artist ID.
            artistSelectHelper  = new ArtistSelectHelper(getRealActivity(), DBHandler.getInstance().getArtistCount(artistID) > 1, artistID, (GridView) getView().findViewById(R.id.gvMembers));
            artistSelectHelper.setListener(new ArtistSelectHelper.OnArtistSelectHelperListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Resetting the bundle and clearing the adapter before reloading keeps pages
                    // for the new filter from being appended to the old results.
                    tagPresetID = artistSelectHelper.getSelectedTagPresetID(0);
                    setVisibleFlMembers(View.GONE);
                    requestBundle.reset();
                    adapterImageList.clear();
                    startAutoRefresh();
                };
                @Override
                public void onLoadedArtistList(Adapter_Gv_ArtistList adapterArtistList, ArrayList<ArtistDTO> arrArtistList)
                {
                    // Adds a GIF choice after the loaded members. Its imageLink holds the drawable
                    // resource ID written as a string, not a URL.
                    ArtistDTO gif       = new ArtistDTO();
                    gif.name            = "GIF";
                    gif.tagPresetID     = 29;
                    gif.artistID        = artistID;
                    gif.artistPersonalID= 0;
                    gif.imageLink       = ""+R.drawable.icon_filter_gif;

                    adapterArtistList.add(gif);
                };
            });
            requestBundle = new RequestBundle<ArtistImageDTO>(getActivity(), lvImages, adapterImageList);
            // Sets the bundle's displayCount to 100.
            requestBundle.displayCount = 100;

            String title = StringUtil.removeParenthesisAfter(getRealActivity().getFandomName());
            getRealActivity().setTitle(title);
            startAutoRefresh();
        } else if (isNeedNotifyDataSetChanged) {
            isNeedNotifyDataSetChanged = false;
            if (adapterImageList != null) {
                adapterImageList.notifyDataSetChanged();
            }
        }
        // An imageIndex of 40 passes 41, while -1 or 0 passes 0.
        if (imageIndex > 0) {
            showImageList(imageIndex+1);
        } else {
            showImageList(0);
        }
    }

    Animation anim_appear_down;
    Animation anim_disappear_up;
    /**
     * The change is posted to the fragment's handler rather than run inline. Showing sets VISIBLE
     * before the drop-down animation starts. Hiding only starts the slide-up animation and relies
     * on the AnimationListener_DisAppear attached in initViews to act on the panel.
     */
    private void setVisibleFlMembers(final int visible)
    {
        FandomHandler.with(this).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (visible == View.VISIBLE) {
                    flMembers.setVisibility(View.VISIBLE);
                    flMembers.startAnimation(anim_appear_down);
                }
                else {
                    flMembers.startAnimation(anim_disappear_up);
                }
            }
        });
    }
    
    @Override
    public void setThrowArguments(Bundle args)
    {
        // A missing "specificImageIndex" key means no linked image, and a missing "tagPresetID"
        // key keeps the current filter. Clearing args consumes the values so they are read only
        // once.
        linkImageIndex = args.getInt("specificImageIndex", 0);
        tagPresetID = args.getInt("tagPresetID", tagPresetID);
        args.clear();
    }

    @Override
    public void initViews(LayoutInflater inflater, View v)
    {
        flMembers = v.findViewById(R.id.flMembers);

        lvImages = (RecyclerView)v.findViewById(R.id.lvImages);
        // Two columns that scroll vertically, which is why the visible-position arrays below hold
        // two entries.
        lvImagesLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        lvImages.setLayoutManager(lvImagesLayoutManager);
        
        adapterImageList = new AdapterImageList(getRealActivity(), this);
        lvImages.setAdapter(adapterImageList);
        lvImages.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // Hides the filter as soon as a drag begins, so it does not cover the grid while
                // scrolling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && flMembers.getVisibility() == View.VISIBLE) {
                    setVisibleFlMembers(View.GONE);
                }
            }
        });

        anim_appear_down             = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_appear_down_fast);
        anim_disappear_up            = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_disappear_up_fast);
        anim_disappear_up.setAnimationListener(new AnimationListener_DisAppear(flMembers));
    }

    public void startAutoRefresh()
    {
        // A linked image replaces the paging cursor, so the request starts at that image rather
        // than after the last loaded page.
        if (linkImageIndex != 0) {
            requestBundle.lastTargetID     = linkImageIndex;
        }

        // The URL combines the artist, the current filter and the cursor, so a reset bundle
        // fetches the first page for the new filter.
        final String url = InitUrlHelper.getArtistImgaes(getRealActivity().getArtistID(), tagPresetID, requestBundle.lastTargetID);
        RequestArrayData.get().request(url, requestBundle, new RequestArrayDataSelectingListener<ArtistImageDTO>()
        {
            @Override
            public Object OnParseData(ArrayList<ArtistImageDTO> arrTemp, String rawJson)
            {
                return ParseHelper.getArtistImgaes(arrTemp, rawJson);
            }

            @Override
            public long getLastTargetID(ArrayList<ArtistImageDTO> arrTemp, int arraySize)
            {
                // The imageIndex of the last parsed item becomes the next cursor. This needs at
                // least one item, because arraySize 0 would read index -1.
                return arrTemp.get(arraySize-1).imageIndex;
            }

            @Override
            public void OnThreadEnd(RequestBundle<ArtistImageDTO> requestBundle, int requestResult)
            {
                // 만약 딥링크를 통하여 이미지를 바로 보여주는 경우임.
                if (linkImageIndex != 0) {
                    // Opens the pager at position 0 with the images loaded so far. Zeroing
                    // linkImageIndex afterwards stops later pages from reopening it.
                    showViewPager(0, adapterImageList.arrBody, tagPresetID, requestBundle);
                    linkImageIndex = 0;
                }
            }

            @Override
            public boolean isRemoveCondition(ArtistImageDTO item)
            {
                // Items the database reports as reported (second argument 0) are dropped before
                // display.
                return DBHandler.getInstance().isReported(item.imageIndex, 0);
            }

            @Override
            public void onRemovedAllData()
            {
                // When every item in a response was removed, a new request is started instead of
                // leaving the result empty.
                startAutoRefresh();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        scrollToImage();
    }
    
    @Override
    public void onPause()
    {
        // The visible range is saved only when the grid has items.
        if (adapterImageList.getItemCount() > 0) {
            setImageVisiblePosition();
        }
        super.onPause();
    }

    public void showImageList(int lastImageIndex)
    {
        Bundle args            = new Bundle();
        
        if (lastImageIndex > 0) {
            args.putInt("specificImageIndex", lastImageIndex);
        }
        args.putInt("tagPresetID", tagPresetID);
    }

    /**
     * Passes the loaded list together with the bundle's end flag, first-success flag and cursor,
     * so the pager can keep paging where the grid stopped. A null bundle leaves those three keys
     * out.
     */
    public void showViewPager(int position, ArrayList<ArtistImageDTO> alreadyLoadedImageList, int tagPresetID, RequestBundle<ArtistImageDTO> requestBundle)
    {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelableArrayList("alreadyLoadedImageList", alreadyLoadedImageList);
        args.putInt("tagPresetID", tagPresetID);
        args.putBoolean("IS_SELECT_PICTURE_MODE", isSelectMode);

        if (requestBundle != null) {
            args.putBoolean("isEndOfList",              requestBundle.isEndOfList);
            args.putBoolean("isLoadingSucceedOneTime",  requestBundle.isLoadingSucceedOneTime);
            args.putLong("lastTargetID",                requestBundle.lastTargetID);
        }
        getRealActivity().replaceMainFragment(Fm_FullImageVp.class, args, true, true);
    }

    /**
     * Static, so its value is shared by every instance of this fragment; scrollToImage reads it on
     * resume.
     */
    public static int currPos=0;
    /**
     * -1 means no image index came from a deep link.
     */
    int imageIndex = -1;
    private void scrollToImage()
    {
        // Scroll only when currPos lies outside the range that was visible on pause
        if (   !CommonUtil.hasNull(adapterImageList, lvImagesLayoutManager)
            && (firstVisible > currPos || currPos > lastVisible) 
            && adapterImageList.getItemCount() > currPos + 2)
        {
            // Example: with positions 10–20 visible on pause, currPos 25 and 30 items, 30 > 27
            // holds, so the grid scrolls to item 25 with a 2-pixel top offset. With 27 items, 27 >
            // 27 fails and nothing moves.
            lvImagesLayoutManager.scrollToPositionWithOffset(currPos,2); 
        }
    }
    /**
     * Both stay -1 until the first pause with items, so before that any currPos of 0 or more
     * counts as inside the range.
     */
    int firstVisible = -1;
    int lastVisible = -1;
    private void setImageVisiblePosition()
    {
        try {
            // One slot per span: firstVisible takes span 0's first visible item, and lastVisible
            // takes span 1's last visible item. If a call throws, the earlier values are kept.
            int visiblePos[]= new int[2];
            lvImagesLayoutManager.findFirstVisibleItemPositions(visiblePos);
            firstVisible = visiblePos[0];
    
            lvImagesLayoutManager.findLastVisibleItemPositions(visiblePos);
            lastVisible = visiblePos[1];
        } catch (Exception e) {}
    }
    
    /**
     * Finds the item by imageIndex, not by grid position. It then flags an open pager that its
     * counts changed and redraws the whole grid.
     */
    public void addLikeCount(long imageIndex, int add)
    {    
        ArtistImageDTO dto   = adapterImageList.getItemByImageIndex(imageIndex);
        dto.likeCount       += add;

        Fm_FullImageVp fm_FullImageVp = (Fm_FullImageVp) getRealActivity().getFragment(Fm_FullImageVp.class);
        if (fm_FullImageVp != null) {
            fm_FullImageVp.isLikeCommentShareCountChanged = true;
        }
        adapterImageList.notifyDataSetChanged();
    }
    
    /**
     * Works like addLikeCount but for the share count.
     */
    public void addShareCount(long imageIndex, int add)
    {    
        ArtistImageDTO dto   = adapterImageList.getItemByImageIndex(imageIndex);
        dto.shareCount      += add;

        Fm_FullImageVp fm_FullImageVp = (Fm_FullImageVp) getRealActivity().getFragment(Fm_FullImageVp.class);
        if (fm_FullImageVp != null) {
            fm_FullImageVp.isLikeCommentShareCountChanged = true;
        }
        adapterImageList.notifyDataSetChanged();
    }
    
    public void showLikeUserList(ArtistImageDTO dto)
    {
        // Only acts while the fragment is attached. The like category is passed as its ordinal.
        if (getActivity() != null) {
            Bundle args                 = new Bundle();
            args.putLong("index",       dto.imageIndex);
            args.putInt(LikeUserPageDTO.LikeUserCategory.class.getName(), LikeUserPageDTO.LikeUserCategory.Picture.ordinal());
            args.putInt("artistID", getRealActivity().getArtistID());
            getRealActivity().replaceMainFragment(Fm_LikeUserList.class, args, true);
        }
    }
    
    public boolean isSelectMode = false;
    private Fm_CommentList fm_CommentList;
    public void showCommentList(ArtistImageDTO dto)
    {
        Bundle args = new Bundle();
        args.putParcelable(ArtistImageDTO.CLASS_NAME, dto);
        fm_CommentList = getRealActivity().replaceMainFragment(Fm_CommentList.class, args, true);
    }
    
    /**
     * fm is the fragment whose counts should change, either the pager or this grid, and the cast
     * on its activity requires a FandomBaseActivity. A progress dialog stays up until the reaction
     * callback posts its dismissal.
     */
    public void requestImageReaction(final FragmentBase fm, final long imageID, long targetUserID, final ReactionDTO.ReactionType reactionType)
    {
        ReactionDTO reactionDTO = new ReactionDTO();
        reactionDTO.artistID        = ((FandomBaseActivity)fm.getActivity()).getArtistID();
        reactionDTO.reactionTarget  = ReactionDTO.ReactionTarget.IMAGE.value;
        reactionDTO.reactionType    = reactionType.value;
        reactionDTO.targetID        = imageID;
        reactionDTO.targetUserID    = targetUserID;

        DialogUtil.getInstance().showProgressDialog(fm.getActivity().getApplicationContext(), R.string.committing);
        InsertReaction.insertReaction(getRealActivity(), FandomHandler.with(this), reactionDTO, new InsertReaction.InsertReactionListener()
        {
            @Override
            public void onAdded()
            {
                // Adding a like or share adds 1 to the matching count on whichever fragment type
                // fm is.
                if (reactionType == ReactionDTO.ReactionType.IMAGE_LIKE) {
                    if (fm instanceof Fm_FullImageVp) {
                        ((Fm_FullImageVp)fm).addLikeCount(1);
                    } else if (fm instanceof Fm_ImageList) {
                        ((Fm_ImageList)fm).addLikeCount(imageID, 1);
                    }
                } else if (reactionType == ReactionDTO.ReactionType.IMAGE_SHARE) {
                    if (fm instanceof Fm_FullImageVp) {
                        ((Fm_FullImageVp)fm).addShareCount(1);
                    } else if (fm instanceof Fm_ImageList) {
                        ((Fm_ImageList)fm).addShareCount(imageID, 1);
                    }
                }
                
                // The dismissal is posted through this fragment's handler instead of being called
                // directly from the callback.
                FandomHandler.with(Fm_ImageList.this).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DialogUtil.getInstance().dismissProgressDialog();                        
                    }
                });
            }
            @Override
            public void onDeleted()
            {
                // Deleting adjusts only likes, by -1; a deleted share leaves counts unchanged.
                if (reactionType == ReactionDTO.ReactionType.IMAGE_LIKE) {
                    if (fm instanceof Fm_FullImageVp) {
                        ((Fm_FullImageVp)fm).addLikeCount(-1);
                    } else if (fm instanceof Fm_ImageList) {
                        ((Fm_ImageList)fm).addLikeCount(imageID, -1);
                    }
                } 
                
                FandomHandler.with(Fm_ImageList.this).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DialogUtil.getInstance().dismissProgressDialog();
                    }
                });
            }
        });
    }

    public void setStartUserPageListener(final FragmentBase fm, ImageView ivUser, final ArtistImageDTO dto, final boolean isCommiter)
    {
        ivUser.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // isCommiter picks the uploader's user fields; otherwise the categorizer's fields
                // open the user page.
                if (isCommiter) {
                    UserPageActivity.startUserPage(fm.getActivity(), dto.commiterUserIndex, dto.commiterPfUrl, dto.commiterName, true, ((FandomBaseActivity)fm.getActivity()).getArtistID());
                } else {
                    UserPageActivity.startUserPage(fm.getActivity(), dto.categorizerUserIndex, dto.categorizerPfUrl, dto.categorizerName, true, ((FandomBaseActivity)fm.getActivity()).getArtistID());
                }
            }
        });
    }

    /**
     * Set before the fragment is created and read only once in onActivityCreated, which clears
     * isDeeplink.
     */
    public boolean      isDeeplink      = false;
    public Bundle       deeplinkData    = null;
    
    @Override
    protected FandomBaseActivity getRealActivity()
    {
        // Every call through this method assumes the host is a FandomBaseActivity.
        return (FandomBaseActivity)getActivity();
    }
}
