/*
 * Shows the paged list of users who liked an item. setThrowArguments reads the target index, the
 * like category and artistID. initViews finds the ListView, which must exist before
 * onActivityCreated. That method builds the adapter and RequestBundle only while isReset is set,
 * then always clears and calls show, which requests the first page. Later pages are requested by
 * AdapterLikeUser.getView calling getData, and they use the paging position kept in requestBundle.
 */
package io.bluemoon.activity.timelinebase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dto.LikeUserDTO;
import io.bluemoon.db.dto.LikeUserPageDTO;

import java.util.ArrayList;

public class Fm_LikeUserList extends FragmentWithAllowBackPressed {

	public Fm_LikeUserList() {
		super(R.layout.fm_like_user_list);
	}

	/*
	 * 다른 액티비티에서 관심있을만한 변수
	 */
	public int artistID;
	/**
	 * Public because AdapterLikeUser reads it to decide whether another page may be requested.
	 */
	public RequestBundle<LikeUserDTO> requestBundle;
	/*
	 * View
	 */
	private ListView lvLikeUser;
	private AdapterLikeUser likeUserAdapter;

	/*
	 * 전달된: 다시 로딩할때 필요한 정보
	 */
	private long index;
	private LikeUserPageDTO.LikeUserCategory likeUserCategory;



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//기본사항
		if (isReset) {
			isReset = false;

			//생성
			likeUserAdapter = new AdapterLikeUser(getActivity(), this);
			lvLikeUser.setAdapter(likeUserAdapter);
			requestBundle = new RequestBundle<LikeUserDTO>(getActivity(), lvLikeUser, likeUserAdapter);
		}
		// Clearing runs on every onActivityCreated, even when the adapter is kept, so a recreated
		// view starts empty and reloads from the first page.
		clear();

		show();
	}

	protected void show() {
		getActivity().setTitle(R.string.like);
		// The activity's bar items are set to 0 each time the list is shown.
		getRealActivity().setBarItemVisible(0);

		getData();
	}
	@Override
	protected FandomBaseActivity getRealActivity() {
		return (FandomBaseActivity) getActivity();
	}
	@Override
	protected void setThrowArguments(Bundle args) {
		index = args.getLong("index");
		// The category arrives as an enum ordinal under the enum's class name. A missing key reads
		// as 0 and selects the first constant, and an ordinal outside the range throws.
		likeUserCategory = LikeUserPageDTO.LikeUserCategory.values()[args.getInt(LikeUserPageDTO.LikeUserCategory.class.getName())];
		artistID = args.getInt("artistID");
	}

	@Override
	public void initViews(LayoutInflater inflater, View v) {
		lvLikeUser = (ListView) v.findViewById(R.id.lvLikeUser);


	}
	/**
	 * 데이터 요청
	 */
	public void getData() {
		LikeUserPageDTO dto = new LikeUserPageDTO();
		dto.category = likeUserCategory;
		dto.index = index;
		// startPoint and displayCount come from requestBundle, so each call asks for the page
		// after the rows already loaded.
		dto.startPoint = requestBundle.startPoint;
		dto.displayCount = requestBundle.displayCount;
		
		RequestArrayData.get().request(InitUrlHelper.getLikeUserList(dto), requestBundle, new RequestArrayDataListener<LikeUserDTO>(){

			@Override
			public Object OnParseData(ArrayList<LikeUserDTO> arrTemp, String rawJson) {
				return ParseHelper.getLikeUserList(arrTemp, rawJson);
			}

			@Override
			public Object getPivot(ArrayList<LikeUserDTO> arrTemp, int arraySize) {
				// The pivot is the regDate of the first user in the parsed batch.
				return arrTemp.get(0).regDate;
			}});
	}

	/**
	 * 처음에 화면을 클리어
	 */
	public void clear() {
		requestBundle.reset();
		// The adapter is emptied and notified together so the ListView drops stale rows at once.
		likeUserAdapter.clear();
		likeUserAdapter.notifyDataSetChanged();
	}

}
