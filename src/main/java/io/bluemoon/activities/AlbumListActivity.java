/*
 * Hosts the album screen in activity_album, using flAlbumMain as the container where onCreate
 * places Fm_AlbumList after setting a back-style home indicator.
 */
package io.bluemoon.activities;

import android.os.Bundle;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;

public class AlbumListActivity extends FandomBaseActivity {

	public AlbumListActivity() {
		super(R.layout.activity_album, R.id.flAlbumMain);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHomeAsUpIndicator_Back();
		
		replaceMainFragment(Fm_AlbumList.class, false);
	}


}
