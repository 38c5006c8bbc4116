/*
 * Hosts the user page: a swipeable pager of five child fragments tied to a TabLayout whose tabs
 * use custom header views. The arguments supply the UserPageInfoDTO and the starting tab.
 * initViews builds the fragments through initFragment, links the pager and tabs, and moves to the
 * starting tab. It then recolors the headers and schedules a tooltip on the collection tab. Tab
 * listeners cast fms[2], fms[3] and fms[4] to concrete fragment types, so fms must keep the
 * pager's order. onPause collapses the app bar and hides the tabs unless isCollapsing is set, and
 * onResume shows the tabs again.
 */
package io.bluemoon.activity.userpage;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.CustomViewPager;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.base.FandomViewPagerAdapter;
import io.bluemoon.base.FragmentBase;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.db.dto.UserPageInfoDTO;
import io.bluemoon.helper.GAHelper;
import io.bluemoon.helper.ToolTipHelper;
import io.bluemoon.values.Values;

public class Fm_UserPageMain extends FragmentWithAllowBackPressed {
    private UserPageInfoDTO userPageInfoDTO;
    public TabLayout tab_layout;
    public CustomViewPager rvMain;
    /**
     * Same order as the pager pages: 0 and 1 are Fm_PostList with "type" 0 and 1, 2 is
     * Fm_Collection, 3 is Fm_FanficList and 4 is Fm_FollowList.
     */
    public FragmentBase[] fms;
    public FandomViewPagerAdapter vpMainAdapter;
    /**
     * Index of the selected page, taken from the "userPageTab" argument with a default of 0 and
     * updated on every tab selection.
     */
    public int currentTab = 0;
    /**
     * When true, onPause leaves the app bar and tab bar as they are.
     */
    public boolean isCollapsing = false;
    public VH_Tab[] vhTabs;

    public Fm_UserPageMain() {
        super(R.layout.fm_user_page);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (userPageInfoDTO != null && isReset) {
            isReset = false;
        }
    }


    @Override
    protected void setThrowArguments(Bundle args) {
        super.setThrowArguments(args);
        // Must be non-null before initViews, since initFragment reads userIndex from it.
        this.userPageInfoDTO = args.getParcelable(UserPageInfoDTO.NAME);
        currentTab = args.getInt("userPageTab", 0);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        rvMain = (CustomViewPager) v.findViewById(R.id.rvMain);
        vpMainAdapter = new FandomViewPagerAdapter(getChildFragmentManager());
        // Pages are added before setAdapter, so the pager sees all five pages when it is attached.
        initFragment();
        rvMain.setAdapter(vpMainAdapter);

        tab_layout = (TabLayout) v.findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per page using the page titles. The page-change
        // listener keeps the tab indicator in step while swiping.
        tab_layout.setupWithViewPager(rvMain);

        rvMain.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));

        // Selecting any tab turns off collection edit mode, re-enables paging, moves the pager and
        // recolors the headers through onTabSelected.
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Leave collection edit mode whenever the tab changes
                if (fms[2] != null)
                    ((Fm_Collection) fms[2]).setModificationMode(false);
                rvMain.setPagingEnabled(true);

                currentTab = tab.getPosition();
                rvMain.setCurrentItem(currentTab);
                Fm_UserPageMain.this.onTabSelected();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the fanfic or follow tab scrolls that list back to the top;
                // reselecting any other tab does nothing.
                switch (tab.getPosition()) {
                    case 3:
                        ((Fm_FanficList) fms[tab.getPosition()]).rv.smoothScrollToPosition(0);
                        break;
                    case 4:
                        ((Fm_FollowList) fms[tab.getPosition()]).rv.smoothScrollToPosition(0);
                        break;
                }
            }
        });
        // Applies the starting tab from the arguments when the pager is on a different page.
        if (rvMain.getCurrentItem() != currentTab)
            rvMain.setCurrentItem(currentTab);

        // Must come after setupWithViewPager, because it needs the tabs to exist in order to give
        // each one a custom view.
        initTabHolder();
        onTabSelected();

        // The custom view comes from VH_Tab.init above. Giving it an ID lets ToolTipHelper locate
        // the collection tab, and the tooltip is posted 100 ms later.
        TabLayout.Tab tab = tab_layout.getTabAt(2);
        if (tab != null) {
            tab.getCustomView().setId(R.id.tabCollection);
            FandomHandler.with(this).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToolTipHelper.getInstance().show(getRealActivity(), R.id.tabCollection,
                            R.string.tutorial_scrapColl_title,
                            R.string.tutorial_scrapColl_desc,
                            R.id.toolTipRootForTabCollection);
                }
            }, 100);
        }
    }

    private void initFragment() {
        fms = new FragmentBase[5];

        Bundle postArgs = new Bundle();
        postArgs.putParcelable(UserPageInfoDTO.NAME, userPageInfoDTO);
        postArgs.putInt("type", 0);
        Fm_PostList fmPost = new Fm_PostList();
        fmPost.setMemberArguments(postArgs);
        vpMainAdapter.addFragment(fmPost, getString(R.string.defaultPostCount));
        fms[0] = fmPost;

        Bundle interestPostArgs = new Bundle();
        interestPostArgs.putParcelable(UserPageInfoDTO.NAME, userPageInfoDTO);
        interestPostArgs.putInt("type", 1);
        Fm_PostList fmInterestPost = new Fm_PostList();
        fmInterestPost.setMemberArguments(interestPostArgs);
        vpMainAdapter.addFragment(fmInterestPost, getString(R.string.interestPostCount));
        fms[1] = fmInterestPost;

        Bundle collectionArgs = new Bundle();
        collectionArgs.putParcelable(UserPageInfoDTO.NAME, userPageInfoDTO);
        Fm_Collection fmCollection = new Fm_Collection();
        fmCollection.setMemberArguments(collectionArgs);
        vpMainAdapter.addFragment(fmCollection, getString(R.string.collection));
        fms[2] = fmCollection;

        Bundle fanficArgs = new Bundle();
        // The fanfic and follow pages receive only the user index, under "userID", which
        // Fm_FollowList reads in setThrowArguments.
        fanficArgs.putLong("userID", userPageInfoDTO.userIndex);
        fanficArgs.putInt("fanfic", 0);
        Fm_FanficList fmFanficList = new Fm_FanficList();
        fmFanficList.setMemberArguments(fanficArgs);
        vpMainAdapter.addFragment(fmFanficList, getString(R.string.fanfic));
        fms[3] = fmFanficList;

        Bundle followArgs = new Bundle();
        followArgs.putLong("userID", userPageInfoDTO.userIndex);
        followArgs.putInt("follow", 1);
        Fm_FollowList fmFollowList = new Fm_FollowList();
        fmFollowList = new Fm_FollowList();
        fmFollowList.setMemberArguments(followArgs);
        vpMainAdapter.addFragment(fmFollowList, getString(R.string.friend));
        fms[4] = fmFollowList;

    }

    /**
     * Builds one VH_Tab per tab, and each one replaces its tab's view with the custom header.
     */
    private void initTabHolder() {
        if (tab_layout != null) {
            vhTabs = new VH_Tab[tab_layout.getTabCount()];

            for (int i = 0; i < tab_layout.getTabCount(); i++) {
                vhTabs[i] = VH_Tab.init(getRealActivity(), tab_layout.getTabAt(i));
            }
        }
    }

    /**
     * Only the header at currentTab gets the selected color; for example, with currentTab 2,
     * header 2 turns mainColor and headers 0, 1, 3 and 4 take the deselected color.
     */
    private void onTabSelected() {

        if (vhTabs != null) {
            for (int i = 0; i < vhTabs.length; i++) {

                if (i == currentTab) {
                    vhTabs[i].selected();
                } else {
                    vhTabs[i].deselected();
                }
            }
        }

    }

    @Override
    protected UserPageActivity getRealActivity() {
        return (UserPageActivity) getActivity();
    }

    public void onMessageChanged() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics event is sent only when Values.USE_GA is set.
        if (Values.USE_GA)
            GAHelper.sendEvent("BASIC_", "UserPage", "UserPageMain", "", 1L);
    }

    @Override
    public void onResume() {
        super.onResume();
        tab_layout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Collapses the app bar without animation and hides the tabs; onResume makes the tabs
        // visible again.
        if (!isCollapsing) {
            getRealActivity().appBarLayout.setExpanded(false, false);
            tab_layout.setVisibility(View.GONE);
        }

    }


}
