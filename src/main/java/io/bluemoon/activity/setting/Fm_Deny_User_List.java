/*
 * Reads the blocked users from the local database through DBHandler each time the fragment
 * resumes. It fills the list with a DenyUserListAdapter, or shows the empty text instead when
 * there are none.
 */
package io.bluemoon.activity.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.DenyUserDTO;

import java.util.ArrayList;

/**
 * The users this device blocks; each row can be unblocked.
 */
public class Fm_Deny_User_List extends FragmentWithAllowBackPressed {

	ListView lvDenyUserList;
	View tvEmpty;

	public Fm_Deny_User_List() {
		super(R.layout.fm_deny_user_list);
	}

	@Override
	protected void initViews(LayoutInflater inflater, View v) {
		lvDenyUserList = (ListView) v.findViewById(R.id.lvDenyUserList);
		tvEmpty = v.findViewById(R.id.tvEmpty);
	}

	@Override
	public void onResume() {
		getRealActivity().setTitle(R.string.controllDenyUser);
		super.onResume();
		// The list is read on every resume, not once in initViews, so coming back to this screen
		// shows the current block list.
		ArrayList<DenyUserDTO> list = DBHandler.getInstance().getDenyUserList();
		boolean isEmpty = list.isEmpty();
		// Exactly one of the list and the empty text is visible at a time.
		lvDenyUserList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		lvDenyUserList.setAdapter(new DenyUserListAdapter(this, list));
	}

	@Override
	protected FandomBaseActivity getRealActivity() {
		return (FandomBaseActivity) getActivity();
	}
}
