/*
 * Shows the songs of one album and opens a YouTube search for a tapped song. The album arrives as
 * a parcel in setThrowArguments, and onActivityCreated then loads the songs or backs out if no
 * album was given. getData requests the list through RequestArrayData and stores it in DBHandler
 * on success. OnThreadEnd reads the songs back from DBHandler, so the adapter is built from stored
 * rows rather than from the downloaded array.
 */
package io.bluemoon.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.AlbumDTO;
import io.bluemoon.db.dto.AlbumSongDTO;
import io.bluemoon.db.dto.CategoryDTO;
import io.bluemoon.utils.Check;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;

public class Fm_AlbumSongList extends FragmentWithAllowBackPressed implements
		AdapterView.OnItemClickListener {

	private ListView lvAlbumSongList;
	private LinearLayout llGasaMark;

	private AlbumDTO albumDTO;
	private AlbumSongListAdapter albumSongListAdapter;

	final int WHAT_GASA_VIEW_ADD = 1;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_GASA_VIEW_ADD :
					// If llGasaMark has not been set, the message's TextView is dropped instead of
					// added.
					if (Fm_AlbumSongList.this.llGasaMark != null) {
						Fm_AlbumSongList.this.llGasaMark
								.addView((TextView) msg.obj);
					}
					break;
				default :
					break;
			}
		}
	};

	public Fm_AlbumSongList() {
		super(R.layout.fm_album_song);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setThrowArguments(Bundle args) {
		super.setThrowArguments(args);
		// This is where albumDTO gets its value, which onActivityCreated reads to decide whether
		// to load.
		albumDTO = args.getParcelable(AlbumDTO.NAME);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/*
		 * 앨범 정보가 있으면 수록곡 목록을 읽어오고, 없으면 이전 화면으로 돌아갑니다.
		 */
		if (albumDTO != null) {
			getData();
		} else {
			// Without an album there is nothing to load, so the screen backs out; the ad view is
			// still added after this branch.
			getActivity().onBackPressed();
		}
		getRealActivity().addAds((ViewGroup) getView().findViewById(R.id.ads));
	}

	@Override
	public void onResume() {
		super.onResume();
		// 이 아래쪽에 Fragment 가 Resume 시에 동작하는 로직을 구현해 주시기 바랍니다.
		getRealActivity().setTitle(R.string.album_song_list);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void initViews(LayoutInflater inflater, View v) {
		lvAlbumSongList = (ListView) v.findViewById(R.id.lvAlbumSongList);
		lvAlbumSongList.setOnItemClickListener(this);
	}

	private void getData() {
		// The album ID is both the request target and the categoryID whose last update day
		// Check.isUpdatedToday examines.
		String url = InitUrlHelper.getSongList(albumDTO.albumID);

		final CategoryDTO categoryDTO = new CategoryDTO();
		categoryDTO.categoryID = albumDTO.albumID;
		categoryDTO.categoryType = CategoryDTO.CategoryType.SONG;

		// The progress dialog is dismissed only in OnThreadEnd.
		DialogUtil.getInstance().showProgressDialog(getActivity(), R.string.loading);

		RequestArrayData.get().request(url, new RequestBundle(), false,
				new RequestArrayDataListener<AlbumSongDTO>() {

					@Override
					public boolean OnThreadStart(
							RequestBundle<AlbumSongDTO> requestBundle,
							ArrayList<AlbumSongDTO> arrTemp) {
						// Returns whether this album's songs are marked as updated today;
						// RequestArrayData decides what that value means for the request.
						boolean isUpdateToday = Check.isUpdatedToday(categoryDTO);
						return isUpdateToday;
					}

					@Override
					public void OnDownloadSuccess(
							RequestBundle<AlbumSongDTO> requestBundle,
							ArrayList<AlbumSongDTO> arrTemp, Object additionalDataFromParsing) {
						// Saves the songs, then records the update day for this category, which
						// the next isUpdatedToday check reads.
						DBHandler.getInstance().setAlbumSongList(arrTemp);
						DBHandler.getInstance().insertUpdateDay(categoryDTO);
					}

					@Override
					public void OnThreadEnd(
							RequestBundle<AlbumSongDTO> requestBundle,
							int requestResult) {
						// Reads by albumID from DBHandler rather than using arrTemp, so the list
						// shows whatever is stored for this album.
						ArrayList<AlbumSongDTO> arrayList = DBHandler
								.getInstance().getAlbumSongList(albumDTO.albumID);
						albumSongListAdapter = new AlbumSongListAdapter(
								getActivity(), arrayList, albumDTO);
						lvAlbumSongList.setAdapter(albumSongListAdapter);
						DialogUtil.getInstance().dismissProgressDialog();
					}

					@Override
					public Object OnParseData(ArrayList<AlbumSongDTO> arrTemp, String body)
					{
						// Delegates parsing of the response body to ParseHelper.getSongList,
						// passing in the list to fill.
						return ParseHelper.getSongList(arrTemp, body);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		AlbumSongDTO songDTO = ((AlbumSongDTO) albumSongListAdapter
				.getItem(position));

		// The fandom name after removeParenthesisAfter becomes the query prefix. A null name is
		// replaced with an empty string so the query does not start with the text "null".
		String searchTarget = StringUtil.removeParenthesisAfter(getRealActivity().getFandomName());
		if (searchTarget == null)
			searchTarget = "";
		String songName = StringUtil.removeParenthesisAfter(songDTO.songName);

		// The query is the prefix, a space, then the song name; for example, an empty prefix and
		// "Song" give " Song".
		YoutubeVideoActivity.startActivity(getRealActivity(), searchTarget + " " + songName,
				true, true);
	}

	@Override
	public boolean allowBackPressed() {
		// The adapter is null if the song list never finished loading, so the clear is guarded.
		if (albumSongListAdapter != null) {
			albumSongListAdapter.clear();
		}
		return super.allowBackPressed();
	}

	@Override
	public FandomBaseActivity getRealActivity() {
		return (FandomBaseActivity) getActivity();
	}

}
