/*
 * Shows the artist's albums in a pinned-header list grouped into sections, and opens the song list
 * for a tapped album. initViews asks AlbumHelper for the albums of the hosting activity's artist.
 * When they arrive, it builds the adapter from them together with section positions read from
 * DBHandler. A tap splits the raw position into a section and an in-section index, then passes
 * that album as a parcel to Fm_AlbumSongList.
 */
package io.bluemoon.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.AlbumDTO;
import io.bluemoon.helper.AlbumHelper;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class Fm_AlbumList extends FragmentWithAllowBackPressed implements
		AdapterView.OnItemClickListener {
	private Integer[] arrSectionPosition;
	private PinnedHeaderListView lvAlbumList;
	private PinnedAlbumListViewAdapter albumListAdapter;

	public Fm_AlbumList() {
		super(R.layout.fm_album);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 이 아래쪽에 Fragment 가 Resume 시에 동작하는 로직을 구현해 주시기 바랍니다.
		getActivity().setTitle(R.string.album_list);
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		// isReset 값이 true 일 때에는 Fragment 가 Replace 후 Back으로 인하여 돌아온 경우입니다.
		if (this.isReset) {
			// Reset 시에 필요한 로직을 동작시켜 주시면 됩니다.

			this.isReset = false;
		}
	}

	@Override
	protected void initViews(LayoutInflater inflater, View v) {
		lvAlbumList = (PinnedHeaderListView) v.findViewById(R.id.lvAlbumList);
		lvAlbumList.setOnItemClickListener(this);

		// Loading is asynchronous, so albumListAdapter stays null until onLoaded runs.
		AlbumHelper.getAlbumList(getActivity(), getRealActivity().getArtistID(), new AlbumHelper.OnAlbumLoadListener() {
			@Override
			public void onLoaded(ArrayList<AlbumDTO> arrAlbum) {
				// Skips setup when the fragment is no longer attached to an activity by the time
				// the load finishes.
				if (getRealActivity() != null)
				{
					arrSectionPosition = DBHandler.getInstance().getSectionPositionList(getRealActivity().getArtistID());
					albumListAdapter = new PinnedAlbumListViewAdapter(getActivity(),arrAlbum, arrSectionPosition);
					lvAlbumList.setAdapter(albumListAdapter);
				}
			}

			@Override
			public void onFail() {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int rawPosition,
			long id) {
		// rawPosition includes header rows, so it must be split into a section and an in-section
		// position before getItem(section, position) can find the album.
		int section = albumListAdapter.getSectionForPosition(rawPosition);
		int position = albumListAdapter
				.getPositionInSectionForPosition(rawPosition);
		AlbumDTO albumDTO = (AlbumDTO) albumListAdapter.getItem(section,
				position);

		Bundle bundle = new Bundle();
		bundle.putParcelable(AlbumDTO.NAME, albumDTO);
		getRealActivity().replaceMainFragment(Fm_AlbumSongList.class, bundle,
				true);
		return;
	}

	@Override
	protected AlbumListActivity getRealActivity() {
		return (AlbumListActivity) getActivity();
	}
}
