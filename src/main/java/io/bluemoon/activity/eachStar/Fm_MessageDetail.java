/*
 * Shows a single post's detail through Fm_MessageDetailBase, created with the ALL filter value. It
 * titles the screen with the fandom name, inflates an empty menu and keeps the search item hidden.
 */
package io.bluemoon.activity.eachStar;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.timelinebase.Fm_MessageDetailBase;
import io.bluemoon.activity.timelinebase.TimeLineBaseActivity;
import io.bluemoon.values.POST_FILTER;

public class Fm_MessageDetail extends Fm_MessageDetailBase {

    public Fm_MessageDetail() {
        super( POST_FILTER.ALL.value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Set after super.onCreate; it asks the base class to use the fandom name as the title.
        this.isSetTitleToFandomName = true;
        setHasOptionsMenu( true );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces onPrepareOptionsMenu to run again when the fragment returns, so search is hidden
        // once more.
        getActivity().supportInvalidateOptionsMenu();
    }
    
    @Override
    public void onPrepareOptionsMenu( Menu menu ) {
        // The search item may be absent from the menu, so it is null-checked before being hidden.
        if (menu.findItem(R.id.mSearch) != null)
        menu.findItem(R.id.mSearch).setVisible(false);
        super.onPrepareOptionsMenu( menu );
    }
    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        inflater.inflate( R.menu.none, menu );
        super.onCreateOptionsMenu(menu,inflater);
    }

	@Override
	public void onStart()
	{
		super.onStart();
    }

	@Override
	public void onStop()
	{
		super.onStop();
	}

    @Override
    protected TimeLineBaseActivity getRealActivity() {
        return (TimeLineBaseActivity)getActivity();
    }
}
