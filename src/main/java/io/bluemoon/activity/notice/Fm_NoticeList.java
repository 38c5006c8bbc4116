/*
 * Shows the server's notice list a page at a time. RequestBundle keeps the paging state and feeds
 * the adapter, RequestArrayData fetches each page, and ParseHelper turns the JSON into NoticeDTO
 * items. Drawing the last row requests the next page, so scrolling drives the loading.
 * openedNoticeIDs records which notices are expanded, and the adapter reads it on every bind.
 */
package io.bluemoon.activity.notice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import io.bluemoon.db.dto.NoticeDTO;
import io.bluemoon.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The notices and events, newest first and paged; a tap opens or closes a notice's text.
 */
public class Fm_NoticeList extends FragmentWithAllowBackPressed implements AdapterView.OnItemClickListener {

	private ArrayAdapter<NoticeDTO> adapter;
	private RequestBundle<NoticeDTO> requestBundle;
	/**
	 * Keyed by noticeID rather than by position, so an expanded notice stays expanded when rows
	 * are recycled or more pages arrive.
	 */
	private final HashSet<Integer> openedNoticeIDs = new HashSet<>();

	public Fm_NoticeList() {
		super(R.layout.fm_notice_list);
	}

	@Override
	protected void initViews(LayoutInflater inflater, View v) {
		ListView lvNotice = (ListView) v.findViewById(R.id.lvNotice);
		lvNotice.setEmptyView(v.findViewById(R.id.tvEmpty));
		// The layout resource is 0 because getView inflates its own row layout.
		adapter = new ArrayAdapter<NoticeDTO>(getActivity(), 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_notice, parent, false);
				}
				// Drawing the last row starts the next page load, but only while requestBundle
				// says more can be fetched.
				if (position == getCount() - 1 && requestBundle.isCanGetData()) {
					getData();
				}
				NoticeDTO dto = getItem(position);
				((TextView) convertView.findViewById(R.id.tvTitle)).setText(dto.title);
				((TextView) convertView.findViewById(R.id.tvDate)).setText(DateUtil.calendarToStr(dto.start, "yyyy.MM.dd"));
				TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				tvContent.setText(dto.getFirstText());
				// Set on every bind, because a recycled view may still show another notice's open
				// or closed state.
				tvContent.setVisibility(openedNoticeIDs.contains(dto.noticeID) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		lvNotice.setAdapter(adapter);
		lvNotice.setOnItemClickListener(this);
		requestBundle = new RequestBundle<>(getActivity(), lvNotice, adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only loads when isReset is set, and clears it so a later recreation does not fetch
		// again.
		if (isReset) {
			isReset = false;
			getData();
		}
	}

	@Override
	public void onResume() {
		getRealActivity().setTitle(R.string.notice);
		super.onResume();
	}

	/**
	 * Loads the list again from its start; before the view exists, the first load does it.
	 */
	public void reload() {
		// requestBundle is null until initViews runs; before then, the first load covers it.
		if (requestBundle != null) {
			requestBundle.reset(true, false);
			getData();
		}
	}

	private void getData() {
		// The request URL is built from the artist ID and the paging state held in requestBundle.
		RequestArrayData.get().request(InitUrlHelper.getNoticeList(getRealActivity().getArtistID(), requestBundle), requestBundle,
				new RequestArrayDataListener<NoticeDTO>() {
					@Override
					public Object OnParseData(ArrayList<NoticeDTO> arrTemp, String rawJson) {
						return ParseHelper.getNoticeList(arrTemp, rawJson);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int noticeID = adapter.getItem(position).noticeID;
		// Toggles the notice: remove returns false when the ID was absent, and only then is it
		// added.
		if (!openedNoticeIDs.remove(noticeID)) {
			openedNoticeIDs.add(noticeID);
		}
		// Redraws all rows so the tapped notice's text opens or closes.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected FandomBaseActivity getRealActivity() {
		return (FandomBaseActivity) getActivity();
	}
}
