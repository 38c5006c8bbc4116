/*
 * Fragment that lists fandom apps. initViews wires a ListView to a FandomListAdapter and wraps
 * both in a RequestBundle. onActivityCreated requests the fandom list through RequestArrayData
 * while isReset is set, parses the JSON with ParseHelper and stores the rows in the DB on success.
 * A row tap passes the adapter item to SNSShareHelper.
 */
package io.bluemoon.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivityForShare;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.FandomInfoDTO;
import io.bluemoon.helper.SNSShareHelper;

import java.util.ArrayList;

/**
 * Every fandom app, downloaded and kept in the DB; a tap opens that app, its store page, or shares
 * it.
 */
public class Fm_OtherFandom extends FragmentWithAllowBackPressed implements AdapterView.OnItemClickListener {

	private FandomListAdapter adapter;
	private RequestBundle<FandomInfoDTO> requestBundle;

	public Fm_OtherFandom() {
		super(R.layout.fm_more_fandom);
	}

	@Override
	protected void initViews(LayoutInflater inflater, View v) {
		ListView lvFandom = (ListView) v.findViewById(R.id.lvFandom);
		adapter = new FandomListAdapter(getActivity());
		lvFandom.setAdapter(adapter);
		lvFandom.setOnItemClickListener(this);
		// requestBundle must exist before onActivityCreated, which passes it to the list request.
		requestBundle = new RequestBundle<>(getActivity(), lvFandom, adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// isReset is cleared before the request, so a later onActivityCreated does not fetch again
		// unless the base class sets it back.
		if (isReset) {
			isReset = false;
			RequestArrayData.get().request(InitUrlHelper.getFandomList(), requestBundle, new RequestArrayDataListener<FandomInfoDTO>() {
				@Override
				public Object OnParseData(ArrayList<FandomInfoDTO> arrTemp, String rawJson) {
					return ParseHelper.getFandomList(arrTemp, rawJson);
				}

				@Override
				public void OnDownloadSuccess(RequestBundle<FandomInfoDTO> requestBundle, ArrayList<FandomInfoDTO> arrTemp, Object additionalDataFromParsing) {
					// Rows reach the DB only after a successful download, never on a failed one.
					DBHandler.getInstance().setFandomList(arrTemp);
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SNSShareHelper.getInstance().startPackageOrShareApp(getRealActivity(), adapter.getItem(position));
	}

	@Override
	protected FandomBaseActivityForShare getRealActivity() {
		// Assumes the host activity is a FandomBaseActivityForShare; any other host throws
		// ClassCastException here.
		return (FandomBaseActivityForShare) getActivity();
	}
}
