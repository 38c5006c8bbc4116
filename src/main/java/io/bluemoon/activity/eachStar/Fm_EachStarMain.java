/*
 * Hosts a tabbed ViewPager whose pages are fragments supplied by the hosting EachStarActivity:
 * Home when enabled, then Timeline, Schedule, Fanzil and Board. It links a TabLayout to that pager
 * and drives the activity's floating post button and ad container as tabs change. Tab positions
 * are turned into TabType values through TabType against the activity, so the page order built in
 * initTab must match what TabType reports. lastTab holds the tab currently being tracked: trackTap
 * exits the previous tab and enters the new one through LogHelper, onPause exits it and onResume
 * enters it again. isVisibleFloating mirrors the button state, so the show and hide animations run
 * only on a real change.
 */
package io.bluemoon.activity.eachStar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.makeramen.RoundedImageView;

import io.bluemoon.activity.schedule.Fm_MonthlySchedule;
import io.bluemoon.activity.userpage.UserPageActivity;
import io.bluemoon.base.FandomViewPagerAdapter;
import io.bluemoon.base.FragmentBase;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.db.dto.UserPageInfoDTO;
import io.bluemoon.helper.LogHelper;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.values.POST_FILTER;


public class Fm_EachStarMain extends FragmentWithAllowBackPressed {

    /**
     * Casts getActivity() to EachStarActivity, so it returns null while the fragment is detached,
     * which is why several methods check it; a host of any other type throws ClassCastException.
     */
    @Override
    protected EachStarActivity getRealActivity()
    {
        return (EachStarActivity)getActivity();
    }

    /**
     * Passed as the trackingType argument of LogHelper.enterFragment: 0 on entry at view creation
     * and on resume, 1 when the user selects a tab.
     */
    private final int ENTER_TAB_DELAY_NONE = 0;
    private final int ENTER_TAB_DELAY_SEC = 1;

    private RoundedImageView ivUserIcon;

    /**
     * Assigned in initTab from the activity's getFragment and added as the last page of the
     * adapter.
     */
    public Fm_WebBoard fm_webBoard;
    /**
     * Starts false, so the first VISIBLE request to setFloatingButtonVisible plays the appear
     * animation.
     */
    public boolean isVisibleFloating = false;

    public ViewPager vpMain;
    public TabLayout tab_layout;
    public FandomViewPagerAdapter vpMainAdapter;

    /**
     * Null until the first trackTap with a non-null tab; onPause exits this tab and onResume
     * re-enters it.
     */
    TabType lastTab = null;

    public Fm_EachStarMain()
    {
        super(R.layout.fm_currstar_each_main);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v)
    {
        vpMain = (ViewPager) v.findViewById(R.id.vpMain);
        tab_layout = (TabLayout) v.findViewById(R.id.tabs);
        // Must run after vpMain and tab_layout are found, since it sets the adapter and links the
        // tabs to the pager.
        initTab();



        ivUserIcon = (RoundedImageView) v.findViewById(R.id.ivUserIcon);
        // Needs ivUserIcon assigned first, because GlideHelper loads into it.
        resetProfileImg();

        ivUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user page opens only when logonCheck returns true.
                if (MainUserCtrl.getInstance().logonCheck(getRealActivity(), true)) {
                    Intent intent = new Intent(getActivity(), UserPageActivity.class);

                    // The page is described by the logged-in user's index, image and name plus
                    // this activity's artist id, and is passed under the UserPageInfoDTO.NAME key.
                    UserPageInfoDTO userPageInfoDTO = new UserPageInfoDTO();
                    userPageInfoDTO.userIndex = MainUserCtrl.getInstance().userInfo.userIndex;
                    userPageInfoDTO.imgUrl = MainUserCtrl.getInstance().userInfo.imgUrl;
                    userPageInfoDTO.name = MainUserCtrl.getInstance().userInfo.name;
                    userPageInfoDTO.artistID = getRealActivity().getArtistID();

                    intent.putExtra(UserPageInfoDTO.NAME, userPageInfoDTO);
                    getRealActivity().startActivity(intent);
                }
            }
        });

        if (getRealActivity() != null) {
            // The activity's requested start tab wins; TabType.getDefault supplies one when it is
            // null.
            TabType tab = getRealActivity().startTab;

            if(tab == null)
                tab = TabType.getDefault(getRealActivity());

            int pos = tab.getTabTypePos(getRealActivity());
            // Tracked with the no-delay type before the page switch, so lastTab is set even when
            // the tab stays at position 0.
            trackTap(tab, ENTER_TAB_DELAY_NONE);

            // Position 0 is the adapter's starting page, so only a non-zero position needs a jump;
            // passing false switches without the scroll animation.
            if (pos != 0) {

                try {
                    vpMain.setCurrentItem(pos, false);
                } catch (Exception err) {
                }
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Ads are registered and shown only when the activity layout has an R.id.ads container;
        // any exception is printed and not rethrown, so the fragment still starts.
        if(getRealActivity()!= null && getRealActivity().findViewById(R.id.ads) != null) {
            try {
                getRealActivity().addAdsActivity( (ViewGroup)getRealActivity().findViewById(R.id.ads) );
                getRealActivity().showAds();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void onResume(){
        super.onResume();

        if(getRealActivity()!=null) {
            // The title is the fandom name passed through StringUtil.removeParenthesisAfter.
            getRealActivity().setTitle(StringUtil.removeParenthesisAfter(getRealActivity().getFandomName()));
            getRealActivity().setHomeAsUpIndicator_List();
        }

        if (ivUserIcon != null) {
            // Reloads from the current userInfo.imgUrl each time the fragment resumes.
            resetProfileImg();
        }

        // Whether the button belongs on the current page is decided from the pager's position.
        if (TabType.hasFloatingButtonPos(getRealActivity(), vpMain.getCurrentItem())) {
            setFloatingButtonVisible(View.VISIBLE);

            // A zero-length alpha animation with fillAfter replaces the fill-after fade left by
            // onPause, which would otherwise keep the button transparent.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 255f);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(0);
            getRealActivity().vPost.startAnimation(alphaAnimation);

        }else{
            setFloatingButtonVisible(View.GONE);
        }

        // Re-enters the tab that onPause exited; when lastTab is null, trackTap does nothing.
        trackTap(lastTab,ENTER_TAB_DELAY_NONE);
    }

    @Override
    public void onPause(){

        // Exits tracking before the button is hidden; getRealActivity is used here without a null
        // check.
        exitTab(lastTab);

        // Only a visible button is hidden: setFloatingButtonVisible animates it out, and the
        // instant fade keeps it transparent until onResume.
        if(getRealActivity().vPost.getVisibility() == View.VISIBLE) {
            setFloatingButtonVisible(View.GONE);

            AlphaAnimation alphaAnimation = new AlphaAnimation(255f, 0f);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(0);
            getRealActivity().vPost.startAnimation(alphaAnimation);
        }

        super.onPause();
    }

    //Back 키는 팬질 탭이 열려 있으면 해당 Fragment 에서 처리한다.
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // lastTab is mapped to its position and back through TabType.fromPos, so the check uses
        // the tab type for the current home layout; the result is Fm_Fanzil's own, and any other
        // key or tab returns false for the caller to handle.
        if (keyCode == KeyEvent.KEYCODE_BACK && lastTab != null) {
            TabType tabType = TabType.fromPos(getRealActivity(), lastTab.getTabTypePos(getRealActivity()));

            Fm_Fanzil fanzilData = (Fm_Fanzil)getRealActivity().getFragment(Fm_Fanzil.class);

            if (tabType == TabType.FANZIL) {
                return fanzilData.onKeyDown(keyCode, event);
            }
        }

        return false ;
    }


    public void resetProfileImg() {
        // Loads the logged-in user's image URL into ivUserIcon through GlideHelper.
        GlideHelper.displayProfile_M(getRealActivity(), MainUserCtrl.getInstance().userInfo.imgUrl, ivUserIcon);

    }


    /**
     * Created only when the Home tab is shown; otherwise it stays null, which onPageSelected
     * checks.
     */
    private TextView tvTabTimeline;
    private void initTab(){

        fm_webBoard = (Fm_WebBoard)getRealActivity().getFragment(Fm_WebBoard.class);
        vpMainAdapter = new FandomViewPagerAdapter(getChildFragmentManager());

        // With Home, the pages sit at 0 Home, 1 Timeline, 2 Schedule, 3 Fanzil, 4 Board; without
        // it, each shifts down by one, so Board is at 3. TabType.getTabTypePos and fromPos must
        // agree with this order.
        boolean isHomeVisible = TabType.isHomeVisible(getRealActivity());
        if(isHomeVisible){
            // The "H" title is replaced below by an icon custom view.
            vpMainAdapter.addFragment(getRealActivity().getFragment(Fm_WebHome.class), "H");
            vpMainAdapter.addFragment(getRealActivity().getFragment(Fm_HomePostList.class), getString(R.string.timeline));
            vpMainAdapter.addFragment(getRealActivity().getFragment(Fm_MonthlySchedule.class), getString(R.string.tab_schedule));
            vpMainAdapter.addFragment(getRealActivity().getFragment(Fm_Fanzil.class), getString(R.string.tab_fanzil));
            vpMainAdapter.addFragment(fm_webBoard, getString(R.string.tab_board));
        }else {
            vpMainAdapter.addFragment(getRealActivity().getFragment(Fm_HomePostList.class), getString(R.string.timeline));
            vpMainAdapter.addFragment(getRealActivity().getFragment(Fm_MonthlySchedule.class), getString(R.string.tab_schedule));
            vpMainAdapter.addFragment(getRealActivity().getFragment(Fm_Fanzil.class), getString(R.string.tab_fanzil));
            vpMainAdapter.addFragment(fm_webBoard, getString(R.string.tab_board));
        }

        // The adapter is set before setupWithViewPager, so the tabs are built from the adapter's
        // page titles.
        vpMain.setAdapter(vpMainAdapter);
        tab_layout.setupWithViewPager(vpMain);

        if(isHomeVisible){
            // The count checks guard getTabAt. Tab 0 gets the home icon decoded from resources,
            // with 30 pixels of top and bottom padding.
            if (tab_layout.getTabCount() > 0) {
                TabLayout.Tab tab = tab_layout.getTabAt(0);
                Bitmap bm = BitmapFactory.decodeResource( getResources(), R.drawable.icon_home);
                ImageView iv = new ImageView(getContext());
                iv.setImageBitmap(bm);

                iv.setPadding(0, 30, 0, 30);
                tab.setCustomView(iv);
            }

            if(tab_layout.getTabCount() > 1){
                TabLayout.Tab tab_timeline = tab_layout.getTabAt(1);

                // A plain TextView replaces the timeline tab's label so that onPageSelected can
                // set its colour directly; it starts in the unselected textTab colour at 13sp.
                tvTabTimeline = new TextView(getContext());
                tvTabTimeline.setText(getString(R.string.timeline));
                tvTabTimeline.setTextColor(getRealActivity().getResources().getColor(R.color.textTab));
                tvTabTimeline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                tvTabTimeline.setGravity(Gravity.CENTER);
                tab_timeline.setCustomView(tvTabTimeline);
            }
        }


        // Keeps the selected tab in step when the user swipes between pages.
        vpMain.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));
        vpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

                //선택된 페이지의 프라그먼트만 옵션 메뉴를 갖도록 한다.
                invalidateFragmentMenus(position);

                // The custom timeline label is given mainColor while its page is selected and
                // textTab otherwise, and only while the Home layout is active.
                if(tvTabTimeline != null && getRealActivity() != null && TabType.isHomeVisible(getRealActivity())){
                    if(TabType.TIMELINE.getTabTypePos(getRealActivity()) == position) {
                        tvTabTimeline.setTextColor(getRealActivity().getResources().getColor(R.color.mainColor));
                    }
                    else {
                        tvTabTimeline.setTextColor(getRealActivity().getResources().getColor(R.color.textTab));
                    }
                }

            }
        });


        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager to the matching page.
                vpMain.setCurrentItem(tab.getPosition());

                TabType tabType = TabType.fromPos(getRealActivity(), tab.getPosition());

                // Fanzil reloads its data every time its tab is selected.
                if(tabType == TabType.FANZIL){
                    Fm_Fanzil fanzilData = (Fm_Fanzil)getRealActivity().getFragment(Fm_Fanzil.class);
                    fanzilData.reload();
                }

                if (tabType == TabType.TIMELINE) {

                    Fm_HomePostList fm_homePostList = (Fm_HomePostList)getRealActivity().getFragment(Fm_HomePostList.class);

                    // Timeline shows the pencil button except under the STAR_SNS filter, Home
                    // shows the stamp button, and every other tab hides it.
                    setFloatingButtonVisible(fm_homePostList.getFilter() == POST_FILTER.STAR_SNS ? View.GONE : View.VISIBLE);
                    setFloatingButtonIcon(R.drawable.icon_float_pencil);
                }
                else if (tabType ==TabType.HOME){
                    setFloatingButtonVisible(View.VISIBLE);
                    setFloatingButtonIcon(R.drawable.icon_stamp);
                }
                else{
                    setFloatingButtonVisible(View.GONE);
                }

                // The ad animation runs only when the activity has an ad view.
                if(getRealActivity().getAds() != null){

                    AdmobAnimation(tabType);

                }
                // A tab the user selects is tracked with the delayed type, which exits the
                // previous tab first.
                trackTap(tabType,ENTER_TAB_DELAY_SEC);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //Do Nothing.
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                // Reselecting a tab triggers that tab's own refresh. Timeline scrolls the list of
                // its current filter to the top and shows its top UI; Schedule has no case and
                // does nothing.
                TabType tabType = TabType.fromPos(getRealActivity(), tab.getPosition());

                switch(tabType){
                    case HOME:
                        Fm_WebHome webFragWeb = (Fm_WebHome)getRealActivity().getFragment(Fm_WebHome.class);
                        webFragWeb.tabReselected();
                        break;
                    case TIMELINE:
                        Fm_HomePostList fm_homePostList = (Fm_HomePostList)getRealActivity().getFragment(Fm_HomePostList.class);
                        fm_homePostList.getTimeLineFm(fm_homePostList.getFilter()).lvMessage.scrollToPosition(0);
                        fm_homePostList.showTopUi();
                        break;
                    case BOARD:
                        Fm_WebBoard fragWebBoard = (Fm_WebBoard)getRealActivity().getFragment(Fm_WebBoard.class);
                        fragWebBoard.tabReselected();
                        break;
                    case FANZIL:
                        ((Fm_Fanzil) getRealActivity().getFragment(Fm_Fanzil.class)).tabReselected();
                        break;
                }
            }
        });
    }

    /**
     * The board of the timeline tab for the filter, so enterTab, exitTab and onMessageChanged act on
     * the board that is shown.
     */
    public Fm_EachStarBoard getTimeLineFm(POST_FILTER pf)
    {
        return ((Fm_HomePostList) getRealActivity().getFragment(Fm_HomePostList.class)).getTimeLineFm(pf);
    }

    /**
     * Besides the page fragments, the child fragments in Fm_Fanzil's mpDataLine follow the Fanzil
     * page's flag. invalidateOptionsMenu then rebuilds the menu from the new flags.
     */
    private void invalidateFragmentMenus(int position) {
        for (int i = 0; i < vpMainAdapter.getCount(); i++) {
            vpMainAdapter.getItem(i).setHasOptionsMenu(i == position);

            if(vpMainAdapter.getItem(i) instanceof Fm_Fanzil){
                Fm_Fanzil fm = ((Fm_Fanzil)vpMainAdapter.getItem(i));
                for (FragmentBase v : fm.mpDataLine.values()){
                    v.setHasOptionsMenu(i == position);
                }
            }
        }

        getRealActivity().invalidateOptionsMenu();
    }


    /**
     * Reloads the ALL-filter timeline board when it exists, then jumps without animation to the
     * timeline page, at position 1 with Home and 0 without.
     */
    public void onMessageChanged()
    {
        //Message는 전체
        Fm_EachStarBoard fmBoard = getTimeLineFm(POST_FILTER.ALL);
        if(fmBoard != null) {
            fmBoard.reloadData();
        }

        if (getRealActivity() != null) {
            int timeLinePosition = TabType.TIMELINE.getTabTypePos(getRealActivity());
            vpMain.setCurrentItem(timeLinePosition, false);
        }
    }

    public void setCurrTabType(TabType tabType)
    {
        // Uses the default setCurrentItem, so the pager scrolls to the tab with animation.
        vpMain.setCurrentItem(tabType.getTabTypePos(getRealActivity()));
    }

    /**
     * Only a change of state is animated: a VISIBLE request while already shown, or a hide while
     * already hidden, does nothing. Any non-VISIBLE value counts as hide, so INVISIBLE also ends
     * as GONE.
     */
    public void setFloatingButtonVisible(int visible) {

        if (getRealActivity() != null && getRealActivity().vPost != null) {

            if (visible == View.VISIBLE && !isVisibleFloating) {

                isVisibleFloating = true;

                android.view.animation.Animation anim_appear =
                        AnimationUtils.loadAnimation(getRealActivity(), R.anim.anim_appear_floating_button);

                getRealActivity().vPost.startAnimation(anim_appear);
                // The button becomes visible and clickable at once, while the appear animation
                // plays.
                getRealActivity().vPost.setVisibility(visible);
                getRealActivity().vPost.setClickable(true);

            } else if (visible != View.VISIBLE && isVisibleFloating) {

                // The flag is cleared at once, but the button stays visible and clickable until
                // the disappear animation ends.
                isVisibleFloating = false;

                android.view.animation.Animation anim_disappear =
                        AnimationUtils.loadAnimation(getRealActivity(), R.anim.anim_disappear_floating_button);

                anim_disappear.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(android.view.animation.Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {

                        // Runs when the animation ends, so the activity is read again here without
                        // a null check.
                        getRealActivity().vPost.setVisibility(View.GONE);
                        getRealActivity().vPost.setClickable(false);

                    }

                    @Override
                    public void onAnimationRepeat(android.view.animation.Animation animation) {

                    }
                });

                getRealActivity().vPost.startAnimation(anim_disappear);
            }
        } else {
            Log.e(getClass().getSimpleName(), "FloatingActionButton vPost is not defined.");
        }
    }

    public void setFloatingButtonIcon(int resId) {

        if (getRealActivity() != null && getRealActivity().vPost != null) {

            FloatingActionButton vPost = getRealActivity().vPost;
            // Changes only the icon; visibility is left to setFloatingButtonVisible.
            vPost.setImageResource(resId);

        } else {
            Log.e(getClass().getSimpleName(), "Parent Activity or FloatingActionButton vPost is not defined.");
        }
    }

    /**
     * Must be true for AdmobAnimation to reveal the ads, and is cleared once they are revealed.
     */
    private boolean adShowFlag = false;
    public void AdmobAnimation(TabType tabType){
        // The ad view's parent is the container that is hidden and shown.
        View adView = (View) getRealActivity().getAds().getParent();

        if (adView != null && adView.getVisibility() == View.GONE && adShowFlag == true) {
            adShowFlag = false;
            adView.setVisibility(View.VISIBLE);
            getRealActivity().showAds();
            // The container slides from 200 pixels below its place up into position over 200 ms.
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,200.0f, 0.0f);
            animation.setDuration(200);
            adView.startAnimation(animation);
        }

    }


    /**
     * A null tab is ignored. When a different tab is entered, the previous one is exited first;
     * entering the same tab again skips the exit, as when onResume follows onPause's exitTab.
     * Example: lastTab TIMELINE, user taps BOARD, so exitTab(TIMELINE), then lastTab becomes
     * BOARD, then enterTab(BOARD, 1).
     */
    private void trackTap(TabType tabType,int trackingType){

        if(tabType != null){
            if((lastTab != null) && (lastTab != tabType) ) {
                exitTab(lastTab);
            }

            lastTab = tabType;
            enterTab(tabType,trackingType);
        }

    }

    /**
     * Only TIMELINE, BOARD and FANZIL are logged; HOME and the schedule tab are not. Timeline
     * entries are logged against the ALL-filter board, and Fanzil uses the same "FRAG_BOARD" name
     * as the board.
     */
    private void enterTab(TabType tabType, int trackingType){
        if(tabType != null){
            switch(tabType){
                case TIMELINE:
                    Fm_EachStarBoard pl=this.getTimeLineFm(POST_FILTER.ALL);
                    LogHelper.enterFragment(pl,"FRAG_TIMELINE",trackingType);

                    break;
                case BOARD:
                    LogHelper.enterFragment(getRealActivity().getFragment(Fm_WebBoard.class),"FRAG_BOARD",trackingType);
                    break;
                case FANZIL:
                    LogHelper.enterFragment(getRealActivity().getFragment(Fm_Fanzil.class),"FRAG_BOARD",trackingType);
                    break;
            }
        }
    }

    /**
     * Covers the same three cases as enterTab, with Timeline again exiting the ALL-filter board,
     * so each logged entry has a matching exit.
     */
    private void exitTab(TabType tabType){
        if(tabType != null){
            switch(tabType){
                case TIMELINE:
                    LogHelper.exitFragment(this.getTimeLineFm(POST_FILTER.ALL));

                    break;
                case BOARD:
                    LogHelper.exitFragment(getRealActivity().getFragment(Fm_WebBoard.class));
                    break;
                case FANZIL:
                    LogHelper.exitFragment(getRealActivity().getFragment(Fm_Fanzil.class));
                    break;
            }
        }
    }

}
