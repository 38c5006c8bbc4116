/*
 * Hosts the more-fandom screen in activity_more_fandom, using flMain as the container; onCreate
 * sets the moreFandom title and places Fm_OtherFandom there.
 */
package io.bluemoon.activities;

import android.os.Bundle;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivityForShare;

public class FandomListActivity extends FandomBaseActivityForShare {

	public FandomListActivity() {
		super(R.layout.activity_more_fandom, R.id.flMain);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.moreFandom);
		replaceMainFragment(Fm_OtherFandom.class, false);
		
		
	}
	
	
}
