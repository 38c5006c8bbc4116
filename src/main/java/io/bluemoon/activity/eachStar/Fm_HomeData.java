/*
 * Hosts a home screen whose radio tabs swap a child content fragment (photo album, video, voice
 * collection or a web board) into one container. Each child is built once per filter and cached in
 * a map, while the selected filter lives in a static field, so a recreated instance restores the
 * same tab. Tapping the already selected tab shows the top bar and scrolls that list to the top;
 * tapping another tab replaces the child fragment. A public scroll listener slides the top bar out
 * of view by changing its top margin. A one-time board-name request fills static flags that decide
 * the fan board tabs.
 */
package io.bluemoon.activity.eachStar;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.voiceCollection.Fm_VoiceCollectionMain;
import io.bluemoon.activity.write.pictureselect.fragment.FandomAlbumFragment;
import io.bluemoon.activity.youtube.Fm_YoutubeBase;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentBase;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.dialog.Fm_Dlg_InterstitialHelp;
import io.bluemoon.helper.ArtistHelper;
import io.bluemoon.helper.GAHelper;
import io.bluemoon.helper.ToolTipHelper;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.LanguageCode;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.ViewUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Fm_HomeData extends FragmentWithAllowBackPressed implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Tab choices of the home screen; each constant carries a fixed int value.
     */
    public enum DATA_FILTER{
        PHOTO(0),
        VIDEO(1),
        VOICE(2),
        FANFIC(3),
        FANART(4);
        public int value;

        private DATA_FILTER(int value){
            this.value = value;
        }
    }
    /**
     * Static, so the last chosen tab outlives this fragment instance and is what onActivityCreated
     * and initViews restore; starts at PHOTO.
     */
    public static DATA_FILTER selectTab= DATA_FILTER.PHOTO;
    /**
     * Set from the board-name response, true only when its "code" field is 1.
     */
    public static boolean isFanfic = false;
    /**
     * Board id from the board-name response; stays null until a response carries a non-null
     * "bo_id".
     */
    public static String bo_table = null;
    /**
     * Once true, settingTab skips the network request and reuses the static flags; static, so this
     * lasts for the process.
     */
    public static boolean isHomeTabInit = false;

    public static LanguageCode languageCode = LocaleUtil.getLanguageCodeFromSystem();

    private RadioGroup rgPostSort;

    private RadioButton rbPhoto;
    private RadioButton rbVideo;
    private RadioButton rbVoice;
    private RadioButton rbFanfic;
    private RadioButton rbFanart;

    private RelativeLayout topUI;

    /**
     * Upward scroll distance in dp the user must exceed before a hidden top bar starts coming
     * back; converted to px in onActivityCreated.
     */
    private final int MOVE_TOP_UI_DELAY_Y_DP = 110;

    /**
     * Lazily filled by getDataLineFm, so switching back to a tab reuses the same child fragment
     * instead of building a new one.
     */
    public HashMap<DATA_FILTER, FragmentBase> mpDataLine = new HashMap<>();

    /**
     * Stays 0 until onActivityCreated converts the dp constant, which makes the reveal delay
     * inactive before then.
     */
    private int move_top_ui_delay_y_px = 0;

    /**
     * Measured top bar height plus 5dp; its negative is the fully hidden top margin. Stays 0 until
     * the first layout pass.
     */
    private int top_ui_height_px = 0;

    /**
     * Scroll accumulated since the last change of scroll direction.
     */
    private int totalDy =0;

    /**
     * Scroll accumulated since the top bar last moved while scrolling down, so it measures how far
     * the list went after the bar was fully hidden.
     */
    private int nowScrollPosY = 0;

    /**
     * True when the latest scroll step was upward or zero, false when it was downward.
     */
    private boolean direction = false;
    private boolean isAble = true;

    public Fm_HomeData() {
        super(R.layout.fm_home_data);
    }

    /**
     * Null until setScrollListener runs from initViews; public so the child lists can attach it.
     */
    public RecyclerView.OnScrollListener scrollListener;

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // The help dialog only appears when the home tab is the visible one; the argument 2 is
            // passed through unchanged.
            if(TabType.isHomeVisible(getRealActivity())) {
                Fm_Dlg_InterstitialHelp.show(getRealActivity(),2);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The px delay is computed only while the base class flag isReset is set, then the flag is
        // cleared.
        if(isReset) {
            move_top_ui_delay_y_px = (int)DimUtil.getPxByDp(getActivity(), MOVE_TOP_UI_DELAY_Y_DP);
            isReset = false;
        }
        // Restores the child for the static selected tab; getDataLineFm returns the cached one or
        // creates it.
        getChildFragmentManager().beginTransaction().replace(R.id.flHomePost, getDataLineFm(Fm_HomeData.selectTab)).commit();
        setHasOptionsMenu(true);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        topUI = (RelativeLayout)v.findViewById(R.id.topUI);
        // The height is read after layout because getHeight returns 0 before the view is measured.
        ViewUtil.addOnGlobalLayoutListener(topUI, new ViewUtil.OnCustomGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Guards against the callback running after the fragment has left its activity,
                // where no density is available.
                if(getActivity() != null) {
                    int space = (int)DimUtil.getPxByDp(getActivity(), 5f);
                    top_ui_height_px = topUI.getHeight()+space;
                }
            }
        });

        rgPostSort = (RadioGroup)v.findViewById(R.id.rgPostSort);
        rgPostSort.setOnCheckedChangeListener(this);
        rbPhoto = (RadioButton) v.findViewById(R.id.rbPhoto);
        rbVideo = (RadioButton) v.findViewById(R.id.rbVideo);
        rbVoice = (RadioButton) v.findViewById(R.id.rbVoice);
        rbFanfic = (RadioButton)v.findViewById(R.id.rbFanfic);
        rbFanart = (RadioButton)v.findViewById(R.id.rbFanart);
        // Tab visibility is decided before click listeners and the restored check state are set.
        settingTab();

        rbPhoto.setOnClickListener(this);
        rbVideo.setOnClickListener(this);
        rbVoice.setOnClickListener(this);
        rbFanfic.setOnClickListener(this);
        rbFanart.setOnClickListener(this);

        ToolTipHelper.getInstance().show(getActivity(), rbVideo, R.string.tutorial_data_title, R.string.tutorial_data_desc, R.id.flDataTootipRootView);

        setScrollListener();

        // Checks the button that matches the restored tab so the radio group agrees with the shown
        // child.
        if(Fm_HomeData.selectTab == DATA_FILTER.PHOTO) {
            rbPhoto.setChecked(true);
        } else if(Fm_HomeData.selectTab == DATA_FILTER.VOICE) {
            rbVoice.setChecked(true);
        } else if(Fm_HomeData.selectTab == DATA_FILTER.VIDEO) {
            rbVideo.setChecked(true);
        } else if(Fm_HomeData.selectTab == DATA_FILTER.FANFIC) {
            rbFanfic.setChecked(true);
        }

        // Logs the restored tab, e.g. "VIDEO_DEFAULT" when the video tab is selected.
        GAHelper.sendEvent("TIME_LINE_TYPE", Fm_HomeData.selectTab.name()+"_DEFAULT", "", 1L);
    }

    /**
     * Always hides both fan board buttons first, then either requests the board name once or
     * reapplies the cached flags.
     */
    public void settingTab(){
        rbFanfic.setVisibility(View.GONE);
        rbFanart.setVisibility(View.GONE);
        if(!isHomeTabInit){
            final ArtistHelper artistHelper = ArtistHelper.getInstance();
            // If the helper already holds a board name, no request is made and the static flags
            // keep their current values.
            if(!artistHelper.hasArtistBoardName()){
                artistHelper.requestArtistBoardName(getRealActivity().getArtistID(), new RequestDataListener() {
                    @Override
                    public void OnDownloadComplete(String result, String rawJson) {
                        try {
                            JSONObject root = new JSONObject(rawJson);
                            isFanfic = root.getInt("code") == 1;
                            // A null "bo_id" leaves bo_table and the helper's board name
                            // untouched.
                            if(!root.isNull("bo_id")){
                                bo_table = root.getString("bo_id");
                                artistHelper.setArtistBoardName(bo_table);
                            }
                            rbFanfic.setVisibility(isFanfic ? View.VISIBLE : View.GONE);
                            rbFanart.setVisibility(isFanfic ? View.VISIBLE : View.GONE);
                            rbFanfic.setVisibility(View.GONE);
                            rbFanart.setVisibility(View.GONE);
                            // Only reached after a full parse; a JSONException leaves the flag
                            // false, so the next call requests again.
                            isHomeTabInit = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }else{
            // Cached branch: reuses isFanfic from the earlier response without a network call.
            rbFanfic.setVisibility(isFanfic ? View.VISIBLE : View.GONE);
            rbFanart.setVisibility(isFanfic ? View.VISIBLE : View.GONE);
            rbFanfic.setVisibility(View.GONE);
            rbFanart.setVisibility(View.GONE);
        }
    }

    // Slides the top UI out while scrolling down and back in once scrolled up far enough.
    public void setScrollListener(){
        // Downward steps move the bar up by dy, clamped at the hidden margin, e.g. height 150px,
        // margin -140, dy 30 gives -150. Upward steps move it back toward 0, clamped at 0. When
        // the list is already more than the delay below the point where the bar hid, an upward run
        // must exceed the delay before the bar moves: with a 220px delay, an upward run of 200px
        // keeps it hidden and 230px starts showing it.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                nowScrollPosY+=dy;

                if(dy >0) {
                    if(direction){
                        // A reversal from up to down starts a fresh run so totalDy measures only
                        // the current direction.
                        totalDy = 0;
                    }
                    direction = false;
                    totalDy+= dy;
                    if(viewGetY(topUI) > -top_ui_height_px) {
                        if(viewGetY(topUI)-dy < -top_ui_height_px){
                            viewSetY(topUI, -top_ui_height_px);
                        }else{
                            viewSetY(topUI, viewGetY(topUI) - dy);
                        }
                        // Resetting while the bar is still moving makes nowScrollPosY count only
                        // scrolling done after the bar is fully hidden.
                        nowScrollPosY = 0;
                    }
                } else {
                    if(!direction){
                        totalDy = 0;
                    }
                    direction = true;
                    totalDy+= dy;
                    // Near the top of the list nowScrollPosY is below the delay, so the bar
                    // returns at once on any upward scroll.
                    if(nowScrollPosY >= move_top_ui_delay_y_px) {
                        if(Math.abs(totalDy) <= move_top_ui_delay_y_px)
                            return;
                    }
                    if(viewGetY(topUI) < 0){
                        if(viewGetY(topUI)-dy > 0){
                            viewSetY(topUI, 0);
                        }else{
                            viewSetY(topUI, viewGetY(topUI) - dy);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
    }

    /**
     * Puts the top bar fully in view by resetting its margin to 0.
     */
    public void showTopUi(){
        viewSetY(topUI, 0);
    }

    /**
     * Position is stored as topMargin, so the view's layout params must be MarginLayoutParams or
     * the cast throws.
     */
    public void viewSetY(View v,int px){
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        params.topMargin = px;
        v.setLayoutParams(params);
    }

    public int viewGetY(View v){
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return params.topMargin;
    }

    /**
     * Every filter has a branch, so a new child is always created and cached on first use. The fan
     * art board reads the board name at creation time, so a later name change does not reach the
     * cached child.
     */
    public FragmentBase getDataLineFm(Fm_HomeData.DATA_FILTER df){
        FragmentBase fm = mpDataLine.get(df);
        if(fm == null){
            if(df == Fm_HomeData.DATA_FILTER.PHOTO){
                fm = FandomAlbumFragment.newHomeInstance();
            }
            else if(df == Fm_HomeData.DATA_FILTER.VIDEO){
                fm = Fm_YoutubeBase.newHomeInstance();
            }
            else if(df == Fm_HomeData.DATA_FILTER.VOICE){
                fm = Fm_VoiceCollectionMain.newHomeInstance();
            }
            else if(df == Fm_HomeData.DATA_FILTER.FANFIC){
                fm = Fm_WebBoard.newHomeInstance("http://fanboard.example/fanfic_home.php?userID=" + MainUserCtrl.getInstance().userInfo.userIndex);
            }
            else if(df == Fm_HomeData.DATA_FILTER.FANART){
                String boardName = ArtistHelper.getInstance().getBoardName();
                fm = Fm_WebBoard.newHomeInstance("http://fanboard.example/fanart.php?bo_table="+boardName);
            }
            mpDataLine.put(df, fm);
        }
        return fm;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }
    @Override
    public void onClick(View v) {
        // Clicks are ignored unless isAble is set.
        int id = v.getId();
        if(isAble) {
            DATA_FILTER nowCheck = null;
            if(id == R.id.rbPhoto) {
                nowCheck = DATA_FILTER.PHOTO;
            } else if (id == R.id.rbVideo) {
                nowCheck = DATA_FILTER.VIDEO;
            } else if (id == R.id.rbVoice) {
                nowCheck = DATA_FILTER.VOICE;
            } else if (id == R.id.rbFanfic) {
                nowCheck = DATA_FILTER.FANFIC;
            } else if (id == R.id.rbFanart) {
                nowCheck = DATA_FILTER.FANART;
            }
            // A tap on the already selected tab shows the bar and scrolls photo, video or voice
            // lists back to position 0.
            if(nowCheck != null && Fm_HomeData.selectTab == nowCheck) {
                FragmentBase fm = getDataLineFm(Fm_HomeData.selectTab);
                if(fm == null){
                    return;
                }
                showTopUi();
                if(Fm_HomeData.selectTab == DATA_FILTER.PHOTO) {
                    ((FandomAlbumFragment)fm).getRecyclerView().scrollToPosition(0);
                }
                else if(Fm_HomeData.selectTab == DATA_FILTER.VIDEO){
                    ((Fm_YoutubeBase)fm).getRecyclerView().scrollToPosition(0);

                }
                else if(Fm_HomeData.selectTab == DATA_FILTER.VOICE){
                    ((Fm_VoiceCollectionMain)fm).getRecyclerView().scrollToPosition(0);
                }
            }
            // Only a tap on a different tab switches the child; the photo event name gets a
            // "_SELECT" suffix while the others use the plain name. A repeated tap on a selected
            // web board tab calls reinit when its current URL has left that board's start page.
            if(id == R.id.rbPhoto && Fm_HomeData.selectTab != DATA_FILTER.PHOTO) {
                changePostList(DATA_FILTER.PHOTO, DATA_FILTER.PHOTO.name()+"_SELECT");
            }
            else if(id == R.id.rbVideo && Fm_HomeData.selectTab != DATA_FILTER.VIDEO) {
                changePostList(DATA_FILTER.VIDEO, DATA_FILTER.VIDEO.name());
            }
            else if(id == R.id.rbVoice && Fm_HomeData.selectTab != DATA_FILTER.VOICE) {
                changePostList(DATA_FILTER.VOICE, DATA_FILTER.VOICE.name());
            }
            else if(id == R.id.rbFanfic && Fm_HomeData.selectTab != DATA_FILTER.FANFIC){
                changePostList(DATA_FILTER.FANFIC, DATA_FILTER.FANFIC.name());
            }
            else if(id == R.id.rbFanfic && Fm_HomeData.selectTab == DATA_FILTER.FANFIC && !((Fm_WebBoard)getDataLineFm(DATA_FILTER.FANFIC)).nowUrl.startsWith("http://fanboard.example/fanfic_home.php")){
                ((Fm_WebBoard)getDataLineFm(DATA_FILTER.FANFIC)).reinit();
            }
            else if(id == R.id.rbFanart && Fm_HomeData.selectTab != DATA_FILTER.FANART){
                changePostList(DATA_FILTER.FANART, DATA_FILTER.FANART.name());
            }
            else if(id == R.id.rbFanart && Fm_HomeData.selectTab == DATA_FILTER.FANART && !((Fm_WebBoard)getDataLineFm(DATA_FILTER.FANART)).nowUrl.startsWith("http://fanboard.example/fanart.php?bo_table=")){
                ((Fm_WebBoard)getDataLineFm(DATA_FILTER.FANART)).reinit();
            }
        }
    }
    /**
     * Sets the static tab before the swap, logs the choice, hides the floating button of
     * Fm_EachStarMain and replaces the child. An IllegalStateException from any step is caught and
     * dropped, so selectTab may already hold the new value.
     */
    private void changePostList(DATA_FILTER filter, final String eventNameForGa) {
        if(getActivity() != null) {
            try {
                Fm_HomeData.selectTab = filter;
                GAHelper.sendEvent("TIME_LINE_TYPE", eventNameForGa, "", 1L);
                ((Fm_EachStarMain)getRealActivity().getFragment(Fm_EachStarMain.class)).setFloatingButtonVisible(View.GONE);
                FragmentBase fm = getDataLineFm(filter);
                getChildFragmentManager().beginTransaction().replace(R.id.flHomePost, fm).commit();
                // Lets the new child add its own items to the options menu.
                fm.setHasOptionsMenu(true);
            }catch (IllegalStateException e) {

            }
        }
    }

    @Override
    public FandomBaseActivity getRealActivity() {
        return (FandomBaseActivity)getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
