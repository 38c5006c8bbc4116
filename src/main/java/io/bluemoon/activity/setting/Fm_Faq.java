/*
 * Shows the FAQ as an expandable list whose adapter is built from the host activity, and sets the
 * title on each resume.
 */
package io.bluemoon.activity.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FragmentWithAllowBackPressed;

/**
 * Questions that open to their answers.
 */
public class Fm_Faq extends FragmentWithAllowBackPressed {

	public Fm_Faq() {
		super(R.layout.fm_faq);
	}

	@Override
	protected void initViews(LayoutInflater inflater, View v) {
		((ExpandableListView) v.findViewById(R.id.elvFaq)).setAdapter(new AdapterFaq(getRealActivity()));
	}

	@Override
	public void onResume() {
		getRealActivity().setTitle(R.string.faq);
		super.onResume();
	}

	@Override
	protected SettingBaseActivity getRealActivity() {
		// The cast lets this fragment run only in a SettingBaseActivity; any other host throws
		// ClassCastException in initViews.
		return (SettingBaseActivity) getActivity();
	}
}
