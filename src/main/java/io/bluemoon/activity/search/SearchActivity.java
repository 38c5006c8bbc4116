/*
 * Shows a search screen with two tabs, user search and hashtag search, each a fragment in a
 * ViewPager tied to a TabLayout. Every text change in the action-bar search view goes to getData,
 * and so does the current query on every tab switch. getData picks the fragment for the selected
 * tab and skips a keyword that fragment last searched; otherwise it schedules that fragment's
 * request after a short delay. The shared field currTS_Pos holds the selected tab and decides both
 * which fragment is used and whether a delayed request still runs.
 */
package io.bluemoon.activity.search;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.base.FandomViewPagerAdapter;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.utils.CommonUtil;

public class SearchActivity extends FandomBaseActivity{
	/**
	 * Opens this screen from another fandom activity and passes on that activity's fandom info
	 * under the DTO's class-name key; a null activity opens nothing.
	 */
	public static void startActivity(FandomBaseActivity activity){
		if (activity != null) {
			Bundle bundle 	=	new Bundle();
			bundle.putParcelable(FandomInfoBaseDTO.CLASS_NAME, activity.getFandomInfoBaseDTO());
			
			CommonUtil.startActivity(activity, SearchActivity.class, bundle);
		}
	}
	
	/**
	 * Wait in milliseconds between a keyword change and its request; when it ends, the request
	 * goes out only if the same tab is still selected.
	 */
	private final long REQUEST_DELAY_MS	=	500;
	
	ViewPager				vpMain;
	public FandomViewPagerAdapter	vpMainAdapter;
	
	Fm_User				fm_user;
	Fm_HashTag				fm_hashTag;
	
	SearchView				searchView;
	
	/**
	 * Index of the selected tab: 0 means the user tab and any other value the hashtag tab, which
	 * matches the order initViews adds the fragments.
	 */
	int						currTS_Pos;
	
	public SearchActivity() {
		super(R.layout.activity_search, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.search);
		setHomeAsUpIndicator_Back();
		initViews();
		
		addAdsActivity((ViewGroup)findViewById(R.id.ads));
		showAds();
	}

	private void initViews(){
		vpMain			=	(ViewPager)findViewById(R.id.vpMain);
		final TabLayout tabs			=	(TabLayout)findViewById(R.id.tabs);
		vpMainAdapter	=	new FandomViewPagerAdapter(getSupportFragmentManager());

		fm_user		=	new Fm_User();
		fm_hashTag	=	new Fm_HashTag();
		vpMainAdapter.addFragment(fm_user, getString(R.string.user));
		vpMainAdapter.addFragment(fm_hashTag, getString(R.string.hashTag));

		vpMain.setAdapter(vpMainAdapter);
		tabs.setupWithViewPager(vpMain);
		vpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(int position) {
				// Running the current query again on a tab switch lets the newly shown tab catch
				// up on a keyword typed while another tab was showing.
				currTS_Pos	=	position;
				getData(searchView.getQuery().toString());
			}
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) 	{}
			@Override public void onPageScrollStateChanged(int arg0) 				{}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater 	inflater	=	getMenuInflater();
		inflater.inflate(R.menu.search, menu);
		
		MenuItem	searchItem	=	menu.findItem(R.id.mSearch);
		
		searchView				=	(SearchView)MenuItemCompat.getActionView(searchItem);
		String	queryHint		=	getString(R.string.user)+", "+getString(R.string.hashTag);
		searchView.setQueryHint(queryHint);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String query) {
				getData(query);
				return false;
			}
		});
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		if (searchManager != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		}
		
		// Expands the field at once and focuses it, so the user can type without tapping the icon
		// first.
		searchView.setIconified(false);
		searchView.requestFocusFromTouch();
		
		return super.onCreateOptionsMenu(menu);
	}
	
	private void getData(final String keyword){
		final Fm_SearchBase base;
		switch (currTS_Pos) {
			case 0:		base	=	fm_user;
				break;
			default:	base	=	fm_hashTag;
				break;
		}
		
		// Captures the tab now, so the delayed task can tell whether the user switched tabs before
		// it fired.
		final int		lastTs_Pos	= currTS_Pos;
		// A keyword equal to the fragment's last search is skipped, so going back to a tab with an
		// unchanged query sends no request. Otherwise the paging state is reset and the keyword is
		// recorded before the delay. Example: typing "ab" on tab 0 records "ab" in fm_user, and
		// 500 ms later fm_user.getData("ab") runs if tab 0 is still selected.
		if (base != null && base.lastSearchTarget.equals(keyword) == false) {
			base.requestBundle.reset(true, true);
			base.lastSearchTarget	=	keyword;
			// Only request if the user is still on the same tab after the delay; else forget the
			// keyword so that returning to the tab searches it
			FandomHandler.with(this).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (lastTs_Pos == currTS_Pos) {
						base.getData(keyword);
					} else if (base.lastSearchTarget.equals(keyword)) {
						base.lastSearchTarget	=	"";
					}
				}
			}, REQUEST_DELAY_MS);
		}
	}
}
