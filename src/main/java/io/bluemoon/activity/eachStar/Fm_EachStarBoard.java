/*
 * Shows a pull-to-refresh, paged list of one artist's messages, narrowed by the POST_FILTER passed
 * in the fragment arguments. initViews builds the adapter and the request bundle;
 * onActivityCreated, onRefresh and the two buttons go through reloadData, which clears paging
 * state and calls getData. getData hands a listener to RequestArrayData. On success with the ALL
 * filter, that listener adds star-time header rows on the first page, or else a random
 * recommendation card, plus native ads on the first page. The parent Fm_HomePostList is disabled
 * while a request runs and re-enabled 100 ms after it ends; isCheckRunning and checkRunedCount
 * carry state across the delayed star-time retries.
 */
package io.bluemoon.activity.eachStar;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.fsn.cauly.CaulyNativeAdHelper;

import io.bluemoon.activity.lockscreen.factory.LockScreenFactoryActivity;
import io.bluemoon.activity.lockscreen.factory.LockScreenHelper;
import io.bluemoon.activity.search.SearchActivity;
import io.bluemoon.activity.startime.StarTimeAlarmHelper;
import io.bluemoon.activity.startime.StarTimeAlarmSettingActivity;
import io.bluemoon.activity.timelinebase.RedrawManager;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.base.FragmentBase;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataSelectingListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.MessageBaseDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.RecommendFeatureDTO;
import io.bluemoon.db.dto.StarTimeDTO;
import io.bluemoon.helper.IMNativeAdHelper;
import io.bluemoon.utils.Check;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.L;
import io.bluemoon.utils.NativeAdInfo;
import io.bluemoon.values.POST_FILTER;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

public class Fm_EachStarBoard extends FragmentBase implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,RedrawManager {
	/**
	 * checkRunedCount is incremented only after each delayed retry has already re-entered
	 * checkAddStarTimeView, so the count > MAX_CHECK_RUN guard trips on the sixth call, after five
	 * 100 ms waits.
	 */
	final int MAX_CHECK_RUN =3;
	final int POS_RECOMMEND_FEATURE = 1;
	/**
	 * clear() drops Glide's memory cache only when the adapter holds at least this many items,
	 * e.g. 60 or more rows.
	 */
	public int MAX_LIMIT_MESSAGE_COUNT_TO_CLEAR_MEMORY = 60;
	AdapterCurrStarEachBoard lvMessageAdapter;
	public RequestBundle<MessageDTO> requestBundle;
	/**
	 * True while checkAddStarTimeView is waiting for the artist list, so a second first-page
	 * download does not start another polling chain.
	 */
	boolean isCheckRunning = false;
	int checkRunedCount =0;
	/**
	 * Shared by getRecommendFeature, which picks a feature, and isDoRecommendFeature, which makes
	 * the 1-in-20 draw.
	 */
	Random randomForRecommend = new Random();
	public SwipeRefreshLayout swipeLayout;
	public RecyclerView lvMessage;
	private RelativeLayout llNoFriends, llNotLogin;
	private Button btnLogin, btnRefresh;
	private POST_FILTER postFilter;


	/**
	 * Stores the filter's ordinal under the enum's class name; setThrowArguments reads the same
	 * key back.
	 */
	public static Fm_EachStarBoard newInstance(POST_FILTER postFilter){
		Fm_EachStarBoard fm_Board = new Fm_EachStarBoard();
		Bundle bundle = new Bundle();
		bundle.putInt(POST_FILTER.class.getName(), postFilter.ordinal());
		fm_Board.setArguments(bundle);
		return fm_Board;
	}

	public Fm_EachStarBoard() {
		super(R.layout.fm_currstar_each_board);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads only when the inherited isReset flag is set, and clears it first so a later
		// onActivityCreated skips the load unless the flag is set again.
		if(isReset){
			isReset = false;
			swipeLayout.setRefreshing(true);
			reloadData();
			CaulyNativeAdHelper.getInstance().init();
		}
	}

	@Override
	protected void setThrowArguments(Bundle argument) {
		// The ordinal-to-enum mapping relies on POST_FILTER keeping the same constant order
		// between newInstance and this read.
		postFilter= POST_FILTER.values()[argument.getInt(POST_FILTER.class.getName())];
	}


	/**
	 * Paging state is reset before the request, and true is stored in the bundle's clear-once flag
	 * for this download.
	 */
	public void reloadData() {
		clear();
		getData(true);
	}

	@Override
	public void onRefresh() {
		swipeLayout.setRefreshing(true);
		reloadData();
	}

	protected void getData(final boolean isResetAdapter_OnDownloadSucces_Once) {
		// Also reached from the onRemovedAllData callback, when the fragment may no longer be
		// attached.
		if (getActivity() == null){
			return;
		}

		llNotLogin.setVisibility(View.GONE);
		llNoFriends.setVisibility(View.GONE);
		lvMessage.setVisibility(View.VISIBLE);


		// Is Login Check
		if(postFilter == POST_FILTER.FRIENDS && !MainUserCtrl.getInstance().isLogon()){
			llNotLogin.setVisibility(View.VISIBLE);
			llNoFriends.setVisibility(View.GONE);
			lvMessage.setVisibility(View.GONE);
			swipeLayout.setRefreshing(false);
			swipeLayout.setEnabled(false); // lock refresh
			return;
		}


		((Fm_HomePostList)getRealActivity().getFragment(Fm_HomePostList.class)).setAble(false);
		// Both values are captured as finals because the callback runs later and reads them
		// instead of the bundle.
		final boolean isFirstRequest = (requestBundle.startPoint == 0);
		final int startPoint = requestBundle.startPoint;
		requestBundle.isClearAdapter_BeforeAddAllList_Once = isResetAdapter_OnDownloadSucces_Once;
		RequestArrayData.get().request(InitUrlHelper.getMessageList(getRealActivity().getArtistID(), requestBundle,Fm_HomePostList.languageCode), requestBundle, new RequestArrayDataSelectingListener<MessageDTO>() {

			@Override
			public void OnDownloadSuccess(RequestBundle<MessageDTO> requestBundle, ArrayList<MessageDTO> arrTemp, Object additionalDataFromParsing) {
				try{
					if(getRealActivity() == null){
						return;
					}
					// Assumes the object returned by OnParseData is a map holding "serverTime" and
					// "nativeAd"; a wrong type, or a missing serverTime unboxed to long, throws
					// and is caught below.
					HashMap<String, Object> addiData = (HashMap<String, Object>) additionalDataFromParsing;

					if (postFilter == POST_FILTER.ALL) {

						boolean existExtraFeature = false;
						// ///////// Star Time Addnig/
						if (isFirstRequest) {
							long serverTime_ms = (Long) addiData.get("serverTime");
							// -1 means no server time came back; a check that is already polling
							// is not started twice.
							if (serverTime_ms != -1 && !isCheckRunning) {
								existExtraFeature = checkAddStarTimeView(serverTime_ms);
							}
						}

						// checkAddStarTimeView returns false while it is still polling, so a
						// recommendation card can be added even if star-time headers appear later.
						// On later pages existExtraFeature stays false, so a card may be offered
						// on every page.
						if (!existExtraFeature) {
							addRecommendFeature(startPoint);
						}
					} else if (postFilter == POST_FILTER.SCORE) {
					} else if (postFilter == POST_FILTER.STAR_SNS) {
					}
					if(isFirstRequest){
						showNativeAd((String)addiData.get("nativeAd"));
					}


				}catch(Exception e){
					L.p("FM_eachStarBoard getData e : " + e);
				}

				// A logged-in FRIENDS list that is still empty after the download shows the
				// no-friends panel and locks pull-to-refresh.
				if(postFilter == POST_FILTER.FRIENDS && MainUserCtrl.getInstance().isLogon() && lvMessageAdapter.getItemCount() ==0){
					llNoFriends.setVisibility(View.VISIBLE);
					llNotLogin.setVisibility(View.GONE);
					lvMessage.setVisibility(View.GONE);
					swipeLayout.setEnabled(false); //lock refresh
				}else{
					swipeLayout.setEnabled(true);
				}
			}

			@Override
			public Object OnParseData(ArrayList<MessageDTO> arrTemp, String rawJson) {
				return ParseHelper.getMessageList(arrTemp, rawJson);
			}

			@Override
			public Object getPivot(ArrayList<MessageDTO> arrTemp, int arraySize) {
				// The pivot is the registTime of the first item of the downloaded page.
				return arrTemp.get(0).registTime;
			}

			@Override
			public boolean isRemoveCondition(MessageDTO item) {
				// Messages from users on the local deny list are dropped from the page.
				return DBHandler.getInstance().isDenyUser(item.userID);
			}

			@Override
			public void onRemovedAllData() {
				// If filtering removed every item, the next page is requested, this time without
				// the clear-once flag.
				getData(false);
			}

			@Override
			public void OnThreadEnd(RequestBundle<MessageDTO> requestBundle, int requestResult) {
				// Runs whatever requestResult is, so the spinner stops on failure too.
				swipeLayout.setRefreshing(false);
				FandomHandler.with(Fm_EachStarBoard.this).postDelayed(new Runnable() {

					@Override
					public void run() {
						((Fm_HomePostList)getRealActivity().getFragment(Fm_HomePostList.class)).setAble(true);
					}
				}, 100);
			}
		});

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.eachstar, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Write is always hidden and search always shown; news depends on the activity's check for
		// bar item 1.
		menu.findItem(R.id.mWrite).setVisible(false);
		menu.findItem(R.id.mSearch).setVisible(true);
		if (menu.findItem(R.id.mNews) != null) {
			MenuItem newsItem = menu.findItem(R.id.mNews);
			newsItem.setVisible(getRealActivity().isBarItemVisibleCheck(1));
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		getRealActivity().setBarItemVisible(5);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.mWrite) {
			// STREAMING posts pass 1 to butWriteClicked, and every other filter passes 0.
			if (postFilter == POST_FILTER.STREAMING) {
				getRealActivity().butWriteClicked(1);
			} else {
				getRealActivity().butWriteClicked(0);
			}
		} else if (itemId == R.id.mSearch) {
			SearchActivity.startActivity(getRealActivity());
		}
		return super.onOptionsItemSelected(item);
	}

	private ArrayList<IMNativeAdHelper.IMNativeAdDTO> arrNativeAds = new ArrayList<IMNativeAdHelper.IMNativeAdDTO>();

	private  void showNativeAd(String nativeAd){
		// Each ad from NativeAdInfo is inserted at its own num position in the adapter, unless
		// Check.isUpdatedToday reports its itemKey as updated today.
		if( NativeAdInfo.getInstance().getList().size() != 0 ){
			for(int i=0; i<NativeAdInfo.getInstance().getList().size(); i++){
				IMNativeAdHelper.IMNativeAdDTO add = (IMNativeAdHelper.IMNativeAdDTO) NativeAdInfo.getInstance().getList().get(i);
				if (!Check.isUpdatedToday(add.itemKey))
					lvMessageAdapter.add(add.num,add);
			}
		}
	}
	/**
	 * starPoint is the request's start offset, so the card lands one row past it.
	 */
	private void addRecommendFeature(final int starPoint) {
		RecommendFeatureDTO feature;
		RecommendFeature recommendFeature = getRecommendFeature();

		if (recommendFeature != null) {
			switch (recommendFeature) {
			case LOCKSCREEN:
				feature = new RecommendFeatureDTO();
				feature.butYseOfstrID = R.string.doSetting;
				feature.descText = Html.fromHtml(getString(R.string.recommend_lockscreen_html));
				feature.recommendFeatureListener = new RecommendFeatureDTO.RecommendFeatureListener() {

					@Override
					public void onYesClick() {
						LockScreenFactoryActivity.startActivity(getRealActivity(), true);
					}

					@Override
					public void onNoClick() {
						// Declining saves the opt-out and drops LOCKSCREEN from the cached list,
						// so this fragment stops offering it at once.
						LockScreenHelper.setRecieveRecommend(getActivity(), false);
						arrAvailableRecommendFeature.remove(RecommendFeature.LOCKSCREEN);
					}
				};
				lvMessageAdapter.add(starPoint + 1, feature);
				break;
			case STARTIME:
				feature = new RecommendFeatureDTO();
				String starTimeText = getRealActivity().getGroupStarTimeText();
				feature.butYseOfstrID = R.string.doSetting;
				feature.descText = Html.fromHtml(getString(R.string.recommend_startime_html, starTimeText));
				feature.recommendFeatureListener = new RecommendFeatureDTO.RecommendFeatureListener() {

					@Override
					public void onYesClick() {
						StarTimeAlarmSettingActivity.startActivity(getRealActivity());
					}

					@Override
					public void onNoClick() {
						// Same as the lock-screen case: the opt-out is saved and STARTIME leaves
						// the cached list.
						StarTimeAlarmHelper.setRecieveRecommend(getActivity(), false);
						arrAvailableRecommendFeature.remove(RecommendFeature.STARTIME);
					}
				};
				// The recommendation card is inserted one past the request's start point, so it
				// appears just below the first item of the page that was loaded.
				lvMessageAdapter.add(starPoint + 1, feature);


				break;
			default:
				break;
			
			}

		}

	}

	private enum RecommendFeature {
		LOCKSCREEN, STARTIME
	}

	/**
	 * Built lazily by initAvailableRecommendFeatures; stays null until the first recommendation
	 * attempt.
	 */
	ArrayList<RecommendFeature> arrAvailableRecommendFeature;

	/**
	 * Picks one available feature uniformly and checks only that one, so it can return null even
	 * when the other feature would qualify. When a feature is chosen, its stored recommended count
	 * is incremented, e.g. from 0 to 1, which makes later offers fall to the 1-in-20 draw.
	 */
	private RecommendFeature getRecommendFeature() {
		RecommendFeature recommendFeature = null;
		int lockscreenRecommendCount, starTimeRecommendCount;
		lockscreenRecommendCount = starTimeRecommendCount = 0;
		initAvailableRecommendFeatures();
		if (arrAvailableRecommendFeature.size() != 0) {
			int randomIndex = randomForRecommend.nextInt(arrAvailableRecommendFeature.size());
			RecommendFeature randomFeature = arrAvailableRecommendFeature.get(randomIndex);
			switch (randomFeature) {
			case LOCKSCREEN:
				lockscreenRecommendCount = LockScreenHelper.getRecommendedCount(getActivity());
				// The lock screen is not offered if it is already active or the draw fails.
				if (LockScreenHelper.isActive(getActivity()) || !isDoRecommendFeature(lockscreenRecommendCount)) {
					break;
				}
				LockScreenHelper.setRecommendedCount(getActivity(), ++lockscreenRecommendCount);
				recommendFeature = RecommendFeature.LOCKSCREEN;
				break;
			case STARTIME:
				starTimeRecommendCount = StarTimeAlarmHelper.getRecommendedCount(getActivity());
				// Star time is not offered if an alarm already exists for this artist or the draw
				// fails.
				if (StarTimeAlarmHelper.hasAlarm(getActivity(), getRealActivity().getArtistID())
						|| !isDoRecommendFeature(starTimeRecommendCount)) {
					break;
				}
				StarTimeAlarmHelper.setRecommendedCount(getActivity(), ++starTimeRecommendCount);
				recommendFeature = RecommendFeature.STARTIME;
				break;
			default:
				break;
			}
		}
		return recommendFeature;

	}

	/**
	 * Opt-outs are read only when the list is first built; later opt-outs reach it only through
	 * the onNoClick handlers.
	 */
	private ArrayList<RecommendFeature> initAvailableRecommendFeatures() {
		if (arrAvailableRecommendFeature == null) {
			arrAvailableRecommendFeature = new ArrayList<>(Arrays.asList(RecommendFeature.values()));
			if (!LockScreenHelper.isRecieveRecommend(getActivity())) {
				arrAvailableRecommendFeature.remove(RecommendFeature.LOCKSCREEN);
			}
			if (!StarTimeAlarmHelper.isRecieveRecommend(getActivity())) {
				arrAvailableRecommendFeature.remove(RecommendFeature.STARTIME);
			}
		}

		return arrAvailableRecommendFeature;
	}

	/**
	 * A feature never recommended before is always offered; after that nextInt(20) == 0 gives a
	 * 1-in-20 (5%) chance per attempt.
	 */
	private boolean isDoRecommendFeature(int recommendedCount) {
		if (recommendedCount == 0 || randomForRecommend.nextInt(20) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when headers are added in this same call; if the artist list is not loaded
	 * yet, it retries every 100 ms and returns false, and headers added by a later retry never
	 * reach the caller.
	 */
	private boolean checkAddStarTimeView(final long serverTime_ms) {
		boolean isAddView = false;	
		if (getActivity() == null) {
			checkAddEnd();
			return isAddView;
		}
		// Set before any retry is posted, so getData will not start a parallel check.
		isCheckRunning = true;
		boolean isLoadedArtistList = getRealActivity().isLoadedArtistList;
		if (!isLoadedArtistList) {
			if (checkRunedCount > MAX_CHECK_RUN) {
				checkAddEnd();
				return isAddView;
			}
			getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					checkAddStarTimeView(serverTime_ms);
					checkRunedCount++;
				}
			}, 100);
			return isAddView;
		}

		// Add
		int serverTimeOffset = (int) (serverTime_ms - System.currentTimeMillis());
		ArrayList<StarTimeDTO> arrStarTimeList = getRealActivity().getValidStarTimeList();
		for (StarTimeDTO dto : arrStarTimeList) {
			if (dto != null) {
				boolean hasDTO = false;
				// Matches existing headers by artistPersonalID, so repeated first-page loads do
				// not add the same artist twice; clear() leaves headers in place.
				for (Pair<Integer, Object> header : lvMessageAdapter.arrHeader) {
					if (header.second instanceof StarTimeDTO && dto.artistPersonalID == ((StarTimeDTO) header.second).artistPersonalID) {
						hasDTO = true;
						break;
					}
				}

				if (!hasDTO) {
					dto.serverTimeOffset = serverTimeOffset;
					lvMessageAdapter.addHeaderItem(21, dto);
					isAddView = true;
				}
			}
		}

		checkAddEnd();

		return isAddView;
	}

	/**
	 * Resets both retry fields so the next first-page download can start a fresh check.
	 */
	private void checkAddEnd() {
		isCheckRunning = false;
		checkRunedCount = 0;
	}

	/**
	 * Stops the adapter's star timer and empties the native ad list.
	 */
	protected void clearOnHomeDestroy() {
		if (lvMessageAdapter != null) {
			lvMessageAdapter.clearStarTimer();
		}
		clearNativeAds();
	}

	/**
	 * Synchronized on the fragment; any exception while clearing is swallowed.
	 */
	private synchronized void clearNativeAds() {
		try {
			for (IMNativeAdHelper.IMNativeAdDTO ad : arrNativeAds) {
			}
			arrNativeAds.clear();
		} catch (Exception e) {
		}
	}

//OnClickListener
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btnLogin) {
			// The list reloads only when logonCheck reports the user as logged in.
			if (MainUserCtrl.getInstance().logonCheck(getRealActivity())) {
				onRefresh();
			}
		} else if (viewId == R.id.btnRefresh) {
			onRefresh();
		}
	}

	@Override
	protected void initViews(LayoutInflater inflater, View view) {
		llNoFriends   = (RelativeLayout) view.findViewById(R.id.llNoFriends);
		llNotLogin    = (RelativeLayout) view.findViewById(R.id.llNotLogin);
		btnLogin      = (Button) view.findViewById(R.id.btnLogin);
		btnRefresh    = (Button) view.findViewById(R.id.btnRefresh);
		btnLogin.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);

		lvMessage       = (RecyclerView) view.findViewById(R.id.lvMessage);
		swipeLayout     = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
		swipeLayout.setOnRefreshListener(this);

		lvMessage.setLayoutManager(new LinearLayoutManager(getActivity()));
		lvMessageAdapter = new AdapterCurrStarEachBoard(getRealActivity(), this, lvMessage);
		lvMessage.setAdapter(lvMessageAdapter);
		// The bundle is bound to the list and adapter; postFilter must already be set from the
		// arguments here, or postFilter.value throws.
		requestBundle = new RequestBundle<MessageDTO>(getActivity(), lvMessage, lvMessageAdapter);
		requestBundle.put("parentNum", 0);
		requestBundle.put("target", postFilter.value);

		// Scrolling this list drives the parent Fm_HomePostList's listener.
		lvMessage.addOnScrollListener(((Fm_HomePostList)getRealActivity().getFragment(Fm_HomePostList.class)).scrollListener);

		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getRealActivity().getResources().getDisplayMetrics());
		// The refresh spinner travels from 100 to 300 raw pixels.
		swipeLayout.setProgressViewOffset(false,  100, 300);

	}

	/**
	 * Does not empty the adapter itself; it resets paging and, on large lists, frees Glide's
	 * memory cache.
	 */
	private void clear() {
		clearNativeAds();

		if (requestBundle != null) {
			requestBundle.reset();
		}
		if (lvMessageAdapter != null) {
			if (lvMessageAdapter.getItemCount() >= MAX_LIMIT_MESSAGE_COUNT_TO_CLEAR_MEMORY) {
				GlideHelper.clearMemory(getActivity());
			}
		}
	}

	@Override
	protected EachStarActivity getRealActivity() {
		// Assumes the host is an EachStarActivity; any other host makes the cast throw.
		return (EachStarActivity)getActivity();
	}




	@Override
	public void onDeletedMyMessage(MessageBaseDTO messageDTO) {
		// Only MessageDTO rows are held by this adapter, so other message types are ignored.
		if (messageDTO instanceof MessageDTO && lvMessageAdapter != null) {
			lvMessageAdapter.remove(messageDTO);
		}
	}

	@Override
	public void redrawSingleRow(MessageBaseDTO messageDTO) {
		if (messageDTO instanceof MessageDTO && lvMessageAdapter != null) {
			lvMessageAdapter.notifyItemChanged(messageDTO);
		}
	}

	@Override
	public void notifyAllDataSetChanged(MessageBaseDTO messageDTO) {
		// The argument is unused; the whole list is redrawn.
		if (lvMessageAdapter != null) {
			lvMessageAdapter.notifyDataSetChanged();
		}
	}
}
