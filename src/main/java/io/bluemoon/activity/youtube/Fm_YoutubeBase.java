/*
 * Shows a paged list of YouTube keyword-search results in a RecyclerView and opens a standalone
 * player activity when a row is tapped. Each page is fetched in two steps. A keyword search yields
 * the videos and the next page token, then a details request fills those same video objects and
 * hands them to the bundle bound to the list and adapter. Submitting a search resets both request
 * bundles and the page token, and scroll callbacks into isCanGetData pull the next page near the
 * end of the list. initViews must run before onActivityCreated or getData, since both use the
 * views and bundles it creates.
 */
package io.bluemoon.activity.youtube;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import io.bluemoon.activities.YoutubeStandaloneActivity;
import io.bluemoon.activities.YoutubeVideoBaseActivity;
import io.bluemoon.activities.YoutubeVideoListAdapter;
import io.bluemoon.activity.eachStar.Fm_HomeData;
import io.bluemoon.activity.write.AddMessageActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentBase;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dto.YoutubeVideoDTO;
import io.bluemoon.helper.GAHelper;
import io.bluemoon.utils.L;
import io.bluemoon.utils.YoutubeUtil;
import io.bluemoon.values.Values;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class Fm_YoutubeBase extends FragmentBase implements AdapterView.OnItemClickListener {
    public RecyclerView lvYoutubeVideoList;
    /**
     * Static, so every instance of this fragment shares it; holds the first visible row last
     * reported to isCanGetData.
     */
    public static int currNormalPos = 0;
    private boolean isStartWithPlay = false;
    private boolean isFullScreen = false;
    private boolean isFirstPlay = true;
    private boolean mAutoRotation = false;
    /**
     * True until the first successful start in onActivityCreated; later calls on the same instance
     * skip the search-target lookup and the initial fetch.
     */
    private boolean isReset = true;
    public static YouTubePlayerSupportFragment vYoutubeView = null;

    public YoutubeVideoBaseActivity.YoutubeViewMode youtubeViewMode = YoutubeVideoBaseActivity.YoutubeViewMode.NORMAL;

    protected YoutubeVideoListAdapter youtubeVideoListAdapter;
    private String searchTarget;
    /**
     * Next-page token from the last parsed search response; set to empty on a new query so the
     * next request starts from the first page.
     */
    protected String pageToken;

    protected RequestBundle<YoutubeVideoDTO> requestBundle;
    protected RequestBundle<YoutubeVideoDTO> requestBundleVideos;
    /**
     * Set only by newHomeInstance; makes onActivityCreated attach the home screen's scroll
     * listener and reserve top padding for its header.
     */
    private boolean isHomeData = false;

    public static Fm_YoutubeBase newHomeInstance() {
        Fm_YoutubeBase fm = new Fm_YoutubeBase();
        fm.isHomeData = true;
        return fm;
    }

    public Fm_YoutubeBase() {
        super(R.layout.fm_youtube_base);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no default search target, a toast is shown and the method returns before isReset is
        // cleared and before setHasOptionsMenu, so the next call tries again and no menu is added.
        if (isReset) {
            searchTarget = YoutubeUtil.getDefaultSearchTarget(getRealActivity());
            if (searchTarget == null) {
                Toast.makeText(getActivity(), "search Target is null", Toast.LENGTH_LONG).show();
                return;
            }

            getRealActivity().setBarItemVisible(3);

            getData();
            isReset = false;
            if (isHomeData) {
                // Ties this list's scrolling to the Fm_HomeData fragment held by the activity; the
                // padding keeps the first row below that screen's top UI.
                lvYoutubeVideoList.addOnScrollListener(((Fm_HomeData) getRealActivity().getFragment(Fm_HomeData.class)).scrollListener);
                float top_padding = getContext().getResources().getDimension(R.dimen.data_top_ui_height);
                lvYoutubeVideoList.setPadding(0, (int) top_padding, 0, 0);
            }
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void initViews(LayoutInflater inflater, View rootView) {
        lvYoutubeVideoList = (RecyclerView) rootView.findViewById(R.id.lvYoutubeVideoList);
        // The row listener maps the clicked view back to its adapter position and opens that video
        // only when the position is below the adapter's count.
        youtubeVideoListAdapter = new YoutubeVideoListAdapter(getRealActivity(), this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = lvYoutubeVideoList.getChildAdapterPosition(v);
                        if (youtubeVideoListAdapter != null && youtubeVideoListAdapter.getCount() > pos) {
                            YoutubeVideoDTO video = youtubeVideoListAdapter.getItem(pos);
                            playVideoAtSelection(video.youtubeLink, 0);
                        }
                    }
                });
        lvYoutubeVideoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        requestBundle = new RequestBundle<>();
        // This bundle is bound to the list and adapter, so items delivered through it reach the
        // screen; requestBundle only tracks search paging.
        requestBundleVideos = new RequestBundle<>(getRealActivity(), lvYoutubeVideoList, youtubeVideoListAdapter);
        lvYoutubeVideoList.setAdapter(youtubeVideoListAdapter);
    }

    /**
     * Passes the link as the "youtubeLink" extra; a missing activity is logged instead of crashing
     * the fragment.
     */
    void playVideoAtSelection(String youtubeLink, int which) {

        Intent intent = new Intent(getContext(), YoutubeStandaloneActivity.class);
        intent.putExtra("youtubeLink", youtubeLink);

        try {
            getRealActivity().startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            L.p("showContentYoutube 에러 There are no ActivityNotFoundException! = " + e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.video, menu);

        MenuItem item = menu.findItem(R.id.mSearchVideo);
        SearchView view = (SearchView) MenuItemCompat.getActionView(item);

        // Replace the search button icon through reflection; ignored when the field is not there
        try {
            Field field_sbtn = SearchView.class.getDeclaredField("mSearchButton");
            field_sbtn.setAccessible(true);
            ImageView img = (ImageView) field_sbtn.get(view);
            img.setImageResource(R.drawable.icon_ab_search_video);
        } catch (Exception e) {

        }

        view.setQueryHint(getRealActivity().getString(R.string.videoSearch));
        view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new query discards paging state in both bundles and the old token, so results
                // start again from the first page. Returning false lets the SearchView go on with
                // its default submit handling.
                requestBundle.reset(true, true);
                requestBundleVideos.reset(true, true);
                searchTarget = query;
                pageToken = "";
                getData();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (null != searchManager) {
            view.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }

        view.setIconifiedByDefault(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (youtubeViewMode == YoutubeVideoBaseActivity.YoutubeViewMode.SELECT) {

        }

        // Each item is shown only when the activity reports the matching bar item as visible; the
        // null checks cover menus that lack the item.
        if (menu.findItem(R.id.mNews) != null) {
            menu.findItem(R.id.mNews).setVisible(getRealActivity().isBarItemVisibleCheck(1));
        }
        if (menu.findItem(R.id.mSearchVideo) != null) {
            menu.findItem(R.id.mSearchVideo).setVisible(getRealActivity().isBarItemVisibleCheck(2));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }

    public boolean getFullScreen() {
        return isFullScreen;
    }

    /**
     * Only for a logged-on user: opens the add-message screen with the adapter's current link and
     * the YOUTUBE start mode passed as its ordinal.
     */
    public void startAddMessage() {
        if (MainUserCtrl.getInstance().logonCheck(getRealActivity())) {
            Bundle extras = new Bundle();
            extras.putString("youtubeLink", youtubeVideoListAdapter.getCurrLink());
            extras.putInt(AddMessageActivity.StartWithAddItem.class.getName(), AddMessageActivity.StartWithAddItem.YOUTUBE.ordinal());
            AddMessageActivity.startActivityForResult(getRealActivity(), extras);
        }
    }

    /**
     * Requests the next page of keyword results from displayCount, the current search target and
     * pageToken; results reach the list only through the nested details request.
     */
    public void getData() {
        String url = InitUrlHelper.getYoutubeListByKeywordSearch(requestBundle.displayCount, searchTarget, pageToken);
        RequestArrayData.get().request(url, requestBundle, false, new RequestArrayDataListener<YoutubeVideoDTO>() {
            @Override
            public void OnDownloadFail(RequestBundle<YoutubeVideoDTO> requestBundle) {
                super.OnDownloadFail(requestBundle);
            }

            @Override
            public void OnDownloadSuccess(RequestBundle<YoutubeVideoDTO> requestBundle, final ArrayList<YoutubeVideoDTO> arrTemp, Object additionalDataFromParsing) {
                // An empty search page ends the chain: no details request is made and nothing is
                // added.
                if (arrTemp.size() == 0) {
                    return;
                }
                String url = InitUrlHelper.getYoutubeVideos(arrTemp);
                // arr holds the search results; the details callback fills these same objects, so
                // their order matches the search response.
                final ArrayList<YoutubeVideoDTO> arr = arrTemp;
                RequestArrayData.get()
                        .request(url, requestBundleVideos,
                                new RequestArrayDataListener<YoutubeVideoDTO>() {
                                    @Override
                                    public void OnDownloadFail(RequestBundle<YoutubeVideoDTO> requestBundle) {
                                        // With isStartWithPlay set, a failed details request still
                                        // plays the first search result, while a successful one
                                        // plays the first enriched item.
                                        if (isStartWithPlay && arr.size() > 0) {
                                            playVideoAtSelection(arr.get(0).youtubeLink, 0);
                                        }
                                    }

                                    @Override
                                    public void OnDownloadSuccess(RequestBundle<YoutubeVideoDTO> requestBundle, ArrayList<YoutubeVideoDTO> arrTemp, Object additionalDataFromParsing) {
                                        if (isStartWithPlay && arrTemp.size() > 0) {
                                            playVideoAtSelection(arrTemp.get(0).youtubeLink, 0);
                                        }
                                    }

                                    @Override
                                    public Object OnParseData(ArrayList<YoutubeVideoDTO> arrTemp, String rawData) {
                                        // Parses details from rawData into the search-result
                                        // objects, then passes them all on as this request's
                                        // items.
                                        ParseHelper.youtubeDetailList(rawData, arr);
                                        arrTemp.addAll(arr);
                                        return null;
                                    }
                                });
            }

            @Override
            public Object OnParseData(ArrayList<YoutubeVideoDTO> arrTemp, String rowData) {
                // Stores the next page token as a side effect, so the following getData call
                // continues after this page.
                pageToken = (String) ParseHelper.youtubeVideos(rowData, arrTemp);
                return pageToken;
            }
        });
    }

    /**
     * In NORMAL or SELECT mode, records the first visible row and fetches more when it is within
     * ten rows of the end, outside full screen and when the bundle allows. Example: with 20 items,
     * row 11 gives 11 > 10 and triggers a request; row 10 does not.
     */
    public void isCanGetData(int currentFirstVisibleItem) {
        if (youtubeViewMode == YoutubeVideoBaseActivity.YoutubeViewMode.NORMAL || youtubeViewMode == YoutubeVideoBaseActivity.YoutubeViewMode.SELECT) {
            currNormalPos = currentFirstVisibleItem;
            if (getFullScreen() == false && currentFirstVisibleItem > youtubeVideoListAdapter.getCount() - 10 && requestBundle.isCanGetData()) {
                getData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends one analytics event each time the fragment starts, only when Values.USE_GA is on.
        if (Values.USE_GA) {
            GAHelper.sendEvent("BASIC_", "Youtube", "Youtube", "", 1L);
        }
    }

    @Override
    public FandomBaseActivity getRealActivity() {
        return (FandomBaseActivity) getActivity();
    }

    public RecyclerView getRecyclerView() {
        return lvYoutubeVideoList;
    }

}
