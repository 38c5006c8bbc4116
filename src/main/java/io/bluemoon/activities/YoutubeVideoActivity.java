/*
 * Activity that lists search results for one query. startActivity packs the query and two flags
 * into a Bundle, setThrowArgument reads them back, and onCreate builds the RecyclerView and starts
 * the first load. Each load makes two requests: a keyword search through requestBundle, which also
 * yields the next pageToken, then a details request for those hits through requestBundleVideos,
 * whose bundle holds the adapter. isCanGetData loads further pages as rows bind, and
 * startAddMessage opens the message writer after a login check.
 */
package io.bluemoon.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.write.AddMessageActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dto.YoutubeVideoDTO;
import io.bluemoon.utils.CommonUtil;

import java.util.ArrayList;

/**
 * The videos found for one search text, paged as the list scrolls; with isStartWithPlay the first
 * hit opens as soon as it is found.
 */
public class YoutubeVideoActivity extends YoutubeVideoBaseActivity {

    private RecyclerView lvYoutubeVideoList;
    private YoutubeVideoListAdapter youtubeVideoListAdapter;
    /**
     * The search bundle is built without a view or adapter; it carries displayCount and the
     * can-load state used for paging.
     */
    private RequestBundle<YoutubeVideoDTO> requestBundle = new RequestBundle<>();
    private RequestBundle<YoutubeVideoDTO> requestBundleVideos;

    private String searchTarget;
    /**
     * Next-page token from the last search response; it is null for the first request.
     */
    private String pageToken;
    /**
     * Cleared after the first autoplay, so later pages never open a video on their own.
     */
    private boolean isStartWithPlay;
    private boolean isFullScreen;

    public static void startActivity(FandomBaseActivity activity, String searchTarget, boolean isStartWithPlay, boolean isFullScreen) {
        Bundle args = new Bundle();
        args.putString("searchTarget", searchTarget);
        args.putBoolean("isStartWithPlay", isStartWithPlay);
        args.putBoolean("isFullScreen", isFullScreen);
        CommonUtil.startActivity(activity, YoutubeVideoActivity.class, args);
    }

    public YoutubeVideoActivity() {
        super(R.layout.fm_youtube_base);
    }

    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        // onCreate relies on these fields; when searchTarget is null, no data is requested.
        searchTarget = args.getString("searchTarget");
        isStartWithPlay = args.getBoolean("isStartWithPlay");
        isFullScreen = args.getBoolean("isFullScreen");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(searchTarget);
        lvYoutubeVideoList = (RecyclerView) findViewById(R.id.lvYoutubeVideoList);
        youtubeVideoListAdapter = new YoutubeVideoListAdapter(this, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken from the tapped view and checked against the count,
                // because a view that is being removed reports NO_POSITION (-1).
                int pos = lvYoutubeVideoList.getChildAdapterPosition(v);
                if (pos >= 0 && pos < youtubeVideoListAdapter.getCount()) {
                    playVideo(youtubeVideoListAdapter.getItem(pos).youtubeLink);
                }
            }
        });
        lvYoutubeVideoList.setLayoutManager(new LinearLayoutManager(this));
        requestBundleVideos = new RequestBundle<>(this, lvYoutubeVideoList, youtubeVideoListAdapter);
        lvYoutubeVideoList.setAdapter(youtubeVideoListAdapter);
        if (searchTarget != null) {
            getData();
        }
    }

    private void playVideo(String youtubeLink) {
        Intent intent = new Intent(this, YoutubeStandaloneActivity.class);
        intent.putExtra("youtubeLink", youtubeLink);
        intent.putExtra("isFullScreen", isFullScreen);
        startActivity(intent);
    }

    /**
     * The search hits first, then their details; the rows come from the details.
     */
    private void getData() {
        String url = InitUrlHelper.getYoutubeListByKeywordSearch(requestBundle.displayCount, searchTarget, pageToken);
        RequestArrayData.get().request(url, requestBundle, false, new RequestArrayDataListener<YoutubeVideoDTO>() {
            @Override
            public void OnDownloadSuccess(RequestBundle<YoutubeVideoDTO> rb, ArrayList<YoutubeVideoDTO> arrTemp, Object additionalDataFromParsing) {
                // An empty page stops here, so no details request is made and no autoplay happens.
                if (arrTemp.size() == 0) {
                    return;
                }
                // Copied because arrTemp belongs to the search request. The copy is later filled
                // with details and appended to the details request's rows.
                final ArrayList<YoutubeVideoDTO> arr = new ArrayList<>(arrTemp);
                RequestArrayData.get().request(InitUrlHelper.getYoutubeVideos(arr), requestBundleVideos,
                        new RequestArrayDataListener<YoutubeVideoDTO>() {
                            @Override
                            public void OnDownloadSuccess(RequestBundle<YoutubeVideoDTO> rb, ArrayList<YoutubeVideoDTO> arrTemp, Object additionalDataFromParsing) {
                                startWithPlay(arr);
                            }

                            // Autoplay is tried on failure as well, using the search hits in arr
                            // without their details.
                            @Override
                            public void OnDownloadFail(RequestBundle<YoutubeVideoDTO> rb) {
                                startWithPlay(arr);
                            }

                            @Override
                            public Object OnParseData(ArrayList<YoutubeVideoDTO> arrTemp, String rawData) {
                                // Fills the DTOs in arr from the detail response and adds them all
                                // as this request's rows; the null return means there is no extra
                                // parsed data.
                                ParseHelper.youtubeDetailList(rawData, arr);
                                arrTemp.addAll(arr);
                                return null;
                            }
                        });
            }

            @Override
            public Object OnParseData(ArrayList<YoutubeVideoDTO> arrTemp, String rawData) {
                // The next-page token is stored while this response is parsed, so the next getData
                // continues from it. It is also returned as the extra parse result.
                pageToken = (String) ParseHelper.youtubeVideos(rawData, arrTemp);
                return pageToken;
            }
        });
    }

    /**
     * Only the first page autoplays.
     */
    private void startWithPlay(ArrayList<YoutubeVideoDTO> arr) {
        if (isStartWithPlay && arr.size() > 0) {
            isStartWithPlay = false;
            playVideo(arr.get(0).youtubeLink);
        }
    }

    /**
     * Loads the next page once the bound row is within 10 rows of the end.
     */
    public void isCanGetData(int pos) {
        // Example: with 30 rows, binding position 21 or later (21 > 20) starts a load, but only
        // when the search bundle reports that more can be fetched.
        if (pos > youtubeVideoListAdapter.getCount() - 10 && requestBundle.isCanGetData()) {
            getData();
        }
    }

    public void startAddMessage() {
        if (MainUserCtrl.getInstance().logonCheck(this)) {
            Bundle extras = new Bundle();
            // The link passed on is the adapter's current one, not that of a tapped row.
            extras.putString("youtubeLink", youtubeVideoListAdapter.getCurrLink());
            extras.putInt(AddMessageActivity.StartWithAddItem.class.getName(), AddMessageActivity.StartWithAddItem.YOUTUBE.ordinal());
            AddMessageActivity.startActivityForResult(this, extras);
        }
    }
}
