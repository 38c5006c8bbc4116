/*
 * Shows a user's profile page: a collapsing header with a background image, avatar, bio, follow
 * and message buttons, point-level icon and streaming badge, above a tabbed Fm_UserPageMain
 * fragment. The static startUserPage overloads pack the user into a UserPageInfoDTO inside a
 * Bundle, which setThrowArgument unpacks so that onCreate can build the page. resetUserPageInfo
 * fetches the profile from the server, updates that DTO in place and redraws each header part; it
 * runs again after a post is deleted or changed and after a bio edit. fm_userPageMain.isCollapsing
 * is set true before leaving for an image upload or the note screen, and set false again when the
 * upload callback fires or the note screen returns.
 */
package io.bluemoon.activity.userpage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.bluemoon.activities.NoteActivity;
import io.bluemoon.activity.eachStar.Fm_MessageDetail;
import io.bluemoon.activity.timelinebase.TimeLineBaseActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.common.network.ResultDataModel;
import io.bluemoon.common.network.RetrofitUtil;
import io.bluemoon.common.network.SimpleCallback;
import io.bluemoon.common.network.api.FandomService;
import io.bluemoon.db.dto.ArtistDTO;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.FollowDTO;
import io.bluemoon.db.dto.ImageInfoDTO;
import io.bluemoon.db.dto.MessageBaseDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.NoteDTO;
import io.bluemoon.db.dto.PointHistoryDTO;
import io.bluemoon.db.dto.USER_INFO_FILED;
import io.bluemoon.db.dto.UserPageInfoDTO;
import io.bluemoon.dialog.Fm_Dlg_Default;
import io.bluemoon.dialog.Fm_Dlg_Listview;
import io.bluemoon.fileuploader.FileUploader;
import io.bluemoon.fileuploader.FileUploaderListener;
import io.bluemoon.helper.ArtistHelper;
import io.bluemoon.helper.FollowHelper;
import io.bluemoon.helper.GAHelper;
import io.bluemoon.helper.PointHelper;
import io.bluemoon.utils.ActivityUtil;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.ImageUtil;
import io.bluemoon.utils.LinkUtil;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.values.Values;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class UserPageActivity extends TimeLineBaseActivity implements View.OnClickListener {
    public AppBarLayout appBarLayout;
    public Toolbar toolbar;
    public Fm_UserPageMain fm_userPageMain;
    public CollapsingToolbarLayout collapsingToolbar;
    /**
     * The user being shown. It is filled from the launch bundle, then overwritten in place by
     * server JSON in resetUserPageInfo; the follow button also changes its followStatus and
     * followerCount locally.
     */
    public UserPageInfoDTO userPageInfoDTO;

    /**
     * The launch bundle saved by setThrowArgument and handed unchanged to Fm_UserPageMain, so the
     * fragment sees the same DTO and the optional "userPageTab" value.
     */
    Bundle args;
    private ImageView ivBG;
    private FrameLayout btnFollow;
    private FrameLayout btnMessage;
    private View flBio;
    private TextView tvBio;
    private ImageView ivUserIcon;
    private Button btnProfile;
    private ImageView ivFollow;
    private TextView tvFollow;
    private ProgressBar pbBG;

    /**
     * True when the shown user is the logged-in user. It decides whether the edit controls or the
     * follow and message controls appear, and whether follow is ever made clickable.
     */
    public boolean isMyPage;

    /**
     * The last verticalOffset seen by the app bar listener. The next callback compares against it
     * to tell which way the header moved.
     */
    float prevScroll = 0;

    /**
     * Hands the page layout and the R.id.flMain container id to the timeline base class.
     */
    public UserPageActivity() {
        super(R.layout.activity_user_page, R.id.flMain);
    }

    /**
     * Opens the page in clear-top mode and reuses the caller's current artist ID.
     */
    public static void startUserPage(FandomBaseActivity activity, long userID, String userImg, String userName) {
        startUserPage(activity, userID, userImg, userName, true, activity.getArtistID());
    }

    /**
     * Opens the author of a message, taking the artist ID from the message rather than from the
     * caller.
     */
    public static void startUserPage(FragmentActivity activity, MessageBaseDTO dto, boolean isClearTop) {
        startUserPage(activity, dto.userID, dto.userImg, dto.userName, isClearTop, dto.artistID);
    }

    public static void startUserPage(FragmentActivity activity, long userID, String userImg, String userName, boolean isClearTop, int artistID) {
        startUserPage(activity, userID, userImg, userName, isClearTop, artistID, null);
    }

    /**
     * Every overload ends here. A tab index is stored only when one is given, so the fragment can
     * tell "no tab requested" apart from tab 0. With clear-top the page uses SINGLE_TOP; otherwise
     * NEW_TASK together with MULTIPLE_TASK starts it in a task of its own.
     */
    public static void startUserPage(FragmentActivity activity, long userIndex, String upImgUrl, String name, boolean isClearTop, int artistID, Integer tab) {
        UserPageInfoDTO userPageInfoDTO = new UserPageInfoDTO();
        userPageInfoDTO.userIndex = userIndex;
        userPageInfoDTO.imgUrl = upImgUrl;
        userPageInfoDTO.name = name;
        userPageInfoDTO.artistID = artistID;

        Bundle args = new Bundle();
        args.putParcelable(UserPageInfoDTO.NAME, userPageInfoDTO);
        if (tab != null) {
            args.putInt("userPageTab", tab);
        }
        int flags = isClearTop ? (Intent.FLAG_ACTIVITY_SINGLE_TOP) :
                (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        CommonUtil.startActivity(activity, UserPageActivity.class, args, flags);

    }

    /**
     * Opens the logged-in user's own page using the fixed artist ID 366928, not the caller's
     * artist.
     */
    public static void startUserPage(FragmentActivity activity) {
        startUserPage(activity, MainUserCtrl.getInstance().userInfo.userIndex, MainUserCtrl.getInstance().userInfo.imgUrl, MainUserCtrl.getInstance().userInfo.name, true, 366928);
    }

    /**
     * Same as the overload above, but also asks Fm_UserPageMain to open on the given tab.
     */
    public static void startUserPage(FragmentActivity activity, Integer tab) {
        startUserPage(activity, MainUserCtrl.getInstance().userInfo.userIndex, MainUserCtrl.getInstance().userInfo.imgUrl, MainUserCtrl.getInstance().userInfo.name, true, 366928, tab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // userPageInfoDTO is set only by setThrowArgument. Without it the page cannot be built, so
        // it finishes. isMyPage must be computed before initView, which shows or hides buttons
        // based on it.
        if (userPageInfoDTO != null) {
            resetUserPageInfo();
            isMyPage = MainUserCtrl.getInstance().isMe(userPageInfoDTO.userIndex);

            fm_userPageMain = replaceMainFragment(Fm_UserPageMain.class, args, false);
            initView();
            getUserPoint((int) userPageInfoDTO.userIndex);
        } else {
            finish();
        }
        // Attaches and shows the ad view in the R.id.ads container.
        addAdsActivity((ViewGroup) findViewById(R.id.ads));
        showAds();
    }

    /**
     * Binds the header views and wires up their clicks. On the user's own page, tapping the avatar
     * or the background starts an upload, the profile button is shown, and message and follow are
     * hidden.
     */
    void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);
        ivBG = (ImageView) findViewById(R.id.ivBG);
        pbBG = (ProgressBar) findViewById(R.id.pbBG);
        btnMessage = (FrameLayout) findViewById(R.id.btnMessage);
        btnFollow = (FrameLayout) findViewById(R.id.btnFollow);
        btnProfile = (Button) findViewById(R.id.btnProfile);
        btnMessage.setOnClickListener(this);
        btnFollow.setOnClickListener(this);
        btnProfile.setOnClickListener(this);
        flBio = findViewById(R.id.flBio);
        tvBio = (TextView) findViewById(R.id.tvBio);

        ivFollow = (ImageView) findViewById(R.id.ivFollow);
        tvFollow = (TextView) findViewById(R.id.tvFollow);

        if (isMyPage) {
            ivUserIcon.setOnClickListener(this);
            ivBG.setOnClickListener(this);
            btnProfile.setVisibility(View.VISIBLE);
            btnMessage.setVisibility(View.GONE);
            btnFollow.setVisibility(View.GONE);
        }

        // Follow stays unclickable until the first profile response arrives. That way the toggle
        // in onClick always starts from the followStatus the server reported.
        btnFollow.setClickable(false);


        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(userPageInfoDTO.name);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // Starts fully expanded, with no animation.
        appBarLayout.setExpanded(true, false);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Maps the collapse fraction to a gray level for the expanded title. With
                // totalScrollRange 400 and offset -200 this gives 200/400*255 = 127, so
                // rgb(127,127,127); an offset of 0 gives black and -400 gives white.
                int offsetColor = (int) (((float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange()) * 255);
                int color = Color.rgb(offsetColor, offsetColor, offsetColor);
                collapsingToolbar.setExpandedTitleColor(color);

                // While the app bar is still expanding, scroll the current tab's list back to the top
                if (prevScroll > verticalOffset) {
                    // Skips the reset within 20 px of full collapse. With range 400, an offset of
                    // -385 gives 405 > 400 as false and nothing scrolls; -300 gives 400 > 320 as
                    // true and the list is reset.
                    if (appBarLayout.getTotalScrollRange() > Math.abs(verticalOffset) + 20) {
                        int position;
                        position = fm_userPageMain.tab_layout.getSelectedTabPosition();
                        // The casts depend on the order of fms: 0 and 1 are Fm_PostList, 2 is
                        // Fm_Collection, 3 is Fm_FanficList, 4 is Fm_FollowList. Any other
                        // position does nothing, and a null list view is skipped.
                        switch (position) {
                            case 0:
                            case 1:
                                if (((Fm_PostList)fm_userPageMain.fms[position]).rvMain != null) {
                                    ((Fm_PostList)fm_userPageMain.fms[position]).rvMain.scrollToPosition(0);
                                }
                                break;
                            case 2:

                                if (((Fm_Collection)fm_userPageMain.fms[2]).rvMain != null) {
                                    ((Fm_Collection)fm_userPageMain.fms[2]).rvMain.scrollToPosition(0);
                                }
                                break;
                            case 3:
                                if (((Fm_FanficList)fm_userPageMain.fms[position]).rv != null) {
                                    ((Fm_FanficList)fm_userPageMain.fms[position]).rv.scrollToPosition(0);
                                }
                                break;
                            case 4 :
                                if (((Fm_FollowList)fm_userPageMain.fms[position]).rv != null) {
                                    ((Fm_FollowList)fm_userPageMain.fms[position]).rv.scrollToPosition(0);
                                }
                                break;
                        }
                    }
                }
                // Saved after the comparison above, so the next callback compares against this
                // offset.
                prevScroll = verticalOffset;

            }
        });

    }

    /**
     * Stores the bundle and extracts the DTO. The DTO's artist ID is copied into the base class's
     * fandomInfoBaseDTO, so the base class carries the page's artist.
     */
    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        this.args = args;
        this.userPageInfoDTO = args.getParcelable(UserPageInfoDTO.NAME);
        if (userPageInfoDTO != null) {
            fandomInfoBaseDTO.artistID = userPageInfoDTO.artistID;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 29 with result 100 reloads the collection tab at index 2. Request 9090 is the
        // NoteActivity launch from btnMessage; its return clears isCollapsing whatever the result
        // code.
        if (requestCode == 29 && resultCode == 100) {
            Fm_Collection fm = (Fm_Collection) fm_userPageMain.fms[2];
            if (fm != null) {
                fm.resetCollectionList();
            }
        } else if (requestCode == 9090) {
            fm_userPageMain.isCollapsing = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Values.USE_GA) {
            GAHelper.sendEvent("BASIC_", "UserPage", "UserPage", "", 1L);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDeletedMyMessage(MessageBaseDTO messageDTO) {
        // Only MessageDTO instances are handled. After the row is removed from the first tab's
        // adapter, the profile is fetched again so the header is redrawn from fresh server data.
        if (fm_userPageMain != null && messageDTO instanceof MessageDTO) {
            ((Fm_PostList) fm_userPageMain.fms[0]).rvMessageAdapter.remove(((MessageDTO) messageDTO));
            resetUserPageInfo();
        }
    }

    @Override
    public void redrawSingleRow(MessageBaseDTO messageDTO) {
        // Redraws the changed row in the first tab, then fetches the profile again, the same way
        // as a deletion.
        if (fm_userPageMain != null && messageDTO instanceof MessageDTO) {
            ((Fm_PostList) fm_userPageMain.fms[0]).rvMessageAdapter.notifyItemChanged((MessageDTO) messageDTO);
            resetUserPageInfo();
        }
    }

    @Override
    public void notifyAllDataSetChanged(MessageBaseDTO messageDTO) {
        // Refreshes the whole first-tab list; this refresh does not depend on the message
        // argument.
        if (fm_userPageMain != null) {
            ((Fm_PostList) fm_userPageMain.fms[0]).rvMessageAdapter.notifyDataSetChanged();
            resetUserPageInfo();
        }
    }

    @Override
    protected void onMessageChanged() {
        fm_userPageMain.onMessageChanged();
    }

    @Override
    public boolean isMainUserConentClicked(long messageUserIndex) {
        // True only when the message's author is the page's own user. A null DTO always answers
        // false.
        return userPageInfoDTO != null && messageUserIndex == userPageInfoDTO.userIndex;
    }

    @Override
    public void OnMainUserImageViewClicked(MessageBaseDTO dto) {
        // Tapping the page owner's avatar in the list does not reopen the page; it scrolls the
        // first tab back to the top.
        if (fm_userPageMain != null) {
            Fm_PostList fm = (Fm_PostList) fm_userPageMain.fms[0];
            if (fm != null) {
                fm.rvMain.scrollToPosition(0);
            }
        }
    }

    @Override
    public void OnOtherUserImageViewClicked(MessageBaseDTO dto) {
        // Another user's avatar opens their page without clear-top, so it starts in a new task.
        UserPageActivity.startUserPage(this, dto, false);
    }

    public void resetUserPageInfo() {

        // The profile request. Both callbacks return at once if the activity is already destroyed,
        // so no view or dialog is touched after teardown.
        RequestData.get().request(InitUrlHelper.getUserPageInfo(userPageInfoDTO.userIndex), new RequestDataListener() {

            @Override
            public void OnFail() {
                if (ActivityUtil.isDestroyed(UserPageActivity.this) || UserPageActivity.this.isDestroyed())
                    return;
                // On failure the user sees a non-cancelable connection dialog, and confirming it
                // closes the page.
                DialogUtil.getInstance().showSingleDialog(UserPageActivity.this, R.string.connectFail, R.string.retryLater, false, new Fm_Dlg_Default.DlgSingleListener() {
                    @Override
                    public void OnClick_Yes(Fm_Dlg_Default dlg) {
                        finish();
                    }
                });
            }

            @Override
            public void OnDownloadComplete(String result, String rawJson) {
                if (ActivityUtil.isDestroyed(UserPageActivity.this) || UserPageActivity.this.isDestroyed())
                    return;
                // Updates the DTO in place, then redraws the avatar, background, bio, follow
                // button, counts and streaming badge from it.
                userPageInfoDTO.updateUserPageInfoFromJson(result);
                GlideHelper.displayProfile_L(UserPageActivity.this, userPageInfoDTO.imgUrl, ivUserIcon);
                resetMainBg(userPageInfoDTO.bgImgUrl);
                resetBio();
                resetFollow();
                resetCount();
                getStreaming();

                // Only someone else's page gets a working follow button, and only after the server
                // has supplied followStatus.
                if (!isMyPage) {
                    btnFollow.setClickable(true);
                }
            }
        });
    }


    /**
     * A non-empty link is loaded with the progress bar. An empty link falls back to a random image
     * from the current artist's list. An empty list leaves the background as it was.
     */
    private void resetMainBg(String link) {
        if (userPageInfoDTO != null) {
            if (!StringUtil.isEmpty(link)) {

                GlideHelper.display(this, link, ivBG, pbBG);
            } else {
                int artistID = getArtistID();
                ArtistHelper.getArtistList(this, artistID, new ArtistHelper.OnArtistListLoadedListener() {
                    @Override
                    public void OnLoaded(ArrayList<ArtistDTO> arrArtistList) {
                        int size = arrArtistList.size();
                        if (size != 0) {
                            // Picks a uniform index in [0, size); with 3 artists that is 0, 1 or
                            // 2.
                            int randomArtistPos = new Random().nextInt(size);
                            ArtistDTO dto = arrArtistList.get(randomArtistPos);
                            pbBG.setVisibility(View.GONE);

                            // Hides the spinner by hand on this path and loads the chosen artist's
                            // preset image at the 800x500 size.
                            GlideHelper.displayStar(UserPageActivity.this, dto.tagPresetID, ImageUtil.IMAGE_SIZE._800x500, ivBG);
                        }
                    }
                });
            }
        }
    }

    /**
     * An empty bio hides the whole bio container. Otherwise the text goes through
     * ContentMentionedText and LinkUtil.autoLink, with a HotwordClickListener attached, before it
     * is shown.
     */
    private void resetBio() {
        if (tvBio != null && userPageInfoDTO != null) {
            if (StringUtil.isEmpty(userPageInfoDTO.bio)) {
                flBio.setVisibility(View.GONE);
            } else {
                flBio.setVisibility(View.VISIBLE);
                ContentMentionedText cmt = new ContentMentionedText(userPageInfoDTO.bio);
                LinkUtil.autoLink(this, tvBio, cmt, new LinkUtil.HotwordClickListener(this), null, null);
            }
        }
    }

    private void resetFollow() {

        int status = userPageInfoDTO.followStatus;
        // Only the FOLLOW value gets the red "following" style. Every other status, including
        // values not otherwise known, shows the white "follow" style.
        if (status == FollowDTO.FOLLOW_STATUS.FOLLOW.value) {
            btnFollow.setBackgroundResource(R.drawable.selector_profile_red);
            tvFollow.setText(getString(R.string.following));
            tvFollow.setTextColor(getResources().getColor(R.color.white));

            ivFollow.setImageResource(R.drawable.icon_profile_check);
        } else {
            btnFollow.setBackgroundResource(R.drawable.selector_profile_white);
            tvFollow.setText(getString(R.string.follow));
            tvFollow.setTextColor(getResources().getColor(R.color.dark_gray1));
            ivFollow.setImageResource(R.drawable.icon_profile_plus);
        }


    }

    /**
     * Empty and protected. The calls from resetUserPageInfo and from the follow handler draw
     * nothing unless a subclass overrides this method.
     */
    protected void resetCount() {

    }

    private void getStreaming() {
        long userId = userPageInfoDTO.userIndex;
        // The badge is hidden before each request, so a failed or stale response leaves it hidden.
        findViewById(R.id.tv_sming).setVisibility(View.GONE);
        FandomService.UserPageInterface service = RetrofitUtil.create(FandomService.UserPageInterface.class);
        service.getRecentStreaming(userId).enqueue(new SimpleCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    if (jsonObject.has("registTime")) {
                        String registTime = jsonObject.get("registTime").getAsString();
                        if (!StringUtil.isEmpty(registTime)) {
                            // Parses in the device's default time zone. A ParseException is only
                            // logged, which leaves the badge hidden.
                            SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date registedDate = dtFormat.parse(registTime);
                                // Show the streaming badge if the last stream started within a day
                                if (System.currentTimeMillis() - registedDate.getTime() <= TimeUnit.DAYS.toMillis(1)) {
                                    findViewById(R.id.tv_sming).setVisibility(View.VISIBLE);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The avatar and background are wired only on the
        // user's own page, and they set isCollapsing before starting an upload.
        int viewId = v.getId();
        if (viewId == R.id.ivBG) {
            fm_userPageMain.isCollapsing = true;
            changeBG();
        } else if (viewId == R.id.ivUserIcon) {
            fm_userPageMain.isCollapsing = true;
            changeProfileImg();
        } else if (viewId == R.id.butShowFriends) {
            showFollowList();
        } else if (viewId == R.id.btnFollow) {

            // Requests the opposite of the current state: UNFOLLOW becomes FOLLOW, and any other
            // value becomes UNFOLLOW.
            FollowHelper.requestFollow(this,
                    userPageInfoDTO.userIndex,
                    userPageInfoDTO.followStatus == FollowDTO.FOLLOW_STATUS.UNFOLLOW.value ? FollowDTO.FOLLOW_STATUS.FOLLOW.value : FollowDTO.FOLLOW_STATUS.UNFOLLOW.value,
                    new RequestDataListener() {
                        @Override
                        public void OnThreadStart() {
                            FandomHandler.with(UserPageActivity.this).post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }

                        @Override
                        public void OnThreadEnd() {
                            FandomHandler.with(UserPageActivity.this).post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }

                        @Override
                        public void OnFail() {
                        }

                        @Override
                        public void OnDownloadComplete(String result, String rawJson) {

                            // The server answers with the enum name. The follower count is
                            // adjusted locally instead of fetched again, so 10 becomes 11 on
                            // "FOLLOW" and 9 on "UNFOLLOW". Any other answer only shows an error
                            // toast and leaves the state as it was.
                            if (FollowDTO.FOLLOW_STATUS.FOLLOW.name().equals(result)) {
                                userPageInfoDTO.followStatus = FollowDTO.FOLLOW_STATUS.FOLLOW.value;
                                userPageInfoDTO.followerCount++;
                                resetFollow();
                                resetCount();

                            } else if (FollowDTO.FOLLOW_STATUS.UNFOLLOW.name().equals(result)) {
                                userPageInfoDTO.followStatus = FollowDTO.FOLLOW_STATUS.UNFOLLOW.value;
                                userPageInfoDTO.followerCount--;
                                resetFollow();
                                resetCount();

                            } else {
                                DialogUtil.getInstance().showToast(UserPageActivity.this, R.string.unKnownErr);
                            }
                        }
                    }
            );
        } else if (viewId == R.id.btnMessage) {

            // logonCheck gates messaging. NoteActivity opens with the page user as the note's
            // sender and the keyboard shown. Request code 9090 lets onActivityResult clear
            // isCollapsing when it returns.
            if (MainUserCtrl.getInstance().logonCheck(this)) {
                fm_userPageMain.isCollapsing = true;
                Intent intent = new Intent(UserPageActivity.this, NoteActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NoteDTO noteDTO = new NoteDTO();
                noteDTO.senderDBID = userPageInfoDTO.userIndex;
                noteDTO.senderName = userPageInfoDTO.name;
                noteDTO.artistID = getArtistID();
                intent.putExtra("NoteDTO", noteDTO);
                intent.putExtra("ShowKeyboard", true);
                this.startActivityForResult(intent, 9090);
            }
        } else if (viewId == R.id.btnProfile) {
            // The activity is captured here because inside the nested listeners "this" refers to
            // the listener, not the activity.
            final UserPageActivity activity = this;
            Fm_Dlg_Listview build = new Fm_Dlg_Listview.Builder(getApplicationContext(), getString(R.string.profile_modify))
                    .setAdapter(new int[]{R.string.profileBG_modify, R.string.profileImg_modify, R.string.profileBio_modify})
                    .setDlgOnItemClickListener(new Fm_Dlg_Listview.DlgOnItemClickListener() {
                        @Override
                        public void onDlgLvItemClick(AdapterView<?> parent, View v, int rawPosition, long id, final DialogFragment dialogFragment) {
                            // Items are matched by their reported id, which is compared against
                            // the string resource ids passed to setAdapter.
                            if (id == R.string.profileBG_modify) {
                                changeBG();
                                dialogFragment.dismiss();
                            } else if (id == R.string.profileImg_modify) {
                                changeProfileImg();
                                dialogFragment.dismiss();
                            } else if (id == R.string.profileBio_modify) {
                                View customView = VH_ModifyBiography.initView(getLayoutInflater());
                                final VH_ModifyBiography vh = new VH_ModifyBiography(customView);
                                // Fills the edit box with the current bio before the yes/no dialog
                                // opens.
                                vh.show(userPageInfoDTO.bio);
                                DialogUtil.getInstance().showYesNoDialog(activity, R.string.profileBio_modify, customView, new Fm_Dlg_Default.DlgYesNoListener() {
                                    @Override
                                    public void OnClick_No(Fm_Dlg_Default dlg) {
                                        dialogFragment.dismiss();
                                    }

                                    @Override
                                    public void OnClick_Yes(Fm_Dlg_Default dlg) {

                                        // The text is trimmed first. An unchanged bio just closes
                                        // the list dialog. A new one is sent to the server, and on
                                        // success the profile is fetched again, which redraws the
                                        // bio, before the dialog closes.
                                        String bio = vh.etBio.getText().toString().trim();
                                        String url = InitUrlHelper.updateBio(bio);
                                        if (bio.equals(userPageInfoDTO.bio)) {
                                            dialogFragment.dismiss();
                                        } else {
                                            RequestData.get().request(url, new RequestDataListener() {

                                                @Override
                                                public void OnDownloadComplete(String result, String rawJson) {
                                                    resetUserPageInfo();
                                                    dialogFragment.dismiss();
                                                }
                                            });
                                        }
                                    }
                                });
                            }

                        }
                    })
                    .build();
            build.show(getSupportFragmentManager(), "listView");
        }
    }


    private void changeBG() {

        // Uploads a user-page background, passing {2, 1} where the profile upload passes {1, 1}.
        // The new URL is drawn directly, with no profile refetch.
        FileUploader.get().upload(this, getArtistID(), FileUploader.UploadImgType.UserPageBg, false, true, new int[]{2, 1}, new FileUploaderListener() {

            @Override
            public void OnCompleted(ImageInfoDTO imageInfoDTO) {
                resetMainBg(imageInfoDTO.url);
                fm_userPageMain.isCollapsing = false;
            }

            @Override
            public void OnCompleted(ImageInfoDTO[] imageInfoDTOs) {
                // For a multi-image result only the first image is used. isCollapsing is cleared
                // here too, so it also resets when the array is null.
                if (imageInfoDTOs != null) {
                    OnCompleted(imageInfoDTOs[0]);
                }
                fm_userPageMain.isCollapsing = false;
            }
        });
    }

    private void changeProfileImg() {
        // Same upload flow as changeBG with type UserProfile.
        FileUploader.get().upload(this, getArtistID(), FileUploader.UploadImgType.UserProfile, false, true, new int[]{1, 1}, new FileUploaderListener() {

            @Override
            public void OnCompleted(ImageInfoDTO imageInfoDTO) {
                // Also stores the new URL on MainUserCtrl's user info, so the logged-in user's
                // cached image matches the avatar drawn next.
                MainUserCtrl.getInstance().updateUserInfo(USER_INFO_FILED.imgUrl, imageInfoDTO.url);
                GlideHelper.displayProfile_L(UserPageActivity.this, imageInfoDTO.url, ivUserIcon);
                fm_userPageMain.isCollapsing = false;
            }

            @Override
            public void OnCompleted(ImageInfoDTO[] imageInfos) {
                if (imageInfos != null) {
                    OnCompleted(imageInfos[0]);
                }
                fm_userPageMain.isCollapsing = false;
            }
        });
    }

    /**
     * Swaps the main fragment for this user's Fm_FollowList. It passes true as the third argument,
     * where onCreate passes false.
     */
    private void showFollowList() {


        Bundle args = new Bundle();
        args.putLong("userID", userPageInfoDTO.userIndex);
        replaceMainFragment(Fm_FollowList.class, args, true);
    }

    private void getUserPoint(int userID) {
        FandomService.PointInterface service = RetrofitUtil.create(FandomService.PointInterface.class);

        // Only a result code of 0 updates the level icon, which PointHelper picks from the user's
        // point and pointMax.
        service.getUserPoint(userID).enqueue(new SimpleCallback<ResultDataModel<PointHistoryDTO>>() {
            @Override
            public void onSuccess(ResultDataModel<PointHistoryDTO> model) {
                if (model.code == 0) {
                    ImageView iv = (ImageView) findViewById(R.id.iv_point_level);
                    iv.setImageResource(PointHelper.getPointLevel(UserPageActivity.this.context, model.data.point, model.data.pointMax));
                }
            }
        });
    }

    /**
     * Tells the timeline base class to open message details with Fm_MessageDetail.
     */
    @Override
    public Class getFm_MessageDetailClass() {
        return Fm_MessageDetail.class;
    }
}
